/*
 * Wraps the app's SQLite helper in SqlBrite and gives one place to read and write cached API
 * responses, local and library file records, scanned images with their groups, and ad records with
 * their impression and click counters. Methods returning Observable use createQuery, run on the io
 * scheduler, deliver on the Android main thread, and emit again whenever a write through this same
 * wrapper touches the table they watch. The other methods run on the caller's thread; synchronous
 * reads copy what they need out of a Cursor and then close it with closeCursor. Scanned images
 * live in scanfile and groups in scanfilegroup, and scan_map links the two with a position inside
 * each group. The two ad counter methods share one ReentrantLock, and most ad methods catch and
 * discard exceptions, so failures there are silent.
 */
package cn.edu.brarador.cqutprint.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.edu.brarador.cqutprint.api.domain.Content;
import cn.edu.brarador.cqutprint.api.domain.LocalFile;
import cn.edu.brarador.cqutprint.module.ad.domain.Ad;
import cn.edu.brarador.cqutprint.module.ad.domain.AdInfo;
import cn.edu.brarador.cqutprint.module.copy.ImageClipinfo;
import cn.edu.brarador.cqutprint.module.copy.ImageGroup;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One instance per injection component, so every caller shares the same wrapper and the same lock.
 */
@Singleton
public class DbManager {
    /**
     * All reads and writes go through this wrapper so that its writes notify the reactive queries
     * created on it.
     */
    private BriteDatabase briteDatabase;


