/*
 * Backs an adapter-driven list of buildings from a JSON array. Each row shows the entry's Name, or
 * its Address when Name is absent, and shows either an apply button or an arrow depending on
 * IsExist. Row views are reused through a ViewHolder kept in the view's tag, so every bind has to
 * reset what it changes. Taps on the apply button and on the row content both go to the registered
 * OnItemChildViewClickListener with the tapped view's id and the position, so the receiver tells
 * them apart by id. updateListView swaps the array and redraws.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBuildingAdapter extends BaseAdapter  {
    private JSONArray array=null;
    private Context mContext;
    OnItemChildViewClickListener onItemChildViewClickListener;
    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener){
        this.onItemChildViewClickListener=onItemChildViewClickListener;
    }
    public SelectBuildingAdapter(Context mContext, JSONArray array) {
        this.mContext = mContext;
        this.array = array;
    }

    public void updateListView(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    public int getCount() {
        return array.length();
    }

    public Object getItem(int position) {
        try {
            return array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A reused row arrives as convertView with its ViewHolder in the tag, so inflation and the
     * findViewById lookups happen once per row view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final JSONObject object=array.getJSONObject(position);
            ViewHolder viewHolder;
            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_building, null);

                viewHolder.tv_build_name = (TextView) convertView.findViewById(R.id.tv_build_name);
                viewHolder.tv_apple = (TextView) convertView.findViewById(R.id.tv_apple);
                viewHolder.iv_jiantou = (ImageView) convertView.findViewById(R.id.iv_jiantou);
                viewHolder.rl_content= (RelativeLayout) convertView.findViewById(R.id.rl_content);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The button wording comes from Utils.getCtypeId: a value of 1 picks the first text,
            // and any other value picks the second.
            if (Utils.getCtypeId(mContext) == 1) {
                viewHolder.tv_apple.setText("申请楼主");
            } else {
                viewHolder.tv_apple.setText("申请社主");
            }
           // An IsExist of 0 shows the apply button and hides the arrow; any other value does the
           // reverse. Without the key, both keep the visibility left by the row's previous
           // binding.
           if(object.has("IsExist")){
               if(object.getInt("IsExist")==0){
                   viewHolder.tv_apple.setVisibility(View.VISIBLE);
                   viewHolder.iv_jiantou.setVisibility(View.GONE);
               }else{
                   viewHolder.tv_apple.setVisibility(View.GONE);
                   viewHolder.iv_jiantou.setVisibility(View.VISIBLE);
               }
           }
           if(object.has("Name")){
               viewHolder.tv_build_name.setText(object.getString("Name"));
           }else{
               // getString throws when Address is missing as well, and the catch below then leaves
               // the rest of this row as it was.
               viewHolder.tv_build_name.setText(object.getString("Address"));
           }
            // Listeners are set again on every bind so a reused row reports its current position.
            viewHolder.tv_apple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(),position);
                    }
                }
            });
            viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(v.getId(),position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_build_name;
        TextView tv_apple;
        ImageView iv_jiantou;
        RelativeLayout rl_content;
    }

}
