/*
 * Hosts a preference screen for a daily lesson timetable, built from a start time, a lesson
 * length, a break length and a lesson count, all kept in the default SharedPreferences.
 * SettingsFragment2 derives up to 18 lesson start times by stepping from the start by length plus
 * break. It saves the times under "pref_time_v" and the titles under "pref_time_t" as string sets,
 * and shows them as summaries of "pref_time_1" to "pref_time_18". A change to one of the four
 * settings reaches onSharedPreferenceChanged, which rebuilds the list. A time picked for one
 * lesson reaches onDiaSetPref, which rewrites that lesson and every later one. Because string sets
 * lose their order, loaded lists are re-sorted with sortTime and sortTitle.
 */
package ins.luk.projecttimetable.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.WindowManager;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.PickTimeDialogFrag;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class Settings2 extends SimpleSinglePaneActivity {
	/**
	 * Read and cleared by SettingsFragment2.onCreate; when set, the next fragment created
	 * regenerates all times once.
	 */
	public static boolean first;
	/**
	 * Set by onCreatePane and re-read from mFragment by refreshFragState; setStart dereferences
	 * it, so it must be set first.
	 */
	public SettingsFragment2 c;
	protected String t;
	private String time;

	/**
	 * The theme and the floating window attributes are applied before super.onCreate, so the
	 * content is built with them; the status bar gets the primary colour passed through scaleColor
	 * with factor 0.8.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		if (PrefUtils.darkTheme(this)) setTheme(R.style.Theme_SSched_WithElevatedHeader_Dark);

		if (shouldBeFloatingWindow()) setupFloatingWindow();

		setTitle(getText(R.string.navdrawer_item_settings));
		super.onCreate(savedInstanceState);
		getLPreviewUtils().setStatusBarColor(
				UIUtils.scaleColor(Color.parseColor(PrefUtils.getPrimColor(this)), 0.8f, false));
		// Passing 0,0 suppresses the enter animation.
		if (!isFinishing()) overridePendingTransition(0,0);
	}

	/**
	 * Sorts in place and returns the same list, ordered by hour and then by minute compared as
	 * integers. For example, "9:05" against "10:00" gives 9 < 10, so -1, and 9:05 comes first,
	 * where a string compare would put "10" first. If either side is null the result is -1. With
	 * AM/PM on, both sides go through formatTime mode 1 before being split on ':'.
	 */
	public static ArrayList<String> sortTime(
			ArrayList<String> al, Context context) {
		Collections.sort(al, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				int result = -1;
				if (lhs != null && rhs != null) {
					if (PrefUtils.usesAP(context)) {
						lhs	= HelpUtils.formatTime(lhs, 1, context);
						rhs = HelpUtils.formatTime(rhs, 1, context);
					}
					String[] a1 	= lhs.split(":");
					String[] a2 	= rhs.split(":");
					Log.e("Settings2/Sort", lhs + " .. " + rhs);
					if (a1[0].equals(a2[0])) {
						if (a1[1].equals(a2[1])) result = 0;
						else result = Integer.parseInt(a1[1]) >= Integer.parseInt(a2[1]) ? 1 : -1;
					} else 	result = Integer.parseInt(a1[0]) >= Integer.parseInt(a2[0]) ? 1 : -1;
				}
				return result;
			}
		});

		return al;
	}

	/**
	 * Sorts alphabetically, then orders by length so that shorter titles come first. For example,
	 * "Lesson 10", "Lesson 2" and "Lesson 1" end as "Lesson 1", "Lesson 2", "Lesson 10", since the
	 * two-digit number makes the title longer.
	 */
	public static ArrayList<String> sortTitle(
			ArrayList<String> al) {
		Collections.sort(al);

		Collections.sort(al, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				int result = -1;
				if (lhs != null && rhs != null) {
					if (lhs.equals(rhs)) result = 0;
					else result = lhs.length() >= rhs.length() ? 1 : -1;
				}

				return result;
			}
		});

		return al;
	}

	public void setStart() {
		c.setStart();
	}

	private void setupFloatingWindow() {
		// configure this Activity as a floating window
		WindowManager.LayoutParams params = getWindow().getAttributes();
		final Resources res = getResources();
		params.width = res.getDimensionPixelSize(R.dimen.session_details_floating_width);
		params.height = res.getDimensionPixelSize(R.dimen.session_details_floating_height);
		params.alpha = 1.0f;
		params.dimAmount = 0.7f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		getWindow().setAttributes(params);
	}

	/**
	 * True only when the theme resolves isFloatingWindow and its data is non-zero; a null theme
	 * means a normal full window.
	 */
	private boolean shouldBeFloatingWindow() {
		Resources.Theme theme = getTheme();
		if (theme == null) return false;
		TypedValue floatingWindowFlag = new TypedValue();
		return theme.resolveAttribute(R.attr.isFloatingWindow,
				floatingWindowFlag, true) &&
				floatingWindowFlag.data != 0;
	}

	@Override
	protected Fragment onCreatePane() {
		c = new SettingsFragment2();
		return c;
	}

	public void refreshFragState() {
		this.c = (SettingsFragment2) mFragment;
	}


	@Override
	public Intent getParentActivityIntent() {
		// Up navigation leads to RecentActivity until the welcome flow is done, and to
		// SettingsActivity after that.
		return !PrefUtils.isWelcomeDone(this) ?
				new Intent(this, RecentActivity.class) :
				new Intent(this, SettingsActivity.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// Home closes this screen directly instead of building the parent intent.
			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		invalidateOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		// Leaving before the welcome flow is done always opens RecentActivity, so the user does
		// not drop out of that flow.
		if (!PrefUtils.isWelcomeDone(this))
			startActivity(new Intent(this, RecentActivity.class));
		super.onDestroy();
	}

	/**
	 * Preference pane that owns the timetable logic and also listens for preference changes, so
	 * edits made anywhere trigger a rebuild.
	 */
	public static class SettingsFragment2 extends PreferenceFragment
			implements SharedPreferences.OnSharedPreferenceChangeListener {
		public Activity a;
		private SharedPreferences sp;
		/**
		 * Lesson length in minutes, from "pref_time_hours".
		 */
		private int min 			= 60;
		private int breaks			= 0;
		private String start 		= "6:00";
		/**
		 * Number of lessons to show, from "pref_time_ev_count"; it is capped at 18 by every loop
		 * that reads it.
		 */
		private int ev_c			= 18;
		/**
		 * When true, the setters only update fields and leave the preference summaries untouched.
		 */
		public boolean onstart		= false;
		/**
		 * Static, so the lists are shared by every instance and survive the fragment being
		 * recreated; setTimes and setTimesAfterCount guard against null.
		 */
		public static ArrayList<String> times, titles;
		public String changedTime;
		
		public SettingsFragment2() {
		}

		@SuppressWarnings("deprecation")
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setupSimplePreferencesScreen();
			PrefUtils.registerOnSharedPreferenceChangeListener(getActivity(), this);
			
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			Preference lengthPref 	= findPreference("pref_time_hours");

			// String sets come back unordered, so both lists are sorted just below before use.
			times 	= new ArrayList<String>(sp.getStringSet("pref_time_v", 
					new HashSet<String>()));
			titles 	= new ArrayList<String>(sp.getStringSet("pref_time_t", 
					new HashSet<String>()));
			// Integer.parseInt throws if the stored count is not a number.
			ev_c 	= Integer.parseInt(sp.getString("pref_time_ev_count", "18"));
			
			sortTime(times, getActivity());
			sortTitle(titles);

			setStart();
			setLength();
			setBreaks();

			if (first) {
				first = false;
				setTimes(true);
			}

			setPrefs();
			lengthPref.setSummary(min + " " + getText(R.string.min));
			
			Preference startPref 	= findPreference("pref_time_start");
			startPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Bundle b 	= new Bundle();
					b.putString("tag", "set");
					// The bundle tells PickTimeDialogFrag that this is the start-time pick; the
					// lesson picks in setPrefs use a different tag and "which".
					b.putInt("which", 6);
					
					
					PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
					timeDia.setArguments(b);
					timeDia.show(getFragmentManager(), "timeD");
					return true;
				}
			});
			
			Preference breaksPref 	= findPreference("pref_time_breaks");
			breaksPref.setSummary(breaks + " " + getText(R.string.min)); 
		}	

		public void setStart() {
			start 	= HelpUtils.formatTime(sp.getString("pref_time_start", "6:00"),
					2, getActivity());
			if (!onstart) {
				Preference startPref 	= findPreference("pref_time_start");
				startPref.setSummary(format(start));
			}
		}

		private void setLength() {
			min = Integer.parseInt(sp.getString("pref_time_hours", "60"));
			if (!onstart) {
				Preference lengthPref 	= findPreference("pref_time_hours");
				lengthPref.setSummary(min + " " + getText(R.string.min));
			}
		}
		private void setBreaks() {
			String b 		= sp.getString("pref_time_breaks", "0");
			// An empty field maps to 0, because Integer.parseInt("") throws NumberFormatException.
			if (b.equals("")) b = "0";
			breaks = Integer.parseInt(b);
			if (!onstart) {
				Preference breaksPref 	= findPreference("pref_time_breaks");
				breaksPref.setSummary(breaks + " " + getText(R.string.min));
			}
		}

		// pads the minutes to two digits, keeping an optional suffix after a space
		private static String format(String input) {
			// For example, "9:5" becomes "9:05" and "7:0" becomes "7:00". "9:5 PM" is longer than
			// five characters, so it splits into "9:5" and "PM" and returns "9:05 PM". Input of up
			// to five characters is taken to have no suffix.
			String s 		= input;
			String add		= null;
			if (s.length() > 5) {
				add 	= s.split(" ")[1];
				s		= s.split(" ")[0];
			}
			String[] a 		= s.split(":");

			if (Integer.parseInt(a[1]) == 0) 
				s	= a[0] + ":00";
			else if (a[1].length() == 1) 
				s	= a[0] + ":0" + a[1];
			
			if (add != null) return s + " " + add;
			else return s;
		}

		/**
		 * Static version that needs only an Activity, with no cap from the lesson count. For
		 * example, start 8:00, length 45 and break 10 step 55 minutes each time: m 55 gives
		 * "8:55", then 110 carries to 9 and 50, giving "9:50", and so on while the hour is below
		 * 24.
		 */
		public static void setTimesOnS(
				Activity a, String start, int breaks, int min) {
			SharedPreferences sp =
					PreferenceManager.getDefaultSharedPreferences(a);
			String s	= PrefUtils.usesAP(a) ?
					HelpUtils.formatTime(start, 1, a) :
					start;
			ArrayList<String> times 		= new ArrayList<String>();
			ArrayList<String> titles 		= new ArrayList<String>();
			int i 	= 1;
			int h 	= Integer.parseInt(s.split(":")[0]);
			int m 	= Integer.parseInt(s.split(":")[1]);
			// A length and break of 0 would never reach 24, so then only the start is kept.
			while (h < 24 && (i == 1 || min + breaks > 0)) {
				if (PrefUtils.usesAP(a))
					s = HelpUtils.formatTime(s, 2, a);
				times.add(s);
				titles.add(a.getText(R.string.pref_time_single_t) + " " + i);

				m += min + breaks;

				// A loop rather than a single check, so a step of 60 minutes or more carries whole
				// hours.
				while (m > 59) {
					m -= 60;
					h++;
				}

				s = format(h + ":" + m);
				i++;
			}

			SharedPreferences.Editor editor = sp.edit();

			Set<String> timeSet = new HashSet<String>(times);
			Set<String> titleSet = new HashSet<String>(titles);
			editor.putStringSet("pref_time_v", timeSet);
			editor.putStringSet("pref_time_t", titleSet);
			editor.apply();
		}

		/**
		 * With true, rebuilds both lists from the stored settings. With false, it only reloads the
		 * titles and summaries when times exist, and falls back to a rebuild when the list is
		 * empty. A rebuild adds a title for each counted slot but a time only while the hour is
		 * below 24. For example, start 20:00, length 60, break 0 and count 6 give four times
		 * (20:00 to 23:00) and six titles.
		 */
		public void setTimes(boolean hasChanges) {
			if (hasChanges) {
				Log.e("Set2", "refresh data");
				// Falls back to the Activity kept from an earlier call when the fragment is not
				// attached.
				a = getActivity() != null ?
						getActivity() :
						a;
				if (a != null) {
					sp = PreferenceManager.getDefaultSharedPreferences(a);
					setLength();
					setBreaks();
					start = sp.getString("pref_time_start", "6:00");
					ev_c  = Integer.parseInt(sp.getString("pref_time_ev_count", "18"));

					// Existing lists are cleared rather than replaced, so the same static objects
					// stay in use.
					if (titles == null || times == null) {
						titles 	= new ArrayList<String>();
						times 	= new ArrayList<String>();
					} else {
						titles.clear();
						times.clear();
					}

					String t = PrefUtils.usesAP(a) ?
							HelpUtils.formatTime(start, 1, a) :
							start;

					int h = Integer.parseInt(t.split(":")[0]);
					int m = Integer.parseInt(t.split(":")[1]);
					for (int i = 0; i < 18; i++) {
						if (i < ev_c) {
							if (i > 0) {
								m += min + breaks;
								while (m > 59) {
									m -= 60;
									h++;
								}

								t = format(h + ":" + m);
							}
							Log.e("TIMES t", t);
							titles.add(a.getText(R.string.pref_time_single_t) + " " + (i+1));
							if (h < 24)
								times.add((
										PrefUtils.usesAP(a) ?
												HelpUtils.formatTime(t, 2, a) :
												t
								));
						}
					}
					Log.e("TIMES SET CHECK: ", times.toString());
					checkTime(times);
					save("pref_time_t", titles);
					save("pref_time_v", times); 
					Log.e("TIMES SET: ", times.toString());
					if (!onstart) setPrefs();
				}
			} else if (!onstart && times != null && times.size() > 0) {
				Log.e("Set2", "setOnlyPrefs");
				titles 	= new ArrayList<String>(sp.getStringSet("pref_time_t", 
						new HashSet<String>()));
				setPrefs();
			} else if (times == null || times.size() < 1) {
				Log.e("Set2", "refreshData (not req)");
				setTimes(true);
			}
		}
		
		/**
		 * A changed lesson count resizes the list without recomputing the slots it keeps.
		 * Shrinking removes slots from the end. Growing resumes from the last kept time, for
		 * example times 8:00 and 9:00 with length 60 and count 4 add 10:00 and 11:00. With an
		 * empty list the first pass adds the start itself, since no step is taken at index 0.
		 */
		public void setTimesAfterCount() {
			a = getActivity();
			setLength();
			setBreaks();
			start = sp.getString("pref_time_start", "6:00");
			ev_c  = Integer.parseInt(sp.getString("pref_time_ev_count", "18"));

			if (titles == null || times == null) {
				titles 	= new ArrayList<String>();
				times 	= new ArrayList<String>();
			} 
			
			if (times.size() > ev_c) {
				while (times.size() > ev_c) {
					int i = times.size() - 1;
					if (times.size() > i)
						times.remove(i);
					
					if (titles.size() > i)
						titles.remove(i);
				}
			} else {
				String t;
				// The last time goes through formatTime mode 1 whatever the AM/PM setting is, so
				// it can be split on ':'.
				if (times.size() > 0)
					t = HelpUtils.formatTime(times.get(times.size() - 1), 1, a);
				else
					t = PrefUtils.usesAP(a) ?
							HelpUtils.formatTime(start, 1, a) :
							start;

				int h = Integer.parseInt(t.split(":")[0]);
				int m = Integer.parseInt(t.split(":")[1]);
				
				// Growing continues after the last slot kept, so existing slots are not added again.
				for (int i = times.size(); i < 18; i++) {
					if (i < ev_c) {
						if (i > 0) {
							int old = m;
							m += min + breaks;
							Log.e("TIMES SET: ", "old: " + old + "new: " + m 
									+ " " + min + " + " + breaks);
							while (m > 59) {
								m -= 60;
								h++;
							}

							t = format(h + ":" + m);
						}
						titles.add(getText(R.string.pref_time_single_t) + " " + (i+1));
						if (h < 24)
							times.add((
									PrefUtils.usesAP(a) ?
											HelpUtils.formatTime(t, 2, a) :
											t
							));
					}
				}
				checkTime(times);
				save("pref_time_t", titles);
				save("pref_time_v", times);
			} 
			// After either branch, the titles match the times kept: one "Lesson N" per slot.
			titles.clear();
			for (int i = 0; i < times.size(); i++)
				titles.add(getText(R.string.pref_time_single_t) + " " + (i+1));
			save("pref_time_t", titles);
			
			Log.e("TIMES SET: ", times.toString());
			setPrefs();
		}

		@SuppressWarnings("deprecation")
		private void setPrefs() {
			Log.e("Set2", "setPrefs from times: " + times.toString());
			for (int i = 0; i < 18; i++) {
				Preference myPref 	= 
						findPreference("pref_time_" + (i+1));
				if (i < times.size() && i < ev_c) {
					myPref.setSummary(
							getText(R.string.pref_time_single_s) + " " + times.get(i));
					
					myPref.setEnabled(true);
					myPref.setPersistent(true);
				} else {
					myPref.setEnabled(false);
					myPref.setPersistent(false);
				}
				// Copied into a final local so that the anonymous listener can capture it.
				final int j 	= i;
				myPref.setTitle(
						getText(R.string.pref_time_single_t) + " " + (i+1));
				
				myPref.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(
							Preference preference) {
						Bundle b = new Bundle();
						b.putString("tag", "t");
						b.putInt("which", 7);
						b.putInt("pref", j);
						
						PickTimeDialogFrag timeDia 	= 
								new PickTimeDialogFrag();
						timeDia.setArguments(b);
						timeDia.show(getFragmentManager(), "TIMEDIA");
						return true;
					}
				});
			}
		}

		/**
		 * i is zero-based, while the preference keys start at 1.
		 */
		public void onDiaSetPref(int i, String t) {
			Preference myPref 	= 
					findPreference("pref_time_" + (i+1));
			myPref.setSummary(t);
			
			setChangedTime(t, myPref);
		}
		
		/**
		 * Rebuilds the list from one edited lesson. The lesson number comes from the last word of
		 * the title, so "Lesson 3" gives 3 and the first two times are kept. The summary's time
		 * follows, then steps of length plus break until the hour reaches 24. For example, "14:00"
		 * with length 45 and break 5 adds 14:50, 15:40 and so on. The lesson count does not limit
		 * this list, but setPrefs shows only ev_c of it.
		 */
		private void setReT(Preference p) {
			String from			= p.getSummary() + "";
			ArrayList<String> tNew = new ArrayList<String>();
			String found		= p.getTitle() + "";
			String[] split		= found.split(" ");
			int to				= Integer.parseInt(split[split.length - 1]);
			
			for (int i = 1; i < to; i++)
				tNew.add(times.get(i-1));
			
			from 	= PrefUtils.usesAP(getActivity()) ?
					HelpUtils.formatTime(from, 1, getActivity()) :
					from;

			int h = Integer.parseInt(from.split(":")[0]);
			int m = Integer.parseInt(from.split(":")[1]);

			tNew.add(
					format(PrefUtils.usesAP(getActivity()) ?
					HelpUtils.formatTime(from, 2, getActivity()) :
					from));
			// A length and break of 0 would never reach 24, so then no later slot is added.
			while (h < 24 && min + breaks > 0) {
				m += min + breaks;
				while (m > 59) {
					m -= 60;
					h++;
				}
				from = h + ":" + m;
				if (PrefUtils.usesAP(getActivity()))
					from = HelpUtils.formatTime(from, 2, getActivity());

				from = format(from);
				tNew.add(from);
			}
			times.clear();
			times.addAll(tNew);
			checkTime(times);
			save("pref_time_t", titles);
			save("pref_time_v", times);
			setPrefs();
			Log.e("Set2", "changed T: " + times.toString());
		}
		
		/**
		 * The list rebuilt by setReT starts from the preference's summary, which onDiaSetPref has
		 * already set to t.
		 */
		public void setChangedTime(String t, Preference p) {
			changedTime 	= t;
			String found 	= p.getTitle() + "";
			String[] split	= found.split(" ");
			int i 			= Integer.parseInt(split[split.length - 1]);

			if (times == null) times = new ArrayList<String>();
			if (times.size() == 0)
				times.add(changedTime);
			else if (i < times.size())
				times.set(i, changedTime);

			setReT(p);
			setPrefs();
			setTimes(false);
		}
		
		/**
		 * Drops entries whose hour is outside 0–23 or minute outside 0–59 after formatTime mode 1;
		 * Integer.parseInt throws on a non-numeric part.
		 */
		private void checkTime(ArrayList<String> times) {
			for (int i = 0; i < times.size(); i++) {
				String[] hm = 
						HelpUtils.formatTime(times.get(i), 1, 
								(getActivity() != null ? getActivity() : a)).split(":");
				int h 	= Integer.parseInt(hm[0]);
				int m 	= Integer.parseInt(hm[1]);
				if (h < 0 || h > 23 || m < 0 || m > 59)
					times.remove(i);
			}
		}
		
		/**
		 * Stored as a HashSet, so order is lost; readers re-sort with sortTime and sortTitle.
		 */
		private void save(String key, ArrayList<String> aL) {
			SharedPreferences.Editor editor = sp.edit();
			Set<String> s = new HashSet<String>(aL);
			editor.putStringSet(key, s);
			editor.apply();
		}

		/**
		 * The listener is removed before the final save, so writing the lists here does not
		 * trigger a rebuild.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			PrefUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
			
			checkTime(times);
			save("pref_time_t", titles);
			save("pref_time_v", times);
		}

		@SuppressWarnings("deprecation")
		private void setupSimplePreferencesScreen() {
			addPreferencesFromResource(R.xml.preferences_times);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			Log.e("Set2", "PrefChanged");
				// Length, start and break changes regenerate the whole list, while a count change
				// goes to setTimesAfterCount, which keeps the slots that remain.
				if (key.equals("pref_time_hours")) {
					setLength();
					setTimes(true);
				}
				else if (key.equals("pref_time_start")) {
					setStart();
					setTimes(true);
				}
				else if (key.equals("pref_time_breaks")) {
					setBreaks();
					setTimes(true);
				}	
				else if (key.equals("pref_time_ev_count")) {setTimesAfterCount();}
		}
	}

	/**
	 * Week changes and connection callbacks need no handling on this screen, so their bodies are
	 * empty.
	 */
	@Override
	public void weekChanged() {
	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
