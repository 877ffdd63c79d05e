/*
 * Gathers the user's owned question sets, courses and knowledge-point tree, filters them by a stat
 * type ("updnote", "favorited", "wrong", "mynote" and, for points, "done") using per-volume or
 * per-point progress counts, and sums those counts upward into set and chapter totals. The other
 * methods stand alone: access checks against qualifications and virtual goods, choosing a cache
 * directory, Glide image loading, hiding RecyclerView items, sizing tabs by reflection, a stored
 * client code and a URL built around it, and a WeChat install check. The class holds no state, so
 * each call rereads the data pool and reflects its contents at that moment.
 */
package cn.net.eldatia.zjt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import androidx.annotation.ColorInt;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.KonwledgeModel;
import cn.net.eldatia.zjt.model.NoteChapterBean;
import cn.net.eldatia.zjt.model.PointBean;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.model.QuestionVolumeBean;
import cn.net.eldatia.zjt.utils.glide.MySimpleTarget;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static helpers that read app data by path from Pdu.dataPool ("p.*" keys) and build views, URLs
 * and device identifiers from it.
 */
public class CommonUtil {

    /**
     * Serializes the three values into one JSON string with the keys unitKey, options and action;
     * options is embedded as fastjson renders that object.
     */
    public static String buildUnitJson(String unitKey, Object options, String action) {
        JSONObject jo = new JSONObject();
        jo.put("unitKey", unitKey);
        jo.put("options", options);
        jo.put("action", action);
        return jo.toJSONString();
    }

