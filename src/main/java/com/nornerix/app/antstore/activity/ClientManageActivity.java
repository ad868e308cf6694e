/*
 * Shows one level of a member's downline clients as a pull-to-refresh list, and the launching
 * intent picks one of two ways in. With a "name" extra it titles the screen after that member and
 * loads the list straight away. With a "mine" extra it first fetches the shop's rebate and
 * profit-share totals into the note view, and it starts the list load from inside that response.
 * Both paths end in initData, which posts the intent's "id" and fills or replaces the adapter.
 * Tapping a row's next control starts a new instance of this activity for that client, so each
 * downline level is its own screen.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.adapter.ClientManageAdapter;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientManageActivity extends BaseActivity {


    SwipeRefreshLayout srl_refresh;

    RecyclerView rv_list;

    LinearLayoutManager linearLayoutManager;

    /**
     * Launch intent kept from onCreate; initView branches on its extras to pick the title and
     * which requests run.
     */
    Intent inintent;

    ClientManageAdapter clientManageAdapter;

    /**
     * Rows from the latest GetDownLine response, replaced each time one arrives.
     */
    JSONArray array;
    /**
     * Holds the rebate and profit-share totals; it is visible only on the "mine" path.
     */
    TextView note_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_srl_rv);
        findViewById(R.id.iv_back).setOnClickListener(this);
        note_content = (TextView) findViewById(R.id.note_content);
        inintent = getIntent();
        // Must run after inintent is set, because initView reads its extras.
        initView();
    }


    private void initView() {


        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh() {
                // Sets the inherited REFRESHABLE flag again and goes back to page 1, so the next
                // response replaces the adapter's rows rather than appending.
                REFRESHABLE = true;
                page = 1;
                initData();
            }
        });

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(ClientManageActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only records the last visible row in an inherited field; nothing is loaded from
                // this listener.
                LAST_VISIABLE_IETM_INDEX = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The spinner starts on, and initData's success or error handler turns it off. If the
        // intent has neither extra, no request is made and it stays on.
        srl_refresh.setRefreshing(true);
        if (inintent.hasExtra("name")) {

            ((TextView) findViewById(R.id.tv_title)).setText(inintent.getStringExtra("name") + "的客户");
            note_content.setVisibility(View.GONE);
            initData();
        } else if (inintent.hasExtra("mine")) {
            note_content.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText("直接客户");
            initTop();
        }

    }

    private void initTop() {
        HashMap<String, String> map = new HashMap<>();
        map.put("shopid", String.valueOf(Utils.getLoginShopId(getContext())));

        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://shop-api.example//user/GetProfitInfo", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list request starts before the totals are parsed, so the list still loads
                // when flag is not 1 or parsing throws. The list request's handlers dismiss the
                // progress dialog.
                initData();
                try {
                    if (response.getInt("flag") == 1) {
                        // Totals print as doubles: fanli 12.5 and fenrun 3.0 show as
                        // 返利总额:¥12.5;分润总额:¥3.0.
                        note_content.setText("返利总额:¥" + response.getDouble("fanli") + ";分润总额:¥" + response.getDouble("fenrun"));
                    } else {
                        Utils.showToast(getContext(), response.getString("msg"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the error message is shown; initData is not called from this
                // path.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());

    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        // getStringExtra returns null when there is no id extra, and the concatenation then sends
        // the text "null" as memberid.
        map.put("memberid", "" + getIntent().getStringExtra("id"));

        CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://shop-api.example//user/GetDownLine", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    array = response.getJSONArray("rows");
                    // A page is taken to hold 20 rows. For example, 12 rows means the end was
                    // reached, so a toast says all is loaded and REFRESHABLE is cleared.
                    if (array.length() < 20) {
                        Utils.showToast(getContext(), "已加载全部");
                        REFRESHABLE = false;
                    }
                    // The first response creates the adapter and routes row clicks back to this
                    // activity. Later responses replace the rows on page 1 and append them
                    // otherwise.
                    if (clientManageAdapter != null) {
                        if (page == 1) {
                            clientManageAdapter.refresh(array);
                        } else {
                            clientManageAdapter.append(array);
                        }
                    } else {
                        clientManageAdapter = new ClientManageAdapter(array, getContext());
                        clientManageAdapter.setOnItemChildViewClickListener(ClientManageActivity.this);
                        rv_list.setAdapter(clientManageAdapter);
                    }
                    if (srl_refresh.isRefreshing()) {
                        srl_refresh.setRefreshing(false);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Stops the spinner on failure as well, so the user can pull to try again.
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                Utils.showToast(getApplicationContext(), VolleyErrorHelper.getMessage(error, getApplicationContext()));
            }
        });
        dialog.show();
        MineApplication.getInstance().addToRequestQueue(customRequest, getClass().getName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemChildViewClickListener(int viewid, int position) {
        super.onItemChildViewClickListener(viewid, position);

        try {
            // getItem gives the row's JSON. A missing Name or ID throws, and the tap is only
            // logged.
            JSONObject client = clientManageAdapter.getItem(position);
            switch (viewid) {
                case R.id.rl_next:
                    // Opens the next level down: the name extra selects the titled path in
                    // initView, and id becomes the next memberid.
                    Intent intent = new Intent(getContext(), ClientManageActivity.class);
                    intent.putExtra("name", client.getString("Name"));
                    intent.putExtra("id", "" + client.getInt("ID"));
                    startActivity(intent);
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }


    }
}
