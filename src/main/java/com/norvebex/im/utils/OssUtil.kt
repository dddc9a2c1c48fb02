/*
 * Uploads local files to an OSS bucket and turns file or content Uris into filesystem paths. The
 * client is built once per instance, with a credentials provider that fetches STS tokens from a
 * server endpoint. syncUpload blocks its caller and returns a URL or null. ayncUpload does the
 * same work on ImMain.threadTool and reports the result through AyncUploadCallBack. The companion
 * keeps one shared instance, created by get(context). UriTofilePath is a standalone helper that
 * resolves Uris by querying content providers.
 */
package com.norvebex.im.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.norvebex.wwh.im.ImMain

import java.text.SimpleDateFormat

/**
 * Each construction builds a new client, so callers normally go through the companion's
 * get(context) to share one.
 */
class OssUtil(context: Context) {
    /**
     * oss 的客户端
     */
    private var mOssClient: OSS? = null

    /**
     * Delegates to the private init below, which does the actual client setup.
     */
    init {
        init(context)
    }

    /**
     * The credentials provider asks the server endpoint for temporary STS credentials whenever the
     * SDK needs them.
     */
    private fun init(context: Context) {
        // 使用STS的方式初始化OSSClient
        val credentialProvider = OSSAuthCredentialsProvider("https://app-api.example/v1/aliSts/signature")
        // 配置类
        val conf = ClientConfiguration()
        // Both timeouts are in milliseconds, so 15 * 1000 is 15 seconds.
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        // A failed request is retried at most twice more before the SDK throws.
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        // This switches on SDK logging for every client in the process, not just this one.
        OSSLog.enableLog()
        mOssClient = OSSClient(context, "https://oss-cn-shenzhen.aliyuncs.com", credentialProvider, conf)

    }

    val dateFormat: String
        @JvmName("dateFormat") get() = getDateFormat()

    fun getDateFormat(): String {
        // Returns the current local date as eight digits (year, month, day) with no separators.
        return TimeUtils.getNowString(SimpleDateFormat("yyyyMMdd"))
    }


