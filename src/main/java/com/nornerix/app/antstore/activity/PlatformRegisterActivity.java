/*
 * Finishes a sign-up that began with a third-party login. The caller hands over a login listener
 * and a platform name through static setters, and initView takes them (or the copies kept across a
 * configuration change). initData then copies gender, avatar, nickname and user id from the
 * platform's stored data into a UserInfo. The user requests an SMS code, which is generated
 * locally and posted with the typed number. On commit, platformRegister checks the form in order
 * and posts it to the third-party register endpoint; on success it saves the login state to the
 * sp_config preferences, sets RESULT_OK and finishes.
 */
package com.nornerix.app.antstore.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.nornerix.app.antstore.otherplatformlogin.OnLoginListener;
import com.nornerix.app.antstore.otherplatformlogin.UserInfo;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestString;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.AppDialog;
import com.nornerix.app.antstore.view.CheckCodeButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformRegisterActivity extends BaseActivity{
	private EditText et_phone, et_password,et_recommend_phone,et_check_code;
	private CheckCodeButton bt_get_sms;
	private OnLoginListener registerListener;
	/**
	 * Static hand-off slots filled by the setters before the activity starts; initView copies them
	 * into the instance fields and then sets them back to null.
	 */
	private static OnLoginListener tmpRegisterListener;
	private Platform platform;
	private static String tmpPlatform;
	private UserInfo userInfo = new UserInfo();
	/**
	 * Code sent by SMS; platformRegister compares the typed code against it, ignoring case.
	 */
	private String checkCode;//验证码
	/**
	 * Number read at the last code request, so a code sent to one number is refused when a
	 * different number is typed at commit time.
	 */
	String phone_check;
	/** 设置登录监听函数 */
	public static final void setOnLoginListener(OnLoginListener login) {
		tmpRegisterListener = login;
	}

	/** 设置登录的平台 */
	public static final void setPlatform(String platName) {
		tmpPlatform = platName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		((TextView)findViewById(R.id.tv_title)).setText("完善登录信息");
		((TextView)findViewById(R.id.btn_commit)).setText("确定");
		initView();
	}

	private void initView() {
		// After a rotation, the array from onRetainCustomNonConfigurationInstance holds the
		// listener at index 0 and the platform at index 1; on a fresh start the static hand-off
		// values are used instead.
		Object[] kept = (Object[]) getLastCustomNonConfigurationInstance();// 旋转屏幕重建时沿用原来的
		registerListener = kept != null ? (OnLoginListener) kept[0] : tmpRegisterListener;
		platform = kept != null ? (Platform) kept[1] : ShareSDK.getPlatform(tmpPlatform);
		// Once cleared, a later launch needs fresh setter calls; a recreation still works because
		// the retained array supplies both values.
		tmpRegisterListener = null;
		tmpPlatform = null;
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_check_code=(EditText) findViewById(R.id.et_check_code);
		et_password=(EditText) findViewById(R.id.et_password);
		et_recommend_phone=(EditText) findViewById(R.id.et_recommend_phone);
		bt_get_sms=(CheckCodeButton) findViewById(R.id.bt_get_sms);
		bt_get_sms.setCheckView(et_phone);
		bt_get_sms.setOnSendCheckCodeButtonClick(new CheckCodeButton.OnCheckCodeButtonClick() {
			
			@Override
			public void onClick() {
				// A new code is made on every press, before getSMS checks the number, so only the
				// code from the latest press matches at commit.
				checkCode=Utils.getCheckCodeFour();
				getSMS();
			}
		});

		// Must run after platform is assigned above, since initData reads from it.
		initData();
	}
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Element order must match the indexes read back in initView.
		return new Object[] { registerListener, platform };
	}
	/*获取手机验证码*/
	private void getSMS()
	{
		Map<String, String> params=new HashMap<String, String>();
		String phone=et_phone.getText().toString();
		// Recorded before validation, so even an empty or rejected number replaces the previously
		// recorded one.
		phone_check=phone;
		if(TextUtils.isEmpty(phone))
		{
			Utils.showToast(getContext(), "请输入手机号");
		}
		else
		{
			if(!Utils.isMobileNO(phone))
			{
				Utils.showToast(getContext(), "请输入正确的手机号");
			}
			else
			{
				// Form fields for the SMS service: account name, password, destination number and
				// the message text, which is only the code.
				params.put("name", "YOUR_SMS_ACCOUNT");
				params.put("pwd", "YOUR_SMS_PASSWORD");
				params.put("dst", phone);
				params.put("msg", checkCode);
				String url="http://www.139000.com/send/gsend.asp";
				CustomRequestString request=new CustomRequestString(Request.Method.POST, url,params ,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String jsonObject) {
								if(dialog.isShowing())
								{
									dialog.dismiss();
								}
								// The body is plain text; a reply containing "success" is only
								// logged, and the user sees nothing either way.
								if(jsonObject.contains("success"))
								{
									Utils.sysout("传参成功");
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if(dialog.isShowing())
								{
									dialog.dismiss();
								}
								Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
							}
						});
				// The progress dialog stays up until one of the two listeners above dismisses it.
				dialog.show();
				MineApplication.getInstance().addToRequestQueue(request, TAG);
			}
		}
	}
	private void initData() {
		if (platform != null) {
			// Only "m" maps to MALE; any other value, including null, becomes FEMALE.
			String gender = platform.getDb().getUserGender();
			if ("m".equals(gender)) {
				userInfo.setUserGender(UserInfo.Gender.MALE);
			} else {
				userInfo.setUserGender(UserInfo.Gender.FEMALE);
			}
			userInfo.setUserIcon(platform.getDb().getUserIcon());// 头像
			userInfo.setUserName(platform.getDb().getUserName());// 昵称
			// The platform user id is kept in the note field; platformRegister sends it as openid.
			userInfo.setUserNote(platform.getDb().getUserId());// userid
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_commit:// 提交注册信息
			platformRegister(userInfo);
			break;
		}

	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast; the request is sent
	 * only when every check passes.
	 */
	private void platformRegister(UserInfo info) {

		Map<String, String> params = new HashMap<String, String>();
		String user_check=et_check_code.getText().toString();
		String recommend_phone=et_recommend_phone.getText().toString();

		
		String phone=et_phone.getText().toString();
		if(TextUtils.isEmpty(phone))
		{
			Utils.showToast(getContext(), "请输入手机号码");
		}
		else
		{
			// Requires 1 followed by exactly ten digits: 13812345678 passes, 2381234567 and
			// 1381234567 fail.
			if(!phone.matches("^[1][0-9]{10}$"))
			{
				Utils.showToast(getContext(), "手机号码格式错误");
			}
			else
			{
				if(TextUtils.isEmpty(user_check))
				{
					Utils.showToast(getContext(), "请输入验证码");
				}
				else
				{
					// If no code was ever requested, checkCode is null and any typed code fails
					// this comparison.
					if(!user_check.equalsIgnoreCase(checkCode))
					{
						Utils.showToast(getContext(), "验证码不正确");
					}
					else
					{
						if(!phone.equalsIgnoreCase(phone_check))
						{
							Utils.showToast(getContext(), "注册手机号与发送验证码手机号不一致");
						}
						else
						{
							String password=et_password.getText().toString();
							if(TextUtils.isEmpty(password))
							{
								Utils.showToast(getContext(), "请输入登陆密码");
							}
							else
							{
								// A 5-character password is rejected here; 6 characters passes.
								if(password.length()<6)
								{
									Utils.showToast(getContext(), "请输入大于6的密码");
								}
								else
								{
									
									// The referrer phone is optional: empty passes, otherwise it
									// must be a valid mobile number.
									if(Utils.isEmpty(recommend_phone)||Utils.isMobileNO(recommend_phone))
									{
										String plat_name=platform.getName();
										// Maps the platform to the server's type code: Wechat
										// gives 1, QQ 2, Renren 3; any other platform keeps the
										// default 1.
										int logintype=1;
										if(plat_name.equalsIgnoreCase(Wechat.NAME))
										{
											logintype=1;
										}
										else if(plat_name.equalsIgnoreCase(QQ.NAME))
										{
											logintype=2;
										}
										else if(plat_name.equalsIgnoreCase(Renren.NAME))
										{
											logintype=3;
										}
										
										params.put("openid", info.getUserNote());
										params.put("UserName", phone);
										params.put("Password", password);
										params.put("ParentTelNumber", recommend_phone);
										params.put("type", logintype+"");
										// sid is the push registration id and ostype is fixed at
										// 1; cityname comes from the city_str preference, or an
										// empty string if none is stored.
										params.put("sid", JPushInterface.getRegistrationID(getApplicationContext()));
										params.put("ostype", "1");
										params.put("cityname", getSharedPreferences("sp_config", MODE_PRIVATE).getString("city_str", ""));
										String url = "https://api.shop.example//user/ThirdRegister/";
										CustomRequest request = new CustomRequest(Request.Method.POST, url,
												params, new Response.Listener<JSONObject>() {

													@Override
													public void onResponse(JSONObject jsonObject) {
														if (dialog.isShowing()) {
															dialog.dismiss();
														}
														try {
															// The && order means onRegister is called only once
															// the server reports flag 1; a false return from the
															// listener falls into the message dialog, the same
															// as a failed flag.
															if (jsonObject.has("flag")&&jsonObject.getInt("flag") == 1
																	&& registerListener.onRegister(userInfo)) {
																Toast.makeText(getContext(), R.string.register_success, Toast.LENGTH_SHORT).show();
																// Same type mapping as before the request,
																// recomputed for the saved login_type.
																String plat_name=platform.getName();
																int logintype=1;
																if(plat_name.equalsIgnoreCase(Wechat.NAME))
																{
																	logintype=1;
																}
																else if(plat_name.equalsIgnoreCase(QQ.NAME))
																{
																	logintype=2;
																}
																else if(plat_name.equalsIgnoreCase(Renren.NAME))
																{
																	logintype=3;
																}
																// commit writes synchronously, so the values are
																// stored before the result is set and the activity
																// finishes.
																SharedPreferences.Editor sp=getSharedPreferences("sp_config", MODE_PRIVATE).edit();
																sp.putInt("login_type", logintype);
																sp.putInt("old_version", Utils.getAppVersionCode(getContext()));//记录本软件的版本号
																sp.putBoolean("islogin", true);//登陆
																sp.putBoolean("autologin", true);//自动登陆
																sp.putString("count", et_phone.getText().toString());
																sp.putString("password", et_password.getText().toString());
																sp.putString("user_info", jsonObject.getString("data"));	
																// redbagnum and shopid are read with getInt, so a
																// missing key throws JSONException after the toast,
																// skipping commit, setResult and finish.
																sp.putString("redbagnum", jsonObject.getInt("redbagnum")+"");	
																sp.putInt("user_shopid", jsonObject.getInt("shopid"));
																sp.commit();
																setResult(RESULT_OK);
																finish();
															} else {
																// Shows msg when present, otherwise Error; if
																// neither key exists, getString throws and the catch
																// below only prints the trace.
																new AppDialog(getContext(), null, jsonObject.has("msg")?jsonObject
																		.getString("msg"):jsonObject
																		.getString("Error"), "确定", null).show();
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
														Utils.showVolleyError(getContext(), error);
													}
												});
										dialog.show();
										MineApplication.getInstance().addToRequestQueue(request, TAG);
									}
									else
									{
										Utils.showToast(getContext(), "请输入正确的推荐人手机号");
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
