/*
 * Base fragment implementing ScrollableContainer with no scrollable view: getScrollableView
 * returns null unless a subclass overrides it.
 */
package cn.net.eldatia.zjt.widgets;

import androidx.fragment.app.Fragment;
import android.view.View;

public class ScrollableFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
    @Override
    public View getScrollableView() {
        return null;
    }
}
