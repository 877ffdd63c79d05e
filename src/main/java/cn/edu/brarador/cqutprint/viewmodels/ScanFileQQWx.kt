package cn.edu.brarador.cqutprint.viewmodels

import android.util.Log
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.utils.FileScanRunner
import java.io.File
import java.util.Timer
import java.util.TimerTask

suspend fun scanFileQQWx(viewModel:FileUploadViewModel, directoryList:ArrayList<File>, dbManager: DbManager, currentTab:Int){
        // Errors are swallowed here. Unlike scanFile, nothing is loaded when setup fails.
        try {
        val timer = Timer()
        viewModel.wxqq_file_scan=FileScanRunner(directoryList, dbManager,
            object : FileScanRunner.Listener {
                override fun complete() {
                    Log.i("directoryList","thread_pools activeCount=${viewModel.thread_pools.activeCount} completedTaskCount=${viewModel.thread_pools.completedTaskCount}")
                    // Last-worker check as in scanFile, but the reload targets currentTab.
                    if ( viewModel.thread_pools.activeCount==1) {
                        timer.cancel()
                        viewModel.loadFileFromDb(dbManager,currentTab)
                    }
                }

            })
        for (i in 1..viewModel.max_thread) {
            viewModel.thread_pools.execute(viewModel.wxqq_file_scan)
        }
        // 60 s fallback reload in case the last-worker check never fires.
        timer.schedule(object : TimerTask() {
            override fun run() {
                viewModel.loadFileFromDb(dbManager,currentTab)
            }

        }, 60000)
    } catch (exception: Exception) {
    }
}
