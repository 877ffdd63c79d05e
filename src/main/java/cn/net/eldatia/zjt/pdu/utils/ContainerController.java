package cn.net.eldatia.zjt.pdu.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.net.eldatia.zjt.utils.LogUtil;

import java.util.List;

/**
 * Opens units that live in a container: a page of another app's activity (the "main" container
 * holds the home fragment). The container activity registers itself through AtyManager when its
 * unit fragment is attached.
 */
public class ContainerController {

    /**
     * Brings the container's activity back to the top, closing the unit pages above it; its unit
     * fragment builds itself again when it resumes. Opened from the container itself, the fragment
     * is rebuilt at once.
     */
    public static void open(Activity activity, String containerKey, BaseUnit unit, Class<?> mainPage) {
        Activity container = AtyManager.getInstance().getContainerActivity(containerKey);
        if (container == null) {
            LogUtil.logDebug("no container " + containerKey + " for unit " + unit.unitKey);
            return;
        }
        if (container != activity) {
            Intent intent = new Intent(activity, container.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            if (!unit.animat) {
                activity.overridePendingTransition(0, 0);
            }
        } else if (container instanceof FragmentActivity) {
            rebuild(((FragmentActivity) container).getSupportFragmentManager().getFragments(), unit.unitKey);
        }
    }

    private static void rebuild(List<Fragment> fragments, String unitKey) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseUnitFragment && ((BaseUnitFragment) fragment).unit != null
                    && unitKey.equals(((BaseUnitFragment) fragment).unit.unitKey)) {
                ((BaseUnitFragment) fragment).constructUnitData();
            } else if (fragment.isAdded()) {
                rebuild(fragment.getChildFragmentManager().getFragments(), unitKey);
            }
        }
    }
}