    /**
     * A null view, or one whose parent is not a ViewGroup, is left alone, so this can be called on
     * any view before it is added to a new parent.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
        }
    }

    /**
     * Builds the list for one stat type and subject in three steps: collect owned question sets,
     * convert owned courses into sets of type "cs", then attach per-volume counts and drop sets
     * whose total is not positive. Example: for type "wrong", a set with volumes A (wrong 2,
     * consolidate 1) and B (wrong 0) ends with wrong 2, consolidate 1 and only A in
     * questionVolumeBeanList.
     */
    public static List<QuestionSetBean> getQuestionSets(String type, String subjectKey) {
        List<QuestionSetBean> qsbList = new ArrayList<>();
        //课程相关信息
        JSONObject courses = Pdu.dataPool.getJsonObject("p.course");

        //用户套卷
        JSONArray qSKeys = JsonUtil.parseJsonArray(Pdu.dataPool.getString("p.user.virtual_goods.question_set"));
        //用户课程
        JSONArray csKeys = Pdu.dataPool.getJsonArray("p.user.virtual_goods.course");
        //用户的所有套卷各个卷做的情况的统计
        String volumeProcess = Pdu.dataPool.getString("p.user.process.exercise.set.volume");
        //全部套卷
        String qs = Pdu.dataPool.getString("p.question_set");
        //全部卷信息
        JSONObject qVolumes = JsonUtil.parseJsonObject(Pdu.dataPool.getString("p.question_volume"));

        JSONObject qsObj = JsonUtil.parseJsonObject(qs);
        if (qsObj != null) {
            // Every question set is visited, but only keys that appear in the user's owned
            // question_set array are kept; if that array is missing, none are kept.
            for (Map.Entry<String, Object> entry : qsObj.entrySet()) {
                String key = entry.getKey();
                boolean b = false;
                if (qSKeys != null) {
                    b = qSKeys.contains(key);
                }
                if (b) {
                    //用户拥有的套卷
                    JSONObject fieldObj = (JSONObject) entry.getValue();
                    QuestionSetBean qsb = fieldObj.toJavaObject(QuestionSetBean.class);
                    if (qsb.subject_key.contains(subjectKey)) {
                        qsbList.add(qsb);
                    }
                }
            }
        }

        if (csKeys != null) {
            for (int i = 0; i < csKeys.size(); i++) {
                // Each owned course key is looked up in p.course, and a key with no course entry
                // is skipped.
                JSONObject course = courses.getJSONObject(csKeys.getString(i));
                if (course != null) {
                    if (course.getJSONArray("subject_key").contains(subjectKey)) {
                        // A matching course is reshaped into a QuestionSetBean so the counting and
                        // filtering below treat courses and sets alike; its volume keys come from
                        // the course's qv array and its no from the course's qs field.
                        QuestionSetBean csToQS = new QuestionSetBean();
                        csToQS.type = "cs";
                        csToQS.name = course.getString("name");
                        csToQS.sg_key = course.getString("sg_key");
                        csToQS.sp_key = course.getString("sp_key");
                        csToQS.source_no = course.getString("source_no");
                        csToQS.summary = course.getString("summary");
                        csToQS.no = course.getString("qs");
                        csToQS.qv = course.getJSONArray("qv").toJavaList(String.class);
                        qsbList.add(csToQS);
                    }
                }
            }
        }

        JSONObject localVolumeProcess = JsonUtil.parseJsonObject(volumeProcess);

        if (localVolumeProcess != null) {
            for (int j = 0; j < qsbList.size(); j++) {
                QuestionSetBean qsb = qsbList.get(j);
                List<QuestionVolumeBean> qvbList = new ArrayList<>();
                // Volumes are scanned in qv order, and the first key with no entry in
                // p.question_volume ends the scan for this set, so later volumes of that set are
                // not counted.
                for (int k = 0; k < qsb.qv.size(); k++) {
                    String volumeKey = qsb.qv.get(k);
                    String localVolume = JsonUtil.getStringByPath(qVolumes, volumeKey);
                    if (TextUtils.isEmpty(localVolume)) {
                        break;
                    } else {
                        QuestionVolumeBean questionVolBean = JsonUtil.parseObject(localVolume, QuestionVolumeBean.class);
                        // A volume with no progress entry is skipped. Otherwise it is listed only
                        // when its count for the chosen type is above zero, and that count is also
                        // added to the set's total.
                        JSONObject perVolpro = localVolumeProcess.getJSONObject(volumeKey);
                        if (perVolpro != null) {
                            // A type outside these four cases adds no volumes here and removes no
                            // sets below, so every set is kept with an empty volume list.
                            switch (type) {
                                case "updnote":
                                    int updnote = perVolpro.getIntValue("updnoted");
                                    if (updnote > 0) {
                                        qsb.updnoted += updnote;
                                        questionVolBean.updnoted = updnote;
                                        qvbList.add(questionVolBean);
                                    }
                                    break;
                                case "favorited":
                                    int fv = perVolpro.getIntValue("favorited");
                                    if (fv > 0) {
                                        qsb.favorited += fv;
                                        questionVolBean.favorited = fv;
                                        qvbList.add(questionVolBean);
                                    }
                                    break;
                                case "wrong":
                                    int wr = perVolpro.getIntValue("wrong");
                                    if (wr > 0) {
                                        qsb.wrong += wr;
                                        questionVolBean.wrong = wr;
                                        // For "wrong", consolidate is summed as well, but only the
                                        // wrong count decides whether the volume is listed.
                                        int co = perVolpro.getIntValue("consolidate");
                                        qsb.consolidate += co;
                                        questionVolBean.consolidate = co;
                                        qvbList.add(questionVolBean);
                                    }
                                    break;
                                case "mynote":
                                    int n = perVolpro.getIntValue("noted");
                                    if (n > 0) {
                                        qsb.noted += n;
                                        questionVolBean.noted = n;
                                        qvbList.add(questionVolBean);
                                    }
                                    break;
                            }
                        }
                    }
                }
                qsb.questionVolumeBeanList = qvbList;

                //去掉没有的数据
                switch (type) {
                    case "updnote":
                        if (qsb.updnoted <= 0) {
                            // Removing at j and stepping j back makes the loop look at index j
                            // again, which now holds the next set after the list shifted left.
                            qsbList.remove(j);
                            j--;
                        }
                        break;
                    case "favorited":
                        if (qsb.favorited <= 0) {
                            qsbList.remove(j);
                            j--;
                        }
                        break;
                    case "wrong":
                        if (qsb.wrong <= 0) {
                            qsbList.remove(j);
                            j--;
                        }
                        break;
                    case "mynote":
                        if (qsb.noted <= 0) {
                            qsbList.remove(j);
                            j--;
                        }
                        break;
                }
            }
        } else {
            // With no volume progress record nothing can be counted, so all collected sets are
            // dropped and an empty list is returned.
            qsbList.clear();
        }
        return qsbList;
    }

