/*
 * Presenter for the second-level menu activity: it loads third-level category tags and a paged
 * list of Article files through SecondMenuModuleImpl and gets the replies through its own listener
 * methods. getThirdCode shows a loading indicator, and each of its three callbacks hides it again.
 * File pages are appended to printFileList, which the BeanAdapter from getAdapter displays, so
 * getAdapter must be called before the first file-list result arrives.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.presenter;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.BeanAdapter;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.schoollibrary.SchoolContract;
import cn.edu.brarador.cqutprint.module.schoollibrary.model.SecondMenuModuleImpl;
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SecondMenuActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class SecondMenuPresenterImpl implements SchoolContract.ISecondMenuPresenter, SchoolContract.ISecondMenuModule.OnGetThirdCodeListener, SchoolContract.ISecondMenuModule.OnGetFileListListener {
    private SecondMenuActivity mSecondMenuActivity;
    private SecondMenuModuleImpl mSecondMenuModuleImpl;
    private List<Article> printFileList = new ArrayList<>();
    private BeanAdapter adapter;
    /**
     * Last non-zero activity id passed to getThirdFileList; 0 means none has been given yet.
     */
    private int activity_id;

    public SecondMenuPresenterImpl(SecondMenuActivity mSecondMenuActivity, DbManager manager) {
        this.mSecondMenuActivity = mSecondMenuActivity;
        mSecondMenuModuleImpl = new SecondMenuModuleImpl(manager);
    }

    @Override
    public void getThirdCode(int categoty_code, int father_code, Retrofit retrofit) {
        mSecondMenuActivity.showLoading();
        mSecondMenuModuleImpl.getThirdCode(categoty_code, father_code, this, retrofit);
    }

    @Override
    public void getThirdFileList(int activity_id, int categoryCode, int pageNo, int pageSize, int sortType, Retrofit retrofit) {
        // A 0 argument keeps the remembered id, so later page requests can pass 0 and still query
        // the same activity.
        if (activity_id != 0) {
            this.activity_id = activity_id;
        }
        mSecondMenuModuleImpl.getThirdFileList(this.activity_id, categoryCode, pageNo, pageSize, sortType, this, retrofit);
    }

    /**
     * 初始化适配器
     */
    @Override
    public BeanAdapter getAdapter() {
        adapter = new BeanAdapter(mSecondMenuActivity, printFileList, (holder, t, position) -> {
            Article dd = (Article) t;
            // Stays 0 when the extension matches none of the branches below, e.g. "notes.txt".
            int res = 0;
            // Lower-casing makes the extension checks case-insensitive: "Report.DOCX" becomes
            // "report.docx" and picks ic_word.
            String format = dd.getFilename().toLowerCase();
            if (format.endsWith("pdf")) {
                res = R.mipmap.ic_pdf;
            } else if (format.endsWith("docx") || format.endsWith("doc")) {
                res = R.mipmap.ic_word;
            } else if (format.endsWith("xls") || format.endsWith("xlsx")) {
                res = R.mipmap.ic_excel;
            } else if (format.endsWith("ppt") || format.endsWith("pptx")) {
                res = R.mipmap.ic_ppt;
            } else if (format.endsWith("jpeg") || format.endsWith("jpg") || format.endsWith("png")) {
                res = R.mipmap.ic_photo;
            }
            // Text slots in order: file name, read count, print count, collect count and page
            // total.
            holder.ivs.get(0).setImageResource(res);
            holder.tvs.get(0).setText(dd.getFilename());
            holder.tvs.get(1).setText("" + dd.getReadtimes());
            holder.tvs.get(2).setText("" + dd.getPrinttimes());
            holder.tvs.get(3).setText("" + dd.getCollecttimes());
            // Shows the page total as "共N页", e.g. 12 pages gives "共12页".
            holder.tvs.get(4).setText("共" + dd.getTotal_pages() + "页");
        }, R.layout.list_item_rank_more);
        return adapter;
    }

    @Override
    public void getThirdCodeSuccess(List<ClassifyInfo> map) {
        if (map != null) {
            //保存第三页code
            mSecondMenuActivity.getTagItem(map);
        }
        mSecondMenuActivity.hideLoading();
    }

    @Override
    public void getThirdCodeFail(String msg) {
        mSecondMenuActivity.hideLoading();
    }

    @Override
    public void getThirdCodeError(String msg) {
        mSecondMenuActivity.hideLoading();
    }

    @Override
    public void getFileListSuccess(List<Article> map, int page_num) {
        // 第三页文档列表
        if (mSecondMenuActivity != null && map != null) {
            // The progress dialog is only closed once an activity id has been remembered.
            if (activity_id != 0) {
                mSecondMenuActivity.closeProgressDialog();
            }
            // Pages accumulate: each success appends and nothing here clears the list, so the
            // activity gets every item loaded so far along with page_num.
            printFileList.addAll(map);
            adapter.notifyDataSetChanged();
            mSecondMenuActivity.isLoading();
            mSecondMenuActivity.getFileItem(printFileList, page_num);
        }

    }

    @Override
    public void getFileListFail(String msg) {
        // A failure shows the message but does not redraw the list, unlike the error path below.
        mSecondMenuActivity.showError(msg);
    }

    @Override
    public void getFileListError(String msg) {
        mSecondMenuActivity.showError(msg);
        // Redraws the current items unchanged after the error is shown.
        adapter.notifyDataSetChanged();
    }

}
