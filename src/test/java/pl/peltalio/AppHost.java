/*
 * Stands in for the Android system around the app under Robolectric. It pairs fake devices, starts
 * activities from intents through controllers kept in a weak map so they can be destroyed later,
 * runs the main looper, answers Bluetooth enable requests, and reads back what the screens show.
 * The usual order is pair, then loadConfig if needed, then connect or launch. Those save the
 * device, start the first screen and follow started intents to MainActivity. follow, nextStarted
 * and waitFor all poll by idling the main looper, so results that app threads post to it get
 * handled.
 */
package pl.peltalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.AttributionSource;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import pl.peltalio.bluetooth.aim.AIMConnector;
import pl.peltalio.bluetooth.config.BTConnectActivity;
import pl.peltalio.channels.ChannelDescription;
import pl.peltalio.channels.ChannelManager;
import pl.peltalio.emudash.GridLayoutManager;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;
import pl.peltalio.utils.XMLConfigParser;

/**
 * Plays Android's part for the app under Robolectric: paired devices, the launcher start, the
 * answer to a Bluetooth enable request, and starting each activity that the app asks for. Use it
 * with {@code @LazyApplication(LazyLoad.ON)}, so that devices paired first are paired when the app
 * starts, as on a phone.
 */
public final class AppHost {

    private static final String PACKAGE = "pl.peltalio.emudash";

    /**
     * Maps each activity that start created to its controller, so destroy can drive that
     * activity's lifecycle. Weak keys let finished activities be collected even if nothing removes
     * them.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<Activity, ActivityController<?>>();

    private AppHost() {
    }

    /**
     * The phone's adapter. Before the app exists it is made for the app's package directly, since
     * asking for the default adapter would start the app.
     */
    public static BluetoothAdapter adapter() {
        // Reads the adapter singleton straight from BluetoothAdapter's static field. Once it is
        // set here, every later lookup, the app's own included, gets this same instance.
        BluetoothAdapter adapter = ReflectionHelpers.getStaticField(BluetoothAdapter.class, "sAdapter");
        if (adapter == null) {
            // The attribution source carries this process's uid and the app's package name, which
            // createAdapter takes in place of an application context.
            AttributionSource source = new AttributionSource.Builder(Process.myUid()).setPackageName(PACKAGE).build();
            adapter = ReflectionHelpers.callStaticMethod(BluetoothAdapter.class, "createAdapter",
                    ReflectionHelpers.ClassParameter.from(AttributionSource.class, source));
            // Storing the instance in the static field makes the bonded devices set on it the ones
            // the app later sees.
            ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", adapter);
        }
        return adapter;
    }

