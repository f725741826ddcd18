/*
 * Binds a list of Order objects to list rows inflated from item_order_details, filling each row
 * with the order's serial number, formatted time, picture, price, status label, name and quantity.
 * The list comes from setListorder and must be set before getCount runs, since getCount reads its
 * size. Each inflated row keeps its looked-up child views in a ViewHolder stored as the view's
 * tag, so recycled rows skip findViewById. getType turns the integer order status into a display
 * label.
 */
package com.valdaro.commercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdaro.commercial.R;
import com.valdaro.commercial.entity.Order;
import com.valdaro.commercial.util.DateUtil;
import com.valdaro.commercial.util.URLS;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<Order>listorder;

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setListorder(ArrayList<Order> listorder) {
        this.listorder = listorder;
    }

    public OrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return listorder.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up only when no recycled view is passed in;
        // otherwise the holder saved in the tag is reused.
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_order_details,null);
            holder=new ViewHolder();
            holder.iv_item_orderimg= (ImageView) convertView.findViewById(R.id.iv_item_orderimg);
            holder.tv_item_order_name= (TextView) convertView.findViewById(R.id.tv_item_order_name);
            holder.tv_item_order_num= (TextView) convertView.findViewById(R.id.tv_item_order_num);
            holder.tv_item_order_ordertype= (TextView) convertView.findViewById(R.id.tv_item_order_ordertype);
            holder.tv_item_order_price= (TextView) convertView.findViewById(R.id.tv_item_order_price);
            holder.tv_item_orderid= (TextView) convertView.findViewById(R.id.tv_item_orderid);
            holder.tv_item_ordertime= (TextView) convertView.findViewById(R.id.tv_item_ordertime);
            convertView.setTag(holder);
        }else holder= (ViewHolder) convertView.getTag();

        // Serial number, time, status and count come from the order's OrderInfo, while picture
        // path, price and name come from its ObejctInfo.
        holder.tv_item_orderid.setText(listorder.get(position).getOrderInfo().getSerial_number());
        holder.tv_item_ordertime.setText(DateUtil.getTime(listorder.get(position).getOrderInfo().getDate_time()));
        // The image URL is BASE_IMG followed by the stored picture path, so a path "a.jpg" loads
        // BASE_IMG + "a.jpg".
        ImageLoader.getInstance().displayImage(URLS.BASE_IMG+listorder.get(position).getObejctInfo().getApp_pic(),holder.iv_item_orderimg);
        // Appending "" turns the number into a String, so the CharSequence overload of setText is
        // used instead of the int resource-id one.
        holder.tv_item_order_price.setText(listorder.get(position).getObejctInfo().getGroup_price()+"");
        holder.tv_item_order_ordertype.setText(getType(listorder.get(position).getOrderInfo().getStatus()));
        holder.tv_item_order_name.setText(listorder.get(position).getObejctInfo().getName());
        // The count gets the unit 件 appended, so 3 shows as "3件".
        holder.tv_item_order_num.setText(listorder.get(position).getOrderInfo().getGroup_num()+"件");

        return convertView;
    }

    /**
     * Maps status codes 1 to 7 to fixed labels, for example 2 gives "已支付"; any other value,
     * including 0, falls through the switch and returns the empty string.
     */
    private String  getType(int type){
        String  result="";
        switch (type){
            case 1:
                result="未支付";break;
            case 2:
                result="已支付";break;
            case 3:
                result= "已发货未签收";break;
            case 4:
                result="已签收";break;
            case 5:
                result="已使用（虚拟）";break;
            case 6:
                result="申请退款";break;
            case 7:
                result="退款成功";break;
        }
        return result;
    }

    /**
     * Holds the seven child views of one row, filled once when the row is inflated.
     */
    class  ViewHolder{
        public TextView tv_item_orderid;
        public TextView  tv_item_ordertime;
        public  ImageView iv_item_orderimg;
        public TextView tv_item_order_price;
        public  TextView tv_item_order_ordertype;
        public TextView tv_item_order_name;
        public TextView tv_item_order_num;
    }
}
