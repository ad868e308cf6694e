/*
 * Lists CarBrandModel entries as cities, each row showing a name and a letter header. The header
 * appears only on the first entry of each sort letter, found by a linear search from the top. The
 * list must therefore already be sorted by letter if each group is to get a single header. A tap
 * passes the city name to colse on the hosting CityChangeActivity, or otherwise on
 * CityChangeSampleActivity.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.CityChangeActivity;
import com.nornerix.app.antstore.activity.CityChangeSampleActivity;
import com.nornerix.app.antstore.bean.CarBrandModel;

import java.util.List;

/**
 * 城市列表, 按首字母分组; 点击城市交给所在页面的colse
 */
public class CityChangeAdapter extends BaseAdapter {
    private final Context context;
    private List<CarBrandModel> list;

    public CityChangeAdapter(Context context, List<CarBrandModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the new list reference and redraws every row.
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

    /** 首字母为section的第一个城市的位置 */
    public int getPositionForSection(int section) {
        // Compares the first character of each entry's sort letters with the section code. For
        // example, section 'B' (66) returns the index of the first entry whose letters start with
        // B. Returns -1 when nothing matches. An empty sort-letter string throws.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_change, parent, false);
        }
        final CarBrandModel model = list.get(position);
        TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
        tv_letter.setText(model.getSortLetters());
        // Each bind searches from the top, so the header shows only when this row is the first of
        // its letter group.
        tv_letter.setVisibility(position == getPositionForSection(model.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(model.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other host is cast to CityChangeSampleActivity, so the context must be one
                // of these two activities.
                if (context instanceof CityChangeActivity) {
                    ((CityChangeActivity) context).colse(model.getName());
                } else {
                    ((CityChangeSampleActivity) context).colse(model.getName());
                }
            }
        });
        return convertView;
    }
}
