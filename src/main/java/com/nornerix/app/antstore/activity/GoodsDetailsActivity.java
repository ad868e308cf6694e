/*
 * Shows one product's details and a popup shopping cart, and sends the user on to one of two
 * checkout screens. onCreate builds the popup, the WebView and the image pager, then initData
 * starts a chain of POST requests: the product detail response calls shopData, and the shop
 * response calls shopcarData. That chain fills the shared fields object, shop_jsonObject,
 * shop_car_jsonObject and delivemoney. The checkout button in the popup reads all of them. Cart
 * totals live as text in two count labels and two price labels, which are parsed and rewritten on
 * each cart change. The popup's dismiss listener copies the popup count back to the bottom bar.
 */
package com.nornerix.app.antstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.DotAdapter;
import com.nornerix.app.antstore.adapter.ImageViewPagerAdapter;
import com.nornerix.app.antstore.adapter.ShopCarListAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.utils.WebViewBaseClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for the back button, the add-to-cart button, the reviews link and both cart
 * buttons is routed through onClick. The same instance is also given to the cart adapter as its
 * item-child listener.
 */
public class GoodsDetailsActivity extends BaseActivity {
    WebView wv_detail;
    ViewPager asvp_pager;
    RecyclerView rv_dot;
    DotAdapter dotAdapter;
    /**
     * tv_car_price is the bottom-bar total and tv_car_price2 is the total inside the cart popup.
     * They are separate views, and every cart update writes both of them.
     */
    TextView tv_name, tv_price, tv_count, tv_sell_count,tv_car_count,tv_car_price,tv_car_price2;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds the "data" array from the last cart list response. It backs the adapter built in
     * shopcarData.
     */
    JSONArray shop_car_jsonArray;
    private RecyclerView shop_car_rv;
    ShopCarListAdapter shopCarListAdapter;
    private TextView pop_top_buy_car_tv;
    private RelativeLayout pop_top_buy_car;
    RelativeLayout bottom_buy_car;
    LinearLayout ll_bottom;
    /**
     * 清空
     */
    private LinearLayout ll_delete;
    /**
     * PopupWindow
     */
    private PopupWindow buy_Car_Pw;
    /**
     * 布局
     */
    private View buy_Car_Pv;
    /**
     * Holds the starting intent. The methods below call getIntent() again to read the "id" extra.
     */
    Intent inintent;
    LayoutInflater inflater;
    /**
     * object is the product detail response and is null until it arrives, so the add-to-cart click
     * checks it. shop_jsonObject is the first entry of the shop response's "data".
     * shop_car_jsonObject is the whole cart list response, which is passed on to checkout.
     */
    JSONObject object,shop_jsonObject,shop_car_jsonObject;
    /**
     * Set from each cart list response. The checkout button compares the cart total with it to
     * pick the next screen, and also passes it on as a string extra.
     */
    double delivemoney;//这个得去请求数据的时候存起来
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The popup must be built before anything else, because its views (pop_top_buy_car_tv,
        // tv_car_price2, shop_car_rv) are written by the request callbacks that initData sets off.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        inintent = getIntent();
        inflater = getLayoutInflater();
        //购物车布局数据
        initBuyCarPOP(R.layout.buy_car_pop_layout);
        bottom_buy_car = (RelativeLayout) findViewById(R.id.bottom_buy_car);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        bottom_buy_car.setOnClickListener(this);
        tv_car_count = (TextView) findViewById(R.id.tv_car_count);
        tv_car_price = (TextView) findViewById(R.id.tv_car_price);
        findViewById(R.id.tv_go_pay_money).setOnClickListener(this);
        //初始化控件
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_shop_btn).setOnClickListener(this);
        findViewById(R.id.view_evaluate).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("商品详情");
        wv_detail = (WebView) findViewById(R.id.wv_detail);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_sell_count = (TextView) findViewById(R.id.tv_sell_count);
        initView();
        //初始化顶部布局
        asvp_pager = (ViewPager) findViewById(R.id.asvp_pager);
        ViewGroup.LayoutParams paramsTop = asvp_pager.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        paramsTop.width = display.getWidth();
        // The image pager is sized to the full screen width and half that height, so a
        // 1080-pixel-wide display gives a 1080x540 pager.
        paramsTop.height = (int) (display.getWidth() / 2.0);
        asvp_pager.setLayoutParams(paramsTop);
        rv_dot = (RecyclerView) findViewById(R.id.rv_dot);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_dot.setLayoutManager(manager);
        // Keeps the dot indicator in step with the visible image. dotAdapter is created in
        // initData's response at the same moment the pager gets its adapter, so pages exist only
        // after the dots do.
        asvp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                dotAdapter.setSelectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Started last, so every view the response callbacks touch has already been looked up.
        initData();
    }
    /**
     * 加减执行去除数值相关
     */
    public void jiaupdata(final int position, final String count, final double price, final int i) {
        // Sends one cart line's new quantity to the server. On success it moves the popup count by
        // exactly one and both totals by price: up when i is 1, down for any other i. It then has
        // the adapter show count at position. tv_car_count is left alone here and only catches up
        // when the popup is dismissed.
        try{
            // Unlike the other requests, these parameters go in a TreeMap, so they are kept in key
            // order. The single-argument URLEncoder.encode uses the platform default charset.
            TreeMap<String,String> params = new TreeMap<String,String>();
            params.put("goodCount", URLEncoder.encode(count));
            params.put("memberid", "" + Utils.getLoginId(getContext()));
            params.put("shopid", "" + Utils.getShopId(getContext()));
            // Both IDs come from the adapter's current JSON row at position. A missing key throws
            // JSONException, which the outer catch logs, and then no request is sent.
            params.put("GoodID",""+shopCarListAdapter.getItem(position).getInt("GoodID"));
            params.put("Id",""+shopCarListAdapter.getItem(position).getInt("ID"));
            CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,"http://api.store.example//shoppingcart/update", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Flag 1 and Flag 2 are both treated as success. Any other value shows the
                        // server's "Error" text as a toast.
                        if (response.getInt("Flag") == 1 || response.getInt("Flag") == 2) {
                            if(i==1){
                                // Each label is parsed, adjusted and written back. For example,
                                // with count "3", total "7.5" and price 2.5, an increment gives
                                // "4" and "10.0", and a decrement gives "2" and "5.0".
                                pop_top_buy_car_tv.setText(""+(Integer.parseInt(pop_top_buy_car_tv.getText().toString())+1));
                                tv_car_price.setText(""+(Double.parseDouble(tv_car_price.getText().toString())+price));
                                tv_car_price2.setText(""+(Double.parseDouble(tv_car_price2.getText().toString())+price));
                            }else{
                                pop_top_buy_car_tv.setText(""+(Integer.parseInt(pop_top_buy_car_tv.getText().toString())-1));
                                tv_car_price.setText(""+(Double.parseDouble(tv_car_price.getText().toString())-price));
                                tv_car_price2.setText(""+(Double.parseDouble(tv_car_price2.getText().toString())-price));
                            }
                            shopCarListAdapter.switchText(count, position);
                        } else {
                            Utils.showToast(getContext(), response.getString("Error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                }
            });
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(jsonObjectRequest, getClass().getName());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * 购物车数据
     */
    private void shopcarData() {
        // Loads the logged-in member's cart. It rebuilds the list adapter and recomputes the item
        // count and total from scratch. It is the last link of the load chain and also runs after
        // add-to-cart, after login, and each time the popup opens.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,"http://api.store.example//shoppingcart/List", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is dismissed before Flag is checked, so it also closes when Flag
                    // is not 1. In that case the labels and adapter keep their old values.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(response.getInt("Flag")==1){
                        shop_car_jsonObject = response;
                        delivemoney = response.getDouble("delivemoney");//存起来以便点击去结算获取
                        shop_car_jsonArray = response.getJSONArray("data");
                        // A new adapter is made on every refresh and given this activity as its
                        // child-view click listener, so any older adapter is simply replaced.
                        shopCarListAdapter = new ShopCarListAdapter(shop_car_jsonArray, getContext(), null);
                        shopCarListAdapter.setOnItemChildViewClickListener(GoodsDetailsActivity.this);
                        shop_car_rv.setAdapter(shopCarListAdapter);
                        int count = 0;
                        double price = 0;
                        // The count sums GoodCount, and the total sums Price times GoodCount. For
                        // rows (2.5, 2) and (10, 1) this gives count 3 and total 15.0, which are
                        // written to the bottom and popup labels alike.
                        for (int i = 0; i <shop_car_jsonArray.length() ; i++) {
                            JSONObject json_item = shop_car_jsonArray.getJSONObject(i);
                            count += json_item.getInt("GoodCount");
                            price += json_item.getDouble("Price") * json_item.getInt("GoodCount");
                        }
                        tv_car_count.setText(count + "");
                        pop_top_buy_car_tv.setText(count + "");
                        tv_car_price.setText(price + "");
                        tv_car_price2.setText(price + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(jsonObjectRequest, getClass().getName());
    }
    /**
     *店铺数据用于传到去支付
     */
    private void shopData(){
        // Fetches the current shop's record for checkout, then passes control on to shopcarData.
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + Utils.getShopId(getContext()));
        // memberid is added only for a logged-in user. shopid and ctypeid are always sent.
        if(Utils.isLogin(getContext()))
            params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("ctypeid", "" + Utils.getCtypeId(getContext()) );
        CustomRequest shopRequest = new CustomRequest(Request.Method.POST,"http://api.store.example//shop/AntShop", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // shopcarData is called before the response is parsed, so the cart still loads
                // when "data" is missing or empty. It also leaves the loading dialog open for
                // shopcarData to close.
                shopcarData();
                try {
                    // If parsing fails, the exception is logged and shop_jsonObject keeps its
                    // earlier value. While it is null, the checkout button shows the "no shop
                    // info" toast instead of moving on.
                    shop_jsonObject= response.getJSONArray("data").getJSONObject(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(shopRequest, getClass().getName());
    }
    /**
     * 显示弹出层
     */
    private void showBuyCarPOP(View view) {
        // Opens the cart popup only if it is not already showing, anchored at the bottom of the
        // window.
        if (!buy_Car_Pw.isShowing()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            //如果窗口还没有显示，在底部显示窗口
            buy_Car_Pw.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // The popup header first shows the bottom bar's count, and the fresh cart request then
            // overwrites it.
            pop_top_buy_car_tv.setText(tv_car_count.getText().toString());//这个是顶部购物车的数量
            shopcarData();//获取数据,每次打开都要刷新
        }
    }
    /**
     * 购物车弹出数据初始化
     */
    private void initBuyCarPOP(int layout) {
        // Inflates the cart popup and sets it up once. The result is a full-width window half the
        // screen height that closes on outside touches and keeps its own list, labels and buttons.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        buy_Car_Pv = mLayoutInflater.inflate(layout, null);
        buy_Car_Pw = new PopupWindow(buy_Car_Pv, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buy_Car_Pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullscreen_share_bg));
        buy_Car_Pw.setOutsideTouchable(true);
        //弹出框高度为屏幕高度的一半
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // For example, a 1920-pixel-high display gives a 960-pixel popup.
        buy_Car_Pw.setHeight(height / 2);
        //设置Pw的动画Animation
        buy_Car_Pw.setAnimationStyle(R.style.AnimTop1);
        //在PopupWindow的布局文件中寻找一些重要的View
        shop_car_rv = (RecyclerView) buy_Car_Pv.findViewById(R.id.shop_car_rv);
        pop_top_buy_car_tv = (TextView) buy_Car_Pv.findViewById(R.id.pop_top_buy_car_tv);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        shop_car_rv.setLayoutManager(linearLayoutManager);
        pop_top_buy_car_tv = (TextView) buy_Car_Pv.findViewById(R.id.pop_top_buy_car_tv);
        ll_delete = (LinearLayout) buy_Car_Pv.findViewById(R.id.ll_delete);
        pop_top_buy_car = (RelativeLayout) buy_Car_Pv.findViewById(R.id.pop_top_buy_car);
        TextView tv_go_pay_money = (TextView) buy_Car_Pv.findViewById(R.id.tv_go_pay_money);
        // The id is the same as the activity's tv_car_price, but the lookup runs in the popup's
        // view tree, so this is the popup's own price label.
        tv_car_price2 = (TextView) buy_Car_Pv.findViewById(R.id.tv_car_price);
        // This is the popup's checkout button, separate from the activity-layout button of the
        // same id that only opens the popup. It refuses an empty cart and a missing shop record,
        // and otherwise picks a screen by comparing the bottom-bar total with delivemoney.
        tv_go_pay_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(tv_car_count.getText().toString()) == 0) {
                    Utils.showToast(getContext(), "购物车为空");
                } else if (shop_jsonObject == null) {
                    Utils.showToast(getContext(), "未获取到店铺信息");
                } else {
                    double price = Double.parseDouble(tv_car_price.getText().toString());
                    // A total at or below delivemoney goes to the first screen, and anything above
                    // goes to the second. With delivemoney 20, a total of 15.0 opens
                    // PayMoneyDeTailsFirstActivity and 25.0 opens PayMoneyDeTailsSecondActivity.
                    if(price<=delivemoney){
                        Intent intent = new Intent(getContext(), PayMoneyDeTailsFirstActivity.class);
                        intent.putExtra("shopcarobject",shop_car_jsonObject.toString());
                        intent.putExtra("data",shop_jsonObject.toString());
                        intent.putExtra("delivemoney",delivemoney+"");
                        // Request code 4. If either screen returns RESULT_OK, onActivityResult
                        // closes this activity as well.
                        startActivityForResult(intent, 4);
                    }else{
                        Intent intent = new Intent(getContext(), PayMoneyDeTailsSecondActivity.class);
                        intent.putExtra("shopcarobject",shop_car_jsonObject.toString());
                        intent.putExtra("data",shop_jsonObject.toString());
                        intent.putExtra("delivemoney",delivemoney+"");
                        startActivityForResult(intent, 4);
                    }
                    buy_Car_Pw.dismiss();
                }
            }
        });
        pop_top_buy_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_Car_Pw.dismiss();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before clearing the cart. The negative button does nothing
                // beyond the dialog's default dismissal.
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("确定清空购物车?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeleteShopCar();
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }

            /**
             * 清空购物车
             */
            private void DeleteShopCar() {
                // Removes every cart line for the logged-in member with one request.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("memberid", "" + Utils.getLoginId(getContext()));
                CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,"http://api.store.example//shoppingcart/DeleteAll", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // On Flag 1, the popup count and bottom total are set to "0" and the
                            // popup is closed. Its dismiss listener then copies "0" into
                            // tv_car_count. Other Flag values change nothing and show no toast.
                            if (response.getInt("Flag") == 1) {
                                pop_top_buy_car_tv.setText("0");//顶部布局数量
                                tv_car_price.setText("0");//顶部布局价格
                                buy_Car_Pw.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                    }
                });
                dialog.show();
                MineApplication.getInstance().addToRequestQueue(jsonObjectRequest, getClass().getName());
            }
        });
        // Runs whenever the popup closes, whether from the header tap, outside touch, checkout or
        // clearing. It copies the popup count into the bottom bar and shows again the bars hidden
        // before opening.
        buy_Car_Pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_car_count.setText(pop_top_buy_car_tv.getText().toString());
                bottom_buy_car.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                Log.i("----", "onDismiss");
            }
        });
        //设置PopupWindow各种属性
        buy_Car_Pw.update();
        buy_Car_Pw.setTouchable(true);
        //由于PopupWindow默认是不会获得焦点的，所以我们在这里让内容区域获取焦点，点击item的时候才有反应
        buy_Car_Pw.setFocusable(true);
    }
    /**
     * 初始化WebView控件
     */
    @SuppressLint("JavascriptInterface")
    private void initView() {
        // Sets up the description WebView. Links starting with "http" load inside this same view,
        // and other schemes are left to the base client's handling.
        WebViewClient wvc = new WebViewBaseClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean intercept=false;
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    intercept=true;
                } else {
                    intercept= super.shouldOverrideUrlLoading(view, url);
                }
                return intercept;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page load, the page's own resizepicture() JavaScript function is
                // called. This works only because JavaScript is enabled further down.
                wv_detail.loadUrl("javascript:resizepicture()");
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        };
        wv_detail.setWebViewClient(wvc);
        WebChromeClient mChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        wv_detail.setWebChromeClient(mChromeClient);
        WebSettings webSettings = wv_detail.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置定位的数据
        webSettings.setGeolocationEnabled(true);
        // Geolocation permissions data is kept in the app's private "database" directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());//设置缓存的目录
        // LOAD_NO_CACHE makes each load come from the network even though an app cache path is
        // set.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // Requests the product detail by the "id" extra. If that extra is absent, string
        // concatenation sends the literal "null".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goodid", "" + getIntent().getStringExtra("id"));
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,"http://api.store.example//good/gooddetail", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Starting shopData first keeps the shop and cart loads going even if the
                    // parsing below throws. The loading dialog shown here stays up until that
                    // chain closes it.
                    shopData();
                    object = response;
                    wv_detail.loadUrl("http://wap.store.example//wap/gooddesc.aspx?id=" + getIntent().getStringExtra("id"));
                    // With no detail images, the pager gets one empty JSON object and the dots get
                    // a count of 1. The pager then still has a single page and a dot to select.
                    if (response.getJSONArray("Details").length() != 0) {
                        asvp_pager.setAdapter(new ImageViewPagerAdapter(getContext(), response.getJSONArray("Details"), "ImageUrl"));
                        dotAdapter = new DotAdapter(getContext(), response.getJSONArray("Details").length());
                    } else {
                        asvp_pager.setAdapter(new ImageViewPagerAdapter(getContext(), new JSONArray().put(new JSONObject()), "ImageUrl"));
                        dotAdapter = new DotAdapter(getContext(), 1);
                    }
                    rv_dot.setAdapter(dotAdapter);
                    tv_name.setText(response.getString("GoodName"));
                    tv_price.setText("" + response.getDouble("Price"));
                    // "Store" is shown as stock and is also what the add-to-cart click checks
                    // later. It is not refreshed after items are added.
                    tv_count.setText("" + response.getInt("Store"));
                    tv_sell_count.setText("" + response.getInt("num"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Unlike the other error handlers, this one uses the application context for the
                // toast and message.
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(jsonObjectRequest, getClass().getName());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 comes from either checkout screen. A successful purchase ends this screen with
        // RESULT_OK too.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        // Code 2 comes from the login started by the cart buttons. After a successful login the
        // cart is reloaded for the new member.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            shopcarData();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back, by the icon or the system key, always reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.iv_shop_btn:
                // Not logged in opens login without a request code, so nothing reloads on return.
                // Logged in, it adds one unit only when the detail response has arrived and
                // reported stock above zero.
                if (Utils.isLogin(getContext())) {
                    if (object == null) break;//商品详情尚未返回
                    try {
                        if (object.getInt("Store") > 0) {
                          addToCar();
                        } else {
                            Utils.showToast(getContext(), "库存不足");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.view_evaluate:
                Intent intent = new Intent(getContext(), GoodsReviewsListActivity.class);
                intent.putExtra("id", "" + getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
            case R.id.bottom_buy_car:
                // Both cart buttons behave the same way. The bottom bars are hidden first and
                // restored by the popup's dismiss listener.
                if (Utils.isLogin(getContext())) {
                    bottom_buy_car.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                    showBuyCarPOP(ll_bottom);
                } else {
                    Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                    Utils.showToast(getContext(), "请先登录");
                    startActivityForResult(loginIntent, 2);
                }
                break;
            case R.id.tv_go_pay_money:
                if (Utils.isLogin(getContext())) {
                    bottom_buy_car.setVisibility(View.GONE);
                    ll_bottom.setVisibility(View.GONE);
                    showBuyCarPOP(ll_bottom);
                } else {
                    Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                    Utils.showToast(getContext(), "请先登录");
                    startActivityForResult(loginIntent, 2);
                }
                break;
        }
    }
    /**
     * 商品添加到购物车
     */
    private void addToCar() {
        // Adds one unit of the shown product to the cart, using the "ID" from the detail response.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shopid", "" + Utils.getShopId(getContext()));
            params.put("MemberID", "" + Utils.getLoginId(getContext()));
            params.put("GoodID", "" + object.getInt("ID"));
            params.put("goodCount", "1");
            CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,"http://api.store.example//shoppingcart/Insert", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // has("Flag") avoids an exception when the key is absent. If "Error" is
                        // also missing, getString throws and the exception is only logged.
                        if (response.has("Flag") && response.getInt("Flag") == 1) {
                            // On success the dialog is left open, because shopcarData shows it
                            // again and closes it once the refreshed totals arrive.
                            shopcarData();
                            Utils.showToast(getContext(), "已加入购物车");
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Utils.showToast(getContext(), response.getString("Error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                }
            });
            dialog.show();
            MineApplication.getInstance().addToRequestQueue(jsonObjectRequest, getClass().getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
