/*
 * Runs the launch screen, where a full-screen image fades in over three seconds. When the fade
 * starts, it creates the download and image folders on mounted external storage and calls
 * updataLogin. For a logged-in user, updataLogin checks the login with the server, either by
 * third-party platform id or by stored account and password, and then updates or clears the cached
 * login in sp_config. Every reply or error then calls checkVersion, which may offer an update
 * before calling After. After opens GuideActivity when the stored old_version differs from the
 * current version code, and finishes this activity either way. For a logged-out user, the end of
 * the fade calls After directly.
 */
package com.nornerix.app.antstore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        setContentView(imageView);

        // AnimationSet(true) makes the set share one interpolator. The alpha goes from 0.3 to full
        // over 3000 ms, and fillAfter keeps the image fully opaque once the fade ends.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(3000);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            // The login check starts at the beginning of the fade, so its network requests run
            // during the three seconds. The folders sit under the external storage root; mkdirs
            // also creates missing parents, and its result is not checked.
            @Override
            public void onAnimationStart(Animation animation) {
                // 如果存在SD卡
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                    File sdcardDir = Environment.getExternalStorageDirectory();
                    String dir_downloads = sdcardDir.getPath() + "/antstore/download";
                    String dir_images = sdcardDir.getPath() + "/antstore/img";
                    File file = new File(dir_downloads);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    file = new File(dir_images);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                // 更新登录状态
                updataLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	// For a logged-in user, After is left to checkVersion, which runs once the login
            	// check returns. Only logged-out users continue when the fade ends.
            	if(!Utils.isLogin(getContext()))
            		After();   
            }
        });

        imageView.setAnimation(animationSet);
        imageView.startAnimation(animationSet);
    }

    /**
     * Does nothing when not logged in. Otherwise it picks the third-party check or the
     * account-password check, and each request's callbacks lead on to checkVersion.
     */
    private void updataLogin() {
        if (Utils.isLogin(getContext())) {
            // login_type 1, 2 and 3 map to Wechat, QQ and Renren. Any other value leaves platform
            // null, which falls through to the account-password branch.
            final int platFormType = getSharedPreferences("sp_config", Context.MODE_PRIVATE).getInt("login_type", 0);
            Platform platform = null;
            switch (platFormType) {
                case 1:
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    break;
                case 2:
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case 3:
                    platform = ShareSDK.getPlatform(Renren.NAME);
                    break;
            }

            // Only a platform with valid stored authorization uses the third-party check, sending
            // its user id as openid. Otherwise the stored count and password are sent.
            if (platform != null && platform.isAuthValid()) {
                HashMap<String, String> params = new HashMap<>();
                final Platform finalPlatform = platform;
                params.put("openid", platform.getDb().getUserId());
                params.put("sid", JPushInterface.getRegistrationID(getApplicationContext()));
                params.put("ostype", "1");
                CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.store.example//user/ThirdCheckLogin/", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {


                                try {

                                    // checkVersion is called before the flag is parsed, so the
                                    // version check and the following After still run even if the
                                    // reply is malformed.
                                    checkVersion();
                                	
                                    if (response.has("flag") && response.getInt("flag") == 1) {

                                        SharedPreferences.Editor editor = getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                                        // Success rewrites the whole login state and sets count
                                        // and password to empty. Setting old_version to the
                                        // current version code makes the later After call skip the
                                        // guide screen.
                                        editor.putInt("login_type", platFormType);
                                        editor.putInt("old_version", Utils.getAppVersionCode(getContext()));
                                        editor.putBoolean("islogin", true);
                                        editor.putBoolean("autologin", true);
                                        editor.putString("count", "");
                                        editor.putString("password", "");
                                        editor.putString("user_info", response.getString("data"));
                                        editor.putString("redbagnum", response.getInt("redbagnum") + "");
                                        editor.putInt("user_shopid", response.getInt("shopid"));
                                        editor.commit();

                                    } else {
                                        // On rejection, removeAccount(true) drops the platform
                                        // account and Utils clears the stored login data.
                                        finalPlatform.removeAccount(true);
                                        Utils.removeLoginDataValue(getContext());

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors still call checkVersion, so the launch flow goes on to
                        // After.
                        checkVersion();
                        Utils.showVolleyError(getContext(), error);
                    }
                });
                MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
            } else {
                HashMap<String, String> params = new HashMap<>();
                // Sends the stored account name and password. On success only user_info, redbagnum
                // and user_shopid are updated, and the other login keys are left as they are.
                params.put("username", getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("count", ""));
                params.put("password", getSharedPreferences("sp_config", Context.MODE_PRIVATE).getString("password", ""));
                params.put("ostype", "1");
                params.put("sid", JPushInterface.getRegistrationID(getApplicationContext()));
                CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.store.example//user/CheckLogin/", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {

                                    checkVersion();

                                    if (response.has("flag") && response.getInt("flag") == 1) {

                                        SharedPreferences.Editor editor = getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit();
                                        editor.putString("user_info", response.getString("data"));
                                        // redbagnum is read as an int and stored as its string
                                        // form.
                                        editor.putString("redbagnum", response.getInt("redbagnum") + "");
                                        editor.putInt("user_shopid", response.getInt("shopid"));
                                        editor.commit();

                                    } else {
                                        Utils.removeLoginDataValue(getContext());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkVersion();
                        Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
                    }
                });
                MineApplication.getInstance().addToRequestQueue(request, TAG);
            }
           
        }
    }
    /**
     * Posts to the app-info endpoint and reads the version and url fields from the reply. After is
     * called directly, or through a button of the update dialog.
     */
    private void checkVersion(){
    	 HashMap<String, String> params = new HashMap<>();
         CustomRequest request = new CustomRequest(Request.Method.POST, "https://down.store.example/getappinfo.aspx?appid=41", params,
                 new Response.Listener<JSONObject>() {

                     @Override
                     public void onResponse(JSONObject response) {

                         try {
                        	 	final String url=response.getString("url");
                         		Utils.sysout(response.getString("version"));
                             	Utils.sysout(Utils.getAppVersionCode(getContext()));
                             // Any difference in the version string offers the update, not only a
                             // higher one. For example, server "12" matches version code 12, but
                             // "12.0" does not.
                             if (!response.getString("version").equalsIgnoreCase(Utils.getAppVersionCode(getContext())+"")) {
								new AlertDialog.Builder(getContext()).setTitle("提示")
								.setMessage("发现新版本,是否更新?").setPositiveButton("更新", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 需要下载
										downFile(url);
										// The download goes to a service before After runs, so
										// launch continues without waiting for the file.
										After();
										
									}
								}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										After();
									}
								}).show();
                             	
                             }else {
                            	 After();
							}
	                        
	                     
                        	
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply missing url or version still proceeds through After.
							After();
						}
                         

                     }
                 }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
            	 // A failed version request still proceeds through After, then shows the network
            	 // error.
            	 After();
                 Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
             }
         });
         MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    	
    }
    
    // 判断店铺状态
    private void checkShopState() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//shop/GetShopState", params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // flag 1 with data 2 or 3 opens ShopStateCheckActivity with request code 1,
                    // passing the state. Any other data value, or flag 0, goes to After. Any other
                    // flag does nothing.
                    if (response.getInt("flag") == 1) {
                        switch (response.getInt("data")) {
                            case 2:
                            case 3:
                                Intent intent = new Intent(getContext(), ShopStateCheckActivity.class);
                                intent.putExtra("state", response.getInt("data"));
                                startActivityForResult(intent, 1);
                                break;
                            default:
                                After();
                                break;
                        }
                    }else if(response.getInt("flag") == 0){
                        After();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    /**
     * old_version defaults to 0, so the guide opens when nothing is stored. For example, stored 11
     * against current 12 shows GuideActivity, while stored 12 just finishes. After itself never
     * writes old_version.
     */
    private void After() {
        final SharedPreferences sp = getSharedPreferences("sp_config", MODE_PRIVATE);
        if (sp.getInt("old_version", 0) != Utils.getAppVersionCode(this)) {
        	Utils.sysout(sp.getInt("old_version", 0));
        	Utils.sysout(Utils.getAppVersionCode(this));
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
    /**
     * Starts the update service by its action string, limited to this package with setPackage, and
     * passes the download address as the url extra.
     */
    void downFile(String urlStr){
    	Intent intent=new Intent();
		intent.setAction("com.nornerix.app.antstore.service.updateversionservice.costompackagename");
		intent.setPackage(getPackageName());
		intent.putExtra("url", urlStr);
	   startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one checkShopState uses for ShopStateCheckActivity, and an OK
        // result closes this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
