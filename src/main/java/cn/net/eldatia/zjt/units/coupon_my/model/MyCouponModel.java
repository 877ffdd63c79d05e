/*
 * Picks coupons from the pool list under "p.user.coupon" for one product: getData keeps the unused
 * ones whose pd_to time has not passed, and the other methods also check each coupon's range of
 * item ids, product types and tags against the product. getDataByIsAdd sorts matching coupons into
 * the caller's addArray (superposition "1") or noAddArray, with discount coupons at the front and
 * cash coupons at the back. getTotalArray then joins the two lists. Both arrays are shared state
 * and are only appended to, never cleared. getDataByType and productCanUseCoupon apply range rules
 * to one coupon type or to a given list, and checkPossessCoupon looks up a coupon by tid.
 */
package cn.net.eldatia.zjt.units.coupon_my.model;

import cn.net.dratelix.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filters and groups the user's coupons kept in Pdu.dataPool under "p.user.coupon" for one product.
 * addArray and noAddArray must be set before getDataByIsAdd or getTotalArray runs.
 */
public class MyCouponModel {

    /**
     * Coupons with superposition "1" that fit the product, filled by getDataByIsAdd; only
     * setAddArray assigns it, so the caller owns the array and sees every addition.
     */
    private JSONArray addArray;
    /**
     * Same role as addArray for coupons whose superposition is any value other than "1".
     */
    private JSONArray noAddArray;

    /**
     * Builds a fresh array on each call, so adding to or removing from the result leaves the
     * pool's list as it was.
     */
    public JSONArray getData () {
        JSONArray tempData = new JSONArray ();
        JSONArray jsonArray = Pdu.dataPool.getJsonArray ("p.user.coupon");
        for (int i = 0; i < jsonArray.size (); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject (i);
            if (jsonObject.getIntValue ("used") == 0) {// 过滤掉已使用的优惠券
                // pd_to is in seconds and the clock in milliseconds, hence the factor of 1000;
                // e.g. pd_to 1000 becomes 1000000 ms and the coupon is kept only while the current
                // time is below that. A missing pd_to reads as 0 and drops the coupon.
                if (jsonObject.getLongValue ("pd_to") * 1000 > System.currentTimeMillis ()) {// 过滤掉过期的优惠券
                    tempData.add (jsonObject);
                }
            }
        }
        return tempData;
    }

    public JSONArray getAddArray () {
        return addArray;
    }

    public void setAddArray (JSONArray addArray) {
        this.addArray = addArray;
    }

    public JSONArray getNoAddArray () {
        return noAddArray;
    }

    public void setNoAddArray (JSONArray noAddArray) {
        this.noAddArray = noAddArray;
    }

