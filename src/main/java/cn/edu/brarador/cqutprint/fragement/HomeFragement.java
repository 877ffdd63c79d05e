/*
 * Home screen. It shows the running sign-in count and points, and four tiles and an upload link
 * open other activities through a single onClick that switches on the view id. The sign-in button
 * sends a request through BaseFragement.send. On a "200" reply it updates the label and stores the
 * new count under "seridays", so the next onCreateView shows it.
 */
package cn.edu.brarador.cqutprint.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.activity.FileListActivity;
import cn.edu.brarador.cqutprint.activity.NotPaidActivity;
import cn.edu.brarador.cqutprint.module.print.view.SelectFileActivity;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.SharedPreferencesUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;

import org.json.JSONObject;

public class HomeFragement extends BaseFragement implements View.OnClickListener {

    private TextView uploadFile;
    private TextView totalSignDays;
    private Button signIn;
    /**
     * l1, l2 and l4 open NotPaidActivity with type 0, 1 and 2; l3 opens FileListActivity.
     */
    private LinearLayout l1,l2,l3,l4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_home,null,false);
        uploadFile = (TextView) view.findViewById(R.id.uploadFile);
        l1 = (LinearLayout) view.findViewById(R.id.l1);
        l2 = (LinearLayout) view.findViewById(R.id.l2);
        l3 = (LinearLayout) view.findViewById(R.id.l3);
        l4 = (LinearLayout) view.findViewById(R.id.l4);

        totalSignDays = (TextView) view.findViewById(R.id.totalSignDays);
        // Points are five per day, e.g. 12 days shows 60 points.
        int seridays = SharedPreferencesUtil.getInt("seridays");
        totalSignDays.setText("您已累计签到" + seridays + "天，累计获得" + seridays * 5 + "积分");
        signIn = (Button) view.findViewById(R.id.sign);
        signIn.setOnClickListener(this);
        l1.setOnClickListener(this);
        l2.setOnClickListener(this);
        l3.setOnClickListener(this);
        l4.setOnClickListener(this);
        uploadFile.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l1:
                Intent intent1 = new Intent(mContext, NotPaidActivity.class);
                // The "type" extra tells the three NotPaidActivity entries apart: 0 here, 1 for l2
                // and 2 for l4.
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.l2:
                Intent intent2 = new Intent(mContext, NotPaidActivity.class);
                intent2.putExtra("type",1);
                startActivity(intent2);
                break;
            case R.id.l3:
                Intent intent3 = new Intent(mContext, FileListActivity.class);
                startActivity(intent3);
                break;
            case R.id.l4:
                Intent intent4 = new Intent(mContext, NotPaidActivity.class);
                intent4.putExtra("type",2);
                startActivity(intent4);
                break;
            case R.id.sign://签到
                // The request runs on a worker thread, and these callbacks run on the main thread,
                // so they can update totalSignDays. It posts the inherited params map, which this
                // class never fills.
                send(new BaseThreadCallBack() {
                    @Override
                    public String sendData() throws Exception {
                        String result = HttpUtil
                                .post("http://203.0.113.10/index.php?r=mobile/android/sign", params);
                        return result;
                    }

                    @Override
                    public void handleSuccess(String result) throws Exception {
                        // An empty reply is ignored without any message.
                        if (result.length() > 0) {
                            // The reply may have text around the JSON, so this keeps the part from
                            // the first '{' to the last '}'. With no brace, both indexes are -1
                            // and substring throws; BaseThread catches that and toasts the raw
                            // reply.
                            int first = result.indexOf("{");
                            int last = result.lastIndexOf("}");
                            String jsonString = result
                                    .substring(first, last + 1);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // getInt throws if "seridays" is missing, which ends in the same
                            // parse-failure toast.
                            if (SUCCESS.equals(jsonObject.getString("resultCode"))) {
                                ToastUtil.showShortToast("签到成功！");
                                int seridays = jsonObject.getInt("seridays");
                                totalSignDays.setText("您已累计签到" + seridays + "天，累计获得"
                                        + seridays * 5 + "积分");
                                SharedPreferencesUtil.putInt("seridays",seridays);
                            }
                            // "401" means already signed in today. Any other code leaves the
                            // screen unchanged.
                            if ("401".equals(jsonObject.getString("resultCode"))) {
                                ToastUtil.showShortToast("今天您已经签到过了！");
                            }
                        }
                    }

                    @Override
                    public void handleError(String errorMessage) {
                        // A thrown request or a null reply both end here with the same toast.
                        ToastUtil.showShortToast("签到失败！请检查网络");
                    }

                    @Override
                    public void handleEmpty() {

                    }
                });
                break;
            case R.id.uploadFile:
                Intent intent = new Intent(mContext,SelectFileActivity.class);
                // mContext is the host activity set in onActivityCreated, so this starts the
                // activity from it.
                mContext.startActivity(intent);
                break;
        }
    }

}
