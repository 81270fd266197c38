/*
 * Picks an LPreviewUtilsBase for the running Android version through a static factory.
 */
package ins.luk.projecttimetable.Lpre;

import android.app.Activity;
import android.os.Build;

public class LPreviewUtils {
    private LPreviewUtils() {
    }

    public static LPreviewUtilsBase getInstance(Activity activity) {
        // Versions above KITKAT_WATCH get LPreviewUtilsImpl; older ones get the base class.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ?
                new LPreviewUtilsImpl(activity) : new LPreviewUtilsBase(activity);
    }
}
