/*
 * Maps a response whose DataBean carries Int privacy settings, each defaulting to 0 when the JSON
 * omits it.
 */
package com.norvebex.wwh.entity

class PrivacyEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var distanceHide = 0
        var listHide = 0
        var onlineTimeHide = 0
        var accountHide = 0
        var allowLianmai = 0
        var myDetail = 0
        var openMoney = 0
    }
}
