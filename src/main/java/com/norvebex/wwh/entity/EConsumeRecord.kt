package com.norvebex.wwh.entity

class EConsumeRecord {
    var code = 0
    var message: String? = null
    var data = DataBean()

    class DataBean {
        var list = ArrayList<ListBean>()

        class ListBean {
            /** 0 is spending, shown with a minus sign. */
            var transType = 0
            var gold = 0
            var money = 0.0

            /** May wrap a part in <color>…</color> to be highlighted. */
            var remark = ""
            var createAt: String? = null
            var targetUserId = 0
            var targetAvatar = ""
        }
    }
}
