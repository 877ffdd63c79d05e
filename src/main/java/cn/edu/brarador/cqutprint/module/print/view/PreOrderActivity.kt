/*
 * Runs a two-step print booking screen: it gets a location fix, sends it with the print parameters
 * to fetch print terminals, lists them, and after a terminal is tapped reuses the same layout as a
 * day and time-slot picker. Parameters arrive as the "params" extra and flow through
 * locationSuccess into getMachines; the tapped terminal is stored in selected_terminal, which
 * initPreTime and getPreTimes then read. Tapping a slot builds a PreTimeData and opens
 * PreOrderPayActivity. If a "repre_data" extra is present, the screen instead moves an existing
 * booking through rePreOrder after a confirmation dialog. Back navigation undoes the step switch,
 * and a successful payment or reschedule closes the screen with RESULT_OK.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.domain.MachineInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.AppointmentTimeFrameInfo
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineData
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineParams
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreTimeData
import cn.edu.brarador.cqutprint.api.domain.ktdomain.RePreParams
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TimeZoneData
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.uilib.MyViewHelper
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.dialog.AlertDialog
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.utils.gaode.LocationManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.tbruyelle.rxpermissions.Permission

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_pre_order.*

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Registers itself as the AMap location listener, so every fix requested in getLocation comes back
 * through onLocationChanged on this activity.
 */
class PreOrderActivity : BaseActivity(), AMapLocationListener {

    /**
     * Counts how many failed fixes are still tolerated before giving up. It starts at 2, so the
     * first permission result sees a value other than 1 and starts locating. getLocation then sets
     * it to 1, which stops later permission results from starting location again while a lookup is
     * in progress.
     */
    var maxTime = 2;

    /**
     * Initialises the shared LocationManager with the application context and starts it, with this
     * activity as the listener. maxTime is reset first so that each lookup gets the same failure
     * allowance.
     */
    private fun getLocation() {
        maxTime = 1
        LocationManager.getInstance().init(applicationContext).startLocation(this)

    }

    override fun getLayoutResouceId(): Int {
        return R.layout.activity_pre_order
    }

    /**
     * Null fixes are ignored. An errorCode of 0 is AMap's success code. With maxTime at 1, the
     * first failed fix only lowers the counter to 0. The second failed fix reports the failure and
     * stops locating, so two failures in a row end the lookup.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation!!.errorCode == 0) {
                // Location is stopped before terminals are loaded, so later fixes do not send
                // another terminal request.
                LocationManager.getInstance().stopLocation()
                locationSuccess(amapLocation.latitude, amapLocation.longitude, amapLocation.province)

                LocationManager.getInstance().stopLocation()


            } else if (maxTime > 0) {
                maxTime--
            } else {
                locationFailed(amapLocation.errorCode)
                LocationManager.getInstance().stopLocation()

            }
        }

    }

    /**
     * Only logs the code. No terminal request is sent, so the terminal list stays empty and the
     * step never advances.
     */
    private fun locationFailed(errorCode: Int) {
        Log.i("定位失败", "失败code=" + errorCode)

    }

    /**
     * Copies the coordinates into preParams. This requires preParams to have been set from the
     * "params" extra in initView before a fix arrives, because it is lateinit.
     */
    private fun locationSuccess(latitude: Double, longitude: Double, province: String?) {
        showLoading()
        preParams.latitude = latitude
        preParams.longitude = longitude

        // For a new booking, file_list is replaced by only the checked files; for example, three
        // files with two checked leave a list of two. When rescheduling, the received list is kept
        // as it is. The filtered preParams is what the pay button and slot taps later pass on.
        if (rePreData == null) {
            preParams.file_list = preParams.file_list?.filter { it.checked }?.toMutableList()
        }

        preParams.school_id = apiContentManager.systemCofig.school_id
        getMachines(preParams)

    }

