/*
 * Serves the second-level library menu: getThirdCode fetches the category list for a condition
 * type and reduces it to the entries under one first-level code, and getThirdFileList fetches one
 * page of files for a category. When its request fails, getThirdCode falls back to the category
 * JSON cached under library/category/type=1, whatever conditionType is. That is the key
 * SchoolLibraryModuleImpl writes for type 1, and this class only reads it. getThirdFileList has no
 * fallback. Network results are delivered on the main thread.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo;
import cn.edu.brarador.cqutprint.api.domain.Content;
import cn.edu.brarador.cqutprint.api.domain.libraray.Libbean;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.schoollibrary.SchoolContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SecondMenuModuleImpl implements SchoolContract.ISecondMenuModule {
    /**
     * Held strongly, unlike the weak reference in SchoolLibraryModuleImpl, and used only by the
     * fallback in getThirdCode.
     */
    private DbManager mDbManager;


    public SecondMenuModuleImpl(DbManager dbManager){
        this.mDbManager = dbManager;
    }

    @Override
    public void getThirdCode(final int conditionType, final int firstCode, final OnGetThirdCodeListener listener, Retrofit retrofit) {
        final ApiService apiService = retrofit.create(ApiService.class);
            apiService.getClassifyList(conditionType).map(new HttpRespFunc<List<ClassifyInfo>>())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<ClassifyInfo>>>() {
                        @Override
                        public Observable<? extends List<ClassifyInfo>> call(final Throwable throwable) {
                            // Because the key is fixed, the fallback can only succeed after the
                            // type 1 category list has been cached at least once.
                            return mDbManager.getContent("library/category/type=1")
                                    .flatMap(new Func1<List<Content>, Observable<List<ClassifyInfo>>>() {
                                        @Override
                                        public Observable<List<ClassifyInfo>> call(final List<Content> contents) {
                                            return Observable.create(new Observable.OnSubscribe<List<ClassifyInfo>>() {
                                                @Override
                                                public void call(Subscriber<? super List<ClassifyInfo>> subscriber) {
                                                    // With no cached row the original error is passed on,
                                                    // so the listener's error callback is called.
                                                    if (contents.size() > 0){
                                                        String content = contents.get(0).getContent();
                                                        // The TypeToken makes Gson build a List of
                                                        // ClassifyInfo rather than a list of generic maps.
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
                            listener.getThirdCodeError(new ApiException(e).getMessage());
                        }

                        @Override
                        public void onNext(List<ClassifyInfo> classifyInfoList) {
                            // Builds a new list in source order. An entry with father_code -1 is
                            // relabelled 全部 and given firstCode as its category_code, and entries
                            // whose father_code equals firstCode are added as they are. For
                            // firstCode 20000 and entries (0, father -1), (20100, father 20000),
                            // (30100, father 30000), the result is [全部 with code 20000, 20100].
                            List<ClassifyInfo> classifyInfoList1 = new ArrayList<>();
                            for (ClassifyInfo classifyInfo:classifyInfoList){
                                if(classifyInfo.getFather_code() ==-1){
                                    // These setters change the ClassifyInfo objects themselves,
                                    // which came from this reply or from the cache parse, not
                                    // copies of them.
                                    classifyInfo.setCategory_name("全部");
                                    classifyInfo.setCategory_code(firstCode);
                                    classifyInfoList1.add(classifyInfo);
                                }
                                if (classifyInfo.getFather_code() == firstCode){
                                    classifyInfoList1.add(classifyInfo);
                                }
                            }
                            listener.getThirdCodeSuccess(classifyInfoList1);
                        }
                    });

    }

    @Override
    public void getThirdFileList(final int type, final int categoryCode, final int pageNo, final int pageSize, final int sortType, final OnGetFileListListener listener, Retrofit retrofit) {
        final ApiService apiService = retrofit.create(ApiService.class);
        // The five paging and filter values are forwarded to the server unchanged.
        apiService.getFileList(type,categoryCode,pageNo,pageSize,sortType).map(new HttpRespFunc<Libbean>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Libbean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getFileListError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Libbean libbean) {
                        // A null Libbean produces no callback at all; otherwise its data list and
                        // count go to the listener together.
                        if (libbean != null)
                            listener.getFileListSuccess(libbean.getData(), libbean.getCount());
                    }
                });
    }
}
