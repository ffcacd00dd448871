/*
 * Sets up one newly placed pool widget: it takes the widget id from the launching intent, then
 * shows a name field, a pool spinner and a wallet field. The add button stores five preference
 * keys, each a base name followed by the id. It then asks PoolWidget to draw that widget and
 * returns RESULT_OK with the id. Every other way out leaves RESULT_CANCELED, so the host drops the
 * widget. deleteTitlePref removes the same five keys.
 */
package app.selrifen;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import net.grandcentrix.tray.AppPreferences;

/**
 * The configuration screen for the {@link PoolWidget PoolWidget} AppWidget.
 */
public class PollWidgetConfigureActivity extends Activity {

    /** In the order of the pool_names that the spinner shows. */
    static final String[] POOL_URLS = {Utils.ALTMINER_URL, Utils.ARCPOOL_URL, Utils.BSOD_URL,
            Utils.BULWARK_URL, Utils.CRYPTOPOOL_URL, Utils.JUPITERIX_URL, Utils.LPOOL_URL,
            Utils.MINEPOOL_URL, Utils.MINERTOPIA_URL, Utils.MPOOL_URL, Utils.POOLOFD32TH_URL,
            Utils.RAZORGAMES_URL, Utils.SPEEDMINING_URL, Utils.UNIMINING_URL, Utils.YIIMP_URL,
            Utils.ZPOOL_URL};

    /**
     * Set once in onCreate; the click listener reads it later to build every key.
     */
    int mAppWidgetId;

    /**
     * Only this id's entries go, because each key carries the id (widget 7 uses "name7", "wallet7"
     * and so on); keys of other widgets stay.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.remove("name" + appWidgetId);
        prefs.remove("PoolName" + appWidgetId);
        prefs.remove("PoolUrl" + appWidgetId);
        prefs.remove("wallet" + appWidgetId);
        prefs.remove("isPrefsreadyfor" + appWidgetId);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The widget host cancels the placement unless the widget is added.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.poll_widget_configure);

        // INVALID_APPWIDGET_ID is the fallback when the intent carries no id, as when the activity
        // is started without one.
        mAppWidgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // With no id no key could be built; because RESULT_CANCELED is already set, finishing here
        // makes the host drop the widget.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Spinner pool = findViewById(R.id.pool_spinner);
                AppPreferences prefs = new AppPreferences(getApplicationContext());
                prefs.put("name" + mAppWidgetId,
                        ((EditText) findViewById(R.id.widget_name_text)).getText().toString());
                prefs.put("PoolName" + mAppWidgetId, pool.getSelectedItem().toString());
                // The spinner position indexes POOL_URLS, so the spinner entries and this array
                // must stay in the same order; position 2 gives Utils.BSOD_URL next to the name
                // "BSOD".
                prefs.put("PoolUrl" + mAppWidgetId, POOL_URLS[pool.getSelectedItemPosition()]);
                prefs.put("wallet" + mAppWidgetId,
                        ((EditText) findViewById(R.id.wallet_text)).getText().toString());
                // The ready flag is written after the four values it vouches for.
                prefs.put("isPrefsreadyfor" + mAppWidgetId, true);

                // Must run after all the puts, because the widget is drawn from the keys just
                // stored.
                PoolWidget.prepareForUpdate(getApplicationContext(),
                        AppWidgetManager.getInstance(getApplicationContext()), mAppWidgetId);

                // The returned intent must carry the same id, or the host does not count this
                // widget as configured.
                setResult(RESULT_OK,
                        new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
                finish();
            }
        });
    }
}
