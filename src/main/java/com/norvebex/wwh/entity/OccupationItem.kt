/*
 * Holds one nested profession entry; its _child is a plain String, so nesting stops at this level.
 */
package com.norvebex.wwh.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OccupationItem(
    @SerializedName("professionId")
    var professionId: Int,
    @SerializedName("professionName")
    var professionName: String,
    @SerializedName("parentId")
    var parentId: Int,
    @SerializedName("_child")
    var _child: String
) : Serializable
