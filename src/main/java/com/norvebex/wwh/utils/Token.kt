/*
 * Keeps the access token and refresh token in memory on HttpHelper and mirrors both into four
 * persistent stores: SP, the disk cache, the ESQLUserInfo database row and files at FilePath
 * paths. saveToken writes all five places. Each getter checks memory first, then SP, the disk
 * cache, the database and the file, in that order. The first non-empty value found is copied back
 * into HttpHelper, so later calls return straight from memory. Because TextUtils.isEmpty treats
 * null and "" alike, saving empty strings makes every getter fall through to its final return.
 */
package com.norvebex.wwh.utils

import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.norvebex.base.constant.FilePath
import com.norvebex.base.http.HttpHelper
import com.norvebex.base.utils.SP
import com.norvebex.wwh.sql.ESQLUserInfo
import com.norvebex.wwh.sql.SQL

object Token {
    /**
     * 保存token
     */
    fun saveToken(token: String, refreshToken: String) {
        HttpHelper.TOKEN = token
        HttpHelper.REFRESH_TOKEN = refreshToken

        SP.get().put("TOKEN_NORVEBEX", token)
        SP.get().put("REFRESH_TOKEN", refreshToken)

        FileIOUtils.writeFileFromString(FilePath.TOKEN_PATH, token)
        FileIOUtils.writeFileFromString(FilePath.REFRESH_TOKEN_PATH, refreshToken)

        CacheDiskUtils.getInstance().put("TOKEN_NORVEBEX", token)
        CacheDiskUtils.getInstance().put("REFRESH_TOKEN", refreshToken)

        val dbUserInfo = ESQLUserInfo.get()
        dbUserInfo.token = token
        dbUserInfo.refreshToken = refreshToken
        // Persists the row returned by ESQLUserInfo.get() after both token fields are changed on
        // it.
        SQL.session.update(dbUserInfo)

        LogUtils.d("保存token")
    }

    /**
     * 获取token
     */
    fun getToken(): String? {
        if (AppUtils.isAppDebug()) {
            val spToken = SP.getToken()
            val diskToken = CacheDiskUtils.getInstance().getString("TOKEN_NORVEBEX")
            val dbToken = ESQLUserInfo.get().token
            val fileToken = FileIOUtils.readFile2String(FilePath.TOKEN_PATH)
        }
        //如果不为空直接返回，反之拿sp存取
        if (!TextUtils.isEmpty(HttpHelper.TOKEN)) {
            return HttpHelper.TOKEN
        }
        //去sp中拿
        val spToken = SP.getToken()
        if (!TextUtils.isEmpty(spToken)) {
            // The !! holds because isEmpty returned false, which happens only for a non-null,
            // non-empty string.
            HttpHelper.TOKEN = spToken!!
            return HttpHelper.TOKEN
        }
        //去缓存中拿
        val diskToken = CacheDiskUtils.getInstance().getString("TOKEN_NORVEBEX")
        if (!TextUtils.isEmpty(diskToken)) {
            HttpHelper.TOKEN = diskToken!!
            return HttpHelper.TOKEN
        }
        //去数据库中拿
        val dbToken = ESQLUserInfo.get().token
        if (!TextUtils.isEmpty(dbToken)) {
            HttpHelper.TOKEN = dbToken!!
            return HttpHelper.TOKEN
        }
        //去本地文件中拿
        val fileToken = FileIOUtils.readFile2String(FilePath.TOKEN_PATH)
        if (!TextUtils.isEmpty(fileToken)) {
            HttpHelper.TOKEN = fileToken!!
            return HttpHelper.TOKEN
        }
        // Reached only when memory and all four stores hold no non-empty access token.
        return HttpHelper.TOKEN + ""
    }

    /**
     * 获取Refresh Token
     */
    fun getRefreshToken(): String? {
        //如果不为空直接返回，反之拿sp存取
        if (!TextUtils.isEmpty(HttpHelper.REFRESH_TOKEN)) {
            return HttpHelper.REFRESH_TOKEN
        }
        //去sp中拿
        val spToken = SP.get().getString("REFRESH_TOKEN")
        if (!TextUtils.isEmpty(spToken)) {
            HttpHelper.REFRESH_TOKEN = spToken!!
            return HttpHelper.REFRESH_TOKEN
        }
        //去缓存中拿
        val diskToken = CacheDiskUtils.getInstance().getString("REFRESH_TOKEN")
        if (!TextUtils.isEmpty(diskToken)) {
            HttpHelper.REFRESH_TOKEN = diskToken!!
            return HttpHelper.REFRESH_TOKEN
        }
        //去数据库中拿
        val dbToken = ESQLUserInfo.get().refreshToken
        if (!TextUtils.isEmpty(dbToken)) {
            HttpHelper.REFRESH_TOKEN = dbToken!!
            return HttpHelper.REFRESH_TOKEN
        }
        //去本地文件中拿
        val fileToken = FileIOUtils.readFile2String(FilePath.REFRESH_TOKEN_PATH)
        if (!TextUtils.isEmpty(fileToken)) {
            HttpHelper.REFRESH_TOKEN = fileToken!!
            return HttpHelper.REFRESH_TOKEN
        }
        // Reached only when memory and all four stores hold no non-empty refresh token.
        return HttpHelper.REFRESH_TOKEN + ""
    }
}
