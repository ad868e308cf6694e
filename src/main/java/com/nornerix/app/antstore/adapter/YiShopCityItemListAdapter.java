/*
 * Shows goods records from a JSON array as RecyclerView rows with an image, name, stock, sales,
 * price and commission amounts, and lets a logged-in user add a good to the cart. onBindViewHolder
 * derives the commission figures as price minus stock price times each rate, using mul for the
 * multiplication, then measures two text views to offset the sell tag. A shop-button tap goes to
 * the listener and then to YIShopCityItemFragment.addToCar with the image's window position.
 * Because of that, the fragment reference must stay current, and refresh and append replace it
 * along with the data.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.LoginActivity;
import com.nornerix.app.antstore.activity.MainActivity;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.fragment.YIShopCityItemFragment;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiShopCityItemListAdapter extends RecyclerView.Adapter<YiShopCityItemListAdapter.ViewHolder> {
    OnItemChildViewClickListener onItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    Context context;
    JSONArray array;

    /**
     * Built once from the constructor's context and reused for every row.
     */
    LayoutInflater inflater;

    /**
     * Target of addToCar, and the source of the activity that is checked on shop taps.
     */
    YIShopCityItemFragment yiShopCityItemFragment;
    public YiShopCityItemListAdapter(JSONArray array,Context context,YIShopCityItemFragment yiShopCityItemFragment ){
        this.array=array;
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.yiShopCityItemFragment=yiShopCityItemFragment;

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.item_yi_shop_city,null);
        ViewHolder viewHolder=new ViewHolder(view);
        viewHolder.iv_icon= (NetworkImageView) view.findViewById(R.id.iv_icon);
        viewHolder.iv_icon.setDefaultImageResId(R.mipmap.goods_icon_place);
        viewHolder.iv_icon.setErrorImageResId(R.mipmap.goods_icon_place);
        viewHolder.tv_name= (TextView) view.findViewById(R.id.tv_name);
        viewHolder.tv_count= (TextView) view.findViewById(R.id.tv_count);
        viewHolder.tv_price= (TextView) view.findViewById(R.id.tv_price);
        viewHolder.tv_sell_count= (TextView) view.findViewById(R.id.tv_sell_count);
        viewHolder.tv_return_rata= (TextView) view.findViewById(R.id.tv_return_rata);
        viewHolder.tv_fen_count= (TextView) view.findViewById(R.id.tv_fen_count);
        viewHolder.tv_sell_tag= (TextView) view.findViewById(R.id.tv_sell_tag);
        viewHolder.iv_shop_btn= (ImageView) view.findViewById(R.id.iv_shop_btn);
        viewHolder.iv_bg= (ImageView) view.findViewById(R.id.iv_bg);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject object=array.getJSONObject(position);

            holder.iv_icon.setImageUrl("http://shop-images.example/"+object.getString("ImageUrl"),MineApplication.getInstance().getImageLoader());

            // out of stock: the overlay image goes on top of the goods image
            if (object.getInt("Store") ==0) {
                holder.iv_bg.bringToFront();
            }else{
                // Any other stock value puts the goods image back on top. This matters because a
                // recycled row may still have the overlay raised from an earlier binding.
                holder.iv_icon.bringToFront();
            }
            holder.tv_name.setText(object.getString("GoodName"));
            // Prefixing "" turns the int into a String, so the setText(CharSequence) overload is
            // used. setText(int) would treat the number as a resource id.
            holder.tv_count.setText(""+object.getInt("Store"));
            holder.tv_sell_count.setText(""+object.getInt("num"));
            holder.tv_price.setText(""+object.getDouble("Price"));

            // Plain double subtraction; only the rate multiplications below go through mul.
            double margin = object.getDouble("Price")-object.getDouble("StockPrice");

            // "#0.0" gives at least one integer digit and exactly one decimal, so 0.5 prints as
            // "0.5" and 3 prints as "3.0".
            DecimalFormat format = new DecimalFormat("#0.0");
            // An empty rate string counts as 0 and shows "¥0.0". For example, Price 12.5 and
            // StockPrice 10 give a margin of 2.5, and a ReturnRate of 0.2 then shows "¥0.5".
            holder.tv_return_rata.setText("¥"+format.format(mul(margin,Utils.isEmpty(object.getString("ReturnRate"))?0:object.getDouble("ReturnRate"))));
            // The three level amounts are worked out the same way as the return amount and joined
            // with commas.
            holder.tv_fen_count.setText("¥"+format.format(mul(margin,Utils.isEmpty(object.getString("FirstRate"))?0: object.getDouble("FirstRate")))+
                    ",¥"+format.format(mul(margin,Utils.isEmpty(object.getString("SecondRate"))?0: object.getDouble("SecondRate")))
                    +",¥"+format.format(mul(margin,Utils.isEmpty(object.getString("ThirdRate"))?0: object.getDouble("ThirdRate"))));

            // UNSPECIFIED lets each TextView report the width its current text needs, since the
            // row has not been laid out yet.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.tv_return_rata.measure(w,h);
            holder.tv_count.measure(w,h);

            // shift the sell tag by the width difference of the return amount and the stock count
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // For example, a 60px return amount and a 40px stock count give a 20px left margin. A
            // count wider than the return amount gives a negative margin.
            layoutParams.setMargins(holder.tv_return_rata.getMeasuredWidth()-holder.tv_count.getMeasuredWidth(),0,0,0);
            holder.tv_sell_tag.setLayoutParams(layoutParams);

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                    }
                }
            });
            holder.iv_shop_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding to the cart only happens when the fragment's activity is
                    // MainActivity; otherwise the tap does nothing.
                    if (yiShopCityItemFragment.getActivity() instanceof MainActivity) {
                        if (Utils.isLogin(context)) {
                            if (onItemChildViewClickListener != null) {
                                // The listener runs first, then the fragment gets the goods
                                // image's drawable and its window position. Both steps happen only
                                // when a listener is set.
                                onItemChildViewClickListener.onItemChildViewClickListener(v.getId(), position);
                                int[] location = new int[2];
                                holder.iv_icon.getLocationInWindow(location);
                                Drawable drawable = holder.iv_icon.getDrawable();
                                yiShopCityItemFragment.addToCar(drawable, location, position);
                            }
                        }else{
                            // When not logged in, the login screen opens instead and the cart is
                            // not touched.
                            Intent intent=new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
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
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }
    /**
     * Also rebinds the fragment, so later shop taps call addToCar on the new one.
     */
    public void refresh(JSONArray array,YIShopCityItemFragment yiShopCityItemFragment){
        this.array=array;
        this.yiShopCityItemFragment=yiShopCityItemFragment;
        notifyDataSetChanged();
    }
    /**
     * Adds the records to the held array in place and swaps the fragment reference. A
     * JSONException stops the copy partway and skips the redraw.
     */
    public void append(JSONArray array,YIShopCityItemFragment yiShopCityItemFragment){
        try {
            for (int i=0;i<array.length();i++){
                this.array.put(array.getJSONObject(i));
            }
            this.yiShopCityItemFragment=yiShopCityItemFragment;
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies every record except the one at position into a new array. An out-of-range position
     * copies every record.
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
        View item;
        TextView  tv_name,tv_count,tv_price,tv_sell_count,tv_return_rata,tv_fen_count,tv_sell_tag;
        NetworkImageView  iv_icon;
        ImageView iv_shop_btn,iv_bg;
        public ViewHolder(View itemView) {
            super(itemView);
            this.item=itemView;
        }
    }
    /**
     * Converts each double through its decimal string, so the product uses the printed values. For
     * example, 0.1 times 3 gives 0.3 rather than the 0.30000000000000004 that double
     * multiplication yields.
     */
    public static double  mul( double num1,double num2){
        BigDecimal b1=new BigDecimal (Double.toString(num1));
        BigDecimal b2=new BigDecimal(Double.toString(num2));
        return  b1.multiply(b2).doubleValue();
    }

}