    // 测试服务器地址时使用测试 bucket 及其域名
    fun syncUpload(filePath: String, bucketDirName: String, domain: String = if ("https://app-api.example" == "http://v2-0-1.dev.example") "https://app-bucket-test.oss.example" else "https://app-bucket.oss.example"): String? {
        // Stays null unless putObject returns normally. For example, bucketDirName "im/abc" with
        // file v.mp4 gives the key "im/abc.mp4" and the result domain + "/im/abc.mp4".
        var bucketPath: String? = null
        try {
            val suffixName = FileUtils.getFileExtension(filePath)
            // bucketDirName is the full object key apart from the extension; slashes in it act as
            // folders in the bucket.
            val putObjectRequest = PutObjectRequest(if ("https://app-api.example" == "http://v2-0-1.dev.example") "app-bucket-test" else "app-bucket", "$bucketDirName.$suffixName", filePath) // 设置上传进度回调

            // The progress callback only writes to the log; it does not affect the upload.
            putObjectRequest.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                // 上传进度回调
                Log.e("111", "上传进度===" + currentSize / totalSize)
            }
            // putObject blocks until the upload finishes or fails, so this method must not run on
            // the main thread.
            mOssClient?.putObject(putObjectRequest)
            // The URL is built from the domain and the key; nothing in the service response is
            // used.
            bucketPath = "${domain}/" + putObjectRequest.objectKey
            Log.e("111", "oss上传成功===" + bucketPath)

        } catch (e: Exception) {
            // Any client or service exception ends up here, and the method returns null.
            Log.e("111", "阿里云上传失败===" + e.message)
        }
        return bucketPath
    }

    fun ayncUpload(filePath: String, bucketDirName: String, domain: String = if ("https://app-api.example" == "http://v2-0-1.dev.example") "https://app-bucket-test.oss.example" else "https://app-bucket.oss.example", ayncUploadCallBack: AyncUploadCallBack?) {

        // The upload runs on a worker from ImMain.threadTool. If threadTool is null, nothing is
        // submitted and neither callback method is called.
        ImMain.threadTool?.submit(Runnable {
            try {
                val suffixName = FileUtils.getFileExtension(filePath)
                val putObjectRequest = PutObjectRequest(if ("https://app-api.example" == "http://v2-0-1.dev.example") "app-bucket-test" else "app-bucket", "$bucketDirName.$suffixName", filePath) // 设置上传进度回调

                putObjectRequest.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                    // 上传进度回调
                    LogUtils.d("上传进度", currentSize / totalSize)
                }
                mOssClient?.putObject(putObjectRequest)
                val bucketPath = "${domain}/" + putObjectRequest.objectKey
                LogUtils.d("oss上传成功", bucketPath)
                // success and fail are called on the worker thread, so UI updates must be posted
                // back to the main thread.
                ayncUploadCallBack?.success(bucketPath)
            } catch (e: Exception) {
                LogUtils.e("阿里云上传失败", e.message)
                // fail gets no error details; the exception message only goes to the log.
                ayncUploadCallBack?.fail()
            }
        })



    }

    /**
     * Receives the result of ayncUpload: success with the built URL, or fail after any exception.
     */
    interface AyncUploadCallBack {
        fun success(url: String)
        fun fail()
    }


    object UriTofilePath {
        @SuppressLint("NewApi")
        fun getFilePathByUri(context: Context, uri: Uri): String? {
            // Stays null for any scheme or authority that none of the branches below handle.
            var filePath: String? = null
            // 以 file:// 开头使用的路径
            if (ContentResolver.SCHEME_FILE == uri.scheme) {
                filePath = uri.path
                return filePath
            }
            // 4.4之前 以 content:// 开头的
            if (ContentResolver.SCHEME_CONTENT == uri.scheme && Build.VERSION.SDK_INT < 19) {
                Log.e("111", "content:// 开头的")
                // content://开头的uri
                val pojo = arrayOf(MediaStore.Images.Media.DATA)
                // A null cursor or an empty result leaves filePath null.
                val cursor = context.contentResolver.query(uri, pojo, null, null, null)
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex)
                        }
                    }
                    cursor.close()
                }
                Log.e("111", "path==" + filePath)
                return filePath
            }
            // 4.4及以后的 是以 content:// 开头的，比较麻烦
            if (Build.VERSION.SDK_INT >= 19) {
                // Document Uris from the system picker carry ids of the form "type:rest", which
                // are resolved differently for each provider authority.
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    // 如果是document类型的 uri, 则通过document id来进行处理
                    val documentId = DocumentsContract.getDocumentId(uri)
                    if (isMediaDocument(uri)) { // MediaProvider
                        // 使用':'分割
                        val split = documentId.split(":").toTypedArray()
                        val type = split[0]
                        var contentUri: Uri? = null
                        if ("image" == type) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == type) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == type) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }

                        // _ID is the shared column name "_id", so this selection also works
                        // against the video and audio tables.
                        val selection = MediaStore.Images.Media._ID + "=?"
                        val selectionArgs = arrayOf(split[1])
                        // 根据ID进行查询，获取文件的绝对路径
                        filePath = if (contentUri != null) getDataColumn(context, contentUri, selection, selectionArgs) else null
                        return filePath
                    } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                        val id = DocumentsContract.getDocumentId(uri)
                        // Download document ids are parsed as a Long. A non-numeric id gives a
                        // null path.
                        val numericId = id.toLongOrNull() ?: return null
                        // Appends the numeric id to the public downloads content Uri and reads
                        // that row's _data column.
                        val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), numericId)
                        filePath = getDataColumn(context, contentUri, null, null)
                        return filePath
                    } else if (isExternalStorageDocument(uri)) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // 使用':'分割
                        val type = docId.split(":").toTypedArray()[0]

                        var uriStr: String? = Environment.getExternalStorageDirectory().toString() + "/"
                        // Volumes other than "primary" are not handled, so this returns null for
                        // them.
                        if ("primary".equals(type, ignoreCase = true)) {
                            uriStr += docId.split(":").toTypedArray()[1]
                            filePath = uriStr
                        }
                        return filePath
                    }
                } else if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
                    // Plain content Uris that are not documents are queried directly for their
                    // _data column.
                    filePath = getDataColumn(context, uri, null, null)
                }
            }
            return filePath
        }

        /**
         * Get the value of the data column for this Uri. This is useful for
         * MediaStore Uris, and other file-based ContentProviders.
         *
         * @param context The context.
         * @param uri The Uri to query.
         * @param selection (Optional) Filter used in the query.
         * @param selectionArgs (Optional) Selection arguments used in the query.
         * @return The value of the _data column, which is typically a file path.
         */
        private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {

            // The finally block closes the cursor even when the query or the read throws.
            var cursor: Cursor? = null
            val column = MediaStore.Images.Media.DATA
            val projection = arrayOf(column)

            try {
                // A null uri throws here, and the finally block still runs.
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)

                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column)
                    // Returns the first matching row's value, which may itself be null.
                    return cursor.getString(index)
                }

            } finally {
                cursor?.close()
            }

            return null
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        private fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        private fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        private fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }
    }

    companion object {
        /**
         * The shared instance, created on the first call to get(context).
         */
        private var instance: OssUtil? = null

        /**
         * Query suffix for an OSS video URL that asks the service for a JPEG snapshot frame
         * instead of the video itself.
         */
        val VIDEO_IMG = "?x-oss-process=video/snapshot,t_0,f_jpg,w_0,h_0,m_fast"
        /**
         * Query suffix for an OSS image URL that asks the service for a blurred copy of the image.
         */
        val IMAGE_BLUR = "?x-oss-process=image/blur,r_3,s_2"
        /**
         * Synchronized so that concurrent first calls create only one instance; the context
         * argument is ignored once the instance exists.
         */
        @Synchronized
        operator fun get(context: Context): OssUtil {
            if (instance == null) {
                instance = OssUtil(context)
            }
            return instance!!
        }

        /**
         * Not synchronized, and returns null until get(context) has run at least once.
         */
        fun get(): OssUtil ?{
            return instance
        }
    }
}
