/*
 * On click, shows a cancelable dialog with the card_doc layout, titled with the given card title
 * followed by "须知". Its finish button dismisses the dialog, and the dialog is shown under the tag
 * "card_doc".
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.dialog.CoinDialog

internal class CardDocClickListener(
    private val activity: CardStoreActivity,
    private val title: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CoinDialog.getInstance().run {
            // 设置视图
            setResourceLayoutId(R.layout.card_doc)
            // 设置可取消
            isCancelable = true
            // 设置点击事件
            setHandleView(object : CoinDialog.HandleView {
                override fun handle(view: View) {
                    view.findViewById<TextView>(R.id.card_title).run {
                        // For example, a title of "打印卡" shows as "打印卡须知".
                        text = "${title}须知"
                    }

                    view.findViewById<Button>(R.id.coin_finish).setOnClickListener {
                        dismiss()
                    }
                }
            })
            show(this@CardDocClickListener.activity.supportFragmentManager, "card_doc")
        }
    }
}
