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
                case "order/list": return page(orders("MemberID", intParam(params, "memberid", 0), params), params);
                case "order/orderdetail": return orderDetail(order(params, "orderid"));
                case "order/delelteorder": return deleteOrder(order(params, "orderid"));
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
                case "shoporder/goodtypelist": return where("goodtypes", "ShopID", intParam(params, "Shopid", 0));
                case "good/goodlist": return new JSONObject().put("rows", page(shopGoods(params), params));
                case "good/gooddetail": return goodDetail(params);
                case "good/getevallist": return new JSONObject().put("Flag", 1).put("data", page(evals(params), params));
                case "shoppingcart/list": return cart(params);
                case "shoppingcart/insert": return cartInsert(params);
                case "shoppingcart/update": return cartUpdate(params);
                case "shoppingcart/deleteall": return cartClear(params);
                case "order/getreceive": return receive(params);
                case "order/insertgoodorder": return insertGoodOrder(params);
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
        JSONArray all = db.getJSONArray("orders"), rows = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject o = all.getJSONObject(i);
            if (o.getInt(key) == id && o.getInt("State") == intParam(params, "state", 0)) rows.put(o);
        }
        return rows;
    }

    private JSONObject orderDetail(JSONObject o) throws JSONException {
        if (o == null) return new JSONObject().put("Flag", 0).put("msg", "订单不存在");
        return new JSONObject().put("Flag", 1).put("Order", o).put("Details", o.getJSONArray("Details"))
                .put("IsSend", o.get("IsSend"));
    }

    /** Cancels an unpaid order or deletes a finished one. */
    private JSONObject deleteOrder(JSONObject o) throws JSONException {
        if (o == null || (o.getInt("State") != 0 && o.getInt("State") != 2)) return flag(0, "订单不能删除");
        JSONArray all = db.getJSONArray("orders");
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

    /** Pays the member's unpaid order from the balance. */
    private JSONObject balancePay(Map<String, String> params) throws JSONException {
        JSONObject o = findOrder("OrderCode", param(params, "OrderNo"));
        JSONObject m = member(intParam(params, "memberid", 0));
        if (o == null || m == null || o.getInt("State") != 0) return flag(0, "订单不能支付");
        if (m.getDouble("Balance") < o.getDouble("PayAmount")) return flag(0, "余额不足");
        m.put("Balance", m.getDouble("Balance") - o.getDouble("PayAmount"));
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

    // ---- the shop front, the cart and checkout ----

    /** The shop as data[0], with Name1 the shop's name and Name its owner's; fullmoney/sendmoney its gift rule. */
    private JSONObject antShop(Map<String, String> params) throws JSONException {
        JSONArray data = shops(0, 0, "ID", intParam(params, "shopid", 0));
        if (data.length() == 0) return flag(0, "店铺不存在").put("data", data);
        JSONObject s = data.getJSONObject(0);
        for (String k : new String[]{"Owner", "Tel", "WeiXin", "RoomNum", "Build", "Lay", "xiaoquname", "quxianname"}) {
            if (!s.has(k)) s.put(k, "");
        }
        s.put("Name1", s.getString("Name")).put("Name", s.getString("Owner"));
        return flag(1, "").put("data", data).put("fullmoney", s.optString("FullMoney")).put("sendmoney", s.optString("SendMoney"));
    }

    /** The rows of table whose key is id. */
    private JSONArray where(String table, String key, int id) throws JSONException {
        JSONArray all = db.getJSONArray(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt(key, -1) == id) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /** The shop's goods on shelf (State 1) of class goodtypeid (-1: all). */
    private JSONArray shopGoods(Map<String, String> params) throws JSONException {
        JSONArray all = where("goods", "ShopID", intParam(params, "shopid", 0)), rows = new JSONArray();
        int type = intParam(params, "goodtypeid", -1);
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getInt("State") == 1 && (type == -1 || g.getInt("TypeID") == type)) rows.put(g);
        }
        return rows;
    }

    private JSONObject goodDetail(Map<String, String> params) throws JSONException {
        JSONObject g = byId(db.getJSONArray("goods"), intParam(params, "goodid", 0));
        if (g == null) return flag(0, "商品不存在");
        return new JSONObject(g.toString()).put("Details", new JSONArray().put(new JSONObject().put("ImageUrl", g.getString("ImageUrl"))));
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
            JSONObject g = byId(db.getJSONArray("goods"), rows.getJSONObject(i).getInt("GoodID"));
            data.put(new JSONObject(rows.getJSONObject(i).toString()).put("Price", g.getDouble("Price"))
                    .put("GoodName", g.getString("GoodName")).put("ImageUrl", g.getString("ImageUrl")));
        }
        JSONObject out = error(1, "").put("data", data).put("delivemoney", 0).put("name", "").put("tel", "")
                .put("buildid", 0).put("buildname", "").put("layid", 0).put("layname", "").put("roomnum", "");
        if (data.length() == 0) return out;
        JSONObject s = byId(db.getJSONArray("shops"), data.getJSONObject(0).getInt("ShopID"));
        boolean campus = s.getInt("CTypeID") == 1;
        return out.put("delivemoney", s.getDouble("DeliveMoney")).put("name", s.getString("Owner")).put("tel", s.getString("Tel"))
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
        JSONObject m = member(intParam(params, "MemberID", 0)), g = byId(db.getJSONArray("goods"), intParam(params, "GoodID", 0));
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
        if (count > byId(db.getJSONArray("goods"), row.getInt("GoodID")).getInt("Store")) return error(0, "库存不足");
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
        JSONArray cart = cart(params).getJSONArray("data"), details = new JSONArray(), goods = db.getJSONArray("goods");
        if (cart.length() == 0) return error(0, "购物车为空");
        double total = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject c = cart.getJSONObject(i);
            if (c.getInt("GoodCount") > byId(goods, c.getInt("GoodID")).getInt("Store")) return error(0, c.getString("GoodName") + "库存不足");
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
            JSONObject c = cart.getJSONObject(i), g = byId(goods, c.getInt("GoodID"));
            g.put("Store", g.getInt("Store") - c.getInt("GoodCount")).put("num", g.getInt("num") + c.getInt("GoodCount"));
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
        JSONArray all = db.getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    /** {Flag, msg}. */
    public static JSONObject flag(int flag, String msg) throws JSONException {
        return new JSONObject().put("Flag", flag).put("msg", msg);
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
        try {
            return Integer.parseInt(param(params, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
