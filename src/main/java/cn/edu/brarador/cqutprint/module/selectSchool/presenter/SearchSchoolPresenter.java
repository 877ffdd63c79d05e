/*
 * Passes search requests from the view to SearchSchoolModel and relays the results back to the
 * view, acting itself as the model's listener.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.presenter;

import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.module.selectSchool.SearchSchoolContract;
import cn.edu.brarador.cqutprint.module.selectSchool.model.SearchSchoolModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchSchoolPresenter implements SearchSchoolContract.ISearchSchoolPresenter
        , SearchSchoolContract.OnSearchSchoolListener {
    /**
     * Held weakly so a pending request does not keep the view alive; once the view is collected,
     * get() returns null and results are dropped.
     */
    private WeakReference<SearchSchoolContract.ISearchSchoolView> view;
    private SearchSchoolContract.ISearchSchoolModel model;

    public SearchSchoolPresenter(SearchSchoolContract.ISearchSchoolView view){
        this.view = new WeakReference<>(view);
        this.model = new SearchSchoolModel();
    }

    @Override
    public void searchSchool(ApiService apiService, String searchKey,int page,int pagesize) {
        // Passing this as the listener routes the model's callbacks to onSearchSuccess and
        // onSearchFailed below.
        model.searchSchool(apiService,this,searchKey,page,pagesize);
    }

    @Override
    public void onSearchSuccess(List<School> list) {
        if(view.get()!=null){
            view.get().onSearchSuccess(list);
        }
    }

    @Override
    public void onSearchFailed(String errorMsg) {
        if(view.get()!=null){
            view.get().onSearchFailed(errorMsg);
        }
    }
}
