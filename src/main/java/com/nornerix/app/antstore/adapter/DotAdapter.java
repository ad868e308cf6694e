/*
 * Draws count square dots as plain Views in a RecyclerView. The dot at selectPosition is coloured
 * base_title_bg and the rest dark_white. Callers move the highlight with setSelectPosition.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nornerix.app.antstore.R;

/**
 * 轮播图下方的圆点, 当前页的点高亮
 */
public class DotAdapter extends RecyclerView.Adapter<DotAdapter.ViewHolder> {
    Context context;
    int count;
    /**
     * Starts at 0, so the first dot is highlighted before setSelectPosition is ever called.
     */
    int selectPosition;

    public DotAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 8 dp converted to pixels. At density 2.0, size is 16 px and each side gets an 8 px
        // margin, so neighbouring dots sit 16 px apart.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 2, 0, size / 2, 0);
        View dot = new View(context);
        dot.setLayoutParams(params);
        return new ViewHolder(dot);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                position == selectPosition ? R.color.base_title_bg : R.color.dark_white));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Rebinds every dot so the old highlight is cleared. A position outside 0 to count-1
        // leaves no dot highlighted.
        notifyDataSetChanged();
    }

    protected static final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
