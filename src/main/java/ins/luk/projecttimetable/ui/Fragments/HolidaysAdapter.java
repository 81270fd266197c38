/*
 * Adapts a list of holiday ids to rows, with titles and subtitles in parallel lists that are read
 * at the same position. Each row shows its title and subtitle and has a delete button. Clicking
 * the button asks the owning HolidayFragment to delete that row's id, or to reinitialize when the
 * position is no longer inside ids. Only ids backs the ArrayAdapter, so it alone sets the row
 * count.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;

class HolidaysAdapter extends ArrayAdapter<Long> {
    private final Context context;
    private final HolidayFragment holidayFragment;
    private ArrayList<String>titles,subtitles;
    private ArrayList<Long> ids;


    /**
     * ids is handed to the superclass as the backing list, so getCount follows it. titles and
     * subtitles must hold at least as many entries as ids, or getView fails on get(position).
     */
    public HolidaysAdapter(Context context, ArrayList<Long> ids, ArrayList<String>titles, ArrayList<String>subtitles
    ,HolidayFragment hf) {
        super(context, 0, ids);
        this.context = context;
        this.holidayFragment=hf;
        this.ids=ids;
        this.titles=titles;
        this.subtitles=subtitles;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        // A recycled row already has the inflated layout, so only its texts and listener are
        // replaced.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.recent_next_item, parent, false);
        } else {
            rowView = convertView;
        }


        TextView titleTextView;
        titleTextView = (TextView) rowView.findViewById(R.id.slot_title);
        titleTextView.setText(titles.get(position));




        TextView subTitleTextView;
        subTitleTextView = (TextView) rowView.findViewById(R.id.slot_subtitle);
        subTitleTextView.setText(subtitles.get(position));


        ImageButton delPre = (ImageButton) rowView.findViewById(R.id.rec_next_del);

        // The delete icon is tinted white only under the dark theme; otherwise its own colour
        // stays.
        if (PrefUtils.darkTheme(context)){
            delPre.setColorFilter(Color.WHITE);
        }

        delPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was fixed when the row was bound. If ids has shrunk since then, the
                // index would be out of range, so the fragment is told to rebuild instead.
                if (position < ids.size())
                    holidayFragment.deleteH(ids.get(position));
                else {
                    Log.e("HOLI","reInit");
                    holidayFragment.reInit();
                }
            }
        });



        return rowView;
    }
    @Override
    public long getItemId(int position) {
        // The holiday id serves as the item id, and any position past the end gives 0. For
        // example, with ids [7, 9], position 1 gives 9 and position 2 gives 0.
        return position<ids.size()? ids.get(position):(long) 0;
    }
}
