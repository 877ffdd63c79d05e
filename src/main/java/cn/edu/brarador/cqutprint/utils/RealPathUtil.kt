/*
 * Turns a Uri into a filesystem path string. getRealPathFromUri handles document Uris by
 * authority, plain content Uris and file Uris, hands content lookups to getMediaPathFromUri, and
 * returns the path only if a file exists there. getMediaPathFromUri copies ".fileprovider" content
 * into the CommonUtil.getFileProviderPath directory; for other Uris it remaps the Uri path onto
 * external storage or reads the MediaStore DATA column. getRealPathFromUriProvider is a separate
 * entry with the same copy step, but on failure it returns the Uri's own path instead of null.
 */
package cn.edu.brarador.cqutprint.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import cn.edu.brarador.cqutprint.base.CommonUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object RealPathUtil {
    /**
     * 获取URI的实际路径，文件不存在时返回null
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        // Stays null unless a branch below sets it, and the final check then returns null.
        var stringUrl: String? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // A document id like "image:42" gives type "image" and id "42"; an id with no colon,
            // or with more than one, leaves both null.
            val split = docId.split(":".toRegex()).toTypedArray()
            var type: String? = null
            var id: String? = null
            if (split.size == 2) {
                type = split[0]
                id = split[1]
            }
            when (uri.authority) {
                "com.android.providers.media.documents" -> {//认证的uri和mediastore相同，所以不管是video，audio还是images的uri auth都一样
                    val contentUri = when (type) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    // An unrecognised media type yields no collection, so the result stays null.
                    if (contentUri != null) {
                        // Selects the row of that collection whose _ID equals the id from the
                        // document id.
                        stringUrl = getMediaPathFromUri(
                            context,
                            contentUri, MediaStore.MediaColumns._ID + "=?", arrayOf(id)
                        )
                    }
                }
                "com.android.externalstorage.documents" -> if ("primary" == type) {
                    // For "primary:Download/a.pdf" this gives the external storage root plus
                    // "/Download/a.pdf"; other volumes leave the result null.
                    stringUrl = Environment.getExternalStorageDirectory()
                        .toString() + File.separator + id
                }
                "com.android.providers.downloads.documents" -> {
                    // A "raw" id already holds the file path itself.
                    if ("raw" == type) {
                        stringUrl = id
                    } else {
                        // Non-raw download ids must be numeric after any type prefix; otherwise
                        // Long.valueOf throws NumberFormatException, which is not caught in this method.
                        // An "msf" id is a MediaStore file id.
                        val contentUri = ContentUris.withAppendedId(
                            if ("msf" == type) MediaStore.Files.getContentUri("external")
                            else Uri.parse("content://downloads/public_downloads"),
                            java.lang.Long.valueOf(id ?: docId)
                        )
                        // The id is already appended to the Uri, so no selection is passed.
                        stringUrl = getMediaPathFromUri(context, contentUri, null, null)
                    }
                }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            stringUrl = getMediaPathFromUri(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // A file Uri carries its path directly.
            stringUrl = uri.path
        }
        // A path was found but no file is there, so null is returned; a ".fileprovider" copy
        // exists by now, so it passes.
        return if (stringUrl != null && File(stringUrl).exists()) stringUrl else null
    }

    private fun getMediaPathFromUri(
        context: Context,
        uri: Uri,
        where: String?,
        selectionArgs: Array<String?>?
    ): String? {
        // Only the DATA column is requested, holding the file path of the row.
        val datas = arrayOf(MediaStore.MediaColumns.DATA)
        var stringUrl: String? = null
        var fos: FileOutputStream? = null
        var fis: FileInputStream? = null
        var cursor: Cursor? = null
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        try {
            // Provider Uris are copied into local storage rather than mapped to a path.
            if (uri.authority != null && uri.authority!!.contains(".fileprovider")) {
                try {
                    parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
                    //复制到FileProvider目录下
                    val filePath = CommonUtil.getFileProviderPath(context) + uri.path!!.substring(
                        uri.path!!.lastIndexOf("/")
                    )
                    // The copy is named after the last segment of the Uri path, slash included:
                    // "/files/doc.pdf" becomes the provider directory plus "/doc.pdf".
                    stringUrl = filePath
                    val copyFile = File(filePath)
                    if (!copyFile.exists()) {
                        copyFile.createNewFile()
                    } else {
                        // deleteOnExit only schedules removal at VM exit, so an existing copy
                        // keeps its name and createNewFile returns false.
                        copyFile.deleteOnExit()
                        copyFile.createNewFile()
                    }
                    // Opening without append truncates any earlier contents, so a stale copy is
                    // overwritten.
                    fos = FileOutputStream(copyFile)
                    Log.i("localfile", stringUrl)
                    val fd = parcelFileDescriptor!!.fileDescriptor
                    fis = FileInputStream(fd)
                    val buf = ByteArray(4096)
                    // Copies 4096-byte chunks until read returns -1 at end of stream.
                    var len = fis.read(buf)
                    while (len > 0) {
                        fos.write(buf, 0, len)
                        len = fis.read(buf)
                    }
                } catch (e: Exception) {
                    Log.e("localfile", "e=" + e.toString())
                    // Any failure in the copy reports no path, even if a partial copy file was
                    // left.
                    stringUrl = null
                }
            } else {
                stringUrl = uri.path
                val path = Environment.getExternalStorageDirectory().absolutePath
                if (!stringUrl!!.startsWith(path)) {
                    // "/external/images/media/42" does not start with the storage root; the second
                    // separator is at index 9, giving root + "/images/media/42". A path with no
                    // second separator becomes null.
                    val index = stringUrl.indexOf(File.separator, 1)
                    stringUrl = if (index == -1) null else path + stringUrl.substring(index)
                }
                // The remapped path wins only if a file really exists there; otherwise the content
                // resolver is queried.
                if (stringUrl != null && File(stringUrl).exists()) {
                    return stringUrl
                }

                cursor = context.contentResolver.query(uri, datas, where, selectionArgs, null)
                // With no cursor or no rows, the remapped candidate is returned as is, possibly
                // null; the caller's existence check filters it.
                if (cursor == null || !cursor.moveToFirst()) return stringUrl

                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column
                    // instead of returning -1; that case ends in null below.
                    val idx = cursor.getColumnIndexOrThrow(datas[0])
                    if (idx != -1) stringUrl = cursor.getString(idx)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    stringUrl = null
                } finally {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            // 出错时返回已得到的路径
        } finally {
            // Runs on every exit, including the early returns above, releasing whichever of the
            // four resources were opened.
            fos?.close()
            fis?.close()
            cursor?.close()
            parcelFileDescriptor?.close()
        }
        return stringUrl
    }


    /**
     * 根据Uri获取文件的绝对路径
     *
     * @param context    上下文对象
     * @param contentUri 文件的Uri
     * @return 该Uri对应的绝对路径, 出错时返回Uri的path
     */
    @Throws(IOException::class)
    fun getRealPathFromUriProvider(context: Context, contentUri: Uri): String? {
        // Unlike getRealPathFromUri, this method does no existence check, and errors fall back to
        // the Uri's raw path.
        var cursor: Cursor? = null
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        var stringurl: String? = null
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        try {
            val scheme = contentUri.scheme
            Log.i(
                "localfile",
                "scheme=" + scheme + " path=" + contentUri.path + " authority=" + contentUri.authority
            )
            // A Uri without a scheme is treated as a bare path.
            if (scheme == null) stringurl = contentUri.path
            else if (ContentResolver.SCHEME_FILE == scheme) {
                stringurl = contentUri.path
            } else if (ContentResolver.SCHEME_CONTENT == scheme) {
                Log.i(
                    "localfile",
                    "contentUri.authority=" + contentUri.authority + " or=" + (contentUri.authority != null && contentUri.authority!!.contains(
                        ".fileprovider"
                    ))
                )
                // Same copy into the provider directory as getMediaPathFromUri, keyed on the
                // authority containing ".fileprovider".
                if (contentUri.authority != null && contentUri.authority!!.contains(".fileprovider")) {
                    try {
                        parcelFileDescriptor =
                            context.contentResolver.openFileDescriptor(contentUri, "r")
                        //复制到FileProvider目录下
                        val filePath = CommonUtil.getFileProviderPath(context) + contentUri.path!!
                            .substring(contentUri.path!!.lastIndexOf("/"))
                        stringurl = filePath
                        val copyFile = File(filePath)
                        if (!copyFile.exists()) {
                            copyFile.createNewFile()
                        } else {
                            copyFile.deleteOnExit()
                            copyFile.createNewFile()
                        }
                        fos = FileOutputStream(copyFile)
                        Log.i("localfile", stringurl)
                        val fd = parcelFileDescriptor!!.fileDescriptor
                        fis = FileInputStream(fd)
                        val buf = ByteArray(4096)
                        var len = fis.read(buf)
                        while (len > 0) {
                            fos.write(buf, 0, len)
                            len = fis.read(buf)
                        }
                        // The copy path is returned directly; the finally block still closes the
                        // streams and descriptor.
                        return stringurl
                    } catch (e: Exception) {
                        Log.e("localfile", "e=" + e.toString())
                        // On failure the raw URI path is returned, as the doc comment states.
                        return contentUri.path
                    }
                }
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                // Other content Uris are resolved by reading the DATA column of the first row.
                cursor = context.contentResolver.query(contentUri, proj, null, null, null)
                // A null cursor, a missing column, or an empty result when getString runs all
                // throw, and the outer catch returns the raw Uri path.
                val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                stringurl = cursor.getString(column_index)
            }
        } catch (converException: Exception) {
            // The exception is swallowed and the Uri's own path is the fallback result.
            return contentUri.path
        } finally {
            cursor?.close()
            fis?.close()
            fos?.close()
            parcelFileDescriptor?.close()
        }
        // A scheme other than file or content leaves this null.
        return stringurl
    }
}
