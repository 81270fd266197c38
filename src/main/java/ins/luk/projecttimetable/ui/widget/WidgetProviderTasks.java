/*
 * Builds the task widget the same way as the day widget, with the label "Task Widget" sent to
 * WidgetService and the tasks title shown in the empty view. Row clicks come back here as
 * ACTION_CLICK and open TaskViewDetailActivity with the clicked task id; the back and empty-view
 * clicks are sent as ACTION_APP to WidgetProvider, whose onReceive opens RecentActivity.
 */
package ins.luk.projecttimetable.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.ui.TaskViewDetailActivity;
import ins.luk.projecttimetable.ui.WidgetService;

public class WidgetProviderTasks extends AppWidgetProvider {
	private static final String ACTION_CLICK = "ACTION_CLICK";
	private static final String ACTION_APP = "ACTION_APP";
	/**
	 * Same key string as WidgetProvider.ITEM_ID; onReceive reads the clicked task id under it.
	 */
	public static final String ITEM_ID = "EVENT_ID";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int widgetId : appWidgetIds) {
			RemoteViews remoteViews = updateWidgetListView(context, widgetId);

			Intent eventIntent = new Intent(context, WidgetProviderTasks.class);
			eventIntent.setAction(WidgetProviderTasks.ACTION_CLICK);
			eventIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			PendingIntent eventPendingIntent = PendingIntent.getBroadcast(context, 0, eventIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Row clicks merge their fill-in intent into this template and arrive here as
			// ACTION_CLICK.
			remoteViews.setPendingIntentTemplate(R.id.widget_list, eventPendingIntent);

			// Targets WidgetProvider rather than this class; the action string matches there, so
			// that receiver opens RecentActivity.
			Intent appIntent = new Intent(context, WidgetProvider.class);
			appIntent.setAction(ACTION_APP);

			remoteViews.setOnClickPendingIntent(R.id.w_back, PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews.setOnClickPendingIntent(R.id.w_update, PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT));


			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public static RemoteViews updateWidgetListView(Context context, int appWidgetId) {
		//which layout to show on widget
		RemoteViews remoteViews = new RemoteViews(
				context.getPackageName(), R.layout.widget_layout
		);

		//RemoteViews Service needed to provide adapter for ListView
		Intent svcIntent = new Intent(context, WidgetService.class);
		//passing app widget id to that RemoteViews Service
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// This label is the only thing in the service intent that tells the task list from the day
		// list; the data Uri set below keeps each widget's intent distinct despite equal extras.
		svcIntent.putExtra("label", "Task Widget");
		//setting a unique Uri to the intent
		svcIntent.setData(Uri.parse(
				svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		//setting adapter to listview of the widget
		remoteViews.setRemoteAdapter(appWidgetId, R.id.widget_list,
				svcIntent);
		//setting an empty view in case of no data
		remoteViews.setEmptyView(R.id.widget_list, R.id.w_update);

		// Replaces the empty placeholder's text from the layout with the tasks title.
		remoteViews.setTextViewText(R.id.w_update, context.getResources().getString(R.string.navdrawer_item_tasks));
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
			// A missing id gives 0, which is still sent on as the string "0".
			long clickedTask = intent.getLongExtra(ITEM_ID, 0);

			Intent evDetails = new Intent(context, TaskViewDetailActivity.class);
			// Key and String type must match what TaskViewDetailActivity reads.
			evDetails.putExtra("ins.luk.projecttimetable.ui.TaskViewAdapter.TaskID", "" + clickedTask);
			evDetails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(evDetails);

		} else if (intent.getAction().equals(ACTION_APP)) {
			Intent app = new Intent(context, RecentActivity.class);
			app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(app);
		}
		// After the custom actions, so standard widget broadcasts still reach onUpdate.
		super.onReceive(context, intent);
	}
}
