/*
 * Shows the app's version name in a text view and sets the title bar, whose back button posts a
 * BackEvent on the default bus for a subscriber to handle.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.os.Bundle
import android.widget.TextView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.uilib.TopBar
import com.mcxiaoke.bus.Bus
import kotlinx.android.synthetic.main.fragment_version_info.*

class VersionFragment : BaseFragment() {


    override fun initView() {
        // 软件版本信息初始化
        val tvVersionCode =
            requireView().findViewById<TextView>(R.id.tv_version_code)
        if (view != null) {
            // Passing the fragment itself as the touch listener requires BaseFragment to implement
            // View.OnTouchListener.
            view!!.setOnTouchListener(this)
        }
        // The version name comes from CommonUtil, looked up with the application context.
        tvVersionCode.text = CommonUtil.getVersionName(mContext.applicationContext)
        topBar.setTitle("版本信息")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                Bus.getDefault().post(MyFragmentActivity.BackEvent())
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_version_info
    }
}
