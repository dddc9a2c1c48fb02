/*
 * Reply listing evaluation tags, each with its count.
 */
package com.norvebex.wwh.entity

class EvaluateEntity {
    var code = 0
    var message: String? = null
    var data: ArrayList<DataBean>? = null

    class DataBean {
        var tag: String? = null
        var num = 0
    }
}
