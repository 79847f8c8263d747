/*
 * Asserts nothing. It pairs one device, starts the launcher activity, then keeps following the
 * next started activity and printing its class name and visible texts. It stops when nothing
 * starts within five seconds. follow answers the Bluetooth enable request, so that request never
 * shows up as a screen.
 */
package pl.peltalio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Starts the app as Android does, with one paired device, and prints each screen it reaches until
 * the app waits for the user. Run it with {@code mvn -q test -Dtest=RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RunApp {

    static final String DEVICE_NAME = "EMU Black";
    static final String DEVICE_ADDRESS = "00:11:22:33:44:55";

    @Test
    public void run() {
        AppHost.pair(DEVICE_NAME, DEVICE_ADDRESS);
        Activity screen = AppHost.start(AppHost.launcherIntent());
        while (screen != null) {
            System.out.println(screen.getClass().getSimpleName() + ": " + AppHost.texts(screen));
            screen = AppHost.follow(5000);
        }
    }
}
