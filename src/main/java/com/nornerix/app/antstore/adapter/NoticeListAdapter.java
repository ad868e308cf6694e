/*
 * Shows a JSONArray of notice objects as RecyclerView rows and lets the owner replace, extend or
 * drop entries. onCreateViewHolder inflates a row and caches its three text views in the holder,
 * and onBindViewHolder fills them from the object at the same index. The array field is shared by
 * binding, getItemCount and the three mutators, and each mutator calls notifyDataSetChanged so
 * rows are rebound from the array. Row taps reach the listener set through
 * setOnItemChildViewClickListener, when one is set.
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
import com.nornerix.app.antstore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.ViewHolder> {
    /**
     * Backing data; every row index is an index into this array, and refresh or remove put a
     * different instance in its place.
     */
    JSONArray array;
    Context context;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public NoticeListAdapter(JSONArray array, Context context) {
        this.array = array;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.tv_details = (TextView) view.findViewById(R.id.tv_details);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // A missing Title, CreateTime or Contents key throws and stops binding at that key;
            // the exception is only printed.
            final JSONObject object = array.getJSONObject(position);
            holder.tv_title.setText(object.getString("Title"));
            holder.tv_time.setText(Utils.isEmpty(object.getString("CreateTime")) ? "" : object.getString("CreateTime"));
            holder.tv_details.setText(object.getString("Contents"));
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        // Passes -1 as the view id, marking a whole-row tap, along with the bound
                        // position.
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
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
        TextView tv_time, tv_title, tv_details;
        View item;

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
     * Adds the given objects to the end of the current array in order; if one read fails, the
     * earlier ones stay added and no change notice is sent.
     */
    public void append(JSONArray array) {
        try {
            for (int n = 0; n < array.length(); n++) {
                this.array.put(array.getJSONObject(n));
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
        }
    }

    public void remove(int position) {
        // Builds a new array without the entry at position; a position outside the array copies
        // every entry.
        JSONArray array = new JSONArray();
        try {
            for (int n = 0; n < this.array.length(); n++) {
                if (position != n) {
                    array.put(this.array.getJSONObject(n));
                }
            }
            this.array = array;
            notifyDataSetChanged();
        } catch (JSONException e) {
        }


    }
}
