/*
 * Contract grouping the presenter, view and model interfaces for the scores feature: reading the
 * points account, paying Newhigh with points, and loading Newhigh home info by id. Each model
 * request takes its own callback interface, which has exactly one success and one error method.
 * IScoreView has one receiving method for each of the three requests and also extends BaseView.
 */
package cn.edu.brarador.cqutprint.module.scores;

import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.NewhighHome;
import cn.edu.brarador.cqutprint.api.domain.NewhighPay;
import cn.edu.brarador.cqutprint.api.domain.PointAccount;
import cn.edu.brarador.cqutprint.base.BaseView;

public class ScoreContract {

    public interface IScorePresenter {
        //获取积分账户
        void getScores();

        //新高付款
        void scorePayNewhigh(NewhighPay newhighPay);

        //获取新高创新基金的信息
        void getNewhighHomeInfo(String id);
    }

    /**
     * Any implementation must also provide the members of BaseView.
     */
    public interface IScoreView extends BaseView {
        void setScores(PointAccount pointAccount);

        void payCallBack(BaseResp baseResp);

        void setNewhighHomeInfo(NewhighHome newhighHome);
    }

    /**
     * Each request takes its callback as the last argument, and the result arrives through that
     * callback's success or error method.
     */
    public interface IScoreModel {
        void getScores(CallBackGetScores callBackGetScores);

        void scorePayNewhigh(NewhighPay newhighPay, CallBackScorePayNewhighListener callBackScorePayNewhighListener);

        void getNewhighHomeInfo(String id, CallBackGetNewhighHomeInfoListner callBackGetNewhighHomeInfoListner);

        /**
         * 积分账户
         */
        interface CallBackGetScores {
            /**
             * The error methods carry only a message string, with no response object.
             */
            void successGetScores(PointAccount pointAccount);

            void errorGetScores(String msg);
        }

        /**
         * 新高付费状态
         */
        interface CallBackScorePayNewhighListener {
            /**
             * The success payload here is a BaseResp, not a PointAccount.
             */
            void successScorePayNewhigh(BaseResp pointAccount);

            void errorScorePayNewhigh(String msg);
        }

        /**
         * 获取创新基金基本信息
         */
        interface CallBackGetNewhighHomeInfoListner {
            void successGetNewhighHomeInfo(NewhighHome newhighHome);

            void errorGetNewhighHomeInfo(String msg);
        }


    }
}
