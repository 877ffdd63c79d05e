/*
 * Presenter for the library search screen: it asks a module for hot words, recommended files and
 * keyword search results, and keeps each answer in a list that backs its own adapter. Hot words
 * are shown as up to nine distinct keywords drawn at random into a tag layout. Search pages either
 * replace the result list (page 1) or append to it, with the searched keyword highlighted in each
 * file name. The adapter getters must run before any callback or refresh that notifies them,
 * because the adapters are only created there.
 */
package cn.edu.brarador.cqutprint.module.searchlibrary.presenter;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.domain.HotWords;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.base.BeanAdapter;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.preview.view.PreviewActivity;
import cn.edu.brarador.cqutprint.module.searchlibrary.SearchLibContract;
import cn.edu.brarador.cqutprint.module.searchlibrary.model.SearchLibModuleImpl;
import cn.edu.brarador.cqutprint.module.searchlibrary.view.SearchLibActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Retrofit;

public class SearchLibPresenterImpl implements SearchLibContract.ISearchLibPresenter,
        SearchLibContract.ISearchLibModule.OnGetHotWordsListener,
        SearchLibContract.ISearchLibModule.OnGetSearchFileListListener,
        SearchLibContract.ISearchLibModule.OnGetRecommendFileListener {

    /**
     * Recommended files; the list instance is handed to the adapter built in getBeanAdapter, so it
     * is only ever cleared and refilled in place.
     */
    List<Article> mFileList = new ArrayList<>();
    /**
     * Search results behind searchAdapter; it starts with one blank Article from the constructor,
     * and addEmptyItem appends more.
     */
    private List<Article> mSearchList = new ArrayList<>();
    /**
     * Every hot word from the last non-empty hot-words answer, the pool that randomKeywords draws
     * from.
     */
    List<HotWords> mKeywords = new ArrayList<>();
    /**
     * Keywords shown in the tag layout; the TagAdapter wraps this same list, so randomKeywords
     * refills it in place.
     */
    private List<String> mRandomKeywords = new ArrayList<>();

    /**
     * Indices of mKeywords already drawn in the current random pick, used to keep picks distinct.
     */
    private List<Integer> mIndexS = new ArrayList<>();
    private BeanAdapter adapter;
    private BeanAdapter searchAdapter;
    private SearchLibModuleImpl searchLibModule;
    private TagAdapter tagAdapter;
    private SearchLibActivity searchLibActivity;
    /**
     * Set when page 1 is requested, so the next success or error clears old results before new
     * ones are shown.
     */
    private boolean isSearch;
    DbManager dbManager;
    /**
     * Last searched keyword, kept for highlighting matches in the search adapter.
     */
    private String keyword;

    public SearchLibPresenterImpl(SearchLibActivity searchLibActivity, DbManager dbManager) {
        this.searchLibActivity = searchLibActivity;
        searchLibModule = new SearchLibModuleImpl(dbManager);
        this.dbManager = dbManager;
        mSearchList.add(new Article());

    }



    @Override
    public void getHotWords(Retrofit retrofit) {
        searchLibModule.getHotWords(this, retrofit);
    }

    /**
     * Appends a blank Article to the search results and refreshes; it needs getSearchBeanAdapter
     * to have been called first.
     */
    public void addEmptyItem() {
        mSearchList.add(new Article());
        searchAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the tag adapter over mRandomKeywords and keeps it; randomKeywords and the search
     * callback notify this instance.
     */
    @Override
    public TagAdapter getTagAdapter(final TagFlowLayout mTagFlowLayout) {

        tagAdapter = new TagAdapter<String>(mRandomKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated without attaching, so the flow layout adds each tag view itself.
                TextView tv = (TextView) LayoutInflater.from(searchLibActivity).inflate(R.layout.flowlayout_item, mTagFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        return tagAdapter;
    }

    /**
     * Returns the adapter built by the other overload, or null if that one has not run yet.
     */
    @Override
    public TagAdapter getTagAdapter() {
        return tagAdapter;
    }

    @Override
    public BeanAdapter getBeanAdapter() {
        adapter = new BeanAdapter(searchLibActivity, mFileList, new BeanAdapter.ItemHandleCallBack() {
            @Override
            public void handle(BeanAdapter.ViewHolder holder, Object object, int position) {
                Article mfile = (Article) object;

                // A null file name becomes "", so it matches no extension and the icon stays 0.
                String filename = mfile.getFilename()==null?"" :mfile.getFilename().toLowerCase();
                int path = 0;

                // Matching is on the lower-cased ending only, so "Notes.DOCX" gives the Word icon
                // and an unknown ending leaves 0.
                if (filename.endsWith("pdf")) {
                    path = R.mipmap.ic_pdf;
                } else if (filename.endsWith("docx") || filename.endsWith("doc")) {
                    path = R.mipmap.ic_word;
                } else if (filename.endsWith("xls") || filename.endsWith("xlsx")) {
                    path = R.mipmap.ic_excel;
                } else if (filename.endsWith("ppt") || filename.endsWith("pptx")) {
                    path = R.mipmap.ic_ppt;
                } else if (filename.endsWith("jpeg") || filename.endsWith("jpg") || filename.endsWith("png")) {
                    path = R.mipmap.ic_photo;
                }

                holder.ivs.get(0).setImageResource(path);

                holder.tvs.get(0).setText(mfile.getFilename());
                holder.tvs.get(1).setText("分享人:" + mfile.getNickname());
                holder.tvs.get(2).setText(mfile.getCreatetime());
            }
        }, R.layout.list_item_search_file);

        return adapter;
    }

    @Override
    public BeanAdapter getSearchBeanAdapter() {


        // Same icon rules as the recommended list, plus keyword highlighting and a different
        // sharer line.
        searchAdapter = new BeanAdapter(searchLibActivity, mSearchList, (holder, object, position) -> {
            Article mfile = (Article) object;

            String filename = mfile.getFilename().toLowerCase();
            int path = 0;

            if (filename.endsWith("pdf")) {
                path = R.mipmap.ic_pdf;
            } else if (filename.endsWith("docx") || filename.endsWith("doc")) {
                path = R.mipmap.ic_word;
            } else if (filename.endsWith("xls") || filename.endsWith("xlsx")) {
                path = R.mipmap.ic_excel;
            } else if (filename.endsWith("ppt") || filename.endsWith("pptx")) {
                path = R.mipmap.ic_ppt;
            } else if (filename.endsWith("jpeg") || filename.endsWith("jpg") || filename.endsWith("png")) {
                path = R.mipmap.ic_photo;
            }

            holder.ivs.get(0).setImageResource(path);

            String text = mfile.getFilename();
            try {
                // highlight the keyword inside the file name
                int start = text.indexOf(keyword);
                // If the keyword is absent, start is -1 and substring throws, so the catch shows
                // the plain name.
                int end = start +keyword.length();
                StringBuilder builder = new StringBuilder();
                // Example: "report.pdf" with keyword "port" gives start 2, end 6, so "re", then
                // "port" in orange, then ".pdf".
                if (start >0){
                    builder.append(text.substring(0,start));
                }
                builder.append("<font color=#fd8420" + ">");
                builder.append(text.substring(start, end));
                builder.append("</font>");

                if (end < text.length()) {
                    builder.append(text.substring(end, text.length()));
                }
                Spanned spanned = Html.fromHtml(builder.toString());
                holder.tvs.get(0).setText(spanned);
            } catch (Exception e) {
                holder.tvs.get(0).setText(text);
            }
            // A non-blank nickname is shown as the sharer; otherwise a non-empty building name is
            // shown, else the bare sharer label.
            if (!(mfile.getNickname().trim().equals(""))) {

                holder.tvs.get(1).setText("分享人:" + mfile.getNickname());

            } else {
                if (!(mfile.getBuilding_name().equals("")))

                    holder.tvs.get(1).setText("所属楼栋:" + mfile.getBuilding_name());
                else
                    holder.tvs.get(1).setText("分享人:");
            }

            holder.tvs.get(2).setText(mfile.getCreatetime());
        }, R.layout.list_item_search_file);

        return searchAdapter;
    }


    @Override
    public void preview(int position, int type) {
        // 1 推荐资料，2 搜索资料
        Intent intent = new Intent(searchLibActivity, PreviewActivity.class);
        // Any type other than 1 or 2 leaves this null, and null is what goes into the intent.
        Article mfile = null;
        if (type == 1) {

            mfile = mFileList.get(position);

        } else if (type == 2) {

            mfile = mSearchList.get(position);
        }

        intent.putExtra("Article", mfile);
        searchLibActivity.startActivity(intent);
    }

    /**
     * Draws min(size, 9) distinct random entries from mKeywords into mRandomKeywords, e.g. 5 hot
     * words gives all 5 in random order, 20 gives 9.
     */
    private void randomKeywords() {
        if (mKeywords.size() > 0) {
            Random random = new Random();
            mIndexS.clear();
            mRandomKeywords.clear();
            int size = mKeywords.size();
            if (size < 9) {
                size = mKeywords.size();
            } else {
                size = 9;
            }
            for (int i = 0; i < size; i++) {
                int index = random.nextInt(mKeywords.size());
                // Redraws until an unused index appears; this ends because the draw count never
                // exceeds the pool size.
                while (mIndexS.contains(index)) {
                    index = random.nextInt(mKeywords.size());
                }
                mIndexS.add(index);
                mRandomKeywords.add(mKeywords.get(index).getKeyword());
            }
        }
        // Runs even when there are no hot words, so the tags are refreshed with whatever they
        // already held.
        tagAdapter.notifyDataChanged();

    }

    /**
     * Spins the given image one full turn in 300 ms, then shows a new random set of hot words.
     */
    public void changeData(ImageView changeImg) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(changeImg, "rotation", 0f, 360f);
        animator.setDuration(300);
        animator.start();
        randomKeywords();
        tagAdapter.notifyDataChanged();
    }

    @Override
    public void getSearchList(int page, int limit, String keyword, Retrofit retrofit) {
        // Only the first page shows the loading view and marks the next answer as a fresh search;
        // later pages append.
        if (page == 1) {
            isSearch = true;
            searchLibActivity.showLoading();
        }
        if (searchLibActivity != null) {
            this.keyword = keyword;
            searchLibModule.getSearchFileList(page, limit, keyword, SearchLibPresenterImpl.this, retrofit);
        }

    }

    @Override
    public void getRecommendFile(int articleType, int isRecomend, int page, Retrofit retrofit) {
        searchLibActivity.showLoading();
        searchLibModule.getRecommendFileList(articleType, isRecomend, page, SearchLibPresenterImpl.this, retrofit);
    }


    /**
     * The loading and refresh indicators are stopped for every answer, including an empty one.
     */
    @Override
    public void getSearchFileListSuccess(List<Article> list, int total_page) {
        //实现搜索结果刷新
        if (isSearch) {
            mSearchList.clear();
            isSearch = false;
        }


        // An empty page adds nothing; on a fresh search the list is already cleared, so the screen
        // shows no results.
        if (list != null && list.size() > 0) {

            searchLibActivity.onSuccess();
            mSearchList.addAll(list);


            searchLibActivity.setTotal_page(total_page);
        }
        searchLibActivity.hideLoading();
        searchLibActivity.stopLoadingOrRefreshing();
        searchAdapter.notifyDataSetChanged();
        tagAdapter.notifyDataChanged();
    }

    @Override
    public void getSearchFileListFail(String message) {

    }

    @Override
    public void getSearchFileListError(String message) {
        searchLibActivity.hideLoading();
        searchLibActivity.showEmpty();
        // A failed later page keeps the results already loaded; only a failed fresh search empties
        // them.
        if (isSearch) {
            mSearchList.clear();
            isSearch = false;
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getHotWordsSuccess(List<HotWords> keywords) {
        if (keywords != null && keywords.size() > 0) {
            // Each non-empty result replaces the previous hot words.
            mKeywords.clear();
            mKeywords.addAll(keywords);
            searchLibActivity.getRandomKeywords(mKeywords);
        }
        // Runs even for an empty answer, which keeps the earlier pick since the pool is unchanged.
        randomKeywords();
    }

    @Override
    public void getHotWordsFail(String message) {
    }

    @Override
    public void getHotWordsError(String message) {
    }

    @Override
    public void getRecommendFileSuccess(List<Article> list) {
        searchLibActivity.hideLoading();
        if (list != null && list.size() > 0) {
            // Each answer (the saved copy or the server's) replaces the recommendations shown.
            mFileList.clear();
            mFileList.addAll(list);
        }
        // Notified even when the list was empty and left as it was.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void getRecommendFileFail(String message) {
        searchLibActivity.hideLoading();
    }

    @Override
    public void getRecommendFileError(String message) {
        searchLibActivity.hideLoading();
    }

}
