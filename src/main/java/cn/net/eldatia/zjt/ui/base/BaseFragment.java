package cn.net.eldatia.zjt.ui.base;

import android.support.v4.app.Fragment;

/**
 * Adds nothing to the support Fragment.
 */
public abstract class BaseFragment extends Fragment {
}
