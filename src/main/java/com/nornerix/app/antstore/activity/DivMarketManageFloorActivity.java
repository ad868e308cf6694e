/*
 * Lets the user view and edit four profit-sharing rates as whole percents, either for one good
 * when the intent carries an "id" extra or shop-wide when it does not. For one good, the current
 * rates arrive in the intent's "data" JSON string, so no load request is made; shop-wide, they are
 * fetched in initdata. The next button posts the fields through nextOne or next, chosen on the
 * same "id" test as onCreate. Requests share the dialog, which is shown before queueing and
 * dismissed by both listeners. Rates are sent as the shown percent divided by 100.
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

public class DivMarketManageFloorActivity extends BaseActivity {
	/**
	 * All four fields hold whole percents, multiplied by 100 on load and divided by 100 on send.
	 */
	private EditText et_back_profit, et_first_rate, et_second_rare , et_third_rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_div_market_manage_floor);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("商品分润");
		et_back_profit = (EditText) findViewById(R.id.et_back_profit);
		et_first_rate = (EditText) findViewById(R.id.et_first_rate);
		et_second_rare = (EditText) findViewById(R.id.et_second_rare);
		et_third_rate = (EditText) findViewById(R.id.et_third_rate);
		// With an "id" extra the caller passes the good's rates as a JSON string in "data", so
		// they are shown without a request.
		if (getIntent().hasExtra("id")) {
			try {
				// If parsing or any key lookup throws JSONException, it is caught, and fields not
				// yet set keep their layout contents.
				JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data"));
				// An empty value shows as "0". Otherwise the fraction is multiplied by 100 and
				// rounded, so 0.08 shows as 8 and 0.29 as 29.
				et_back_profit.setText(Utils.isEmpty(jsonObject.getString("ReturnRate")) ? "0" : Math.round(jsonObject.getDouble("ReturnRate") * 100) + "");
				et_first_rate.setText(Utils.isEmpty(jsonObject.getString("FirstRate")) ? "0" : Math.round(jsonObject.getDouble("FirstRate") * 100) + "");
				et_second_rare.setText(Utils.isEmpty(jsonObject.getString("SecondRate")) ? "0" : Math.round(jsonObject.getDouble("SecondRate") * 100) + "");
				et_third_rate.setText(Utils.isEmpty(jsonObject.getString("ThirdRate")) ? "0" : Math.round(jsonObject.getDouble("ThirdRate") * 100) + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			initdata();
		}
	}

	private void initdata() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shopid", Utils.getLoginShopId(getContext()) + "");
		// No "id" extra exists on this path, so goodid is sent as 0.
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
                            // Only a "flag" of 1 counts as success; otherwise the server's "msg"
                            // is shown. An empty "data" array leaves every field as it was.
                            if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
                                if(jsonObject.getJSONArray("data").length() != 0){
                                    // Only the first entry of "data" is read. Each non-null rate,
                                    // a fraction, is shown as a rounded percent, e.g. 0.125
                                    // becomes 12.5 and rounds to 13; a null rate leaves its field
                                    // untouched.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
			case R.id.tv_next:
				// Mirrors onCreate's test, so a screen opened for one good saves only that good's
				// rates.
				if (getIntent().hasExtra("id")) {
					nextOne();
				}else{
					next();
				}
				break;
		}
	}

	/**
	 * Saves the four rates for the good named by the "id" extra.
	 */
	private void nextOne() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shopid", Utils.getLoginShopId(getContext()) + "");
		params.put("goodid", getIntent().getIntExtra("id", 0) + "");
		// ctypeid is the login type halved with integer division, e.g. type 5 sends 2 and type 3
		// sends 1.
		params.put("ctypeid", Utils.getLoginType(getContext()) / 2 + "");
		// A filled field is parsed as a double and divided by 100, so 20 goes as "0.2". An empty
		// field sends "0", so all four rate keys are always present.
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
		CustomRequest jr = new CustomRequest(Request.Method.POST,
				"https://api.shop.example//shopconfig/setgoodprofit", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Success shows the message and closes the screen; failure shows the
                            // message and keeps the entered values.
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
	 * Saves the same four rates for the whole shop; unlike nextOne, it sends no goodid.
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
		// This screen posts to the shop-wide endpoint without the LayBuyRate key that the building
		// screen's next adds.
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