    /**
     * Posts params as a request body built by CommonUtil.getRequstBody and runs the call on a new
     * thread. HttpRespFunc maps the response to PreMachineData, and the result is delivered on the
     * main thread so the callbacks can touch views.
     */
    private fun getMachines(params: PreMachineParams) {
        retrofit.create(ApiService::class.java)
                .getPreMachineInfo(CommonUtil.getRequstBody(params, PreMachineParams::class.java))
                .subscribeOn(Schedulers.newThread())
                .map(HttpRespFunc<PreMachineData>())
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(object : Subscriber<PreMachineData>() {
                            override fun onCompleted() {
                                hideLoading()
                            }

                            // On failure, both counters show 0 and no adapter is set, so the
                            // terminal list keeps whatever it showed before.
                            override fun onError(e: Throwable?) {
                                closeProgressDialog()
                                total_device.text = getString(R.string.total_devices, 0)
                                available_device.text = getString(R.string.total_available, 0)

                            }

                            override fun onNext(machineInfos: PreMachineData) {
                                // The total counts every entry of machine_list, including null
                                // ones.
                                total_device.text = getString(R.string.total_devices, machineInfos.machine_list.size)
                                val openList = ArrayList<MachineInfo>()
                                machineInfos.machine_list.forEach {
                                    if (it != null && it.machine_status_type_id == 1001) {
                                        openList.add(it)

                                    } else if (it != null) {
                                        openList.add(it)
                                    }
                                }

                                available_device.setText(getString(R.string.total_available, openList.size))

                                // A new adapter is built for each response. Every row binds one
                                // MachineInfo from machine_list to item_terminal_detail_pre and
                                // gets its own click listener that moves the screen to the time
                                // step for that terminal.
                                adapter = BaseRecyclerAdapter(context, machineInfos!!.machine_list, R.layout.item_terminal_detail_pre, object : ItemHandleCallBack<MachineInfo> {
                                    override fun handle(holder: BaseRecyclerViewHolder, item: MachineInfo, position: Int) {
                                        (holder.getView(R.id.item_container) as ConstraintLayout).setBackgroundResource(R.color.white)
                                        (holder.getView(R.id.item_container) as ConstraintLayout).setOnClickListener { view ->
                                            selected_terminal = item
                                            // selected_terminal must be assigned before this call,
                                            // because initPreTime and the getPreTimes call it
                                            // triggers both read it.
                                            initPreTime();
                                        }

                                        (holder.getView(R.id.terminal_name) as TextView).text = item.address
                                        (holder.getView(R.id.terminal_des) as TextView).text = item.support_printer_function
                                        (holder.getView(R.id.tv_inks) as TextView).text = item.ink_remain
                                        (holder.getView(R.id.tv_papers) as TextView).text = "${item.papers_remain}张"

                                        // A support_color of 0 shows the plain terminal icon; any
                                        // other value shows the colour icon.
                                        if (item.support_color == 0) {
                                            (holder.getView(R.id.terminal_icon) as ImageView).setImageResource(R.mipmap.terminal_normal)
                                        } else {
                                            (holder.getView(R.id.terminal_icon) as ImageView).setImageResource(R.mipmap.terminal_color)
                                        }

                                    }
                                })
                                list_terminal.adapter = adapter
                                hideLoading()
                            }

                        })

    }

