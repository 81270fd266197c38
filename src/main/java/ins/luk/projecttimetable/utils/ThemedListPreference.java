/*
 * A ListPreference that reports a context themed as a dark or light dialog, chosen from the app's
 * dark-theme setting when it is created. Anything the preference builds from getContext picks up
 * that theme; a later change of the setting does not affect instances already created.
 */
package ins.luk.projecttimetable.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

import ins.luk.projecttimetable.R;

public class ThemedListPreference extends ListPreference {
      private ContextThemeWrapper mContextWrapper;
      private static int[] ATTRS = new int[] {
              android.R.attr.theme // 0
      };
      public ThemedListPreference(Context context) {
         this(context, null);
      }

      public ThemedListPreference(Context context, AttributeSet attrs) {
         super(context, attrs);

         TypedArray themeTypedArray = context.obtainStyledAttributes(attrs, ATTRS);
         int themeID = PrefUtils.darkTheme(context) ?
                 R.style.Theme_SSched_Dialog :
                 R.style.Theme_SSched_Dialog_Light;
         // The wrapper is built once here, so the theme follows the setting at construction time.
         mContextWrapper = new ContextThemeWrapper(context, themeID);

         themeTypedArray.recycle();
      }

      @Override
      public Context getContext() {
         // Returning the wrapper instead of the original context is what applies the chosen dialog
         // theme.
         return mContextWrapper;
      }
}
