/*
 * Logs a user in with an account name and password, then resolves the user's shop before
 * returning. A tap on the commit button first makes sure a JPush registration ID exists, because
 * the login POST sends it as "sid". A successful login stores the account and user data in the
 * "sp_config" preferences and then calls uddatashop(). uddatashop() posts the saved city name,
 * stores the returned city and shop IDs, and finishes with RESULT_OK. If no city is saved or the
 * city has no service, CityChangeActivity opens with request code 0, and onActivityResult finishes
 * on its return. Buttons for three ShareSDK platforms run a separate third-party login that only
 * logs what it receives.
 */
package com.nornerix.app.antstore.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.otherplatformlogin.LoginApi;
import com.nornerix.app.antstore.otherplatformlogin.OnLoginListener;
import com.nornerix.app.antstore.otherplatformlogin.UserInfo;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText et_phone;
	private EditText et_password;
	private CheckBox cb_password;
	/**
	 * Separate from the inherited dialog used for network requests: it is shown only while JPush
	 * has no registration ID, and cancelling it closes the whole activity.
	 */
	ProgressDialog pb_dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// ShareSDK is initialised here, before onClick looks up any platform with
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.tv_action).setOnClickListener(this);
		cb_password = (CheckBox) this.findViewById(R.id.cb_password);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_password = (EditText) this.findViewById(R.id.et_password);
		this.findViewById(R.id.btn_commit).setOnClickListener(this);
		this.findViewById(R.id.iv_qq).setOnClickListener(this);
		this.findViewById(R.id.iv_weixin).setOnClickListener(this);
		this.findViewById(R.id.iv_renren).setOnClickListener(this);
		this.findViewById(R.id.tv_forget_password).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_title)).setText("登录");
		((TextView) this.findViewById(R.id.tv_action)).setText("注册");
		// Must run before check() and before any click, because login() calls pb_dialog.show()
		// without a null check.
		initJpush();
		check();
	}

	private void initJpush() {
		pb_dialog = new ProgressDialog(getContext());
		pb_dialog.setMessage("请稍后...");
		pb_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LoginActivity.this.finish();
			}
		});
	}

	/**
	 * Dismisses the JPush wait dialog only when it exists and is showing. login() does not resume
	 * by itself afterwards, so the user taps commit again and the registration ID is checked anew.
	 */
	public void initializedJPush() {
		if (pb_dialog != null) {
			if (pb_dialog.isShowing()) {
				pb_dialog.dismiss();
			}
		}
	}

	/**
	 * Fills in the saved credentials only when auto-login is on and the saved "count" is
	 * non-empty. "autologin" holds the checkbox state from the last successful login, so the
	 * checkbox is ticked again to match.
	 */
	private void check() {
		if (Utils.isAutoLogin(getContext())) {
			if (!Utils.isEmpty(getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("count", ""))) {
				et_phone.setText(getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("count", ""));
				et_password.setText(getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("password", ""));
				cb_password.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back reports RESULT_OK to the caller even when nobody has logged in; onBackPressed
			// does the same.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_commit:
			login();
			break;
		case R.id.tv_action:
			Intent intent = new Intent(getContext(), RegisterActivity.class);
			// Request codes 10 (register) and 11 (forgotten password) are matched in
			// onActivityResult.
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_forget_password:
			intent = new Intent(getContext(), FindPasswordActivity.class);
			startActivityForResult(intent, 11);
			break;
		case R.id.iv_weixin:
			Platform lweixin = ShareSDK.getPlatform(Wechat.NAME);
			otherPlatformLogin(lweixin);
			break;
		case R.id.iv_qq:
			Platform lqq = ShareSDK.getPlatform(QQ.NAME);
			otherPlatformLogin(lqq);
			break;
		case R.id.iv_renren:
			Platform lrenren = ShareSDK.getPlatform(Renren.NAME);
			otherPlatformLogin(lrenren);
			break;
		default:
			break;
		}
	}

	void otherPlatformLogin(Platform platform) {
		String username = platform.getName();
		// Any still-valid authorization is removed first, so every tap starts from a cleared
		// account on that platform.
		if (platform.isAuthValid()) {
			platform.removeAccount(true);
		}
		LoginApi api = new LoginApi();
		api.setPlatform(username);
		api.setOnLoginListener(new OnLoginListener() {
			@Override
			public boolean onLogin(String platform, HashMap<String, Object> res) {
				for (String key : res.keySet()) {
					Log.e(TAG, key + ":  " + res.get(key));
				}
				return true;
			}

			@Override
			public boolean onRegister(UserInfo info) {
				return true;
			}
		});
		api.login(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.sysout(requestCode);
		Utils.sysout(resultCode);
		// Code 0 comes from uddatashop()'s city picker and finishes whatever resultCode comes
		// back.
		if (requestCode == 0) {// 已登录, 城市在选择页面中保存
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == 10 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == 11 && resultCode == RESULT_OK) {
			// After a password reset, the new password is read from preferences rather than from
			// the returned Intent.
			et_password.setText(getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("password", ""));
		}
	}

	/**
	 * Validation runs in order: empty account, then empty password, then a password shorter than 6
	 * characters. For example, "abc12" has length 5 and only produces a toast, so no request is
	 * sent.
	 */
	private void login() {
		// With no registration ID, this tap only starts JPush init and the wait dialog, and the
		// fields are not read. A later tap after registration performs the real login.
		if (TextUtils.isEmpty(JPushInterface.getRegistrationID(getApplicationContext()))) {
			pb_dialog.show();
			JPushInterface.init(getApplicationContext());
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			String phone = et_phone.getText().toString();
			String passwrod = et_password.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Utils.showToast(getContext(), "请输入用户名/手机号/邮箱");
			} else if (TextUtils.isEmpty(passwrod)) {
				Utils.showToast(getContext(), "请输入密码");
			} else if (passwrod.length() < 6) {
				Utils.showToast(getContext(), "密码至少为六位");
			} else {
				params.put("username", phone);
				params.put("password", passwrod);
				params.put("ostype", "1");
				params.put("sid", JPushInterface.getRegistrationID(getApplicationContext()));
				CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.shop.example//user/CheckLogin/", params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// flag 1 means success. Each value is put into the editor before
							// commit(), so a missing key throws JSONException and none of them are
							// stored.
							if (jsonObject.getInt("flag") == 1) {
								SharedPreferences.Editor editor = getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
								editor.putInt("old_version", Utils.getAppVersionCode(getContext()));
								editor.putBoolean("islogin", true);
								// This flag is what check() later reads through Utils.isAutoLogin
								// to decide whether to prefill the fields.
								editor.putBoolean("autologin", cb_password.isChecked());
								editor.putString("count", et_phone.getText().toString());
								editor.putString("password", et_password.getText().toString());
								editor.putString("user_info", jsonObject.getString("data"));
								editor.putString("redbagnum", "" + jsonObject.getInt("redbagnum"));
								editor.putInt("user_shopid", jsonObject.getInt("shopid"));
								editor.commit();
								// The dialog stays up here; uddatashop() dismisses it either when
								// it opens the city picker or when its own request finishes.
								uddatashop();
							} else {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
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
						Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
					}
				});
				dialog.show();
				// The request is tagged with TAG, while uddatashop() tags its request with the
				// class name.
				MineApplication.getInstance().addToRequestQueue(request, TAG);
			}
		}
	}

	/**
	 * Sends memberid only when Utils reports a login, which is normally true here because
	 * "islogin" was just saved. The city comes from "city_str" in preferences.
	 */
	private void uddatashop() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (Utils.isLogin(getContext())) {
			params.put("memberid", Utils.getLoginId(getContext()) + "");
		}
		// With no saved city, no request is sent; the city picker opens with code 0, and its
		// return finishes this activity.
		if (Utils.isEmpty(getSharedPreferences("sp_config", MODE_PRIVATE).getString("city_str", ""))) {
			dialog.dismiss();
			Utils.showToast(getContext(), "未定位城市,请切换城市");
			Intent intent = new Intent(getContext(), CityChangeActivity.class);
			startActivityForResult(intent, 0);
		} else {
			params.put("cityname", "" + getSharedPreferences("sp_config", MODE_PRIVATE).getString("city_str", ""));
			CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.shop.example//user/getcity", params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					try {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						JSONArray cityarray = jsonObject.getJSONArray("city");
						JSONArray xiaoyuanarray = jsonObject.getJSONArray("xiaoyuan");
						JSONArray shequarray = jsonObject.getJSONArray("shequ");
						// An empty "city" array means the city has no service: the picker opens
						// and nothing is stored.
						if (cityarray.length() == 0) {
							Utils.showToast(getContext(), "定位城市未开通服务,请切换城市");
							Intent intent = new Intent(getContext(), CityChangeActivity.class);
							startActivityForResult(intent, 0);
							return;
						} else {
							SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
							// Only the first city entry is used, and its ID1 and ID2 are stored as
							// strings.
							editor.putString("city_id_1", cityarray.getJSONObject(0).getInt("ID1") + "");
							editor.putString("city_id_2", cityarray.getJSONObject(0).getInt("ID2") + "");
							editor.commit();
						}
						SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
						// Only the first school entry and the first community entry are used. An
						// empty array stores -1 both in the static MineApplication field and in
						// preferences, so both copies stay equal.
						if (xiaoyuanarray.length() != 0) {
							MineApplication.shop_id_1 = xiaoyuanarray.getJSONObject(0).getInt("ID");
							editor.putInt("shop_id_1", xiaoyuanarray.getJSONObject(0).getInt("ID"));
							editor.putString("shop_id_school_1", xiaoyuanarray.getJSONObject(0).getString("schoolname"));
						} else {
							MineApplication.shop_id_1 = -1;
							editor.putInt("shop_id_1", -1);
						}
						if (shequarray.length() != 0) {
							MineApplication.shop_id_2 = shequarray.getJSONObject(0).getInt("ID");
							editor.putInt("shop_id_2", shequarray.getJSONObject(0).getInt("ID"));
						} else {
							MineApplication.shop_id_2 = -1;
							editor.putInt("shop_id_2", -1);
						}
						editor.commit();
						// The activity closes only after both commits, so the caller sees
						// RESULT_OK with the shop IDs already saved.
						setResult(RESULT_OK);
						finish();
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
					Utils.showToast(getContext(), VolleyErrorHelper.getMessage(volleyError, getContext()));
				}
			});
			dialog.show();
			MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Public helpers that show or hide the inherited request dialog, guarding against a null
	 * dialog.
	 */
	public void showLoadingDialg() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dismissLoadingDialg() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
