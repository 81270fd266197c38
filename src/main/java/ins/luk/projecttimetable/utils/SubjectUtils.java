/*
 * Picks an icon for a free-text subject label by matching the label against nine keyword arrays
 * loaded from resources. The arrays are loaded once in the constructor, in a fixed order.
 * whichArray returns the 1-based position of the first array with a keyword contained in the
 * label, and getSubjectDrawable maps that number to a drawable, falling back to a generic event
 * icon for 0.
 */
package ins.luk.projecttimetable.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import ins.luk.projecttimetable.R;

import java.util.ArrayList;

/**
 * Resources.getDrawable(int) without a theme argument is deprecated; this silences the resulting
 * warnings.
 */
@SuppressWarnings("deprecation")
public class SubjectUtils {
   /**
    * The order of these arrays fixes the case numbers in getSubjectDrawable (index + 1), so adding
    * or moving an array means updating the switch to match.
    */
   private final ArrayList<String[]> arrays = new ArrayList<>();
   private final Resources res;

   public SubjectUtils(Resources res) {
      this.res = res;
      arrays.add(res.getStringArray(R.array.math));
      arrays.add(res.getStringArray(R.array.info));
      arrays.add(res.getStringArray(R.array.eco));
      arrays.add(res.getStringArray(R.array.phy));
      arrays.add(res.getStringArray(R.array.bio));
      arrays.add(res.getStringArray(R.array.art));
      arrays.add(res.getStringArray(R.array.eng));
      arrays.add(res.getStringArray(R.array.geo));
      arrays.add(res.getStringArray(R.array.sport));
   }

   public Drawable getSubjectDrawable(String label){
      int id = whichArray(label);
      Drawable ret;
      // A result of 0 means no keyword matched and selects the event drawable.
      switch (id) {
         case 1: {
            ret = res.getDrawable(R.drawable.mathematics);
            break;
         }
         case 2:{
            ret = res.getDrawable(R.drawable.informatics);
            break;
         }
         case 3:{
            ret = res.getDrawable(R.drawable.economics);
            break;
         }
         case 4:{
            ret = res.getDrawable(R.drawable.physics);
            break;
         }
         case 5:{
            ret = res.getDrawable(R.drawable.biology);
            break;
         }
         case 6:{
            ret = res.getDrawable(R.drawable.art);
            break;
         }
         case 7:{
            ret = res.getDrawable(R.drawable.english);
            break;
         }
         case 8:{
            ret = res.getDrawable(R.drawable.geographics);
            break;
         }
         case 9:{
            ret = res.getDrawable(R.drawable.sports);
            break;
         }
         default:
            ret = res.getDrawable(R.drawable.event);
            break;
      }
      return ret;
   }

   /**
    * Matching is case-insensitive and by substring, and arrays are scanned in order, so a label
    * with keywords from two subjects gets the earlier one. If, say, the math array held "alg", the
    * label "Linear Algebra" would return 1. An empty keyword would match every label.
    */
   private int whichArray(String label) {
      for (int id = 0; id < arrays.size(); id++) {
         for (String string : arrays.get(id)) {
            if (label.toLowerCase().contains(string.toLowerCase())) return id+1;
         }
      }
      //0 = default
      return 0;
   }
}
