/*
 * Declares the view, model and presenter roles of the home screen and the callbacks that connect
 * them. The presenter asks the model for print counts, signing data and WenKu items and passes
 * itself as the listener. The model answers through these callbacks, and the presenter forwards
 * the results into the view.
 */
package cn.edu.brarador.cqutprint.module.home;

import cn.edu.brarador.cqutprint.api.domain.PreQueue;
import cn.edu.brarador.cqutprint.api.domain.SignTimes;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.WenKu;

import java.util.List;

public class HomeContract {
    public interface IHomeView {
        void setPrintCount(int messageCount, int preQueueCount);
        void showMessage(String message);
        void setSignDays(int signDays);
        void showSignSuccesDialog(SignTimes times, boolean signError);
        /**
         * The library's selected files (WenKu items). Only the older home shows them, so the
         * default does nothing.
         */
        default void getWenKuRecommend(List wenkus) {
        }
    }
    public interface IHomeModel {
        void getPrintCount(OnGetPrintCountListener listener);
        void bindUserByRegistrationID(String registrationID);
        void getSignDays(OnGetSignDaysListener listener);
        void sign(onSignFinishListener listener);
        void getWenKuRecommend(OnGetWenKuRecommendListener listener);

        /**
         * A sign attempt ends in one of three ways: success carries the sign times, while failure
         * and error carry only a message.
         */
        public interface onSignFinishListener {
            void onSignSuccess(String message, SignTimes signTimes);
            void onSignFailed(String message);
            void onSignError(String message);
        }
        public interface OnGetPrintCountListener {
            void getPrintCountSuccess(PreQueue preQueue);
            void getPrintCountError(String message);


        }
        /**
         * There is only a success callback, so a failed lookup of signed days produces no callback
         * through this interface.
         */
        public interface OnGetSignDaysListener {
            void getSignDaysSuccess(SignTimes signTimes);
        }
        public interface OnGetWenKuRecommendListener {
            void getWenKuRecommendSuccess(List<WenKu> wenKus);
        }
    }
    public interface IHomePresenter {
        void getPrintCount();
    }
}
