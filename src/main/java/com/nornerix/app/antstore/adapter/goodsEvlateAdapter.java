/*
 * Lists goods reviews from a JSON array, showing each reviewer's name, the review time, the review
 * text and a star rating per row. onCreateViewHolder caches the child views on the ViewHolder, and
 * onBindViewHolder fills them from the record at the row's position. refresh, append and remove
 * change the held array and then redraw every row.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class goodsEvlateAdapter extends RecyclerView.Adapter<goodsEvlateAdapter.ViewHolder> {
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    Context context;
    JSONArray array;

    public goodsEvlateAdapter(JSONArray array, Context context){
        this.array=array;
        this.context=context;
    }
    @Override
    public goodsEvlateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_goodsreview,null);
        goodsEvlateAdapter.ViewHolder viewHolder=new goodsEvlateAdapter.ViewHolder(view);
        viewHolder.tv_name= (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_date= (TextView) view.findViewById(R.id.tv_date);
        viewHolder.tv_desc= (TextView) view.findViewById(R.id.tv_desc);
        viewHolder.rb_reviews= (RatingBar) view.findViewById(R.id.rb_reviews);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(goodsEvlateAdapter.ViewHolder holder, final int position) {
        try {
            JSONObject object=array.getJSONObject(position);
            // An empty MemberName shows as blank text.
            holder.tv_name.setText(Utils.isEmpty(object.getString("MemberName"))?"":object.getString("MemberName"));
            // Replaces the "T" between the date and time parts of the timestamp with a space.
            // replace changes every "T" in the string, not just the first.
            holder.tv_date.setText(object.getString("EvalDate").replace("T"," "));
            holder.tv_desc.setText(object.getString("EvalContent"));
            // EvalScore is cast to float because RatingBar takes a float rating.
            holder.rb_reviews.setRating((float)object.getDouble("EvalScore"));

        } catch (JSONException e) {
            // A missing field or a wrong type is only logged, and the row's views keep their
            // earlier content.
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
     * Appends onto the held array in place, so a caller that kept that array sees it change. A
     * JSONException stops the copy partway and skips the redraw.
     */
    public void append(JSONArray array){
        try {
            for (int i=0;i<array.length();i++){
                this.array.put(array.getJSONObject(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }
    /**
     * Builds a new array without the record at position. An out-of-range position leaves every
     * record in place.
     */
    public void  remove(int position){
        JSONArray array =new JSONArray ();
        try {
            for (int i=0;i<this.array.length();i++){
                if (position!=i)
                    array.put(this.array.getJSONObject(i));
            }
            this.array=array;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }
    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in the constructor; the other fields are filled in onCreateViewHolder.
         */
        View item;
        TextView  tv_name,tv_date,tv_desc;
        RatingBar rb_reviews;
        public ViewHolder(View itemView) {
            super(itemView);
            this.item=itemView;
        }
    }
}
