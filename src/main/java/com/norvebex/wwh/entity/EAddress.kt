package com.norvebex.wwh.entity

class EAddress {
    var code = 0
    var message: String? = null
    var data: List<DataBean> = ArrayList()

    /** A province. */
    class DataBean {
        var locationId = 0
        var locationName = ""

        /** Set on the client by the address picker. */
        var isSelect = false

        /**
         * The cities. Read both as _child and as get_child(): the field has no generated getter,
         * so the function can take that name.
         */
        @JvmField
        var _child: List<ChildBean> = ArrayList()

        fun get_child(): List<ChildBean> = _child

        /** A city; locationId -1 stands for the whole province. */
        class ChildBean {
            var locationId = 0
            var locationName = ""
            var isSelect = false
        }
    }
}
