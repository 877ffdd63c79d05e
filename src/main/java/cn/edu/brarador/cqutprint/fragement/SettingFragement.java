/*
 * Builds the settings screen: a toggle that stores a "wifi" preference as 1 or 0, rows that open
 * the common-problems, feedback and about screens, a quit button passed on to a registered
 * listener, and a clear-cache action for the cqutprint folder on external storage. One onClick
 * serves both the screen rows and the two buttons inside the clear-cache dialog. That dialog and
 * its buttons are created fresh each time the clear-cache row is tapped, so the cancel and confirm
 * branches rely on that tap having come first.
 */
package cn.edu.brarador.cqutprint.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity;
import cn.edu.brarador.cqutprint.activity.CommonProblemActivity;
import cn.edu.brarador.cqutprint.activity.FeedBackActivity;
import cn.edu.brarador.cqutprint.myinterface.OnQuitClickListener;
import cn.edu.brarador.cqutprint.util.FileUtil;
import cn.edu.brarador.cqutprint.util.LogUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.view.DialogView;

import java.io.File;

public class SettingFragement extends BaseFragement implements View.OnClickListener {
    private RelativeLayout mRlCommonProblem;
    private RelativeLayout mRlFeedback;
    private RelativeLayout mRlCleanCach;
    private RelativeLayout mRlaboutus;
    /**
     * Set through setOnQuitClickListener; onClick calls it without a null check, so tapping quit
     * before it is set throws a NullPointerException.
     */
    private OnQuitClickListener onQuitClickListener;
    private RelativeLayout mRlthanks;
    private Button quit;
    private ToggleButton btnWifiSwitch;
    /**
     * Evaluated once when the fragment is constructed; the same folder is measured for the dialog
     * text and deleted on confirm.
     */
    private File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cqutprint");//缓存路径
    //清理缓存的弹出框
    private DialogView mDialogClean;
    private TextView mTvDialogMessage;//提示文字
    private Button mBtCleanCancel;//清理缓存提示框的取消按钮
    private Button mBtCleanOk;//清理缓存提示框的确定按钮
    /**
     * Kept from onCreateView so onClick can inflate the clear-cache dialog layout.
     */
    private LayoutInflater inflater;//资源填充器
    private LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragement_setting, null, false);
        mRlCommonProblem = (RelativeLayout) view.findViewById(R.id.rlCommonProblem);
        mRlFeedback = (RelativeLayout) view.findViewById(R.id.rlFeedback);
        mRlCleanCach = (RelativeLayout) view.findViewById(R.id.rlCleanCach);
        mRlaboutus = (RelativeLayout) view.findViewById(R.id.rlaboutus);
        quit = (Button) view.findViewById(R.id.quit);
        btnWifiSwitch = (ToggleButton) view.findViewById(R.id.wifi_on);
        quit.setOnClickListener(this);
        mRlCommonProblem.setOnClickListener(this);
        mRlFeedback.setOnClickListener(this);
        mRlCleanCach.setOnClickListener(this);
        mRlaboutus.setOnClickListener(this);
        // A stored value other than 1 or 0 leaves the toggle in its layout default state.
        if (SharedPreferencesUtil.getInt("wifi") == 1) {
            btnWifiSwitch.setChecked(true);
        } else if (SharedPreferencesUtil.getInt("wifi") == 0) {
            btnWifiSwitch.setChecked(false);
        }
        // The listener is attached after the saved state is restored, so restoring the state does
        // not write the preference back.
        btnWifiSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // 改变监听
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            SharedPreferencesUtil.putInt("wifi", 1);
                        } else {
                            SharedPreferencesUtil.putInt("wifi", 0);
                        }
                    }
                });
        LogUtil.error("InfoFragement");
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dialog buttons share this listener; mDialogClean was assigned in the rlCleanCach
            // branch when the dialog was built.
            case R.id.btCleanCancel:
                mDialogClean.dismiss();
                break;
            case R.id.btCleanOk:
                // The folder is deleted before the dialog closes.
                FileUtil.deleteFile(file);
                mDialogClean.dismiss();
                break;
            case R.id.rlCommonProblem:
                //进入常见问题界面
                startActivity(new Intent(mContext, CommonProblemActivity.class));
                break;
            case R.id.rlFeedback:
                startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
            case R.id.rlCleanCach:
                //清空缓存 的功能
                View viewClean = inflater.inflate(R.layout.dialog_view_clean, null, false);//获得自定义的布局，关联 弹出框
                //初始化提示消息
                mTvDialogMessage = (TextView) viewClean.findViewById(R.id.tvDialogMessage);
                // Size is recomputed on each tap, so the message reflects the folder's current
                // contents.
                String cahceSize = FileUtil.convertFileSize(FileUtil.getTotalSizeOfFilesInDir(file));//获得缓存文件的总大小
                mTvDialogMessage.setText("缓存垃圾共：" + cahceSize + " ,是否需要清理？");
                //获得提示框中的 “取消”and“确定”按钮
                mBtCleanCancel = (Button) viewClean.findViewById(R.id.btCleanCancel);
                mBtCleanOk = (Button) viewClean.findViewById(R.id.btCleanOk);
                mBtCleanCancel.setOnClickListener(this);//提核框中取消按钮的 点击事件
                mBtCleanOk.setOnClickListener(this);//清理缓存提示框中的确定按钮的 点击事件
                // Each tap builds a new dialog and replaces the stored reference, so the dialog
                // buttons always dismiss the latest one.
                mDialogClean = new DialogView(getActivity(), viewClean);
                mDialogClean.show();
                break;
            case R.id.rlaboutus:
                // The "fragment" extra tells MyFragmentActivity which page to show, here
                // "version".
                startActivity(new Intent(mContext, MyFragmentActivity.class).putExtra("fragment", "version"));
                break;
            case R.id.quit:
                onQuitClickListener.onQuitClick();
                break;
            default:
                break;
        }
    }

    /**
     * Must be called by the host before the quit button is used.
     */
    public void setOnQuitClickListener(OnQuitClickListener onQuitClickListener) {
        this.onQuitClickListener = onQuitClickListener;
    }
}
