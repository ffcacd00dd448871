/*
 * Keeps home-screen widgets showing account figures fetched from a remote pool service over HTTP.
 * A tap on a widget's refresh button, or the system update broadcast, reaches onReceive, which
 * calls prepareForUpdate for each widget id to refresh. prepareForUpdate swaps the button for a
 * progress bar and fetches a PoolResponse asynchronously, using that widget's stored base URL and
 * wallet. On success update1AppWidget writes the figures and restores the button; on failure only
 * the button is restored. All per-widget settings live in AppPreferences under keys made of a
 * fixed prefix plus the widget id.
 */
package app.selrifen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.concurrent.TimeUnit;

import net.grandcentrix.tray.AppPreferences;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implementation of App Widget functionality.
 */
public class PoolWidget extends AppWidgetProvider {

    /**
     * Prefix of the refresh-click action; the widget id is appended, so widget 7 uses
     * StatWidget.CLICKED_7. PendingIntent matching compares the action, so each widget gets its
     * own broadcast even though all use request code 0.
     */
    public static final String ACTION_WIDGET_CLICKED = "StatWidget.CLICKED_";

    // for Log
    private static final String TAG = "BalanceWidget";

    /**
     * Renders a successful fetch on a fresh RemoteViews: it re-arms the refresh button's click
     * broadcast, shows the button, hides the progress bar and fills each amount as label, value
     * and currency, so balance 0.5 with currency ABC reads Balance: 0.5 ABC. The name and
     * pool-name labels come from this widget's own preference keys and are blank when unset.
     */
    static void update1AppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                        final int appWidgetId, final PoolResponse response) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.poll_widget);
        views.setImageViewResource(R.id.widget_refresh_btn, R.drawable.ic_refresh_widget);

        /* update button */
        Intent intent = new Intent(context,
                PoolWidget.class);
        intent.setAction(ACTION_WIDGET_CLICKED + appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_refresh_btn, pendingIntent);
        views.setViewVisibility(R.id.widget_refresh_btn, View.VISIBLE);
        Log.d(TAG, "onReceive: make refresh btn visible");
        views.setViewVisibility(R.id.widgetprogressbar, View.INVISIBLE);
        Log.d(TAG, "onReceive: make progressbar btn invisible");

        AppPreferences prefs = new AppPreferences(context);

        // get data
        final String currency = response.getCurrency();

        views.setTextViewText(R.id.unsold_value, "Unsold: " + response.getUnsold() + " " + currency);
        views.setTextViewText(R.id.balance_value, "Balance: " + response.getBalance() + " " + currency);
        views.setTextViewText(R.id.unpaid_value, "Unpaid: " + response.getUnpaid() + " " + currency);
        views.setTextViewText(R.id.paid_24h_value, "Paid 24h: " + response.getPaid24h() + " " + currency);
        views.setTextViewText(R.id.total_24h_value, "Total 24h: " + response.getTotal() + " " + currency);
        views.setTextViewText(R.id.widget_name,
                prefs.getString("name" + appWidgetId, ""));
        views.setTextViewText(R.id.widget_poolname,
                prefs.getString("PoolName" + appWidgetId, ""));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * No work here: the update broadcast is handled in onReceive, and super.onReceive still routes
     * it to this method.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {

        final AppPreferences prefs = new AppPreferences(context);
        Log.d(TAG, "onReceive: starts" );

        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled, and ignores other actions, so the custom click action is
        // handled only below.
        super.onReceive(context, intent);

        final String action = intent.getAction();

        Log.d(TAG, "onReceive: String action = "+action);

        // The text after the prefix is the widget id, so StatWidget.CLICKED_42 refreshes widget 42
        // without checking the ready flag used in the update branch.
        if (action.startsWith(ACTION_WIDGET_CLICKED)) {

            //look up widget id from the intent action.
            final int appWidgetId = Integer.parseInt(action.substring(ACTION_WIDGET_CLICKED.length()));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            prepareForUpdate(context, appWidgetManager, appWidgetId);

        } else if (action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            Log.d(TAG, "onReceive: TADAMMM");
            //Get all ids
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Queries every placed instance of this provider instead of reading ids from the
            // intent.
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context.getApplicationContext(), PoolWidget.class));

            for (int appWidgetId : appWidgetIds) {
                // Only widgets whose configuration stored isPrefsreadyfor plus the id as true are
                // refreshed, so widgets not yet set up are skipped.
                if(prefs.getBoolean("isPrefsreadyfor"+appWidgetId, false)){
                    prepareForUpdate(context,appWidgetManager,appWidgetId);
                }
            }
        }
        Log.d(TAG, "onReceive: ends");
    }

    /**
     * Starts one refresh for a widget and returns before it completes. When offline nothing
     * changes. Otherwise the loading state is pushed first so progress shows at once, then a
     * Retrofit call with 60-second connect and read timeouts runs asynchronously, and its callback
     * finishes the update.
     */
    static void prepareForUpdate(final Context context, final AppWidgetManager appWidgetManager,
                                 final int appWidgetId) {

        if(ChekConnection.isOnline(context)) {
            // show the progress bar instead of the refresh button while loading
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.poll_widget);
            views.setViewVisibility(R.id.widget_refresh_btn, View.INVISIBLE);
            Log.d(TAG, "prepareForUpdate: make refreshbtn invisible");
            views.setViewVisibility(R.id.widgetprogressbar, View.VISIBLE);
            Log.d(TAG, "prepareForUpdate: make progressbar visible");
            Intent intent = new Intent(context, PoolWidget.class);
            intent.setAction(ACTION_WIDGET_CLICKED + appWidgetId);
            // The click target is set again because updateAppWidget replaces the widget's whole
            // view, and the failure path reuses this same views object when it shows the button
            // again.
            views.setOnClickPendingIntent(R.id.widget_refresh_btn,
                    PendingIntent.getBroadcast(context, 0, intent, 0));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // call retrofit to response
            AppPreferences prefs = new AppPreferences(context);

            // http log interceptor setup
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BODY level logs headers and full bodies of every request and response.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // OkHttpClient setup
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(interceptor)
                    .readTimeout(60, TimeUnit.SECONDS).connectTimeout(60,TimeUnit.SECONDS);

            // Retrofit setup
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(prefs.getString("PoolUrl" + appWidgetId, ""))
                    .addConverterFactory(GsonConverterFactory.create()); // gsonconverterfactory

            Retrofit retrofit = builder.client(httpClient.build()).build();

            GetDataClient dataClient = retrofit.create(GetDataClient.class);

            Call<PoolResponse> call = dataClient.getWalletBalance(prefs.getString("wallet" + appWidgetId, ""));

            call.enqueue(new Callback<PoolResponse>() {
                @Override
                public void onResponse(Call<PoolResponse> call, Response<PoolResponse> response) {
                    // Retrofit leaves body() null for non-2xx statuses, so HTTP errors also take
                    // the failure branch below.
                    Log.d(TAG, "onResponse:  response.body().toString(): " + response.body());

                    PoolResponse poolResponse = response.body();

                    // A response without a body or a balance is handled as a failed call.
                    if (poolResponse != null && poolResponse.getBalance() != null)
                    {
                        update1AppWidget(context, appWidgetManager, appWidgetId, poolResponse);
                    } else {
                        onFailure(call, new IllegalStateException("no balance"));
                    }
                }

                @Override
                public void onFailure(Call<PoolResponse> call, Throwable t) {
                    Log.d(TAG, "onFailure: T: " + t.getMessage());

                    // views still holds the loading actions; RemoteViews applies recorded actions
                    // in order, so these later calls end with the button shown and the bar hidden.
                    views.setViewVisibility(R.id.widget_refresh_btn, View.VISIBLE);
                    Log.d(TAG, "onReceive: make refresh btn visible");
                    views.setViewVisibility(R.id.widgetprogressbar, View.INVISIBLE);
                    Log.d(TAG, "onReceive: make progressbar btn invisible");
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            PollWidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created

    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled

    }

}
