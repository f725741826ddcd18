/*
 * Logs a user in with a name and password, either typed in or, at startup, the pair saved by the
 * previous successful login. login requires both values to be non-empty, sends an asynchronous GET
 * and shows a progress dialog that either response callback dismisses. When "mark" is "1", the
 * handler saves the returned id, name, password and state to the "login" preferences, which the
 * other screens read, then opens MainActivity and closes this screen.
 */
package com.valdaro.commercial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdaro.commercial.util.URLS;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText et_login_tel;
    private EditText et_login_yzm;
    private TextView tv_login;

    private ProgressDialog dialog;

    private Context context;
    private boolean islogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before setDatea, because an automatic login can call showTosat,
        // which uses it.
        context = this;
        setContentView(R.layout.activity_login);
        setDatea();
        init();
        addLintener();
    }

    private void setDatea() {
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        String username = sp.getString("name", "");
        String pwd = sp.getString("pwd", "");

        // Auto-login is skipped only when both values are empty; with a name of "a" and an empty
        // password, login is still called and shows the empty-password toast.
        if (!(username.equals("") && pwd.equals(""))) {
            login(username, pwd);
        }

    }

    private void init() {
        et_login_tel = (EditText) findViewById(R.id.et_login_tel);
        et_login_yzm = (EditText) findViewById(R.id.et_login_yzm);
        tv_login = (TextView) findViewById(R.id.tv_login);
    }

    private void addLintener() {
        tv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                String username = et_login_tel.getText().toString();
                // The second input field is read as the password.
                String pwd = et_login_yzm.getText().toString();
                login(username, pwd);
                break;
            default:
                break;
        }
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The dialog is only created once a request is sent, so it may be null or already
            // dismissed here.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            String con = new String(responseBody);

            try {
                JSONObject jsonobj = new JSONObject(con);
                String mark = jsonobj.getString("mark");

                if (mark.equals("1")) {
                    SharedPreferences sp = getSharedPreferences("login",
                            MODE_PRIVATE);
                    JSONObject pageData = jsonobj.getJSONObject("pageData");
                    // commit writes synchronously, so the values are stored before MainActivity
                    // starts and other screens read them.
                    sp.edit().putInt("id", pageData.getInt("id"))
                            .putString("name", pageData.getString("name"))
                            .putBoolean("islogin", islogin)
                            .putString("pwd", pageData.getString("password"))
                            .putInt("state", pageData.getInt("state")).commit();

                    Intent in = new Intent(context, MainActivity.class);
                    startActivity(in);
                    finish();
                    showTosat("登录成功");
                } else {
                    showTosat("登录失败");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showTosat("数据异常");
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showTosat("请检查网络");
        }
    };

    private void login(String name, String pwd) {

        if (name != null && !name.equals("")) {
            if (pwd != null && !pwd.equals("")) {
                AsyncHttpClient client = new AsyncHttpClient();
                String url = URLS.Login(name, pwd);
                client.get(url, responseHandler);
                // Touching outside dismisses only the dialog; the request already sent still
                // completes and reaches the handler.
                dialog = new ProgressDialog(this);
                dialog.setMessage("数据加载中...");
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                showTosat("密码不能为空");
            }
        } else {
            showTosat("用户名不能为空");
        }
    }

    public void showTosat(String con) {
        Toast.makeText(context, con, Toast.LENGTH_LONG).show();
    }

}
