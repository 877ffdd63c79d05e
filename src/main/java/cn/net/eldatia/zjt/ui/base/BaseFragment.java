/*
 * Empty abstract fragment base with no members of its own.
 */
package cn.net.eldatia.zjt.ui.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
