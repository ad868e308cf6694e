/*
 * Lists payment options from a JSON array, showing each entry's Title. A tap on any row goes to
 * the registered OnItemChildViewClickListener as id -1 plus the row position. refresh swaps in a
 * new array, append adds to it in place, and remove rebuilds it without one index; each ends by
 * redrawing the whole list.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoneyTypeListAdapter extends RecyclerView.Adapter<PayMoneyTypeListAdapter.ViewHolder>{
    JSONArray array;
    Context context;
    OnItemChildViewClickListener onItemChildViewClickListener;
    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener){
      this.onItemChildViewClickListener=onItemChildViewClickListener;
    }
    public PayMoneyTypeListAdapter(JSONArray array,Context context) {
        this.array = array;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_pay_money_type,null);
        ViewHolder viewHolder=new ViewHolder(view);
        viewHolder.tv_payment= (TextView) view.findViewById(R.id.tv_payment);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            JSONObject jsonObject=array.getJSONObject(position);
           holder.tv_payment.setText(jsonObject.getString("Title"));
            // The listener keeps the position given at this bind; refresh, append and remove all
            // redraw, so the position is renewed after each change.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                    }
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
    public  void refresh(JSONArray jsonArray){
        this.array=jsonArray;
        notifyDataSetChanged();
    }
    /**
     * Exceptions are dropped silently: a non-object entry stops the loop with earlier entries
     * already added and skips the redraw.
     */
    public void append(JSONArray j_array){
        try {
            for(int i=0;i<j_array.length();i++){
                array.put(j_array.getJSONObject(i));
            }
           notifyDataSetChanged();
        } catch (JSONException e) {

        }
    }
    /**
     * Later rows shift down by one index; an index outside the array keeps every entry.
     */
    public void remove(int position){
        JSONArray rest=new JSONArray();
        try {
            for(int i=0;i<array.length();i++){
                if(position!=i){
                    rest.put(array.getJSONObject(i));
                }
            }
            array=rest;
            notifyDataSetChanged();
        } catch (JSONException e) {

        }
    }

    protected static  final  class ViewHolder extends  RecyclerView.ViewHolder{
        TextView tv_payment;
        View item;
        public ViewHolder(View itemView) {
            super(itemView);

            // item holds the row's root view so onBindViewHolder can attach the row click listener
            // to it.
            item=itemView;

        }
    }
}
