/*
 * Robolectric tests for PoolWidget, its configure screen and the per-widget preference keys.
 * Widgets are made through the shadow AppWidgetManager and given keys directly, then updated with
 * an ACTION_APPWIDGET_UPDATE broadcast. A MockWebServer plays the pool and serves its queued
 * answers in request order. Fetches finish off the main thread, so idleUntil alternates sleeping
 * with draining the main looper. JUnit 4 builds a new instance for each test, so every test starts
 * with fresh fields and a fresh server.
 */
package app.selrifen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.grandcentrix.tray.AppPreferences;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PoolWidgetTest {

    /**
     * Each field has a distinct value, so every drawn line can be matched to one field.
     */
    static final String ANSWER = "{\"currency\":\"BTC\",\"unsold\":0.5,\"balance\":1.25,"
            + "\"unpaid\":1.75,\"paid24h\":2.0,\"total\":3.75}";

    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
    AppPreferences prefs = new AppPreferences(app);
    MockWebServer pool = new MockWebServer();

    int configuredWidget(String wallet) {
        int id = widgets.createWidget(PoolWidget.class, R.layout.poll_widget);
        prefs.put("name" + id, "Rig");
        prefs.put("PoolName" + id, "Zpool");
        // Points the widget at the mock server, so its requests are answered from the queued
        // responses.
        prefs.put("PoolUrl" + id, pool.url("/").toString());
        prefs.put("wallet" + id, wallet);
        // Without this flag the widget counts as unconfigured, like the one made at 216.
        prefs.put("isPrefsreadyfor" + id, true);
        return id;
    }

    String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /**
     * Spinner shown and refresh button hidden marks a fetch in progress; tests wait on its
     * negation as "fetch over".
     */
    boolean loading(int id) {
        View view = widgets.getViewFor(id);
        return view.findViewById(R.id.widgetprogressbar).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.widget_refresh_btn).getVisibility() == View.INVISIBLE;
    }

    /**
     * Drains the looper first so the queued broadcast runs. It then retries at most 100 times at
     * 50 ms, about 5 s, and returns quietly on timeout, leaving the asserts that follow to report
     * a failure.
     */
    void idleUntil(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void update() {
        // The broadcast names no widget ids; the tests expect PoolWidget to handle it for every
        // widget it has.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }

    @Test
    public void updateShowsConfiguredWidgetsAndRefreshRedrawsOne() throws Exception {
        // Has no keys, so it must stay blank (checked at 232) and must not send a request.
        int unconfigured = widgets.createWidget(PoolWidget.class, R.layout.poll_widget);
        int id = configuredWidget("W1");
        pool.enqueue(new MockResponse().setBody(ANSWER));
        // The second answer, with balance 9.5, is meant for the refresh click at 234.
        pool.enqueue(new MockResponse().setBody(ANSWER.replace("1.25", "9.5")));

        update();
        idleUntil(() -> !loading(id));

        assertEquals("Unsold: 0.5 BTC", text(id, R.id.unsold_value));
        assertEquals("Balance: 1.25 BTC", text(id, R.id.balance_value));
        assertEquals("Unpaid: 1.75 BTC", text(id, R.id.unpaid_value));
        assertEquals("Paid 24h: 2.0 BTC", text(id, R.id.paid_24h_value));
        assertEquals("Total 24h: 3.75 BTC", text(id, R.id.total_24h_value));
        assertEquals("Rig", text(id, R.id.widget_name));
        assertEquals("Zpool", text(id, R.id.widget_poolname));
        // takeRequest returns the first request, showing that the wallet went into the address
        // query parameter.
        assertEquals("/api/wallet?address=W1", pool.takeRequest().getPath());
        assertEquals("", text(unconfigured, R.id.balance_value));

        widgets.getViewFor(id).findViewById(R.id.widget_refresh_btn).performClick();
        idleUntil(() -> text(id, R.id.balance_value).contains("9.5"));

        assertEquals("Balance: 9.5 BTC", text(id, R.id.balance_value));
        // Two requests in all: one for the update and one for the refresh, and none for the
        // unconfigured widget.
        assertEquals(2, pool.getRequestCount());
    }

    @Test
    public void offlineDrawsNothingAndNoBalanceOrFailedCallBringRefreshBack() throws Exception {
        int id = configuredWidget("W2");
        // Kept so the network can be restored at 251.
        var online = network.getActiveNetworkInfo();
        // A null active network makes ChekConnection.isOnline false.
        shadowOf(network).setActiveNetworkInfo(null);
        update();
        // A condition that is already true just drains the looper once.
        idleUntil(() -> true);
        assertEquals(0, pool.getRequestCount());
        assertFalse(loading(id));

        shadowOf(network).setActiveNetworkInfo(online);
        // This answer has no balance field, so PoolResponse.getBalance gives null; the spinner
        // must still be cleared (256).
        pool.enqueue(new MockResponse().setBody("{\"currency\":\"BTC\"}"));
        pool.enqueue(new MockResponse().setBody(ANSWER));
        update();
        idleUntil(() -> !loading(id));
        assertFalse(loading(id));
        // Refresh takes the second queued answer, whose balance 1.25 then shows.
        widgets.getViewFor(id).findViewById(R.id.widget_refresh_btn).performClick();
        idleUntil(() -> text(id, R.id.balance_value).contains("1.25"));
        assertEquals(2, pool.getRequestCount());

        // After shutdown the call fails, and the spinner must still go away (264).
        pool.shutdown();
        update();
        idleUntil(() -> !loading(id));
        assertFalse(loading(id));
    }

    @Test
    public void configureStoresTheWidgetAndReturnsItsId() {
        // The test runs offline, and no mock answer is queued for it.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(PollWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();

        ((EditText) activity.findViewById(R.id.widget_name_text)).setText("Rig");
        ((Spinner) activity.findViewById(R.id.pool_spinner)).setSelection(2);
        ((EditText) activity.findViewById(R.id.wallet_text)).setText("W7");
        activity.findViewById(R.id.add_button).performClick();

        assertEquals("Rig", prefs.getString("name7", null));
        // Spinner position 2 is the "BSOD" entry, matching POOL_URLS[2].
        assertEquals("BSOD", prefs.getString("PoolName7", null));
        assertEquals(Utils.BSOD_URL, prefs.getString("PoolUrl7", null));
        assertEquals("W7", prefs.getString("wallet7", null));
        assertTrue(prefs.getBoolean("isPrefsreadyfor7", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        // No id extra, so onCreate finishes at once with RESULT_CANCELED.
        activity = Robolectric.buildActivity(PollWidgetConfigureActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void deletingAWidgetDropsOnlyItsKeys() {
        int gone = configuredWidget("W8");
        int kept = configuredWidget("W9");

        // Sent explicitly to PoolWidget with the deleted id; the idle at 300 lets the receiver
        // run.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, PoolWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        shadowOf(Looper.getMainLooper()).idle();

        for (String key : new String[] {"name", "PoolName", "PoolUrl", "wallet"}) {
            assertNull(prefs.getString(key + gone, null));
            assertNotNull(prefs.getString(key + kept, null));
        }
        assertFalse(prefs.getBoolean("isPrefsreadyfor" + gone, false));
        assertTrue(prefs.getBoolean("isPrefsreadyfor" + kept, false));
    }
}
