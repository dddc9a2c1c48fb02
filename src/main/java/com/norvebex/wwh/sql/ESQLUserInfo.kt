/*
 * Holds the two stored credentials and reads them from the row with id 1 in the user_info table
 * that SQL creates and that SQL.Session.update writes.
 */
package com.norvebex.wwh.sql

/**
 * 数据库中当前登录用户的凭证（只有一行）
 */
class ESQLUserInfo {
    var token: String? = null
    var refreshToken: String? = null

    companion object {
        internal const val TABLE = "user_info"
        internal const val COLUMN_ID = "id"
        internal const val COLUMN_TOKEN = "token"
        internal const val COLUMN_REFRESH_TOKEN = "refresh_token"
        internal const val CURRENT_ID = 1L

        /**
         * 读取当前用户的记录，没有时各字段为 null
         */
        fun get(): ESQLUserInfo {
            val info = ESQLUserInfo()
            // Columns come back in projection order, so index 0 is the token and index 1 the
            // refresh token. use closes the cursor even if reading throws.
            SQL.db().query(
                TABLE, arrayOf(COLUMN_TOKEN, COLUMN_REFRESH_TOKEN),
                "$COLUMN_ID = ?", arrayOf(CURRENT_ID.toString()),
                null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    info.token = cursor.getString(0)
                    info.refreshToken = cursor.getString(1)
                }
            }
            return info
        }
    }
}
