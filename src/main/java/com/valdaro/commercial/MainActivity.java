/*
 * Home screen that routes to scanning, order-number lookup and order history, and handles leaving
 * the app. onCreate configures the global ImageLoader, which the order screens later use to show
 * product images. The order-number dialog accepts only non-empty input made of letters and digits
 * before opening OrderinfoActivity with an "order" extra. The logout button exits and clears the
 * saved login, while the Back key exits and keeps it, so LoginActivity can log in automatically
 * next time.
 */
package com.valdaro.commercial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主页
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_login_out;
    private Button btn_main_orderid;
    private Button btn_main_history;
    private Button btn_main_scan;

    /**
     * Reassigned each time showDialog inflates a new dialog view; the submit listener reads
     * whichever field belongs to the dialog currently shown.
     */
    private EditText et_dialog_price;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Runs before any screen opened from here displays images, since displayImage depends on
        // this configuration.
        initImageLoader(this);
        init();
    }

    private void init() {
        btn_main_scan = (Button) findViewById(R.id.btn_main_scan);
        btn_main_orderid = (Button) findViewById(R.id.btn_main_orderid);
        btn_main_history = (Button) findViewById(R.id.btn_main_history);
        ll_login_out = (LinearLayout) findViewById(R.id.ll_login_out);

        btn_main_scan.setOnClickListener(this);
        btn_main_orderid.setOnClickListener(this);
        btn_main_history.setOnClickListener(this);
        ll_login_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.ll_login_out:
                // Passing 0 makes the confirmed exit also clear the saved login.
                exit(0);
                break;
            case R.id.btn_main_scan: // 扫描
                in = new Intent(context, CaptureActivity.class);
                startActivity(in);
                break;
            case R.id.btn_main_orderid: // 订单号验证
                showDialog();
                break;
            case R.id.btn_main_history: // 历史订单
                in = new Intent(context, OrderListActivity.class);
                startActivity(in);
                break;
            default:
                break;
        }
    }

    /**
     * 退出应用，con 为 0 时清除登录信息
     */
    private void exit(final int con) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle("注意").setMessage("退出应用？");
        build.setNegativeButton("取消", null);
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the logout path passes 0; the Back key passes 1, so the saved name and
                // password survive for LoginActivity's automatic login.
                if (con == 0) {
                    // 清除登录
                    SharedPreferences sp = getSharedPreferences("login",
                            MODE_PRIVATE);
                    sp.edit().clear().commit();
                }
                // Closes only this activity.
                MainActivity.this.finish();
            }
        });
        build.create().show();
    }

    private void showDialog() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_et_pay, null);
        et_dialog_price = (EditText) view.findViewById(R.id.et_dialog_price);
        final DialogInterface.OnClickListener listenersubmit = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String orderid = et_dialog_price.getText().toString();

                // The pattern accepts an empty string, so empty input passes here and is caught by
                // the next check; input such as "A12 3" fails here because of the space.
                if (format(orderid)) {
                    if (orderid != null && !orderid.equals("")) {
                        // Opens OrderinfoActivity with the same "order" extra key that
                        // HistoryInfoActivity reads.
                        Intent in = new Intent(context, OrderinfoActivity.class); // 跳转
                        in.putExtra("order", orderid);
                        startActivity(in);
                    } else {
                        showTosat("订单号不能为空");
                    }

                } else {
                    showTosat("订单号只能是字母和数字组合");
                }
            }
        };
        final DialogInterface.OnClickListener listenercancal = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        new AlertDialog.Builder(context).setTitle("请输入订单号").setView(view)
                .setPositiveButton("确定", listenersubmit)
                .setNegativeButton("取消", listenercancal).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back opens the exit confirmation with con set to 1 instead of calling
                // super.onKeyDown.
                exit(1);
                break;
        }
        return false;
    }

    /**
     * 初始化imageloader
     */
    public void initImageLoader(Context context) {
        // Named subdirectory used for the disc cache configured below.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "bmobim/Cache");
        // Uses three loader threads at below-normal priority, weakly referenced in-memory bitmaps
        // kept at one size per image, MD5-named cache files, an unbounded disc cache, and LIFO
        // order so the most recently requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(3)
                // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
                .writeDebugLogs().build();

        ImageLoader.getInstance().init(config);

    }

    public void showTosat(String con) {
        Toast.makeText(context, con, Toast.LENGTH_LONG).show();
    }

    /**
     * 正则查询
     */
    public boolean format(String text) {
        // With matches() the whole string must consist of ASCII letters and digits; the *
        // quantifier lets the empty string match.
        String regx = "^[a-zA-Z0-9]*$"; // 正则
        Pattern pattern = Pattern.compile(regx);
        Matcher match = pattern.matcher(text);
        return match.matches();
    }

}
