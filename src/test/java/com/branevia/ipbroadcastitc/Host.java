package com.branevia.ipbroadcastitc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.LoginActivity;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.SubAsyncReqUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import broadcastserver.BroadcastServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the launcher and the tests: the device's network (Wi-Fi with the
 * address 127.0.0.1 and the sticky connectivity broadcast), the manifest's launcher activity,
 * each activity the app starts, the looper's time, and a PNG of a screen.
 */
public class Host {
    /** The hosts of the running test, ended with it. */
    private static final List<Host> running = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public Host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // The display draws a frame only as the looper's time passes, so endless animations (the
        // rotating task icon, the broadcast ripple) do not keep the looper busy.
        ShadowChoreographer.setPaused(true);
        running.add(this);
    }

    /** The device's microphone: a 440 Hz tone at 16 kHz, 16 bit, handed over as fast as it is heard. */
    public static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private double phase;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, phase += 2 * Math.PI * 440 / 16000) {
                    buffer[offset + i] = (short) (3000 * Math.sin(phase));
                }
                return size;
            }

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                short[] samples = new short[size / 2];
                readInShortArray(samples, 0, samples.length, blocking);
                for (int i = 0; i < samples.length; i++) {
                    buffer[offset + 2 * i] = (byte) samples[i];
                    buffer[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
                }
                return samples.length * 2;
            }
        });
    }

    /** Runs each IntentService the app started, as the device does. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                Robolectric.buildIntentService(Class.forName(i.getComponent().getClassName()).asSubclass(IntentService.class), i)
                        .create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands a finished activity's result to the activity that started it for one, as the device does. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app and goes through the guide to the login screen. */
    public LoginActivity toLogin() {
        Activity front = launch();
        idle(1500);
        if (front.findViewById(R.id.allView_welcome).getVisibility() == View.VISIBLE) {
            front.findViewById(R.id.skip_text).performClick();
        }
        return waitFor(LoginActivity.class, 3000);
    }

    /** Fills the login form as a user types it and taps the button. */
    public static void signIn(LoginActivity login, String account, String password, String server) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_service_list)).setText(server);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    /** From the start to Home, logged in as admin at the stand-in server on 127.0.0.1. */
    public HomeActivity toHome() {
        signIn(toLogin(), "admin", "123456", "127.0.0.1");
        return waitFor(HomeActivity.class, 8000);
    }

    /** The user allowed the microphone, signs in and opens the Broadcast tab once the zones are cached. */
    public HomeActivity toBroadcastTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        microphone();
        HomeActivity home = toHome();
        idle(2000);
        waitForZones();
        home.findViewById(R.id.home_tab_tv_guangbo).performClick();
        idle(300);
        return home;
    }

    /**
     * Waits until the Terminals tab has cached the tree grouped by zone: a push may come before
     * the zones, and a screen that opens on the ungrouped tree keeps its groups.
     */
    public void waitForZones() {
        for (int t = 0; t < 8000 && AppDataCache.getInstance().getDataList("parentList").size() < 2; t += 100) {
            idle(100);
        }
    }

    /** Lets real time and the main looper's time pass together, in steps of 50 ms. */
    public void idle(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Starts each activity the app asked for since the last call, closes the finished ones, and
     * returns the one in front.
     */
    public Activity follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                controllers.remove(c);
            }
        }
        idle(0);
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
    }

    /** Idles until the activity in front is of the given class, or the time is up. */
    public <T extends Activity> T waitFor(Class<T> cls, long millis) {
        for (long t = 0; t <= millis; t += 100) {
            Activity front = follow();
            if (cls.isInstance(front)) {
                return cls.cast(front);
            }
            idle(100);
        }
        throw new AssertionError(cls.getSimpleName() + " was not reached; in front: " + follow());
    }

    /** Draws the activity's window into target/<name>.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** How many of the app's push subscriber threads still run. */
    private static int subscribers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SubAsyncReqUtil && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    /** Whether the app's push subscriber thread still runs. */
    static boolean subscribed() {
        return subscribers() > 0;
    }

    /** Idles until the app's push subscriber thread has ended with a push (one comes every 3 s), for at most 8 s. */
    public void waitForUnsubscribed() {
        for (int t = 0; t < 8000 && subscribed(); t += 200) {
            idle(200);
        }
    }

    /**
     * Ends what the test left open as the app ends it, once the test's server has stopped, so that
     * none of it feeds a later test's server or looper: each Home is left through its exit prompt
     * and its push thread ends with the next push, from a stand-in server started for it; the
     * other screens close.
     */
    public static void end() throws IOException {
        BroadcastServer pusher = BroadcastServer.start("127.0.0.1");
        try {
            for (Host host : running) {
                for (int i = host.controllers.size() - 1; i >= 0; i--) {
                    Activity activity = host.controllers.get(i).get();
                    int subscribers = subscribers();
                    if (activity instanceof HomeActivity && !activity.isFinishing() && subscribers > 0) {
                        // Back shows the exit prompt, or first closes the task panel.
                        Dialog before = ShadowDialog.getLatestDialog();
                        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                        activity.dispatchKeyEvent(back);
                        if (ShadowDialog.getLatestDialog() == before) {
                            activity.dispatchKeyEvent(back);
                        }
                        ShadowDialog.getLatestDialog().findViewById(R.id.custom_show_dialog_ok).performClick();
                        // The flag ends one thread, so each Home waits for its own.
                        for (int t = 0; t < 8000 && subscribers() == subscribers; t += 200) {
                            host.idle(200);
                        }
                    } else {
                        activity.finish();
                    }
                    host.controllers.get(i).pause().stop().destroy();
                }
            }
            // A session logged out before the end ends with the next push too.
            if (!running.isEmpty()) {
                running.get(0).waitForUnsubscribed();
            }
        } finally {
            pusher.stop();
        }
        running.clear();
        if (subscribed()) {
            throw new AssertionError("a push thread outlived its test");
        }
    }

    /** The stand-in server on 127.0.0.1 around each test: started before it, stopped and the app ended after it. */
    public static class StandIn extends ExternalResource {
        private BroadcastServer server;

        @Override
        protected void before() throws Throwable {
            server = BroadcastServer.start("127.0.0.1");
        }

        @Override
        protected void after() {
            server.stop();
            try {
                end();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public BroadcastServer get() {
            return server;
        }
    }
}
