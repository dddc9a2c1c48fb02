/*
 * Holds a reply whose data is a plain list of gold packages. Each package has an id, a price, a
 * gold count, labels and an original price beside its discount.
 */
package com.norvebex.wwh.entity

class RechargeEntity {
    var code = 0
    var message: String? = null
    var data: ArrayList<DataBean>? = null

    class DataBean {
        var goldPackageId = 0
        var price = 0.0
        var goldNum = 0
        var name: String? = null
        var describe: String? = null
        var discount: String? = null
        var originalPrice = 0.0
    }
}
