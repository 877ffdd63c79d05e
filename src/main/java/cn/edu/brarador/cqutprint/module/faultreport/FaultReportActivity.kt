/*
 * Shows the help screen, with one row that opens FaultReportDetailActivity and another that opens
 * a Unicorn customer-service chat. Tapping the contact row asks PersonalInfoModel, built in
 * initView with dbManager, to fetch the user's info, with this activity as the listener. When that
 * succeeds, the nickname and phone go to Unicorn as a JSON array of key/value items, the cached
 * chat UI options are restyled, and the service window opens. The error and failure callbacks are
 * empty, so the chat opens only after a fetch succeeds.
 */
package cn.edu.brarador.cqutprint.module.faultreport

import android.content.Intent
import android.text.TextUtils
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.module.personalCenter.PersonalInfoContract
import cn.edu.brarador.cqutprint.module.personalCenter.model.PersonalInfoModel
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.YSOptionsCache
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import kotlinx.android.synthetic.main.activity_fault_report.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 服务中心
 */

class FaultReportActivity : BaseActivity(), PersonalInfoContract.OnGetPersonalInfoListener {

    override fun onGetPersonalInfoError(errMsg: String) {

    }

    /**
     * Created in initView; the contact click handler uses !! on it, so initView must run before
     * any tap.
     */
    private var personalInfoModel: PersonalInfoModel? = null
    override fun getLayoutResouceId(): Int {
        return R.layout.activity_fault_report
    }

    override fun initView() {
        initTopBar("帮助中心")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        //初始化本地个人数据模型
        personalInfoModel = PersonalInfoModel(dbManager)
        // Each tap starts a new fetch. The chat window is opened from onGetPersonalInfoSuccess,
        // not from this handler.
        rl_contact.setOnClickListener {
            //获取联系信息
            personalInfoModel!!.getPersonalInfo(retrofit, this)
        }
        rl_report.setOnClickListener {
            startActivity(Intent(this@FaultReportActivity, FaultReportDetailActivity::class.java))
        }
    }

    override fun onGetPersonalInfoSuccess(userInfo: UserInfo) {
        // Unicorn.setUserInfo and the restyling run only when cached options with a
        // uiCustomization exist; the service window below opens either way.
        if (YSOptionsCache.ysfOptions != null && YSOptionsCache.ysfOptions!!.uiCustomization != null) {
            val userInfo_ysf = YSFUserInfo()
            // The nickname serves both as the Unicorn userId and as the real_name item.
            userInfo_ysf.userId = userInfo.nickname
            // The email item always gets the same fixed text, because no email is read from
            // UserInfo.
            val array = userInfoData(userInfo.nickname, userInfo.cellphone, "未知")
            userInfo_ysf.data = array.toString()
            Unicorn.setUserInfo(userInfo_ysf)
            YSOptionsCache.ysfOptions!!.uiCustomization.titleBarStyle = 0
            YSOptionsCache.ysfOptions!!.uiCustomization.titleBackgroundResId = R.color.white
            YSOptionsCache.ysfOptions!!.uiCustomization.buttonBackgroundColorList = R.drawable.selector_kefu_color
            // The user's headportrait_addr is shown as the avatar on the user's side of the chat.
            YSOptionsCache.ysfOptions!!.uiCustomization.rightAvatar = userInfo.headportrait_addr
            YSOptionsCache.ysfOptions!!.uiCustomization.avatarShape = 0
        }
        val source = ConsultSource(null, "示例客服", null)
        Unicorn.openServiceActivity(this@FaultReportActivity, //上下文
                "示例客服", //聊天窗口的标题
                source
        )
    }

    override fun onGetPersonalInfoFailed(msg: String) {

    }

    /**
     * 设置到客户端的坐席数据
     */
    private fun userInfoData(realName: String, phoneNumber: String, email: String): JSONArray {
        // Adds three items in a fixed order: real_name, mobile_phone, email. Each call passes
        // hidden false, index -1 and a null label and href, so every object carries only key and
        // value. For example, ("Li", "123", "x") gives
        // [{"key":"real_name","value":"Li"},{"key":"mobile_phone","value":"123"},{"key":"email","value":"x"}].
        val array = JSONArray()
        array.put(userInfoDataItem("real_name", realName, false, -1, null, null))
        array.put(userInfoDataItem("mobile_phone", phoneNumber, false, -1, null, null))
        array.put(userInfoDataItem("email", email, false, -1, null, null))
        return array
    }

    /**
     * Optional fields are written only when they carry something: hidden only when true, index
     * only when it is 0 or more, and label and href only when non-empty. The method returns null
     * if a put throws JSONException.
     */
    private fun userInfoDataItem(key: String, value: Any, hidden: Boolean, index: Int,
                                 label: String?, href: String?): JSONObject? {
        val object_ = JSONObject()
        try {
            object_.put("key", key)
            object_.put("value", value)
            if (hidden) {
                object_.put("hidden", true)
            }
            if (index >= 0) {
                object_.put("index", index)
            }
            if (!TextUtils.isEmpty(label)) {
                object_.put("label", label)
            }
            if (!TextUtils.isEmpty(href)) {
                object_.put("href", href)
            }
            return object_
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }
}
