/*
 * Application subclass that sets a static flag once its onCreate has run.
 */
package ins.luk.projecttimetable;

import android.app.Application;

public class SimpleScheduleTest extends Application {

    public static boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        started = true;
    }
}
