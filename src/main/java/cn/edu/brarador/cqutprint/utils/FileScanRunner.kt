/*
 * Walks directories breadth-first from a shared queue, looking for Office and PDF documents of up
 * to 30 MB. It hashes each one in a coroutine and records path-and-hash pairs not yet in the
 * database. Once the queue is empty, run waits for every hashing job and then calls the listener's
 * complete. The directory list is consumed as it goes, so the caller's list ends up empty.
 */
package cn.edu.brarador.cqutprint.utils

import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.db.DBHelper
import cn.edu.brarador.cqutprint.db.DbManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FileScanRunner(directoryList: ArrayList<File>, dbManager: DbManager, listener: Listener) : Runnable {
    /**
     * No dispatcher is given, so launched jobs run on Dispatchers.Default.
     */
    private val fileScope = CoroutineScope(Job())
    private var directoryList: ArrayList<File> = directoryList
    internal var dbManager: DbManager = dbManager
    private val listener: Listener = listener

    override fun run() {
        val jobs = ArrayList<Job>()
        // Every worker of one scan shares this list, so each take and add holds its lock; a worker
        // stops when it finds the list empty.
        while (true) {
            // Taking index 0 and appending subdirectories at the end visits folders level by
            // level.
            val dir = synchronized(directoryList) { if (directoryList.size != 0) directoryList.removeAt(0) else null } ?: break
            try {
                // listFiles gives null for unreadable paths or non-directories, which are skipped.
                if (dir.listFiles() != null) {
                    val files = dir.listFiles()
                    for (f in files) {
                        if (f == null) continue
                        // This is a substring test, so any folder whose path contains
                        // Constants.DownloadFilePath, including its subfolders, is never entered.
                        if (f.isDirectory && !f.absolutePath.contains(Constants.DownloadFilePath)) {
                            synchronized(directoryList) { directoryList.add(f) }
                        } else if (f.isFile) {
                            val fileName = f.name
                            // The suffix match ignores case and needs the dot, so "A.PDF" is
                            // included and "notapdf" is not.
                            if (fileName.endsWith(".doc", true) || fileName.endsWith(".docx", true) || fileName.endsWith(".pdf", true)
                                    || fileName.endsWith(".xls", true) || fileName.endsWith(".xlsx", true)
                                    || fileName.endsWith(".ppt", true) || fileName.endsWith(".pptx", true)) {
                                // Skip documents larger than 30 MB
                                if (f.length() > 31457280L) {
                                    // The test is strictly greater-than, so a file of exactly
                                    // 31457280 bytes (30 × 1024 × 1024) is still hashed.
                                    continue
                                }else{
                                    // Hashing and caching run in coroutines that are joined
                                    // before complete() fires.
                                    jobs.add(fileScope.launch {
                                        // The hash is computed inside the coroutine, so the
                                        // directory walk does not wait on file reads.
                                        cacheFile(f.path, MD5Util.getMd5ByFile2(f), dbManager)
                                    })
                                }
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }

        }
        // Blocks this thread until every hash-and-insert job has ended.
        runBlocking { jobs.joinAll() }
        Thread.currentThread().interrupt()
        // complete runs on whatever thread ran run(), not necessarily the main thread.
        listener.complete()
    }

    /**
     * Inserts a row only when no record matches both hash and path. The type is the text after the
     * last dot, with its case kept: "report.final.PDF" gives "PDF".
     */
    internal fun cacheFile(path: String, md5: String, dbManager: DbManager) {
        val file = dbManager.queryByMD5AndPath(md5, path)
        if (!file.isExist) {
            val fileC = java.io.File(path)

            try {
                val simpleName = fileC.name
                val file_Type = simpleName.substring(simpleName.lastIndexOf(".") + 1)
                val file_Time = fileC.lastModified()
                val file_Size = fileC.length()
                file.file_name = simpleName
                file.file_size = file_Size
                file.file_lastmodify_time = file_Time
                file.file_type = file_Type
                file.file_md5 = md5
                file.file_path = path
                dbManager.insertLocalFile(DBHelper.class2ContentValues(LocalFile::class.java, file))
            } catch (ignored: Exception) {
            }
        }
    }



    interface Listener {
        fun complete()
    }
}
