/*
 * Connects the library screen, a DataFragment, to the library, order and home models, and renders
 * each library row. One article list backs the RecyclerView adapter. Load callbacks fill the list,
 * operation callbacks remove from it, and both then notify the adapter or the fragment. handle
 * binds each row's texts, icons and visibility by file type and status code, and wires click
 * listeners. Those listeners report a type code to the optional OnClickItem and post checked
 * counts through Bus. getAdapter must be called before any operation succeeds with a type other
 * than 1, because those success handlers use the adapter.
 */
package cn.edu.brarador.cqutprint.module.mylibrary.presenter;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.PreQueue;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.libraray.MyLibBean;
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter;
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder;
import cn.edu.brarador.cqutprint.base.DataFragment;
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack;
import cn.edu.brarador.cqutprint.module.home.HomeContract;
import cn.edu.brarador.cqutprint.module.home.model.HomeModel;
import cn.edu.brarador.cqutprint.module.mylibrary.MyLibContract;
import cn.edu.brarador.cqutprint.module.mylibrary.model.MyLibraryModuleImpl;
import cn.edu.brarador.cqutprint.module.mylibrary.view.MyLibraryActivity;
import cn.edu.brarador.cqutprint.module.myorder2.MyOrderContract;
import cn.edu.brarador.cqutprint.module.myorder2.model.MyOrderModel;

import com.mcxiaoke.bus.Bus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Acts as the listener for every model call it starts, so all server results come back to the
 * methods of this class.
 */
