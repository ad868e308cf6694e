// Stand-in for the store's backend (which can't be had): the data in memory, seeded from seed.json, and the endpoint handlers.
package com.nornerix.app.antstore.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's data ({@link #db}, seeded from seed.json) and its endpoint handlers.
 * Every call runs under this object's lock, so one call's write is the next call's read.
 * Add an endpoint with one {@code case} line in {@link #handle} (lower-cased normalised path).
 */
public final class Backend {
    public static final String SEED = "/com/nornerix/app/antstore/server/seed.json";

    /** Member keys that never leave the server in a member's public object. */
    private static final String[] PRIVATE_MEMBER_KEYS = {"Password", "OpenID", "Sid", "ShopState", "RedBagNum"};

    /** All data: {@code app}, {@code members}, ... Tests may read and change it (synchronise on the backend). */
    public JSONObject db;

    public Backend() {
        reset();
    }

    /** Back to the seed, so that each test starts from the same data. */
    public synchronized void reset() {
        db = loadSeed();
    }

    public static JSONObject loadSeed() {
        InputStream in = Backend.class.getResourceAsStream(SEED);
        if (in == null) throw new IllegalStateException("missing classpath resource " + SEED);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            return new JSONObject(new String(buf.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers one request: a JSONObject, a JSONArray or a String. {@code path} is the normalised path. */
    public synchronized Object handle(String path, Map<String, String> params) {
        String p = path.toLowerCase(Locale.ROOT);
        try {
            switch (p) {
                case "user/checklogin": return checkLogin(params);
                case "user/thirdchecklogin": return thirdCheckLogin(params);
                case "getappinfo.aspx": return appInfo();
                case "shop/getshopstate": return shopState(params);
                case "openservice/getopenaddress": return openAddress(params);
                case "user/getcity": return city(params);
                case "send/gsend.asp": return sms(params);
                case "user/register": return register(params);
                case "user/thirdregister": return thirdRegister(params);
                case "user/findpassword": return findPassword(params);
                case "openservice/getschool": return schools(params);
                case "openservice/getbuild": return districts("SchoolID", intParam(params, "schoolid", 0), "buildings", 1, "BuildID");
                case "openservice/shequgetqu": return districts("CityID", intParam(params, "cityid", 0), "communities", 2, "University");
                case "openservice/getlayer": return layer("BuildID", intParam(params, "buildid", 0), 1, "BuildID");
                case "openservice/sqgetlayer": return layer("SheID", intParam(params, "id", 0), 2, "University");
                case "openservice/getlayershop": return reply(1, "").put("data", shops(0, 1, "LayID", intParam(params, "layid", 0)));
                case "shop/applyshop": return applyShop(params);
                case "shoporder/outorder": return outOrder(params);
                default:
                    System.err.println("StoreServer: unknown path " + path + " " + params);
                    return new JSONObject().put("flag", 0).put("Flag", 0)
                            .put("msg", "unknown path").put("Error", "unknown path");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(path, e);
        }
    }

    // ---- endpoints ----

    private JSONObject checkLogin(Map<String, String> params) throws JSONException {
        String username = param(params, "username");
        JSONObject m = findMember("Tel", username);
        if (m == null) m = findMember("UserName", username);
        if (m == null) m = findMember("Email", username, true);
        if (m == null) return reply(0, "用户不存在");
        if (!m.optString("Password").equals(param(params, "password"))) return reply(0, "用户名或密码错误");
        m.put("Sid", param(params, "sid"));
        return loginReply(m);
    }

    private JSONObject thirdCheckLogin(Map<String, String> params) throws JSONException {
        JSONObject m = findMember("OpenID", param(params, "openid"));
        if (m == null) return reply(0, "未绑定账号");
        m.put("Sid", param(params, "sid"));
        return loginReply(m);
    }

    private JSONObject appInfo() throws JSONException {
        JSONObject app = db.getJSONObject("app");
        return new JSONObject().put("url", app.optString("url")).put("version", app.optString("version"));
    }

    private JSONObject shopState(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        int state = m == null ? 0 : m.optInt("ShopState");
        return new JSONObject().put("flag", state > 0 ? 1 : 0).put("data", state);
    }

    /** The opened cities (for the campus or the community service) whose name holds City, grouped by initial. */
    private JSONArray openAddress(Map<String, String> params) throws JSONException {
        String service = intParam(params, "ctypeid", 1) == 2 ? "ID2" : "ID1";
        JSONObject groups = new JSONObject();
        JSONArray cities = db.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (c.getInt(service) != 0 && c.getString("Name").contains(param(params, "City"))) {
                if (!groups.has(c.getString("Indexs"))) {
                    groups.put(c.getString("Indexs"), new JSONObject().put("Indexs", c.getString("Indexs"))
                            .put("citygroup", new JSONArray()));
                }
                groups.getJSONObject(c.getString("Indexs")).getJSONArray("citygroup").put(c);
            }
        }
        JSONArray list = new JSONArray();
        for (Iterator<String> k = groups.keys(); k.hasNext(); ) {
            list.put(groups.get(k.next()));
        }
        return new JSONArray().put(new JSONObject().put("citygroup", list.length() == 0 ? "" : list));
    }

    /** The served city by name, with its default campus and community shops. */
    private JSONObject city(Map<String, String> params) throws JSONException {
        JSONArray city = new JSONArray(), xiaoyuan = new JSONArray(), shequ = new JSONArray();
        JSONArray cities = db.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (c.getString("Name").equals(param(params, "cityname")) && (c.getInt("ID1") != 0 || c.getInt("ID2") != 0)) {
                city.put(new JSONObject().put("ID1", c.getInt("ID1")).put("ID2", c.getInt("ID2")));
                JSONArray shops = db.getJSONArray("shops");
                for (int j = 0; j < shops.length(); j++) {
                    JSONObject s = shops.getJSONObject(j);
                    if (!live(s)) continue;
                    if (s.getInt("CTypeID") == 1 && s.getInt("CityID") == c.getInt("ID1") && xiaoyuan.length() == 0) {
                        xiaoyuan.put(new JSONObject().put("ID", s.getInt("ID")).put("schoolname", s.getString("SchoolName")));
                    } else if (s.getInt("CTypeID") == 2 && s.getInt("CityID") == c.getInt("ID2") && shequ.length() == 0) {
                        shequ.put(new JSONObject().put("ID", s.getInt("ID")));
                    }
                }
            }
        }
        return new JSONObject().put("city", city).put("xiaoyuan", xiaoyuan).put("shequ", shequ);
    }

    /** The SMS gateway: keeps the last text sent to each phone. */
    private String sms(Map<String, String> params) throws JSONException {
        db.getJSONObject("sms").put(param(params, "dst"), param(params, "msg"));
        return "success";
    }

    private JSONObject register(Map<String, String> params) throws JSONException {
        if (findMember("UserName", param(params, "UserName")) != null) return reply(0, "该手机号已注册");
        return loginReply(newMember(params));
    }

    /** Binds the platform's openid to the phone's member (a new one if the phone is new). */
    private JSONObject thirdRegister(Map<String, String> params) throws JSONException {
        JSONObject m = findMember("UserName", param(params, "UserName"));
        if (m == null) {
            m = newMember(params);
        } else if (!m.getString("Password").equals(param(params, "Password"))) {
            return reply(0, "该手机号已注册,密码不正确");
        }
        m.put("OpenID", param(params, "openid"));
        return loginReply(m);
    }

    private JSONObject findPassword(Map<String, String> params) throws JSONException {
        JSONObject m = findMember("UserName", param(params, "UserName"));
        if (m == null) return reply(0, "该手机号未注册");
        m.put("Password", param(params, "Password"));
        return reply(1, "密码已重置");
    }

    /** The city's schools whose name holds school, grouped by initial: {citygroup:[{Address:letter, citygroup:[{Address:name, id}]}]}. */
    private JSONObject schools(Map<String, String> params) throws JSONException {
        JSONObject groups = new JSONObject();
        JSONArray schools = db.getJSONArray("schools");
        for (int i = 0; i < schools.length(); i++) {
            JSONObject s = schools.getJSONObject(i);
            if (s.getInt("CityID") == intParam(params, "cityid", 0) && s.getString("Name").contains(param(params, "school"))) {
                if (!groups.has(s.getString("Indexs"))) {
                    groups.put(s.getString("Indexs"), new JSONObject().put("Address", s.getString("Indexs")).put("citygroup", new JSONArray()));
                }
                groups.getJSONObject(s.getString("Indexs")).getJSONArray("citygroup")
                        .put(new JSONObject().put("Address", s.getString("Name")).put("id", s.getInt("ID")));
            }
        }
        JSONArray list = new JSONArray();
        for (Iterator<String> k = groups.keys(); k.hasNext(); ) {
            list.put(groups.get(k.next()));
        }
        return new JSONObject().put("citygroup", list.length() == 0 ? "" : list);
    }

    /**
     * The districts whose key (SchoolID or CityID) is id, each with its places from table (JSON null when none);
     * a place IsExist when a top shop of this ctype stands on it (shopKey = its ID).
     */
    private JSONObject districts(String key, int id, String table, int ctype, String shopKey) throws JSONException {
        JSONArray list = new JSONArray(), districts = db.getJSONArray("districts"), places = db.getJSONArray(table);
        for (int i = 0; i < districts.length(); i++) {
            JSONObject d = districts.getJSONObject(i);
            if (d.optInt(key, -1) != id) continue;
            JSONArray group = new JSONArray();
            for (int j = 0; j < places.length(); j++) {
                JSONObject p = places.getJSONObject(j);
                if (p.getInt("DistrictID") == d.getInt("ID")) {
                    group.put(new JSONObject().put("ID", p.getInt("ID")).put("Name", p.getString("Name"))
                            .put("IsExist", shops(ctype, 2, shopKey, p.getInt("ID")).length() > 0 ? 1 : 0));
                }
            }
            list.put(new JSONObject().put("Name", d.getString("Name")).put("citygroup", group.length() == 0 ? JSONObject.NULL : group));
        }
        return new JSONObject().put("citygroup", list.length() == 0 ? "" : list);
    }

    /** A building's floors (a community's buildings) as box, and its top shop as shop. */
    private JSONObject layer(String key, int id, int ctype, String shopKey) throws JSONException {
        JSONArray box = new JSONArray(), floors = db.getJSONArray("floors");
        for (int i = 0; i < floors.length(); i++) {
            if (floors.getJSONObject(i).optInt(key, -1) == id) box.put(floors.getJSONObject(i));
        }
        return new JSONObject().put("box", box).put("shop", shops(ctype, 2, shopKey, id));
    }

    /** The open (not applied-for or rejected) shops of this ctype and Type (0: any) whose key is id, with finalstate. */
    private JSONArray shops(int ctype, int type, String key, int id) throws JSONException {
        JSONArray out = new JSONArray(), shops = db.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i);
            if (live(s) && (ctype == 0 || s.getInt("CTypeID") == ctype) && (type == 0 || s.getInt("Type") == type) && s.optInt(key, -1) == id) {
                out.put(new JSONObject(s.toString()).put("finalstate", s.optInt("BusinessState") == 1 ? 1 : 0));
            }
        }
        return out;
    }

    /** A shop row that is an application (ApplyState 2 pending, 4 rejected) is not open yet. */
    private static boolean live(JSONObject shop) {
        return shop.optInt("ApplyState", 3) == 3;
    }

    /**
     * A host application: a pending shop row of ctypeid/type on place id (a building or community for type 2,
     * a floor for type 1), and the member's ShopState becomes 2 (applied), which GetShopState answers.
     */
    private JSONObject applyShop(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        if (m == null) return reply(0, "请先登录");
        int ctype = intParam(params, "ctypeid", 1), type = intParam(params, "type", 2);
        JSONArray shops = db.getJSONArray("shops");
        shops.put(new JSONObject().put("ID", shops.length() + 1).put("CTypeID", ctype).put("Type", type)
                .put(type == 1 ? "LayID" : ctype == 1 ? "BuildID" : "University", intParam(params, "id", 0))
                .put("MemberID", m.getInt("ID")).put("UserName", m.getString("Tel")).put("ApplyState", 2)
                .put("FamilyName", param(params, "FamilyName")).put("WeiXin", param(params, "WeiXin"))
                .put("RoomNum", param(params, "RoomNum")));
        m.put("ShopState", 2);
        return reply(1, "申请已提交");
    }

    /** Moves the sold order orderid from the member's own shop to toshopid. */
    private JSONObject outOrder(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "MemberID", 0)), order = null;
        JSONArray orders = db.getJSONArray("saleorders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getInt("ID") == intParam(params, "orderid", 0)) order = orders.getJSONObject(i);
        }
        int to = intParam(params, "toshopid", 0);
        if (m == null || order == null || order.getInt("ShopID") != m.optInt("ShopID")) {
            return new JSONObject().put("Flag", 0).put("msg", "订单不存在");
        }
        if (to == order.getInt("ShopID") || shops(0, 0, "ID", to).length() == 0) {
            return new JSONObject().put("Flag", 0).put("msg", "不能转到该店铺");
        }
        order.put("ShopID", to);
        return new JSONObject().put("Flag", 1).put("msg", "转单成功");
    }

    // ---- shared helpers ----

    /** A new ordinary member for UserName/Password, referred by the member whose phone is ParentTelNumber. */
    public JSONObject newMember(Map<String, String> params) throws JSONException {
        JSONObject parent = findMember("Tel", param(params, "ParentTelNumber"));
        JSONObject m = new JSONObject().put("ID", members().length() + 1).put("UserName", param(params, "UserName"))
                .put("Tel", param(params, "UserName")).put("Password", param(params, "Password"))
                .put("Name", param(params, "UserName")).put("Logo", "").put("Coin", 0).put("Balance", 0)
                .put("Type", 1).put("ShopID", 0).put("RedBagNum", 0).put("ShopState", 0).put("OpenID", "")
                .put("ParentID", parent == null ? 0 : parent.getInt("ID"));
        members().put(m);
        return m;
    }

    /** {flag:1, data:member's public object, redbagnum, shopid, msg}: the CheckLogin / ThirdCheckLogin success reply. */
    public JSONObject loginReply(JSONObject m) throws JSONException {
        return reply(1, "登录成功").put("data", publicMember(m))
                .put("redbagnum", m.optInt("RedBagNum")).put("shopid", m.optInt("ShopID"));
    }

    /** The member as the app sees it: the stored record minus Password, OpenID, Sid, ShopState, RedBagNum. */
    public static JSONObject publicMember(JSONObject m) throws JSONException {
        JSONObject out = new JSONObject();
        Iterator<String> keys = m.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            boolean hidden = false;
            for (String h : PRIVATE_MEMBER_KEYS) hidden |= h.equals(k);
            if (!hidden) out.put(k, m.get(k));
        }
        return out;
    }

    public JSONArray members() throws JSONException {
        return db.getJSONArray("members");
    }

    /** The member with this ID, or null. */
    public JSONObject member(int id) throws JSONException {
        JSONArray all = members();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("ID", -1) == id) return all.getJSONObject(i);
        }
        return null;
    }

    /** The first member whose {@code key} equals {@code value} (non-empty), or null. */
    public JSONObject findMember(String key, String value) throws JSONException {
        return findMember(key, value, false);
    }

    public JSONObject findMember(String key, String value, boolean ignoreCase) throws JSONException {
        if (value == null || value.isEmpty()) return null;
        JSONArray all = members();
        for (int i = 0; i < all.length(); i++) {
            String v = all.getJSONObject(i).optString(key, "");
            if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    /** {flag, msg}. */
    public static JSONObject reply(int flag, String msg) throws JSONException {
        return new JSONObject().put("flag", flag).put("msg", msg);
    }

    /** A param (the map's keys are case-insensitive); "" when absent. */
    public static String param(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** An int param; {@code def} when absent, empty, "null" or not a number. */
    public static int intParam(Map<String, String> params, String key, int def) {
        try {
            return Integer.parseInt(param(params, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