    @Inject
    public DbManager(Context context) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        // Change notifications from the wrapped helper run on the io scheduler.
        briteDatabase = SqlBrite.create(new SqlBrite.Logger() {
            @Override
            public void log(String message) {
            }
        }).wrapDatabaseHelper(dbHelper, Schedulers.io());
        // Logging is switched on, but the logger above has an empty body, so its messages are
        // dropped.
        briteDatabase.setLoggingEnabled(true);
    }

    public void closeDB() {
        if (briteDatabase != null) {
            briteDatabase.close();
        }
    }



    /**
     * Each call adds a new cached row for the interface name; older rows for that name are kept,
     * not replaced.
     */
    public void insertContent(String interfaceName, String contentString) {
        ContentValues values = new ContentValues();
        values.put("content", contentString);
        values.put("interface_name", interfaceName);
        // Both timestamps come from one clock reading and are stored as text; while the values
        // have the same number of digits, the text order used by getContent matches numeric order.
        long currentTimeMillis = System.currentTimeMillis();
        values.put("updateAt", currentTimeMillis + "");
        values.put("createAt", currentTimeMillis + "");
        briteDatabase.insert("content", values);
    }

    /**
     * Emits every cached row for the interface, newest first, and emits again after each write to
     * content made through this wrapper; callers wanting only the latest row read the first
     * element.
     */
    public Observable<List<Content>> getContent(String interfaceName) {

        return briteDatabase.createQuery("content", "select * from content where interface_name = ? order by createAt desc", interfaceName)
                .mapToList(DBHelper.Content_MAPPER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Emits all file rows, most recently modified first.
     */
    public Observable<List<LocalFile>> getLocalFile() {

        return briteDatabase.createQuery("file","select * from file order by file_lastmodify_time desc")
                .mapToList(DBHelper.LOCAL_FIEL_MAPPER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }


    public void insertLocalFile(ContentValues values) {
        briteDatabase.insert("file", values);
    }

    /**
     * Checks only whether a row with both this hash and this path exists; the returned LocalFile
     * carries just the exist flag, with no column values.
     */
    public LocalFile queryByMD5AndPath(String md5, String path) {

        Cursor cursor = briteDatabase.query("select * from file where file_md5 = ? and file_path = ?", md5, path);
        LocalFile localFile = new LocalFile();
        if (cursor.moveToNext()) {
            localFile.setExist(true);
        } else {
            localFile.setExist(false);
        }
        closeCursor(cursor);
        return localFile;
    }

    public void deleteFileByMD5(String md5) {
        briteDatabase.delete("file", "md5 = ?", md5);
    }

    /**
     * Runs one update per ContentValues with the same where clause, in argument order, so a column
     * set by a later entry overwrites an earlier one; with no arguments nothing is written.
     */
    public void updateFileByMd5(String md5, ContentValues... args) {
        for (int i = 0; i < args.length; i++) {
            briteDatabase.update("file", args[i], "md5 = ?", new String[]{md5});
        }
    }

    /**
     * Reads the lib table, not file; on a match the path and object key come from the first row,
     * otherwise only exist is set, to false.
     */
    public LocalFile queryByObjectKey(String object_key) {

        Cursor cursor = briteDatabase.query("select * from lib where file_object_key = ?", object_key);
        LocalFile localFile = new LocalFile();
        if (cursor.moveToNext()) {
            localFile.setFile_path(cursor.getString(cursor.getColumnIndex("file_path")));
            localFile.setFile_object_key(cursor.getString(cursor.getColumnIndex("file_object_key")));
            localFile.setExist(true);
        } else {
            localFile.setExist(false);
        }
        closeCursor(cursor);
        return localFile;
    }

    public void insertLibFile(ContentValues contentValues) {
        briteDatabase.insert("lib", contentValues);
    }

    public void deleteFileByObjectKey(String object_key) {
        briteDatabase.delete("lib", "file_object_key = ?", object_key);
    }

    /**
     * Only fileid and name are written here; the rotation is set later through rotateImageById.
     */
    public void insertScanFile(ImageClipinfo imageClipinfo) {
        ContentValues values = new ContentValues();
        values.put("fileid", imageClipinfo.getFileid());
        values.put("name", imageClipinfo.getName());
        briteDatabase.insert("scanfile", values);
    }

    /**
     * Insert failures are printed and swallowed, so the caller gets no signal.
     */
    public void insertScanFileGroup(ImageGroup imageGroup) {
        try {
            ContentValues values = new ContentValues();
            values.put("groupid", imageGroup.getGroupid());
            values.put("groupname", imageGroup.getName());
            values.put("grouptime", imageGroup.getTime());
            values.put("user_id", imageGroup.getUserid());
            briteDatabase.insert("scanfilegroup", values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one link row to scan_map, placing the file at position order within the group; the same
     * file can be linked into several groups.
     */
    public void insertScanMap(int fileid, int groupid, int order) {
        try {
            ContentValues values = new ContentValues();
            values.put("map_groupid", groupid);
            values.put("map_fileid", fileid);
            values.put("map_order", order);
            briteDatabase.insert("scan_map", values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Copies every link of the listed groups into imageGroup's group, numbering map_order from 0;
     * the source groups and their links stay in place, and exceptions are swallowed.
     */
    public void mergeGroups(List<Integer> groupids, ImageGroup imageGroup) {
        try {
            //需要关闭本地cursor连接
            String sqlStr = "";
            int order = 0;
            // Builds the id list: for example [3, 7] gives "3,7,", and the trailing comma is cut
            // below to give "3,7" for the IN clause.
            for (int i = 0; i < groupids.size(); i++) {
                sqlStr += String.valueOf(groupids.get(i)) + ",";
            }
            // This step is skipped for an empty list, because there is no comma to cut.
            if (sqlStr.length() > 0) {
                sqlStr = sqlStr.substring(0, sqlStr.lastIndexOf(","));
            }
            String mapSql = "select * from scan_map where  map_groupid IN (" + sqlStr + ")";
            Cursor cursor = briteDatabase.query(mapSql);
            // The query has no ORDER BY, so the new positions follow the order in which SQLite
            // returns the rows.
            while (cursor.moveToNext()) {
                int fileid = cursor.getInt(cursor.getColumnIndexOrThrow("map_fileid"));
                ContentValues values = new ContentValues();
                values.put("map_groupid", imageGroup.getGroupid());
                values.put("map_fileid", fileid);
                values.put("map_order", order);
                briteDatabase.insert("scan_map", values);
                // Each copied link takes the next position, so source groups with 2 and 3 pages
                // end up at orders 0 to 4.
                order++;
            }
            closeCursor(cursor);
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the rotation for one image, which is read back as the rotate field of thumbnails in
     * getImageClipinfoOfOneGroup.
     */
    public void rotateImageById(int imageid, int rotate) {
        ContentValues values = new ContentValues();
        values.put("rotate", rotate);
        briteDatabase.update("scanfile", values, "fileid = ?", new String[]{imageid + ""});
    }

    /**
     * True when at least one scanfile row was removed; links in scan_map are not touched here.
     */
    public boolean deleteImageInfoByID(int imageinfoid) {
        return briteDatabase.delete("scanfile", "fileid = ?", imageinfoid + "") > 0;
    }

    /**
     * Despite the name, emits a list of groups, each with its page count and a single thumbnail
     * image, and runs again whenever scanfilegroup changes through this wrapper.
     */
    public Observable<List<ImageGroup>> getImageClipinfoOfOneGroup(final int userid) {

        return briteDatabase.createQuery("scanfilegroup", "select * from scanfilegroup order by grouptime DESC")
                .flatMap(new Func1<SqlBrite.Query, Observable<List<ImageGroup>>>() {
                    @Override
                    public Observable<List<ImageGroup>> call(final SqlBrite.Query imageGroupQuery) {
                        return Observable.create(new Observable.OnSubscribe<List<ImageGroup>>() {
                            @Override
                            public void call(Subscriber<? super List<ImageGroup>> subscriber) {
                                // The Query only signals a change; run() executes the SQL now, on
                                // the io thread chosen by subscribeOn.
                                final Cursor groupCursor = imageGroupQuery.run();
                                List<ImageGroup> groupList = new ArrayList<>();
                                while (groupCursor.moveToNext()) {
                                    ImageGroup imageGroup = DBHelper.SCAN_FILE_GROUP_MAPPER.call(groupCursor);
                                    String countmapsql = "select * from scan_map where map_groupid = ?";
                                    Cursor mapcount = briteDatabase.query(countmapsql, imageGroup.getGroupid() + "");
                                    // The page count is the number of scan_map rows for the group,
                                    // counted before the user filter below is applied.
                                    int countpages = mapcount.getCount();
                                    closeCursor(mapcount);
                                    imageGroup.setPages(countpages);
                                    if (groupCursor != null) {
                                        //获取缩略图
                                        String mapsql = "select * from scan_map INNER JOIN scanfile,scanfilegroup where map_groupid = ? and map_fileid = fileid and map_groupid = groupid and user_id = " + userid + " LIMIT 1";
                                        // LIMIT 1 keeps the first joined row as the thumbnail; a
                                        // group joins the list only when such a row exists, so
                                        // groups with no images or with another user_id are left
                                        // out.
                                        Cursor cursor = briteDatabase.query(mapsql, imageGroup.getGroupid() + "");
                                        if (cursor.moveToNext()) {
                                            ImageClipinfo imageClipinfo = new ImageClipinfo();
                                            imageClipinfo.setMap_id(cursor.getInt(cursor.getColumnIndexOrThrow("map_id")));
                                            imageClipinfo.setFileid(cursor.getInt(cursor.getColumnIndexOrThrow("fileid")));
                                            imageClipinfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                                            imageClipinfo.setRotate(cursor.getInt(cursor.getColumnIndexOrThrow("rotate")));
                                            imageGroup.setImages(new ArrayList<ImageClipinfo>());
                                            imageGroup.getImages().add(imageClipinfo);
                                            groupList.add(imageGroup);
                                        }
                                        closeCursor(cursor);
                                    }
                                }
                                // The whole list is emitted once per change, after every group has
                                // been read.
                                subscriber.onNext(groupList);
                                closeCursor(groupCursor);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the group's images in map_order; it watches only scanfile, so a write that changes
     * only scan_map does not make it emit again.
     */
    public Observable<List<ImageClipinfo>> getImageInfoByGroupID(int groupid) {
        return briteDatabase.createQuery("scanfile", "select * from scanfile INNER JOIN scan_map where map_groupid = ? and fileid = map_fileid order by map_order", groupid + "")
                .mapToList(DBHelper.SCAN_FILE_MAPPER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns every scanfile row, whatever its group or user.
     */
    public Observable<List<ImageClipinfo>> getAllImageClipinfo() {
        return briteDatabase.createQuery("scanfile", "select * from scanfile")
                .mapToList(DBHelper.SCAN_FILE_MAPPER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Returns null when no group has this id; user_id is not read into the result.
     */
    public ImageGroup getGroupByID(int groupid) {
        Cursor cursor = null;
        try {
            cursor = briteDatabase.query("select * from scanfilegroup where groupid = ?", groupid + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cursor.moveToNext()) {
            ImageGroup imageGroup = new ImageGroup();
            imageGroup.setGroupid(cursor.getInt(cursor.getColumnIndexOrThrow("groupid")));
            imageGroup.setName(cursor.getString(cursor.getColumnIndexOrThrow("groupname")));
            imageGroup.setTime(cursor.getString(cursor.getColumnIndexOrThrow("grouptime")));
            closeCursor(cursor);
            return imageGroup;
        }
        closeCursor(cursor);
        return null;
    }


    public void deleteImageMapByID(int maid) {
        briteDatabase.delete("scan_map", "map_id = ?", maid + "");
    }

    /**
     * Removes the file from one group only; its links in other groups and its scanfile row stay.
     */
    public void deleteImageMapByFileid(int groupid, int fileid) {
        briteDatabase.delete("scan_map", "map_fileid = ? and map_groupid = ?", fileid + "", groupid + "");
    }

    /**
     * Only the group row is removed; this method leaves its scan_map links in place.
     */
    public void deleteGroup(int groupid) {
        briteDatabase.delete("scanfilegroup", "groupid = ?", groupid + "");
    }

    /**
     * Rewrites the name and time of the row with the group's id; user_id is left as it was.
     */
    public void updateImageGroup(ImageGroup imageGroup) {
        ContentValues values = new ContentValues();
        int groupID = imageGroup.getGroupid();
        values.put("groupname", imageGroup.getName());
        values.put("grouptime", imageGroup.getTime());
        briteDatabase.update("scanfilegroup", values, "groupid = ?", new String[]{groupID + ""});
    }

    /**
     * Accepts null and already closed cursors, so callers can call it on any path.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * 广告插入
     */
    public synchronized void insertAd(Ad ad) {
        // The method is synchronized on this instance, so concurrent inserts run one at a time;
        // any exception is discarded.
        try {
            ContentValues values = new ContentValues();
            values.put("banner_id", ad.getBanner_id());
            values.put("zone_id", ad.getZone_id());
            values.put("url", ad.getUrl());
            values.put("nexturl", ad.getNexturl());
            values.put("md5", ad.getMd5());
            briteDatabase.insert("advertisement", values);
        } catch (Exception e) {
        }

    }

    /**
     * 通过两个id获得一个广告对象
     */
    public Ad queryAdByID(int zoneID, int bannerID) {
        // Returns null when no row matches both ids; the zone and banner ids come from the
        // arguments and the rest from the first matching row.
        Cursor cursor = briteDatabase.query("select * from advertisement where zone_id = ? and banner_id = ?", zoneID + "", bannerID + "");
        Ad ad = null;
        if (cursor.moveToNext()) {
            ad = new Ad();
            ad.setZone_id(zoneID);
            ad.setBanner_id(bannerID);
            ad.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            ad.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
            ad.setNexturl(cursor.getString(cursor.getColumnIndexOrThrow("nexturl")));
            ad.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        }

        closeCursor(cursor);
        return ad;
    }


    /**
     * 通过zone id 查找所有的广告
     */
    public List<Ad> queryAdByID(int zoneID) {
        // An empty list is returned both when the zone has no ads and when the query fails.
        List<Ad> list=new ArrayList<>();

        try {
            Cursor query = briteDatabase.query("select * from advertisement where zone_id = ?", zoneID + "");

            while (query.moveToNext()) {
                Ad ad=new Ad();
                ad.setId(query.getInt(query.getColumnIndex("id")));
                ad.setZone_id(query.getInt(query.getColumnIndex("zone_id")));
                ad.setBanner_id(query.getInt(query.getColumnIndex("banner_id")));
                ad.setNexturl(query.getString(query.getColumnIndex("nexturl")));
                ad.setMd5(query.getString(query.getColumnIndex("md5")));
                ad.setUrl(query.getString(query.getColumnIndex("url")));
                list.add(ad);
            }
            closeCursor(query);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 更新一个广告的信息
     */
    public void updateAdByID(Ad ad) {
        // Matches on the row id only and rewrites md5, nexturl and url; the zone and banner ids
        // are kept.
        try {
            ContentValues values = new ContentValues();
            values.put("md5", ad.getMd5());
            values.put("nexturl", ad.getNexturl());
            values.put("url", ad.getUrl());
            briteDatabase.update("advertisement", values, "id = ?", new String[]{ad.getId() + ""});
        } catch (Exception e) {
        }

    }

    public List<Ad> queryAllAd() {
        ArrayList<Ad>ads=new ArrayList<>();
        Cursor query = null;
        try {
            query = briteDatabase.query("");
            while (query != null && query.moveToNext()) {
                Ad ad=new Ad();
                ad.setId(query.getInt(query.getColumnIndex("")));

            }
            closeCursor(query);
        } catch (Exception e) {
        }
        return ads;
    }




    public void insertAdInfo(AdInfo.AdInfoBean adInfoBean) {
        try {
            // Only the two ids are written; impression_count, click_count and updated are not set
            // here.
            ContentValues values = new ContentValues();
            values.put("info_banner_id", adInfoBean.getBanner_id());
            values.put("info_zone_id", adInfoBean.getZone_id());
            briteDatabase.insert("advertisement_info", values);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the zone's ads whose banner id is not in the comma list; zone "2" with " 4, 9,,12"
     * binds 4, 9, 12 and 2 to "banner_id NOT IN (?,?,?) and zone_id = ?".
     */
    public void deleteAdNotUsed(String zoneID,String bannerIDs){
        try{
            List<String> args = splitIds(bannerIDs);
            String where = "banner_id NOT IN (" + placeholders(args.size()) + ") and zone_id = ?";
            // The zone id is appended after the placeholders are counted, so it binds to the final
            // "?".
            args.add(zoneID);
            briteDatabase.delete("advertisement", where, args.toArray(new String[args.size()]));
        }catch (Exception e){
        }

    }

    /**
     * Does the same pruning as deleteAdNotUsed, on the counter table advertisement_info.
     */
    public void deleteAdInfo(String zoneID,String bannerIDs){
        try{
            List<String> args = splitIds(bannerIDs);
            String where = "info_banner_id NOT IN (" + placeholders(args.size()) + ") and info_zone_id = ?";
            args.add(zoneID);
            briteDatabase.delete("advertisement_info", where, args.toArray(new String[args.size()]));
        }catch (Exception e){

        }
    }

    /**
     * Adds one impression, or one click when isClick is true, to the matching counter row and sets
     * updated to 1 so that queryAdInfoUpdated picks it up.
     */
    public void updateAdInfoById(int zoneID, int bannerID, boolean isClick) {

        try {
            // Shares the lock with resetAdInfoByID, so an increment and a reset from this instance
            // cannot interleave.
            lock.lock();
            String sql;
            if (!isClick) {
                sql = "update advertisement_info set impression_count = impression_count + 1,updated = 1 where info_zone_id = " + zoneID + " and info_banner_id = " + bannerID;
            } else {
                sql = "update advertisement_info set click_count = click_count+1,updated = 1 where info_zone_id = " + zoneID + " and info_banner_id = " + bannerID;
            }
            briteDatabase.execute(sql);
        } catch (Exception e) {
        }finally {
            lock.unlock();
        }


    }

    /**
     * Zeroes both counters and clears updated for one zone and banner pair, which drops that row
     * from queryAdInfoUpdated until it is counted again.
     */
    public void resetAdInfoByID(int zoneID, int bannerID) {

        try {
            lock.lock();
            ContentValues values = new ContentValues();
            values.put("impression_count", 0);
            values.put("click_count", 0);
            values.put("updated", 0);
            briteDatabase.update("advertisement_info", values, "info_zone_id = ? and info_banner_id = ?", new String[]{zoneID + "", bannerID + ""});
        } catch (Exception e) {
        }finally {
            lock.unlock();
        }

    }

    /**
     * Collects the counters of each row flagged updated = 1; the list is empty when there are no
     * such rows or the query fails.
     */
    public List<AdInfo.AdInfoBean> queryAdInfoUpdated() {
        List<AdInfo.AdInfoBean> adInfoBeans = new ArrayList<>();
        try {
            Cursor query = briteDatabase.query("select * from advertisement_info where updated = ?", 1 + "");
            while (query != null && query.moveToNext()) {
                AdInfo.AdInfoBean adInfoBean = new AdInfo.AdInfoBean();
                int zoneID = query.getInt(query.getColumnIndexOrThrow("info_zone_id"));
                int bannerID = query.getInt(query.getColumnIndexOrThrow("info_banner_id"));
                int impressionCount = query.getInt(query.getColumnIndexOrThrow("impression_count"));
                int clickCount = query.getInt(query.getColumnIndexOrThrow("click_count"));
                adInfoBean.setBanner_id(bannerID);
                adInfoBean.setClick_count(clickCount);
                adInfoBean.setImpression_count(impressionCount);
                adInfoBean.setZone_id(zoneID);
                adInfoBeans.add(adInfoBean);
            }
            closeCursor(query);
        } catch (Exception e) {
        }
        return adInfoBeans;
    }

    /**
     * Splits on commas, trims each piece and drops blank ones; null gives an empty list. The list
     * is mutable, which callers need in order to append the zone id.
     */
    private static List<String> splitIds(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                String trimmed = id.trim();
                if (!trimmed.isEmpty()) {
                    list.add(trimmed);
                }
            }
        }
        return list;
    }

    /**
     * Joins one "?" per id with commas: 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Used only by updateAdInfoById and resetAdInfoByID, and separate from the monitor that
     * insertAd synchronizes on.
     */
    private ReentrantLock lock=new ReentrantLock();
}
