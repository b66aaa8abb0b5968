package appin.apptweather.forecast.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import appin.apptweather.forecast.activities.Activity_Setting;
import funapps.weather.R;

/**
 * The home-screen widget: a flipper with one page per location (current one first, then the
 * saved ones), fed by WidgetsService. The app sends ACTION_UPDATE whenever the locations or
 * settings change, and the pages are rebuilt.
 */
public class WidgetsProvider extends AppWidgetProvider {
    public static final String ACTION_UPDATE = "tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE";
    /**
     * Extra of the intent that opens the app from a page: that page's formatted address.
     */
    public static final String KEY_LOCATION_WIDGET = "KEY_LOCATION_WIDGET";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_UPDATE.equals(intent.getAction())) {
            notifyDataChanged(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, WidgetsService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Makes each widget's intent distinct, so each widget gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setRemoteAdapter(R.id.adapter_view_flipper, serviceIntent);
            views.setEmptyView(R.id.adapter_view_flipper, R.id.tv_empty_widget);

            // Template for the page taps: each page's fill-in intent adds KEY_LOCATION_WIDGET, and
            // the launcher passes it on to MainActivity, which opens that address's page.
            Intent openIntent = new Intent(context, Activity_Setting.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.adapter_view_flipper, openPendingIntent);
            // Tapping the empty view just opens the app.
            views.setOnClickPendingIntent(R.id.tv_empty_widget, openPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // The periodic update also refreshes the pages' weather.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Has every instance of this widget reload its pages.
     */
    public static void notifyDataChanged(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
        if (ids != null && ids.length > 0) {
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.adapter_view_flipper);
        }
    }
}
