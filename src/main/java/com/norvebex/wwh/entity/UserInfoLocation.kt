/*
 * Holds one location parsed with Gson: its id, name, parent id, and child cities taken from the
 * "_child" JSON key.
 */
package com.norvebex.wwh.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class UserInfoLocation(
    @SerializedName("locationId") var locationId: String,
    @SerializedName("locationName") var locationName: String,
    @SerializedName("parentId") var parentId: Int,
    @SerializedName("_child") var _child: ArrayList<LocationCity>
) : Serializable
