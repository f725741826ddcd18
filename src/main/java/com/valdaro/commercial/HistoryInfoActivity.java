/*
 * Shows the details of one order, looked up by the order number passed in the "order" intent
 * extra, and lets the user submit a verification request for it. onCreate reads the logged-in
 * user's id and state from the "login" preferences and binds the views. setData then sends an
 * asynchronous GET, and responseHandler parses the first entry of the "pageData" array into the
 * order field and fills the views. The verify button sends a second GET built from that order plus
 * the same id and state, and it does nothing until the first response has set order. Both handlers
 * treat a "mark" of "1" as success and show a toast otherwise.
 */
package com.valdaro.commercial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdaro.commercial.entity.Order;
import com.valdaro.commercial.util.DateUtil;
import com.valdaro.commercial.util.URLS;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史订单详情
 * 
 */
public class HistoryInfoActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_orderinfo_paystate;
    private TextView tv_orderinfo_paytime;
    private TextView tv_orderinfo_number;

    private ImageView iv_orderinfo_orderimg;
    private TextView tv_orderinfo_name;
    private TextView tv_orderinfo_price;
    private TextView tv_orderinfo_num;
    private TextView tv_orderinfo_ordertype;
    private TextView tv_orderinfo_totalprice;
    private TextView tv_orderinfo_address_name;
    private TextView tv_orderinfo_address_address;
    private TextView tv_orderinfo_address_phone;

    private TextView btn_orderinfo_submit;

    /**
     * User id and state copied from the "login" preferences in onCreate, each defaulting to 0 when
     * absent; both are sent with every request this screen makes.
     */
    private int id;
    private int state;
    /**
     * Stays null until a successful lookup is parsed; updataOrder checks it, so the verify button
     * has no effect before then.
     */
    private Order order;

    /**
     * Rebuilt on every lookup response, but only its first element is used.
     */
    private ArrayList<Order> listorder;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_info);
        context = this;
        // These keys are written by LoginActivity after a successful login and cleared by
        // MainActivity on logout.
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        id = sp.getInt("id", 0);
        state = sp.getInt("state", 0);
        // init must run before addListener, which attaches listeners to the views it finds, and
        // before setData, whose response writes into those views.
        init();
        addListener();
        setData();
    }

    private void setData() {
        // Without this extra no request is sent and the views keep their layout defaults.
        String orderid = getIntent().getStringExtra("order");

        if (orderid != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = URLS.CheckOrder(orderid, id, state);
            Log.i("", "----url" + url);
            client.get(url, responseHandler);
        }
    }

    private void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_orderinfo_paystate = (TextView) findViewById(R.id.tv_orderinfo_paystate);
        tv_orderinfo_paytime = (TextView) findViewById(R.id.tv_orderinfo_paytime);
        tv_orderinfo_number = (TextView) findViewById(R.id.tv_orderinfo_number);
        iv_orderinfo_orderimg = (ImageView) findViewById(R.id.iv_orderinfo_orderimg);
        tv_orderinfo_name = (TextView) findViewById(R.id.tv_orderinfo_name);
        tv_orderinfo_price = (TextView) findViewById(R.id.tv_orderinfo_price);
        tv_orderinfo_num = (TextView) findViewById(R.id.tv_orderinfo_num);
        tv_orderinfo_ordertype = (TextView) findViewById(R.id.tv_orderinfo_ordertype);
        tv_orderinfo_totalprice = (TextView) findViewById(R.id.tv_orderinfo_totalprice);
        tv_orderinfo_address_name = (TextView) findViewById(R.id.tv_orderinfo_address_name);
        tv_orderinfo_address_address = (TextView) findViewById(R.id.tv_orderinfo_address_address);
        tv_orderinfo_address_phone = (TextView) findViewById(R.id.tv_orderinfo_address_phone);
        btn_orderinfo_submit = (TextView) findViewById(R.id.btn_orderinfo_submit);
    }

    private void addListener() {
        ll_back.setOnClickListener(this);
        btn_orderinfo_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_orderinfo_submit: // 检验
                updataOrder();
                break;
            default:
                break;
        }
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            listorder = new ArrayList<Order>();
            // Decodes the body with the platform default charset.
            String con = new String(responseBody);
            try {
                JSONObject jsonobj = new JSONObject(con);

                String mark = jsonobj.getString("mark");

                if (mark.equals("1")) {
                    Gson gson = new Gson();
                    // A missing "mark" or "pageData" key makes getString or getJSONArray throw
                    // JSONException, which ends up in the catch below and shows the data-error
                    // toast.
                    JSONArray js = jsonobj.getJSONArray("pageData");
                    listorder = gson.fromJson(js.toString(),
                            new TypeToken<ArrayList<Order>>() {
                            }.getType());

                    // Assumes "pageData" holds at least one order; only the first one is
                    // displayed.
                    order = listorder.get(0);

                    // getType returns an empty string for a status outside 1 to 7, so this label
                    // is blank in that case.
                    tv_orderinfo_paystate.setText(getType(order.getOrderInfo()
                            .getStatus())); // 订单状态
                    tv_orderinfo_paytime.setText("下单时间："
                            + DateUtil.getTime(order.getOrderInfo()
                                    .getDate_time())); // 下单时间
                    tv_orderinfo_number.setText("订单编号："
                            + order.getOrderInfo().getSerial_number()); // 订单编号
                    tv_orderinfo_name
                            .setText(order.getObejctInfo().getName()); // 商品名称
                    tv_orderinfo_price.setText("￥"
                            + order.getObejctInfo().getGroup_price()); // 商品价格
                    tv_orderinfo_num.setText("数量：" + order.getOrderInfo().getGroup_num()
                            + "件"); // 数量
                    tv_orderinfo_ordertype.setText("订单状态："
                            + getType(order.getOrderInfo().getStatus())); // 订单状态
                    // The product is computed in BigDecimal; for example, a price of 12.5 and a
                    // quantity of 3 display as 共计：￥37.5.
                    tv_orderinfo_totalprice.setText("共计：￥"
                            + BigDecimal.valueOf(order.getObejctInfo().getGroup_price())
                                    .multiply(BigDecimal.valueOf(order.getOrderInfo().getGroup_num()))); // 总价

                    // When the order has no address, the three address views keep their layout
                    // defaults.
                    if (order.getVipAddress() != null) {
                        tv_orderinfo_address_name.setText("收货人："
                                + order.getVipAddress().getName()); // 收货人
                        tv_orderinfo_address_address
                                .setText("收货地址："
                                        + order.getVipAddress()
                                                .getProvinceCity()
                                        + order.getVipAddress()
                                                .getAddressDetaile()); // 地址
                        tv_orderinfo_address_phone.setText("联系方式："
                                + order.getVipAddress().getPhone()); // 联系方式
                    }

                    // The image URL is BASE_IMG followed by the order's relative picture path;
                    // this relies on the global ImageLoader having been configured by
                    // MainActivity.initImageLoader.
                    ImageLoader.getInstance().displayImage(
                            URLS.BASE_IMG + order.getObejctInfo().getApp_pic(),
                            iv_orderinfo_orderimg);
                } else {
                    showTosat("未查询到订单信息");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showTosat("数据异常");
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showTosat("请检查网络");
        }
    };

    /**
     * Handles the verification response; on success it closes this screen, so the user returns to
     * the screen that opened it.
     */
    private AsyncHttpResponseHandler reHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            String con = new String(responseBody);
            try {
                JSONObject jsonobj = new JSONObject(con);

                String mark = jsonobj.getString("mark");

                if (mark.equals("1")) {

                    showTosat("验证成功");
                    HistoryInfoActivity.this.finish();
                } else {
                    showTosat("验证失败");

                }

            } catch (JSONException e) {
                e.printStackTrace();
                showTosat("数据异常");
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showTosat("请检查网络");
        }
    };

    /**
     * 验证
     */
    private void updataOrder() {
        if (order != null) {
            // Sends the order's serial number and record id together with the logged-in user's id
            // and state.
            String url = URLS.UpdateOrder(
                    order.getOrderInfo().getSerial_number(), order
                            .getOrderInfo().getId(), id, state);
            AsyncHttpClient client = new AsyncHttpClient();
            Log.i("", "----url" + url);
            client.get(url, reHandler);
        }
    }

    public void showTosat(String con) {
        Toast.makeText(context, con, Toast.LENGTH_LONG).show();
    }

    /**
     * 获取状态
     */
    private String getType(int con) {
        // Statuses 1 to 7 map to fixed labels; any other value, including 0, returns this empty
        // string.
        String text = "";
        switch (con) {
            case 1:
                text = "未支付";
                break;
            case 2:
                text = "已支付";
                break;
            case 3:
                text = "已发货未签收";
                break;
            case 4:
                text = "已签收";
                break;
            case 5:
                text = "已使用（虚拟）";
                break;
            case 6:
                text = "申请退款";
                break;
            case 7:
                text = "退款成功";
                break;

            default:
                break;
        }

        return text;
    }
}
