package com.nornerix.app.antstore.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造数据
 */
public class DataUtils {
    /**
     * Builds size fake banner entries, each holding only a "url" key with the same image address;
     * size 0 or less gives an empty array.
     */
    public static JSONArray getViewPagerData(int size) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        // The put calls are wrapped because org.json declares JSONException; on failure the trace
        // is printed and the entries built so far are still returned.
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

    /**
     * Builds size category entries, each holding a "Sub" array of exactly 20 child entries, so
     * callers receive size * 20 children in all.
     */
    public static JSONArray getCategoryData(int size) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < size; i++) {
                jo = new JSONObject();
                // String concatenation runs left to right, so i is appended as text and then "1"
                // after it, giving i=2 -> "100021" and i=12 -> "1000121".
                jo.put("Id", "1000" + i + 1);
                jo.put("Title", "区" + i);
                jo.put("Desc", "desc" + i);
                JSONArray sub = new JSONArray();
                // The child count is fixed at 20 whatever size is, and every child of one parent
                // shares the same Id, for example "300021" under i=2.
                for (int j = 0; j < 20; j++) {
                    JSONObject subJa = new JSONObject();
                    subJa.put("Id", "3000" + i + 1);
                    // Title joins both indexes as text, so i=1,j=11 and i=11,j=1 both give "p111".
                    subJa.put("Title", "p" + i + j);
                    subJa.put("Desc", "A");
                    // Children carry an empty string under "Sub" instead of an array, so code that
                    // reads a nested "Sub" must allow for a non-array value.
                    subJa.put("Sub", "");
                    sub.put(subJa);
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
     * Builds size question and answer pairs; the Id follows the same text pattern as the other
     * builders, i=0 -> "100001".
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
     * Returns one fixed profile object holding three education entries under "EduHistory" and
     * three job entries under "JobHistory".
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
            JSONObject eduHisJA;
            JSONArray eduArray = new JSONArray();
            // Three entries are built here, with Ids "100001", "100011" and "100021", and each has
            // the same start and end date.
            for (int i = 0; i < 3; i++) {
                eduHisJA = new JSONObject();
                eduHisJA.put("Id", "1000" + i + 1);
                eduHisJA.put("School", "School" + i);
                eduHisJA.put("Education", "大专" + i);
                eduHisJA.put("StartDate", "2015-01-02");
                eduHisJA.put("EndDate", "2015-01-02");
                jsonObject.put("Profession", "小坑坑人");
                eduArray.put(eduHisJA);
            }
            // The nested array is attached only after the loop, so it holds all three entries when
            // stored.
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
     * Builds contNum order entries; "Status" cycles through 0 to 3 by i % 4, so i=5 gives status
     * 1.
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
                // The amount is numeric and starts at 10, so i=3 gives 13.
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
     * Builds contNum news entries, all pointing at the same icon address.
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
     * Every order gets the same orderState passed in, so one call makes a list for a single state.
     */
    public static JSONArray getOrderData(int orderNum, int orderState) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {

            for (int i = 0; i < orderNum; i++) {
                jo = new JSONObject();
                // The order Id is text, i=1 -> "100011", while "OrderCount" is numeric, i+1.
                jo.put("OrderId", "1000" + i + 1);
                jo.put("OrderState", orderState);
                jo.put("OrderCount", i + 1);
                jo.put("Amoust", 10);
                JSONArray urls = new JSONArray();
                // Each order always carries exactly 5 goods entries, all with the same image
                // address.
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
     * Builds envelopesNum entries in which the threshold is always 100 times the amount, i=3 ->
     * amount 3 and threshold 300.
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
     * The loop count is fixed at 5, so this always returns five goods whatever number is passed
     * in.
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
                // The price is a double offset by 0.35, i=2 -> 2.35, while the count is an int,
                // i=2 -> 12.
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
     * Builds resp goods entries; price, top store and stock price all equal i+10, and the store
     * value equals i.
     */
    public static JSONArray getGoods(int resp) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo;
        try {
            for (int i = 0; i < resp; i++) {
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
