/*
 * Groups the message screen's three contracts as nested interfaces. The presenter receives a
 * Retrofit on each call and hands it to the model. The model answers through two listener
 * interfaces, one for fetched pages and one for status changes. The view side only declares start,
 * success and failure callbacks for loading the list.
 */
package cn.edu.brarador.cqutprint.module.mymessage;

import cn.edu.brarador.cqutprint.api.domain.NotifyMsg;
import cn.edu.brarador.cqutprint.api.domain.requestBean.NotifyId;
import cn.edu.brarador.cqutprint.base.BeanAdapter;
import cn.edu.brarador.cqutprint.uilib.swipemenulistview.SwipeMenuCreator;

import java.util.List;

import retrofit2.Retrofit;

public class MyMsgContract {

    public interface IMyMsgView{

        interface OnGetMstListListener{
            void onGetMsgSuccess();
            void onGetMsgFailed(String errInfo);
            void onGetMsgStart();
        }
    }

    public interface IMyMsgPresenter{
        BeanAdapter getAdapter();
        void readMsg(Retrofit retrofit);
        void getNotifyMsgList(int pageNo, int pageSize, Retrofit retrofit);
        SwipeMenuCreator getSwipeMenuCreator();
        void delMessage(int pos, Retrofit retrofit);
    }

    public interface IMyMsgModule{

        interface OnGetMyMessageListener {
            void getMyMessageSuccess(List<NotifyMsg> list);
            void getMyMessageFail(String errInfo);
            void getMyMessageError(String errInfo);
        }

        interface OnMessageStatusChangeListener{
            void onSuccess();
            void onFail(String errInfo);
            void onError(String errInfo);
        }

        void getMyMessage(int pageNo, int pageSize, OnGetMyMessageListener listener, Retrofit retrofit);

        /**
         * One call serves both marking messages read and deleting one; the fields set on the
         * NotifyId decide which.
         */
        void changeMessageStatus(NotifyId qu, OnMessageStatusChangeListener listener, Retrofit retrofit);
    }
}
