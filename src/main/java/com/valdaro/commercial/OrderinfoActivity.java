/*
 * Shows one order, looked up by the serial number passed as the "order" extra, and lets the stored
 * user submit it for verification. onCreate reads "id" and "state" from the "login" preferences
 * and binds the views, with the submit button starting gray. setData then requests the order only
 * when the serial contains "tzc"; otherwise it shows a dialog that closes the screen.
 * responseHandler fills the views from the first entry of "pageData", keeps that entry in order
 * and gives the button its active background. Pressing submit runs updataOrder, which checks the
 * order's admin id and status before a second request whose result reHandler reports in a dialog.
 */
package com.valdaro.commercial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class OrderinfoActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_orderinfo_paystate, tv_orderinfo_paytime, tv_orderinfo_number, tv_orderinfo_name,
			tv_orderinfo_price, tv_orderinfo_num, tv_orderinfo_ordertype, tv_orderinfo_totalprice,
			tv_orderinfo_address_name, tv_orderinfo_address_address, tv_orderinfo_address_phone,btn_orderinfo_submit;
	private ImageView iv_orderinfo_orderimg;
	private ArrayList<Order> listorder;
	/**
	 * Null until a lookup succeeds. updataOrder relies on that null to ignore presses made before
	 * data arrives.
	 */
	private Order order;
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			listorder = new ArrayList<Order>();
			String result = new String(responseBody);
			JSONObject json;
			try {
				json = new JSONObject(result);
				if (json.getString("mark").equals("1")) {
					// Only the background changes here. The click listener is attached in
					// addListener regardless, so updataOrder's own checks are what actually guard
					// the submit.
					btn_orderinfo_submit.setBackgroundResource(R.drawable.btn_bj);
					Gson gson = new Gson();
					JSONArray data = json.getJSONArray("pageData");
					listorder = gson.fromJson(data.toString(), new TypeToken<ArrayList<Order>>() {
					}.getType());
					// Only the first entry of pageData is shown and kept for the later submit.
					order = listorder.get(0);

					if (order.getOrderInfo() != null) {
						// getType turns the numeric status into a label. For example, status 3
						// shows 已发货未签收, and any status outside 1 to 7 shows an empty string.
						tv_orderinfo_paystate.setText(getType(order.getOrderInfo().getStatus()));
						tv_orderinfo_paytime.setText("下单时间：" + DateUtil.getTime(order.getOrderInfo().getDate_time()));
						tv_orderinfo_number.setText("订单编号：" + order.getOrderInfo().getSerial_number());
						tv_orderinfo_ordertype.setText("订单状态：" + getType(order.getOrderInfo().getStatus()));
						tv_orderinfo_num.setText("数量：" + order.getOrderInfo().getGroup_num() + "件");
					}

					if (order.getObejctInfo() != null) {
						tv_orderinfo_name.setText(order.getObejctInfo().getName());
						tv_orderinfo_price.setText("￥" + order.getObejctInfo().getGroup_price());
						// The total is the group price times the group count, which the order info holds.
						if (order.getOrderInfo() != null) {
							tv_orderinfo_totalprice.setText("共计：￥" + BigDecimal.valueOf(order.getObejctInfo().getGroup_price())
									.multiply(BigDecimal.valueOf(order.getOrderInfo().getGroup_num())));
						}
						// The image address is URLS.BASE_IMG followed by the app_pic value as
						// returned.
						ImageLoader.getInstance().displayImage(URLS.BASE_IMG + order.getObejctInfo().getApp_pic(),
								iv_orderinfo_orderimg);
					}

					if (order.getVipAddress() != null) {
						tv_orderinfo_address_name.setText("收货人：" + order.getVipAddress().getName());
						// Province/city and the detail are joined with no separator between them.
						tv_orderinfo_address_address.setText("收货地址：" + order.getVipAddress().getProvinceCity()
								+ order.getVipAddress().getAddressDetaile());
						tv_orderinfo_address_phone.setText("联系方式：" + order.getVipAddress().getPhone());
					}

				}else {
					// A reply without mark "1" leaves the button gray, and confirming the dialog
					// closes the screen.
					btn_orderinfo_submit.setBackgroundResource(R.drawable.btn_bj_gray);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("注意").setMessage("未查询到订单信息");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.create().show();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		context = this;
		SharedPreferences sp = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Defaults to 0 when absent. This id is sent with both requests and compared with the
		// seller's admin id in updataOrder.
		id = sp.getInt("id", 0);
		state = sp.getInt("state", 0);
		init();
		addListener();
		setData();
	}

	/**
	 * Declared after onCreate, but both fields are assigned there before setData and updataOrder
	 * read them.
	 */
	private int id, state;

	private void setData() {
		Intent intent = getIntent();
		String order = intent.getStringExtra("order");
		// Without an "order" extra, nothing is requested and the screen keeps its empty views and
		// gray button.
		if (order != null) {
			// The check passes whenever "tzc" appears anywhere in the serial, not only at its
			// start.
			if (order.contains("tzc")) {
				AsyncHttpClient client = new AsyncHttpClient();
				String url = URLS.CheckOrder(order, id, state);
				Log.i("", "----url" + url);
				client.get(url, responseHandler);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("注意").setMessage("无效的订单号");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			}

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
		btn_orderinfo_submit=(TextView) findViewById(R.id.btn_orderinfo_submit);
		btn_orderinfo_submit.setBackgroundResource(R.drawable.btn_bj_gray);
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
		case R.id.btn_orderinfo_submit:
			updataOrder();
			break;
		}
	}

	private void updataOrder() {
		// Does nothing until responseHandler has loaded an order with its order info.
		if (order != null && order.getOrderInfo() != null) {
			if (order.getObejctInfo() != null) {
				// Refuses the submit when the logged-in id differs from the seller's admin id.
				// When object info is missing, this check is skipped entirely.
				if (id != order.getObejctInfo().getAdmin_id()) {
					showTosat("请确认 是否在该商家购买购买服务");
					return;
				}
			}
			if (order.getOrderInfo() != null) {
				// This local variable shadows the state field, which is why the URL below uses
				// this.state.
				int state = order.getOrderInfo().getStatus();
				// Only statuses outside 1 and 5 to 8 go on. For example, 2, 3 or 4 are sent, while
				// 8, which getType leaves blank, is refused.
				if (state == 1 || state == 5 || state == 6 || state == 7 || state == 8) {
					showTosat("订单状态不正确");
					return;
				}
			}

			String url = URLS.UpdateOrder(order.getOrderInfo().getSerial_number(), order.getOrderInfo().getId(), id,
					this.state);
			AsyncHttpClient client = new AsyncHttpClient();
			Log.i("", "----url" + url);
			client.get(url, reHandler);
		}
	}

	private AsyncHttpResponseHandler reHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			JSONObject json;
			try {
				json = new JSONObject(result);
				// A mark of "1" shows a dialog that closes the screen on confirm. Any other mark
				// keeps the screen open so the user can try again.
				if (json.getString("mark").equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("注意").setMessage("验证成功");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.create().show();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("注意").setMessage("验证失败");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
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

	public void showTosat(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps status codes 1 to 7 to labels and returns an empty string for any other code, so
	 * callers always get text to concatenate.
	 */
	private String getType(int type) {
		String msg = "";
		switch (type) {
		case 1:
			msg = "未支付";
			break;
		case 2:
			msg = "已支付";
			break;
		case 3:
			msg = "已发货未签收";
			break;
		case 4:
			msg = "已签收";
			break;
		case 5:
			msg = "已使用（虚拟）";
			break;
		case 6:
			msg = "申请退款";
			break;
		case 7:
			msg = "退款成功";
			break;
		default:
			break;
		}
		return msg;
	}

}
