/*
 * Base for activities that show one fragment. It applies the dark theme when set, inflates the
 * layout from getContentViewResId, titles the toolbar from the EXTRA_TITLE extra or the activity
 * title, and makes the up icon finish the activity. On first creation it adds the fragment from
 * the subclass's onCreatePane under the tag single_pane. After recreation it finds that fragment
 * again by tag and calls the refreshFragState hook.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.utils.PrefUtils;

public abstract class SimpleSinglePaneActivity extends BaseActivity {
    Fragment mFragment;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean dark = PrefUtils.darkTheme(this);
        // The theme must be set before super.onCreate and setContentView to take effect.
        if(dark)setTheme(R.style.Theme_SSched_SessionDetails_Dark);

        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());

        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }

        toolbar = getActionBarToolbar();
        if (shouldBeFloatingWindow()) {
        }
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        CharSequence title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        // A missing EXTRA_TITLE falls back to the activity's own title.
        toolbar.setTitle(title == null ? getTitle() : title);

        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            getFragmentManager().beginTransaction()
                    .add(R.id.root_container, mFragment, "single_pane")
                    .commit();
        } else {
            // A restored fragment is reused under the same tag instead of calling onCreatePane
            // again.
            mFragment = getFragmentManager().findFragmentByTag("single_pane");
            refreshFragState();
        }
    }

    void refreshFragState() {

    }

    protected abstract Fragment onCreatePane();

    private boolean shouldBeFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue floatingWindowFlag = new TypedValue();
        // True only when the theme exists, resolves isFloatingWindow, and that attribute's data is
        // nonzero.
        return theme != null && theme.resolveAttribute(R.attr.isFloatingWindow, floatingWindowFlag, true) && floatingWindowFlag.data != 0;
    }

    /**
     * Subclasses can return another layout, which must contain root_container for the fragment
     * transaction.
     */
    public int getContentViewResId() {
        return R.layout.activity_singlepane_empty;
    }

    public Fragment getFragment() {
        return mFragment;
    }

}
