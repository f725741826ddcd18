package com.valdaro.commercial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valdaro.commercial.util.URLS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this machine, where Robolectric is its Android host (not a test: surefire's
 * default run skips it). mvn test -Dtest=AppStart -Dserver=http://127.0.0.1:8080/ [-Dname=… -Dpassword=…]
 * starts the launcher activity against that server, signs in when a name is given, and prints
 * the screen then showing and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        String server = System.getProperty("server", "http://127.0.0.1:8080/");
        URLS.BASE_URL = server;
        URLS.BASE_IMG = server + "upload/";
        Activity screen = AndroidHost.launch();
        String name = System.getProperty("name");
        if (name != null) {
            AndroidHost.signIn(screen, name, System.getProperty("password", ""));
            if (shadowOf(screen).peekNextStartedActivity() != null) {
                screen = AndroidHost.next(screen);
            }
        }
        System.out.println("screen: " + screen.getClass().getName());
        System.out.print(AndroidHost.texts(screen.getWindow().getDecorView()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
