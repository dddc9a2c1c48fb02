package com.norvebex.wwh.entity

class ActivityDetailsEntity {
    var code = 0
    var message: String? = null

    /**
     * Non-null so it can go straight to DynamicDetailsPresenter.Listener.onData; a JSON null still
     * sets it to null.
     */
    var data = DataBean()

    /** No caller reads a field of it. */
    class DataBean
}
