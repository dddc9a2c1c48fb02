/*
 * Holds one profession record whose _child list nests OccupationItem entries, so a single
 * Serializable object carries two levels.
 */
package com.norvebex.wwh.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * professionId is a String here but an Int in OccupationItem.
 */
data class Occupation(
    @SerializedName("professionId")
    var professionId: String,
    @SerializedName("professionName")
    var professionName: String,
    @SerializedName("parentId")
    var parentId: Int,
    @SerializedName("_child")
    var _child: ArrayList<OccupationItem>
):Serializable
