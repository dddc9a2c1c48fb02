/*
 * Reports development or production mode from one private flag; isProduct is simply the negation
 * of isDevelop.
 */
package com.norvebex.base

class Env {

    companion object {
        private var environment = "develop"

        /**
         * 是否是开发模式
         */
        fun isDevelop(): Boolean {
            return environment == "develop"
        }

        /**
         * 是否是生产模式
         */
        fun isProduct(): Boolean {
            return !isDevelop()
        }
    }
}
