package ins.luk.projecttimetable.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * ScrollView that reports every scroll change to its Callbacks, e.g. so a detail screen can move
 * its header and floating button along with the content.
 */
public class ObservableScrollView extends ScrollView {
    private final ArrayList<Callbacks> mCallbacks = new ArrayList<Callbacks>();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the change since the last position; the current one is getScrollX/getScrollY.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (Callbacks c : mCallbacks) {
            c.onScrollChanged(l - oldl, t - oldt);
        }
    }

    /**
     * Adds a listener; the same one added twice is called once.
     */
    public void addCallbacks(Callbacks listener) {
        if (!mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    /**
     * Told of each scroll by the change in x and y, in pixels.
     */
    public interface Callbacks {
        void onScrollChanged(int deltaX, int deltaY);
    }
}