    /** A device in range; made without its constructor, which would start the app. */
    public static BluetoothDevice device(String name, String address) {
        // Shadow.newInstanceOf builds the object without running any constructor, so the address
        // has to be written into the private field by reflection.
        BluetoothDevice device = Shadow.newInstanceOf(BluetoothDevice.class);
        ReflectionHelpers.setField(device, "mAddress", address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Pairs a device with the phone's adapter. */
    public static BluetoothDevice pair(String name, String address) {
        BluetoothDevice device = device(name, address);
        // Copies the current bonded set and adds to it, so each call keeps every device paired by
        // earlier calls.
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        return device;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent that the launcher starts the app with. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Creates, starts and shows the activity that an intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit. A class
            // name that cannot be loaded fails the test as an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives the new activity through create, start, resume and visible, so it is on
            // screen when returned.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            // Runs whatever the activity posted while starting, so the caller sees its first
            // screen settled.
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes an activity that this host started, as Android does when the user leaves it. */
    public static void destroy(Activity activity) {
        // The activity must come from start: remove returns null for any other, and the chained
        // pause then throws a NullPointerException. Removing the entry also means a second destroy
        // of the same activity fails instead of running the lifecycle twice.
        CONTROLLERS.remove(activity).pause().stop().destroy();
        idle();
    }

    /** The system's answer once Bluetooth is on: the adapter is enabled and says so. */
    public static void bluetoothStateChanged(int state) {
        // The state and the enabled flag are set before the broadcast, so receivers that query the
        // adapter see the new state. Only STATE_ON counts as enabled.
        shadowOf(adapter()).setState(state);
        shadowOf(adapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        // Sent through the app context. Registered receivers get it once idle runs the looper.
        app().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass and draws the screen once, as the display would: the pager scrolls
     * only while it is drawn.
     */
    public static void settle(Activity activity) {
        // idleFor moves the looper clock one second forward and runs every message due by then.
        // The TextCanvas constructor performs the draw, and the last idle runs whatever the draw
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        new TextCanvas(activity.getWindow().getDecorView());
        idle();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The deadline uses wall-clock time because the app's worker threads run in real time,
        // unlike the paused main looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each round idles before checking, so main-thread work posted by worker threads runs
            // first. The condition is always checked at least once: with a timeout of 0 there is
            // one idle, one check, and then false unless the condition held.
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // Sleeping 10 ms between rounds gives the worker threads time to run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app starts, or null when none comes within the time. */
    public static Intent nextStarted(long timeoutMillis) {
        // The lambda can only capture effectively final locals, so a one-element array carries the
        // polled intent out of it. getNextStartedActivity hands out each started intent once, so
        // successive calls see successive intents.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMillis);
        // Stays null when the time runs out with nothing started.
        return next[0];
    }

    /** Follows the app from the activity it starts next, answering a Bluetooth request as the system. */
    public static Activity follow(long timeoutMillis) {
        Intent next = nextStarted(timeoutMillis);
        if (next == null) return null;
        // An enable request is answered as if the user agreed: the adapter turns on, and following
        // continues with the next started intent, with a fresh timeout.
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
            bluetoothStateChanged(BluetoothAdapter.STATE_ON);
            return follow(timeoutMillis);
        }
        return start(next);
    }

    /** The one socket that Robolectric hands out for every RFCOMM connection. */
    public static BluetoothSocket connectionSocket(BluetoothDevice device) throws IOException {
        // Calling this before the app connects lets a caller attach an Ecu, or set a connect
        // exception, on the socket that the app will then use.
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    public static AIMConnector aim() {
        // Assumes the running application is an EMUApp; any other class fails the cast.
        return ((EMUApp) app()).getAIMConnector();
    }

    /**
     * Loads the bundled channel config into the app, as ApplicationInitializer does in a new
     * process, whose dashboard starts on desktop 1.
     */
    public static ChannelManager loadConfig() {
        return loadConfig(app().getResources().openRawResource(R.raw.config));
    }

    /** Loads a channel config in place of the bundled one. */
    public static ChannelManager loadConfig(InputStream config) {
        // Puts the static active frame index back to 0, so each load starts on the first desktop
        // whatever an earlier load left there.
        ReflectionHelpers.setStaticField(GridLayoutManager.class, "activeFrame", 0);
        ChannelManager manager = aim().getChannelManager();
        manager.resetDataChannel();
        // Descriptions are added in the order the parser returns them, between resetDataChannel
        // and initDataChannels.
        for (ChannelDescription desc : new XMLConfigParser().parse(config))
            manager.addChannelDesc(desc);
        manager.initDataChannels();
        return manager;
    }

    /** Starts the dashboard as the device list or the connection screen does. */
    public static MainActivity startMain(boolean demo) {
        // DEMO is the same extra name that the tests read from intents the app starts.
        return start(new Intent(app(), MainActivity.class).putExtra("DEMO", demo));
    }

    /**
     * Connects to the saved, paired device through the connection screen, as the app does after
     * its splash, and follows it to the live dashboard. The device's ECU must be streaming; once
     * connected the device refuses new sockets, so the stream thread ends with the session.
     */
    public static MainActivity connect(BluetoothDevice device) {
        // The device is saved first because the connection screen connects to the saved device. An
        // Ecu must already feed the socket for the dashboard to be reached.
        aim().saveUserDeviceInfo(app(), device.getName(), device.getAddress());
        start(new Intent(app(), BTConnectActivity.class));
        return connected(device);
    }

    /** Starts the app from the launcher with the device saved, and follows it to the live dashboard. */
    public static MainActivity launch(BluetoothDevice device) {
        aim().saveUserDeviceInfo(app(), device.getName(), device.getAddress());
        // follow opens the one screen the launcher activity starts next, after answering any
        // enable request on the way. connected then waits for the link.
        start(launcherIntent());
        follow(6000);
        return connected(device);
    }

    private static MainActivity connected(BluetoothDevice device) {
        // The result of this wait is not checked. The follow below decides what comes back, and a
        // null from it stays null through the cast.
        waitFor(() -> aim().isConnected(), 5000);
        // Set only after the link exists; setting it before the wait would refuse the app's first
        // connection too.
        shadowOf(device).setShouldThrowSecurityExceptions(true);
        return (MainActivity) follow(5000);
    }

    /** A canvas that keeps each text drawn on it with its colour. */
    public static final class TextCanvas extends Canvas {
        public final List<String> texts = new ArrayList<String>();
        public final List<Integer> colors = new ArrayList<Integer>();

        public TextCanvas(View view) {
            // A view not yet laid out has a width or height of 0, which createBitmap rejects, so
            // each side is at least 1 pixel. The draw runs in the constructor, so texts and colors
            // are filled by the time it returns.
            super(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888));
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // texts and colors grow together, so index i in one list matches index i in the other.
            // Only this drawText overload is recorded.
            texts.add(text);
            colors.add(paint.getColor());
            // Still draws to the bitmap, so for the view the canvas behaves like a normal one.
            super.drawText(text, x, y, paint);
        }
    }

    /** The views of a type that an activity shows on screen, in layout order. */
    public static <T extends View> List<T> onScreen(Activity activity, Class<T> type) {
        List<T> views = new ArrayList<T>();
        collect(activity.getWindow().getDecorView(), type, views);
        return views;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> views) {
        // A matching view counts only when part of it is visible on screen, and its children are
        // not searched. Other groups are walked in child order, which gives layout order.
        if (type.isInstance(view) && view.getGlobalVisibleRect(new Rect())) views.add(type.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, views);
    }

    /** The texts that an activity shows, list rows included. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with everything under it. Empty texts are
        // left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        // Adapter views are read from their adapter, not their attached children. Every row the
        // adapter holds is built fresh with getView and searched, rows scrolled out of view
        // included. A null adapter adds nothing.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                collect(adapter.getView(i, null, (ViewGroup) view), texts);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
