/*
 * Shows the stored username and a masked phone number, and links to the change-phone and
 * change-password screens. Change-phone is started for a result with request code 1. When that
 * result returns, the phone is read again from preferences and both phone labels are updated, so
 * they show whatever is stored under "phone" at that point.
 */
package cn.edu.brarador.cqutprint.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.activity.ChangePhoneActivity;
import cn.edu.brarador.cqutprint.activity.ChangePwdActivity;
import cn.edu.brarador.cqutprint.util.LogUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;

public class PersonMsgFragement extends BaseFragement implements View.OnClickListener {

    private TextView mTvchangePhone;
    private TextView mTvchangePwd;
    /**
     * mBindPhone and tvPhone always show the same masked value.
     */
    private TextView mBindPhone;
    private TextView tvUsername,tvPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_person_msg, null, false);
        mTvchangePhone = (TextView) view.findViewById(R.id.tvchangePhone);
        mTvchangePhone.setOnClickListener(this);
        mTvchangePwd = (TextView) view.findViewById(R.id.tvchangePwd);
        mTvchangePwd.setOnClickListener(this);
        mBindPhone = (TextView) view.findViewById(R.id.bindPhone);
        tvUsername = (TextView) view.findViewById(R.id.tvUsername);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        // A missing phone shows "未知"; otherwise the number is masked by getPhoneNum, e.g.
        // "12345678901" becomes "123****8901".
        String bindPhone = SharedPreferencesUtil.getString("phone") == null ? "未知" : getPhoneNum(SharedPreferencesUtil.getString("phone"));
        mBindPhone.setText(bindPhone);
        tvUsername.setText(SharedPreferencesUtil.getString("username") == null ? "未知" : SharedPreferencesUtil.getString("username"));
        tvPhone.setText(bindPhone);
        LogUtil.error("InfoFragement");
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvchangePhone:
                Intent changePhone = new Intent(mContext, ChangePhoneActivity.class);
                // Request code 1 is the only one onActivityResult reacts to.
                startActivityForResult(changePhone, 1);
                break;
            case R.id.tvchangePwd:
                Intent changePwd = new Intent(mContext, ChangePwdActivity.class);
                startActivity(changePwd);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled change also triggers the re-read, which just
        // shows the stored number again.
        if (requestCode == 1) {
            String phone = SharedPreferencesUtil.getString("phone");
            String bindPhone = phone == null ? "未知" : getPhoneNum(phone);
            mBindPhone.setText(bindPhone);
            tvPhone.setText(bindPhone);
        }
    }

    private String evaluate(String pswd) {
        String evaluateString = pswd;
        return evaluateString;
    }


    class EvaluatPswd extends Thread {
        @Override
        public void run() {
            super.run();
        }
    }
}
