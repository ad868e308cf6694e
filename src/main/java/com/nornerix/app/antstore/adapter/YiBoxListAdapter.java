/*
 * Binds a JSON array of shop records into RecyclerView rows, each showing a logo, name, hours,
 * delivery range, notice and an open or closed label. onCreateViewHolder looks up each row's child
 * views once and stores them on the ViewHolder, and onBindViewHolder fills them from the array
 * element at the row's position. Row taps and button taps go to one OnItemChildViewClickListener
 * as a view id and a position. refresh, append and remove change the held array and then redraw
 * all rows.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;
import com.nornerix.app.antstore.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiBoxListAdapter extends RecyclerView.Adapter<YiBoxListAdapter.ViewHolder>{
    /**
     * Receives the tap callbacks. It may stay null, in which case taps are ignored.
     */
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    Context context;
    JSONArray array;
    /**
     * When true, bound rows make the confirm button visible. It is fixed by the constructor for
     * the adapter's life.
     */
    boolean IS_VISIBLE;
    public YiBoxListAdapter(JSONArray array,Context context,boolean IS_VISIBLE){
        this.array=array;
        this.context=context;
        this.IS_VISIBLE=IS_VISIBLE;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_yi_box_list,null);
        ViewHolder viewHolder=new ViewHolder(view);
        viewHolder.iv_icon= (RoundImageView) view.findViewById(R.id.iv_icon);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.shop_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.shop_icon_place);
        viewHolder.tv_sure_zhuandan= (TextView) view.findViewById(R.id.tv_sure_zhuandan);
        viewHolder.tv_state= (TextView) view.findViewById(R.id.tv_state);
        viewHolder.tv_name= (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_time= (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_regent= (TextView) view.findViewById(R.id.tv_regent);
        viewHolder.tv_notice= (TextView) view.findViewById(R.id.tv_notice);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // A missing key or a wrong type throws JSONException, which is only logged, so the row
            // keeps whatever its views already showed.
            JSONObject object=array.getJSONObject(position);
            // Logo holds a path that is appended to the image host, and the application's shared
            // ImageLoader fetches it.
            holder.iv_icon.setImageUrl("http://shop-images.example/"+object.getString("Logo"),MineApplication.getInstance().getImageLoader());
            holder.tv_name.setText(object.getString("Name"));
            holder.tv_time.setText(object.getString("BusinessTime"));
            holder.tv_regent.setText(object.getString("DistributeRange"));
            holder.tv_notice.setText(object.getString("Notice"));
            // BusinessState is read as a string first so that an empty value falls to the closed
            // label instead of failing in getInt. For example, 1 shows the open label, while 2 or
            // an empty value shows the closed one.
            holder.tv_state.setText(Utils.isEmpty(object.getString("BusinessState"))==false&&object.getInt("BusinessState")!=2?"营业中":"歇业");
            if (IS_VISIBLE){
                holder.tv_sure_zhuandan.setVisibility(View.VISIBLE);
            }
            // The whole row reports -1 as the view id, so the listener can tell it apart from the
            // button, which reports its own id.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                    }
                }
            });
            holder.tv_sure_zhuandan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(),position);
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
    public void refresh(JSONArray array){
        this.array=array;
        notifyDataSetChanged();
    }
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }
    /**
     * Puts the new records onto the held array itself, so whoever passed that array in sees it
     * grow. A JSONException stops the copy partway and skips the redraw.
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
     * Builds a new array without the element at position. A position outside 0..length-1 copies
     * every record and leaves the content unchanged.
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
         * The root view, set in the constructor and used for row taps. The other fields are filled
         * by onCreateViewHolder.
         */
        View item;
        TextView  tv_sure_zhuandan,tv_name,tv_state,tv_time,tv_regent,tv_notice;
        RoundImageView  iv_icon;
        public ViewHolder(View itemView) {
            super(itemView);
            this.item=itemView;
        }
    }
}
