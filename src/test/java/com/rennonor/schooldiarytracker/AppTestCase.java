package com.rennonor.schooldiarytracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.schooldiarytracker.models.ResponseData;
import com.rennonor.schooldiarytracker.utils.NetworkUtils;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * The host's part for the app's tests: the backend stand-in, the network and GPS as the device
 * would report them, and waiting for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        server.reset();
        setOnline(true);
    }

    /** A driver already logged in, as LoginActivity leaves it: session and current user stored. */
    protected void signIn(String user, String password) throws IOException {
        JsonObject login = new JsonObject();
        login.addProperty("username", user);
        login.addProperty("password", password);
        ResponseData answer = NetworkUtils.sendHttpPost("https://api.backend.example/login", login.toString());
        PreferenceManager.setAuthorization(app, JsonParser.parseString(answer.getResponse())
                .getAsJsonObject().getAsJsonObject("session").get("id").getAsString());
        PreferenceManager.setCurrentUser(app, NetworkUtils.sendHttpGet("https://api.backend.example/user").getResponse());
    }

    /** Wi-Fi connected or not, and mobile data off, named as a device names them. */
    protected void setOnline(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    protected void setGps(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the pool that TaskExecutor runs the app's requests on has no task running or
     * queued, through two checks in a row, and idles the main looper so that their results are
     * delivered; a request that a result sends is waited for too. After each test, so that no
     * request outlives it.
     */
    @After
    public void waitForRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] completed = {-1};
        waitFor(() -> {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            long now = pool.getCompletedTaskCount();
            boolean settled = idle && now == completed[0];
            completed[0] = idle ? now : -1;
            return settled;
        });
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
