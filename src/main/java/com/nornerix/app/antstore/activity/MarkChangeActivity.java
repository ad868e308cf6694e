/*
 * Shows the user's coin balance and the exchange terms, and submits a coin-to-cash exchange. On
 * start, initData() posts the login ID for fresh user data, saves it to the "sp_config"
 * preferences, and shows the "Coin" balance. Its response always calls initRule(), which fetches
 * the exchange configuration, shows the derived rate and total, and is the only step on the
 * success path that hides the shared dialog. change() posts the typed amount and, on success,
 * reruns initData(), so balance, rate and input field are all refreshed. The action link opens the
 * income and expense details, passing on the "ctypeid" extra this activity received.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MarkChangeActivity extends BaseActivity {
	TextView tv_mark_count;
	TextView tv_market;
	TextView tv_price;
	TextView tv_money;
	EditText et_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark_change);
		findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.tv_action).setOnClickListener(this);
		findViewById(R.id.tv_change).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_title)).setText("积分兑换");
		((TextView) this.findViewById(R.id.tv_action)).setText("收支明细");
		tv_mark_count = (TextView) findViewById(R.id.tv_mark_count);
		tv_market = (TextView) findViewById(R.id.tv_market);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_money = (TextView) findViewById(R.id.tv_money);
		et_money = (EditText) findViewById(R.id.et_money);
		initData();
	}

	private void initData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", Utils.getLoginId(getContext()) + "");
		CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.shop.example//user/GetUserInfo/", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// Called before the flag is checked, so the rule request goes out even when
					// the user request fails. Its response also dismisses the dialog this request
					// showed.
					initRule();
					if (jsonObject.getInt("flag") == 1) {
						SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
						editor.putString("user_info", jsonObject.getString("data"));
						editor.putString("redbagnum", jsonObject.getInt("redbagnum") + "");
						editor.putInt("user_shopid", jsonObject.getInt("shopid"));
						editor.commit();
						tv_mark_count.setText(jsonObject.getJSONObject("data").getInt("Coin") + "");
						// The amount field is cleared on every successful load, including the
						// reload after an exchange.
						et_money.setText("");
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
				if (MarkChangeActivity.this.dialog.isShowing()) {
					MarkChangeActivity.this.dialog.dismiss();
				}
				Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
			}
		});
		dialog.show();
		MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
	}

	private void initRule() {
		HashMap<String, String> params = new HashMap<String, String>();
		CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//user/GetCoinExchangeConfig", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
						// "msg" holds a per-coin rate, and the inverse is shown truncated to an
						// int. For example, 0.25 gives 1.0 / 0.25 = 4, and 0.3 gives 3.33, shown
						// as 3.
						tv_market.setText((int) (1.0 / jsonObject.getDouble("msg")) + "");
						tv_money.setText(String.valueOf(jsonObject.getDouble("totalexchangemoney")));// 现金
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
				if (MarkChangeActivity.this.dialog.isShowing()) {
					MarkChangeActivity.this.dialog.dismiss();
				}
				Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
			}
		});
		// The dialog is shown again while initData's dialog is still up; this response hides it.
		dialog.show();
		MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.tv_action:
			Intent intent = new Intent(this, MarkChangeInOutDetailsActivity.class);
			// The extra comes from this activity's own Intent, not from Utils.getCtypeId as in
			// change().
			intent.putExtra("ctypeid", getIntent().getStringExtra("ctypeid"));
			startActivity(intent);
			break;
		case R.id.tv_change:
			change();
			break;
		default:
			break;
		}
	}

	private void change() {
		// Only an empty field is rejected here; the text is sent as typed, and any other checks
		// are left to the server.
		if (TextUtils.isEmpty(et_money.getText().toString())) {
			Utils.showToast(getContext(), "请输入兑换金额");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", Utils.getLoginId(getContext()) + "");
			params.put("money", et_money.getText().toString());
			params.put("ctypeid", Utils.getCtypeId(getContext()) + "");
			CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.shop.example//user/CoinExchange", params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					try {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (jsonObject.getInt("flag") == 1) {
							Utils.showToast(getContext(), jsonObject.getString("msg"));
							// A successful exchange reloads the balance through initData(), which
							// clears the amount field.
							initData();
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
					if (MarkChangeActivity.this.dialog.isShowing()) {
						MarkChangeActivity.this.dialog.dismiss();
					}
					Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(volleyError, getApplicationContext()));
				}
			});
			dialog.show();
			MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK whether or not an exchange took place, the same as the back icon.
		setResult(RESULT_OK);
		finish();
	}
}
