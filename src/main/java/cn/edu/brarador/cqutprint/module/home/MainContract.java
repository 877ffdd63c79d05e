/*
 * Declares contracts for the main screen. The view supplies the shared Context, database manager,
 * Retrofit client and API content manager. The model records a registration ID with a token and
 * reports back through a listener, which receives the token on both success and error.
 */
package cn.edu.brarador.cqutprint.module.home;

import android.content.Context;

import cn.edu.brarador.cqutprint.api.ApiContentManager;
import cn.edu.brarador.cqutprint.db.DbManager;

import retrofit2.Retrofit;

public class MainContract {

    public interface IMainView {

        Context getContext();

        DbManager getDbManager();

        Retrofit getRetrofit();

        ApiContentManager getApiContentManager();
    }

    public interface IMainPresenter {
        void openKefu();
    }

    public interface IMainModle {
        void recordRegistrationId(String registrationID, String token, RecordRegistrationIdListener listener);

        public interface RecordRegistrationIdListener {
            void recordRegistrationIdSuccess(String token);

            void recordRegistrationIdError(String token);
        }

        public interface OnFunctionOther {
            void onFailed();
        }
    }
}
