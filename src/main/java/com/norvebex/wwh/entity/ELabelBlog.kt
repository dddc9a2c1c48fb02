/*
 * Reply with banner slide pictures and a list of labels, each with a display name and a non-null
 * labelCode.
 */
package com.norvebex.wwh.entity

class ELabelBlog {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var slide: List<SlideBean>? = null
        var label: List<LabelBean>? = null

        class SlideBean {
            var picture: String? = null
        }

        class LabelBean {
            var labelName: String? = null
            var labelCode = ""
        }
    }
}
