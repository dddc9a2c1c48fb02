package com.norvebex.wwh.entity

import java.io.Serializable

class FmBannerEntity {
    var code = 0
    var message: String? = null
    var data: ArrayList<DataBean>? = null

    /**
     * Serializable because the list is passed to ReleaseProgramActivity as an intent extra.
     */
    class DataBean : Serializable {
        var labelName: String? = null
        var labelCode: String? = null
        var labelIcon: String? = null
    }
}
