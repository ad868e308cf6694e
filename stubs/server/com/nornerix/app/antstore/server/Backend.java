// Stand-in for the store's backend (which can't be had): the data in memory, seeded from seed.json, and the endpoint handlers.
package com.nornerix.app.antstore.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

    /** The shop fields ShopSettingActivity saves through shop/UpdateShop. */
    private static final String[] SHOP_FIELDS = {"Name1", "Name", "Tel", "WeiXin", "RoomNum", "BusinessTime", "DistributeRange", "Notice", "BusinessState"};

    /** All data: {@code app}, {@code members}, ... Tests may read and change it (synchronise on the backend). */
    public JSONObject db;

    /** The paths that arrived in plain HTTP since the last reset (StoreServer adds them; the rest came through TLS). */
    public final Set<String> cleartext = Collections.synchronizedSet(new HashSet<String>());

    public Backend() {
        reset();
    }

    /** Back to the seed, so that each test starts from the same data. */
    public synchronized void reset() {
        db = loadSeed();
        cleartext.clear();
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
                case "order/list": return page(orders("MemberID", intParam(params, "memberid", 0), params), params);
                case "order/orderdetail": return orderDetail(order(params, "orderid"));
                case "order/delelteorder": return deleteOrder("orders", order(params, "orderid"));
                case "order/receive": return moveOrder(order(params, "ID"), 5, 2);
                case "order/addeval": return addEval(params);
                case "order/balancepay": return balancePay(params);
                case "shoporder/salelist": return page(orders("ShopID", intParam(params, "Shopid", 0), params), params);
                case "shoporder/surepay": return moveOrder(order(params, "orderid"), 0, 1);
                case "shoporder/salesend": return moveOrder(findOrder("OrderCode", param(params, "orderid")), 1, 5);
                case "shoporder/stockorderdetail": return orderDetail(findOrder("OrderCode", param(params, "ordercode")))
                        .put("SaleType", 1);
                case "borrow/getavailableamount": return availableAmount(params);
                case "borrow/getborrowuseitems": return reply(1, "").put("data", db.getJSONArray("borrowuses"));
                case "borrow/getgetmoneyitems": return reply(1, "").put("data", db.getJSONArray("moneyitems"));
                case "borrow/getstageitems": return reply(1, "").put("data", db.getJSONArray("stageitems"));
                case "borrow/antborrowbilladd": return borrowAdd(params);
                case "borrow/getborrowlist": return borrowList(params);
                case "borrow/getbackmoneylist": return backMoneyList(params);
                case "borrow/applyadjustmoneystate": return adjustState(params);
                case "borrow/applyadjustmoneyadd": return adjustAdd(params);
                case "borrow/getapplyadjustmoneylist":
                    return reply(1, "").put("data", page(mine("adjusts", intParam(params, "memberid", 0), true), params));
                case "borrow/getbankcardlist": return reply(1, "").put("data", mine("bankcards", intParam(params, "memberid", 0), false));
                case "borrow/bankcardadd": return accountAdd("bankcards", params, "BankName", "BankCardID", "AccountHolder", "BankType");
                case "borrow/bankcarddelete": return accountDelete("bankcards", params, "银行卡不存在");
                case "borrow/getalipaycardlist": return reply(1, "").put("data", mine("alipays", intParam(params, "memberid", 0), false));
                case "borrow/alipaycardadd": return accountAdd("alipays", params, "AlipayAccount", "FamilyName", "Phone");
                case "borrow/alipaycarddelete": return accountDelete("alipays", params, "支付宝账户不存在");
                case "openservice/getschool": return schools(params);
                case "openservice/getbuild": return districts("SchoolID", intParam(params, "schoolid", 0), "buildings", 1, "BuildID");
                case "openservice/shequgetqu": return districts("CityID", intParam(params, "cityid", 0), "communities", 2, "University");
                case "openservice/getlayer": return layer("BuildID", intParam(params, "buildid", 0), 1, "BuildID");
                case "openservice/sqgetlayer": return layer("SheID", intParam(params, "id", 0), 2, "University");
                case "openservice/getlayershop": return reply(1, "").put("data", shops(0, 1, "LayID", intParam(params, "layid", 0)));
                case "shop/applyshop": return applyShop(params);
                case "shoporder/outorder": return outOrder(params);
                case "user/getredbaglist": return reply(1, "").put("data", redBags(params));
                case "shop/antshop": return antShop(params);
                case "shop/updateshop": return updateShop(params);
                case "good/tempstocklist": return new JSONObject().put("rows", page(stockList(params), params));
                case "shoporder/goodtypelist": return where("classes", "ShopID", intParam(params, "Shopid", 0));
                case "good/insertstockorder": return insertStockOrder(params);
                case "shoporder/orderlist": return page(rows("stockorders", "ShopID", intParam(params, "shopid", 0),
                        intParam(params, "state", 0)), params);
                case "shoporder/orderdetail": return error(orderDetail(find("stockorders", "ID", param(params, "orderid"))));
                case "shoporder/goodorderreceipt": return error(receiveStock(find("stockorders", "ID", param(params, "orderid"))));
                case "shoporder/delelteorder": return error(deleteOrder("stockorders", find("stockorders", "ID", param(params, "orderid"))));
                case "shoporder/applyreturngood": return applyReturn(params);
                case "shoporder/returngoodlist": return page(rows("returns", "MemberID", intParam(params, "memberid", 0), -1), params);
                case "shoporder/returngood": return moveOrder(find("returns", "ID", param(params, "orderid")), 2, 3);
                case "user/getuserinfo": return userInfo(params);
                case "user/withdrawapply": return withDraw(params);
                case "user/getcoinexchangeconfig": return coinConfig();
                case "user/coinexchange": return coinExchange(params);
                case "user/recharge": return recharge(params);
                case "user/getpaylist": return statements(params, false);
                case "user/getsalelist": return statements(params, true);
                case "user/getbalancelist": return reply(1, "").put("data", page(mine("balancelogs", intParam(params, "memberid", 0), true), params));
                case "user/getwithdrawlist": return reply(1, "").put("data", page(mine("withdraws", intParam(params, "memberid", 0), true), params));
                case "user/getcoinlist": return reply(1, "").put("data", page(mine("coinlogs", intParam(params, "memberid", 0), true), params));
                case "user/getdownline": return new JSONObject().put("rows", downLine(intParam(params, "memberid", 0)));
                case "user/getprofitinfo": return profitInfo(params);
                case "shop/sendredbag": return sendRedBag(params);
                case "shop/getlayershopapplylist": return new JSONObject().put("data", page(applications(params), params));
                case "shop/layershopapplyauditing": return audit(params);
                case "shop/getmarketset": return marketSet(params);
                case "shop/savemarketset": return saveMarketSet(params);
                case "shop/marketsethistory": return reply(1, "").put("data", page(marketHistory(params), params));
                case "good/goodlist": return new JSONObject().put("rows", page(params.containsKey("shopid") ? shopGoods(params) : catalogue(params), params));
                case "good/gooddetail": return goodDetail(params);
                case "good/getevallist": return new JSONObject().put("Flag", 1).put("data", page(evals(params), params));
                case "shoppingcart/list": return cart(params);
                case "shoppingcart/insert": return cartInsert(params);
                case "shoppingcart/update": return cartUpdate(params);
                case "shoppingcart/deleteall": return cartClear(params);
                case "order/getreceive": return receive(params);
                case "order/insertgoodorder": return insertGoodOrder(params);
                case "good/goodmanage": return goodManage(params);
                case "good/reducestock": return reduceStock(params);
                case "good/goodtypelist": return new JSONObject().put("rows", page(db.getJSONArray("platformtypes"), params));
                case "good/addgood": return addGood(params);
                case "shoporder/goodtypeadd": return goodTypeAdd(params);
                case "shoporder/deleteclass": return deleteClass(params);
                case "shoporder/selectclass": return selectClass(params);
                case "shopconfig/goodprofitlist": return goodProfitList(params);
                case "shopconfig/allgoodprofit": return allGoodProfit(params);
                case "shopconfig/setgoodprofit": return setGoodProfit(params);
                case "ad/adlist": return adList(param(params, "regionname"));
                case "user/sign": return sign(member(intParam(params, "memberid", 0)));
                case "user/getmessagelist": return reply(1, "").put("data", page(mine("messages", intParam(params, "memberid", 0), true), params));
                case "user/getnoticelist": return reply(1, "").put("data", page(db.getJSONArray("notices"), params));
                case "user/updateuserinfo": return updateUserInfo(params);
                case "user/gethelplist": return reply(1, "").put("data", db.getJSONArray("help"));
                case "user/addfeedback": return feedBack(params);
                default:
                    System.err.println("StoreServer: unknown path " + path + " " + params);
                    return null;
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

    /** The update package that the app info's url names (its bytes are held in the data), or null for any other path. */
    public synchronized byte[] download(String path) throws Exception {
        JSONObject app = db.getJSONObject("app");
        return path.equals(StoreServer.normalise(app.getString("url"))) ? app.getString("package").getBytes("UTF-8") : null;
    }

    /** The update check's reply; a field the data lacks is left out of it. */
    private JSONObject appInfo() throws JSONException {
        JSONObject app = db.getJSONObject("app");
        return new JSONObject().put("url", app.opt("url")).put("version", app.opt("version"));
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

    /** The open (not applied-for or rejected) shops of this ctype and Type (0: any) whose key is id, named by their shop name, with finalstate. */
    private JSONArray shops(int ctype, int type, String key, int id) throws JSONException {
        JSONArray out = new JSONArray(), shops = db.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i);
            if (live(s) && (ctype == 0 || s.getInt("CTypeID") == ctype) && (type == 0 || s.getInt("Type") == type) && s.optInt(key, -1) == id) {
                out.put(new JSONObject(s.toString()).put("Name", s.optString("Name1"))
                        .put("finalstate", s.optInt("BusinessState") == 1 ? 1 : 0));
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
        JSONArray orders = db.getJSONArray("orders");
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

    /** The orders whose key (MemberID or ShopID) is id, in the asked State, newest first. */
    private JSONArray orders(String key, int id, Map<String, String> params) throws JSONException {
        return rows("orders", key, id, intParam(params, "state", 0));
    }

    /** The rows of table whose key is id and, unless state is -1, whose State is state; newest first. */
    private JSONArray rows(String table, String key, int id, int state) throws JSONException {
        JSONArray all = db.getJSONArray(table), rows = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject o = all.getJSONObject(i);
            if (o.getInt(key) == id && (state == -1 || o.getInt("State") == state)) rows.put(o);
        }
        return rows;
    }

    private JSONObject orderDetail(JSONObject o) throws JSONException {
        if (o == null) return new JSONObject().put("Flag", 0).put("msg", "订单不存在");
        return new JSONObject().put("Flag", 1).put("Order", o).put("Details", o.getJSONArray("Details"))
                .put("IsSend", o.opt("IsSend"));
    }

    /** Cancels an unpaid order or deletes a finished one. */
    private JSONObject deleteOrder(String table, JSONObject o) throws JSONException {
        if (o == null || (o.getInt("State") != 0 && o.getInt("State") != 2)) return flag(0, "订单不能删除");
        JSONArray all = db.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i) == o) all.remove(i);
        }
        return flag(1, "操作成功");
    }

    private JSONObject moveOrder(JSONObject o, int from, int to) throws JSONException {
        if (o == null || o.getInt("State") != from) return flag(0, "订单状态已改变");
        o.put("State", to);
        return flag(1, "操作成功");
    }

    /** A review of one line of a finished order. */
    private JSONObject addEval(Map<String, String> params) throws JSONException {
        JSONObject o = order(params, "OrderID");
        if (o == null || o.getInt("State") != 2) return flag(0, "订单未完成");
        db.getJSONArray("reviews").put(new JSONObject().put("GoodID", intParam(params, "GoodID", 0))
                .put("OrderDetailID", intParam(params, "OrderDetailID", 0))
                .put("MemberName", member(o.getInt("MemberID")).getString("Name")).put("EvalDate", o.getString("CreateDate"))
                .put("EvalScore", intParam(params, "EvaluationScore", 0)).put("EvalContent", param(params, "EvaluationContent")));
        return flag(1, "评价成功");
    }

    /** Pays the member's unpaid order (a restock order when in_good is 1) from the balance. */
    private JSONObject balancePay(Map<String, String> params) throws JSONException {
        boolean inGood = intParam(params, "in_good", 0) == 1;
        JSONObject o = find(inGood ? "stockorders" : "orders", "OrderCode", param(params, "OrderNo"));
        JSONObject m = member(intParam(params, "memberid", 0));
        if (o == null || m == null || o.getInt("State") != 0) return flag(0, "订单不能支付");
        double amount = o.getDouble(inGood ? "OrderAmount" : "PayAmount");
        if (m.getDouble("Balance") < amount) return flag(0, "余额不足");
        balance(m, -amount, "订单支付 " + o.getString("OrderCode"));
        o.put("State", 1);
        return flag(1, "支付成功");
    }

    // ---- borrow (蚁借借), bank cards and Alipay accounts ----

    /** Bills in these states (审核中, 还款中, 已逾期) hold part of the monthly limit. */
    private static boolean holdsLimit(int state) {
        return state == 1 || state == 2 || state == 4;
    }

    private double available(JSONObject m) throws JSONException {
        double left = m.optDouble("MonthAmount", 0);
        JSONArray bills = mine("borrows", m.getInt("ID"), false);
        for (int i = 0; i < bills.length(); i++) {
            if (holdsLimit(bills.getJSONObject(i).getInt("State"))) left -= bills.getJSONObject(i).getDouble("Money");
        }
        return left;
    }

    private JSONObject availableAmount(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        if (m == null) return reply(0, "用户不存在").put("data", new JSONObject());
        return reply(1, "").put("data", new JSONObject().put("MonthAmount", m.optDouble("MonthAmount", 0))
                .put("AvailableAmount", available(m)));
    }

    /** A cash-out: amount, term and payout account checked, then a bill in state 1 (审核中). */
    private JSONObject borrowAdd(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        JSONObject use = byId(db.getJSONArray("borrowuses"), intParam(params, "UsesID", 0));
        JSONObject money = byId(db.getJSONArray("moneyitems"), intParam(params, "GetMoneyId", 0));
        JSONObject stage = byId(db.getJSONArray("stageitems"), intParam(params, "StageItemsID", 0));
        if (m == null) return reply(0, "用户不存在");
        if (use == null || money == null || stage == null) return reply(0, "请选择取现用途、金额和分期方式");
        int way = intParam(params, "GetMoneyWay", 0);
        String account = way == 2 ? "AlipayAccountID" : "BankCardID";
        if (way < 1 || way > 3) return reply(0, "请选择到账方式");
        if (way > 1 && byId(mine(way == 2 ? "alipays" : "bankcards", m.getInt("ID"), false), intParam(params, account, 0)) == null) {
            return reply(0, way == 2 ? "请选择支付宝账户" : "请选择银行卡");
        }
        double amount = money.getDouble("Money");
        if (amount > available(m)) return reply(0, "可用额度不足");
        int months = stage.getInt("Months");
        double back = Math.round(amount * (1 + stage.getDouble("Rate") / 100) / months * 100) / 100.0;
        JSONArray bills = db.getJSONArray("borrows");
        bills.put(new JSONObject().put("ID", nextId(bills)).put("MemberID", m.getInt("ID")).put("Uses", use.getString("Uses"))
                .put("Money", amount).put("Months", months).put("Rate", stage.getDouble("Rate")).put("BackMoney", back)
                .put("GetMoneyWay", way).put("AccountID", way > 1 ? intParam(params, account, 0) : 0)
                .put("State", 1).put("AddTime", now()));
        return reply(1, "申请成功");
    }

    /** The member's bills, newest first; {@code state} 1-5 picks one state, none or 0 gives all. */
    private JSONObject borrowList(Map<String, String> params) throws JSONException {
        int state = intParam(params, "state", 0);
        JSONArray all = mine("borrows", intParam(params, "memberid", 0), true), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (state == 0 || all.getJSONObject(i).getInt("State") == state) rows.put(all.getJSONObject(i));
        }
        return reply(1, "").put("data", page(rows, params));
    }

    /** The member's repayments, newest first, each with the Uses of its bill. */
    private JSONObject backMoneyList(Map<String, String> params) throws JSONException {
        JSONArray bills = mine("borrows", intParam(params, "memberid", 0), false), backs = db.getJSONArray("borrowbacks");
        JSONArray rows = new JSONArray();
        for (int i = backs.length() - 1; i >= 0; i--) {
            JSONObject bill = byId(bills, backs.getJSONObject(i).getInt("BorrowID"));
            if (bill != null) rows.put(new JSONObject(backs.getJSONObject(i).toString()).put("Uses", bill.getString("Uses")));
        }
        return reply(1, "").put("data", page(rows, params));
    }

    private JSONObject adjustState(Map<String, String> params) throws JSONException {
        JSONArray mine = mine("adjusts", intParam(params, "memberid", 0), true);
        JSONObject out = new JSONObject().put("intro", db.getJSONObject("borrow").getString("intro"));
        if (mine.length() == 0) return out.put("flag", -1).put("msg", "未申请过").put("data", "");
        JSONObject last = mine.getJSONObject(0);
        return out.put("flag", 1).put("msg", "").put("data", new JSONObject().put("State", last.getInt("State"))
                .put("Remarks", last.getString("Remarks")));
    }

    private JSONObject adjustAdd(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        if (m == null) return reply(0, "用户不存在");
        JSONArray all = db.getJSONArray("adjusts");
        all.put(new JSONObject().put("ID", nextId(all)).put("MemberID", m.getInt("ID"))
                .put("NewMonthMoney", param(params, "newmonthmoney")).put("State", 1).put("Remarks", "").put("ApplyTime", now()));
        return reply(1, "提交成功,请等待审核");
    }

    /** Adds a card or Alipay row of the member with these form fields (BankType as an int). */
    private JSONObject accountAdd(String table, Map<String, String> params, String... keys) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        if (m == null) return reply(0, "用户不存在");
        JSONArray all = db.getJSONArray(table);
        JSONObject row = new JSONObject().put("ID", nextId(all)).put("MemberID", m.getInt("ID"));
        for (String k : keys) row.put(k, k.equals("BankType") ? intParam(params, k, 0) : param(params, k));
        all.put(row);
        return reply(1, "添加成功");
    }

    private JSONObject accountDelete(String table, Map<String, String> params, String missing) throws JSONException {
        JSONArray all = db.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.getInt("ID") == intParam(params, "ID", 0) && row.getInt("MemberID") == intParam(params, "memberid", 0)) {
                all.remove(i);
                return reply(1, "删除成功");
            }
        }
        return reply(0, missing);
    }

    /** The member's unused red bags; with shopid and money, only those that shop's order of that money can use. */
    private JSONArray redBags(Map<String, String> params) throws JSONException {
        JSONArray all = mine("redbags", intParam(params, "memberid", 0), true), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            boolean fits = !params.containsKey("money") || (r.getInt("ShopID") == intParam(params, "shopid", 0)
                    && r.getDouble("MinMoney") <= Double.parseDouble(param(params, "money")));
            if (r.getInt("Used") == 0 && fits) rows.put(r);
        }
        return rows;
    }

    /** The shop as AntShop's one-element data array, with its receiver (owner, phone, address) for restock and returns. */
    private JSONObject antShop(Map<String, String> params) throws JSONException {
        JSONObject s = find("shops", "ID", param(params, "shopid"));
        if (s == null) return flag(0, "店铺不存在");
        JSONObject row = place(s).put("finalstate", s.optInt("BusinessState") == 1 ? 1 : 0);
        for (String k : new String[]{"Name1", "Name", "Logo", "Tel", "WeiXin", "RoomNum", "BusinessTime", "DistributeRange", "Notice", "TwoCode"}) {
            if (!row.has(k)) row.put(k, "");
        }
        return totals(s.getInt("ID"), flag(1, "").put("data", new JSONArray().put(row)).put("TwoCode", row.getString("TwoCode")))
                .put("fullmoney", s.optString("FullMoney")).put("sendmoney", s.optString("SendMoney"))
                .put("name", row.getString("Name")).put("tel", row.getString("Tel")).put("address", row.getString("unicersityname")
                        + row.getString("xiaoquname") + row.getString("Build") + row.getString("Lay") + row.getString("RoomNum"));
    }

    /**
     * A copy of the shop with its place taken from the data. A campus shop stands on a floor (LayID) of a building
     * (BuildID, else the floor's) on a campus (the building's district) of a school (University, else the campus's),
     * which lies in a city district; a community shop stands on a building (LayID, a floor row with SheID) of a
     * community (University, else the building's) in a city district. The city is the one whose campus (ID1) or
     * community (ID2) service has the school's or the district's CityID.
     */
    private JSONObject place(JSONObject s) throws JSONException {
        JSONObject row = new JSONObject(s.toString());
        JSONObject floor = byId(db.getJSONArray("floors"), s.optInt("LayID", -1)), district;
        if (s.getInt("CTypeID") == 1) {
            JSONObject building = byId(db.getJSONArray("buildings"), s.optInt("BuildID", floor == null ? -1 : floor.optInt("BuildID", -1)));
            JSONObject campus = building == null ? null : byId(db.getJSONArray("districts"), building.getInt("DistrictID"));
            JSONObject school = byId(db.getJSONArray("schools"), s.optInt("University", campus == null ? -1 : campus.optInt("SchoolID", -1)));
            district = school == null ? null : byId(db.getJSONArray("districts"), school.optInt("DistrictID", -1));
            row.put("Build", name(building)).put("Lay", name(floor)).put("unicersityname", name(school)).put("campusname", name(campus))
                    .put("xiaoquname", "").put("quxianname", "").put("cityname", school == null ? "" : name(find("cities", "ID1", school.getString("CityID"))));
            if (building != null) row.put("BuildID", building.getInt("ID"));
            if (school != null) row.put("University", school.getInt("ID")).put("CityID", school.getInt("CityID"));
        } else {
            JSONObject community = byId(db.getJSONArray("communities"), s.optInt("University", floor == null ? -1 : floor.optInt("SheID", -1)));
            district = community == null ? null : byId(db.getJSONArray("districts"), community.getInt("DistrictID"));
            row.put("Build", name(floor)).put("Lay", "").put("unicersityname", "").put("campusname", "")
                    .put("xiaoquname", name(community)).put("quxianname", name(district))
                    .put("cityname", district == null ? "" : name(find("cities", "ID2", district.getString("CityID"))));
            if (community != null) row.put("University", community.getInt("ID"));
            if (district != null) row.put("CityID", district.getInt("CityID"));
        }
        return row.put("SchoolDistrictname", name(district));
    }

    private static String name(JSONObject row) throws JSONException {
        return row == null ? "" : row.getString("Name");
    }

    /**
     * The dashboard's figures: total1 all paid sales, shouru/lirun/count the sales, profit (price less the
     * catalogue's stock price) and orders of the last seven days, jinhuo the paid restock.
     */
    private JSONObject totals(int shopId, JSONObject reply) throws JSONException {
        String weekAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
        double total = 0, week = 0, profit = 0, restock = 0;
        int count = 0;
        JSONArray orders = where("orders", "ShopID", shopId), restocks = where("stockorders", "ShopID", shopId);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("State") == 0) continue;
            total += o.getDouble("PayAmount");
            if (o.getString("CreateDate").compareTo(weekAgo) < 0) continue;
            week += o.getDouble("PayAmount");
            count++;
            profit += o.getDouble("PayAmount");
            JSONArray lines = o.getJSONArray("Details");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject g = good(lines.getJSONObject(j).getInt("GoodID"));
                profit -= (g == null ? 0 : g.getDouble("StockPrice")) * lines.getJSONObject(j).getInt("GoodCount");
            }
        }
        for (int i = 0; i < restocks.length(); i++) {
            if (restocks.getJSONObject(i).getInt("State") != 0) restock += restocks.getJSONObject(i).getDouble("OrderAmount");
        }
        return reply.put("total1", total).put("shouru", week).put("lirun", Math.round(profit * 100) / 100.0)
                .put("count", count).put("jinhuo", restock);
    }

    /** Saves the shop fields sent; a sent Logo (the uploaded image) is stored under a new file name. */
    private JSONObject updateShop(Map<String, String> params) throws JSONException {
        JSONObject s = find("shops", "ID", param(params, "shopid"));
        if (s == null) return flag(0, "店铺不存在");
        for (String k : SHOP_FIELDS) {
            if (params.containsKey(k)) s.put(k, param(params, k));
        }
        if (params.containsKey("Logo")) {
            s.put("Logo", "upload/logo" + s.getInt("ID") + "_" + Integer.toHexString(param(params, "Logo").hashCode()) + ".png");
        }
        return flag(1, "保存成功");
    }

    /** The shop's stock rows, each merged with its catalogue good, filtered by classid/state/goodname and sorted by px. */
    private JSONArray stockList(Map<String, String> params) throws JSONException {
        int classid = intParam(params, "classid", -1), state = intParam(params, "state", 0);
        int px = intParam(params, "px", 2);
        JSONArray stock = db.getJSONArray("stock");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < stock.length(); i++) {
            JSONObject s = stock.getJSONObject(i), g = find("goods", "ID", s.getString("GoodID"));
            JSONObject row = good(s).put("TopGoodID", g.getInt("ID")).put("TopStore", g.getInt("Store"));
            if (s.getInt("ShopID") != intParam(params, "shopid", 0) || (classid != -1 && s.getInt("ClassID") != classid)
                    || (state == 1 && s.getInt("State") != 1) || (state == 2 && s.getInt("State") == 1)
                    || !row.getString("GoodName").contains(param(params, "goodname"))) continue;
            rows.add(row);
        }
        // px 1/2: sales up/down, 3/4: profit up/down
        return sorted(rows, px, px <= 2);
    }

    /** The rows up (odd px) or down (even px) by sales (SumXL), or else by profit (Price - StockPrice). */
    private static JSONArray sorted(List<JSONObject> rows, int px, boolean bySales) {
        Collections.sort(rows, (a, b) -> (px % 2 == 1 ? 1 : -1) * Double.compare(bySales ? a.optDouble("SumXL") : a.optDouble("Price") - a.optDouble("StockPrice"),
                bySales ? b.optDouble("SumXL") : b.optDouble("Price") - b.optDouble("StockPrice")));
        return new JSONArray(rows);
    }

    /** A restock order (State 0, unpaid) of catalogue goods, priced for the member's type. */
    private JSONObject insertStockOrder(Map<String, String> params) throws JSONException {
        JSONArray lines = lines(params, "goods", member(intParam(params, "memberid", 0)));
        if (lines == null) return error(flag(0, "库存不足"));
        JSONObject o = newOrder("stockorders", "JH", params, lines)
                .put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return error(flag(1, "下单成功")).put("Order", o);
    }

    /** Received restock (State 5 to 2) raises the shop's stock of each good by its count. */
    private JSONObject receiveStock(JSONObject o) throws JSONException {
        JSONObject r = moveOrder(o, 5, 2);
        JSONArray lines = r.getInt("Flag") == 1 ? o.getJSONArray("Details") : new JSONArray(), stock = db.getJSONArray("stock");
        for (int i = 0; i < lines.length(); i++) {
            for (int j = 0; j < stock.length(); j++) {
                JSONObject s = stock.getJSONObject(j);
                if (s.getInt("ShopID") == o.getInt("ShopID") && s.getInt("GoodID") == lines.getJSONObject(i).getInt("GoodID")) {
                    s.put("Store", s.getInt("Store") + lines.getJSONObject(i).getInt("GoodCount"));
                }
            }
        }
        return r;
    }

    /** A return order (State 1, applied) of the shop's stock rows; the goods leave the shop's stock. */
    private JSONObject applyReturn(Map<String, String> params) throws JSONException {
        JSONArray lines = lines(params, "stock", member(intParam(params, "memberid", 0)));
        if (lines == null) return flag(0, "退货数量超过库存");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject s = find("stock", "ID", lines.getJSONObject(i).getString("GoodID"));
            s.put("Store", s.getInt("Store") - lines.getJSONObject(i).getInt("GoodCount"));
        }
        newOrder("returns", "TH", params, lines).put("State", 1)
                .put("ApplyDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        return flag(1, "申请退货成功");
    }

    /**
     * The lines of goodIDstr/GoodCountStr: each ID a row of table (catalogue goods or the shop's stock), each count
     * from 1 to that row's Store, priced for member m; null when one is not.
     */
    private JSONArray lines(Map<String, String> params, String table, JSONObject m) throws JSONException {
        String[] ids = param(params, "goodIDstr").split(","), counts = param(params, "GoodCountStr").split(",");
        JSONArray lines = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            JSONObject row = find(table, "ID", ids[i]);
            int n = i < counts.length ? toInt(counts[i], 0) : 0;
            if (row == null || n <= 0 || n > row.getInt("Store")) return null;
            JSONObject g = find("goods", "ID", "" + row.optInt("GoodID", row.getInt("ID")));
            int type = m == null ? 0 : m.getInt("Type");
            lines.put(new JSONObject().put("ID", i + 1).put("GoodID", row.getInt("ID")).put("GoodName", g.getString("GoodName"))
                    .put("ImageUrl", g.getString("ImageUrl")).put("GoodCount", n)
                    .put("Price", g.getDouble(type == 3 || type == 5 ? "RealStockPrice1" : "StockPrice")));
        }
        return lines;
    }

    /** Appends a new order of these lines to table: the receiver and remark as sent, OrderAmount their sum. */
    private JSONObject newOrder(String table, String prefix, Map<String, String> params, JSONArray lines) throws JSONException {
        JSONArray all = db.getJSONArray(table);
        int id = all.length() == 0 ? 1 : all.getJSONObject(all.length() - 1).getInt("ID") + 1;
        BigDecimal amount = BigDecimal.ZERO;
        for (int i = 0; i < lines.length(); i++) {
            amount = amount.add(BigDecimal.valueOf(lines.getJSONObject(i).getDouble("Price"))
                    .multiply(BigDecimal.valueOf(lines.getJSONObject(i).getInt("GoodCount"))));
        }
        JSONObject o = new JSONObject().put("ID", id).put("OrderCode", prefix + (20260000 + id))
                .put("ShopID", intParam(params, "shopid", 0)).put("MemberID", intParam(params, "memberid", 0)).put("State", 0)
                .put("ReceiveName", param(params, "receivename")).put("ReceiveTel", param(params, "receivetel"))
                .put("ReceiveAddress", param(params, "receiveaddress")).put("Remark", param(params, "remark"))
                .put("OrderAmount", amount.doubleValue()).put("Details", lines);
        all.put(o);
        return o;
    }

    // ---- wallet: balance, withdrawals, top-ups, coins and statements ----

    /** The member as loginReply gives it, plus the repayment day of 蚁借借 (day) and how many members it referred (count). */
    private JSONObject userInfo(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "userid", 0));
        if (m == null) return reply(0, "用户不存在");
        return loginReply(m).put("day", db.getJSONObject("borrow").getString("repayday"))
                .put("count", downLine(m.getInt("ID")).length());
    }

    /** A withdrawal from the balance to one of the member's Alipay accounts (type 2) or bank cards (type 3, bankcard = the card's ID). */
    private JSONObject withDraw(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "userid", 0)), to = null;
        double money = money(params);
        if (m == null) return reply(0, "用户不存在");
        if (money == 0) return reply(0, "请输入提现金额");
        if (money > m.getDouble("Balance")) return reply(0, "余额不足");
        if (param(params, "type").equals("2")) {
            JSONArray alipays = mine("alipays", m.getInt("ID"), false);
            for (int i = 0; i < alipays.length(); i++) {
                if (alipays.getJSONObject(i).getString("AlipayAccount").equals(param(params, "alipayaccount"))) to = alipays.getJSONObject(i);
            }
            if (to == null) return reply(0, "请选择支付宝账户");
        } else {
            to = byId(mine("bankcards", m.getInt("ID"), false), intParam(params, "bankcard", 0));
            if (to == null || !param(params, "type").equals("3")) return reply(0, "请选择银行卡");
        }
        balance(m, -money, "提现");
        JSONArray all = db.getJSONArray("withdraws");
        all.put(new JSONObject().put("ID", nextId(all)).put("MemberID", m.getInt("ID")).put("Time", now()).put("Money", money).put("type", 0)
                .put("Content", "提现到" + (to.has("AlipayAccount") ? "支付宝 " + to.getString("AlipayAccount") : to.getString("BankName"))));
        return reply(1, "申请成功");
    }

    /** The rate (yuan per coin) as msg, and the cash that coins have been exchanged for in all. */
    private JSONObject coinConfig() throws JSONException {
        double total = 0;
        JSONArray logs = db.getJSONArray("coinlogs");
        for (int i = 0; i < logs.length(); i++) total += logs.getJSONObject(i).optDouble("ExchangeMoney", 0);
        return reply(1, "").put("msg", db.getJSONObject("coin").getDouble("rate")).put("totalexchangemoney", Math.round(total * 100) / 100.0);
    }

    /** Coins for money yuan at the rate: Coin falls by money / rate, the balance rises by money. */
    private JSONObject coinExchange(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "userid", 0));
        double money = money(params);
        if (m == null) return reply(0, "用户不存在");
        if (money == 0) return reply(0, "请输入兑换金额");
        int coins = (int) Math.round(money / db.getJSONObject("coin").getDouble("rate"));
        if (coins > m.getInt("Coin")) return reply(0, "积分不足");
        m.put("Coin", m.getInt("Coin") - coins);
        balance(m, money, "积分兑换");
        JSONArray logs = db.getJSONArray("coinlogs");
        logs.put(new JSONObject().put("ID", nextId(logs)).put("MemberID", m.getInt("ID")).put("OperateDate", now())
                .put("Contents", "兑换现金" + money + "元").put("ExchangeMoney", money).put("Num", coins));
        return reply(1, "兑换成功");
    }

    /** The city's banner ads. */
    private JSONObject adList(String city) throws JSONException {
        JSONArray all = db.getJSONArray("ads"), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("City").equals(city)) rows.put(all.getJSONObject(i));
        }
        return new JSONObject().put("flag", 1).put("Data", rows);
    }

    /** The daily check-in: 5 coins, once a day. */
    private JSONObject sign(JSONObject m) throws JSONException {
        String today = now().substring(0, 10);
        if (m == null || today.equals(m.optString("SignDate"))) return new JSONObject().put("Flag", 0).put("Error", "今天已经签到过了");
        m.put("SignDate", today).put("Coin", m.getInt("Coin") + 5);
        JSONArray logs = db.getJSONArray("coinlogs");
        logs.put(new JSONObject().put("ID", nextId(logs)).put("MemberID", m.getInt("ID")).put("OperateDate", now())
                .put("Contents", "每日签到").put("ExchangeMoney", JSONObject.NULL).put("Num", 5));
        return new JSONObject().put("Flag", 1).put("Error", "签到成功,获得5积分");
    }

    private JSONObject updateUserInfo(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "userid", 0));
        if (m == null || param(params, "Name").isEmpty()) return reply(0, "昵称不能为空");
        m.put("Name", param(params, "Name"));
        return reply(1, "保存成功").put("data", publicMember(m));
    }

    private JSONObject feedBack(Map<String, String> params) throws JSONException {
        if (param(params, "content").trim().isEmpty()) return reply(0, "请输入反馈内容");
        db.getJSONArray("feedbacks").put(new JSONObject().put("MemberID", intParam(params, "memberid", 0))
                .put("Content", param(params, "content")).put("AddTime", now()));
        return reply(1, "感谢您的反馈");
    }

    /** A top-up that the payment provider has paid: the balance rises by money. */
    private JSONObject recharge(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        double money = money(params);
        if (m == null || money == 0) return reply(0, "充值失败");
        balance(m, money, "充值");
        return reply(1, "充值成功");
    }

    /** Spending (the member's paid orders) or sales (the paid orders of the member's shop), newest first. */
    private JSONObject statements(Map<String, String> params, boolean sales) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        if (m == null) return reply(0, "用户不存在");
        String amount = sales ? "OrderAmount" : "PayAmount";
        JSONArray all = db.getJSONArray("orders"), rows = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject o = all.getJSONObject(i);
            if (o.getInt("State") != 0 && (sales ? o.getInt("ShopID") == m.optInt("ShopID") : o.getInt("MemberID") == m.getInt("ID"))) {
                rows.put(new JSONObject().put(amount, o.getDouble(amount)).put(sales ? "OrderDate" : "PayDate", o.getString("CreateDate"))
                        .put("Events", (sales ? "销售 " : "购物 ") + o.getString("OrderCode")));
            }
        }
        return reply(1, "").put("data", page(rows, params));
    }

    /** Changes the member's balance by money and logs it in balancelogs (type 1 in, 0 out). */
    private void balance(JSONObject m, double money, String content) throws JSONException {
        m.put("Balance", Math.round((m.getDouble("Balance") + money) * 100) / 100.0);
        JSONArray logs = db.getJSONArray("balancelogs");
        logs.put(new JSONObject().put("ID", nextId(logs)).put("MemberID", m.getInt("ID")).put("Time", now())
                .put("Content", content).put("Money", Math.abs(money)).put("type", money > 0 ? 1 : 0));
    }

    /** The money param in yuan, to the cent; 0 when absent or not a positive number. */
    private static double money(Map<String, String> params) {
        try {
            double v = Math.round(Double.parseDouble(param(params, "money").trim()) * 100) / 100.0;
            return v > 0 ? v : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- shop dashboard: clients, red bags, floor-host applications, order-taking settings ----

    /** Keys of a floor-host application row that the review screen reads as text ("" when the form left them out). */
    private static final String[] APPLY_FIELDS = {"Avatar", "IdentyCardUrl", "StudentCardUrl", "SchoolReportUrl", "FamilyName",
            "UserName", "WeiXin", "CityName", "RoomNum", "SchoolSys", "EntranceTime", "GraduateTime", "IDentyNum"};
    private static final String[] MARKET_FIELDS = {"DeliveMoney", "FullMoney", "SendMoney", "IsUseRedBag"};

    /** The member's clients: the members whose referrer (ParentID) is id. */
    private JSONArray downLine(int id) throws JSONException {
        JSONArray all = members(), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.optInt("ParentID") == id) {
                rows.put(new JSONObject().put("ID", m.getInt("ID")).put("Name", m.getString("Name")).put("Tel", m.getString("Tel")));
            }
        }
        return rows;
    }

    private JSONObject profitInfo(Map<String, String> params) throws JSONException {
        JSONObject s = byId(db.getJSONArray("shops"), intParam(params, "shopid", 0));
        if (s == null) return reply(0, "店铺不存在");
        return reply(1, "").put("fanli", s.optDouble("FanLi", 0)).put("fenrun", s.optDouble("FenRun", 0));
    }

    /** One red bag for each client of the shop's owner, paid from the owner's balance. Replies {Flag, Error}. */
    private JSONObject sendRedBag(Map<String, String> params) throws JSONException {
        JSONObject shop = byId(db.getJSONArray("shops"), intParam(params, "shopid", 0));
        JSONObject owner = shop == null ? null : findMember("ShopID", "" + shop.getInt("ID"));
        double money = number(params, "money"), min = number(params, "minmoney");
        JSONObject out = new JSONObject().put("Flag", 0);
        if (owner == null) return out.put("Error", "店铺不存在");
        if (money <= 0 || min < 0) return out.put("Error", "请输入正确的金额");
        if (param(params, "endtime").compareTo(param(params, "begintime")) < 0) return out.put("Error", "结束时间不能早于开始时间");
        JSONArray clients = downLine(owner.getInt("ID")), bags = db.getJSONArray("redbags");
        if (clients.length() == 0) return out.put("Error", "暂无客户");
        if (owner.getDouble("Balance") < money * clients.length()) return out.put("Error", "余额不足");
        for (int i = 0; i < clients.length(); i++) {
            JSONObject c = member(clients.getJSONObject(i).getInt("ID"));
            bags.put(new JSONObject().put("ID", nextId(bags)).put("MemberID", c.getInt("ID")).put("ShopID", shop.getInt("ID"))
                    .put("Name", param(params, "name")).put("Amount", money).put("MinMoney", min)
                    .put("BeginTime", param(params, "begintime")).put("EndTime", param(params, "endtime")).put("Used", 0));
            c.put("RedBagNum", c.optInt("RedBagNum") + 1);
        }
        owner.put("Balance", owner.getDouble("Balance") - money * clients.length());
        return out.put("Flag", 1).put("Error", "红包发放成功");
    }

    /** The floor-host applications in ApplyState state on the floors of the host shop's building (or community). */
    private JSONArray applications(Map<String, String> params) throws JSONException {
        JSONArray shops = db.getJSONArray("shops"), rows = new JSONArray();
        JSONObject host = byId(shops, intParam(params, "shopid", 0));
        if (host == null) return rows;
        boolean campus = host.getInt("CTypeID") == 1;
        int place = host.optInt(campus ? "BuildID" : "University", -1);
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i), floor = byId(db.getJSONArray("floors"), s.optInt("LayID", -1));
            if (s.optInt("ApplyState", 3) == intParam(params, "state", 2) && floor != null && floor.optInt(campus ? "BuildID" : "SheID", -1) == place) {
                JSONObject row = new JSONObject(s.toString()).put("FloorName", floor.getString("Name"));
                for (String k : APPLY_FIELDS) {
                    if (!row.has(k)) row.put(k, "");
                }
                rows.put(row);
            }
        }
        return rows;
    }

    /** Approves (3) or rejects (4) a pending application: its ApplyState and the applicant's ShopState; approval makes the applicant the floor's host. */
    private JSONObject audit(Map<String, String> params) throws JSONException {
        JSONObject s = byId(db.getJSONArray("shops"), intParam(params, "shopid", 0));
        int state = intParam(params, "state", 0);
        if (s == null || s.optInt("ApplyState", 3) != 2) return reply(0, "申请不存在或已审核");
        if (state != 3 && state != 4) return reply(0, "审核状态不正确");
        JSONObject m = member(s.getInt("MemberID"));
        s.put("ApplyState", state);
        m.put("ShopState", state);
        if (state == 3) m.put("Type", s.getInt("CTypeID") == 1 ? 3 : 5).put("ShopID", s.getInt("ID"));
        return reply(1, state == 3 ? "审核通过" : "已驳回");
    }

    private JSONObject marketSet(Map<String, String> params) throws JSONException {
        JSONObject s = byId(db.getJSONArray("shops"), intParam(params, "shopid", 0)), data = new JSONObject();
        if (s == null) return reply(0, "店铺不存在");
        for (String k : MARKET_FIELDS) data.put(k, s.has(k) ? s.get(k) : 0);
        return reply(1, "").put("data", data);
    }

    /** Saves the shop's order-taking settings and logs them in marketsets. */
    private JSONObject saveMarketSet(Map<String, String> params) throws JSONException {
        JSONObject s = byId(db.getJSONArray("shops"), intParam(params, "shopid", 0));
        double delive = number(params, "delivemoney"), full = number(params, "fullmoney"), send = number(params, "sendmoney");
        if (s == null) return reply(0, "店铺不存在");
        if (delive < 0 || full < 0 || send < 0) return reply(0, "请输入正确的金额");
        if (send > full) return reply(0, "减免金额不能大于满足金额");
        s.put("DeliveMoney", delive).put("FullMoney", full).put("SendMoney", send)
                .put("IsUseRedBag", intParam(params, "isuseredbag", 0) == 1 ? 1 : 0);
        JSONArray history = db.getJSONArray("marketsets");
        JSONObject row = new JSONObject().put("ID", nextId(history)).put("ShopID", s.getInt("ID")).put("CreateTime", now());
        for (String k : MARKET_FIELDS) row.put(k, s.get(k));
        history.put(row);
        return reply(1, "保存成功");
    }

    /** The shop's saved settings, newest first. */
    private JSONArray marketHistory(Map<String, String> params) throws JSONException {
        JSONArray all = db.getJSONArray("marketsets"), rows = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getInt("ShopID") == intParam(params, "shopid", 0)) rows.put(all.getJSONObject(i));
        }
        return rows;
    }

    /** A decimal param; -1 when absent or not a number. */
    private static double number(Map<String, String> params, String key) {
        try {
            return Double.parseDouble(param(params, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- the shop front, the cart and checkout ----

    /** The rows of table whose key is id. */
    private JSONArray where(String table, String key, int id) throws JSONException {
        JSONArray all = db.getJSONArray(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt(key, -1) == id) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /** The shop's good: its stock row (ID, Store, State, SumXL as num, ClassID as TypeID, its Price) on the catalogue good. */
    private JSONObject good(JSONObject stock) throws JSONException {
        JSONObject g = new JSONObject(find("goods", "ID", stock.getString("GoodID")).toString());
        for (Iterator<String> k = stock.keys(); k.hasNext(); ) {
            String key = k.next();
            g.put(key, stock.get(key));
        }
        for (String k : new String[]{"ReturnRate", "FirstRate", "SecondRate", "ThirdRate"}) {
            if (!g.has(k)) g.put(k, "");
        }
        return g.put("TypeID", stock.getInt("ClassID")).put("num", stock.getInt("SumXL"));
    }

    private JSONObject good(int stockId) throws JSONException {
        JSONObject stock = byId(db.getJSONArray("stock"), stockId);
        return stock == null ? null : good(stock);
    }

    /** The shop's goods on shelf (State 1) of class goodtypeid (-1: all). */
    private JSONArray shopGoods(Map<String, String> params) throws JSONException {
        JSONArray all = where("stock", "ShopID", intParam(params, "shopid", 0)), rows = new JSONArray();
        int type = intParam(params, "goodtypeid", -1);
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = good(all.getJSONObject(i));
            if (g.getInt("State") == 1 && (type == -1 || g.getInt("TypeID") == type)) rows.put(g);
        }
        return rows;
    }

    private JSONObject goodDetail(Map<String, String> params) throws JSONException {
        JSONObject g = good(intParam(params, "goodid", 0));
        if (g == null) return flag(0, "商品不存在");
        if (!g.has("RealStockPrice")) g.put("RealStockPrice", g.get("RealStockPrice1"));
        return g.put("Details", new JSONArray().put(new JSONObject().put("ImageUrl", g.getString("ImageUrl"))));
    }

    /** A good's reviews, newest first; cid 3 good (4-5 stars), 2 medium (3), 1 bad (0-2), 0 all. */
    private JSONArray evals(Map<String, String> params) throws JSONException {
        JSONArray all = where("reviews", "GoodID", intParam(params, "goodid", 0)), rows = new JSONArray();
        int cid = intParam(params, "cid", 0);
        for (int i = all.length() - 1; i >= 0; i--) {
            int score = all.getJSONObject(i).getInt("EvalScore");
            if (cid == 0 || cid == (score >= 4 ? 3 : score == 3 ? 2 : 1)) rows.put(all.getJSONObject(i));
        }
        return rows;
    }

    /** {Flag, Error}: the cart's and the goods order's reply. */
    private static JSONObject error(int flag, String error) throws JSONException {
        return new JSONObject().put("Flag", flag).put("Error", error);
    }

    /**
     * The member's cart rows with their goods' Price, GoodName and ImageUrl; delivemoney and the pickup data
     * (owner, building, floor, room) are those of the cart's shop.
     */
    private JSONObject cart(Map<String, String> params) throws JSONException {
        JSONArray rows = mine("carts", intParam(params, "memberid", 0), false), data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject g = good(rows.getJSONObject(i).getInt("GoodID"));
            data.put(new JSONObject(rows.getJSONObject(i).toString()).put("Price", g.getDouble("Price"))
                    .put("GoodName", g.getString("GoodName")).put("ImageUrl", g.getString("ImageUrl")));
        }
        JSONObject out = error(1, "").put("data", data).put("delivemoney", 0).put("name", "").put("tel", "")
                .put("buildid", 0).put("buildname", "").put("layid", 0).put("layname", "").put("roomnum", "");
        if (data.length() == 0) return out;
        JSONObject s = place(byId(db.getJSONArray("shops"), data.getJSONObject(0).getInt("ShopID")));
        boolean campus = s.getInt("CTypeID") == 1;
        return out.put("delivemoney", s.getDouble("DeliveMoney")).put("name", s.getString("Name")).put("tel", s.getString("Tel"))
                .put("buildid", s.getInt(campus ? "BuildID" : "University")).put("buildname", s.getString(campus ? "Build" : "xiaoquname"))
                .put("layid", s.getInt("LayID")).put("layname", s.getString(campus ? "Lay" : "Build")).put("roomnum", s.getString("RoomNum"));
    }

    private JSONObject cartRow(int memberId, String key, int id) throws JSONException {
        JSONArray rows = mine("carts", memberId, false);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt(key) == id) return rows.getJSONObject(i);
        }
        return null;
    }

    /** goodCount more of the good in the member's cart, as far as its stock goes. */
    private JSONObject cartInsert(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "MemberID", 0)), g = good(intParam(params, "GoodID", 0));
        if (m == null) return error(0, "请先登录");
        if (g == null) return error(0, "商品不存在");
        JSONObject row = cartRow(m.getInt("ID"), "GoodID", g.getInt("ID"));
        int count = (row == null ? 0 : row.getInt("GoodCount")) + intParam(params, "goodCount", 1);
        if (count > g.getInt("Store")) return error(0, "库存不足");
        if (row == null) {
            JSONArray carts = db.getJSONArray("carts");
            carts.put(new JSONObject().put("ID", nextId(carts)).put("MemberID", m.getInt("ID")).put("ShopID", g.getInt("ShopID"))
                    .put("GoodID", g.getInt("ID")).put("GoodCount", count));
        } else {
            row.put("GoodCount", count);
        }
        return error(1, "");
    }

    /** Sets a cart row's count (Flag 1); 0 takes the row out (Flag 2). */
    private JSONObject cartUpdate(Map<String, String> params) throws JSONException {
        JSONObject row = cartRow(intParam(params, "memberid", 0), "ID", intParam(params, "Id", 0));
        if (row == null) return error(0, "购物车里没有这件商品");
        int count = intParam(params, "goodCount", 0);
        if (count > good(row.getInt("GoodID")).getInt("Store")) return error(0, "库存不足");
        if (count > 0) {
            row.put("GoodCount", count);
            return error(1, "");
        }
        removeRows("carts", row);
        return error(2, "");
    }

    private JSONObject cartClear(Map<String, String> params) throws JSONException {
        JSONArray rows = mine("carts", intParam(params, "memberid", 0), false);
        for (int i = 0; i < rows.length(); i++) removeRows("carts", rows.getJSONObject(i));
        return error(1, "");
    }

    private void removeRows(String table, JSONObject row) throws JSONException {
        JSONArray all = db.getJSONArray(table);
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i) == row) all.remove(i);
        }
    }

    /** The floor and room of the member's last delivery in this building, or data "". */
    private JSONObject receive(Map<String, String> params) throws JSONException {
        JSONArray orders = mine("orders", intParam(params, "memberid", 0), true);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.optInt("BuildID", -1) == intParam(params, "buildid", 0) && o.optInt("LayID") > 0) {
                return error(1, "").put("data", new JSONObject().put("LayName", o.getString("LayName"))
                        .put("RoomNum", o.getString("RoomNum")).put("LayID", o.getInt("LayID")));
            }
        }
        return error(1, "").put("data", "");
    }

    /**
     * The member's cart becomes an unpaid order of its shop (delivered when copy=1, else picked up): stock falls,
     * the red bag is used and taken off the pay amount, the cart is emptied, and a coin per yuan paid is awarded.
     */
    private JSONObject insertGoodOrder(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0));
        if (m == null) return error(0, "请先登录");
        JSONArray cart = cart(params).getJSONArray("data"), details = new JSONArray(), stock = db.getJSONArray("stock");
        if (cart.length() == 0) return error(0, "购物车为空");
        double total = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject c = cart.getJSONObject(i);
            if (c.getInt("GoodCount") > good(c.getInt("GoodID")).getInt("Store")) return error(0, c.getString("GoodName") + "库存不足");
            total += c.getDouble("Price") * c.getInt("GoodCount");
        }
        int shopId = cart.getJSONObject(0).getInt("ShopID");
        JSONObject bag = params.containsKey("redbagid") ? byId(db.getJSONArray("redbags"), intParam(params, "redbagid", 0)) : null;
        if (params.containsKey("redbagid") && (bag == null || bag.getInt("MemberID") != m.getInt("ID") || bag.getInt("Used") != 0
                || bag.getInt("ShopID") != shopId || bag.getDouble("MinMoney") > total)) {
            return error(0, "红包不可用");
        }
        JSONArray orders = db.getJSONArray("orders");
        int id = nextId(orders);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject c = cart.getJSONObject(i), g = good(c.getInt("GoodID"));
            byId(stock, g.getInt("ID")).put("Store", g.getInt("Store") - c.getInt("GoodCount")).put("SumXL", g.getInt("num") + c.getInt("GoodCount"));
            details.put(new JSONObject().put("ID", id * 10 + i + 1).put("GoodID", g.getInt("ID")).put("GoodName", g.getString("GoodName"))
                    .put("ImageUrl", g.getString("ImageUrl")).put("Price", c.getDouble("Price")).put("GoodCount", c.getInt("GoodCount")));
        }
        double pay = total;
        if (bag != null) {
            bag.put("Used", 1);
            pay -= bag.getDouble("Amount");
        }
        JSONObject order = new JSONObject().put("ID", id).put("OrderCode", "SO" + (20260000 + id)).put("MemberID", m.getInt("ID"))
                .put("ShopID", shopId).put("State", 0).put("IsSend", "1".equals(param(params, "copy")) ? 1 : 2)
                .put("ReceiveName", param(params, "receivename")).put("ReceiveTel", param(params, "receivetel"))
                .put("ReceiveAddress", param(params, "receiveaddress")).put("Remark", param(params, "remark")).put("CreateDate", now())
                .put("OrderAmount", total).put("PayAmount", pay).put("Details", details).put("BuildID", intParam(params, "buildid", 0))
                .put("LayID", intParam(params, "layerid", 0)).put("LayName", param(params, "layname")).put("RoomNum", param(params, "roomnum"));
        orders.put(order);
        cartClear(params);
        m.put("Coin", m.getInt("Coin") + (int) pay);
        return error(1, "").put("Coin", (int) pay).put("Order", order);
    }

    // ---- goods management: a shop's goods and classes, platform goods, profit shares ----

    private static final String[] RATES = {"ReturnRate", "FirstRate", "SecondRate", "ThirdRate"};

    /** The stock row with this ID if it is in the member's shop, else null. */
    private JSONObject ownStock(Map<String, String> params, String idKey, String id) throws JSONException {
        JSONObject m = member(intParam(params, idKey, 0)), s = find("stock", "ID", id);
        return m == null || s == null || s.getInt("ShopID") != m.getInt("ShopID") ? null : s;
    }

    /** The class typeKey of the member's shop, else null. */
    private JSONObject ownClass(Map<String, String> params, String typeKey) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0)), c = find("classes", "ID", param(params, typeKey));
        return m == null || c == null || c.getInt("ShopID") != m.getInt("ShopID") ? null : c;
    }

    /** managetype 1 puts the member's goods goodIDstr on shelf, 2 takes them off, 3 deletes them. */
    private JSONObject goodManage(Map<String, String> params) throws JSONException {
        int type = intParam(params, "managetype", 0);
        for (String id : param(params, "goodIDstr").split(",")) {
            JSONObject s = ownStock(params, "MemberID", id);
            if (s == null) return reply(0, "商品不存在");
            if (type == 3) {
                removeRows("stock", s);
            } else {
                s.put("State", type == 1 ? 1 : 0);
            }
        }
        return reply(1, "操作成功");
    }

    private JSONObject reduceStock(Map<String, String> params) throws JSONException {
        JSONObject s = ownStock(params, "memberid", param(params, "goodid"));
        int num = intParam(params, "num", 0);
        if (s == null) return reply(0, "商品不存在");
        if (num <= 0 || num > s.getInt("Store")) return reply(0, "库存不足");
        s.put("Store", s.getInt("Store") - num);
        return reply(1, "操作成功");
    }

    /** The platform goods of type goodtypeid that the member's shop lacks, by goodname; SumXL their sales in all shops; px 1/2 profit, 3/4 sales. */
    private JSONArray catalogue(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "Memberid", 0));
        JSONArray goods = db.getJSONArray("goods");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            JSONArray in = rows("stock", "GoodID", g.getInt("ID"), -1);
            int sold = 0;
            boolean mine = false;
            for (int j = 0; j < in.length(); j++) {
                sold += in.getJSONObject(j).optInt("SumXL");
                mine |= m != null && in.getJSONObject(j).getInt("ShopID") == m.getInt("ShopID");
            }
            if (!mine && g.getInt("TypeID") == intParam(params, "goodtypeid", 0) && g.getString("GoodName").contains(param(params, "goodname"))) {
                rows.add(new JSONObject(g.toString()).put("SumXL", sold));
            }
        }
        return sorted(rows, intParam(params, "px", 2), intParam(params, "px", 2) > 2);
    }

    /** Platform goods join the shop's goods: off shelf, unclassified, no stock, at the shop's default rates. */
    private JSONObject addGood(Map<String, String> params) throws JSONException {
        JSONObject shop = find("shops", "ID", param(params, "shopid"));
        if (shop == null) return error(flag(0, "店铺不存在"));
        JSONArray stock = db.getJSONArray("stock");
        for (String id : param(params, "goodIDstr").split(",")) {
            if (find("goods", "ID", id) == null) return error(flag(0, "商品不存在"));
            JSONObject row = new JSONObject().put("ID", nextId(stock)).put("ShopID", shop.getInt("ID")).put("GoodID", toInt(id, 0))
                    .put("ClassID", 0).put("Store", 0).put("State", 0).put("SumXL", 0);
            for (String k : RATES) row.put(k, shop.has(k) ? shop.get(k) : "");
            stock.put(row);
        }
        return error(flag(1, "添加成功"));
    }

    /** A new class of the member's shop, or with Goodtypeid a new name for one. */
    private JSONObject goodTypeAdd(Map<String, String> params) throws JSONException {
        JSONObject m = member(intParam(params, "memberid", 0)), c = ownClass(params, "Goodtypeid");
        if (m == null || (c == null && params.containsKey("Goodtypeid"))) return flag(0, "分类不存在");
        if (c == null) {
            JSONArray classes = db.getJSONArray("classes");
            c = new JSONObject().put("ID", nextId(classes)).put("ShopID", m.getInt("ShopID"));
            classes.put(c);
        }
        c.put("TypeName", param(params, "typename"));
        return flag(1, "保存成功");
    }

    /** Deletes a class of the member's shop; its goods become unclassified (class 0). */
    private JSONObject deleteClass(Map<String, String> params) throws JSONException {
        JSONObject c = ownClass(params, "typeid");
        if (c == null) return flag(0, "分类不存在");
        removeRows("classes", c);
        JSONArray goods = rows("stock", "ClassID", c.getInt("ID"), -1);
        for (int i = 0; i < goods.length(); i++) goods.getJSONObject(i).put("ClassID", 0);
        return flag(1, "删除成功");
    }

    /** Puts the member's goods goodIDstr into class typeid. */
    private JSONObject selectClass(Map<String, String> params) throws JSONException {
        JSONObject c = ownClass(params, "typeid");
        if (c == null) return reply(0, "分类不存在");
        for (String id : param(params, "goodIDstr").split(",")) {
            JSONObject s = ownStock(params, "memberid", id);
            if (s != null) s.put("ClassID", c.getInt("ID"));
        }
        return reply(1, "操作成功");
    }

    /** The shop's default rates (as AllGoodProfit saved them), with LayBuyRate and LayBuyPrice, as data[0]. */
    private JSONObject goodProfitList(Map<String, String> params) throws JSONException {
        JSONObject s = find("shops", "ID", param(params, "shopid"));
        if (s == null) return reply(0, "店铺不存在");
        return reply(1, "").put("data", new JSONArray().put(s));
    }

    /** The shop's default rates, given to every good of the shop; LayBuyRate (sent by building shops) to the shop only. */
    private JSONObject allGoodProfit(Map<String, String> params) throws JSONException {
        JSONObject s = find("shops", "ID", param(params, "shopid"));
        if (s == null) return reply(0, "店铺不存在");
        JSONArray goods = rows("stock", "ShopID", s.getInt("ID"), -1);
        for (int i = -1; i < goods.length(); i++) {
            for (String k : RATES) (i < 0 ? s : goods.getJSONObject(i)).put(k, number(params, k));
        }
        if (params.containsKey("LayBuyRate")) s.put("LayBuyRate", number(params, "LayBuyRate"));
        return reply(1, "设置成功");
    }

    /** One good's rates; laybuyprice (building shops) becomes its RealStockPrice. */
    private JSONObject setGoodProfit(Map<String, String> params) throws JSONException {
        JSONObject s = find("stock", "ID", param(params, "goodid"));
        if (s == null || s.getInt("ShopID") != intParam(params, "shopid", 0)) return reply(0, "商品不存在");
        for (String k : RATES) s.put(k, number(params, k));
        if (params.containsKey("laybuyprice")) s.put("RealStockPrice", number(params, "laybuyprice"));
        return reply(1, "设置成功");
    }

    // ---- shared helpers ----

    /** The page asked for by pageindex (from 1) and pagesize (20 by default). */
    public static JSONArray page(JSONArray rows, Map<String, String> params) throws JSONException {
        int size = intParam(params, "pagesize", 20), from = (intParam(params, "pageindex", 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < rows.length() && i < from + size; i++) page.put(rows.get(i));
        return page;
    }

    /** The rows of {@code table} whose MemberID is {@code memberId}, in stored order or newest first. */
    public JSONArray mine(String table, int memberId, boolean newestFirst) throws JSONException {
        JSONArray all = db.getJSONArray(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(newestFirst ? all.length() - 1 - i : i);
            if (row.getInt("MemberID") == memberId) out.put(row);
        }
        return out;
    }

    /** The row with this ID, or null. */
    public static JSONObject byId(JSONArray rows, int id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt("ID", -1) == id) return rows.getJSONObject(i);
        }
        return null;
    }

    public static int nextId(JSONArray rows) throws JSONException {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) max = Math.max(max, rows.getJSONObject(i).optInt("ID"));
        return max + 1;
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date());
    }

    public JSONObject order(Map<String, String> params, String idKey) throws JSONException {
        return findOrder("ID", param(params, idKey));
    }

    public JSONObject findOrder(String key, String value) throws JSONException {
        return find("orders", key, value);
    }

    /** The first row of table whose key (as text) equals value, or null. */
    public JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray all = db.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    /** {Flag, msg}. */
    public static JSONObject flag(int flag, String msg) throws JSONException {
        return new JSONObject().put("Flag", flag).put("msg", msg);
    }

    /** The reply with its msg under Error too, for the callers that read Error. */
    public static JSONObject error(JSONObject reply) throws JSONException {
        return reply.put("Error", reply.optString("msg"));
    }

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
        return toInt(param(params, key), def);
    }

    /** The number in v; {@code def} when v is empty, "null" or not a number. */
    public static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
