/*
 * Lists schools, held as CarBrandModel entries, in an AdapterView with letter headers. A row shows
 * its header only when its sort letter differs from the row above, so the list must be sorted by
 * letter or a header repeats. updateListView swaps in a new list, and a row tap reports -1 with
 * its position.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.bean.CarBrandModel;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import java.util.List;

/**
 * 学校列表, 按首字母分组; 点击一行报-1
 */
public class SelectSchoolAdapter extends BaseAdapter {
    private final Context context;
    private List<CarBrandModel> list;
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    public SelectSchoolAdapter(Context context, List<CarBrandModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list by reference and redraws.
     */
    public void updateListView(List<CarBrandModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old content, but the header's text and visibility are reset
        // below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_change, parent, false);
        }
        CarBrandModel model = list.get(position);
        TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
        tv_letter.setText(model.getSortLetters());
        // 每组第一行显示字母
        boolean first = position == 0 || !model.getSortLetters().equals(list.get(position - 1).getSortLetters());
        tv_letter.setVisibility(first ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.getName());
        // Set on the whole row, so taps on the header area report -1 too.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildViewClickListener != null) {
                    onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                }
            }
        });
        return convertView;
    }
}
