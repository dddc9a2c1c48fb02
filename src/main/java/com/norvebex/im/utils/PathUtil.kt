/*
 * Converts between image file paths and MediaStore content URIs and decodes a Bitmap from a URI,
 * each through the content resolver of the context held by IM.INSTANCE. The three methods share no
 * state and can be called in any order. When that context is null, the safe-call chains make each
 * of them return null.
 */
package com.norvebex.im.utils

import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore

import com.blankj.utilcode.util.LogUtils
import com.norvebex.wwh.im.IM

import java.io.File
import java.io.FileDescriptor

class PathUtil {
     companion object {
         fun getRealPathFromUri(path: String): String? {
             var path = path
             if (path.startsWith("content://")) {
                 var cursor: Cursor? = null
                 try {
                     val proj = arrayOf(MediaStore.Images.Media.DATA)
                     cursor = IM.INSTANCE.mContext?.getContentResolver()?.query(Uri.parse(path), proj, null, null, null)
                     val column_index: Int? = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                     // A null cursor also fails this check, so column_index!! below is reached
                     // only with a real cursor; an empty result gives null, and the finally block
                     // still closes the cursor.
                     if (cursor?.moveToFirst() != true) return null
                     path = cursor?.getString(column_index!!) ?: return null
                 } finally {
                     cursor?.close()
                 }
             }
             return path
         }

         fun getImageContentUri(path: String): Uri? {
             val cursor: Cursor? = IM.INSTANCE.mContext?.getContentResolver()?.query(
                 MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
                 MediaStore.Images.Media.DATA + "=? ", arrayOf(path), null
             )
             return if (cursor != null && cursor.moveToFirst()) {
                 val id: Int = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                 val baseUri = Uri.parse("content://media/external/images/media")
                 Uri.withAppendedPath(baseUri, "" + id)
             } else {
                 LogUtils.d(File(path).exists())
                 // When no row matches, a new MediaStore row is inserted and its URI returned only
                 // for a path whose file exists on disk. A missing file with no row gives null.
                 if (File(path).exists()) {
                     val values = ContentValues()
                     values.put(MediaStore.Images.Media.DATA, path)
                     IM.INSTANCE.mContext?.getContentResolver()?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                 } else {
                     null
                 }
             }
         }

         fun getBitmapFromUri(uri: Uri): Bitmap? {
             var parcelFileDescriptor: ParcelFileDescriptor? = null
             var fileDescriptor: FileDescriptor? = null
             var image: Bitmap? = null
             try {
                 // Any failure, including the !! below throwing on a null context, is caught and
                 // leaves image null, so the caller gets null instead of an exception.
                 parcelFileDescriptor = IM.INSTANCE.mContext?.getContentResolver()?.openFileDescriptor(uri, "r")
                 fileDescriptor = parcelFileDescriptor!!.getFileDescriptor()
                 image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                 parcelFileDescriptor.close()
             } catch (e: Exception) {
                 e.printStackTrace()
             }

             return image
         }
     }

}
