package com.norvebex.wwh.im.entity

/**
 * Content of a red packet message, written and read with fastjson.
 */
class ESendRedPg {
    /** Trade number of the packet. */
    var trandId: String? = null
    var status = 0
    var remark: String? = null

    /** 1 cash, 2 gold. */
    var type = 0
}
