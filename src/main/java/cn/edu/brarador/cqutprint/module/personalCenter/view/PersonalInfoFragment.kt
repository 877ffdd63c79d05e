/*
 * Shows and edits the signed-in user's profile, collecting every change into one pending
 * UpdateUserInfo that is later sent through the presenter. onCreate builds the presenter and that
 * pending object and reads displayType. initView wires the top bar, the picker rows and the school
 * row, then asks the presenter for the profile. showUserInfo copies a loaded UserInfo into both
 * the views and the pending object. Pickers, text fields and SelectSchoolEvent then overwrite
 * single fields, Save sends the whole object, and updateSchoolid stores the chosen school in the
 * system config and may post BackEvent to leave the page.
 */
package cn.edu.brarador.cqutprint.module.personalCenter.view

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.Coupon
import cn.edu.brarador.cqutprint.api.domain.user.UpdateUserInfo
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.db.DbManager
import cn.edu.brarador.cqutprint.module.personalCenter.presenter.PersonalInfoPresenter2
import cn.edu.brarador.cqutprint.module.print.view.ForPrintListFragment
import cn.edu.brarador.cqutprint.module.selectSchool.view.NearByStoreActivity
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.CouponDialog
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog2
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.DateUtil

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusReceiver
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList
import java.util.Calendar

/**
 * Field state is shared across callbacks, and every picker, listener and the Save button write
 * into the same updateUserInfo instance, so the last writer for a field wins.
 */
class PersonalInfoFragment : BaseFragment() {

    /**
     * 为2时隐藏左上角返回按钮，并拦截返回键。
     */
    var displayType = 0
    var personalInfoPresenter: PersonalInfoPresenter2? = null
    /**
     * Created in onCreate and dereferenced with !! everywhere, so any callback that runs before
     * onCreate would throw. It holds loaded values plus edits and is sent whole on Save.
     */
    private var updateUserInfo: UpdateUserInfo? = null
    /**
     * Passed to startActivityForResult when the school row is tapped; the visible school change in
     * this class arrives through onSelectSchoolEvent.
     */
    private val edit_school_request_code = 10002

