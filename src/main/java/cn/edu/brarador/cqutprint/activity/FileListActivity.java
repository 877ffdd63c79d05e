/*
 * Shows the user's uploaded files as a checkable list where each row's copy count and page range
 * can be edited and its print cost is shown, then turns the checked rows into an order. onResume
 * fetches the file list, rebuilds fileList2 and resets the parallel printNum and totalMoney
 * arrays, and the adapter callback reads and writes all three by row position on every bind. The
 * settle button posts the checked rows and hands the returned amount and order ids to selectPay. A
 * long press opens a popup whose delete action removes the file on the server and then from the
 * three position-aligned stores.
 */
package cn.edu.brarador.cqutprint.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.adapter.BeanAdapter;
import cn.edu.brarador.cqutprint.api.domain.FileItem;
import cn.edu.brarador.cqutprint.util.HttpUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.view.EditAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:FileListActivity</p>
 * <p>Description: 文件列表，上传列表</p>
 */

public class FileListActivity extends BaseActivity {
    /**
     * Row data for the adapter; printNum and totalMoney are indexed by the same positions, so any
     * insert or removal here must be mirrored in both arrays.
     */
    private List<FileItem> fileList2 = new ArrayList<FileItem>();
    private AnimationDrawable animationDrawable;
    private ImageView loading;
    private ListView listview;
    private BeanAdapter adapter;
    /**
     * Copy count per row kept as text, reset to "1" for every row on each reload; bind code copies
     * it into the matching FileItem with Integer.valueOf.
     */
    private String[] printNum;
    /**
     * Cost of each row from its last bind, summed over checked rows to fill the total; a row not
     * yet bound since the last reload still holds 0.
     */
    private float[] totalMoney;
    /**
     * 是否选择全部
     */
    private boolean isAll = false;
    private TextView tvTotalMoney;
    private ImageView selectAll;
    private Button addOrder;
    /**
     * 是否可选择
     */
    private boolean selectable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filelist);
        setTitleMessage("已上传列表");
        setBackButton();
        listview = (ListView) findViewById(R.id.listView);
        // Stays hidden until a successful list load in onResume makes it visible.
        listview.setVisibility(View.INVISIBLE);
        loading.setBackgroundResource(R.drawable.shalou_loading_anim);
        animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.start();
        tvTotalMoney = (TextView) findViewById(R.id.totalMoney);
        addOrder = (Button) findViewById(R.id.button1);
        addOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only checked rows go into the order; each entry carries the attachment id, page
                // range, copies and page count.
                final JSONArray jsonArray = new JSONArray();
                for (FileItem fileItem : fileList2) {
                    if (fileItem.isCheck()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("_attachmentId", fileItem.getAttachmentId());
                            jsonObject.put("printSet", fileItem.getPrintSet());
                            jsonObject.put("printNumbers", fileItem.getPrintNumbers());
                            jsonObject.put("filenumber", fileItem.getPageNum());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With nothing checked no request is made and the tap does nothing.
                if (jsonArray.length() != 0) {
                    send(new BaseThreadCallBack() {

                        @Override
                        public void handleSuccess(String result) throws Exception {
                            try {
                                if (result.length() > 0) {
                                    // Keeps only the text from the first '{' to the last '}' so
                                    // surrounding output is dropped; a reply with no braces makes
                                    // substring throw, which the catch below reports as a settle
                                    // failure.
                                    String temp = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                                    JSONObject jsonObject = new JSONObject(temp);
                                    if ("200".equals(jsonObject.getString("resultCode"))) {
                                        float price = Float.valueOf(jsonObject.getString("paidMoney"));
                                        // businessid and orderID are inherited fields set before
                                        // selectPay, which is given the paid amount.
                                        businessid = Integer.valueOf(jsonObject.getString("businessid"));
                                        orderID = jsonObject.getString("orderid");
                                        selectPay(price, FileListActivity.this);
                                    } else {
                                        ToastUtil.showShortToast(jsonObject.getString("resultDescription"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShortToast("结算失败!");
                            }
                        }

                        @Override
                        public String sendData() throws Exception {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("files", jsonArray);
                            // params is shared with other requests, so it is cleared before the
                            // order JSON is added as the single "files" field.
                            params.clear();
                            params.put("files", jsonObject.toString());
                            return HttpUtil.post("https://203.0.113.10/index.php?r=mobile/android/addOrder", params);
                        }

                        @Override
                        public void handleError(String errorMessage) {
                            loading.setVisibility(View.GONE);
                            animationDrawable.stop();
                            ToastUtil.showShortToast("结算失败!");
                        }

                        @Override
                        public void handleEmpty() {
                        }
                    });
                }
            }
        });
        selectAll = (ImageView) findViewById(R.id.imageView1);
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts as a toggle: the first tap checks every row and locks per-row toggling, the
                // next unchecks all and unlocks it.
                if (!isAll) {
                    isAll = true;
                    for (FileItem fileItem : fileList2) {
                        fileItem.setCheck(true);
                    }
                    selectAll.setImageResource(R.drawable.btn_select_red);
                    adapter.notifyDataSetChanged();
                    selectable = false;
                } else {
                    isAll = false;
                    for (FileItem fileItem : fileList2) {
                        fileItem.setCheck(false);
                    }
                    selectAll.setImageResource(R.drawable.image_uncheck);
                    adapter.notifyDataSetChanged();
                    selectable = true;
                }
            }
        });
        // Called for every row the list binds; it indexes printNum and totalMoney by position, so
        // both must already be sized by onResume before notifyDataSetChanged.
        adapter = new BeanAdapter(mContext, fileList2, new BeanAdapter.ItemHandleCallBack() {

            @Override
            public void handle(final BeanAdapter.ViewHolder holder, Object item, final int postion) {
                final FileItem fileItem = (FileItem) item;
                holder.tvs.get(0).setText(fileItem.getFilename());
                int srcId = 0;
                String fileSuffix = fileItem.getSuffix();
                // Suffix picks the icon: doc or docx shows the Word icon, pdf the PDF icon, and
                // any other suffix leaves srcId at 0.
                if (TextUtils.equals(fileSuffix, "doc") || TextUtils.equals(fileSuffix, "docx")) {
                    srcId = R.drawable.ic_word;
                } else if (TextUtils.equals(fileSuffix, "pdf")) {
                    srcId = R.drawable.ic_pdf;
                }
                holder.ivs.get(0).setImageResource(srcId);
                if (fileItem.isCheck()) {
                    holder.ivs.get(1).setImageResource(R.drawable.btn_select_yellow);
                } else {
                    holder.ivs.get(1).setImageResource(R.drawable.image_uncheck);
                }
                final int pos = postion;
                final EditText editText = holder.edts.get(0);
                // The copies field always shows printNum, so a value only typed into the box is
                // lost on the next rebind unless focus loss or a dialog saved it.
                holder.edts.get(0).setText(printNum[pos]);

                holder.edts.get(0).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final EditAlertDialog alertDialog = new EditAlertDialog(mContext);

                        alertDialog.builder();
                        alertDialog.setTitle("输入打印份数");
                        alertDialog.setNegativeButton("确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String printNums = alertDialog.getText();
                                // An empty entry leaves the count unchanged; text that is not an
                                // integer is caught and reported as bad input.
                                if (!"".equals(printNums)) {
                                    try {
                                        fileList2.get(pos).setPrintNumbers(Integer.valueOf(printNums));
                                        printNum[pos] = printNums;
                                        adapter.notifyDataSetChanged();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        ToastUtil.showShortToast("输入有误!");
                                    }
                                } else if ("".equals(alertDialog.getText())) {

                                }
                            }
                        });
                        alertDialog.show();
                    }
                });
                // Keeps the FileItem's copy count equal to printNum on every bind, so the order
                // payload uses the displayed count.
                fileList2.get(pos).setPrintNumbers(Integer.valueOf(printNum[pos]));
                holder.tvs.get(5).setText(fileList2.get(pos).getUploadTime());
                holder.views.get(0).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Per-row toggling is ignored while select-all is active.
                        if (selectable) {
                            boolean checked = !fileItem.isCheck();
                            fileItem.setCheck(checked);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                holder.tvs.get(2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final EditAlertDialog alertDialog = new EditAlertDialog(mContext);

                        alertDialog.builder();
                        alertDialog.setTitle("输入打印范围，如：1-4,1，2，3");
                        alertDialog.setNegativeButton("确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The range is stored only when non-empty and accepted by match
                                // against this file's page count; rejected non-empty text gives a
                                // format toast and an empty entry is ignored.
                                if (!"".equals(alertDialog.getText())
                                        && match(alertDialog.getText(), fileList2.get(pos).getPageNum())) {
                                    fileList2.get(pos).setPrintSet(alertDialog.getText());
                                    adapter.notifyDataSetChanged();
                                } else if (!"".equals(alertDialog.getText())) {
                                    ToastUtil.showShortToast("输入的格式有误！");
                                }
                            }
                        });
                        alertDialog.show();
                    }
                });
                holder.tvs.get(2).setText(fileList2.get(pos).getPrintSet());
                holder.edts.get(0).setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On losing focus the typed text replaces printNum unless empty, and 0
                        // becomes 1, before it is copied into the FileItem.
                        if (!hasFocus) {
                            if (!"".equals(editText.getText().toString())) {
                                printNum[pos] = editText.getText().toString();
                            }
                            if (Integer.valueOf(printNum[pos]) == 0) {
                                printNum[pos] = "1";
                            }
                            fileList2.get(pos).setPrintNumbers(Integer.valueOf(printNum[pos]));
                        }
                    }
                });
                holder.tvs.get(1).setText("总页数：" + fileList2.get(pos).getPageNum());
                holder.tvs.get(3).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Minus only acts above 1, so the count never drops below 1 this way: 2
                        // becomes 1, then 1 stays 1.
                        if (Integer.valueOf(printNum[pos]) > 1) {
                            printNum[pos] = (Integer.valueOf(printNum[pos]) - 1) + "";
                            fileList2.get(pos).setPrintNumbers(Integer.valueOf(printNum[pos]));
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                holder.tvs.get(4).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Plus only acts from 1 to 49, so the count tops out at 50: 49 becomes 50,
                        // then 50 stays 50.
                        if (Integer.valueOf(printNum[pos]) < 50 && Integer.valueOf(printNum[pos]) >= 1) {
                            printNum[pos] = (Integer.valueOf(printNum[pos]) + 1) + "";
                            fileList2.get(pos).setPrintNumbers(Integer.valueOf(printNum[pos]));
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Reads back the range and copies just written into this row's views; the local
                // printNum shadows the field array for the rest of the method.
                String printSet = holder.tvs.get(2).getText().toString();
                String printNum = holder.edts.get(0).getText().toString();
                // Cost is pages in the range times copies times 0.2, formatted with df; for
                // example if countPage gives 4 pages and copies are 2, 4 * 2 * 0.2 = 1.6 before
                // formatting.
                String money = df.format(countPage(printSet, fileList2.get(pos).getPageNum()) * Integer.valueOf(printNum)
                        * 0.2);
                holder.tvs.get(6).setText(money + "元");
                // Stored so the total below can include rows that are not being bound right now.
                totalMoney[pos] = Float.valueOf(money);
                float totalzj = 0;
                // Total is rebuilt on every row bind from the cached costs of checked rows only.
                for (int i = 0; i < fileList2.size(); i++) {
                    if (fileList2.get(i).isCheck())
                        totalzj += totalMoney[i];
                }
                tvTotalMoney.setText(df.format(totalzj) + "元");
            }
        }, R.layout.activity_filelist_item);
        listview.setAdapter(adapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position, used both for the attachment id and, through the
                // popup, for the index to remove on delete.
                showPopupWindow(arg1, fileList2.get(arg2).getAttachmentId(), arg2);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the list and discards edited
        // copies, ranges and selections.
        send(new BaseThreadCallBack() {

            @Override
            public void handleSuccess(String result) throws Exception {
                try {
                    if (result.length() > 0) {
                        String temp = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(temp);
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            JSONArray jsonArray = jsonObject.getJSONArray("filelist");
                            // Cleared only once the reply has code 200, so a failed reload keeps
                            // the previous rows.
                            fileList2.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                String filename = jsonObject2.getString("filename");
                                System.out.println("filename" + filename);
                                int pages = jsonObject2.getInt("pages");
                                int attachmentId = jsonObject2.getInt("_attachmentId");
                                String uploadTime = jsonObject2.getString("uploadtime");
                                FileItem fileItem = new FileItem();
                                fileItem.setFilename(filename);
                                fileItem.setPageNum(pages);
                                fileItem.setAttachmentId(attachmentId);
                                // 设置文件后缀名
                                fileItem.setSuffix(filename.substring(filename.lastIndexOf(".") + 1));
                                fileItem.setUploadTime(uploadTime);
                                // Each file starts at one copy over its whole range, e.g. 5 pages
                                // gives "1-5"; the suffix above is the text after the last dot, or
                                // the whole name when there is no dot.
                                fileItem.setPrintNumbers(1);
                                fileItem.setPrintSet("1-" + pages);
                                fileList2.add(fileItem);
                            }
                            // Both arrays are recreated at the new list size before the adapter is
                            // notified, since binding indexes them by position.
                            printNum = new String[fileList2.size()];
                            for (int i = 0; i < printNum.length; i++) {
                                printNum[i] = "1";
                            }
                            totalMoney = new float[fileList2.size()];
                            adapter.notifyDataSetChanged();
                            // The loading animation is stopped and the list shown only after data
                            // and arrays are in place.
                            loading.setVisibility(View.GONE);
                            animationDrawable.stop();
                            listview.setVisibility(View.VISIBLE);
                        } else {
                            loading.setVisibility(View.GONE);
                            animationDrawable.stop();
                            ToastUtil.showShortToast(jsonObject.optString("resultDescription"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                    animationDrawable.stop();
                    ToastUtil.showShortToast("加载失败!");
                }
            }

            @Override
            public String sendData() throws Exception {
                return HttpUtil.post("http://203.0.113.10/index.php?r=mobile/android/uploadlist", params);
            }

            @Override
            public void handleError(String errorMessage) {
                showShortToast(errorMessage);
            }

            @Override
            public void handleEmpty() {
            }
        });
    }

    /**
     * Shows a popup under the long-pressed row whose delete button removes that attachment on the
     * server and, on code 200, removes the row at position and shifts printNum and totalMoney down
     * by one so they stay aligned with fileList2.
     */
    private void showPopupWindow(View v1, int attachmentId, final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        final int id = attachmentId;
        final int pos = position;
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request runs through send, so the row is removed only later in
                // handleSuccess; the popup is dismissed right after the request is started.
                send(new BaseThreadCallBack() {

                    @Override
                    public void handleSuccess(String result) throws Exception {
                        if (result.length() > 0) {
                            // This handler has no catch, so a reply without braces or a JSON error
                            // is thrown out of handleSuccess.
                            String temp = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(temp);
                            if ("200".equals(jsonObject.getString("resultCode"))) {
                                ToastUtil.showShortToast("删除成功");
                                // Deleting position 1 of 3 leaves 2 rows and the loop copies slot
                                // 2 into slot 1; the arrays keep their old length and their last
                                // slot is no longer read.
                                fileList2.remove(pos);
                                for (int i = pos; i < fileList2.size(); i++) {
                                    printNum[i] = printNum[i + 1];
                                    totalMoney[i] = totalMoney[i + 1];
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showShortToast(jsonObject.getString("resultDescription"));

                            }

                        }
                    }

                    @Override
                    public String sendData() throws Exception {
                        params.clear();
                        params.put("_attachmentid", id);
                        return HttpUtil.post("http://203.0.113.10/index.php?r=mobile/android/delete", params);
                    }

                    @Override
                    public void handleError(String errorMessage) {
                    }

                    @Override
                    public void handleEmpty() {
                    }
                });
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true); // 获取焦点

        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        // Together with the background drawable set below, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
        popupWindow.setContentView(view);
        // Anchored below the long-pressed row view, shifted 100 pixels right.
        popupWindow.showAsDropDown(v1, 100, 0);// 设置popupWindow的位置
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup normally.
                return false;
            }
        });
    }
}
