/*
 * Mediates between MyMsgActivity and MyMsgModuleImpl for the message list, implementing both model
 * listener interfaces so model callbacks come back here. Fetched pages are copied into msgList,
 * the list the adapter displays, and the view is then told the load succeeded. Deleting and
 * marking read share changeMessageStatus and the same onSuccess, so deletePos records which row,
 * if any, awaits removal until the server answers.
 */
package cn.edu.brarador.cqutprint.module.mymessage.presenter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.NotifyMsg;
import cn.edu.brarador.cqutprint.api.domain.requestBean.NotifyId;
import cn.edu.brarador.cqutprint.base.BeanAdapter;
import cn.edu.brarador.cqutprint.module.mymessage.MyMsgContract;
import cn.edu.brarador.cqutprint.module.mymessage.model.MyMsgModuleImpl;
import cn.edu.brarador.cqutprint.module.mymessage.view.MyMsgActivity;
import cn.edu.brarador.cqutprint.uilib.swipemenulistview.SwipeMenu;
import cn.edu.brarador.cqutprint.uilib.swipemenulistview.SwipeMenuCreator;
import cn.edu.brarador.cqutprint.uilib.swipemenulistview.SwipeMenuItem;
import cn.edu.brarador.cqutprint.utils.dpUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class MyMsgPresenterImpl implements MyMsgContract.IMyMsgPresenter, MyMsgContract.IMyMsgModule.OnGetMyMessageListener, MyMsgContract.IMyMsgModule.OnMessageStatusChangeListener {

    private BeanAdapter adapter;
    private MyMsgActivity myMsgActivity;
    private MyMsgModuleImpl myMsgModule;
    /**
     * -1 means no delete is pending; delMessage sets it, and onSuccess, onFail and onError each
     * clear it.
     */
    private int deletePos = -1;
    /**
     * The adapter holds this same instance, so it is only cleared, appended to or trimmed in
     * place, never reassigned.
     */
    private List<NotifyMsg> msgList = new ArrayList<>();

    public MyMsgPresenterImpl(MyMsgActivity myMsgActivity) {
        this.myMsgActivity = myMsgActivity;
        this.myMsgModule = new MyMsgModuleImpl();
    }

    @Override
    public void getNotifyMsgList(int pageNo, int pageSize, Retrofit retrofit) {
        // The view is told loading began before the request is sent.
        myMsgActivity.onGetMsgStart();
        myMsgModule.getMyMessage(pageNo, pageSize, this, retrofit);
    }

    @Override
    public BeanAdapter getAdapter() {
        // One adapter over the shared msgList, built on the first call; the list shows it and
        // onSuccess notifies it. The tvs indexes follow list_item_mymsg: 0 title, 1 create
        // time, 2 content.
        if (adapter == null) adapter = new BeanAdapter(myMsgActivity, msgList, (holder, data, position) -> {
            NotifyMsg notifyMsg = (NotifyMsg)data;
            holder.tvs.get(0).setText(notifyMsg.getTitle());
            holder.ivs.get(0).setImageResource(R.mipmap.ic_system_notify);
            holder.tvs.get(1).setText(notifyMsg.getCreatetime());
            holder.tvs.get(2).setText(notifyMsg.getContext());
        }, R.layout.list_item_mymsg);
        return adapter;
    }

    @Override
    public SwipeMenuCreator getSwipeMenuCreator() {
        // Each call builds a fresh creator that adds one red delete item, 71dp wide, with a white
        // title of size 15.
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(myMsgActivity);
                Drawable background = new ColorDrawable(myMsgActivity.getResources().getColor(R.color.delete_red));

                deleteItem.setBackground(background);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(myMsgActivity.getResources().getColor(R.color.white));
                deleteItem.setWidth(dpUtils.dip2px(myMsgActivity, 71));

                menu.addMenuItem(deleteItem);
            }
        };
    }

    @Override
    public void delMessage(int pos, Retrofit retrofit) {
        Log.d("lzs", "delMessage pos:" + pos);
        // Positions at or past the end of the list are ignored, so a stale index after a refresh
        // sends nothing.
        if(pos < msgList.size()){
            deletePos = pos;
            NotifyId notifyId = new NotifyId();
            notifyId.setId(msgList.get(pos).getMessage_id());
            // Type 2 with a message id asks for deletion; readMsg sends type 1 with id 0 instead.
            notifyId.setType(2);
            myMsgModule.changeMessageStatus(notifyId, this, retrofit);
        }
    }

    @Override
    public void readMsg(Retrofit retrofit) {
        NotifyId notifyId = new NotifyId();
        notifyId.setId(0);
        notifyId.setType(1);
        myMsgModule.changeMessageStatus(notifyId, this, retrofit);
    }

    @Override
    public void getMyMessageSuccess(List<NotifyMsg> list) {
        // A refresh replaces the contents; otherwise the page is appended, so 10 rows plus a
        // 10-row page give 20.
        if(myMsgActivity.isRefreshing()){
            msgList.clear();
            msgList.addAll(list);
        }else {
            msgList.addAll(list);
        }
        myMsgActivity.onGetMsgSuccess();
    }

    @Override
    public void getMyMessageFail(String errInfo) {
        myMsgActivity.onGetMsgFailed(errInfo);
    }

    @Override
    public void getMyMessageError(String errInfo) {
        myMsgActivity.onGetMsgFailed(errInfo);
    }

    @Override
    public void onSuccess() {
        // A read confirmation arrives with deletePos at -1 and leaves the list untouched.
        if(deletePos != -1){
            // deletePos is an int, so remove(int) drops the element by index rather than by value.
            msgList.remove(deletePos);
            // adapter must already exist here, so getAdapter has to be called before any delete
            // succeeds.
            adapter.notifyDataSetChanged();
            // The empty view is installed once, only when the last row goes and none is set yet.
            if(msgList.size() == 0 && myMsgActivity.getListView().getEmptyView() == null){
                myMsgActivity.setEmptyView();
            }
            // The relayout is posted so it runs after the current main-thread work finishes.
            myMsgActivity.getListView().post(() -> myMsgActivity.getListView().requestLayout());
            deletePos = -1;
        }
    }

    @Override
    public void onFail(String errInfo) {
        Log.d("lzs", "onFail");
        // Failure only clears the pending index; the row stays and nothing is shown to the user.
        deletePos = -1;
    }

    @Override
    public void onError(String errInfo) {
        Log.d("lzs", "onError");
        deletePos = -1;
    }
}
