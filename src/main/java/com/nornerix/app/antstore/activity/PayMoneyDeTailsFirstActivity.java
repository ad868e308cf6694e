/*
 * Runs a checkout screen. onCreate fills the receiver fields from the shopcarobject JSON extra,
 * and initData posts the member id to load the cart, sums its lines into price and records a shop
 * id. Tapping the red bag row opens EnvelopesActivity with that total and shop id, and
 * onActivityResult stores the chosen red bag id and shows the reduced total. The next button opens
 * a PayDialog whose first two choices call createOrder with type 1 or 2. A successful order shows
 * a dialog that sets RESULT_OK and finishes when clicked or dismissed; for type 1 its button first
 * opens OrderOnLinePayActivity with the order's code, amount and receiver data.
 */
package com.nornerix.app.antstore.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import com.nornerix.app.antstore.view.PayDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款详情
 */
public class PayMoneyDeTailsFirstActivity extends BaseActivity {

	EditText tv_comment;
	TextView tv_name;
	TextView tv_phone;
	TextView tv_lay;
	TextView tv_room;
	TextView tv_price;
	TextView tv_red_bag;
	TextView tv_remark;
	/**
	 * Sum of Price times GoodCount over the cart lines. It stays 0 until the cart response
	 * arrives, so opening the red bag page earlier passes 0 as money.
	 */
	double price;
	/**
	 * Empty means no red bag has been chosen, and createOrder then leaves redbagid out of the
	 * request.
	 */
	String redbag_id="";
	JSONArray shop_car_jsonArray;
	JSONObject shopcarobject;
	/**
	 * ShopID of the last cart line read. It is null until the cart loads and is passed on to
	 * EnvelopesActivity.
	 */
	String shopid;
	Intent inintent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_money_details_first);
		inintent = getIntent();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.tv_red_bag).setOnClickListener(this);
		findViewById(R.id.red_bag_right).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("付款详情");
		tv_comment=(EditText)findViewById(R.id.tv_comment);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_lay=(TextView)findViewById(R.id.tv_lay);
		tv_room=(TextView) findViewById(R.id.tv_room);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_red_bag=(TextView)findViewById(R.id.tv_red_bag);
		tv_remark=(TextView) findViewById(R.id.tv_remark);
		// If the delivemoney extra is missing, string concatenation puts the word null into this
		// message.
		tv_remark.setText("您的订单金额不满"+inintent.getStringExtra("delivemoney")+"元,请根据以上取货信息自行领取,谢谢!");
		initData();
	}

	private void initData() {
		try {
			// A missing key here or in the following lines throws into the outer catch, so the
			// cart request is never sent and the total stays unset.
			shopcarobject=new JSONObject(getIntent().getStringExtra("shopcarobject"));
			tv_name.setText(shopcarobject.getString("name"));
			tv_phone.setText(shopcarobject.getString("tel"));
			tv_lay.setText(shopcarobject.getString("buildname")+shopcarobject.getString("layname"));
			tv_room.setText(shopcarobject.getString("roomnum"));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("memberid", ""+Utils.getLoginId(getContext()));
			CustomRequest request = new CustomRequest(Request.Method.POST,
					"https://shopapi.example//shoppingcart/List", map, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								// When Flag is not 1 the dialog is closed, but nothing is shown
								// and price stays 0.
								if (response.getInt("Flag")==1) {
									shop_car_jsonArray = response.getJSONArray("data");
									int ShopCount = 0;
									price = 0;
									// Example: lines {Price 2.5, GoodCount 2} and {Price 10,
									// GoodCount 1} give 5.0 + 10.0 = 15.0, shown as "15.0", and
									// shopid ends as the second line's ShopID.
									for (int i = 0; i < shop_car_jsonArray.length(); i++) {
										JSONObject j = shop_car_jsonArray.getJSONObject(i);
										shopid=""+j.getInt("ShopID");
										ShopCount = ShopCount + j.getInt("GoodCount");
										price = price + j.getDouble("Price")*j.getInt("GoodCount");
									}
									tv_price.setText(""+price);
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
							Utils.showToast(getContext(),
									VolleyErrorHelper.getMessage(error, getContext()));
						}
					});
			// The dialog is shown before the request is queued, so whichever listener runs can
			// close it.
			dialog.show();
			MineApplication.getInstance().addToRequestQueue(request,
					getClass().getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 pairs with the startActivityForResult call in onClick. A cancelled pick
		// leaves the earlier red bag and total in place. Example: price 15.0 with Amount "3" shows
		// "12.0".
		if (requestCode==0 && resultCode==RESULT_OK) {
			redbag_id=data.getStringExtra("id");
			tv_red_bag.setText(data.getStringExtra("Amount")+"元");
			// The shown total is the cart price minus the chosen red bag amount; price itself is
			// never reduced, so picking another red bag subtracts from the full cart total again.
			tv_price.setText(""+(price-Double.parseDouble(data.getStringExtra("Amount"))));
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed, which finishes the activity and hands
		// the result over; set afterwards it would be lost.
		setResult(RESULT_OK);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Leaves the same way as the back key, with RESULT_OK set before finishing.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.tv_red_bag:
		case R.id.red_bag_right:
			// Both the red bag label and its arrow open the picker with select 0, the current
			// total and the shop id.
			Intent in=new Intent(getContext(), EnvelopesActivity.class);
			in.putExtra("select", 0);
			in.putExtra("money", price);
			in.putExtra("shopid", shopid);
			startActivityForResult(in, 0);
			break;
		case R.id.btn_next:
			// first places a type 1 order that leads on to online payment, second places a type 2
			// order for offline contact, and third leaves without ordering.
			new PayDialog(getContext(), new PayDialog.DialogButtonOnClickListener() {
				public void first() {
					createOrder(1);
				}
				public void second() {
					createOrder(2);
				}
				public void third() {
					setResult(RESULT_OK);
					finish();
				}
			}).show();
			break;
		default:
			break;
		}
	}

	private void createOrder(final int type){
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("memberid", ""+Utils.getLoginId(getContext()));
			// A red bag id is sent only once one has been picked.
			if (redbag_id.length()!=0) {
				map.put("redbagid", ""+redbag_id);
			}
			map.put("roomnum", ""+tv_room.getText().toString());
			map.put("remark", ""+tv_comment.getText().toString());
			// layid and buildid come from the checkout JSON extra. If either is missing, the
			// JSONException skips the whole request.
			map.put("layerid", ""+shopcarobject.getInt("layid"));
			map.put("receivename", ""+tv_name.getText().toString());
			map.put("receivetel", ""+tv_phone.getText().toString());
			// The receiver address is the layer name followed by the room text, so layname "3F"
			// with room "302" gives "3F302".
			map.put("receiveaddress", shopcarobject.getString("layname")+tv_room.getText().toString());
			map.put("buildid", ""+shopcarobject.getInt("buildid"));
			map.put("layname", ""+shopcarobject.getString("layname"));

			CustomRequest request = new CustomRequest(Request.Method.POST,
					"https://shopapi.example//order/insertgoodorder", map, new Response.Listener<JSONObject>() {

				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				public void onResponse(final JSONObject response) {
					try {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// has is checked first, so a response without Flag takes the error branch
						// instead of throwing.
						if (response.has("Flag") && response.getInt("Flag")==1) {
							if (type==1) {
								new AlertDialog.Builder(getContext())
										.setTitle("温馨提示")
										.setMessage("下单成功,购物将获取"+response.getInt("Coin")+"积分,订单金额不满"+inintent.getStringExtra("delivemoney")+"元,请根据取货信息自行领取,谢谢!")
										.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The intent is started even if reading Order fails
												// partway; the extras put before the failing key are
												// kept.
												Intent intent = new Intent(getContext(), OrderOnLinePayActivity.class);
												try {
													JSONObject orderJsonObject = response.getJSONObject("Order");
													String OrderNo = orderJsonObject.getString("OrderCode");
													String OrderAmount = orderJsonObject.getDouble("PayAmount") + "";
													String Phone = orderJsonObject.getString("ReceiveTel");
													String Address = orderJsonObject.getString("ReceiveAddress");
													String Name = orderJsonObject.getString("ReceiveName");
													intent.putExtra("OrderNo", OrderNo);
													intent.putExtra("OrderAmount", OrderAmount);
													intent.putExtra("Phone", Phone);
													intent.putExtra("Address", Address);
													intent.putExtra("Name", Name);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												startActivity(intent);
												setResult(RESULT_OK);
												finish();
											}
										}).setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												setResult(RESULT_OK);
												finish();
											}
										}).show();

							}else if (type==2) {
								new AlertDialog.Builder(getContext())
										.setTitle("温馨提示")
										.setMessage("下单成功,购物将获取"+response.getInt("Coin")+"积分,请线下联系店主.")
										.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												setResult(RESULT_OK);
												finish();
											}
										}).setOnDismissListener(new DialogInterface.OnDismissListener() {
									// As with type 1, a dismissal has the same effect as the
									// button.
									@Override
									public void onDismiss(DialogInterface dialog) {
										setResult(RESULT_OK);
										finish();
									}
								}).show();
							}
						}else {
							String str = "";
							// The toast uses Error when it is present and msg otherwise. If
							// neither key exists, getString throws and no toast is shown.
							if (response.has("Error"))
								str = response.getString("Error");
							else
								str = response.getString("msg");
							Utils.showToast(getContext(), str);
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
					// Network failures leave the screen open after the toast, so the order can be
					// tried again.
					Utils.showToast(getApplicationContext(),
							VolleyErrorHelper.getMessage(error, getApplicationContext()));
				}
			});
			dialog.show();
			MineApplication.getInstance().addToRequestQueue(request,
					getClass().getName());
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
}