    /**
     * Built lazily once and reused. The year and birthday pickers below are instead rebuilt on
     * every tap.
     */
    var genderCustomOptions: OptionsPickerView<String>? = null
    var birthdayPicker: TimePickerView? = null
    var joinYearpicker: TimePickerView? = null
    var leaveYearpicker: TimePickerView? = null
    var keyboardview: View? = null
    /**
     * The gender picker returns an index into this list, so the order set in onCreate decides the
     * stored value: index 0 gives "男", and index 1 gives "女".
     */
    var genders = mutableListOf<String>()

    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_personal_info_2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter receives this fragment, so it can call back into public methods such as
        // showUserInfo and updateSchoolid.
        personalInfoPresenter = PersonalInfoPresenter2(this)
        updateUserInfo = UpdateUserInfo()
        genders.add("男")
        genders.add("女")
        // getInt yields 0 when the key is absent, and with no arguments at all the block is
        // skipped, so displayType stays 0 (normal mode).
        arguments?.run {
            displayType = getInt("displayType")
        }
    }

    /**
     * Removes any earlier dialog with the same tag in this transaction, so only one copy is shown.
     * The negative button ("放弃", abandon) logs an event and posts BackEvent to leave without
     * saving. The positive button ("继续编辑", keep editing) only closes the dialog.
     */
    private fun showReturnDialog() {
        var transaction = fm.beginTransaction()
        val prev = fm.findFragmentByTag("ReturnDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        val alertDialog = MyAlertDialog2.newInstance()
        val bundle = Bundle()
        bundle.putString("title", "放弃提示")
        bundle.putString("content", "您编辑的个人信息还没保存,确定要放弃编辑吗？")
        bundle.putString("cancel", "放弃")
        bundle.putString("confirm", "继续编辑")
        alertDialog.arguments = bundle
        alertDialog.setNegtiveClickListener(View.OnClickListener {
            MobclickAgent.onEvent(mContext, "personal_center_editprofile_return")
            alertDialog.dismiss()
            Bus.getDefault().post(MyFragmentActivity.BackEvent())
        })
        alertDialog.setPositiveClickListener(View.OnClickListener {
            alertDialog.dismiss()
        })
        alertDialog.show(transaction, "ReturnDialog")
    }

    /**
     * Builds a year-only picker for the join year. With the current year Y, the range runs from
     * Feb 23 of Y-3 to Mar 28 of Y, so years Y-3..Y can be chosen. The picked date is formatted as
     * "yyyy", parsed into school_year and shown in tv_join_year.
     */
    private fun initCustomTimejoinYearPicker() {
        val calendar = Calendar.getInstance()
        val myDate = Calendar.getInstance()
        // Kotlin's indexed assignment calls Calendar.set(year, month, day), which keeps the
        // current time of day and changes only the date.
        myDate[calendar[Calendar.YEAR] - 3, Calendar.FEBRUARY] = 23
        val endDate = Calendar.getInstance()
        endDate[calendar[Calendar.YEAR], Calendar.MARCH] = 28
        joinYearpicker = TimePickerBuilder(activity) { date, v ->
            val stringByFormat = DateUtil.getStringByFormat(date, "yyyy")
            updateUserInfo!!.school_year = Integer.valueOf(stringByFormat)
            requireView().findViewById<TextView>(R.id.tv_join_year).text = stringByFormat
        }
            .setLineSpacingMultiplier(2.5f)
            .setDate(calendar)
            .setRangDate(myDate, endDate)
            .setLayoutRes(R.layout.pickerview_custom_time, CustomListener { v ->
                v.findViewById<View>(R.id.tv_finish).setOnClickListener {
                    // returnData fires the selection callback above before dismissing. The cancel
                    // button only dismisses, so the selection is dropped.
                    joinYearpicker!!.returnData()
                    joinYearpicker!!.dismiss()
                }
                v.findViewById<View>(R.id.iv_cancel).setOnClickListener {
                    joinYearpicker!!.dismiss()
                }
            })
            .setType(booleanArrayOf(true, false, false, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .build()
    }

    /**
     * Rebuilt on each tap so the lower bound follows the latest join year. For example, with
     * school_year 2021 in 2024, the range is 2021..2027. With school_year 0 it is 2024..2027.
     */
    private fun initCustomTimeLeaveYearPicker() {
        val calendar = Calendar.getInstance()
        // 起始年份取入学年份，未选择时取今年
        val myDate = Calendar.getInstance()
        if (updateUserInfo!!.school_year != 0) {
            myDate[updateUserInfo!!.school_year, Calendar.FEBRUARY] = 23
        } else {
            myDate[calendar[Calendar.YEAR], Calendar.FEBRUARY] = 23
        }

        val endDate = Calendar.getInstance()
        endDate[calendar[Calendar.YEAR] + 3, Calendar.MARCH] = 28
        leaveYearpicker = TimePickerBuilder(activity) { date, v ->
            val stringByFormat = DateUtil.getStringByFormat(date, "yyyy")
            updateUserInfo!!.graduation_year = Integer.valueOf(stringByFormat)
            requireView().findViewById<TextView>(R.id.tv_leave_year).text = stringByFormat
        }
            .setLineSpacingMultiplier(2.5f)
            .setDate(calendar)
            .setRangDate(myDate, endDate)
            .setLayoutRes(R.layout.pickerview_custom_time, CustomListener { v ->
                v.findViewById<View>(R.id.tv_finish).setOnClickListener {
                    leaveYearpicker!!.returnData()
                    leaveYearpicker!!.dismiss()
                }
                v.findViewById<View>(R.id.iv_cancel).setOnClickListener {
                    leaveYearpicker!!.dismiss()
                }
            })
            .setType(booleanArrayOf(true, false, false, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .build()
    }

    /**
     * The null check makes the builder run only on the first tap. The callback maps options1
     * through genders and writes it to both sex and tv_gender.
     */
    private fun initGenderPicker() {
        if (genderCustomOptions == null) {
            genderCustomOptions = OptionsPickerBuilder(activity
            ) { options1, option2, options3, v ->
                updateUserInfo!!.sex = genders[options1]
                requireView().findViewById<TextView>(R.id.tv_gender).text = genders[options1]
            }.setLayoutRes(R.layout.pickerview_custom_options, CustomListener { v ->
                v.findViewById<View>(R.id.tv_finish).setOnClickListener {
                    genderCustomOptions!!.returnData()
                    genderCustomOptions!!.dismiss()
                }
                v.findViewById<View>(R.id.iv_cancel).setOnClickListener {
                    genderCustomOptions!!.dismiss()
                }
            })
                .setLineSpacingMultiplier(2.5f)
                .isDialog(false)
                .build<String>()
            genderCustomOptions!!.setPicker(genders)
        }
    }

    /**
     * 初始化生日选择器
     */
    fun initBirthdayPicker() {
        // The birthday range is Feb 1 1950 to today, with year, month and day columns. A picked
        // date is stored as a "yyyy.MM.dd" string, for example 1999.05.03, in birthday and in
        // tv_birthday.
        val calendar = Calendar.getInstance()
        val myDate = Calendar.getInstance()
        myDate[1950, Calendar.FEBRUARY] = 1
        val endDate = Calendar.getInstance()
        // This pins the end date to today's year, month and day, so future birthdays cannot be
        // chosen.
        endDate[calendar[Calendar.YEAR], calendar[Calendar.MONTH]] = calendar[Calendar.DAY_OF_MONTH]
        birthdayPicker = TimePickerBuilder(activity
        ) { date, v ->
            val stringByFormat = DateUtil.getStringByFormat(date, "yyyy.MM.dd")
            updateUserInfo!!.birthday = stringByFormat
            requireView().findViewById<TextView>(R.id.tv_birthday).text = stringByFormat
        }
            .setLineSpacingMultiplier(2.5f)
            .setDate(calendar)
            .setRangDate(myDate, endDate)
            .setLayoutRes(R.layout.pickerview_custom_time, CustomListener { v ->
                v.findViewById<View>(R.id.tv_finish).setOnClickListener {
                    birthdayPicker!!.returnData()
                    birthdayPicker!!.dismiss()
                }
                v.findViewById<View>(R.id.iv_cancel).setOnClickListener {
                    birthdayPicker!!.dismiss()
                }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setDividerColor(ColorUtil.getColor(requireActivity(), R.color.divider))
            .build()
    }

    override fun initView() {
        // Passing this means the fragment itself serves as the view's touch listener.
        requireView().setOnTouchListener(this)
        requireView().findViewById<TopBar>(R.id.topBar).setTitle("个人信息")

        requireView().findViewById<TopBar>(R.id.topBar).setRightBtnVisible(View.VISIBLE)
        requireView().findViewById<TopBar>(R.id.topBar).setRightText("保存")
        // In mode 2 the back button is hidden. Otherwise it opens the discard dialog instead of
        // leaving directly.
        if (displayType == 2) {
            requireView().findViewById<TopBar>(R.id.topBar).setLeftBtnVisible(View.GONE)
        } else {
            requireView().findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
                override fun onLeftBtnClick() {
                    showReturnDialog()
                }
            })
        }

        requireView().findViewById<TopBar>(R.id.topBar).setonRightBtnClickListener(object : TopBar.onRightBtnClickListener {
            override fun onRightBtnClick() {

                // trim with it <= ' ' removes spaces and control characters at both ends. An empty
                // result leaves the loaded value in place, so clearing a field does not clear it
                // in the request.
                val name = requireView().findViewById<EditText>(R.id.edt_name).text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(name)) {
                    updateUserInfo!!.name = name
                }
                val email = requireView().findViewById<EditText>(R.id.edt_email).text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(email)) {
                    updateUserInfo!!.email = email
                }
                val major = requireView().findViewById<EditText>(R.id.edt_major).text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(major)) {
                    updateUserInfo!!.major_name = major
                }
                val nickName = requireView().findViewById<EditText>(R.id.edt_nickname).text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(nickName)) {
                    updateUserInfo!!.nickname = nickName
                }

                // Only in mode 2 are school_id > 0, a non-empty major_name and school_year > 0 all
                // required. The first missing one shows the shared toast and returns before any
                // request is made.
                if (displayType == 2) {
                    if (updateUserInfo!!.school_id <= 0) {
                        mToastUtil.showShortToast("请完善学校，专业，入学年份选项")
                        return
                    }
                    if (TextUtils.isEmpty(updateUserInfo!!.major_name)) {
                        mToastUtil.showShortToast("请完善学校，专业，入学年份选项")
                        return
                    }
                    if (updateUserInfo!!.school_year <= 0) {
                        mToastUtil.showShortToast("请完善学校，专业，入学年份选项")
                        return
                    }
                }
                // Sends the whole pending object, including unchanged loaded values, not just the
                // edited fields.
                personalInfoPresenter!!.updatePersonalInfo(retrofit, updateUserInfo)

            }


        })

        // A SpannableString with no spans attached, so it displays as plain text.
        val tvTips = SpannableString("个人资料完善度达到100%，有机会获赠优惠券大礼包")

        requireView().findViewById<TextView>(R.id.tv_tips).text = tvTips
        // The profile request is started before the row listeners below are attached.
        personalInfoPresenter!!.getPersonalInfo(retrofit)
        requireView().findViewById<RelativeLayout>(R.id.rl_join_year).setOnClickListener {
            // Each tap rebuilds the picker, and show must follow the build because the field is
            // null until the first build.
            initCustomTimejoinYearPicker()
            joinYearpicker!!.show()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_leave_year).setOnClickListener {
            initCustomTimeLeaveYearPicker()
            leaveYearpicker!!.show()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_gender).setOnClickListener {
            initGenderPicker()
            genderCustomOptions!!.show()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_birthday).setOnClickListener {
            initBirthdayPicker()
            birthdayPicker!!.show()
        }

        // Opens store selection for a result. The chosen school is applied in onSelectSchoolEvent.
        requireView().findViewById<RelativeLayout>(R.id.rl_school).setOnClickListener {
            val intent = Intent(activity, NearByStoreActivity::class.java)
            startActivityForResult(intent, edit_school_request_code)
        }

    }

    /**
     * Returns true only in mode 2, matching the hidden back button. Every other mode returns
     * false.
     */
    override fun onBackPressed(): Boolean {
        // 如果是首次提交引导，只能显示这一个页面，不能返回。
        if (displayType == 2) {
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        //绑定手机号后，更新显示
        requireView().findViewById<TextView>(R.id.tv_phone)?.run {
            text = CommonUtil.getPhoneNum(apiContentManager.systemCofig.loginPhone)
        }
    }

    /**
     * Exposes the inherited dbManager to code that holds this fragment.
     */
    fun getDBManager(): DbManager {
        return dbManager
    }


    /**
     * First fills the views, then copies the same values into updateUserInfo, so saving without
     * edits resends what was loaded. A school_year or graduation_year of 0 is shown as empty text.
     */
    fun showUserInfo(userInfo: UserInfo) {
        userInfo.completion
        requireView().findViewById<TextView>(R.id.tv_phone).text = CommonUtil.getPhoneNum(apiContentManager.systemCofig.loginPhone)
        // The change-phone row becomes clickable only after a profile has been shown. It passes
        // the current login phone to ChangePhoneActivity2.
        requireView().findViewById<RelativeLayout>(R.id.rl_change_phone).setOnClickListener {
            var intent = Intent(activity, ChangePhoneActivity2::class.java).apply {
                putExtra("phone", apiContentManager.systemCofig.loginPhone)
            }
            startActivity(intent)
        }
        // A null school or an empty school name both display as "".
        requireView().findViewById<TextView>(R.id.tv_school).text = if (TextUtils.isEmpty(userInfo.school?.school_name)) "" else userInfo.school!!.school_name
        requireView().findViewById<EditText>(R.id.edt_nickname).setText(if (TextUtils.isEmpty(userInfo.nickname)) "" else userInfo.nickname)
        requireView().findViewById<EditText>(R.id.edt_major).setText(userInfo.school?.major_name)
        requireView().findViewById<TextView>(R.id.tv_birthday).text = userInfo.birthday
        requireView().findViewById<TextView>(R.id.tv_gender).text = userInfo.sex
        requireView().findViewById<TextView>(R.id.tv_join_year).text = if (userInfo.school_year == 0) "" else userInfo.school_year.toString()
        requireView().findViewById<TextView>(R.id.tv_leave_year).text = if (userInfo.graduation_year == 0) "" else userInfo.graduation_year.toString()
        requireView().findViewById<EditText>(R.id.edt_email).setText(userInfo.email)
        requireView().findViewById<EditText>(R.id.edt_name).setText(userInfo.name)

        // With no school, school_id keeps its previous value, such as one set by a school event,
        // while major_name below is reset to "".
        userInfo.school?.let { updateUserInfo!!.school_id = it.school_id }
        updateUserInfo!!.birthday = userInfo.birthday
        updateUserInfo!!.email = userInfo.email
        updateUserInfo!!.graduation_year = userInfo.graduation_year
        updateUserInfo!!.major_name = if (userInfo.school == null) "" else userInfo.school!!.major_name
        updateUserInfo!!.name = userInfo.name
        updateUserInfo!!.nickname = userInfo.nickname
        updateUserInfo!!.sex = userInfo.sex
        updateUserInfo!!.school_year = userInfo.school_year

    }

    /**
     * Copies the pending school_id into both school_id and printSchoolID, and the displayed school
     * name into printSchoolname, then persists the config and confirms with a toast. It leaves the
     * page via BackEvent when leftBtnClick is true, or in mode 2 as the comment below notes.
     * Otherwise the page stays open.
     */
    fun updateSchoolid(leftBtnClick: Boolean) {
        val systemCofig = apiContentManager.systemCofig
        systemCofig.school_id = updateUserInfo!!.school_id
        systemCofig.printSchoolID = updateUserInfo!!.school_id
        systemCofig.printSchoolname = requireView().findViewById<TextView>(R.id.tv_school).text.toString()
        apiContentManager.updateSystemConfig(systemCofig)
        mToastUtil.showShortToast("保存成功")
        MobclickAgent.onEvent(mContext, "personal_center_editprofile_save")
        if (leftBtnClick) {
            Bus.getDefault().post(MyFragmentActivity.BackEvent())
        } else {
            if (displayType == 2) {
                //首次引导提交完善资料后，触发返回
                Bus.getDefault().post(MyFragmentActivity.BackEvent())
            }
        }
    }

    /**
     * Handles SelectSchoolEvent from the Bus. The event is ignored unless the name is non-empty
     * and the id is positive, and it changes only the school name text and school_id, never the
     * major.
     */
    @BusReceiver
    fun onSelectSchoolEvent(event: ForPrintListFragment.SelectSchoolEvent) {
        val school_name = event.school_name
        val schoolId = event.school_id
        if (!TextUtils.isEmpty(school_name) && schoolId > 0) {
            requireView().findViewById<TextView>(R.id.tv_school).text = school_name
            updateUserInfo!!.school_id = schoolId
        }
    }

    /**
     * 显示优惠券弹窗
     */
    fun showCouponDialog(coupons: List<Coupon>) {
        // Uses the same tag-based dedupe as showReturnDialog, but on the activity's fragment
        // manager and added to the back stack, so a back press pops the dialog first.
        var transaction = requireActivity().supportFragmentManager.beginTransaction()
        var prev = requireActivity().supportFragmentManager.findFragmentByTag("CouponsDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        val dialog = CouponDialog()
        val bundle = Bundle()
        bundle.putString("title", "恭喜您！")
        bundle.putString("content", "获得资料100%大礼包")
        bundle.putParcelableArrayList("coupon", coupons as ArrayList<out Parcelable?>?)
        dialog.arguments = bundle
        dialog.setOnComfirmClickListener(CouponConfirmClickListener())
        transaction.addToBackStack(null)
        dialog.show(transaction, "CouponsDialog")
    }

    private fun controlKeyboardLayout(root: View, scrollToView: View) {
    }

    /**
     * 优惠券弹窗的确认点击
     */
    class CouponConfirmClickListener : View.OnClickListener {

        /**
         * A nested class with no reference to the fragment. Confirming posts BackEvent, and this
         * listener does not dismiss the dialog itself.
         */
        override fun onClick(v: View?) {

            Bus.getDefault().post(MyFragmentActivity.BackEvent())
        }
    }
}
