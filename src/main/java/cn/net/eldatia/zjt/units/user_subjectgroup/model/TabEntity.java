/*
 * Gives the tab layout a title only; both icon getters return 0, so no icon resource is supplied.
 */
package cn.net.eldatia.zjt.units.user_subjectgroup.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A tab with a title and no icons.
 */
public class TabEntity implements CustomTabEntity {
    public String title;

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
