/*
 * Pairs a presenter that uploads an image from a path and fetches the message count with a view
 * that learns of upload start, success or failure and receives the count as a PreQueue.
 */
package cn.edu.brarador.cqutprint.module.personalCenter;

import cn.edu.brarador.cqutprint.api.domain.PreQueue;

import retrofit2.Retrofit;

public class PersonalContract {

    public interface IPersonalview {
        void onUploadImgStart();

        void onUploadImgSuccess();

        void onUploadImgFailed(String msg);

        void ongetMsgCountSuccess(PreQueue count);
    }

    public interface IPersonalPresenter {
           void uploadImage(String path,Retrofit retrofit);
           void getMsgCount(Retrofit retrofit);
    }
}
