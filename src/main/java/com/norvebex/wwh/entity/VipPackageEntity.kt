/*
 * Holds a membership-purchase reply: the user's avatar and nickname, membership state and expiry
 * time. It also holds a list of packages, each with an id, a price as a double, a name, a discount
 * and a description.
 */
package com.norvebex.wwh.entity

class VipPackageEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var avatar: String? = null
        var nickname: String? = null

        /** 0 never a member, 1 active, 2 expired. */
        var vip = 0
        var vipExpireTime: String? = null
        var vipPackage: ArrayList<VipPackageBean>? = null

        class VipPackageBean {
            var vipPackageId = 0
            var price = 0.0
            var name: String? = null
            var discount: String? = null
            var describe: String? = null
        }
    }
}
