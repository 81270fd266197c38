/*
 * Runs the six-page intro that is shown before the main screen. onCreate applies the themes, wires
 * a ViewPager of IntroScreenFragment pages to a tab strip and sets the first page colour. onStart
 * measures the screen and attaches the next-button and page-change listeners. The page listener
 * recolours the tab strip and status bar, starts each page's animation and moves the button in
 * landscape. The pages are looked up by the tag the pager adapter gives them, which
 * makeFragmentName rebuilds. The button's last press stores acceptance and hands over to
 * RecentActivity.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ins.luk.projecttimetable.Lpre.LPreviewUtils;
import ins.luk.projecttimetable.Lpre.LPreviewUtilsBase;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.IntroScreenFragment;
import ins.luk.projecttimetable.utils.PrefUtils;

public class IntroScreenActivity extends AppCompatActivity {

    private ImageView next;

    /**
     * A fifth of the display width, halved on tablets; it is set in onStart and passed to the
     * animation of the page at index 4.
     */
    private int marginLeft = 0;
    /**
     * Kept in a field so the next onStart can remove this exact listener before adding a new one.
     */
    private ViewPager.OnPageChangeListener pageListener;

    ViewPager myViewPager;
    TabLayout myTabLayout;

    private LPreviewUtilsBase mLPreviewUtils;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applying the secondary style with force set to true lets its attributes override those
        // of the primary-colour theme. Both come before the layout, so its views use them.
        setTheme(PrefUtils.getThemeFromColor(PrefUtils.getPrimColor(this)));
        this.getTheme().applyStyle(PrefUtils.getThemeSecFromColor(PrefUtils.getSecColor(this)), true);
        setContentView(R.layout.activity_intro_screen);

        mLPreviewUtils = LPreviewUtils.getInstance(this);

        myViewPager = (ViewPager) findViewById(R.id.viewpager);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getFragmentManager(), this);
        myViewPager.setAdapter(myFragmentPagerAdapter);
        // A limit of 6 covers all five neighbours of any page, so every one of the six pages stays
        // instantiated and the findFragmentByTag lookups below can find them.
        myViewPager.setOffscreenPageLimit(6);

        myViewPager.setPageTransformer(true, new CustomPageTransformer());
        next = (ImageView) findViewById(R.id.next_button);

        myTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        myTabLayout.setupWithViewPager(myViewPager);
        myTabLayout.setTabMode(TabLayout.MODE_FIXED);


        // The tab strip and status bar start with the first page's colour, because onPageSelected
        // only fires on a change of page.
        setBackgroundColor(Color.parseColor(IntroScreenFragment.colors[0]));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a display 1080 px wide gives 216; on a tablet it gives 108.
        marginLeft = size.x / 5;
        if (getResources().getBoolean(R.bool.isTablet))
            marginLeft /= 2;
        Log.e("IntroAct", "" + marginLeft);
        final IntroScreenActivity activity = this;

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Index 5 is the last page, so pressing the button there ends the intro. finish()
                // removes this screen from the back stack, so Back from RecentActivity does not
                // return to it.
                if(myViewPager.getCurrentItem()>4){
                    PrefUtils.markTosAccepted(activity);

                    Intent i = new Intent(activity, RecentActivity.class);
                    startActivity(i);
                    activity.finish();
                }else{
                    goToNext();
                }
            }
        });
        // The listener of an earlier onStart is removed, so only one reacts to page changes.
        myViewPager.removeOnPageChangeListener(pageListener);
        myViewPager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the pager scrolls from page 1 or page 2, the fragment at index 2 hides its
                // images, whichever of the two pages is moving.
                if(position==1||position==2){
                    IntroScreenFragment page = (IntroScreenFragment) getFragmentManager().findFragmentByTag(makeFragmentName(myViewPager.getId(), 2));
                    page.hideImgs();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // colors is indexed by page position, so it needs an entry for each of the six
                // positions.
                setBackgroundColor(Color.parseColor(IntroScreenFragment.colors[position]));
                setStatusBarColor(Color.parseColor(IntroScreenFragment.colors[position]));
                // Only the page at index 4 gets marginLeft for its animation, and the button's
                // icon turns into a forward arrow there.
                if(position==4) {
                    IntroScreenFragment page = (IntroScreenFragment) getFragmentManager().findFragmentByTag(makeFragmentName(myViewPager.getId(), 4));
                    page.startAnim(position, marginLeft);
                    next.setImageResource(R.drawable.ic_forward);
                    // In landscape the button moves to the right edge on page 4. Both the
                    // start/end and the left/right rules are set, so the layout works with either
                    // kind of rule.
                    if(getResources().getBoolean(R.bool.isLand)){
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) next.getLayoutParams();

                        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        next.setLayoutParams(params);
                    }

                }else if(position==5){
                    // Page 5 puts the button back at the left edge and shows the done icon. This
                    // page starts no animation.
                    if(getResources().getBoolean(R.bool.isLand)){
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) next.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_START);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        next.setLayoutParams(params);
                    }
                    next.setImageResource(R.drawable.ic_intro_done);

                }
                else {
                    // Pages 0 to 3 animate with their position alone.
                    IntroScreenFragment page = (IntroScreenFragment) getFragmentManager().findFragmentByTag(makeFragmentName(myViewPager.getId(), position));
                    page.startAnim(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    MyFragmentPagerAdapter myFragmentPagerAdapter;

    /**
     * Colours the status bar and the tab strip together; the pager pages draw their own
     * backgrounds.
     */
    public void setBackgroundColor(int c) {
        setStatusBarColor(c);
        myTabLayout.setBackgroundColor(c);
    }

    public void goToNext() {
        myViewPager.setCurrentItem(myViewPager.getCurrentItem() + 1);
    }


    public void setStatusBarColor(int c) {

        mLPreviewUtils.setStatusBarColor(c);

    }

    /**
     * Only the tag "start" is handled: the text goes into the sta view of the page at index 5.
     */
    public void onFinishTimeDia(String tag, String t) {
        if(tag.equals("start")){
            IntroScreenFragment page = (IntroScreenFragment) getFragmentManager().findFragmentByTag(makeFragmentName(myViewPager.getId(), 5));
            page.sta.setText(t);
        }


    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives each fragment it adds, from the pager's
     * view id and the item id. The item id equals the position because getItemId is not
     * overridden.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }


    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 6;
        private Context context;


        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("IntroAdapter", "new " + position);
            // The fragments are numbered from 1, so position 0 becomes page 1.
            return IntroScreenFragment.newInstance(position + 1, IntroScreenActivity.this);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment already added under the pager's tag, or otherwise
            // calls getItem. Setting mContext here also gives fragments restored from an earlier
            // instance a link to this activity.
            IntroScreenFragment fragment = (IntroScreenFragment) super.instantiateItem(container, position);
            fragment.mContext = IntroScreenActivity.this;
            Log.e("Intro", "instantiate " + position);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A blank title keeps the tabs without text, so they only mark the current page.
            return " ";
        }

    }
    /**
     * Keeps each page frame in place while its content slides and its background fades. Each page
     * is shifted back by its offset, and the content view is moved by the same offset. Example: at
     * position 0.25 the view moves by -0.25 × width, the content moves by +0.25 × width and the
     * background alpha is 0.75. At -0.5 the background alpha is 0.5.
     */
    public class CustomPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();
            View backgroundView = view.findViewById(R.id.intro_background);
            View contentView = view.findViewById(R.id.intro_content);


            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.

            } else if (position <= 0) { // [-1,0]
                view.setTranslationX(pageWidth * -position);
                if (contentView != null) {
                    contentView.setTranslationX(pageWidth * (position));
                }
                if (backgroundView != null) {
                    backgroundView.setAlpha(1 + position);
                }

            } else if (position <= 1) { // (0,1]

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scroll the content paralax things
                if (contentView != null) {
                    contentView.setTranslationX(pageWidth * (position));
                }

                // Fade the image in
                if (backgroundView != null) {
                    backgroundView.setAlpha(1 - position);
                }

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
            }
        }
    }
}
