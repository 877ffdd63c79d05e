/*
 * Keeps a unit with its fragment and builds the fragment's content from local unit data, a server
 * reply, or both. setBaseUnit stores the unit and its arguments, and onAttach restores it from
 * those arguments when the system recreates the fragment. onAttach also registers the host
 * activity under containerKey, and onDetach removes that registration only while it still points
 * to this fragment's activity. constructUnitData chooses a mode from unit.construct, passes the
 * data from BaseUnitActivity.unitData to onConstructUnitData, and in server mode calls it again
 * with the Api reply.
 */
package cn.net.eldatia.zjt.pdu.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.net.dratelix.pdu.api.Api;
import cn.net.dratelix.pdu.api.ApiCallBack;
import cn.net.eldatia.zjt.pdu.widget.Alert;

/**
 * A unit shown as a fragment inside another activity, its container. While attached, that
 * activity is registered as the container of the unit's containerKey. Building works as in
 * {@link BaseUnitActivity}.
 */
public abstract class BaseUnitFragment extends Fragment {

    /**
     * Null until setBaseUnit sets it or onAttach restores it; constructUnitData dereferences it,
     * so it must not run before then.
     */
    public BaseUnit unit;

    /**
     * Also kept in the arguments, so a fragment the system makes again keeps its unit.
     */
    public void setBaseUnit(BaseUnit unit) {
        this.unit = unit;
        Bundle args = new Bundle();
        args.putParcelable("unit", unit);
        // Replaces any earlier arguments; Android rejects setArguments once the fragment's state
        // has been saved.
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Restores only when the field is still null, so a unit set directly is kept.
        if (unit == null && getArguments() != null) {
            unit = getArguments().getParcelable("unit");
        }
        if (unit != null && !TextUtils.isEmpty(unit.containerKey) && context instanceof Activity) {
            AtyManager.getInstance().addContainerActivity((Activity) context, unit.containerKey);
        }
    }

    @Override
    public void onDetach() {
        // Comparing with getActivity() means a newer activity that registered the same key stays
        // registered when an older one detaches.
        if (unit != null && !TextUtils.isEmpty(unit.containerKey)
                && AtyManager.getInstance().getContainerActivity(unit.containerKey) == getActivity()) {
            AtyManager.getInstance().removeContainerActivity(unit.containerKey);
        }
        super.onDetach();
    }

    /**
     * @see BaseUnitActivity#onConstructUnitData(String, boolean, String)
     */
    public abstract void onConstructUnitData(String data, boolean isServer, String reply);

    public abstract void reload(String options);

    public void constructUnitData() {
        // Any construct value other than SERVER, null included, selects LOCAL.
        constructUnitData(BaseUnitActivity.SERVER.equals(unit.construct) ? BaseUnitActivity.SERVER : BaseUnitActivity.LOCAL);
    }

    public void constructUnitData(String mode) {
        String data = BaseUnitActivity.unitData(unit);
        // Local mode always delivers the data, even when empty; server mode delivers it first only
        // when it is non-empty, so known data shows before the request finishes.
        if (!BaseUnitActivity.SERVER.equals(mode) || !TextUtils.isEmpty(data)) {
            onConstructUnitData(data, false, unit.unitDataUpdatdPack);
        }
        if (BaseUnitActivity.SERVER.equals(mode)) {
            new Api(unit.unitKey, "", unit.constructParam, new ApiCallBack() {
                @Override
                public void onResponse(String json, boolean fromCache) {
                    // The reply can arrive after the fragment was removed; then nothing is built.
                    if (isAdded()) {
                        onConstructUnitData(BaseUnitActivity.unitData(unit), true, json);
                    }
                }

                @Override
                public void onError(String msg) {
                    // The alert shows even if the fragment is gone; local data is re-delivered
                    // with msg as reply only while the fragment is added and the data is
                    // non-empty.
                    Alert.open(msg);
                    String data = BaseUnitActivity.unitData(unit);
                    if (isAdded() && !TextUtils.isEmpty(data)) {
                        onConstructUnitData(data, false, msg);
                    }
                }
            }, getActivity()).request();
        }
    }
}
