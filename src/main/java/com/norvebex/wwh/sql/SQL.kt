/*
 * Owns the local SQLite database. init must run first. After that, db() opens the database through
 * DBHelper, which creates the user_info table on first open, and Session.update writes the
 * credential row that ESQLUserInfo.get reads.
 */
package com.norvebex.wwh.sql

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 本地数据库（登录凭证的备份）
 */
object SQL {
    private const val DB_NAME = "norvebex.db"
    private const val DB_VERSION = 1

    private var helper: SQLiteOpenHelper? = null

    val session = Session()

    /**
     * 在 Application 中初始化
     */
    fun init(context: Context) {
        // Repeat calls keep the first helper. The helper is built on the application context, so
        // it does not hold on to an activity.
        if (helper == null) {
            helper = DBHelper(context.applicationContext)
        }
    }

    internal fun db(): SQLiteDatabase {
        return helper?.writableDatabase ?: throw IllegalStateException("SQL.init(context) 未调用")
    }

    class Session {
        /**
         * 写入当前用户的记录：没有就新建，已有就整行覆盖
         */
        fun update(info: ESQLUserInfo) {
            val values = ContentValues()
            values.put(ESQLUserInfo.COLUMN_ID, ESQLUserInfo.CURRENT_ID)
            values.put(ESQLUserInfo.COLUMN_TOKEN, info.token)
            values.put(ESQLUserInfo.COLUMN_REFRESH_TOKEN, info.refreshToken)
            // The id is always 1, so CONFLICT_REPLACE replaces the existing row. Passing a null
            // token therefore stores null instead of keeping the old value.
            db().insertWithOnConflict(ESQLUserInfo.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    private class DBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE " + ESQLUserInfo.TABLE + " (" +
                        ESQLUserInfo.COLUMN_ID + " INTEGER PRIMARY KEY, " +
                        ESQLUserInfo.COLUMN_TOKEN + " TEXT, " +
                        ESQLUserInfo.COLUMN_REFRESH_TOKEN + " TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
