/*
 * Shows a result popup that picks a success or failure icon from the "flag" argument, optionally
 * replaces the title and content, and closes itself after a three-second countdown. onCreateView
 * starts an RxJava interval whose ticks are handled on the main thread. The countdown Subscription
 * is kept in a field so that both the tick handler and onDestroyView can stop it. The window spans
 * the full width and wraps its height.
 */
package cn.edu.brarador.cqutprint.uilib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.edu.brarador.cqutprint.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 充值失败、支付成功窗口
 */
public class RechargeFailedDialog extends DialogFragment {
    /**
     * Held so the countdown can be cancelled on the last tick or when the view is destroyed,
     * whichever comes first.
     */
    private Subscription timer;
    String timer_text;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        dialog.getWindow().setAttributes(lp);
        dialog.onWindowAttributesChanged(lp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View mainView = inflater.inflate(R.layout.dialog_recharge_failed, null);
        ImageView imageView = mainView.findViewById(R.id.image);
        TextView tvTitle = mainView.findViewById(R.id.tv_title);
        TextView tvContent = mainView.findViewById(R.id.tv_content);
        final TextView tv_timer = mainView.findViewById(R.id.tv_timer);
        Bundle bundle = getArguments();
        // A true "flag" shows the pay-success image; false or a missing key shows the
        // recharge-failed image.
        if (bundle.getBoolean("flag")) {
            imageView.setImageResource(R.mipmap.ic_pay_success);
        } else {
            imageView.setImageResource(R.mipmap.ic_recharge_failed);
        }
        if (!TextUtils.isEmpty(bundle.getString("title"))) {
            tvTitle.setText(bundle.getString("title"));
        }
        if (!TextUtils.isEmpty(bundle.getString("content"))) {
            tvContent.setText(bundle.getString("content"));
        }
        //开始循环
        timer = Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .take(4)//设置循环次数
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Ticks 0 to 3 arrive one second apart, starting one second after
                        // creation, so the label reads 3s, 2s, 1s and at tick 3 (four seconds in)
                        // the dialog closes; the null check covers the field not yet holding the
                        // Subscription.
                        if (aLong == 3 && timer != null) {
                            timer.unsubscribe();
                            dismiss();
                        }
                        // Wrapped in a font tag so that Html.fromHtml colors only the seconds part
                        // of the label.
                        timer_text = "<font color='#ff9450'>"
                                + (3 - aLong)
                                + "s</font>后自动返回";
                        tv_timer.setText(Html.fromHtml(timer_text));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks so none of them reach dismiss or the label after the view is gone.
        if (timer != null) {
            timer.unsubscribe();
        }
        super.onDestroyView();
    }
}