    /**
     * Builds a filtered knowledge-point tree for type from p.point[pointKey] and the user's
     * per-point progress. It returns null when p.point is missing, when that entry has no points,
     * or, for the four counted types, when the chapter total is zero. The entry is wrapped as
     * {"point": ...} and re-parsed so that KonwledgeModel maps it into a list of PointBean. For
     * "done" no chapter total is added up, so the result is non-null even if every point was
     * removed.
     */
    public static NoteChapterBean getNoteChapter(String type, String pointKey) {
        NoteChapterBean noteChapterB = new NoteChapterBean();
        Map<String, Object> pointP = JsonUtil.parseObject(Pdu.dataPool.getString("p.point"), Map.class);
        Map<String, Object> ppp = new HashMap<>();
        if (pointP == null) {
            noteChapterB = null;
        } else {
            ppp.put("point", pointP.get(pointKey));
            KonwledgeModel point = JsonUtil.parseObject(new JSONObject(ppp).toJSONString(), KonwledgeModel.class);
            String kpLearn = Pdu.dataPool.getString("p.user.process.exercise.chapter.point");
            if (point.point == null || point.point.size() == 0) {
                noteChapterB = null;
            } else {
                // Without per-point progress, each node only gets a new Comprehensive and no
                // counts are read into the tree or into the chapter totals.
                if (!TextUtils.isEmpty(kpLearn)) {
                    JSONObject pointStats = JsonUtil.parseJsonObject(kpLearn);
                    // fillPointStats writes the counts into the tree in place, removes leaves with
                    // no stats entry, and adds the counts from every level into noteChapterB.
                    List<PointBean> points = fillPointStats(point.point, pointStats, type, noteChapterB);
                    point.point = points;
                } else {
                    initComprehensive(point.point);
                }
                // Only top-level points are filtered here, using their subtree totals in
                // comprehensive; nested children are kept as they are.
                for (int l = 0; l < point.point.size(); l++) {
                    PointBean pointModel = point.point.get(l);
                    switch (type) {
                        case "done":
                            if (pointModel.comprehensive.allDone == 0) {
                                point.point.remove(l);
                                l--;
                            }
                            break;
                        case "mynote"://我的笔记
                            if (pointModel.comprehensive.allNoted == 0) {
                                point.point.remove(l);
                                l--;
                            }
                            break;
                        case "updnote"://公开笔记
                            if (pointModel.comprehensive.allUpdnoted == 0) {
                                point.point.remove(l);
                                l--;
                            }
                            break;
                        case "favorited"://收藏的题
                            if (pointModel.comprehensive.allFavorited == 0) {
                                point.point.remove(l);
                                l--;
                            }
                            break;
                        case "wrong":
                            if (pointModel.comprehensive.allWrong == 0) {
                                point.point.remove(l);
                                l--;
                            }
                            break;

                    }
                }
                noteChapterB.point = point.point;
                int size = noteChapterB.point.size() - 1;
                if (size >= 0) {
                    // Only the last remaining top-level point is flagged as the end; an empty list
                    // flags nothing.
                    noteChapterB.point.get(size).isEnd = true;
                }
                // A zero chapter total for the selected type throws away the whole result; "done"
                // has no case here, so it never turns the result into null.
                switch (type) {
                    case "updnote"://公开笔记
                        if (noteChapterB.updnoted == 0) {
                            noteChapterB = null;
                        }
                        break;
                    case "favorited"://收藏
                        if (noteChapterB.favorited == 0) {
                            noteChapterB = null;
                        }
                        break;
                    case "wrong":
                        if (noteChapterB.wrong == 0) {
                            noteChapterB = null;
                        }
                        break;
                    case "mynote"://我的笔记
                        if (noteChapterB.noted == 0) {
                            noteChapterB = null;
                        }
                        break;
                }
            }

        }

        return noteChapterB;
    }

