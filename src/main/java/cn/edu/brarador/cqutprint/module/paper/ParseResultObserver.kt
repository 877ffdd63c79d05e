/*
 * Handles the result of parsing an uploaded paper. A non-null result closes the progress dialog
 * and shows the first uploaded file's name and word count. It then requests a price for the parsed
 * file. A null result re-requests paper_parse after 2000 ms and counts the attempt in
 * fragment.parseTimes. After five retries have been scheduled, the dialog closes and an error is
 * shown.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.text.Html
import android.widget.TextView

import androidx.lifecycle.Observer

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperParseResponse

internal class ParseResultObserver<T>(private val fragment: StepFragment) : Observer<PaperParseResponse?> {
    override fun onChanged(t: PaperParseResponse?) {
        if (t != null) {
            fragment.closeProgressDialog()
            fragment.requireView().findViewById<TextView>(R.id.step2_file_name).text =
                fragment.fileUploadViewModel.fileUploader.value!![0].file_name
            fragment.requireView().findViewById<TextView>(R.id.step2_check_word).text = Html.fromHtml(
                fragment.getString(
                    R.string.step2_check_word,
                    t.paper_word_count
                )
            )
            fragment.viewModel.paper_price(t.check_file_id)
        } else {
            if (fragment.parseTimes < 5) {
                fragment.requireView().findViewById<TextView>(
                    R.id.step2_check_word
                ).postDelayed(object : Runnable {
                    override fun run() {
                        fragment.viewModel.paper_parse(
                            fragment.viewModel.paper_upload.value!!.check_file_id
                        )
                    }
                }, 2000)
                // The count rises when a retry is scheduled: counts 0 to 4 schedule retries, so
                // the sixth null result stops retrying.
                fragment.parseTimes = fragment.parseTimes + 1
            } else {
                fragment.closeProgressDialog()
                fragment.showError("文件解析失败了")
            }
        }
    }
}
