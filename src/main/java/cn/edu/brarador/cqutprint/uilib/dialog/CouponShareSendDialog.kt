/*
 * Presents a share sheet that sends the page at the "activity_url" argument to QQ Zone, WeChat or
 * WeChat Moments through the Umeng share SDK. initView wires each platform's icon and its text
 * label to a share call with the matching SHARE_MEDIA. share builds a web link from a fixed image,
 * a title that starts with the configured nickname, and a fixed description. Every share callback
 * except onStart dismisses the dialog, and most of them also show a toast.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.di.application.AppApplication
import cn.edu.brarador.cqutprint.utils.ToastUtils
import com.jakewharton.rxbinding.view.RxView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.util.concurrent.TimeUnit
import rx.functions.Action1

class CouponShareSendDialog : DialogFragment() {

    /**
     * Stays null when no arguments were supplied, and share passes it unchanged to UMWeb.
     */
    private var activity_url: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.MyAlertDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            activity_url = arguments!!.getString("activity_url")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_share_send_coupons_, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // The icon and its text label feed one merged stream, so throttleFirst covers both. After
        // a tap on either one, further taps within two seconds are dropped, and a quick double tap
        // starts only one share.
        RxView.clicks(requireView().findViewById(R.id.ic_share_qq_zone))
                .mergeWith(RxView.clicks(requireView().findViewById(R.id.ic_share_qq_zone_text)))
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void?> {
                    override fun call(v: Void?) {
                        share(SHARE_MEDIA.QZONE)
                    }
                })
        RxView.clicks(requireView().findViewById(R.id.ic_share_weixin))
                .mergeWith(RxView.clicks(requireView().findViewById<View?>(R.id.ic_share_weixin_text)))
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void?> {
                    override fun call(v: Void?) {
                        share(SHARE_MEDIA.WEIXIN)
                    }
                })
        RxView.clicks(requireView().findViewById(R.id.ic_share_weixin_circle))
                .mergeWith(RxView.clicks(requireView().findViewById<View?>(R.id.ic_share_weixin_circle_text)))
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void?> {
                    override fun call(v: Void?) {
                        share(SHARE_MEDIA.WEIXIN_CIRCLE)
                    }
                })
        // The close button is throttled the same way and ignores repeat taps for two seconds.
        RxView.clicks(requireView().findViewById(R.id.close_dialog))
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(object : Action1<Void?> {
                    override fun call(v: Void?) {
                        dismiss()
                    }
                })
    }

    private fun share(share_media: SHARE_MEDIA) {
        // The share image is decoded from resources again on every share call.
        val image = UMImage(requireActivity(), BitmapFactory.decodeResource(resources, R.mipmap.xin_yuan))
        val web = UMWeb(activity_url)
        // getSystemCofig() must return non-null here, or the !! on the next line throws before the
        // share starts.
        val apiContentManager = AppApplication.get(requireActivity()).appComponent.apiContentManager
        // The title is the configured nickName followed directly by the share title string, with
        // no separator added.
        web.title = apiContentManager.getSystemCofig()!!.nickName + resources.getString(R.string.xin_yuan_share_title_msg)
        web.description = resources.getString(R.string.xin_yuan_share_content_msg)
        ShareAction(requireActivity())
                .setPlatform(share_media)
                .withMedia(image)
                .withMedia(web)
                .setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {
                        Log.d("lzs", "onStart")
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                        // context!! requires the fragment to still be attached when the SDK
                        // reports back, and throws otherwise.
                        ToastUtils.showToast(context!!, "分享成功")
                        dismiss()
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        // Only errors whose message contains "2008" show a toast. Every error
                        // still dismisses. A null message shows no toast.
                        if (throwable.message?.contains("2008") == true) {
                            ToastUtils.showToast(context!!, "未安装该应用")
                        }
                        dismiss()
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        // A cancelled share also closes the dialog, so the user must reopen it to
                        // try another platform.
                        ToastUtils.showToast(context!!, "分享取消")
                        dismiss()
                    }
                })
                .share()
    }
}