    /**
     * Walks the point tree depth first. For each node it copies the count for type from
     * pointStats[key], adds it to noteChapterB when one is passed, and removes leaf nodes that
     * have no stats entry. Each node then gets a comprehensive that holds its own counts plus the
     * sums of its children's comprehensive values. The list it was given is changed in place and
     * returned.
     */
    private static List<PointBean> fillPointStats(List<PointBean> list, JSONObject pointStats, String type, NoteChapterBean noteChapterB) {
        PointBean M;
        JSONObject point;
        for (int i = 0; i < list.size(); i++) {
            M = list.get(i);
            if (M.child != null) {
                // Children are handled first, so their comprehensive objects exist before the
                // parent sums them; noteChapterB is passed down so nested counts also reach the
                // chapter total.
                fillPointStats(M.child, pointStats, type, noteChapterB);
            }
            point = pointStats.getJSONObject(M.key);
            if (point != null) {
                int sliang;
                switch (type) {
                    case "done":
                        M.done = point.getIntValue("done");
                        break;
                    case "mynote"://我的笔记
                        M.noted = point.getIntValue("noted");
                        if (noteChapterB != null) {
                            sliang = M.noted;
                            noteChapterB.noted += sliang;
                        }
                        break;
                    case "updnote"://公开笔记
                        M.updnoted = point.getIntValue("updnoted");
                        if (noteChapterB != null) {
                            sliang = M.updnoted;
                            noteChapterB.updnoted += sliang;
                        }
                        break;
                    case "favorited"://收藏的题
                        M.favorited = point.getIntValue("favorited");
                        if (noteChapterB != null) {
                            sliang = M.favorited;
                            noteChapterB.favorited += sliang;
                        }
                        break;
                    case "wrong":
                        //错题
                        M.wrong = point.getIntValue("wrong");
                        //已巩固
                        M.consolidate = point.getIntValue("consolidate");
                        if (noteChapterB != null) {
                            sliang = M.wrong;
                            noteChapterB.wrong += sliang;
                            sliang = M.consolidate;
                            noteChapterB.consolidate += sliang;
                        }
                        break;
                }
            } else if (M.child == null) {
                // A node without stats is removed only if it is a leaf, since a parent must stay
                // for its counted children; i steps back so the shifted next element is not
                // skipped.
                list.remove(i);
                i--;
                continue;
            }
            // comprehensive is built only once; a node that already has one keeps it unchanged.
            if (M.comprehensive == null) {
                if (M.child != null) {
                    PointBean.Comprehensive comprehensive = new PointBean.Comprehensive();
                    // This second pass over the children passes a null chapter bean, so their
                    // counts are read again without being added to the chapter twice; the children
                    // already got comprehensive in the first pass, so it is not rebuilt.
                    List<PointBean> child = fillPointStats(M.child, pointStats, type, null);
                    for (int k = 0; k < child.size(); k++) {
                        comprehensive.allConsolidate += child.get(k).comprehensive.allConsolidate;
                        comprehensive.allDone += child.get(k).comprehensive.allDone;
                        comprehensive.allWrong += child.get(k).comprehensive.allWrong;
                        comprehensive.allUpdnoted += child.get(k).comprehensive.allUpdnoted;
                        comprehensive.allNoted += child.get(k).comprehensive.allNoted;
                        comprehensive.allFavorited += child.get(k).comprehensive.allFavorited;
                    }
                    // Example: a parent with wrong 1 whose two children have allWrong 2 and 3 ends
                    // with allWrong 6.
                    M.comprehensive = new PointBean.Comprehensive();
                    M.comprehensive.allConsolidate = M.consolidate + comprehensive.allConsolidate;
                    M.comprehensive.allDone = M.done + comprehensive.allDone;
                    M.comprehensive.allWrong = M.wrong + comprehensive.allWrong;
                    M.comprehensive.allUpdnoted = M.updnoted + comprehensive.allUpdnoted;
                    M.comprehensive.allNoted = M.noted + comprehensive.allNoted;
                    M.comprehensive.allFavorited = M.favorited + comprehensive.allFavorited;
                } else {
                    M.comprehensive = new PointBean.Comprehensive();
                    M.comprehensive.allConsolidate = M.consolidate;
                    M.comprehensive.allDone = M.done;
                    M.comprehensive.allNoted = M.noted;
                    M.comprehensive.allWrong = M.wrong;
                    M.comprehensive.allUpdnoted = M.updnoted;
                    M.comprehensive.allFavorited = M.favorited;
                }
            }
        }
        return list;
    }

    /**
     * Gives each node that lacks a comprehensive a new one, and descends into children only below
     * such nodes; a node that already has one is not walked further.
     */
    private static void initComprehensive(List<PointBean> pointBeanList) {
        for (int i = 0; i < pointBeanList.size(); i++) {
            PointBean perPointBean = pointBeanList.get(i);
            if (perPointBean.comprehensive == null) {
                perPointBean.comprehensive = new PointBean.Comprehensive();
                if (perPointBean.child != null) {
                    initComprehensive(perPointBean.child);
                }
            }
        }
    }


