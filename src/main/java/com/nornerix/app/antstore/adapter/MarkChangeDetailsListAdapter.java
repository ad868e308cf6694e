/*
 * Shows a list of change records, one row per JSON object with its date, text and Num count. Each
 * row's icon and count colour follow whether ExchangeMoney reads as the text null. A row tap goes
 * to OnItemChildViewClickListener with id -1 and the row's position. refresh, append and remove
 * swap or extend the backing array and rebind every row.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkChangeDetailsListAdapter extends RecyclerView.Adapter<MarkChangeDetailsListAdapter.ViewHolder> {
    /**
     * append extends this same JSONArray in place, so the caller's array grows too; remove
     * replaces it.
     */
    JSONArray array;
    Context context;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public MarkChangeDetailsListAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_mark_change_details, null);
        ViewHolder holder = new ViewHolder(v);
        holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
        holder.tv_details = (TextView) v.findViewById(R.id.tv_details);
        holder.tv_count = (TextView) v.findViewById(R.id.tv_count);
        holder.iv_icon= (ImageView) v.findViewById(R.id.iv_icon);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object=array.getJSONObject(position);
            holder.tv_time.setText(object.getString("OperateDate"));
            holder.tv_details.setText(object.getString("Contents"));
            // getString turns a JSON null into the text null, so a null or literal null
            // ExchangeMoney gets the money_add icon and a green count, and any other value gets
            // money_shao and dark red. A missing key throws after the time and details are set.
            if(object.getString("ExchangeMoney").equalsIgnoreCase("null")){
                holder.iv_icon.setImageResource(R.mipmap.money_add);
                holder.tv_count.setTextColor(context.getResources().getColor(R.color.text_green));
            }else {
                holder.iv_icon.setImageResource(R.mipmap.money_shao);
                holder.tv_count.setTextColor(context.getResources().getColor(R.color.text_dark_red));
            }
            // Num is shown as a plain integer; only the icon and colour set above differ between
            // the two cases.
            holder.tv_count.setText(""+object.getInt("Num"));
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports id -1 with the position captured at bind time.
                    if(onItemChildViewClickListener!=null)onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    public void refresh(JSONArray array){
        this.array=array;
        notifyDataSetChanged();
    }
    /**
     * Copies each entry into the current array, then rebinds every row.
     */
    public void append(JSONArray array){
        try {
            for(int i=0;i<array.length();i++){
                this.array.put(array.getJSONObject(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e){}
    }
    /**
     * Builds a new array without the row at position; later rows shift down by one.
     */
    public void remove(int position){
        JSONArray rest = new JSONArray();
        try {
            for(int i=0;i<this.array.length();i++){
                if(position!=i)
                    rest.put(this.array.getJSONObject(i));
            }
            this.array=rest;
            notifyDataSetChanged();
        } catch (JSONException e){}
    }
    /**
     * item is the root view, used for the row tap.
     */
    protected final static class ViewHolder extends RecyclerView.ViewHolder {
        View item;
        TextView tv_time;
        TextView tv_details;
        TextView tv_count;
        ImageView iv_icon;
        public ViewHolder(View itemView) {
            super(itemView);
            item=itemView;
        }
    }
}
