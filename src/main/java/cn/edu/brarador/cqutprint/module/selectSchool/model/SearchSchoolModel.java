/*
 * Runs a school search for a keyword and page and reports the outcome to a listener. The request
 * starts on a new thread and is mapped by HttpRespFunc into a list of schools. Results are
 * delivered on the Android main thread, so listener callbacks can update views.
 */
package cn.edu.brarador.cqutprint.module.selectSchool.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.module.selectSchool.SearchSchoolContract;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchSchoolModel implements SearchSchoolContract.ISearchSchoolModel {
    @Override
    public void searchSchool(ApiService apiService, final SearchSchoolContract.OnSearchSchoolListener listener, String searchKey, int page, int pageSize) {
        // The front channel constant goes with every search, next to the keyword, page and page
        // size chosen by the caller.
        apiService.searchSchool(searchKey,page,pageSize, ApiConstants.front_chanel)
                .map(new HttpRespFunc<List<School>>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<School>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the request and from the HttpRespFunc mapping both end here,
                        // and the listener receives only the message of an ApiException built
                        // around the throwable.
                        listener.onSearchFailed(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<School> list) {
                        listener.onSearchSuccess(list);
                    }

                });
    }
}
