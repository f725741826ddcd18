/*
 * Shows the logged-in user's orders as a list. onCreate binds the views, attaches the listeners
 * and then calls setDate. setDate reads the stored user id and sends an asynchronous GET request.
 * When the reply's "mark" is "1", responseHandler converts "pageData" into Order objects with Gson
 * and hands them to an OrderAdapter. Tapping a row opens HistoryInfoActivity and passes that
 * order's serial number.
 */
package com.valdaro.commercial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdaro.commercial.adapter.OrderAdapter;
import com.valdaro.commercial.entity.Order;
import com.valdaro.commercial.util.URLS;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private LinearLayout ll_back;
	private ListView lv_order_list;
	/**
	 * Replaced on every successful reply. onItemClick indexes it by row position, so it must stay
	 * the same list the adapter was given.
	 */
	private ArrayList<Order> listorder;
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Starts empty, so a reply whose mark is not "1" still gets an adapter, just with no
			// rows.
			listorder = new ArrayList<Order>();
			String result = new String(responseBody);
			JSONObject json;
			try {
				json = new JSONObject(result);
				if (json.getString("mark").equals("1")) {
					Gson gson = new Gson();
					JSONArray data = json.getJSONArray("pageData");
					listorder = gson.fromJson(data.toString(), new TypeToken<ArrayList<Order>>() {
					}.getType());
				}
				// Runs for any reply that parses, whether or not mark was "1", so an old list is
				// cleared rather than left showing.
				OrderAdapter adapter = new OrderAdapter(context);
				adapter.setListorder(listorder);
				lv_order_list.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not valid JSON, or that lacks "mark" or "pageData", ends up here
				// and leaves the list as it was.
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
		this.context = this;
		setContentView(R.layout.activity_order_list);
		init();
		addListener();
		setDate();
	}

	private void setDate() {
		SharedPreferences sp = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Falls back to 0 when no id has been stored under the "login" preferences.
		int id = sp.getInt("id", 0);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = URLS.queryAppOrder(id);
		Log.i("", "----url" + url);
		client.get(url, responseHandler);
	}

	private void addListener() {
		ll_back.setOnClickListener(this);
		lv_order_list.setOnItemClickListener(this);
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		lv_order_list = (ListView) findViewById(R.id.lv_order_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, HistoryInfoActivity.class);
		// The position is the adapter row, which lines up with listorder because the adapter was
		// given this same list.
		intent.putExtra("order", listorder.get(position).getOrderInfo().getSerial_number());
		startActivity(intent);
	}

	public void showTosat(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
