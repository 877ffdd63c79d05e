/*
 * Builds the local file list for tab 2 from one directory. Matching office and PDF files directly
 * inside it are hashed and cached on the calling thread. Its subfolders, except the download
 * folder, are handed to a FileScanRunner that is run by max_thread pool tasks. The list is
 * reloaded from the database when the last worker completes, or after 60 seconds. Any exception
 * during setup falls back to a single reload.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.util.Log
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.utils.FileScanRunner
import cn.edu.brarador.cqutprint.utils.MD5Util
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

suspend fun scanFile(viewModel:FileUploadViewModel, dir: String, dbManager: DbManager) {
    val thread = Thread.currentThread()
    Log.i("thread", "thread=${thread.name}")
    try {
        val timer = Timer()
        val fileList = ArrayList<File>()
        val fileDir = File(dir)
        // Only an existing directory is walked; any other path goes to the else branch and is
        // cached as a single entry.
        if (fileDir.exists() && fileDir.isDirectory) {
            // listFiles returns null on an I/O error or denied access, and the walk is then
            // skipped; note the directory is listed a second time for the loop.
            if(fileDir.listFiles()!=null){
                fileDir.listFiles().forEach { firstChild ->
                    if (firstChild != null) {
                        if(firstChild.isDirectory){
                            // Only direct children are examined here; subfolders are collected for
                            // the workers, not entered.
                            if(!firstChild.absolutePath.contains(Constants.DownloadFilePath)){
                                fileList.add(firstChild)
                            }
                        }
                        if( firstChild.isFile){
                            // Matching ignores case and needs the dot, so "a.PDF" is included and
                            // a name like "notapdf" is not.
                            if (firstChild.name.endsWith(".doc", true)
                                || firstChild.name.endsWith(".docx", true)
                                || firstChild.name.endsWith(".pdf", true)
                                || firstChild.name.endsWith(".xls", true)
                                || firstChild.name.endsWith(".xlsx", true)
                                || firstChild.name.endsWith(".ppt", true)
                                || firstChild.name.endsWith(".pptx", true)
                            ) {
                                // only files up to 30 MB are cached
                                if(firstChild.length()<=31457280L) {
                                    // 31457280 is 30 × 1024 × 1024; larger files are skipped
                                    // before hashing, and the MD5 is computed here on the caller's
                                    // thread before cacheFile.
                                    viewModel.cacheFile(
                                        firstChild.path,
                                        MD5Util.getMd5ByFile2(firstChild),dbManager
                                    )
                                }
                            }
                        }
                    }
                }
            }

        } else {
            viewModel.cacheFile(fileDir.path, MD5Util.getMd5ByFile2(fileDir),dbManager)

        }
        val finished = AtomicInteger(0)
        viewModel.file_scan=FileScanRunner(fileList, dbManager,
            object : FileScanRunner.Listener {
                override fun complete() {
                    // Every worker calls complete(). When the count of finished workers reaches
                    // max_thread, the caller is the last one, so the timer is cancelled and the list is loaded once.
                    if (finished.incrementAndGet()==viewModel.max_thread) {
                        timer.cancel()
                        viewModel.loadFileFromDb(dbManager,2)
                    }
                }

            })
        // The same runner instance is submitted max_thread times, so max_thread calls to complete
        // are expected.
        for (i in 1..viewModel.max_thread) {
            viewModel.thread_pools.execute(viewModel.file_scan)
        }
        // After 60000 ms the list is reloaded even if workers are still running; if this fires
        // first, a later last-worker completion reloads again.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                viewModel.loadFileFromDb(dbManager,2)
            }

        }, 60000)

    } catch (exception: Exception) {
        viewModel.loadFileFromDb(dbManager,2)
    }
}