    /**
     * Sets up the top bar, reads the intent extras, asks for location permission (whose result
     * starts the lookup), and wires the pay button. The terminal list gets its layout manager
     * here, before any adapter arrives.
     */
    override fun initView() {
        initTopBar(getString(R.string.pre_terminal))
        mtopBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                onBackPressed()
            }
        })

        list_terminal.layoutManager = LinearLayoutManager(this)

        school_name.text = apiContentManager.systemCofig.printSchoolname

        // The "params" extra is optional. Without it, preParams stays uninitialised, and any later
        // read of it throws.
        if (intent.getParcelableExtra<Parcelable>("params") != null) {
            preParams = intent.getParcelableExtra("params") as PreMachineParams
        }

        // A "repre_data" extra switches the screen to rescheduling mode. Because rePreData is then
        // non-null, locationSuccess keeps file_list unfiltered, a slot tap opens a confirmation
        // dialog instead of payment, and onBackPressed does not show the pay button again.
        if (intent.getParcelableExtra<Parcelable>("repre_data") != null) {
            rePreData = intent.getParcelableExtra("repre_data")
            mtopBar.setTitle(getString(R.string.re_pre_order))
            pay_btn.visibility = View.GONE

        }

        // Location starts only from this subscription's onNext. Errors and completion are ignored,
        // so a failed permission request leaves the screen without terminals.
        RxPermissionUtils.getLocationPermission(this).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Subscriber<Permission?>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {

                    }

                    override fun onNext(permission: Permission?) {
                        // A non-null permission that was not granted returns early. A null
                        // permission falls through and still starts locating.
                        permission?.let {
                            if (!permission.granted) return
                        }
                        // Skips starting a lookup while maxTime is already 1, which is the value
                        // getLocation leaves while a lookup is running.
                        if (maxTime != 1) {
                            maxTime = 1
                            getLocation()
                        }
                    }
                })

        // Sends preParams, with the file filtering from locationSuccess applied, to
        // PreOrderPayActivity without a chosen time slot. The result comes back through
        // onActivityResult under REQUEST_TO_PAY_FOR_PRE.
        pay_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PreOrderActivity, PreOrderPayActivity::class.java)
                intent.putExtra("params", preParams)
                startActivityForResult(intent, REQUEST_TO_PAY_FOR_PRE)


            }
        })

    }

    /**
     * Booking being rescheduled, taken from the "repre_data" extra. Its appointment_day,
     * time_frame and appointment_cellphone fill the switch dialog and the RePreParams.
     */
    var rePreData: PreTimeData? = null

    /**
     * Switches the shared layout to the time step for selected_terminal. It fills the header,
     * shows a placeholder detail line (total pages, 0 minutes and empty text) until getPreTimes
     * replaces it, sets the progress to 60 and the step colour, swaps which views are visible,
     * sets up the day picker, and loads the slots for today.
     */
    @SuppressLint("SetTextI18n")
    fun initPreTime() {
        mtopBar.setTitle(getString(R.string.pre_time))


        terminal_name.setText(selected_terminal.address)
        terminal_des.setText(selected_terminal.support_printer_function)
        tv_papers.setText(getString(R.string.paper_uint, selected_terminal.papers_remain))
        tv_inks.setText(selected_terminal.ink_remain)
        if (selected_terminal.support_color == 0) {
            terminal_icon.setImageResource(R.mipmap.terminal_normal)
        } else {
            terminal_icon.setImageResource(R.mipmap.terminal_color)
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            terminal_detail.text = Html.fromHtml(getString(R.string.pre_terminal_info, preParams!!.total_page, 0, getString(R.string.empty_text)), Html.FROM_HTML_MODE_LEGACY)

        } else {
            terminal_detail.text = Html.fromHtml(getString(R.string.pre_terminal_info, preParams!!.total_page, 0, getString(R.string.empty_text)))
        }
        list_time.layoutManager = LinearLayoutManager(this)
        // initPreTime runs again each time a terminal is tapped after going back, so the divider
        // is added only when the list has no decoration yet.
        if (list_time.itemDecorationCount == 0) {
            list_time.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        }

        pick_time_step.setImageResource(R.mipmap.ic_pay_success_second)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // 60 marks the time step; onBackPressed sets the bar back to 20 for the terminal step.
            progress.setProgress(60, true)
            step_des.setTextColor(getColor(R.color.app_yellow))
        } else {
            progress.setProgress(60)
            step_des.setTextColor(resources.getColor(R.color.app_yellow))
        }

        time_layout.visibility = View.VISIBLE
        time_item.visibility = View.VISIBLE

        total_info.visibility = View.GONE
        list_terminal.visibility = View.GONE
        pay_btn.visibility = View.GONE
        // chooseDate holds the selected day as text in this pattern. getPreTimes sends that text
        // as is, and the picker parses it back, so both always use the same format.
        val format = SimpleDateFormat("yyyy-MM-dd")
        chooseDate.text = format.format(Date())
        // The picker opens on the day currently shown in chooseDate and only allows days from
        // today up to 14 days ahead. For example, opened on day N, the last selectable day is
        // N+14.
        chooseDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val selectedDate = Calendar.getInstance()
                val startDate = Calendar.getInstance()
                val endDate = Calendar.getInstance()
                selectedDate.time = (format.parse(chooseDate.text.toString()))
                startDate.time = Date()
                endDate.time = Date()
                endDate.add(Calendar.DATE, 14)


                // The builder shows only year, month and day wheels, set by the boolean array.
                // Choosing a day rewrites chooseDate and reloads the slots for that day.
                val pvTime = TimePickerBuilder(this@PreOrderActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        val format = SimpleDateFormat("yyyy-MM-dd")
                        chooseDate.text = format.format(date)
                        getPreTimes()
                    }
                })
                        .setType(booleanArrayOf(true, true, true, false, false, false))
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setTitleSize(20)
                        .setTitleText("预约日期")
                        .setOutSideCancelable(false)
                        .isCyclic(false)
                        .setTitleColor(Color.BLACK)
                        .setSubmitColor(ColorUtil.getColor(this@PreOrderActivity, R.color.app_yellow))
                        .setCancelColor(Color.BLACK)
                        .setTitleBgColor(Color.WHITE)
                        .setBgColor(Color.WHITE)
                        .setDate(selectedDate)
                        .setRangDate(startDate, endDate)
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .isCenterLabel(false)
                        .isDialog(false)
                        .build()
                pvTime.show()

            }
        })


        // Loads the slots for the day just written to chooseDate, so the list is filled without
        // waiting for the picker.
        getPreTimes()


    }

    /**
     * Requests the time frames for the selected terminal's machine_id, the chosen day text and
     * preParams.total_page, all as strings. The response supplies both the slot rows and the
     * tips_info shown in terminal_detail.
     */
    fun getPreTimes() {
        // Loading is hidden in onCompleted or onError.
        showLoading();
        retrofit.create<ApiService>(ApiService::class.java)
                .getPreTimeZone(selected_terminal.machine_id.toString(),
                        chooseDate.getText().toString(), preParams!!.total_page.toString())
                .subscribeOn(Schedulers.newThread())
                .map(HttpRespFunc<TimeZoneData>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<TimeZoneData?>() {
                    override fun onCompleted() {
                        hideLoading();
                    }

                    override fun onError(e: Throwable?) {
                        hideLoading()
                        showShortToast(getString(R.string.error_response))
                    }

                    // A null body leaves the previous slot list and detail text unchanged.
                    override fun onNext(timeZoneData: TimeZoneData?) {
                        if (timeZoneData != null) {
                            timeAdapter = BaseRecyclerAdapter(context, timeZoneData.appointment_time_frame_info, R.layout.pre_time_item, object : ItemHandleCallBack<AppointmentTimeFrameInfo> {
                                @SuppressLint("SetTextI18n")
                                override fun handle(holder: BaseRecyclerViewHolder, item: AppointmentTimeFrameInfo, position: Int) {
                                    (holder.getView(R.id.time) as TextView).text = item.time_frame
                                    (holder.getView(R.id.wait_time) as TextView).text = getString(R.string.minutes_text, item.total_time.toString())
                                    // A total_time of 0 gets a grey text on a bordered background.
                                    // Values from 1 to 29 get the green background, and every
                                    // other value, such as 45, gets the theme background. Both
                                    // coloured cases use white text.
                                    if (item.total_time == 0) {
                                        (holder.getView(R.id.wait_time) as TextView).setTextColor(context.resources.getColor(R.color.light_black_6))
                                        (holder.getView(R.id.wait_time) as TextView).background = context.resources.getDrawable(R.drawable.shape_radius_border_little)

                                    } else if (item.total_time > 0 && item.total_time < 30) {
                                        (holder.getView(R.id.wait_time) as TextView).background = context.resources.getDrawable(R.drawable.shape_corner_pre_green)
                                        (holder.getView(R.id.wait_time) as TextView).setTextColor(context.resources.getColor(R.color.white))
                                    } else {
                                        (holder.getView(R.id.wait_time) as TextView).background = context.resources.getDrawable(R.drawable.shape_corner_pre_theme)
                                        (holder.getView(R.id.wait_time) as TextView).setTextColor(context.resources.getColor(R.color.white))
                                    }

                                    (holder.getView(R.id.nums) as TextView).text = item.order_count.toString()

                                    (holder.getView(R.id.item_container) as ConstraintLayout).setOnClickListener { view ->


                                        var preData = PreTimeData()
                                        preData.time_frame_id = item.time_frame_id
                                        preData.appointment_day = chooseDate.getText().toString()
                                        // Reads the estimated time stored as the tag of
                                        // terminal_detail in this response's onNext. The tag is
                                        // set before the adapter is attached, so it is always
                                        // present by the time a row can be tapped.
                                        preData.estimated_time = terminal_detail.getTag().toString().toInt()
                                        preData.time_frame_name = item.time_frame
                                        preData.terminal_name = selected_terminal.address
                                        preData.machine_id = selected_terminal.machine_id

                                        val intent = Intent(this@PreOrderActivity, PreOrderPayActivity::class.java)

                                        // params is preParams itself, so both the pay path and the
                                        // reschedule path see the same object.
                                        var params: PreMachineParams = preParams


                                        intent.putExtra("pre_time_data", preData)
                                        intent.putExtra("params", params)


                                        // For a new booking (no rePreData), the tap goes either to
                                        // the full-slot panel or straight to payment. For
                                        // rescheduling, it asks for confirmation instead.
                                        if (rePreData == null) {
                                            // An is_full value of 2 shows the bottom panel before
                                            // payment; any other value opens PreOrderPayActivity
                                            // at once.
                                            if (item.is_full == 2) {

                                                // The panel is inflated without a parent.
                                                // MyViewHelper then adds it to the activity's
                                                // content view and later removes it from there.
                                                var promotionPop = LayoutInflater.from(this@PreOrderActivity).inflate(R.layout.layout_isfull_pre, null)

                                                (promotionPop.findViewById<TextView>(R.id.introduce)).text = Html.fromHtml(getString(R.string.pre_gift_explain))
                                                (promotionPop.findViewById<TextView>(R.id.cancel_btn)).setOnClickListener(object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        val viewGroup = MyViewHelper.findContentView(this@PreOrderActivity) as ViewGroup
                                                        MyViewHelper.dismissViewFromBottom(viewGroup, promotionPop)
                                                    }
                                                })
                                                (promotionPop.findViewById<TextView>(R.id.order_btn)).setOnClickListener(object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        var appointmentCellphone = ""
                                                        // If the other_phone field is left empty, the login
                                                        // phone from the system config is used as the
                                                        // appointment phone.
                                                        if (promotionPop.findViewById<TextView>(R.id.other_phone).text.toString().equals("")) {
                                                            appointmentCellphone = apiContentManager.systemCofig.loginPhone.toString()

                                                        } else {
                                                            appointmentCellphone = promotionPop.findViewById<TextView>(R.id.other_phone).text.toString()

                                                        }
                                                        preData.appointment_cellphone = appointmentCellphone

                                                        // A reward_amount of 1 is set only on this path
                                                        // through the full-slot panel; a direct tap does not
                                                        // set it.
                                                        preData.reward_amount = 1
                                                        startActivityForResult(intent, REQUEST_TO_PAY_FOR_PRE)
                                                        val viewGroup = MyViewHelper.findContentView(this@PreOrderActivity) as ViewGroup
                                                        MyViewHelper.dismissViewFromBottom(viewGroup, promotionPop)

                                                    }
                                                })

                                                (promotionPop.findViewById<CheckBox>(R.id.gift_check)).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                                                    // Checking the box hides the introduction and shows
                                                    // the checked section with the login phone.
                                                    // Unchecking it reverses both changes.
                                                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                                                        if (p1) {
                                                            promotionPop.findViewById<TextView>(R.id.introduce).visibility = View.GONE
                                                            (promotionPop.findViewById<TextView>(R.id.your_phone)).text = getString(R.string.your_phone_after, apiContentManager.getSystemCofig().loginPhone)
                                                            promotionPop.findViewById<ConstraintLayout>(R.id.check_gift_checked).visibility = View.VISIBLE

                                                        } else {
                                                            promotionPop.findViewById<TextView>(R.id.introduce).visibility = View.VISIBLE
                                                            promotionPop.findViewById<ConstraintLayout>(R.id.check_gift_checked).visibility = View.GONE

                                                        }
                                                    }

                                                })


                                                // The panel is shown over the content view from the
                                                // bottom. Its cancel and order buttons remove it the
                                                // same way.
                                                val viewGroup = MyViewHelper.findContentView(this@PreOrderActivity) as ViewGroup
                                                MyViewHelper.showViewFromBottom(viewGroup, promotionPop)
                                                // consume touches so they don't reach the views underneath
                                                promotionPop.setOnTouchListener(object : View.OnTouchListener {
                                                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                                                        return true
                                                    }

                                                })
                                            } else {
                                                startActivityForResult(intent, REQUEST_TO_PAY_FOR_PRE)
                                            }
                                        } else {
                                            rePreData as PreTimeData
                                            // The dialog text puts the old day and time frame from
                                            // rePreData next to the newly chosen day and the
                                            // tapped row's time frame.
                                            val diaFragment = AlertDialog.newInstance().also {
                                                it.arguments = Bundle().apply {
                                                    putString("title", getString(R.string.warm_attention))
                                                    putString("cancel", getString(R.string.cancel_text))
                                                    putString("confirm", getString(R.string.confirm))

                                                    putString("content", getString(R.string.switch_pre_time,
                                                            rePreData!!.appointment_day + " " + rePreData!!.time_frame,
                                                            chooseDate.text.toString() + " " + item.time_frame))
                                                }
                                            }
                                            val ft = fm.beginTransaction()

                                            // Any fragment already tagged "switch_pretime" is
                                            // removed in the same transaction that shows the new
                                            // dialog under that tag.
                                            val prev = supportFragmentManager.findFragmentByTag("switch_pretime")
                                            if (prev != null) {
                                                ft.remove(prev)
                                            }
                                            ft.addToBackStack(null)
                                            // Cancelling the switch dismisses the dialog and
                                            // closes the whole screen without setting a result.
                                            diaFragment.setNegtiveClickListener(object : View.OnClickListener {
                                                override fun onClick(v: View?) {
                                                    diaFragment.dismiss()
                                                    finish()
                                                }
                                            })

                                            diaFragment.setPositiveClickListener(object : View.OnClickListener {
                                                override fun onClick(v: View?) {
                                                    // Keeps the original booking's phone and sends the
                                                    // new day, machine and time frame.
                                                    // preParams.order_id must be non-null here, or the
                                                    // !! throws.
                                                    var params = RePreParams(rePreData!!.appointment_cellphone, chooseDate.text.toString(),
                                                            selected_terminal.machine_id, preParams!!.order_id!!, item.time_frame_id)
                                                    rePreOrder(params)
                                                    diaFragment.dismiss()
                                                }

                                            })
                                            diaFragment.show(ft, "switch_pretime")

                                        }


                                    }
                                }
                            })



                            // Replaces the placeholder from initPreTime with the total pages,
                            // estimated time and printer description from tips_info.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                terminal_detail.text = Html.fromHtml(getString(R.string.pre_terminal_info,
                                        timeZoneData.tips_info.total_page, timeZoneData.tips_info.estimated_time, timeZoneData.tips_info.printer_model_description), Html.FROM_HTML_MODE_LEGACY)

                            } else {
                                terminal_detail.text = Html.fromHtml(getString(R.string.pre_terminal_info,
                                        timeZoneData.tips_info.total_page, timeZoneData.tips_info.estimated_time, timeZoneData.tips_info.printer_model_description))

                            }
                            // The tag is read back when a slot is tapped, to fill
                            // PreTimeData.estimated_time.
                            terminal_detail.setTag(timeZoneData.tips_info.estimated_time)
                            list_time.adapter = timeAdapter
                            timeAdapter.notifyDataSetChanged()
                        }
                    }

                })

    }

    /**
     * Posts the new slot on an IO thread. Any successful response sets RESULT_OK and finishes, so
     * the caller sees the move as complete. On error, the screen stays open with a toast so
     * another slot can be tried.
     */
    fun rePreOrder(params: RePreParams) {
        showLoading()
        retrofit.create(ApiService::class.java).rePreOrder(CommonUtil.getRequstBody(params, RePreParams::class.java))
                .subscribeOn(Schedulers.io())
                .map(HttpRespFunc<Any>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>() {
                    override fun onNext(t: Any?) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onCompleted() {
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        showShortToast(getString(R.string.error_response))
                    }

                })

    }


    /**
     * Set only from the "params" extra in initView. locationSuccess, initPreTime, getPreTimes and
     * the slot taps all read it.
     */
    lateinit var preParams: PreMachineParams


    /**
     * Replaced by each terminal response. timeAdapter below is likewise replaced by each slot
     * response.
     */
    lateinit var adapter: BaseRecyclerAdapter
    lateinit var timeAdapter: BaseRecyclerAdapter
    /**
     * Assigned only by a terminal row click, before initPreTime runs. Any slot request depends on
     * it.
     */
    lateinit var selected_terminal: MachineInfo


    /**
     * The visibility of the terminal list marks the step: GONE means the time step is showing. In
     * that case, back restores the terminal step (title, detail text, views, step icon and a
     * progress of 20) instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (list_terminal.visibility == View.GONE) {
            mtopBar.setTitle(getString(R.string.pre_terminal))
            (findViewById<TextView>(R.id.terminal_detail)).text = getString(R.string.pre_terminal_des)
            (findViewById<ConstraintLayout>(R.id.time_layout)).visibility = View.GONE
            (findViewById<View>(R.id.time_item)).visibility = View.GONE
            (findViewById<ConstraintLayout>(R.id.total_info)).visibility = View.VISIBLE
            (findViewById<RecyclerView>(R.id.list_terminal)).visibility = View.VISIBLE
            // The pay button comes back only for a new booking, matching initView, which hides it
            // for rescheduling.
            if (rePreData == null) {
                (findViewById<Button>(R.id.pay_btn)).visibility = View.VISIBLE
            }
            (findViewById<ImageView>(R.id.pick_time_step)).setImageResource(R.mipmap.ic_pay_success_second_black)

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                (findViewById<ProgressBar>(R.id.progress)).setProgress(20, true)
                (findViewById<TextView>(R.id.step_des)).setTextColor(getColor(R.color.light_black_9))

            } else {
                (findViewById<ProgressBar>(R.id.progress)).setProgress(20)
                (findViewById<TextView>(R.id.step_des)).setTextColor(resources.getColor(R.color.light_black_9))
            }

        } else {
            supportFinishAfterTransition()
            super.onBackPressed()
        }
    }


    /**
     * Stops location updates and unbinds the shared LocationManager before the activity is torn
     * down, since this activity was passed to it as the listener.
     */
    override fun onDestroy() {

        LocationManager.getInstance().stopLocation()
        LocationManager.getInstance().unbind()
        super.onDestroy()
    }


    /**
     * Only a RESULT_OK from the payment request closes this screen and passes RESULT_OK to the
     * caller. Any other result leaves it open on the current step.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TO_PAY_FOR_PRE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            supportFinishAfterTransition()
        }
    }

    companion object {
        /**
         * Request code used by all three startActivityForResult calls to PreOrderPayActivity and
         * matched in onActivityResult.
         */
        private const val REQUEST_TO_PAY_FOR_PRE = 9527
    }
}