public class MyLibraryPresenterImpl implements
        MyLibContract.IMyLibraryPresenter,
        MyLibContract.IMyLibraryModule.OnGetMyLibraryListListener,
        MyLibContract.IMyLibraryModule.OnOperationFileListener,
        MyLibContract.IMyLibraryModule.OnShareFileListener,
        MyOrderContract.IMyOrderModel.AddOrderAgainListener,
        HomeContract.IHomeModel.OnGetPrintCountListener,
        ItemHandleCallBack {

    /**
     * This list is shared with the adapter and is changed in place. Rows read it through
     * getArticleList, so a replaced list would leave the adapter showing stale data.
     */
    private List<Article> list = new ArrayList<>();

    public List<Article> getArticleList() {
        return list;
    }

    private DataFragment dataFragment;
    private MyLibraryModuleImpl mMyLibraryModuleImpl;//MyLibSource操作
    private MyOrderModel myOrderModel;
    private BaseRecyclerAdapter adapter;
    private HomeModel mHomeModel;
    private OnClickItem itemClick;

    @Override
    public BaseRecyclerAdapter getAdapter() {
        // Each call builds a new adapter over the same list and keeps it as the one later
        // callbacks notify.
        adapter = new BaseRecyclerAdapter(dataFragment.getContext(), list, R.layout.list_item_lib_file, this);

        return adapter;
    }

    /**
     * The models are created once here, and only HomeModel receives the ApiService.
     */
    public MyLibraryPresenterImpl(DataFragment dataFragment, ApiService service) {

        this.dataFragment = dataFragment;
        mMyLibraryModuleImpl = new MyLibraryModuleImpl();
        myOrderModel = new MyOrderModel();
        myOrderModel = new MyOrderModel();
        mHomeModel = new HomeModel(service);
    }

    @Override
    public void getMyLibrary(int page_id, int class_id, int order_id, Retrofit retrofit) {//传入加载分页参数
        // The fragment is told that loading has started before the request goes out, so its
        // loading state precedes either callback.
        dataFragment.onGetMyLibararyStart();
        mMyLibraryModuleImpl.getMyLibrary(page_id, class_id, order_id, this, retrofit);
    }

    @Override
    public void shareFile(int fileid, Retrofit retrofit) {
        // Wraps the single id in a list because the model shares files in batches.
        List<Integer> list = new ArrayList<>();
        list.add(fileid);
        mMyLibraryModuleImpl.shareFile(list, this, retrofit);
    }

    @Override
    public void shareFileSuccess(String msg, List<Coupon> couponList) {
        // The analytics event is recorded only when at least one file was actually shared.
        MobclickAgent.onEvent(dataFragment.getContext(), dataFragment.getResources().getString(R.string.my_lib_page_share));
        dataFragment.setShowMessage(msg);
        dataFragment.onSuccess();
    }

    @Override
    public void shareFileFail(String msg) {
        dataFragment.setShowMessage(msg);
    }

    @Override
    public void shareFileError(String msg) {
        dataFragment.setShowMessage(msg);
    }

    @Override
    public void operationFile(Article article, int type, Retrofit retrofit) {
        mMyLibraryModuleImpl.operationFile(article, type, this, retrofit);
    }

    @Override
    public void operationFiles(ArrayList<Article> list, int type, Retrofit retrofit) {
        mMyLibraryModuleImpl.operationFiles(list, type, this, retrofit);
    }

    /**
     * Type 1 keeps the rows and only shows the message. Other types remove the returned articles
     * from the shared list using Article equality. For example, 5 rows minus 2 returned articles
     * leave 3, and the fragment's onSuccess runs only when no rows remain.
     */
    @Override
    public void operationFileSuccess(String msg, ArrayList<Article> list, int type) {
        if (type == 1) {
            dataFragment.setShowMessage(msg);
            dataFragment.onSuccess();
        } else {
            this.list.removeAll(list);
            adapter.changeData(this.list);
            adapter.notifyDataSetChanged();

            if (this.list.size() == 0) {
                dataFragment.onSuccess();
            }

        }


    }

    /**
     * Single-article version of the handler above: type 1 shows the message, while other types
     * remove the article and refresh the adapter.
     */
    @Override
    public void operationFileSuccess(String msg, Article article, int type) {
        if (type == 1) {
            dataFragment.setShowMessage(msg);
            dataFragment.onSuccess();
        } else {
            list.remove(article);
            adapter.notifyDataSetChanged();
            if (list.size() == 0) {
                dataFragment.onSuccess();
            }
        }
    }

    @Override
    public void operationFileFail(String msg) {
        dataFragment.setShowMessage(msg);
    }

    @Override
    public void operationFileError(String msg) {
        dataFragment.setShowMessage(msg);
    }

    @Override
    public void getPrintCount(Retrofit retrofit) {

        // The result comes back through getPrintCountSuccess or getPrintCountError on this
        // presenter.
        mHomeModel.getPrintCount(this);
    }

    @Override
    public void getPrintCountSuccess(PreQueue preQueue) {
        if (dataFragment != null)
            dataFragment.setPrintCount(preQueue.getPre_queue_count());

    }

    @Override
    public void getPrintCountError(String msg) {

    }

    @Override
    public void getMyLibraryListSuccess(MyLibBean myLibSourceList) {
        // A refresh replaces the rows, while any other load appends the next page. For example, 10
        // rows followed by a non-refresh page of 10 give 20 rows.
        if (dataFragment != null) {
            if (dataFragment.isRefresh())
                list.clear();
            list.addAll(myLibSourceList.getLibrarylist());
            dataFragment.onGetMyLibarySuccess();
        }
    }

    @Override
    public void getMyLibraryListFail(String msg) {

    }

    @Override
    public void getMyLibraryListError(String msg) {
        dataFragment.onGetMyLibaryFailed();
    }

    /**
     * The list must be an ArrayList at runtime because of the cast, and the fragment is told the
     * add has started before the request is sent.
     */
    @Override
    public void printFile(List<Article> list, Retrofit retrofit) {
        OrderItem orderItem = new OrderItem();
        orderItem.setList((ArrayList<Article>) list);
        dataFragment.onAddToPrintListStart();
        myOrderModel.addOrderAgain(orderItem, this, retrofit);
    }

    //添加到打印任务成功
    @Override
    public void OnAgainPrintSuccess() {
        dataFragment.onAddToPrintListSuccess();
    }

    //添加到打印任务失败
    @Override
    public void OnAgainPrintFail() {

    }

    //添加到打印任务失败
    @Override
    public void OnAgainPrintError(String msg) {
        dataFragment.onAddToPrintListFailed();
    }


    @Override
    public void handle(final BaseRecyclerViewHolder holder, Object o, final int position) {
        try {
            final Article article = (Article) o;


            // The name is lowercased so suffix checks ignore case. For example, "Report.DOCX" gets
            // the Word icon, while a name matching no suffix leaves path at 0.
            String filename = article.getFilename().toLowerCase();
            int path = 0;
            boolean ispdf = filename.endsWith("pdf");
            if (ispdf) {
                path = R.mipmap.ic_pdf;
            } else if (filename.endsWith("docx") || filename.endsWith("doc")) {
                path = R.mipmap.ic_word;
            } else if (filename.endsWith("xls") || filename.endsWith("xlsx")) {
                path = R.mipmap.ic_excel;
            } else if (filename.endsWith("ppt") || filename.endsWith("pptx")) {
                path = R.mipmap.ic_ppt;
            } else if (filename.endsWith("jpeg") || filename.endsWith("jpg") || filename.endsWith("png"))
                path = R.mipmap.ic_photo;
            holder.ivs.get(1).setImageResource(path);
            holder.tvs.get(0).setText(article.getFilename());//文件名
            holder.tvs.get(1).setText(article.getCreatetime());//创建时间
            holder.tvs.get(2).setText(article.getStatus_name());//文件状态
            holder.tvs.get(3).setText(article.getReadtimes() + "");//预览次数
            holder.tvs.get(4).setText(article.getPrinttimes() + "");//打印次数
            holder.tvs.get(5).setText(article.getCollecttimes() + "");//收藏次数
            //为复选框按钮添加点击事件
            holder.ivs.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the checked flag of the article at this row position, then counts
                    // every checked article across the whole list.
                    getArticleList().get(position).setChecked(!article.getChecked());
                    /*发送消息通知MyLibraryActivity*/
                    adapter.notifyDataSetChanged();
                    ArrayList<Article> list = new ArrayList<Article>();
                    for (Article article1 : getArticleList()) {
                        if (article1.getChecked()) {
                            list.add(article1);
                        }
                    }
                    MyLibraryActivity.SetPrintCount setPrintCount = new MyLibraryActivity.SetPrintCount();
                    // allCheck becomes "true" only when every article is checked and there is at
                    // least one. For example, 3 of 3 gives "true", and 0 of 0 gives "false".
                    setPrintCount.setAllCheck((list.size() == getArticleList().size() & list.size() != 0) + "");
                    setPrintCount.setCount(list.size());
                    Bus.getDefault().post(setPrintCount);

                    // Code 5 is sent for a checkbox toggle, alongside the codes listed on
                    // OnClickItem.
                    if (itemClick != null) {
                        itemClick.onClick(article, position, 5, v);
                    }
                }
            });

            //设置复选框图标
            if (article.getChecked()) {
                holder.ivs.get(0).setImageResource(R.mipmap.ic_checked);
            } else {
                holder.ivs.get(0).setImageResource(R.mipmap.ic_unchecked);
            }

            holder.ivs.get(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        // Sends code 1 while the file's status_code is 2, and code 2 otherwise.
                        itemClick.onClick(article, position, article.getStatus_code() == 2 ? 1 : 2, v);
                    }
                    setEvent(article, position, article.getStatus_code() == 2 ? 1 : 2, v);
                }
            });

            // Code 0 for the main button, whose text and look are set below according to status.
            holder.btns.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onClick(article, position, 0, v);
                    }
                    setEvent(article, position, 0, v);
                }

            });

            // Code 3 for this icon, and code 4 for icon 6 below.
            holder.ivs.get(7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onClick(article, position, 3, v);
                    }
                    setEvent(article, position, 3, v);
                }
            });

            holder.ivs.get(6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick != null) {
                        itemClick.onClick(article, position, 4, v);
                    }
                    setEvent(article, position, 4, v);
                }
            });
            // The button and icon 6 are made visible first because row views are reused. The
            // status branches and the image check below then hide them where needed.
            holder.ivs.get(6).setVisibility(View.VISIBLE);
            holder.btns.get(0).setVisibility(View.VISIBLE);
            if (article.getStatus_code() == 1) {//审核通过
                holder.btns.get(0).setVisibility(View.VISIBLE);
                holder.ivs.get(6).setVisibility(View.VISIBLE);
                holder.btns.get(0).setBackgroundResource(R.drawable.shape_border_gray_radius);
                holder.btns.get(0).setText(R.string.cancel_share_bt);
                holder.btns.get(0).setTextColor(Color.rgb(0, 0, 0));
                holder.tvs.get(3).setText(article.getReadtimes() + "");
                holder.tvs.get(4).setText(article.getPrinttimes() + "");
                holder.tvs.get(5).setText(article.getCollecttimes() + "");
                holder.tvs.get(2).setTextColor(dataFragment.getResources().getColor(R.color.app_yellow));
            } else if (article.getStatus_code() == 0) {//未分享
                holder.tvs.get(3).setVisibility(View.GONE);
                holder.tvs.get(4).setVisibility(View.GONE);
                holder.tvs.get(5).setVisibility(View.GONE);
                holder.ivs.get(3).setVisibility(View.GONE);
                holder.ivs.get(4).setVisibility(View.GONE);
                holder.ivs.get(5).setVisibility(View.GONE);
                holder.btns.get(0).setVisibility(View.VISIBLE);
                holder.ivs.get(6).setVisibility(View.VISIBLE);
                holder.btns.get(0).setBackgroundResource(R.drawable.shape_theme_corner_radius);
                holder.btns.get(0).setText(R.string.share_bt);
                holder.btns.get(0).setTextColor(Color.rgb(255, 255, 255));
                holder.tvs.get(2).setTextColor(dataFragment.getResources().getColor(R.color.light_black_6));
            } else if (article.getStatus_code() == 2) {//审核中
                holder.btns.get(0).setVisibility(View.GONE);
                holder.ivs.get(6).setVisibility(View.GONE);
                holder.tvs.get(3).setText(article.getReadtimes() + "");
                holder.tvs.get(4).setText(article.getPrinttimes() + "");
                holder.tvs.get(5).setText(article.getCollecttimes() + "");
                holder.ivs.get(6).setVisibility(View.GONE);
                holder.tvs.get(2).setTextColor(dataFragment.getResources().getColor(R.color.app_yellow));
            } else if (article.getStatus_code() == 4 || article.getStatus_code() == 5) {//审核不通过
                holder.tvs.get(3).setVisibility(View.GONE);
                holder.tvs.get(4).setVisibility(View.GONE);
                holder.tvs.get(5).setVisibility(View.GONE);
                holder.ivs.get(3).setVisibility(View.GONE);
                holder.ivs.get(4).setVisibility(View.GONE);
                holder.ivs.get(5).setVisibility(View.GONE);
                holder.btns.get(0).setVisibility(View.GONE);
                holder.ivs.get(6).setVisibility(View.GONE);
                holder.tvs.get(2).setTextColor(dataFragment.getResources().getColor(R.color.red_p));
                // When a verify reason is present, it is appended after the status name; otherwise
                // only the status name is shown.
                holder.tvs.get(2).setText(article.getVerify_reason_name().equals("") ? article.getStatus_name() : article.getStatus_name() + "：" + article.getVerify_reason_name());
            }
            // Image files never show the share button or icon 6, whatever their status code.
            if (filename.endsWith("png") || filename.endsWith("jpg") || filename.endsWith("jpeg")) {

                holder.btns.get(0).setVisibility(View.GONE);
                holder.ivs.get(6).setVisibility(View.GONE);

            }
            // The counters and their icons are shown again for status 1 or 2, because a reused row
            // may have had them hidden by a status 0, 4 or 5 file.
            if (article.getStatus_code() == 1 || article.getStatus_code() == 2) {
                holder.tvs.get(3).setVisibility(View.VISIBLE);
                holder.tvs.get(4).setVisibility(View.VISIBLE);
                holder.tvs.get(5).setVisibility(View.VISIBLE);
                holder.ivs.get(3).setVisibility(View.VISIBLE);
                holder.ivs.get(4).setVisibility(View.VISIBLE);
                holder.ivs.get(5).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.i("error", "列表渲染错误");
        }

    }

    void setEvent(Article article, int position, int type, View v) {

    }

    /**
     * Optional: every click path checks itemClick for null before calling it.
     */
    public void setItemClick(OnClickItem itemClick) {
        this.itemClick = itemClick;
    }


    /**
     * Receives a row's Article, its position, the action code and the clicked view.
     */
    public interface OnClickItem {
        /**
         * 响应点击事件
         * 0为预览
         * 1为二维码
         * 2为分享
         * 3为加入打印清单
         * 4为删除
         */

        void onClick(Article article, int position, int type, View v);
    }
}
