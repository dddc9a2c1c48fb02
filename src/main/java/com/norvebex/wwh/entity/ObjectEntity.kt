/*
 * Wraps a response of a code, a message and a list of DesiredObject entries, read by Gson.
 */
package com.norvebex.wwh.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ObjectEntity(
    @SerializedName("code")
    var code: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: ArrayList<DesiredObject>
)
