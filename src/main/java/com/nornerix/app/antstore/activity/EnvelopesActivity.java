/*
 * Shows the user's red envelopes. With the intent extra select set to 0, it works as a picker. The
 * request then also sends the shopid and money from the intent, and tapping a row returns its ID
 * and Amount with RESULT_OK. Otherwise rows are not clickable. All rows come from the array field,
 * which the request replaces before notifying the inner adapter, and an empty result shows the
 * no_content view.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.CustomRequest;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.utils.VolleyErrorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 我的红包; 传入select=0时为选择红包: 只列出本店可用且满足金额的红包, 点击返回id和Amount
 */
public class EnvelopesActivity extends BaseActivity {
    /**
     * Starts empty so the adapter reports 0 rows before the reply arrives.
     */
    private JSONArray array = new JSONArray();
    /**
     * True only in picker mode; it decides the title, the extra request fields and whether rows
     * react to taps.
     */
    private boolean select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envelopes);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // A missing extra defaults to -1, so only an explicit 0 turns on picker mode.
        select = getIntent().getIntExtra("select", -1) == 0;
        ((TextView) findViewById(R.id.tv_title)).setText(select ? "选择红包" : "我的红包");
        RecyclerView rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(new EnvelopesAdapter());
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", "" + Utils.getLoginId(getContext()));
        if (select) {
            params.put("shopid", getIntent().getStringExtra("shopid"));
            // The amount is a double extra turned into text; for example, 30 is sent as "30.0" and
            // a missing extra as "0.0".
            params.put("money", "" + getIntent().getDoubleExtra("money", 0));
        }
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://api.store.example//user/GetRedBagList", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // The field is replaced rather than copied into, and the adapter reads it on
                    // every call, so notifyDataSetChanged is enough to show the new rows.
                    array = response.getJSONArray("data");
                    // Shows the empty view when there are no envelopes and hides it otherwise.
                    findViewById(R.id.no_content).setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
                    ((RecyclerView) findViewById(R.id.rv_list)).getAdapter().notifyDataSetChanged();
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
        MineApplication.getInstance().addToRequestQueue(request, getClass().getName());
    }

    private class EnvelopesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_envelopes, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row reads its entry from the current array by position.
            final JSONObject object = array.optJSONObject(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.tv_amount)).setText(object.optString("Amount") + "元");
            ((TextView) v.findViewById(R.id.tv_name)).setText(object.optString("Name"));
            ((TextView) v.findViewById(R.id.tv_condition)).setText("满" + object.optString("MinMoney") + "元可用");
            ((TextView) v.findViewById(R.id.tv_date)).setText(object.optString("BeginTime") + " 至 " + object.optString("EndTime"));
            // In browse mode the listener is set to null, so a recycled row never keeps a picker
            // listener.
            v.setOnClickListener(!select ? null : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both values are returned as strings; the caller reads them under the keys id
                    // and Amount.
                    setResult(RESULT_OK, new Intent().putExtra("id", object.optString("ID"))
                            .putExtra("Amount", object.optString("Amount")));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return array.length();
        }
    }
}
