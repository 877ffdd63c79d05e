/*
 * Loads library search results, recommended articles and hot words. Hot words and recommendations
 * first parse and send the JSON last saved in DbManager under a fixed key. A fresh request runs
 * alongside; a successful response is written back to that key and sent too, and a failed one
 * falls back to the cache. One call can therefore give two success callbacks, and it reports an
 * error only when the request fails with nothing cached. Search results are never cached.
 */
package cn.edu.brarador.cqutprint.module.searchlibrary.model;

import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.api.ApiService;
import cn.edu.brarador.cqutprint.api.HttpRespFunc;
import cn.edu.brarador.cqutprint.api.domain.Content;
import cn.edu.brarador.cqutprint.api.domain.HotWords;
import cn.edu.brarador.cqutprint.api.domain.libraray.Libbean;
import cn.edu.brarador.cqutprint.base.CommonUtil;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.searchlibrary.SearchLibContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state besides the DbManager, so each listener is tied only to the call it
 * was passed to.
 */
public class SearchLibModuleImpl implements SearchLibContract.ISearchLibModule{
    /**
     * This is the store for cached JSON, keyed by request-path strings; it is read through
     * getContent and written through insertContent.
     */
    private DbManager mDbManager;

    public SearchLibModuleImpl(DbManager dbManager){
        mDbManager = dbManager;
    }
    @Override
    public void getHotWords(final OnGetHotWordsListener listener, Retrofit retrofit) {
        // A fresh ApiService is built from the given Retrofit on each call, and nothing is kept
        // between calls.
        final ApiService apiService = retrofit.create(ApiService.class);
        // First pass: sends whatever hot words were cached last time, before the network answers.
        // The read and the parse run on a new thread, and the listener is called on the main
        // thread.
        mDbManager.getContent("library/hotwords")
                .flatMap(new Func1<List<Content>, Observable<List<HotWords>>>() {
                    @Override
                    public Observable<List<HotWords>> call(final List<Content> contents) {
                        return Observable.create(new Observable.OnSubscribe<List<HotWords>>() {
                            @Override
                            public void call(Subscriber<? super List<HotWords>> subscriber) {
                                // With no cached row, this emits nothing and never completes, so
                                // the listener hears only from the network request. Only the first
                                // row is read.
                                if(contents.size() > 0) {
                                    String json = contents.get(0).getContent();
                                    List<HotWords> hotWordses = new Gson().fromJson(json,new TypeToken<List<HotWords>>(){}.getType());
                                    subscriber.onNext(hotWordses);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<HotWords>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getHotWordsError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(List<HotWords> hotWords) {
                        // A cached JSON literal null parses to null with Gson, and it is skipped
                        // here rather than passed on.
                        if(hotWords != null){
                            listener.getHotWordsSuccess(hotWords);
                        }
                    }
                });

        // Second pass: requests fresh hot words. This is subscribed apart from the cache read
        // above, so the two success calls can arrive in either order.
        apiService.getHotWords()
                .map(new HttpRespFunc<List<HotWords>>())
                .map(new Func1<List<HotWords>, List<HotWords>>() {
                    @Override
                    public List<HotWords> call(List<HotWords> hotWordses) {
                        // Only a non-empty list overwrites the cache, and the write runs on the
                        // background thread. An empty server answer still reaches the listener but
                        // leaves the earlier cached words in place.
                        if(hotWordses != null && hotWordses.size() > 0){
                            String json = CommonUtil.getStringToJson(hotWordses);
                            mDbManager.insertContent("library/hotwords", json);
                        }
                        // The list is returned unchanged, empty or not, so the cache write is only
                        // a side effect.
                        return hotWordses;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<HotWords>>>() {
                    // This sits after observeOn, so the fallback cache read is subscribed from the
                    // main thread where the error was delivered. The schedulers above do not apply
                    // to it.
                    @Override
                    public Observable<? extends List<HotWords>> call(final Throwable throwable) {
                        // If the request, HttpRespFunc or the cache write fails, the cached copy
                        // is used instead. The listener may then get the same cached list a second
                        // time and no error; with nothing cached the error is passed on.
                        return mDbManager.getContent("library/hotwords")
                                .flatMap(new Func1<List<Content>, Observable<List<HotWords>>>() {
                                    @Override
                                    public Observable<List<HotWords>> call(final List<Content> contents) {
                                        return Observable.create(new Observable.OnSubscribe<List<HotWords>>() {
                                            @Override
                                            public void call(Subscriber<? super List<HotWords>> subscriber) {
                                                if(contents.size() > 0) {
                                                    String json = contents.get(0).getContent();
                                                    List<HotWords> hotWordses = new Gson().fromJson(json,new TypeToken<List<HotWords>>(){}.getType());
                                                    subscriber.onNext(hotWordses);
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
                .subscribe(new Subscriber<List<HotWords>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.getHotWordsError(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(List<HotWords> hotWordses) {
                if(hotWordses != null)
                    listener.getHotWordsSuccess(hotWordses);
            }
        });
    }

    @Override
    public void getSearchFileList(int page, int limit, String keyword, final OnGetSearchFileListListener listener, Retrofit retrofit) {
        ApiService apiService = retrofit.create(ApiService.class);
        // Search results go straight to the listener with no cache read or write, so a failed
        // search can only report an error.
        apiService.search(page, limit, keyword)
                .map(new HttpRespFunc<Libbean>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Libbean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.getSearchFileListError(new ApiException(e).getMessage());
                    }

                    @Override
                    public void onNext(Libbean libbean) {
                        // The page's articles and the response's count are passed together; a null
                        // body is dropped without any callback.
                        if(libbean != null)
                            listener.getSearchFileListSuccess(libbean.getData(),libbean.getCount());
                    }
                });
    }

    @Override
    public void getRecommendFileList(int articleType, int isRecomend, int page, final OnGetRecommendFileListener listener, Retrofit retrofit) {
        final ApiService apiService = retrofit.create(ApiService.class);
        // Cached recommendations are read under one fixed key. This read has no subscribeOn or
        // observeOn, so it is subscribed on the calling thread and calls the listener on whatever
        // thread DbManager's observable emits on.
        mDbManager.getContent("library/recommend/type=2")
                .flatMap(new Func1<List<Content>, Observable<?>>() {
                    @Override
                    public Observable<?> call(final List<Content> contents) {
                        return Observable.create(new Observable.OnSubscribe<Libbean>() {
                            @Override
                            public void call(Subscriber<? super Libbean> subscriber) {
                                // As with hot words, an empty cache emits nothing and the stream
                                // stays open, so only the network result reaches the listener.
                                if(contents.size() > 0){
                                    String json = contents.get(0).getContent();
                                    Libbean bean = new Gson().fromJson(json,Libbean.class);
                                    subscriber.onNext(bean);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                })
                .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.getRecommendFileError(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(Object o) {
                // The cast is needed because the flatMap above is typed Observable<?>; the only
                // item it emits is a Libbean.
                Libbean libbean = (Libbean) o;
                if(libbean != null)
                    listener.getRecommendFileSuccess(libbean.getData());
            }
        });
        apiService.getHotRecommend(articleType, isRecomend, page)
                .map(new HttpRespFunc<Libbean>())
                .map(new Func1<Libbean, Libbean>() {
                    @Override
                    public Libbean call(Libbean libbean) {
                        // Any non-null response replaces the cached recommendations on the
                        // background thread, even when its data list is empty.
                        if(libbean != null) {
                            String json = CommonUtil.getStringToJson(libbean);
                            mDbManager.insertContent("library/recommend/type=2", json);
                        }
                        return libbean;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Libbean>>() {
                    // This fallback also sits after observeOn, so its cache read is subscribed
                    // from the main thread, as in the hot-word request.
                    @Override
                    public Observable<? extends Libbean> call(final Throwable throwable) {
                        // On any failure upstream, the cached recommendations are replayed instead
                        // of reporting an error; with nothing cached the error is passed on.
                        return mDbManager.getContent("library/recommend/type=2")
                                .flatMap(new Func1<List<Content>, Observable<Libbean>>() {
                                    @Override
                                    public Observable<Libbean> call(final List<Content> contents) {
                                        return Observable.create(new Observable.OnSubscribe<Libbean>() {
                                            @Override
                                            public void call(Subscriber<? super Libbean> subscriber) {
                                                if(contents.size() > 0){
                                                    String json = contents.get(0).getContent();
                                                    Libbean bean = new Gson().fromJson(json,Libbean.class);
                                                    subscriber.onNext(bean);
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
                .subscribe(new Subscriber<Libbean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.getRecommendFileError(new ApiException(e).getMessage());
            }

            @Override
            public void onNext(Libbean libbean) {
                // Only the article list is passed on; the response's count is not used on this
                // path.
                if(libbean != null)
                    listener.getRecommendFileSuccess(libbean.getData());
            }
        });
    }
}
