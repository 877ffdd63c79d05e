/*
 * Keeps the local ad data in step with the server and tells screens about it. One instance lives
 * in a holder class, while the database manager sits in a static field. getInstance(DbManager)
 * must be called first; after that the no-argument getInstance works. updateAdList saves a fresh
 * play list into the database. The onNew methods broadcast a zone's ads through
 * LocalBroadcastManager, falling back to the stored ads when a fetch failed.
 */
package cn.edu.brarador.cqutprint.module.ad;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.edu.brarador.cqutprint.db.DbManager;
import cn.edu.brarador.cqutprint.module.ad.domain.Ad;
import cn.edu.brarador.cqutprint.module.ad.domain.AdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class AdManager {

    public static final String AD_LIST = "ad_list";
    public static final String UPDATE_AD_ACTION = "update_ad_action";
    public static final String GET_AD_LIST_FAILED = "get_ad_list_failed";
    static DbManager mdbManager;

    /**
     * The deque is unbounded, so put never waits for space, while take waits until an ad is
     * queued.
     */
    private LinkedBlockingDeque<Ad> adDeque;


    private AdManager(){
        adDeque = new LinkedBlockingDeque<>();
    }

    public void pushAdQueue(Ad ad) {
        try {
            adDeque.put(ad);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private Ad popAdQueue() {
        try {
            return adDeque.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateAdInfoQueue(AdInfo.AdInfoBean adInfo){
        // A click count of exactly 1 is passed as true, and anything else as false.
        mdbManager.updateAdInfoById(adInfo.getZone_id(), adInfo.getBanner_id(), adInfo.getClick_count() == 1);
    }

    public void clearAdInfoQueue(AdInfo.AdInfoBean adInfo){
        mdbManager.resetAdInfoByID(adInfo.getZone_id(), adInfo.getBanner_id());
    }

    public static AdManager getInstance()throws NullPointerException{
        if(mdbManager == null){
            throw new NullPointerException("dbManager is null");
        }
        return Init.instance;
    }

    /**
     * Each call replaces the shared database manager used by the one singleton.
     */
    public static AdManager getInstance(DbManager dbManager){
        mdbManager = dbManager;
        return Init.instance;
    }

    public List<AdInfo.AdInfoBean> queryAdInfoUpdated(){
        return mdbManager.queryAdInfoUpdated();
    }


    //把新广告播放列表存入数据库
    public void updateAdList(List<Ad> adList){
        try {
            // zoneIdList is overwritten on each pass, so it ends up holding only the last ad's
            // zone. The delete calls below therefore treat the whole list as one zone.
            String zoneIdList = "";
            String bannerIdList = "";
            for (Ad ad : adList) {
                zoneIdList = "" + ad.getZone_id();
                bannerIdList += ad.getBanner_id() + ",";
                // Ads are matched on the zone and banner pair. A known ad keeps its stored id and
                // is updated. A new ad is inserted together with a fresh AdInfo row.
                Ad oldAd = mdbManager.queryAdByID(ad.getZone_id(), ad.getBanner_id());
                if (oldAd != null) {
                    ad.setId(oldAd.getId());
                    mdbManager.updateAdByID(ad);
                } else {
                    mdbManager.insertAd(ad);
                    AdInfo.AdInfoBean adInfo = new AdInfo.AdInfoBean();
                    adInfo.setZone_id(ad.getZone_id());
                    adInfo.setBanner_id(ad.getBanner_id());
                    mdbManager.insertAdInfo(adInfo);
                }
            }
            // Trims the trailing comma, so banners 3 and 5 give "3,5," and then "3,5". With an
            // empty list, lastIndexOf returns -1 and substring throws. The catch logs it and
            // nothing is deleted.
            bannerIdList = bannerIdList.substring(0, bannerIdList.lastIndexOf(","));
            mdbManager.deleteAdNotUsed(zoneIdList, bannerIdList);
            mdbManager.deleteAdInfo(zoneIdList, bannerIdList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onNewAdReady(Context context, int zone_id, List<Ad> adList){
        postAdListUpdateEvent(context, zone_id, adList);
    }

    public void onSetPartAd(Context context){
        setAdPart(context);
    }

    public void onNewAdFailed(Context context, int zone_id){
        // Falls back to the ads already stored for that zone, so listeners still receive a list.
        List<Ad> oldAdList = mdbManager.queryAdByID(zone_id);
        postAdListUpdateEvent(context, zone_id, oldAdList);
    }

    private void postAdListFailed(Context context, int zone_id){
        Intent getAdListFailed = new Intent();
        getAdListFailed.setAction(GET_AD_LIST_FAILED);
        getAdListFailed.putExtra("zone_id", zone_id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(getAdListFailed);
    }

    private void postAdListUpdateEvent(Context context, int zone_id, List<Ad> adList){
        Intent updateAction = new Intent();
        updateAction.setAction(UPDATE_AD_ACTION);
        updateAction.putExtra("zone_id", zone_id);
        // An empty list gets one placeholder ad with banner id -1, added into the caller's own
        // list, so receivers always find at least one entry. A null list is sent as a null extra.
        if(adList!=null && adList.size() == 0){
            Ad ad = new Ad();
            ad.setBanner_id(-1);
            ad.setUrl("http://");
            ad.setMd5("http://");
            adList.add(ad);
        }
        // The cast requires the runtime list to be an ArrayList, otherwise it throws.
        updateAction.putParcelableArrayListExtra(AD_LIST, (ArrayList) adList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateAction);
    }

    private void setAdPart(Context context){
        Intent updateAction = new Intent();
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateAction);
    }


    /**
     * The holder class builds the instance on first access to Init.
     */
    static class Init{
        private static AdManager instance = new AdManager();
    }



}
