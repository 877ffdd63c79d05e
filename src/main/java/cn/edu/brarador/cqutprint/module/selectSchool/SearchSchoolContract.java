/*
 * Declares the view, model and presenter roles for searching schools by name within a province and
 * city, with the model reporting back through one success-or-failure listener.
 */
package cn.edu.brarador.cqutprint.module.selectSchool;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.school.School;

import java.util.List;

public class SearchSchoolContract {
    public interface OnSearchSchoolListener{
        void onSearchSuccess(List<School> schools);
        void onSearchFailed(String message);
    }
    /**
     * The view extends the listener, so any view also implements both result callbacks.
     */
    public interface ISearchSchoolView extends OnSearchSchoolListener{

    }
    public interface ISearchSchoolModel{
        void searchSchool(ApiService api, OnSearchSchoolListener listener, String schoolName,int provinceID,int cityID);
    }
    public interface ISearchSchoolPresenter{

        void searchSchool(ApiService api, String schoolName,int provinceID,int cityID);

    }
}
