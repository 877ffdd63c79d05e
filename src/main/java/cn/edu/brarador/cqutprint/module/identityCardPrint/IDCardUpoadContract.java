/*
 * Groups the contract for the ID card upload screen. The view interface receives upload start,
 * success, failure and timeout callbacks, and the presenter interface covers picking, loading,
 * uploading and mosaicking the card images.
 */
package cn.edu.brarador.cqutprint.module.identityCardPrint;

import cn.edu.brarador.cqutprint.base.BasePresenter;

import retrofit2.Retrofit;

public class IDCardUpoadContract {

    public interface ICardUploadView{
        void onUploadSuccess();
        void onUploadStart();
        void onUploadFailed(String msg);
        void onTimeOut();
    }

    public interface ICardUploadPresenter extends BasePresenter {
        public void loadPickedImg(String imagePath);
        public void pickImgFromCemara();
        public void pickImgFromGallary();
        public void upload(Retrofit retrofit);
        public void mosaicPic(Retrofit retrofit);
    }
    /**
     * Declares no methods, so it places no requirement on an implementing class.
     */
    public interface ICardUploadModel{
    }

}
