/*
 * Shows a searchable, letter-indexed list of cities loaded from the server, and stores the city
 * the user chooses before returning it to the caller. initData posts the current search text and
 * turns the grouped JSON reply into sorted CarBrandModel rows. Those rows fill both the SideBar
 * letters and the CityChangeAdapter. Typing in et_city or tapping search reruns initData with the
 * new text. colse sends the chosen name to a second endpoint and writes the returned city and shop
 * IDs to the "sp_config" preferences. It then finishes with result code 2, or reopens this screen
 * when the server has no matching city.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.CityChangeAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.bean.CarBrandModel;
import com.nornerix.app.antstore.utils.CharacterParser;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.CustomRequestJsonArray;
import com.nornerix.app.antstore.utils.PinyinComparator;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;
import com.nornerix.app.antstore.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityChangeActivity extends BaseActivity {

    private ListView sortListView;
    private SideBar sideBar;
    private CityChangeAdapter adapter;
    /**
     * Holds the full sorted list from the latest successful load and is replaced on each one.
     */
    private List<CarBrandModel> SourceDateList;
    private EditText et_city;
    private TextView dialog_tv;
    /**
     * Search text sent as the "City" parameter. It stays null until the first edit or search, and
     * initData also uses that null to decide whether to show the loading dialog.
     */
    String City;
    private TextView tv_city;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_change);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        et_city= (EditText) findViewById(R.id.et_city);
        tv_city= (TextView) findViewById(R.id.tv_city);
        // Reads the city name that colse saves under "city_str", and shows the placeholder text
        // when nothing has been stored yet.
        SharedPreferences settings=getContext().getSharedPreferences("sp_config", MODE_PRIVATE);
        tv_city.setText(settings.getString("city_str","未定位"));
        ((TextView) findViewById(R.id.tv_title)).setText("选择城市");
        initView();
        et_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change sends a new request with the whole current text. After the field is
                // cleared this is the empty string, so City is no longer null and no dialog is
                // shown.
                City=et_city.getText().toString();
                initData();
            }
        });
    }


    private void initView() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog_tv = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog_tv);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The jump only happens with an active network and after the first list has
                // arrived. The adapter receives the first char of the touched letter, for example
                // 'B', and returns the row to select.
                if(Utils.getActiveNetwork(getContext())!=null) {
                    //该字母首次出现的位置
                    if (adapter != null) {
                        int position = adapter.getPositionForSection(s.charAt(0));
                        sortListView.setSelection(position);
                    }
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        // Runs the first load while City is still null, so the request carries only ctypeid and
        // the loading dialog is shown.
        initData();
    }

    /**
     * Posts ctypeid plus the optional City. It expects an array whose first object holds a
     * "citygroup" array of groups, each group with its own "citygroup" array of cities carrying
     * Name, ID1, ID2 and Indexs.
     */
    private void initData() {
        HashMap<String,String> params=new HashMap<>();
        params.put("ctypeid",""+Utils.getCtypeId(getContext()));
        if(City!=null)
        params.put("City",City);
        CustomRequestJsonArray request=new CustomRequestJsonArray(Request.Method.POST, "http://shop-api.example//openservice/getopenaddress", params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Both listeners dismiss the dialog, so the dialog opened for the first load
                // closes whether the request succeeds or fails.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                        // An empty reply array makes getJSONObject(0) throw. The outer catch
                        // absorbs it, and the list keeps whatever it showed before.
                        if(Utils.isEmpty(response.getJSONObject(0).getString("citygroup"))){
                            sortListView.setVisibility(View.GONE);
                        }else{
                            sortListView.setVisibility(View.VISIBLE);
                        JSONArray cityGroups=response.getJSONObject(0).getJSONArray("citygroup");
                        List<String> mString = new ArrayList<String>();
                        List<CarBrandModel> mSortList = new ArrayList<>();
                        ArrayList<String> indexString = new ArrayList<>();
                        for (int i = 0; i < cityGroups.length(); i++) {
                            try {
                                // A group that fails to parse is skipped by this inner catch while
                                // later groups are still read. A failure partway through a group
                                // drops that group's remaining cities.
                                JSONArray cities = cityGroups.getJSONObject(i).getJSONArray("citygroup");
                                for (int j = 0; j < cities.length(); j++) {
                                    CarBrandModel sortModel = new CarBrandModel();
                                    mString.add(cities.getJSONObject(j).getString("Name"));
                                    sortModel.setName(cities.getJSONObject(j).getString("Name"));
                                    sortModel.setCar_id(cities.getJSONObject(j).getInt("ID1"));
                                    sortModel.setCar_id2(cities.getJSONObject(j).getInt("ID2"));
                                    String sortString = cities.getJSONObject(j).getString("Indexs");
                                    //获取城市名字的首字母进行拼音排序
                                    if (sortString.matches("[A-Z]")) {
                                        sortModel.setSortLetters(sortString.toUpperCase());
                                    } else {
                                        //不是26个字母之间则归入Z
                                        sortString = "Z";
                                        sortModel.setSortLetters(sortString);
                                    }
                                    // Each letter is added once. For example, Indexs B, A, B, #
                                    // give [B, A, Z], which the sort below turns into [A, B, Z]
                                    // for the side bar.
                                    if (!indexString.contains(sortString)) {
                                        indexString.add(sortString);
                                    }
                                    mSortList.add(sortModel);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //获取到的城市首字母拼音排序
                        Collections.sort(indexString);
                        //为SideBar设置显示字母表
                        sideBar.setIndexText(indexString);
                        //根据a-z进行排序
                        Collections.sort(mSortList, new PinyinComparator());
                        // The adapter is created on the first load only. Later loads swap data
                        // through updateListView, so the side bar listener keeps using the same
                        // adapter.
                        SourceDateList = mSortList;
                        if (adapter != null) {
                            adapter.updateListView(mSortList);
                        } else {
                            adapter = new CityChangeAdapter(CityChangeActivity.this, mSortList);
                            sortListView.setAdapter(adapter);
                        }}
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // On failure only a toast is shown, and the list keeps its previous contents.
                Utils.showToast(CityChangeActivity.this, VolleyErrorHelper.getMessage(error,CityChangeActivity.this));
            }
        });
        // The dialog appears only on the first load, so typing does not raise it on every
        // keystroke.
        if(City==null)
        dialog.show();
           // Requests are tagged with this class name on the shared application queue.
           MineApplication.getInstance().addToRequestQueue(request,getClass().getName());
        }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Search rereads the field and reloads, exactly as a text change does.
            case R.id.iv_search:
                City=et_city.getText().toString();
                initData();
                break;
        }
    }

    /**
     * 提交所选城市，保存城市和店铺信息后返回结果
     *
     * @param cityStr
     */
    public void colse(final String cityStr) {
        // Sends the chosen city name, plus memberid when logged in, and expects "city", "xiaoyuan"
        // and "shequ" arrays back. All three arrays are read before anything is stored, so a
        // missing key stores nothing.
        HashMap<String,String> params=new HashMap<>();
        if(Utils.isLogin(getContext()))
            params.put("memberid", "" + Utils.getLoginId(getContext()));
        params.put("cityname", cityStr);
        CustomRequest request=new CustomRequest(Request.Method.POST, "http://shop-api.example//user/getcity", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray cityarray=response.getJSONArray("city");
                    JSONArray xiaoyuanarray=response.getJSONArray("xiaoyuan");
                    JSONArray shequarray=response.getJSONArray("shequ");
                    // When no open city matches, another instance of this screen is opened with
                    // request code 0. It returns without saving or finishing, and onActivityResult
                    // later forwards that instance's result.
                    if(cityarray.length()==0) {
                        Intent intent = new Intent(getContext(), CityChangeActivity.class);
                        startActivityForResult(intent, 0);
                        return;
                    }
                    else{
                        // The static fields are set at once, but the preferences only change at
                        // commit. If the first city lacks ID1 or ID2, the statics stay set while
                        // nothing is written to the preferences.
                        MineApplication.gps=true;
                        MineApplication.city_str=cityStr;
                        SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
                        editor.putString("city_str", cityStr);
                        editor.putString("city_id_1", ""+cityarray.getJSONObject(0).getInt("ID1"));
                        editor.putString("city_id_2", ""+cityarray.getJSONObject(0).getInt("ID2"));
                        editor.commit();
                    }
                    // Shop IDs are saved as ints, with -1 meaning none. The school name is removed
                    // in the -1 case so an old name is not left paired with it.
                    SharedPreferences.Editor editor = getSharedPreferences("sp_config", MODE_PRIVATE).edit();
                    if(xiaoyuanarray.length()!=0) {
                        editor.putInt("shop_id_1", xiaoyuanarray.getJSONObject(0).getInt("ID"));
                        editor.putString("shop_id_school_1", xiaoyuanarray.getJSONObject(0).getString("schoolname"));
                    }
                    else{
                        editor.putInt("shop_id_1",-1);
                        editor.remove("shop_id_school_1");
                    }
                    if(shequarray.length()!=0)
                        editor.putInt("shop_id_2", shequarray.getJSONObject(0).getInt("ID"));
                    else{
                        editor.putInt("shop_id_2", -1);
                    }
                    // commit writes synchronously, so the stored IDs are in place before the
                    // result is delivered.
                    editor.commit();
                    Intent intent = new Intent();
                    intent.putExtra("city_result", cityStr);
                    // Code 2 with the "city_result" extra is the same result that onActivityResult
                    // accepts from a nested instance.
                    setResult(2, intent);
                    finish();
                } catch (JSONException e) {
                    // On a parse failure no result is set and the screen stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure only shows a toast. Nothing is stored, and the screen stays
                // open for another choice.
                Utils.showToast(getContext(), VolleyErrorHelper.getMessage(error, getContext()));
            }
        });
        MineApplication.getInstance().addToRequestQueue(request,getClass().getName());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 所选城市未开通时重新选择的结果
        if (requestCode == 0 && resultCode == 2) {
            setResult(2, data);
            finish();
        }
    }

    private void filterData(String filterStr) {
        if(filterStr.matches("[A-Z]")){
            filterStr=filterStr.toLowerCase();
        }
        List<CarBrandModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (CarBrandModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, new PinyinComparator());
        adapter.updateListView(filterDateList);
    }



}
