/*
 * Shows a list of return orders, one row per JSON object in the array: the order code, a status
 * text picked by the numeric State, the amount, and a horizontal strip of goods icons fed by a
 * nested OrderGoodsIconListAdapter. Taps on a row, its content area or any icon all reach the one
 * OnItemChildViewClickListener as id -1 plus the row position. A tap on the action button passes
 * that button's id instead. It also records the row's status and action views, which switchtext
 * later edits directly. refresh, append and remove change the backing array and redraw the whole
 * list.
 */
package com.nornerix.app.antstore.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutGoodsOrderAdatper extends RecyclerView.Adapter<OutGoodsOrderAdatper.ViewHolder> {
    Context context;
    JSONArray array;
    LayoutInflater inflater;
    /**
     * Number of 160-pixel slots across the display width, set once in the constructor;
     * onBindViewHolder compares it with a row's goods count to decide which view lies on top.
     */
    int count_visiable ;
    OnItemChildViewClickListener onItemChildViewClickListener;
    /**
     * Views of the row whose action button was tapped last; switchtext writes through them, and
     * each new action tap replaces them.
     */
    TextView clickedState ;
    TextView clickedAction ;
    public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener){
        this.onItemChildViewClickListener=onItemChildViewClickListener;
    }
    public OutGoodsOrderAdatper(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
        inflater=LayoutInflater.from(context);
        WindowManager wm = (WindowManager)context
                .getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        // Integer division, so a 1080-pixel-wide display gives 1080 / 160 = 6.
        count_visiable=width/160;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View view = inflater.inflate(R.layout.item_mine_order_list, null);
         ViewHolder viewHolder=new ViewHolder(view);
         viewHolder.itemView=view;
         viewHolder.ll_content=view.findViewById(R.id.ll_content);
         viewHolder.tv_pay_name= (TextView) view.findViewById(R.id.tv_pay_name);
         viewHolder.tv_orderId= (TextView) view.findViewById(R.id.tv_orderId);
         viewHolder.tv_orderState= (TextView) view.findViewById(R.id.tv_orderState);
         viewHolder.tv_amoust= (TextView) view.findViewById(R.id.tv_amoust);
         viewHolder.tv_action= (TextView) view.findViewById(R.id.tv_action);
         viewHolder.tv_cancel= (TextView) view.findViewById(R.id.tv_cancel);
        // Each holder gets its own horizontal layout manager, because a layout manager can be
        // attached to only one RecyclerView.
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
         viewHolder.rv_goods= (RecyclerView) view.findViewById(R.id.rv_goods);
        viewHolder.rv_goods.setLayoutManager(layoutManager);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject jsonObject = array.getJSONObject(position);
            holder.tv_pay_name.setText("退货款");
            holder.tv_orderId.setText(jsonObject.getString("OrderCode"));
            int satte = jsonObject.getInt("State");
            // Only states 1, 2 and 3 set the status text and the action's visibility, and only
            // state 2 shows the action. For any other value the holder keeps what its previous
            // binding left.
            switch (satte) {
                case 1:
                    holder.tv_orderState.setText("已申请退货");
                    holder.tv_action.setVisibility(View.GONE);

                    break;
                case 2:
                    holder.tv_orderState.setText("平台同意退货");
                    holder.tv_action.setVisibility(View.VISIBLE);
                    holder.tv_action.setText("确认完成");

                    break;
                case 3:
                    holder.tv_orderState.setText("已退货");
                    holder.tv_action.setVisibility(View.GONE);

                    break;
                default:

                    break;
            }
            // Appending to an empty string prints the double as Java does, so 12.5 shows as "12.5"
            // and 10 as "10.0".
            holder.tv_amoust.setText(jsonObject.getDouble("OrderAmount") + "");
            JSONArray details = jsonObject.getJSONArray("Details");

            OrderGoodsIconListAdapter orderGoodsIconListAdapter = new OrderGoodsIconListAdapter(context, details);
            // An icon tap inside the nested list is forwarded as a tap on the whole row, with id
            // -1 and this row's position, whichever icon was hit.
            orderGoodsIconListAdapter.setOnItemChildViewClickListener(new OnItemChildViewClickListener() {
                @Override
                public void onItemChildViewClickListener(int viewId, int childPosition) {
                    if (onItemChildViewClickListener != null) {
                        onItemChildViewClickListener.onItemChildViewClickListener(-1, position);
                    }
                }
            });
            // With 6 slots and 5 goods the content area is raised above the icon strip; with 6 or
            // more goods the strip is raised instead.
            if(count_visiable>details.length()){
               holder.ll_content.bringToFront();
            }else{
                holder.rv_goods.bringToFront();
            }
            holder.rv_goods.setAdapter(orderGoodsIconListAdapter);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                    }
                }
            });
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemChildViewClickListener!=null){
                        onItemChildViewClickListener.onItemChildViewClickListener(-1,position);
                    }
                }
            });

            holder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Stored before the listener runs, so a handler that calls switchtext at
                        // once edits this row's views.
                        clickedState =   holder.tv_orderState;
                        clickedAction =   holder.tv_action;
                    if(onItemChildViewClickListener!=null){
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

    /**
     * Unlike onBindViewHolder, this passes a JSONException for a bad position or a non-object
     * entry on to the caller.
     */
    public JSONObject getItem(int position) throws JSONException {
        return array.getJSONObject(position);
    }
    public void refresh(JSONArray jsonArray){
        this.array=jsonArray;
        notifyDataSetChanged();
    }
    /**
     * It must only be called after a tv_action tap, because clickedState and clickedAction are null until then.
     * It edits the live views and the backing JSON without notifying the adapter.
     */
    public void switchtext(int postion){
      clickedState.setText("已完成");
      clickedAction.setVisibility(View.GONE);
        try {
            // Setting State to 3 makes any later bind of this row take the third case, which hides
            // the action button.
            array.getJSONObject(postion).put("State",3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Entries are added to the existing array in place; if one is not an object, those before it
     * stay added and no change is notified.
     */
    public void append(JSONArray j_array){
        try {
            for(int i=0;i<j_array.length();i++){
                array.put(j_array.getJSONObject(i));
            }
         notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new array without the given index, so later rows shift down by one; an index
     * outside the array keeps every entry and still redraws.
     */
    public void remove(int position){
        JSONArray rest=new JSONArray();
        try {
            for(int i=0;i<array.length();i++){
                if(position!=i){
                    rest.put(array.getJSONObject(i));
                }
            }
           array=rest;
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected  class ViewHolder extends RecyclerView.ViewHolder{
        View itemView;
      TextView tv_pay_name;
        TextView tv_orderId;
        TextView tv_orderState;
        TextView tv_amoust;
        TextView tv_action;
        TextView tv_cancel;
        RecyclerView rv_goods;
        View ll_content;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
