/*
 * Holds one location record that Gson fills from the JSON keys named in the annotations; being
 * Serializable, it can go through Java serialization whole.
 */
package com.norvebex.wwh.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LocationCity(
    @SerializedName("locationId")
    var locationId: String,
    @SerializedName("locationName")
    var locationName: String,
    @SerializedName("parentId")
    var parentId: Int,
    @SerializedName("_child")
    var _child: String
) : Serializable
