/*
 * Builds fixed, made-up JSON data for the app's screens: each static method fills a new org.json
 * array or object in a loop, derives its fields from the loop index, and returns it. The methods
 * share no state and can be called in any order. Every method catches JSONException, prints its
 * stack trace and returns whatever it had built up to that point, so callers never see the
 * exception.
 */
package com.nornerix.app.antstore.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造数据
 */
public class DataUtils {
    /**
     * Returns size objects, each holding only a "url" key with the same fixed image address; a
     * size of zero or less yields an empty array.
     */
    public static JSONArray getViewPagerData(int size) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < size; i++) {
                jo = new JSONObject();
                jo.put("url", "http://img1.gtimg.com/henan/pics/hv1/243/232/1964/127768503.jpg");
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return jsonArray;
    }

    public static JSONArray getCategoryData(int size) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < size; i++) {
                jo = new JSONObject();
                // Id is string concatenation, not addition: "1000" + i is already a string before
                // 1 is appended, so i = 2 gives "100021", not 1003. Every string Id in this class
                // is built this way.
                jo.put("Id", "1000" + i + 1);
                jo.put("Title", "区" + i);
                jo.put("Desc", "desc" + i);
                // Each category gets exactly 20 children. A child's Id depends only on the parent
                // index i, so all 20 children of one category share one Id. Title joins i and j,
                // so i = 1, j = 12 gives "p112".
                JSONArray sub = new JSONArray();
                for (int j = 0; j < 20; j++) {
                    JSONObject subJo = new JSONObject();
                    subJo.put("Id", "3000" + i + 1);
                    subJo.put("Title", "p" + i + j);
                    subJo.put("Desc", "A");
                    // Children hold an empty string under Sub, while parents hold an array there,
                    // so readers must check the type before treating Sub as an array.
                    subJo.put("Sub", "");
                    sub.put(subJo);
                }
                jo.put("Sub", sub);
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return jsonArray;
    }

    /**
     * Builds size question and answer pairs whose texts end in the index, so i = 3 gives
     * "question3" and "answer3".
     */
    public static JSONArray getFreeBackData(int size) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < size; i++) {
                jo = new JSONObject();
                jo.put("Id", "1000" + i + 1);
                jo.put("Question", "question" + i);
                jo.put("Answer", "answer" + i);
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return jsonArray;
    }

    /**
     * Returns one fixed profile object with three education entries under EduHistory and three
     * work entries under JobHistory; every date is the same fixed string.
     */
    public static JSONObject getResumeInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", 1);
            jsonObject.put("Icon", "http://img1.gtimg.com/henan/pics/hv1/243/232/1964/127768503.jpg");
            jsonObject.put("Name", "神奇小明");
            jsonObject.put("Sex", "小屁孩");
            jsonObject.put("Phone", "110120119");
            jsonObject.put("Profession", "坑人");
            jsonObject.put("salary", "7k-8k");
            jsonObject.put("WorkSeniority", "3年");
            // 教育经历
            JSONObject eduJo;
            JSONArray eduArray = new JSONArray();
            for (int i = 0; i < 3; i++) {
                eduJo = new JSONObject();
                eduJo.put("Id", "1000" + i + 1);
                eduJo.put("School", "School" + i);
                eduJo.put("Education", "大专" + i);
                eduJo.put("StartDate", "2015-01-02");
                eduJo.put("EndDate", "2015-01-02");
                jsonObject.put("Profession", "小坑坑人");
                eduArray.put(eduJo);
            }
            jsonObject.put("EduHistory", eduArray);
            // 工作经历
            JSONObject workJo;
            JSONArray workArray = new JSONArray();
            for (int i = 0; i < 3; i++) {
                workJo = new JSONObject();
                workJo.put("Id", "1000" + i + 1);
                workJo.put("Company", "company" + i);
                workJo.put("Industry", "小坑坑人");
                workJo.put("Profession", "小坑坑人");
                workJo.put("StartDate", "2015-01-02");
                workJo.put("EndDate", "2015-01-02");
                workArray.put(workJo);
            }
            jsonObject.put("JobHistory", workArray);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return jsonObject;
    }

    /**
     * Builds contNum order entries. Status cycles through 0 to 3 by i % 4, so i = 5 gives 1, and
     * Amount is the int i + 10.
     */
    public static JSONArray getOrdsers(int contNum) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < contNum; i++) {
                jo = new JSONObject();
                jo.put("Id", "1000" + i + 1);
                jo.put("Name", "Name" + i);
                jo.put("Status", i % 4);
                jo.put("Services", "services" + i);
                jo.put("Code", "Code" + i);
                jo.put("Amount", i + 10);
                jo.put("Icon", "http://img1.gtimg.com/henan/pics/hv1/243/232/1964/127768503.jpg");
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * News entries reuse the Name and services text patterns for Title and Desc, so i = 4 gives
     * "Name4" and "services4".
     */
    public static JSONArray getNewsData(int contNum) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < contNum; i++) {
                jo = new JSONObject();
                jo.put("Id", "1000" + i + 1);
                jo.put("Title", "Name" + i);
                jo.put("Desc", "services" + i);
                jo.put("Icon", "http://img1.gtimg.com/henan/pics/hv1/243/232/1964/127768503.jpg");
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Every order gets the same orderState passed in, an OrderCount of i + 1 (counts run from 1 to
     * orderNum), a fixed Amoust of 10, and a Goods array of exactly five identical icon entries.
     */
    public static JSONArray getOrderData(int orderNum, int orderState) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {

            for (int i = 0; i < orderNum; i++) {
                jo = new JSONObject();
                jo.put("OrderId", "1000" + i + 1);
                jo.put("OrderState", orderState);
                jo.put("OrderCount", i + 1);
                jo.put("Amoust", 10);
                JSONArray urls = new JSONArray();
                for (int j = 0; j < 5; j++) {
                    JSONObject urlJO = new JSONObject();
                    urlJO.put("IconUrl", "http://i12.tietuku.com/61cfba4050eb88f2s.jpg");
                    urls.put(urlJO);
                }
                jo.put("Goods", urls);
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Amoust is i and FilterAmoust is i * 100, so i = 3 gives 3 and 300, and the first entry has 0
     * for both.
     */
    public static JSONArray getEnvelopes(int envelopesNum) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < envelopesNum; i++) {
                jo = new JSONObject();
                jo.put("Id", "1000" + i + 1);
                jo.put("Amoust", i);
                jo.put("FilterAmoust", i * 100);
                jo.put("StartDate", "2015-01-10");
                jo.put("EndDate", "2015-12-25");
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Always builds exactly five goods, with i running from 0 to 4. OrderId is the plain int i.
     * Price is the double i + 0.35, so i = 2 gives 2.35, and Count is i + 10.
     */
    public static JSONArray getOrderGoods(int requestNUm) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < 5; i++) {
                jo = new JSONObject();
                jo.put("OrderId", i);
                jo.put("IconUrl", "http://i12.tietuku.com/61cfba4050eb88f2s.jpg");
                jo.put("Name", "Name" + i);
                jo.put("Price", i + 0.35);
                jo.put("Count", i + 10);
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Builds goodsNum goods entries; price, top store and stock price all equal i+10, and the store
     * value equals i.
     */
    public static JSONArray getGoods(int goodsNum) {
        // ID is the bare int index, unlike the concatenated string Ids elsewhere in this class; a
        // goodsNum of zero or less returns an empty array.
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < goodsNum; i++) {
                jo = new JSONObject();
                jo.put("ID", i);
                jo.put("ImageUrl", "http://i12.tietuku.com/61cfba4050eb88f2s.jpg");
                jo.put("GoodName", "Name" + i);
                jo.put("Store", i);
                jo.put("Price", i + 10);
                jo.put("TopStore", i + 10);
                jo.put("StockPrice", i + 10);
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;

    }
}
