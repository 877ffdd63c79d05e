/*
 * Uploads the files handed over in the "uploadFiles" extra and shows each file's progress in a
 * list. A file's upload starts the first time the adapter callback binds its row, and
 * uploadBooleans records per position that the upload has begun. Progress callbacks update the
 * shared FileItem and rebind the list, unchecking a file once it reaches 100. A successful result
 * then checks whether any file is still checked; if none is, it opens FileListActivity and
 * finishes. The isFinish field decides whether the back button shows a warning.
 */
package cn.edu.brarador.cqutprint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.adapter.BeanAdapter;
import cn.edu.brarador.cqutprint.api.domain.FileItem;
import cn.edu.brarador.cqutprint.utils.FileUtil;
import cn.edu.brarador.cqutprint.util.LogUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.util.http.HttpMultipartPost;
import cn.edu.brarador.cqutprint.view.AlertDialog;
import cn.edu.brarador.cqutprint.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadFileActivity extends BaseActivity {

    private ListView listView;
    private TextView tvTint;

    private List<FileItem> fileList = new ArrayList<FileItem>();
    private BeanAdapter adapter;
    /**
     * Set only when a successful result finds no file still checked; until then the back button
     * shows the warning dialog.
     */
    private boolean isFinish = false;
    /**
     * Holds one flag per file, all false at the start. The callback indexes it by row position, so
     * it must keep the same size and order as fileList.
     */
    private List<Boolean> uploadBooleans = new ArrayList<Boolean>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadfile);

        setTitleMessage("上传文件");
        View lvBack = findViewById(R.id.title).findViewById(R.id.lBack);
        lvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click never finishes the activity itself. Before the uploads are done it
                // only shows a warning whose button handler is empty.
                if (!isFinish) {
                    new AlertDialog(UploadFileActivity.this)
                            .builder()
                            .setMsg("上传文件过程中请勿关闭此界面，否则将无法保证文件继续上传！")
                            .setNegativeButton("确定",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                }
            }
        });
        lvBack.setVisibility(View.VISIBLE);

        // This is the list SelectFileActivity stored under the same key. It holds only checked
        // files, so every file starts checked, which the finish test in onResult relies on.
        fileList = (List<FileItem>) getIntent().getSerializableExtra(
                "uploadFiles");

        for (int i = 0; i < fileList.size(); i++) {
            uploadBooleans.add(false);
        }

        adapter = new BeanAdapter(mContext, fileList,
                new BeanAdapter.ItemHandleCallBack() {

                    @Override
                    public void handle(BeanAdapter.ViewHolder viewHolder, Object object,
                            final int postion) {
                        // Every bind fills the row from its own file, so a recycled row shows this
                        // file's name and progress, not those of the file it showed before.
                        final FileItem fileItem = (FileItem) object;
                        viewHolder.tvs.get(0).setText(fileItem.getFilename());
                        viewHolder.tvs.get(1).setText(FileUtil.convertFileSize(fileItem.getFileSize()));
                        int fileIconId = 0;
                        if (TextUtils.equals(fileItem.getSuffix(),
                                "doc") || TextUtils.equals(
                                fileItem.getSuffix(), "docx")) {
                            fileIconId = R.drawable.ic_word;
                        } else if (TextUtils.equals(fileItem.getSuffix(),
                                "pdf")) {
                            fileIconId = R.drawable.ic_pdf;
                        }
                        viewHolder.ivs.get(0).setImageResource(fileIconId);

                        final RoundProgressBar progressbar = (RoundProgressBar) viewHolder.views.get(1);
                        final ImageView completeIcon = (ImageView) viewHolder.views.get(2);
                        // Progress is drawn out of 100, the same scale onProgress reports.
                        progressbar.setMax(100);
                        progressbar.setProgress(fileItem.getProgress());
                        progressbar.setVisibility(fileItem.isComplete() ? View.INVISIBLE : View.VISIBLE);
                        completeIcon.setVisibility(fileItem.isComplete() ? View.VISIBLE : View.INVISIBLE);
                        // 通过变量uploadBooleans的变化，实现若当前item已执行更新操作案，将不再实现网络请求，以提高效率
                        if (!uploadBooleans.get(postion)) {
                            // Set before the request starts, so when the row is bound again by
                            // scrolling or a refresh, no second upload of the same file begins.
                            uploadBooleans.set(postion, true);

                            LogUtil.error("handle   postion:" + postion
                                    + "  file=" + fileItem.getFilename());
                            HttpMultipartPost httpMultipartPost = new HttpMultipartPost(
                                    mContext,
                                    fileItem.getPath(),
                                    new HttpMultipartPost.HttpMultipartPostCallBack() {

                                        @Override
                                        public void onResult(String result) {
                                            // An empty result is ignored, so the file's row keeps
                                            // whatever state its progress callbacks last set.
                                            if (result.length() > 0) {
                                                // The JSON is cut from the first "{" to the last
                                                // "}", so a body like xx{"resultCode":"200"}yy
                                                // parses as the inner object. If there are no
                                                // braces, the whole text is parsed, and a parse
                                                // failure shows the failure toast.
                                                int start = result.indexOf("{");
                                                int end = result.lastIndexOf("}") + 1;
                                                String json = start >= 0 && end > start
                                                        ? result.substring(start, end) : result;
                                                JSONObject obj;
                                                try {
                                                    obj = new JSONObject(
                                                            json);
                                                    // resultCode is compared as a string. A missing key
                                                    // throws JSONException and is reported as a failed
                                                    // upload.
                                                    if ("200".equals(obj.getString("resultCode"))) {

                                                        // This local shadows the field, which is why the
                                                        // field is set through UploadFileActivity.this.
                                                        // Files are unchecked at progress 100, so the list
                                                        // counts as finished only when none is still
                                                        // checked. For example, with two files, the first
                                                        // success still sees the other one checked and
                                                        // waits.
                                                        boolean isFinish = true;
                                                        for (int i = 0; i < fileList.size(); i++) {
                                                            if (fileList.get(i).isCheck()) {
                                                                isFinish = false;
                                                                break;
                                                            }
                                                        }
                                                        // 遍历当前文件列表，如果至少存在一个选中的文件，则不是全部上传完毕
                                                        if (isFinish) {
                                                            System.out.println("全部上传完毕");
                                                            UploadFileActivity.this.isFinish = true;
                                                            Intent intent = new Intent(
                                                                    UploadFileActivity.this,
                                                                    FileListActivity.class);
                                                            startActivity(intent);
                                                            UploadFileActivity.this.finish();
                                                            return;
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ToastUtil.showShortToast(fileItem.getFilename() + "上传失败");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress) {
                                            // Any value of 100 or more unchecks the file. Only
                                            // exactly 100 also shows the toast and marks the file
                                            // complete, which makes its row hide the progress bar
                                            // and show the complete icon.
                                            if (progress >= 100) {
                                                fileItem.setCheck(false);
                                            }
                                            fileItem.setProgress(progress);
                                            if (100 == progress) {
                                                ToastUtil.showShortToast(fileItem.getFilename() + "上传成功");
                                                fileItem.setCheck(false);
                                                fileItem.setComplete(true);
                                            }
                                            // The row now showing this file, if any, is bound
                                            // again from the file's progress.
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                            httpMultipartPost.execute();
                        }
                    }
                }, R.layout.activity_uploadfile_item);
        // A file's upload starts at its row's first bind, so every row is bound once here, also
        // those the list does not show.
        for (int i = 0; i < fileList.size(); i++) {
            adapter.getView(i, null, listView);
        }

        tvTint.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is attached again on each resume. Rows it binds whose uploadBooleans entry
        // is already true only redraw their state and start no new request.
        listView.setAdapter(adapter);

    }

}
