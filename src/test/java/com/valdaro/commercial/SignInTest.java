/*
 * Checks sign-in through LoginActivity against the stub server, and inspects the "login"
 * preferences to see what the app saved, read at start and cleared on sign-out. The back key and
 * the sign-out button both ask 退出应用？ before closing the main screen, and only sign-out empties the
 * preferences.
 */
package com.valdaro.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.valdaro.commercial.util.URLS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in, the saved login at start, signing out and the back key. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public StubServer server = new StubServer();

    /**
     * This is the same private "login" file the app writes, read here to see what was saved.
     */
    private final SharedPreferences login = RuntimeEnvironment.getApplication()
            .getSharedPreferences("login", Context.MODE_PRIVATE);

    @Test
    public void signInOpensMainAndSavesTheLogin() {
        Activity screen = AndroidHost.launch();
        assertTrue(screen instanceof LoginActivity);

        assertEquals("登录成功", AndroidHost.signIn(screen, "shop1", "123456"));
        assertTrue(AndroidHost.next(screen) instanceof MainActivity);
        assertTrue(screen.isFinishing());
        // getInt and getString default to 0 and "", so a key the app did not save fails these
        // checks.
        assertEquals(1, login.getInt("id", 0));
        assertEquals("shop1", login.getString("name", ""));
        assertEquals("123456", login.getString("pwd", ""));
        assertEquals(1, login.getInt("state", 0));
        // + and & in a password reach the server as typed
        assertEquals("登录成功", AndroidHost.signIn(AndroidHost.launch(), "shop3", "tea+cake&1"));
    }

    @Test
    public void signInIsRefused() {
        Activity screen = AndroidHost.launch();
        assertEquals("登录失败", AndroidHost.signIn(screen, "shop1", "654321"));
        assertEquals("用户名不能为空", AndroidHost.signIn(screen, "", "123456"));
        assertEquals("密码不能为空", AndroidHost.signIn(screen, "shop1", ""));
        // StubServer sets BASE_URL again before each test, so this change stays inside this test.
        URLS.BASE_URL += "gone/"; // no server there: the stub answers 404
        assertEquals("请检查网络", AndroidHost.signIn(screen, "shop1", "123456"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Failed attempts open no screen and save no name.
        assertEquals("", login.getString("name", ""));
    }

    @Test
    public void savedLoginSignsInAtStart() {
        // commit writes synchronously, so the saved login is in place before the launch reads it.
        login.edit().putString("name", "shop2").putString("pwd", "654321").commit();
        Activity screen = AndroidHost.launch();
        // No tap happens here; the wait lasts until the launch's own sign-in shows its toast.
        AndroidHost.await(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AndroidHost.next(screen) instanceof MainActivity);
        // id 2 shows that the saved shop2 account, not shop1, was signed in.
        assertEquals(2, login.getInt("id", 0));
    }

    @Test
    public void backKeyClosesAndSignOutAlsoForgetsTheLogin() {
        Activity screen = AndroidHost.launch();
        AndroidHost.signIn(screen, "shop1", "123456");
        Activity main = AndroidHost.next(screen);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key only asks; the screen stays until the dialog is confirmed.
        assertFalse(main.isFinishing());
        confirm("退出应用？");
        assertTrue(main.isFinishing());
        // Leaving through the back key keeps the saved login.
        assertEquals("shop1", login.getString("name", ""));

        // A new main screen is opened directly, without signing in again.
        main = AndroidHost.open(new Intent(main, MainActivity.class));
        main.findViewById(R.id.ll_login_out).performClick();
        confirm("退出应用？");
        assertTrue(main.isFinishing());
        // Signing out removes every saved key, not just the name.
        assertTrue(login.getAll().isEmpty());
    }

    /**
     * Checks the latest dialog's question, confirms it, and runs the posted work.
     */
    private void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