    /**
     * Returns a path ending in "/" and creates the directory if it is missing. When external
     * storage is mounted, the path is a hidden folder named after the package name plus "1000";
     * otherwise it is "1000/" under the app's internal cache directory.
     */
    public static String getAppCacheDir() {
        String sdPath;
        String env = Environment.MEDIA_MOUNTED;
        boolean sdCardExist = Environment.getExternalStorageState().equals(env);   //判断sd卡是否存在
        if (sdCardExist) {
            sdPath = getExternalStoragePath() + "/." + SkbApp.getInstance().getPackageName() + "1000/";//存放地址
            File f = new File(sdPath);//创建目录
            if (!f.exists()) {
                f.mkdirs(); //创建文件夹
            }
        } else {
            File cacheDir = SkbApp.getInstance().getCacheDir();
            sdPath = cacheDir.getAbsolutePath().toString() + "/1000/";//存放地址
            File f = new File(sdPath);//创建目录
            if (!f.exists()) {
                f.mkdirs(); //创建文件夹
            }
        }
        return sdPath;
    }

    /**
     * Returns the external storage root when the storage state equals MEDIA_MOUNTED.
     */
    public static String getExternalStoragePath() {
        String env = Environment.MEDIA_MOUNTED;
        boolean sdCardExist = Environment.getExternalStorageState().equals(env);   //判断sd卡是否存在
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir.toString();
    }

    /**
     * db is a JSON object with "icon" and "text". The icon string goes through iconResolver before
     * Glide loads it, and DiskCacheStrategy.DATA caches the downloaded original. The view is
     * inflated with a null root, so the layout's root params apply only once it is added to a
     * parent.
     */
    public static View createEmptyView(String db) {
        View view = View.inflate(SkbApp.getInstance(), R.layout.view_note_empty_zjt, null);
        ImageView iconV = (ImageView) view.findViewById(R.id.iv_icon);
        TextView textV = (TextView) view.findViewById(R.id.tv_empty);
        JSONObject t = JsonUtil.parseJsonObject(db);
        String src = JsonUtil.getStringByPath(t, "icon");
        src = SkbApp.style.iconStr(src);
        Glide.with(SkbApp.getInstance()).load(src).diskCacheStrategy(DiskCacheStrategy.DATA).into(iconV);
        textV.setText(JsonUtil.getStringByPath(t, "text"));
        return view;
    }

    /**
     * 判断是否可访问
     *
     * @param type 类型
     * @param id   编号
     */
    public static boolean isUsable(String type, String id) {
        // free 直接可用；product 查用户资格；identity、course 按关联编号递归判断

        String usability = Pdu.dataPool.getString("p." + type + "." + id + ".usability");
        String associatedNo = Pdu.dataPool.getString("p." + type + "." + id + ".associated_no");
        boolean res;
        // For "identity" and "course" the check recurses, using usability as the new type and
        // associated_no as the new id, until the chain reaches "free" or "product". Example: an
        // item marked "course" with associated_no 7 is usable when p.course.7.usability is "free",
        // or when it is "product" and 7 is in p.user.qualification.course.
        switch (usability) {
            case "free":
                res = true;
                break;
            case "product":
                // Qualification lists are keyed by type, and id must appear as an element of that
                // JSON array.
                String product = Pdu.dataPool.getString("p.user.qualification." + type);
                if (!TextUtils.isEmpty(product)) {
                    JSONArray jsonArr = JsonUtil.parseJsonArray(product);
                    res = jsonArr.contains(id);
                } else {
                    res = false;
                }
                break;
            case "identity":
            case "course":
                res = isUsable(usability, associatedNo);
                break;
            default:
                res = false;
        }
        return res;
    }

    /**
     * True only when virtual_goods_key is an element of the array stored at
     * p.user.virtual_goods.<virtual_goods>; if parsing yields null, the result is false.
     */
    public static boolean hasVirtualGoods(String virtual_goods, String virtual_goods_key) {
        JSONArray certificate = JsonUtil.parseJsonArray(Pdu.dataPool.getString("p.user.virtual_goods." + virtual_goods));
        return certificate != null && certificate.contains(virtual_goods_key);
    }

    /**
     * iV must hold at least one view, because the first view's application context scopes the
     * Glide request. MySimpleTarget receives the decoded bitmap together with deColor and all the
     * views.
     */
    public static void loadBitmapInto(String url, @ColorInt int deColor, ImageView... iV) {
        Glide.with(iV[0].getContext().getApplicationContext())
                .asBitmap()
                .load(url)
                .into(new MySimpleTarget(deColor, iV));
    }

    /**
     * Using the application context means the request is not tied to an activity's lifecycle.
     */
    public static void loadImage(String url, ImageView iV) {
        Glide.with(iV.getContext().getApplicationContext()).load(url).into(iV);
    }

