/*
 * Lets the user view and edit profit-sharing rates as whole percents. It works on one good when
 * the intent carries an "id" extra, and shop-wide when it does not. onCreate picks the mode from
 * that extra and the login type, then fills the fields from the server: initdataOne handles one
 * good and initdata handles the shop-wide list. The next button posts the fields back through
 * nextOne or next, using the same "id" test. Every request shows the shared dialog before it is
 * queued, and both listeners dismiss it. Rates travel as fractions and are shown multiplied by
 * 100, so the load and send steps must keep that scaling in step.
 */
package com.nornerix.app.antstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DivMarketManageBuildingActivity extends BaseActivity {
	/**
	 * Each field holds a whole percent except et_floor_price, which holds a price sent without
	 * scaling. et_building_rate is made visible and sent only in the shop-wide mode.
	 */
	private EditText et_back_profit, et_floor_price, et_first_rate, et_second_rare , et_third_rate , et_building_rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_div_market_manage_building);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("商品分润");
		et_back_profit = (EditText) findViewById(R.id.et_back_profit);
		et_floor_price = (EditText) findViewById(R.id.et_floor_price);
		et_first_rate = (EditText) findViewById(R.id.et_first_rate);
		et_second_rare = (EditText) findViewById(R.id.et_second_rare);
		et_third_rate = (EditText) findViewById(R.id.et_third_rate);
		et_building_rate = (EditText) findViewById(R.id.et_building_rate);
		// For login types 3 and 5 the floor-price row is hidden and nothing is loaded, so the
		// fields keep their layout contents. The next button still posts them.
		if (Utils.getLoginType(getContext()) == 3 || Utils.getLoginType(getContext()) == 5) {
			findViewById(R.id.ll_floor).setVisibility(View.GONE);
			findViewById(R.id.v_floor).setVisibility(View.GONE);
		}else{
			// With an "id" extra the good's own rates are loaded. Without one, the floor row is
			// hidden, the building row is shown and the shop-wide rates are loaded.
			if (getIntent().hasExtra("id")) {
				initdataOne();
			}else{
				findViewById(R.id.ll_floor).setVisibility(View.GONE);
				findViewById(R.id.v_floor).setVisibility(View.GONE);
				findViewById(R.id.ll_building).setVisibility(View.VISIBLE);
				findViewById(R.id.v_building).setVisibility(View.VISIBLE);
				initdata();
			}
		}
	}


	private void initdataOne() {
		Map<String, String> params = new HashMap<String, String>();
		// The id extra names the good whose detail is fetched. onCreate only calls this method
		// when that extra exists.
		params.put("goodid", getIntent().getIntExtra("id", 0) + "");
		CustomRequest jr = new CustomRequest(Request.Method.POST,
				"https://api.shop.example//good/gooddetail", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
                        // This handler has no "flag" check, so the fields are read straight from
                        // the top-level response object.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
						try {
							// Each rate arrives as a fraction and is shown as a whole percent,
							// rounded, so 0.15 becomes 15 and 0.29 becomes 29. Null or absent keys
							// leave the field as it was.
							if(!jsonObject.isNull("ReturnRate")){
								et_back_profit.setText(Math.round(jsonObject.getDouble("ReturnRate") * 100) + "");
							}
							if(!jsonObject.isNull("FirstRate")){
								et_first_rate.setText(Math.round(jsonObject.getDouble("FirstRate") * 100) + "");
							}
							if(!jsonObject.isNull("SecondRate")){
								et_second_rare.setText(Math.round(jsonObject.getDouble("SecondRate") * 100) + "");
							}
							if(!jsonObject.isNull("ThirdRate")){
								et_third_rate.setText(Math.round(jsonObject.getDouble("ThirdRate") * 100) + "");
							}
							// Only login types 2 and 4 get the floor price. An empty
							// RealStockPrice string gives "0"; otherwise the number is shown
							// unscaled in its double form, so 12 shows as "12.0". A missing key
							// throws JSONException, which is caught below, and the rate fields
							// already set stay filled.
							if(Utils.getLoginType(getContext()) == 2 || Utils.getLoginType(getContext()) == 4){
								et_floor_price.setText(Utils.isEmpty(jsonObject.getString("RealStockPrice")) ? "0" : (jsonObject.getDouble("RealStockPrice") + ""));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
						Utils.showToast(getApplicationContext(),
								VolleyErrorHelper.getMessage(volleyError,
										getApplicationContext()));
					}
				});
        dialog.show();
		MineApplication.getInstance().addToRequestQueue(jr, getClass()
				.getName());
	}

	private void initdata() {
		Map<String, String> params = new HashMap<String, String>();
		// goodid is always 0 here, because initdata runs only when the intent has no "id" extra
		// and getIntExtra then returns its default.
		params.put("shopid", Utils.getLoginShopId(getContext()) + "");
		params.put("goodid", getIntent().getIntExtra("id", 0) + "");
		CustomRequest jr = new CustomRequest(Request.Method.POST,
				"https://api.shop.example//shopconfig/goodprofitlist", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Success needs "flag" equal to 1; any other or absent flag shows the
                            // server's "msg" instead. An empty "data" array leaves every field
                            // unchanged.
                            if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
                                if(jsonObject.getJSONArray("data").length() != 0){
                                    // Only the first entry of "data" is read, and a null rate
                                    // leaves its field as it was.
                                    JSONObject rates = jsonObject.getJSONArray("data").getJSONObject(0);
									if(!rates.isNull("ReturnRate")){
										et_back_profit.setText(Math.round(rates.getDouble("ReturnRate") * 100) + "");
									}
									if(!rates.isNull("FirstRate")){
										et_first_rate.setText(Math.round(rates.getDouble("FirstRate") * 100) + "");
									}
									if(!rates.isNull("SecondRate")){
										et_second_rare.setText(Math.round(rates.getDouble("SecondRate") * 100) + "");
									}
									if(!rates.isNull("ThirdRate")){
										et_third_rate.setText(Math.round(rates.getDouble("ThirdRate") * 100) + "");
									}
									// LayBuyRate fills the building field. The per-good path in
									// initdataOne never loads this rate.
									if(!rates.isNull("LayBuyRate")){
										et_building_rate.setText(Math.round(rates.getDouble("LayBuyRate") * 100) + "");
									}
									if(Utils.getLoginType(getContext()) == 2 || Utils.getLoginType(getContext()) == 4){
										// Follows the same rule as the floor price in initdataOne
										// but reads LayBuyPrice: an empty string gives "0",
										// otherwise the double form is shown, e.g. 8.5 shows as
										// "8.5".
										et_floor_price.setText(Utils.isEmpty(rates.getString("LayBuyPrice")) ? "0" : (rates.getDouble("LayBuyPrice") + ""));
									}
                                }
                            } else {
                                Utils.showToast(getContext(), jsonObject.getString("msg"));
                            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
						Utils.showToast(getApplicationContext(),
								VolleyErrorHelper.getMessage(volleyError,
										getApplicationContext()));
					}
				});
        dialog.show();
		MineApplication.getInstance().addToRequestQueue(jr, getClass()
				.getName());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
			case R.id.tv_next:
				// Takes the same per-good or shop-wide branch as onCreate, so a screen loaded for
				// one good saves to that good.
				if (getIntent().hasExtra("id")) {
					nextOne();
				}else{
					next();
				}
				break;
		}
	}

	private void nextOne() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shopid", Utils.getLoginShopId(getContext()) + "");
		params.put("goodid", getIntent().getIntExtra("id", 0) + "");
		// Integer division maps the login type to ctypeid: types 2 and 3 send 1, and types 4 and 5
		// send 2.
		params.put("ctypeid", Utils.getLoginType(getContext()) / 2 + "");
		// Each filled percent field is divided by 100 before sending, so 15 goes as "0.15". An
		// empty field sends "0", so every rate key is present.
		if(et_back_profit.getText().toString().length() != 0){
			params.put("returnrate", Double.parseDouble(et_back_profit.getText().toString())/100 + "");
		}else{
			params.put("returnrate", "0");
		}
		// The floor price is sent unscaled and only when filled. An empty field leaves laybuyprice
		// out of the request entirely rather than sending 0.
		if(et_floor_price.getText().toString().length() != 0){
			params.put("laybuyprice", Double.parseDouble(et_floor_price.getText().toString()) + "");
		}
		if(et_first_rate.getText().toString().length() != 0){
			params.put("firstrate", Double.parseDouble(et_first_rate.getText().toString())/100 + "");
		}else{
			params.put("firstrate", "0");
		}
		if(et_second_rare.getText().toString().length() != 0){
			params.put("secondrate", Double.parseDouble(et_second_rare.getText().toString())/100 + "");
		}else{
			params.put("secondrate", "0");
		}
		if(et_third_rate.getText().toString().length() != 0){
			params.put("thirdrate", Double.parseDouble(et_third_rate.getText().toString())/100 + "");
		}else{
			params.put("thirdrate", "0");
		}
		CustomRequest jr = new CustomRequest(Request.Method.POST,
				"https://api.shop.example//shopconfig/setgoodprofit", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // On success the server's message is shown and the screen closes. On
                            // failure the message is shown and the entered values stay for another
                            // try.
                            if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
								Utils.showToast(getContext(), jsonObject.getString("msg"));
								finish();
                            } else {
                                Utils.showToast(getContext(), jsonObject.getString("msg"));
                            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
						Utils.showToast(getApplicationContext(),
								VolleyErrorHelper.getMessage(volleyError,
										getApplicationContext()));
					}
				});
        // The dialog is shown before queueing so either listener can dismiss it, and the request
        // is tagged with this class's name.
        dialog.show();
		MineApplication.getInstance().addToRequestQueue(jr, getClass()
				.getName());
	}

	/**
	 * Saves the rates for the whole shop without a goodid, and also sends the building rate.
	 */
	private void next() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shopid", Utils.getLoginShopId(getContext()) + "");
		params.put("ctypeid", Utils.getLoginType(getContext()) / 2 + "");
		if(et_back_profit.getText().toString().length() != 0){
			params.put("returnrate", Double.parseDouble(et_back_profit.getText().toString())/100 + "");
		}else{
			params.put("returnrate", "0");
		}
		if(et_first_rate.getText().toString().length() != 0){
			params.put("firstrate", Double.parseDouble(et_first_rate.getText().toString())/100 + "");
		}else{
			params.put("firstrate", "0");
		}
		if(et_second_rare.getText().toString().length() != 0){
			params.put("secondrate", Double.parseDouble(et_second_rare.getText().toString())/100 + "");
		}else{
			params.put("secondrate", "0");
		}
		if(et_third_rate.getText().toString().length() != 0){
			params.put("thirdrate", Double.parseDouble(et_third_rate.getText().toString())/100 + "");
		}else{
			params.put("thirdrate", "0");
		}
		// The building rate's key is capitalised, unlike the others. An empty field sends "1.0"
		// rather than "0", and a typed 80 goes as "0.8".
		if(et_building_rate.getText().toString().length() != 0){
			params.put("LayBuyRate", Double.parseDouble(et_building_rate.getText().toString())/100 + "");
		}else{
			params.put("LayBuyRate", "1.0");
		}
		CustomRequest jr = new CustomRequest(Request.Method.POST,
				"https://api.shop.example//shopconfig/AllGoodProfit", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
								Utils.showToast(getContext(), jsonObject.getString("msg"));
								finish();
                            } else {
                                Utils.showToast(getContext(), jsonObject.getString("msg"));
                            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
						Utils.showToast(getApplicationContext(),
								VolleyErrorHelper.getMessage(volleyError,
										getApplicationContext()));
					}
				});
        dialog.show();
		MineApplication.getInstance().addToRequestQueue(jr, getClass()
				.getName());
	}
}
