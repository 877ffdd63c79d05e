/*
 * Defines the password-change flow as three layers. The view is told when the edit starts and how
 * it ends, and the presenter takes the old and new password. The module reports back through its
 * nested OnEditPwdListener.
 */
package cn.edu.brarador.cqutprint.module.personalCenter;

import retrofit2.Retrofit;

public class EditContract {
    public interface IEditPwdPresenter
    {
        void editPwd(String oldpwd,String newpwd,Retrofit retrofit);
    }
    public  interface  IEditPwdModule
    {
        interface OnEditPwdListener
        {
            void onEditPwdSuccess(String result);
            void onEditPwdError(String msg);
            void onEditPwdFail(String msg);
        }
        void editPwd(String oldpwd,String newpwd,OnEditPwdListener listener,Retrofit retrofit);
    }
    public  interface IEditView
    {
        void onEditPwdStart();
        void onEditPwdSuccess(String msg);
        void onEditPwdFailed(String msg);
    }
}
