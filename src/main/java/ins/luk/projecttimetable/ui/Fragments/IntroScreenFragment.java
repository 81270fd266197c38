/*
 * Builds one page of the intro pager; the page number from the arguments chooses the background
 * colour, title, text and images. Page 6 instead shows a settings form for start time, lesson
 * length, break length, AM/PM and the active weekdays. Every change in that form calls setPrefs.
 * setPrefs rebuilds the day set from the clicked flags, writes all values to the default
 * SharedPreferences and pushes the times and days on through Settings2 and BaseActivity. The
 * activity calls startAnim to run page animations on the image views bound in onCreateView, so it
 * must do so only after the view exists. marginLeft is static and shared by every page.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.IntroScreenActivity;
import ins.luk.projecttimetable.ui.Settings2;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.HelpUtils;

import java.util.HashSet;

public class IntroScreenFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * useAP mirrors the AM/PM checkbox, and setPrefs writes it back together with the other
     * settings.
     */
    private boolean useAP=false;
    public Context mContext;
    private int mPage;
    /**
     * This array is indexed by mPage - 1, so page 1 takes the first colour and page 6 the last.
     */
    public static String[] colors = {"#859cf7", "#A5D1DB", "#b4dbca", "#abc7c3","#B8C9D5","#c5cbe7"};
    private ImageView img;
    public TextView sta;
    /**
     * These defaults are what setPrefs saves for any value the user has not touched yet.
     */
    private String start ="6:00";
    private int dur=60,br =0;
    private ImageView img1, img2,img2a,img3;
    /**
     * The field is static, so the page that created its view last, or the last call to
     * startAnim(which, marginLeft), sets the margin that every page restores.
     */
    private static int marginLeft;
    private HashSet<String> days;
    private View[] dayViews;
    /**
     * There is one flag per weekday, in the order of the all_days array and of dayViews.
     */
    private final boolean[] clicked = {false,false,false,false,false,false,false};

    /**
     * The context given here serves only until onCreate swaps in the attached activity. setPrefs
     * later casts mContext to IntroScreenActivity.
     */
    public static IntroScreenFragment newInstance(int page, IntroScreenActivity context) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        IntroScreenFragment fragment = new IntroScreenFragment();
        fragment.mContext = context;
        fragment.setArguments(args);
        return fragment;
    }

    public IntroScreenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments set by newInstance are required here; without them getArguments() would be
        // null.
        mPage = getArguments().getInt(ARG_PAGE);
        if (getActivity() != null) {
            mContext = getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_intro_screen, container, false);
        view.findViewById(R.id.intro_background).setBackgroundColor(Color.parseColor(colors[mPage - 1]));

        TextView title = (TextView) view.findViewById(R.id.card_title);
        img = (ImageView) view.findViewById(R.id.intro_img);


        img1 = (ImageView) view.findViewById(R.id.intro_img_p1);
        img2 = (ImageView) view.findViewById(R.id.intro_img_p2);
        img2a = (ImageView) view.findViewById(R.id.intro_img_p2a);
        img3 = (ImageView) view.findViewById(R.id.intro_img_p3);
        days= new HashSet<>();


        TextView text = (TextView) view.findViewById(R.id.card_text);
        View set_sc = view.findViewById(R.id.intro_setting);
        set_sc.setVisibility(View.GONE);

        // The resting left margin of img2a is recorded so that startAnim case 4 can put img2a back
        // there before it animates.
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) img2a.getLayoutParams();
        marginLeft=vlp.leftMargin;






        switch (mPage) {
            // Page 0 shows the same content as page 1.
            case 0:
            case 1:
                title.setText(getResources().getText(R.string.app_name));
                text.setText(getResources().getText(R.string.intro_te1));
                img.setImageResource(R.drawable.intro_img_1);
                break;
            case 2:
                title.setText(getResources().getText(R.string.intro_t2));
                text.setText(getResources().getText(R.string.intro_te2));
                img.setImageResource(R.drawable.intro_img_2a);
                break;
            case 3:
                title.setText(getResources().getText(R.string.intro_t3));
                text.setText(getResources().getText(R.string.intro_te3));
                img.setImageResource(R.drawable.intro_img_3a);
                break;
            case 4:
                title.setText(getResources().getText(R.string.intro_t4));
                text.setText(getResources().getText(R.string.intro_te4));
                img.setImageResource(R.drawable.intro_img_4);
                // Page 4 hides the extra img3 layer, and startAnim case 4 shows it again.
                img3.setVisibility(View.GONE);
                break;

            case 5: //sync

                title.setText(getResources().getText(R.string.intro_t4a));
                text.setText(getResources().getText(R.string.intro_te4a));
                img.setImageResource(R.drawable.intro_img_5);
                img1.setImageResource(R.drawable.intro_img_5a);
                img2a.setImageResource(R.drawable.sync_image);
                img3.setImageResource(R.drawable.intro_img_5c);

                break;
            case 6://settings




                set_sc.setVisibility(View.VISIBLE);
                // In landscape the text block is pinned to the top of its parent.
                if (getResources().getBoolean(R.bool.isLand)) {
                    LinearLayout te= (LinearLayout) view.findViewById(R.id.text_content);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) te.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    te.setLayoutParams(params);
                }


                // The order here must match clicked and all_days, because setDays pairs them by
                // index.
                dayViews=new View[]{set_sc.findViewById(R.id.intro_set_c_t1),
                set_sc.findViewById(R.id.intro_set_c_t2),
                set_sc.findViewById(R.id.intro_set_c_t3),
                set_sc.findViewById(R.id.intro_set_c_t4),
                set_sc.findViewById(R.id.intro_set_c_t5),
                set_sc.findViewById(R.id.intro_set_c_t6),
                set_sc.findViewById(R.id.intro_set_c_t7)};

                // This editor is used only by the AM/PM toggle; the other fields save through
                // setPrefs.
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                final SharedPreferences.Editor prefEditor = settings.edit();

                title.setText(getResources().getText(R.string.intro_t5));
                title.setGravity(Gravity.NO_GRAVITY);

                text.setVisibility(View.GONE);

                if(getResources().getBoolean(R.bool.isLand)){
                    img.setImageResource(R.drawable.intro_img_1);
                }else {
                    img.setVisibility(View.GONE);
                }

                sta = (TextView)set_sc.findViewById(R.id.intro_set_1);
                // The time picker is opened with tag "start" and which 5. Any new text in sta,
                // from whatever source, reaches the watcher below and is saved.
                sta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("tag", "start");
                        args.putInt("which", 5);
                        PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
                        timeDia.setArguments(args);
                        timeDia.show(getFragmentManager(), "TIMEDIA");
                    }
                });
                sta.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every text change, including the AM/PM reformat, becomes the stored
                        // start time.
                        start=s.toString();
                        setPrefs();

                    }
                });

                final CheckedTextView ctv=(CheckedTextView)set_sc.findViewById(R.id.intro_useAP);

                ctv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A CheckedTextView does not toggle itself when clicked, so the checked
                        // state and useAP are flipped here.
                        if (ctv.isChecked()){
                            ctv.setChecked(false);
                            useAP=false;
                        }else {
                            ctv.setChecked(true);
                            useAP = true;
                        }

                        // Stored first, because mode 2 formats for AM/PM only while the preference
                        // says so; mode 1 gives 24 hours. Setting the text fires the watcher above,
                        // which calls setPrefs and saves every setting again.
                        prefEditor.putBoolean("pref_use_ampm", useAP);
                        prefEditor.apply();

                        sta.setText(HelpUtils.formatTime(sta.getText()+"",useAP ? 2 : 1,mContext));

                    }



                });

                // setDays reads dayViews, so the array has to be filled above before this call.
                setLB(set_sc);
                setDays(set_sc);

                break;
            default:
                break;
        }


        return view;
    }

    /**
     * which selects the animation step. Case 3 and any other value hide the extra images. Each
     * case touches image fields that only onCreateView sets, so this must run after the view is
     * created.
     */
    public void startAnim(int which) {
        Log.e("IntroFrag","startAnim "+which);
        switch (which) {

            case 1:
                img1.setImageResource(R.drawable.intro_img_2b);
                img2.setVisibility(View.INVISIBLE);
                AnimationHelper.introAnim1(img1, mContext);
                break;
            case 2:
                img1.setImageResource(R.drawable.intro_img_3b);
                img2.setImageResource(R.drawable.intro_img_3c);
                AnimationHelper.introAnim2(img1, img2, mContext);
                break;
            case 3:
                hideImgs();
                AnimationHelper.introAnim3(img, mContext);
                break;
            case 4:

                img1.setImageResource(R.drawable.intro_img_5a);
                img2a.setImageResource(R.drawable.sync_image);
                // The margin is reset to the shared marginLeft and a layout is requested before
                // introAnim4 starts, so the animation begins from the resting position.
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) img2a.getLayoutParams();
                Log.e("IntroFrag MarginL", marginLeft + "");
                marginParams.leftMargin = marginLeft;
                img2a.requestLayout();
                img3.setImageResource(R.drawable.intro_img_5c);

                img3.setVisibility(View.VISIBLE);
                AnimationHelper.introAnim4(img2a, img1, mContext);
                break;
            default:
                hideImgs();
                break;
        }
    }
    /**
     * This overload first overwrites the static margin for every page and then runs the same step.
     */
    public void startAnim(int which,int marginLeft) {

        IntroScreenFragment.marginLeft =marginLeft;
        startAnim(which);

    }

    public void hideImgs() {
        img1.setVisibility(View.INVISIBLE);
        img2.setVisibility(View.INVISIBLE);
        // img2a becomes GONE and so leaves the layout. The other images become INVISIBLE and keep
        // their space.
        img2a.setVisibility(View.GONE);
        img3.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the current length and break in minutes. Clicking either one opens setDialog: 0 edits
     * the length and 1 edits the break.
     */
    private void setLB(View v) {

        final TextView length = (TextView) v.findViewById(R.id.intro_set_2);
        length.setText(dur+" "+getResources().getText(R.string.min));

        TextView l=(TextView)v.findViewById(R.id.intro_set_2t);
        l.setText(getResources().getText(R.string.pref_time_single_t)+":");

        length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog(0,length);


            }
        });


        final TextView bre = (TextView) v.findViewById(R.id.intro_set_3);
        bre.setText(br+" "+getResources().getText(R.string.min));

        l=(TextView)v.findViewById(R.id.intro_set_3t);
        l.setText(getResources().getText(R.string.intro_break)+":");

        bre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog(1, bre);

            }
        });
    }
    /**
     * Asks for a whole number of minutes in a numeric field. w chooses the target, 0 for dur and 1
     * for br, and tv shows the new value.
     */
    private void setDialog(final int w, final TextView tv) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);


        alertDialog.setTitle(getResources().getText(R.string.pref_time_hour_t));

        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);

        alertDialog.setView(input);
        input.setFocusableInTouchMode(true);
        input.setFocusable(true);
        input.requestFocus();
        alertDialog.setPositiveButton(getResources().getText(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field keeps the value shown before.
                        if (w == 0 && input.getText().length() > 0) {
                            dur = Integer.parseInt(input.getText().toString());
                            tv.setText(dur + " " + getResources().getString(R.string.min));
                        } else if (w == 1 && input.getText().length() > 0) {
                            br = Integer.parseInt(input.getText().toString());
                            tv.setText(br + " " + getResources().getString(R.string.min));
                        }
                        // setPrefs runs even when nothing changed, so every setting is written
                        // again.
                        setPrefs();
                        dialog.cancel();
                    }
                });

        alertDialog.setNegativeButton(getResources().getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        // Focusing the field and setting SOFT_INPUT_STATE_VISIBLE makes the keyboard open together
        // with the dialog.
        input.requestFocus(); //show Keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

    }
    private void setDays(View v) {

        for (int i = 0; i < 7; i++) {
            // The listener needs a final copy of the loop index.
            final int dayIndex = i;

            final TextView dayView = (TextView) dayViews[i];
            // Each label is the first character of that day's name in all_days.
            dayView.setText(mContext.getResources().getStringArray(R.array.all_days)[i].charAt(0) + "");

            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    setcircle(dayView,dayIndex);
                }

            });


        }
    }

    /**
     * Toggles the selection of day j. Deselecting runs the circle transition backwards for 500 ms
     * and clears the background only after those 500 ms, so the fade can finish, unless the day
     * was selected again by then. Either way, the new selection is saved.
     */
    private void setcircle(final TextView d,final int j) {
        if (clicked[j]) {
            // Only a day selected earlier carries the TransitionDrawable from the else branch, so
            // this cast follows that branch.
            TransitionDrawable draw = (TransitionDrawable) d.getBackground();
            draw.reverseTransition(500);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A day selected again meanwhile keeps its new circle.
                    if (!clicked[j]) d.setBackground(null);
                }
            }, 500);
            d.setTextColor(getResources().getColor(R.color.body_text_1));
            clicked[j] = false;
        } else {
            // Selecting a day sets a newly loaded circle transition as the background and fades it
            // in over 500 ms.
            TransitionDrawable circle = (TransitionDrawable) getResources().getDrawable(R.drawable.transition_whitecircle);
            clicked[j] = true;
            d.setBackground(circle);
            if (circle != null) {
                circle.startTransition(500);
            }
            d.setTextColor(getResources().getColor(R.color.intro_4));
        }
        setPrefs();

    }

    /**
     * Rebuilds days as the names of the days whose flags are set, taken from all_days in index
     * order.
     */
    private void setDA(){

        String []all=mContext.getResources().getStringArray(R.array.all_days);
        // rebuild from the current selection so deselected days are dropped
        days.clear();
        for (int i = 0; i < 7; i++) {
            if (clicked[i]) {
                days.add(all[i]);
            }
        }
    }
    /**
     * Writes every setting at once, with dur and br stored as strings. mContext must be an
     * IntroScreenActivity, or the casts in the last two calls throw ClassCastException.
     */
    public void setPrefs(){
        setDA();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor prefEditor = settings.edit();
        Log.e("IF", days.toString() + " start: " + start + " dur: " + dur + " br: " + br);
        prefEditor.putStringSet("selected_days", days);
        prefEditor.putString("pref_time_start", start);
        prefEditor.putString("pref_time_hours", dur + "");
        prefEditor.putString("pref_time_breaks", br + "");

        prefEditor.putBoolean("pref_use_ampm", useAP);
        prefEditor.apply();
        Settings2.SettingsFragment2.setTimesOnS((IntroScreenActivity)mContext,start,br,dur);
        BaseActivity.setDays((IntroScreenActivity)mContext);
    }
}
