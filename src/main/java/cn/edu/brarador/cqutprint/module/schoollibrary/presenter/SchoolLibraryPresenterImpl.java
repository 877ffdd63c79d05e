/*
 * Presenter for the school library screen: it asks SchoolLibraryModuleImpl for category codes and
 * gets the results back through its own OnGetFirstCodeListener methods. The type that comes with
 * each result decides where it goes. Type 1 replaces the contents of list, which is the same List
 * object given to the SchoolAdapter, so in-place changes plus notifyDataSetChanged refresh the
 * RecyclerView. Type 2 results go to the fragment's header. getSchoolAdapter must run before any
 * type 1 result or sort callback arrives, because those use adapter.
 */
package cn.edu.brarador.cqutprint.module.schoollibrary.presenter;

import android.view.View;

import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo;
import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.schoollibrary.SchoolContract;
import cn.edu.brarador.cqutprint.module.schoollibrary.model.SchoolLibraryModuleImpl;
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SchoolAdapter;
import cn.edu.brarador.cqutprint.module.schoollibrary.view.SchoolLibraryFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class SchoolLibraryPresenterImpl implements SchoolContract.ISchoolLibraryPresenter, SchoolContract.ISchoolLibraryModule.OnGetFirstCodeListener {
    private SchoolLibraryFragment schoolLibraryFragment;
    private SchoolLibraryModuleImpl mSchoolLibraryModule;
    /**
     * Shared by reference with the adapter built in getSchoolAdapter; this class only changes it
     * in place.
     */
    public List<ClassifyInfo> list = new ArrayList<>();
    private SchoolAdapter adapter;

    public SchoolLibraryPresenterImpl(SchoolLibraryFragment schoolLibraryFragment, DbManager manager) {
        this.schoolLibraryFragment = schoolLibraryFragment;
        mSchoolLibraryModule = new SchoolLibraryModuleImpl(manager);
    }

    @Override
    public void previewMuPDF(int id) {

    }

    /**
     * 初始化适配器
     */
    @Override
    public SchoolAdapter getSchoolAdapter(View header) {
        adapter = new SchoolAdapter(header, schoolLibraryFragment.getActivity(), list);
        return adapter;
    }

    /**
     * 获取装饰,二级选项,三级选项（校园资源里面用到）
     */
    @Override
    public void getFirstCode(int type, Retrofit retrofit) {
        if (schoolLibraryFragment == null) {
            return;
        }
        mSchoolLibraryModule.getFirstCode(type, this, retrofit);
    }

    /**
     * 获取推荐资源
     */
    @Override
    public void getRecomandData(int type, Retrofit retrofit) {
        // Uses the same module call and listener as getFirstCode, so only the type argument
        // decides whether the result fills the list or the header.
        mSchoolLibraryModule.getFirstCode(type, this, retrofit);
    }

    /**
     * 获取二级三级选项
     */
    @Override
    public void OnGetCategoryCodeSuccess(List<ClassifyInfo> list, int type) {
        if (schoolLibraryFragment == null) {
            return;
        }
        // A null or empty result leaves the current list and header as they were.
        if (list != null && list.size() > 0) {
            if (type == 1) {
                // Clearing first means a repeated type 1 result replaces the rows rather than
                // appending to them.
                if (this.list.size() > 0) {
                    this.list.clear();
                    adapter.notifyDataSetChanged();
                }
                this.list.addAll(list);
                adapter.notifyDataSetChanged();
            } else if (type == 2) {
                schoolLibraryFragment.initHeadView(list);
            }

        }

    }


    @Override
    public void OnGetCategoryCodeFail(String msg) {

    }

    @Override
    public void OnGetCategoryCodeError(String msg) {
        schoolLibraryFragment.showError(msg);
    }

    @Override
    public void OnGetCategoryCodeSuccess(ClassifyInfo info, int type) {

    }

    @Override
    public void OnGetCategoryCodeSort() {
        // Only asks the adapter to redraw the existing items, and skips that when the list is
        // empty.
        if (list != null && list.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {

    }
}
