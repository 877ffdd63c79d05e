/*
 * Lazily created singleton that reads and writes the "exer" entry inside the "l" object of
 * Pdu.dataPool. That entry holds two keys, rtData and questionsData. Every getter and setter first
 * calls check(), which seeds the entry with both keys set to empty strings when it reads as empty.
 * Setters write through dotted paths under "l.exer", and getters re-read "l" from the pool on each
 * call. As a result, a value set through one method is seen by the next read.
 */
package cn.net.eldatia.zjt.units.exer_doexercise.model;

import cn.net.dratelix.pdu.Pdu;
import cn.net.eldatia.zjt.utils.JsonUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ExerDataUtil {

    public static String TAG = "ExerDataUtil";

    /**
     * Overwritten by every read, so it only ever holds the most recent snapshot of "l" and is
     * never a long-lived cache.
     */
    private JSONObject lJsonObj;
    private String exerEue = "l.exer";
    private static ExerDataUtil exer = null;

    /**
     * Seeding in the constructor means the exer entry exists as soon as the singleton is first
     * obtained.
     */
    private ExerDataUtil(){
        check();
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ExerDataUtil getInstance(){
        if(exer == null){
            synchronized (ExerDataUtil.class){
                if(exer == null){
                    exer = new ExerDataUtil();
                }
            }
        }
        return exer;
    }

    private JSONObject getLocalObj(){
        lJsonObj = Pdu.dataPool.getJsonObject("l");
        return lJsonObj;
    }

    public JSONObject getRtData(){
        check();
        lJsonObj = getLocalObj();
        // Navigates l → exer → rtData, so this relies on the exer entry that check() has just
        // ensured.
        return lJsonObj.getJSONObject("exer").getJSONObject("rtData");
    }

    public String getQuestionData(){
        check();
        lJsonObj = getLocalObj();
        return lJsonObj.getJSONObject("exer").getJSONArray("questionsData").toJSONString();
    }


    public void setRtData(String data){
        check();
        // Writes through the dotted path "l.exer.rtData" rather than through the JSONObject read
        // above.
        Pdu.dataPool.setValue(exerEue+".rtData",data);
    }

    public void setQuestionData(String data){
        check();
        Pdu.dataPool.setValue(exerEue+".questionsData",data);
    }

    /**
     * Only rtData is emptied; questionsData keeps its value, and check() is not called first.
     */
    public void clear(){

        Pdu.dataPool.setValue(exerEue+".rtData","");

    }

    public void check(){
        lJsonObj = Pdu.dataPool.getJsonObject("l");
        // Seeding happens only when the exer entry reads as an empty string. An existing entry is
        // left untouched, so repeated calls never reset stored data.
        if(JsonUtil.getStringByPath(lJsonObj,"exer").equals("")) {
            Map<String, Object> map = new HashMap<>();
            map.put("rtData", "");
            map.put("questionsData", "");
            Pdu.dataPool.setValue(exerEue, new JSONObject(map));
        }
    }


}
