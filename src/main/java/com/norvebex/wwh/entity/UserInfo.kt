package com.norvebex.wwh.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/** 
 @description: 用户信息的数据模型Bean
 */
data class UserInfo(
    @SerializedName("birthday") var birthday: String,
    @SerializedName("wechat") var wechat: String,
    @SerializedName("qq") var qq: String,
    @SerializedName("height") var height: String,
    @SerializedName("weight") var weight: String,
    @SerializedName("describe") var describe: String,
    @SerializedName("profession") var profession: String,
    @SerializedName("professionId") var professionId: Int,
    @SerializedName("liveCity") var liveCity: ArrayList<String>,
    @SerializedName("liveCityId") var liveCityId: ArrayList<String>,
    @SerializedName("actClasName") var actClasName: ArrayList<String>,
    @SerializedName("actClasId") var actClasId: ArrayList<String>,
    @SerializedName("objectName") var objectName: ArrayList<String>,
    @SerializedName("objectId") var objectId: ArrayList<String>,
    @SerializedName("hideContact") var hideContact: Int,
    @SerializedName("nickname") var nickname: String,
    @SerializedName("locationOption") var locationOption: ArrayList<UserInfoLocation>,
    @SerializedName("activityClassOption") var activityClassOption: List<ActivityClass>,
    @SerializedName("desiredObjectOption") var desiredObjectOption: List<DesiredObject>,
    @SerializedName("professionOption") var professionOption: ArrayList<Occupation>
) : Serializable
