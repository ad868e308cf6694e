/*
 * Shows a message list from a JSONArray, with one row per message holding its title, time and
 * contents. The adapter keeps the array it was given: refresh replaces it, append grows it in
 * place and remove builds a copy without one element, and each is followed by a full rebind.
 * Tapping a row sends -1 and the row position to the optional listener.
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

/**
 * 消息列表
 */
public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {

    public void setOnItemChildViewClickListener(
            OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    OnItemChildViewClickListener onItemChildViewClickListener;
    JSONArray array;
    Context context;

    public MsgListAdapter(JSONArray array, Context ctx) {
        this.array = array;
        this.context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; the three text views are then looked up once and kept on the
        // holder.
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_message_list, null);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
        viewHolder.tv_title = (TextView) v.findViewById(R.id.tv_title);
        viewHolder.tv_details = (TextView) v.findViewById(R.id.tv_details);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A missing Title, AddTime or Contents throws. Later fields and the click listener then
        // keep whatever the recycled holder had, and the error is only printed.
        try {
            JSONObject object = array.getJSONObject(position);
            holder.tv_title.setText(object.getString("Title"));
            // AddTime separates date and time with a T. Every T in the string is replaced by a
            // space for display.
            holder.tv_time.setText(object.getString("AddTime").replace("T", " "));
            holder.tv_details.setText(object.getString("Contents"));
            // The position is captured at bind time; rebinding on each data change keeps it in
            // step with the array.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemChildViewClickListener) {
                        onItemChildViewClickListener.onItemChildViewClickListener(
                                -1, position);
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

    protected static final class ViewHolder extends RecyclerView.ViewHolder {

        View item;

        TextView tv_time;
        TextView tv_title;
        TextView tv_details;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }

    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    /**
     * Puts each new element into the held array. If one isn't a JSONObject, the loop stops
     * silently, earlier additions are kept, and no change is notified.
     */
    public void append(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                this.array.put(array.getJSONObject(i));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    /**
     * Rebuilds the array without the element at position; for example, [a, b, c] with position 1
     * gives [a, c]. An out-of-range position yields an unchanged copy.
     */
    public void remove(int position) {
        JSONArray rest = new JSONArray();
        try {
            for (int i = 0; i < this.array.length(); i++) {
                if (position != i) {
                    rest.put(this.array.getJSONObject(i));
                }
            }

            this.array = rest;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }
}
