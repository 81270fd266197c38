/*
 * Binds parallel title and subtitle arrays to rows of the recent_next_item layout, hiding each
 * row's delete view, and reports ids from a third parallel array instead of the row position. All
 * three arrays are indexed by the same position, so each must be at least as long as titles, which
 * the base class uses as its item list.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ins.luk.projecttimetable.R;

/**
 * Adapter showing a title and subtitle per row, with custom item ids
 */
class MySimpleArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] titles;
    private final String[] subtitles;
    /**
     * Indexed by position like titles; getItemId returns ids[pos], so the id an AdapterView hands
     * to a click listener is this value rather than the row index.
     */
    private final long[] ids;

    public MySimpleArrayAdapter(Context context, String[] titles, String[] subtitles, long[] ids) {
        super(context, R.layout.recent_next_item, titles);
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.ids = ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = convertView;
        if (rowView == null) {
            // Get new view if none of the type is available for reuse
            rowView = inflater.inflate(R.layout.recent_next_item, parent, false);
        }

        View imageView = rowView.findViewById(R.id.rec_next_del);
        // The delete view is hidden on every bind, including reused rows.
        imageView.setVisibility(View.GONE);
        TextView textView = (TextView) rowView.findViewById(R.id.slot_title);
        textView.setText(titles[position]);
        TextView textView2 = (TextView) rowView.findViewById(R.id.slot_subtitle);
        textView2.setText(subtitles[position]);
        return rowView;
    }

    @Override
    public long getItemId(int pos) {
        return ids[pos];

    }
}
