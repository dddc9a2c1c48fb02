package com.norvebex.wwh.entity

import java.io.Serializable

/**
 * One entry of ObjectEntity.data and UserInfo.desiredObjectOption; Serializable because UserInfo
 * is.
 */
class DesiredObject : Serializable {
    var objectClassifyId = ""
    var objectClassifyName = ""
}
