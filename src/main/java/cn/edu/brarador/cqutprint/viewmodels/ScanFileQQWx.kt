/*
 * Runs the same worker-and-timeout scan as scanFile, but over a caller-supplied directory list
 * with no direct file pass. The runner is stored in wxqq_file_scan, and the reload goes to
 * currentTab. max_thread pool tasks share one runner; the last completion or a 60-second timer
 * triggers the reload.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.util.Log
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.utils.FileScanRunner
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.Timer
import java.util.TimerTask

suspend fun scanFileQQWx(viewModel:FileUploadViewModel, directoryList:ArrayList<File>, dbManager: DbManager, currentTab:Int){
        try {
        val timer = Timer()
        // A fresh counter for each call, so a concurrent scan keeps its own count.
        val finishedWorkers = AtomicInteger(0)
        viewModel.wxqq_file_scan=FileScanRunner(directoryList, dbManager,
            object : FileScanRunner.Listener {
                override fun complete() {
                    Log.i("directoryList","thread_pools activeCount=${viewModel.thread_pools.activeCount} completedTaskCount=${viewModel.thread_pools.completedTaskCount}")
                    // Last-worker check counts this scan's finished workers; the reload targets currentTab.
                    if (finishedWorkers.incrementAndGet()==viewModel.max_thread) {
                        timer.cancel()
                        viewModel.loadFileFromDb(dbManager,currentTab)
                    }
                }

            })
        for (i in 1..viewModel.max_thread) {
            viewModel.thread_pools.execute(viewModel.wxqq_file_scan)
        }
        // Exceptions from setup are swallowed by the empty catch below, so unlike scanFile no
        // reload happens then.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                viewModel.loadFileFromDb(dbManager,currentTab)
            }

        }, 60000)
    } catch (exception: Exception) {
    }
}
