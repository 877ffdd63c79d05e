/*
 * Base for screen units that travel between activities as Parcelables and can be opened from a
 * JSON topic. The fields describe how a unit opens, and the Parcel constructor reads them in
 * exactly the order writeToParcel writes them. open merges any overrides from the topic into these
 * fields. It then hands the unit to ContainerController when a container key is set, or otherwise
 * starts the subclass's page with the unit as the "unit" extra.
 */
package cn.net.eldatia.zjt.pdu.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.utils.LogUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public abstract class BaseUnit implements Parcelable {

    /**
     * 动画  开启容器
     */
    public boolean animat = true;
    /**
     * 单元开启主要构成模式
     */
    public String construct = "Server";

    /**
     * JSON object text taken from the topic's constructParam, and null until a topic supplies one.
     */
    public String constructParam;
    /**
     * 单元开启主要构成模式同步，异步
     */
    public String constructMode = "Sync";
    /**
     * 容器标识
     */
    public String containerKey;
    /**
     * 单元标识
     */
    public String unitKey;
    /**
     * 单元跳转清除前一界面
     */
    public boolean rootstack;
    /**
     * 数据重构包
     */
    public String unitDataUpdatdPack;

    protected BaseUnit() {
    }

    /**
     * The read order must match writeToParcel field for field, and booleans travel as one byte, 1
     * or 0, so a new field must be added at the same position in both.
     */
    protected BaseUnit(Parcel in) {
        unitKey = in.readString();
        containerKey = in.readString();
        rootstack = in.readByte() != 0;
        animat = in.readByte() != 0;
        construct = in.readString();
        constructParam = in.readString();
        constructMode = in.readString();
        unitDataUpdatdPack = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitKey);
        dest.writeString(this.containerKey);
        dest.writeByte(this.rootstack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.animat ? (byte) 1 : (byte) 0);
        dest.writeString(this.construct);
        dest.writeString(this.constructParam);
        dest.writeString(this.constructMode);
        dest.writeString(this.unitDataUpdatdPack);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only non-empty strings, non-null objects and non-empty arrays override the current values.
     * For example, {"constructMode":"","unitData":[],"animat":false} keeps "Sync" and the old data
     * pack but sets animat to false.
     */
    protected void open(String topic, Activity activity) {
        JSONObject jsonObject = JsonUtil.parseJsonObject(topic);
        if (jsonObject != null) {
            String construct = jsonObject.getString("construct");
            if (!TextUtils.isEmpty(construct)) {
                this.construct = construct;
            }
            String constructMode = jsonObject.getString("constructMode");
            if (!TextUtils.isEmpty(constructMode)) {
                this.constructMode = constructMode;
            }
            JSONObject constructParam = jsonObject.getJSONObject("constructParam");
            if (constructParam != null) {
                this.constructParam = constructParam.toJSONString();
            }
            JSONArray unitData = jsonObject.getJSONArray("unitData");
            if (unitData != null) {
                if (unitData.size() > 0) {
                    this.unitDataUpdatdPack = unitData.toJSONString();
                }
            }
            Boolean animat = jsonObject.getBoolean("animat");
            if (animat != null) {
                this.animat = animat;
            }
        }
        // On the container path, rootstack and animat are not acted on by this method.
        if (!TextUtils.isEmpty(containerKey)) {
            LogUtil.logDebug("容器单元");
            // 存在容器标识
            ContainerController.open(activity, containerKey, this, getMainPage());
        } else {
            Intent intent = new Intent(activity, getMainPage());
            Bundle bundle = new Bundle();
            bundle.putParcelable("unit", this);
            intent.putExtras(bundle);
            // Started for result with request code 1, so the launching activity can receive
            // whatever the page sets with setResult.
            activity.startActivityForResult(intent, 1);
            if (this.rootstack) {
                // Runs after the new page has been launched and finishes every activity that
                // AtyManager tracks, including the caller if it is registered.
                AtyManager.getInstance().finishAllActivity();
            }
            if (!this.animat) {
                // A zero transition must come right after the start call to suppress the opening
                // animation.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Subclasses return the activity class that displays this unit, which open uses for both
     * routes.
     */
    protected abstract Class<?> getMainPage();

}