    /**
     * 设置 item 是否可见，不可见时宽高设为 0。
     */
    public static void setViewVisible(boolean visible, ViewGroup viewGroup) {
        // The cast requires viewGroup to be laid out by a RecyclerView, otherwise a
        // ClassCastException is thrown.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewGroup.getLayoutParams();
        if (visible) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            viewGroup.setVisibility(View.VISIBLE);

        } else {
            viewGroup.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        // The params are set back so the changed sizes trigger a new layout pass.
        viewGroup.setLayoutParams(layoutParams);
    }

    /**
     * Returns an identifier kept in the "commoninfo" preferences. On the first call it takes the
     * telephony device id, falls back to Settings.Secure.ANDROID_ID, and saves the result. A null
     * context yields "". A stored all-digit code equal to zero, such as "000", gets the device
     * model prepended on every call, while the stored value stays without the prefix.
     */
    public static String getClientCode(Context context) {
        String clientcode;
        if (context == null) {
            clientcode = "";
        } else {
            SharedPreferences commoninfo = context.getSharedPreferences("commoninfo", Context.MODE_PRIVATE);
            clientcode = commoninfo.getString("clientcode", "");
            if (clientcode.equals("")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getDeviceId() != null) {
                    // 设备id
                    clientcode = tm.getDeviceId();
                } else {
                    // 如果没有获取到设备id，取系统表里的安卓id
                    clientcode = android.provider.Settings.Secure.getString(
                            context.getApplicationContext().getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                }
                commoninfo.edit().putString("clientcode", clientcode).apply();
            }
            if (isNumeric(clientcode) && Long.valueOf(clientcode) == 0) {
                clientcode = getDeviceModel() + clientcode;
            }
        }
        return clientcode;
    }

    /**
     * True when every character of str is an ASCII digit 0-9.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Posted so it runs after tabLayout has created and laid out its tab views. It reads each
     * tab's private textView (or mTextView) field by reflection. If neither field is present,
     * processing stops at that tab and the exception is only printed.
     */
    public static void adjustTabPadding(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // TabLayout 的第一个子 View 是放各个 tab 的 LinearLayout
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    // 10 dp, converted to pixels, becomes each tab's left and right margin.
                    int padding = DensityUtil.dip2px(tabLayout.getContext(), 10);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field textViewField = findTabTextViewField(tabView.getClass());
                        textViewField.setAccessible(true);

                        TextView mTextView = (TextView) textViewField.get(tabView);

                        // Clearing the tab view's own padding lets its width be set to exactly the
                        // text width.
                        tabView.setPadding(0, 0, 0, 0);

                        // tab 宽度取文字宽度
                        int width = mTextView.getWidth();
                        // A text view that has not been laid out yet reports width 0, so it is
                        // measured unconstrained to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为padding
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tries the field name textView first and then mTextView; if both are absent, the second
     * NoSuchFieldException reaches the caller. Only fields declared on the given class are
     * searched, not those of its superclasses.
     */
    private static Field findTabTextViewField(Class<?> tabViewClass) throws NoSuchFieldException {
        try {
            return tabViewClass.getDeclaredField("textView");
        } catch (NoSuchFieldException e) {
            return tabViewClass.getDeclaredField("mTextView");
        }
    }

    /**
     * Appends a query string with fixed appkey and ver values, the client code from getClientCode,
     * and wx_no under the parameter name wb_no. initUrl is expected to have no query part, since
     * "?" is always appended.
     */
    public static String buildUrlWithParams(Context context, String initUrl, String wx_no) {
        StringBuilder sb = new StringBuilder(initUrl);
        sb.append("?appkey=APP_KEY_PLACEHOLDER&clientcode=" + getClientCode(context) + "&ver=a_1.0.0.0&wb_no=" + wx_no);
        return sb.toString();
    }

    /**
     * First asks the WeChat open SDK, created with an empty app id, whether the app is installed
     * and supports an API level above zero. If not, it scans the installed packages for
     * com.tencent.mm, ignoring case.
     */
    public static boolean isWeChatInstalled(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "");
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0) {
            return true;
        } else {
            final PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
    
    public static String queryCnoParam(String appkey, String cno) {
        // Delegates to dataPool.setValueByPath with appkey, the path options.constructParam.cno
        // and cno, and returns the string that call produces.
        return Pdu.dataPool.setValueByPath(appkey, "options.constructParam.cno", cno);
    }
}
