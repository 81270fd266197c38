/*
 * Builds the day widget: each widget id gets the list layout, a list bound to WidgetService, and
 * click broadcasts aimed back at this receiver. onReceive opens DayViewDetailActivity for an
 * ACTION_CLICK with the clicked event id, or RecentActivity for ACTION_APP, then hands every
 * intent to the base class.
 */
package ins.luk.projecttimetable.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.RemoteViews;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.ui.WidgetService;

public class WidgetProvider extends AppWidgetProvider {
	private static final String ACTION_CLICK = "ACTION_CLICK";
	private static final String ACTION_APP = "ACTION_APP";
	public static final String ITEM_ID = "EVENT_ID";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.e("Widget", "first");

		for (int widgetId: appWidgetIds) {
			RemoteViews remoteViews = updateWidgetListView(context, widgetId);
			Log.e("Widget", "is doing something");

			Intent eventIntent = new Intent(context, WidgetProvider.class);
			eventIntent.setAction(WidgetProvider.ACTION_CLICK);
			eventIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// A clicked row's fill-in intent is merged into this template, which is how its item
			// id reaches onReceive under ITEM_ID.
			PendingIntent eventPendingIntent = PendingIntent.getBroadcast(context, 0, eventIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.widget_list, eventPendingIntent);

			Intent appIntent = new Intent(context, WidgetProvider.class);
			appIntent.setAction(WidgetProvider.ACTION_APP);

			// The back button and the empty view both send ACTION_APP, so both open
			// RecentActivity.
			remoteViews.setOnClickPendingIntent(R.id.w_back, PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews.setOnClickPendingIntent(R.id.w_update, PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));


			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Returns the views without pushing them; the caller must pass them to updateAppWidget.
	 */
	public static RemoteViews updateWidgetListView(Context context, int appWidgetId) {
		//which layout to show on widget
		RemoteViews remoteViews = new RemoteViews(
				context.getPackageName(), R.layout.widget_layout
		);

		Log.e("Widget", "is doing uWLV");
		//RemoteViews Service needed to provide adapter for ListView
		Intent svcIntent = new Intent(context, WidgetService.class);
		//passing app widget id to that RemoteViews Service
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Intent.filterEquals ignores extras, so the intent is also stored as its own data Uri
		// below; that keeps each widget's service intent distinct and gives each widget its own
		// list.
		svcIntent.putExtra("label", "Day Widget");
		//setting a unique Uri to the intent
		svcIntent.setData(Uri.parse(
				svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		//setting adapter to listview of the widget
		remoteViews.setRemoteAdapter(appWidgetId, R.id.widget_list,
				svcIntent);
		//setting an empty view in case of no data
		remoteViews.setEmptyView(R.id.widget_list, R.id.w_update);
		// R.id.w_update replaces the list whenever the adapter has no rows.
		return remoteViews;
	}

	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// check, does our intent contain our custom action
		if (intent.getAction().equals(ACTION_CLICK)) {
			// getting widget id from intent
			int mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// A click without an item id gives 0, which is still passed on.
			long clickedEvent = intent.getLongExtra(ITEM_ID, 0);

			Intent evDetails = new Intent(context, DayViewDetailActivity.class);
			// The id is sent as a String, so 42 becomes "42".
			evDetails.putExtra("ins.luk.projecttimetable.ui.DayViewAdapter.EVENTID", "" + clickedEvent);
			evDetails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(evDetails);

		} else if (intent.getAction().equals(ACTION_APP)) {
			Intent app = new Intent(context, RecentActivity.class);
			app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(app);
		}
		// Called after the custom actions so standard widget broadcasts still reach onUpdate.
		super.onReceive(context, intent);
	}
}
