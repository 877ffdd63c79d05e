/*
 * Feeds a ViewPager with one UserWalletDetailRecordFragment per switch, built from the switch key,
 * and titles each page with the switch label. Both the constructor and updateSwitches build a full
 * fragment list and hand it to setFragments. setFragments removes every fragment in the current
 * list from the FragmentManager, commits, executes pending transactions, then swaps in the new
 * list and notifies the pager. Because getItemPosition returns POSITION_NONE, the pager drops
 * every existing page on each change.
 */
package cn.net.eldatia.zjt.units.user_wallet.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;

import cn.net.eldatia.zjt.units.user_wallet.model.UserWalletSwitchBean;
import cn.net.eldatia.zjt.units.user_wallet.page.UserWalletDetailRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class UserWalletDetailRecordPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept so setFragments can open its own transaction on the same manager the adapter was built
     * with.
     */
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    /**
     * Matches fragments by index, since getPageTitle reads the label at the page position. Both
     * lists are built from the same switches, so they keep the same size and order.
     */
    private List<UserWalletSwitchBean> switches;

    public UserWalletDetailRecordPagerAdapter(FragmentManager fm, List<UserWalletSwitchBean> switches) {
        super(fm);
        this.fragmentManager = fm;
        fragments = new ArrayList<>();
        //这里初始化创建所有的fragment
        for (int i = 0;i < switches.size();i++) {
            UserWalletDetailRecordFragment fragment = UserWalletDetailRecordFragment.newInstance(switches.get(i).key);
            fragments.add(fragment);
        }
        setFragments(fragments);
        this.switches = switches;
    }


    /**
     * Throws away all current pages and builds new ones. Each key gets a new fragment instance,
     * even if the key was already shown, so no old fragment is reused.
     */
    public void updateSwitches(List<UserWalletSwitchBean> switches) {
        this.switches = switches;
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        int length = switches.size();
        for (int i = 0;i < length;i++) {
            Log.e("FPagerAdapter1", switches.get(i).toString());
            fragments.add(UserWalletDetailRecordFragment.newInstance(switches.get(i).key));
        }
        setFragments(fragments);
    }

    private void setFragments(ArrayList<Fragment> fragments) {
        //这里是在更新fragment层次的数据，先全部移除，而后更新
        if (this.fragments != null) {
            // FragmentPagerAdapter looks up an existing page by its tag in the FragmentManager
            // before calling getItem. The old fragments are removed first so that lookup fails and
            // the new list is used.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            //必须要commit完成后再执行这一句！
            fragmentManager.executePendingTransactions();
        }
        //重新更新fragment数组
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return switches.get(position).label;
    }

    /**
     * 自外部改变ViewPager中的fragment数组后，需要重载该函数，否则fragment变化的结果不会反映到pagerView的显示上
     * @param object
     * @return {@link FragmentPagerAdapter#POSITION_NONE}
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
