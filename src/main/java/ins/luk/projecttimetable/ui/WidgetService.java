/*
 * Supplies the widget's list factory: each request gets a new ListProvider built from the
 * application context and the request's intent.
 */
package ins.luk.projecttimetable.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.e("WS.Construct","is done");
		return new ListProvider(this.getApplicationContext(), intent);
	}
}