    /**
     * Sends each unused, unexpired coupon in tempData to addArrayData with addArray or noAddArray,
     * depending on superposition, for product pId with tags pTags. The used and pd_to checks
     * repeat getData's, so tempData need not be pre-filtered. Coupons whose type is neither "cash"
     * nor "disc" are skipped. Nothing is cleared first, but addArrayData's contains check keeps a
     * coupon already present from being added twice.
     */
    public void getDataByIsAdd (JSONArray tempData, String pId, JSONArray pTags) {
        for (int i = 0; i < tempData.size (); i++) {
            JSONObject jsonObject = tempData.getJSONObject (i);
            if (jsonObject.getIntValue ("used") == 0) {// 过滤掉已使用的优惠券
                if (jsonObject.getLongValue ("pd_to") * 1000 > System.currentTimeMillis ()) {// 过滤掉过期的优惠券
                    String superposition = jsonObject.getString ("superposition");
                    String type = jsonObject.getString ("type");
                    // Only the exact string "1" counts as stackable; superposition and type must
                    // be present on every unused unexpired coupon, since equals is called on them.
                    if (superposition.equals ("1")) {
                        // 优惠券可叠加
                        if (type.equals ("cash")) {// 代金券
                            addArrayData (true, jsonObject, addArray, pTags, pId);
                        }
                        if (type.equals ("disc")) {// 折扣券
                            addArrayData (false, jsonObject, addArray, pTags, pId);
                        }
                    } else {
                        // 优惠券不可叠加
                        if (type.equals ("cash")) {// 代金券
                            addArrayData (true, jsonObject, noAddArray, pTags, pId);
                        }
                        if (type.equals ("disc")) {// 折扣券
                            addArrayData (false, jsonObject, noAddArray, pTags, pId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the coupon to array when its range admits the product, with discounts inserted at index
     * 0 and cash coupons appended, so discounts lead and the latest-added discount comes first.
     * The range object and its item, type and tag lists must all be present.
     */
    private void addArrayData (boolean isCash, JSONObject jsonObject, JSONArray array, JSONArray pTags, String pId) {
        JSONArray items = jsonObject.getJSONObject ("range").getJSONArray ("item");
        JSONArray types = jsonObject.getJSONObject ("range").getJSONArray ("type");
        JSONArray tags = jsonObject.getJSONObject ("range").getJSONArray ("tag");
        // Example: range {item:[], type:["course"], tag:["a"]} with pId "c12" and pTags ["b"]
        // skips this branch and the item branch, passes the type check, but shares no tag, so
        // nothing is added; with pTags [] it would be added.
        if (items.size () == 0 && types.size () == 0 && tags.size () == 0) {
            // 所有商品可以使用此优惠券
            if (!array.contains (jsonObject)) {
                if (isCash) {
                    array.add (jsonObject);
                } else {
                    array.add (0, jsonObject);
                }
            }
        } else if (items.size () > 0) {
            // 只有某几个商品可以使用此优惠券  当前商品在该范围内
            if (items.contains (pId)) {
                if (!array.contains (jsonObject)) {
                    if (isCash) {
                        array.add (jsonObject);
                    } else {
                        array.add (0, jsonObject);
                    }
                }
            }
        } else if (types.size () > 0) {
            // 限制了某个分类的商品可以使用此优惠券 该类型匹配
            if (types.contains (getCouponType (pId))) {
                // 优惠券同时限制了tag
                if (tags.size () > 0) {
                    // 当前商品添加了tags
                    if (pTags.size () > 0) {
                        if (intersect (tags, pTags)) {// 优惠券支持的tag与商品的tag 有交集
                            if (!array.contains (jsonObject)) {
                                if (isCash) {
                                    array.add (jsonObject);
                                } else {
                                    array.add (0, jsonObject);
                                }
                            }
                        }
                    } else {
                        // 当前商品还未添加tag
                        if (!array.contains (jsonObject)) {
                            if (isCash) {
                                array.add (jsonObject);
                            } else {
                                array.add (0, jsonObject);
                            }
                        }
                    }
                } else {
                    // 优惠券未限制tag
                    if (!array.contains (jsonObject)) {
                        if (isCash) {
                            array.add (jsonObject);
                        } else {
                            array.add (0, jsonObject);
                        }
                    }
                }
            }
        } else {
            // 优惠券只限定了某几个tag
            if (pTags.size () > 0) { // 当前商品已经添加了tag
                if (intersect (tags, pTags)) {// 优惠券支持的tag与商品的tag 有交集
                    if (!array.contains (jsonObject)) {
                        if (isCash) {
                            array.add (jsonObject);
                        } else {
                            array.add (0, jsonObject);
                        }
                    }
                }
            } else {
                // 当前商品还没有添加tag
                if (!array.contains (jsonObject)) {
                    if (isCash) {
                        array.add (jsonObject);
                    } else {
                        array.add (0, jsonObject);
                    }
                }
            }
        }
    }

    /**
     * Unlike getDataByIsAdd, this scans the pool itself, not tempData. It appends to tempData
     * every unused, unexpired coupon of the given type whose range admits pId, using
     * addArrayData's range rules but no ordering by kind. The caller's tempData is changed in
     * place and also returned, and coupons it already holds are not added again.
     */
    public JSONArray getDataByType (JSONArray tempData, String pId, String type, JSONArray pTags) {
        JSONArray jsonArray = Pdu.dataPool.getJsonArray ("p.user.coupon");
        for (int i = 0; i < jsonArray.size (); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject (i);
            if (jsonObject.getIntValue ("used") == 0) {// 过滤掉已使用的优惠券
                if (jsonObject.getLongValue ("pd_to") * 1000 > System.currentTimeMillis ()) {// 过滤掉过期的优惠券
                    // The wanted type is compared exactly, e.g. "cash" or "disc"; type must be
                    // present on every unused unexpired coupon.
                    if (jsonObject.getString ("type").equals (type)) {
                        JSONArray items = jsonObject.getJSONObject ("range").getJSONArray ("item");
                        JSONArray types = jsonObject.getJSONObject ("range").getJSONArray ("type");
                        JSONArray tags = jsonObject.getJSONObject ("range").getJSONArray ("tag");
                        // 如果优惠券在item、type、tag中设置了参数，则过滤一下
                        if (items.size () == 0 && types.size () == 0 && tags.size () == 0) {
                            // 所有商品可以使用此优惠券
                            if (!tempData.contains (jsonObject)) {
                                tempData.add (jsonObject);
                            }
                        } else if (items.size () > 0) {
                            // 只有某几个商品可以使用此优惠券  当前商品在该范围内
                            if (items.contains (pId)) {
                                if (!tempData.contains (jsonObject)) {
                                    tempData.add (jsonObject);
                                }
                            }
                        } else if (types.size () > 0) {
                            // 限制了某个分类的商品可以使用此优惠券 该类型匹配
                            if (types.contains (getCouponType (pId))) {
                                // 优惠券同时限制了tag
                                if (tags.size () > 0) {
                                    // 当前商品添加了tags
                                    if (pTags.size () > 0) {
                                        if (intersect (tags, pTags)) {// 优惠券支持的tag与商品的tag 有交集
                                            if (!tempData.contains (jsonObject)) {
                                                tempData.add (jsonObject);
                                            }
                                        }
                                    } else {
                                        // 当前商品还未添加tag
                                        if (!tempData.contains (jsonObject)) {
                                            tempData.add (jsonObject);
                                        }
                                    }
                                } else {
                                    // 优惠券未限制tag
                                    if (!tempData.contains (jsonObject)) {
                                        tempData.add (jsonObject);
                                    }
                                }
                            }
                        } else {
                            // 优惠券只限定了某几个tag
                            if (pTags.size () > 0) { // 当前商品已经添加了tag
                                if (intersect (tags, pTags)) {// 优惠券支持的tag与商品的tag 有交集
                                    if (!tempData.contains (jsonObject)) {
                                        tempData.add (jsonObject);
                                    }
                                }
                            } else {
                                // 当前商品还没有添加tag
                                if (!tempData.contains (jsonObject)) {
                                    tempData.add (jsonObject);
                                }
                            }
                        }
                    }
                }
            }
        }
        return tempData;
    }

    /**
     * Returns true at the first coupon with this tid, whether used or expired; tid must not be
     * null, as equals is called on it.
     */
    public boolean checkPossessCoupon (String tid) {
        boolean isEnable = false;
        JSONArray jsonArray = Pdu.dataPool.getJsonArray ("p.user.coupon");
        for (int i = 0; i < jsonArray.size (); i++) {
            JSONObject jojb = jsonArray.getJSONObject (i);
            if (tid.equals (jojb.getString ("tid"))) {
                isEnable = true;
                break;
            }
        }
        return isEnable;
    }

    // 判断两个数组之间是否存在值相同的元素
    private boolean intersect (JSONArray arr1, JSONArray arr2) {
        // Elements are compared as strings with case-sensitive equals; if either array is empty
        // the result is false.
        boolean isTrue = false;
        for (int i = 0; i < arr1.size (); i++) {
            for (int j = 0; j < arr2.size (); j++) {
                if (arr1.getString (i).equals (arr2.getString (j))) {
                    isTrue = true;
                }
            }
        }
        return isTrue;
    }

    /**
     * Maps a product id to a range type by its first character. A digit gives "identity", "q"
     * gives "question_set", "c" gives "course" and "p" gives "products", so "q42" yields
     * "question_set". Any other first character matches none of these, and the id needs at least
     * one character for substring.
     */
    private String getCouponType (String product_id) {
        String couponType = "";
        String subStr = product_id.substring (0, 1);

        if (isNumeric (subStr)) {
            couponType = "identity";
        } else if (subStr.equals ("q")) {
            couponType = "question_set";
        } else if (subStr.equals ("c")) {
            couponType = "course";
        } else if (subStr.equals ("p")) {
            couponType = "products";
        }
        return couponType;
    }

    // 判断product_id是否为数字
    public static boolean isNumeric (String str) {
        // Matches the whole string against digits only; getCouponType passes one character, so the
        // result is true exactly when that character is 0 to 9.
        Pattern pattern = Pattern.compile ("[0-9]*");
        Matcher isNum = pattern.matcher (str);
        //判断是否为数字
        return isNum.matches ();
    }

    /**
     * Returns a new array with addArray's coupons followed by noAddArray's, leaving both sources
     * unchanged; both must be set first.
     */
    public JSONArray getTotalArray () {
        JSONArray totalArray = new JSONArray ();
        for (int i = 0; i < addArray.size (); i++) {
            totalArray.add (addArray.getJSONObject (i));
        }
        for (int i = 0; i < noAddArray.size (); i++) {
            totalArray.add (noAddArray.getJSONObject (i));
        }
        return totalArray;
    }

    /**
     * Returns true as soon as one coupon in couponList admits the product; an empty list gives
     * false. Unlike addArrayData the checks are not exclusive, and a tag overlap alone is enough.
     * E.g. range {item:["x"], type:["course"], tag:["t"]} with pId "q1" and pTag ["t"] fails the
     * item and type checks but passes on the shared tag "t".
     */
    public boolean productCanUseCoupon (JSONArray couponList, String pId, JSONArray pTag) {
        boolean canUse = false;
        List<String> pTagList = pTag.toJavaList (String.class);
        for (int i = 0; i < couponList.size (); i++) {
            JSONObject jojb = couponList.getJSONObject (i);
            JSONArray items = jojb.getJSONObject ("range").getJSONArray ("item");
            JSONArray types = jojb.getJSONObject ("range").getJSONArray ("type");
            JSONArray tags = jojb.getJSONObject ("range").getJSONArray ("tag");
            List<String> cTagList = tags.toJavaList (String.class);

            if (items.size () == 0 && types.size () == 0 && tags.size () == 0) {
                //表示不限制优惠券使用范围，优惠券可用
                canUse = true;
                break;
            }
            if (items.size () > 0) {
                if (items.contains (pId)) {
                    //表示商品在优惠券指定范围内，优惠券可用
                    canUse = true;
                    break;
                }
            }
            // Still reached when items is non-empty but lacks pId. A type match counts only if the
            // coupon sets no tags; otherwise only the tag check below can pass it.
            if (types.contains (getCouponType (pId))) {
                if (tags.size () < 1) {
                    //表示优惠券限制了商品分类，并且符合范围，没有限制tag，优惠券可用
                    canUse = true;
                    break;
                }
            }
            // The copy keeps retainAll from altering pTagList for the next coupon. A product with
            // no tags never passes here, unlike in addArrayData.
            List<String> commonTags = new ArrayList<> (pTagList);
            commonTags.retainAll (cTagList);
            if (!commonTags.isEmpty ()) {
                //限定商品下有tag符合优惠券限定的范围。优惠券可用
                canUse = true;
                break;
            }
        }
        return canUse;
    }
}
