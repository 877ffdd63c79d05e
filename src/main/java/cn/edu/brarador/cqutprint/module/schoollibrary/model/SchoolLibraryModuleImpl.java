/*
 * Loads the category list for a type from the server and keeps a JSON copy in DbManager under the
 * key library/category/type=<type>. A non-empty reply is written to that cache on the way through.
 * If the chain fails, the first cached row for the key is parsed back and used instead. Either way
 * the list reaches OnGetCategoryCodeSuccess, and for type 1 it is first narrowed to top-level
 * entries. An error with no cache to fall back on reaches OnGetCategoryCodeError.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo;
import cn.edu.brarador.cqutprint.api.domain.Content;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.schoollibrary.SchoolContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SchoolLibraryModuleImpl implements SchoolContract.ISchoolLibraryModule {
    /**
     * Held weakly so the model does not keep the DbManager alive; each call reads it once and uses
     * that strong local for the rest of the chain.
     */
    private WeakReference<DbManager> mDbManagerRef;

    public SchoolLibraryModuleImpl(DbManager dbManager){
        this.mDbManagerRef = new WeakReference<>(dbManager);
    }

    @Override
    public void getFirstCode(final int type, final OnGetFirstCodeListener listener, Retrofit retrofit) {
        final ApiService apiService = retrofit.create(ApiService.class);

        final DbManager dbManager = mDbManagerRef.get();
        // If the DbManager has already been collected, the method returns before any request and
        // neither listener method is called.
        if (dbManager == null){
            return;
        }
        apiService.getClassifyList(type).map(new HttpRespFunc<List<ClassifyInfo>>())
                .map(new Func1<List<ClassifyInfo>, List<ClassifyInfo>>() {
                    @Override
                    public List<ClassifyInfo> call(List<ClassifyInfo> classifyInfoList) {
                        // Empty replies are not written, so an empty list from the server leaves
                        // the cached copy unchanged. This map sits before observeOn, so the write
                        // happens off the main thread.
                        if (classifyInfoList.size() >0 ){
                            String json = CommonUtil.getStringToJson(classifyInfoList);
                            dbManager.insertContent("library/category/type="+type,json);
                        }
                        return classifyInfoList;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                // on a network error fall back to the cached category list
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<ClassifyInfo>>>() {
                    @Override
                    public Observable<? extends List<ClassifyInfo>> call(final Throwable throwable) {
                        // Because the fallback comes after every other step, it catches errors
                        // from the request, from HttpRespFunc and from the cache write alike.
                        return dbManager.getContent("library/category/type="+type)
                                .flatMap(new Func1<List<Content>, Observable<List<ClassifyInfo>>>() {
                                    @Override
                                    public Observable<List<ClassifyInfo>> call(final List<Content> contents) {
                                        return Observable.create(new Observable.OnSubscribe<List<ClassifyInfo>>() {
                                            @Override
                                            public void call(Subscriber<? super List<ClassifyInfo>> subscriber) {
                                                // Only the first cached row is used. With no cached
                                                // row the original error is passed on, so the
                                                // listener's error callback fires.
                                                if (contents.size() > 0){
                                                    String content = contents.get(0).getContent();

                                                    // The TypeToken carries the generic
                                                    // List<ClassifyInfo> type, which Gson needs because
                                                    // a plain class literal loses the element type.
                                                    subscriber.onNext((List<ClassifyInfo>)new Gson().fromJson(content, new TypeToken<List<ClassifyInfo>>(){}.getType()) );
                                                    subscriber.onCompleted();
                                                } else {
                                                    subscriber.onError(throwable);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                })
                .subscribe(new Subscriber<List<ClassifyInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.OnGetCategoryCodeError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<ClassifyInfo> classifyInfoList) {
                        if(type == 1) {
                            List<ClassifyInfo> classifyInfoList1 = new ArrayList<>();
                            for (ClassifyInfo classifyInfo : classifyInfoList) {
                                // This filter runs in onNext, so it applies to cached and fresh
                                // lists alike. An entry stays only if its father_code is 0 or more
                                // and its category_code is a multiple of 10000. For example, 20000
                                // with father 0 is kept, 20100 is dropped since 20100 % 10000 is
                                // 100, and anything with father -1 is dropped.
                                if (classifyInfo.getFather_code() >= 0 && classifyInfo.getCategory_code() % 10000 == 0) {
                                    classifyInfoList1.add(classifyInfo);
                                }
                            }
                            listener.OnGetCategoryCodeSuccess(classifyInfoList1, type);
                        }else {
                            // Every type other than 1 passes through unfiltered.
                            listener.OnGetCategoryCodeSuccess(classifyInfoList, type);
                        }
                    }
                });

    }

}
