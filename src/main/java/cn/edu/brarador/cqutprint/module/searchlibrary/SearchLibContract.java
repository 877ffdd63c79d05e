/*
 * Declares the contract for the library search screen. The model interface runs a keyword search,
 * a recommended-article list and the hot-word list. Each reports through its own listener, which
 * has one success callback and two failure callbacks. The presenter interface exposes the same
 * requests, plus previewing an entry and the adapters that the list and tag views bind to. A
 * Retrofit is passed into every request rather than held, so callers choose it per call.
 */
package cn.edu.brarador.cqutprint.module.searchlibrary;

import cn.edu.brarador.cqutprint.api.domain.HotWords;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.BeanAdapter;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import retrofit2.Retrofit;

public class SearchLibContract {
    /**
     * 搜索图书馆model层接口
     *
     */
    public interface ISearchLibModule {
        interface OnGetSearchFileListListener {
            void getSearchFileListSuccess(List<Article> data,int count);
            void getSearchFileListFail(String errorMessage);
            void getSearchFileListError(String errorMessage);
        }

        interface OnGetRecommendFileListener {
            void getRecommendFileSuccess(List<Article> data);
            void getRecommendFileFail(String errorMessage);
            void getRecommendFileError(String errorMessage);
        }

        interface OnGetHotWordsListener {
            void getHotWordsSuccess(List<HotWords> data);
            void getHotWordsFail(String errorMessage);
            void getHotWordsError(String errorMessage);
        }

        /**
         * Each call builds its service from the given Retrofit, and the listener is the only way
         * results come back.
         */
        void getSearchFileList(int page, int limit, String keyword, OnGetSearchFileListListener listener, Retrofit retrofit);
        void getRecommendFileList(int articleType, int isRecomend, int page, OnGetRecommendFileListener listener, Retrofit retrofit);
        void getHotWords(OnGetHotWordsListener listener, Retrofit retrofit);
    }

    /**
     * 搜索图书馆Presenter层接口
     */
    public interface ISearchLibPresenter {
        void getSearchList(int page, int limit, String keyword, Retrofit retrofit);
        void getRecommendFile(int articleType, int isRecomend,int page, Retrofit retrofit);
        void getHotWords(Retrofit retrofit);
        void preview(int position, int type);
        BeanAdapter getBeanAdapter();
        BeanAdapter getSearchBeanAdapter();
        TagAdapter getTagAdapter();
        TagAdapter getTagAdapter(TagFlowLayout tagFlowLayout);
    }
}
