/*
 * Holds a reply with a gold count, a money amount as a double, and a pay account with its real
 * name.
 */
package com.norvebex.wwh.entity

class MoneyEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var gold = 0
        var money = 0.0
        var payAccount: String? = null
        var realname: String? = null
    }
}
