/*
 * Covers the shop's order screens against the stub server once each test has signed in as shop1.
 * Orders are reached by typing a number into the main screen's dialog or by tapping a row of the
 * history list. The helpers wait on the main looper until asynchronously loaded text, lists,
 * dialogs or images appear.
 */
package com.valdaro.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaro.commercial.util.URLS;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An order verified by its number, the order list, one order of it, images. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * A fresh stub server runs for each test, so an order verified in one test starts unverified
     * in the next.
     */
    @Rule
    public StubServer server = new StubServer();

    private Activity main;

    /**
     * Each test starts on the main screen of a signed-in shop1.
     */
    @Before
    public void signIn() {
        Activity login = AndroidHost.launch();
        AndroidHost.signIn(login, "shop1", "123456");
        main = AndroidHost.next(login);
    }

    @Test
    public void typedOrderIsShownAndVerified() throws Exception {
        Activity info = typeOrder("tzc1001");
        awaitOrder(info);

        assertEquals("订单编号：tzc1001", text(info, R.id.tv_orderinfo_number));
        // Only the shape of the time is checked, not its value.
        assertTrue(text(info, R.id.tv_orderinfo_paytime).matches("下单时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("订单状态：已支付", text(info, R.id.tv_orderinfo_ordertype));
        assertEquals("双人火锅套餐", text(info, R.id.tv_orderinfo_name));
        assertEquals("￥59.0", text(info, R.id.tv_orderinfo_price));
        assertEquals("数量：2件", text(info, R.id.tv_orderinfo_num));
        // The total is price × count: 59.0 × 2 gives 118.0.
        assertEquals("共计：￥118.0", text(info, R.id.tv_orderinfo_totalprice));
        assertEquals("收货地址：浙江省杭州市西湖区文三路88号", text(info, R.id.tv_orderinfo_address_address));

        info.findViewById(R.id.btn_orderinfo_submit).performClick();
        awaitDialog("验证成功");
        // Querying the stub again afterwards must show status 5, which proves that the tap changed
        // the order on the server.
        assertTrue(server.get(URLS.CheckOrder("tzc1001", 1, 1)).contains("\"status\": 5"));
    }

    @Test
    public void wrongOrdersAreRefused() {
        main.findViewById(R.id.btn_main_orderid).performClick();
        // The hyphen is refused on the spot by a toast, before any screen starts.
        assertEquals("订单号只能是字母和数字组合", AndroidHost.toastAfter(() -> confirmOrder("tzc-1001")));
        assertNull(shadowOf(main).getNextStartedActivity());

        // abc1001 and tzc9999 are each answered by a dialog rather than by order details.
        typeOrder("abc1001");
        awaitDialog("无效的订单号");
        typeOrder("tzc9999");
        awaitDialog("未查询到订单信息");

        Activity otherShop = typeOrder("tzc2001");
        awaitOrder(otherShop);
        // This order loads, but submitting it gets the toast asking whether it was bought at this
        // merchant.
        assertEquals("请确认 是否在该商家购买购买服务", AndroidHost.toastAfter(
                () -> otherShop.findViewById(R.id.btn_orderinfo_submit).performClick()));

        Activity unpaid = typeOrder("tzc1003");
        awaitOrder(unpaid);
        // An order in the wrong state loads, but its submit is refused.
        assertEquals("订单状态不正确", AndroidHost.toastAfter(
                () -> unpaid.findViewById(R.id.btn_orderinfo_submit).performClick()));
    }

    @Test
    public void listShowsTheShopsOrders() {
        ListView list = openList();

        // The stub serves four orders for shop1. Row 1 is tzc1002, priced 18.5, signed for, with
        // one item.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("tzc1002", text(row, R.id.tv_item_orderid));
        assertEquals("18.5", text(row, R.id.tv_item_order_price));
        assertEquals("已签收", text(row, R.id.tv_item_order_ordertype));
        assertEquals("1件", text(row, R.id.tv_item_order_num));
    }

    @Test
    public void tappedRowIsShownAndVerifiedOnce() {
        ListView list = openList();
        // Row 0 is tzc1001, and tapping it opens HistoryInfoActivity rather than
        // OrderinfoActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity history = AndroidHost.next((Activity) list.getContext());
        assertTrue(history instanceof HistoryInfoActivity);
        awaitOrder(history);
        assertEquals("订单编号：tzc1001", text(history, R.id.tv_orderinfo_number));
        assertEquals("共计：￥118.0", text(history, R.id.tv_orderinfo_totalprice));

        View submit = history.findViewById(R.id.btn_orderinfo_submit);
        // The first tap verifies the order and closes the screen. A second tap on the same view
        // gets 验证失败, so an order verifies only once.
        assertEquals("验证成功", AndroidHost.toastAfter(submit::performClick));
        assertTrue(history.isFinishing());
        assertEquals("验证失败", AndroidHost.toastAfter(submit::performClick));
    }

    @Test
    public void imagesComeFromTheServer() {
        ListView list = openList();
        View row = list.getAdapter().getView(0, null, list);
        // The row image and the detail image have swapped sizes, so each check shows which of the
        // served images that view got.
        assertImage(row.findViewById(R.id.iv_item_orderimg), 64, 48);

        Activity info = typeOrder("tzc1002");
        awaitOrder(info);
        assertImage(info.findViewById(R.id.iv_orderinfo_orderimg), 48, 64);
    }

    /**
     * Taps the order-number button, fills and confirms its dialog, and returns the screen that
     * started, or null when none did.
     */
    private Activity typeOrder(String number) {
        main.findViewById(R.id.btn_main_orderid).performClick();
        confirmOrder(number);
        return AndroidHost.next(main);
    }

    private void confirmOrder(String number) {
        // Uses the latest alert dialog, so it must follow the tap that shows one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_price)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView openList() {
        main.findViewById(R.id.btn_main_history).performClick();
        ListView list = AndroidHost.next(main).findViewById(R.id.lv_order_list);
        // The adapter is set only once the list has loaded, so this wait also holds back every
        // caller until the rows exist.
        AndroidHost.await(() -> list.getAdapter() != null);
        return list;
    }

    private static void awaitOrder(Activity screen) {
        // The number field stays empty until the order arrives from the server.
        AndroidHost.await(() -> !text(screen, R.id.tv_orderinfo_number).isEmpty());
    }

    /** Waits until the latest dialog shows {@code message}. */
    private static void awaitDialog(String message) {
        // String.valueOf turns the CharSequence message into a String for equals, and a missing
        // message becomes "null", which never matches.
        AndroidHost.await(() -> message.equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    private static void assertImage(ImageView view, int width, int height) {
        // Images load asynchronously, so the wait ends only when a bitmap drawable is in place.
        AndroidHost.await(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads from a list row instead of from an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
