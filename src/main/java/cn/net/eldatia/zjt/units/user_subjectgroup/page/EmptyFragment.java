/*
 * Blank placeholder page: one is made per group so the tab strip has a pager page behind each tab
 * title, and it only inflates the rv_zjt layout.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup.page;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.net.eldatia.zjt.R;

public class EmptyFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root gets no layout params from a container.
        View view = inflater.inflate(R.layout.rv_zjt, null);
        return view;
    }
}
