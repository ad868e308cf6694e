/*
 * Pages through images from a JSONArray, building one NetworkImageView per page in code and
 * reading each page's picture from the field named by urlKey. A click reports the position to the
 * listener and, when the item has LinkUrl, opens WebActivity on that address. Every page is
 * rebuilt whenever the data changes.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.activity.WebActivity;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewPagerAdapter extends PagerAdapter {
    public void setOnViewPagerItemClick(OnItemChildViewClickListener onItemChildViewClickListener) {
        this.onItemChildViewClickListener = onItemChildViewClickListener;
    }

    OnItemChildViewClickListener onItemChildViewClickListener;
    /**
     * Name of the JSON field read for each page's image path.
     */
    String urlKey;
    Context context;
    JSONArray array;

    public ImageViewPagerAdapter(Context context, JSONArray array, String urlKey) {
        this.context = context;
        this.array = array;
        this.urlKey = urlKey;
    }

    @Override
    public int getCount() {
        return array.length();
    }


    public Object getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged, which
     * is what lets refresh show a new array.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;

    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity check is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        NetworkImageView image = new NetworkImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A urlKey of ImageUrl, matched case-insensitively, selects the goods placeholder; any
        // other key uses the home placeholder.
        if (!urlKey.equalsIgnoreCase("ImageUrl")) {
            image.setErrorImageResId(R.mipmap.home_vp_place);
            image.setDefaultImageResId(R.mipmap.home_vp_place);
        } else {
            image.setErrorImageResId(R.mipmap.goods_icon_place);
            image.setDefaultImageResId(R.mipmap.goods_icon_place);
        }
        try {
            final JSONObject jsonObject = array.getJSONObject(position);
            String imgPath = "";
            // A missing key leaves the path empty, so only the base address is requested; a path
            // starting with http is used as it is.
            if (jsonObject.has(urlKey)) {
                imgPath = jsonObject.getString(urlKey);
            }
            if (imgPath.startsWith("http")) {
                image.setImageUrl(imgPath, MineApplication.getInstance().getImageLoader());
            } else {
                image.setImageUrl("http://shop.example/" + imgPath, MineApplication.getInstance().getImageLoader());
            }
            // The listener is called first, with -1 as the id, and the link is opened after it.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                    try {
                        if (jsonObject.has("LinkUrl")) {
                            Intent intent = new Intent(context, WebActivity.class);
                            // Aid 0 passes LinkUrl on unchanged, any other value prefixes it with
                            // the base address; a missing or non-numeric Aid throws, so nothing
                            // opens though the listener has already run.
                            if (jsonObject.getInt("Aid") == 0) {
                                intent.putExtra("url", jsonObject.getString("LinkUrl"));
                            } else {
                                intent.putExtra("url", "http://shop.example/" + jsonObject.getString("LinkUrl"));
                            }
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page is added even when reading its item failed, showing only the placeholder with
        // no click handler.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }


    public void refresh(JSONArray array) {
        this.array = array;
        notifyDataSetChanged();
    }
}
