/*
 * Builds the chain of areas from the nationwide root down to the user's current area. It searches
 * the "p.area" tree stored in Pdu.dataPool for the key held in "p.user.setting.area".
 * getCurAreaGroup parses the tree and starts a depth-first search in setAreaGroup. That search
 * carries the ancestor path in a working list and copies it into the result when a node's key
 * matches.
 */
package cn.net.eldatia.zjt.pdu.utils;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 */
public class Tool {

    /**
     * One level of the area chain: the node's key and its display label.
     */
    public static class AreaGroup {
        private String key;
        private String label;

        public AreaGroup(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

    }

    /**
     * 获取地区分级列表
     *
     * @return
     */
    public static List<AreaGroup> getCurAreaGroup() {

        List<AreaGroup> list = new ArrayList<>();
        String area = Pdu.dataPool.getString("p.user.setting.area");
        Map parse = JsonUtil.parseObject(Pdu.dataPool.getString("p.area"), Map.class);
        if (parse != null) {
            JSONArray o = (JSONArray) parse.get("area");
            // The search starts only when the top-level "area" array has entries; otherwise the
            // result list stays empty.
            if (o.size() > 0) {
                setAreaGroup(o, list, area, new ArrayList<>(), 0);
            }
        }
        return list;
    }

    /**
     * @param jsonArray json数组
     * @param list      要填充的数据
     * @param area      要找的地区
     * @param list2     临时集合 组合的地区数据集合
     * @param i         递归深度
     */
    private static void setAreaGroup(JSONArray jsonArray, List<AreaGroup> list, String area, List<AreaGroup> list2, int i) {
        for (int j = 0; j < jsonArray.size(); j++) {
            // At depth 0, each top-level node starts a fresh path that begins with the root entry,
            // key "0".
            if (i == 0) {
                //顶层从全国开始
                list2.clear();
                AreaGroup g0 = new AreaGroup("0", "全国");
                list2.add(g0);
            }
            JSONObject jsonObject = jsonArray.getJSONObject(j);
            String key = jsonObject.getString("key");
            String label = jsonObject.getString("label");

            // Example: for the tree A → B → C and the area "C", the working path is [root, A, B]
            // when C matches. The result becomes [root, A, B, C].
            if (area.equals(key)) {
                //找到了
                if (list2.size() > 0) {
                    for (AreaGroup areaGroup : list2) {
                        list.add(areaGroup);
                    }
                }
                AreaGroup areaGroup = new AreaGroup(key, label);
                list.add(areaGroup);
                // The break ends the loop only at this depth; shallower recursion levels go on
                // with their remaining siblings.
                break;
            } else {
                //没找到
                JSONArray child = jsonObject.getJSONArray("child");
                // Only nodes that have children are descended into; a leaf whose key does not
                // match is skipped.
                if (child.size() > 0) {
                    AreaGroup areaGroup = new AreaGroup(key, label);
                    list2.add(areaGroup);
                    setAreaGroup(child, list, area, list2, i + 1);
                    // The node is popped after recursion so the working list again holds only the
                    // current node's ancestors.
                    list2.remove(list2.size() - 1);
                }
            }
        }
    }
}
