/*
 * Drives the app under Robolectric the way a user would. Each test starts the app through
 * AppStartTest and moves between screens with drawer rows. It fills forms and taps menus and list
 * rows, then checks the screens and the database, which it reads through a new DatabaseHelper.
 * Robolectric does not launch started activities on its own, so next and openDetailController take
 * the shadow's next started intent and build that activity. After nearly every tap, idle runs the
 * main looper so that posted work, dialogs and list refreshes complete before the next step.
 * Expected dates come from dateIn and lessons are placed by weekday offsets from today, so the
 * tests hold on any day.
 */
package ins.luk.projecttimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Exam;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.CreateTaskActivity;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;
import ins.luk.projecttimetable.ui.EditTaskActivity;
import ins.luk.projecttimetable.ui.ExamActivity;
import ins.luk.projecttimetable.ui.TaskViewActivity;
import ins.luk.projecttimetable.ui.TaskViewDetailActivity;

/**
 * Issue 5: tasks, exams and grading, each job followed from the app's start through its screens,
 * then the rules they rest on (next date of a lesson, grade from the grading list, average grade).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * Row positions in the navigation drawer as AppStartTest.clickDrawerRow counts them: the
     * recent overview, the Tasks screen and the Exams screen.
     */
    private static final int DRAWER_RECENT = 0, DRAWER_TASKS = 3, DRAWER_EXAMS = 4;

    @Test
    public void createTaskWithItsLesson() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        // Colour entry 0 and a single weekday two days ahead, so the task form filled from this
        // lesson should show dateIn(2) and the colour checked below.
        createLesson(overview, "Maths", 0, 2);
        Activity tasks = AppStartTest.clickDrawerRow(overview, DRAWER_TASKS);
        tasks.findViewById(R.id.fab).performClick();
        Activity form = next(tasks);
        assertTrue(form instanceof CreateTaskActivity);
        ((EditText) form.findViewById(R.id.adtName)).setText("Homework");
        ((EditText) form.findViewById(R.id.adtPlace)).setText("Room 1");
        ((EditText) form.findViewById(R.id.adtInfo)).setText("Page 12");
        pick(form, R.id.adt_type, "Exam");
        pick(form, R.id.adt_prio, "High");
        pick(form, R.id.adt_event, "Maths");
        // The time field must take over the lesson's stored time string exactly as the database
        // returns it.
        String lessonTime = db(form).getEventByName("Maths").getTime();
        assertEquals(lessonTime, text(form, R.id.adtT));
        // The lesson exists only on the weekday two days from today, so that is the nearest date
        // the form can fill in.
        assertEquals(dateIn(2), text(form, R.id.adtDate));
        // The swatch takes the lesson's colour, which is the first entry of the colour grid picked
        // in createLesson.
        assertEquals(Color.parseColor("#d40000"),
                ((ColorDrawable) form.findViewById(R.id.adt_color_bg).getBackground()).getColor());
        // Overrides the lesson's time through the picker; the saved task must then read 9:05, not
        // the lesson's time.
        form.findViewById(R.id.adtT).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving through the toolbar item finishes the form, which the next assertion relies on
        // before reading the database.
        menu(form, R.id.menu_create_event);
        assertTrue(form.isFinishing());

        List<Task> open = db(form).getAllTasks(false);
        assertEquals(1, open.size());
        // Task.toString lists name, date, time, type, place, info, priority number and the lesson
        // after ev:, and the picked priority High appears as 0 in this string.
        assertEquals("Homework, " + dateIn(2) + ", 9:05, Exam, Room 1, Page 12, 0, ev: Maths", open.get(0).toString());
        assertNotNull(row(list(AppStartTest.clickDrawerRow(overview, DRAWER_TASKS), 0), "Homework"));
        // The overview card of the (only) lesson counts the task; its detail lists it, and the
        // detail's button starts a new task for that lesson.
        Activity recent = AppStartTest.clickDrawerRow(AppStartTest.clickDrawerRow(overview, DRAWER_TASKS), DRAWER_RECENT);
        assertEquals("Maths", text(recent, R.id.card_title));
        assertEquals("1", text(recent, R.id.card_tasks_tv));
        recent.findViewById(R.id.card_view).performClick();
        Activity detail = next(recent);
        assertTrue(detail instanceof DayViewDetailActivity);
        ViewGroup block = detail.findViewById(R.id.tasks_block);
        // The block holds two children, and the task's row is the second one.
        assertEquals(2, block.getChildCount());
        assertEquals("Homework", ((TextView) block.getChildAt(1).findViewById(R.id.speaker_header)).getText().toString());
        // The detail's button must open a task form already bound to this lesson and to its next
        // date.
        detail.findViewById(R.id.add_schedule_button).performClick();
        Activity another = next(detail);
        assertEquals("Maths", text(another, R.id.adt_event));
        assertEquals(dateIn(2), text(another, R.id.adtDate));
        // With lesson colours shown, a row reused from a task without a lesson shows the colour.
        db(overview).createTask(new Task("Read", "1.1.2100", "8:00", "", "Task", "", 0, ""));
        // commit writes synchronously, so the Tasks screen built next already sees the setting.
        PreferenceManager.getDefaultSharedPreferences(overview).edit().putBoolean("showColorInTV", true).commit();
        ListView lv = list(AppStartTest.clickDrawerRow(overview, DRAWER_TASKS), 0);
        View r = null;
        // The loop asks for positions 0, 1, 0 and 1 after the headers and passes the previous row
        // back in as convertView. Each row is therefore rebuilt from the other task's view, and
        // the background image must turn visible or gone to match the row's own task.
        for (int i = 0; i < 4; i++) {
            r = lv.getAdapter().getView(lv.getHeaderViewsCount() + i % 2, r, lv);
            boolean lesson = "Homework".equals(((TextView) r.findViewById(R.id.slot_title)).getText().toString());
            assertEquals(lesson ? View.VISIBLE : View.GONE, r.findViewById(R.id.background_image).getVisibility());
        }
    }

    @Test
    public void tasksScreenTickMovesATaskBetweenOpenAndDone() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        createTask(overview, "Read", "Task");
        Activity tasks = AppStartTest.clickDrawerRow(overview, DRAWER_TASKS);
        TabLayout tabs = tasks.findViewById(R.id.tabLayout);
        // The tab labels fix which ViewPager page is which: 0 for open tasks, 1 for done ones.
        assertEquals("Open", tabs.getTabAt(0).getText().toString());
        assertEquals("Done", tabs.getTabAt(1).getText().toString());

        ((CheckBox) row(list(tasks, 0), "Read").findViewById(R.id.checkbox_id)).performClick();
        idle();
        assertEquals(1, db(tasks).getAllTasks(true).size());
        // Both pages are checked: the emptied open page's adapter reports one entry, and the task
        // is found ticked on the done page.
        assertEquals(1, list(tasks, 0).getAdapter().getCount());
        CheckBox box = (CheckBox) row(list(tasks, 1), "Read").findViewById(R.id.checkbox_id);
        assertTrue(box.isChecked());

        // Unticking on the done page must reverse the move, both in the database and on the open
        // page.
        box.performClick();
        idle();
        assertEquals(1, db(tasks).getAllTasks(false).size());
        assertEquals(1, list(tasks, 1).getAdapter().getCount());
        assertFalse(((CheckBox) row(list(tasks, 0), "Read").findViewById(R.id.checkbox_id)).isChecked());
    }

    @Test
    public void taskDetailMarksDoneGradesAnExamAndDeletes() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        // Only "Test" is an exam, so the detail's button behaves differently for it than for the
        // two plain tasks.
        createTask(overview, "Test", "Exam");
        createTask(overview, "Essay", "Task");
        createTask(overview, "Draft", "Task");

        Activity detail = openDetail(overview, 0, "Test");
        assertEquals("Test", text(detail, R.id.session_title));
        // createTask never picks a priority, so the detail shows the default.
        assertEquals("Priority: Normal", text(detail, R.id.prio));
        // On an open task the button marks it done, finishes the detail and starts
        // TaskViewActivity.
        detail.findViewById(R.id.add_schedule_button).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertEquals(TaskViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Test", db(overview).getAllTasks(true).get(0).getName());

        // No grading system yet: the user is told and sent to the Exams screen, which sets one.
        Activity done = openDetail(overview, 1, "Test");
        // On a done exam the button grades. With no grading system stored, it shows the toast and
        // starts ExamActivity instead.
        done.findViewById(R.id.add_schedule_button).performClick();
        idle();
        assertEquals(overview.getString(R.string.edit_grade_first), ShadowToast.getTextOfLatestToast());
        Activity exams = next(done);
        assertTrue(exams instanceof ExamActivity);
        // Entry 0 is the five-grade system 1 to 5 that the grade dialog below expects.
        setGradingSystem(exams, 0);

        // Grading works after the screen was recreated (rotation).
        ActivityController<TaskViewDetailActivity> again = openDetailController(overview, 1, "Test");
        // recreate destroys and rebuilds the detail as a configuration change would, so the grade
        // dialog must still work afterwards.
        again.recreate();
        idle();
        again.get().findViewById(R.id.add_schedule_button).performClick();
        idle();
        Dialog grade = ShadowDialog.getLatestDialog();
        RecyclerView grades = grade.findViewById(R.id.grade_rv);
        assertEquals(5, grades.getAdapter().getItemCount());
        // The second grade in the list is stored as grade 1, because an exam's grade is its
        // position in the grading list, counted from 0.
        grades.getChildAt(1).performClick();
        grade.findViewById(R.id.ok_button).performClick();
        idle();
        List<Exam> all = db(overview).getAllExams();
        assertEquals(1, all.size());
        assertEquals("Test", all.get(0).getName());
        assertEquals(1, all.get(0).getGrade());
        // Grading turns the done task into an Exam row and removes it from the tasks.
        assertTrue(db(overview).getAllTasks(true).isEmpty());

        // A done task that is no exam is deleted by the button; the menu deletes an open one.
        Activity essay = openDetail(overview, 0, "Essay");
        // The first press marks Essay done; pressing again on the done page deletes it, because it
        // is no exam.
        essay.findViewById(R.id.add_schedule_button).performClick();
        idle();
        openDetail(overview, 1, "Essay").findViewById(R.id.add_schedule_button).performClick();
        idle();
        assertTrue(db(overview).getAllTasks(true).isEmpty());
        Activity draft = openDetail(overview, 0, "Draft");
        // The delete item in the menu removes an open task straight away and finishes the detail.
        menu(draft, R.id.action_del_ev);
        assertTrue(draft.isFinishing());
        assertTrue(db(overview).getAllTasks(false).isEmpty());
    }

    @Test
    public void editTaskSavesTheChangedFields() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        createTask(overview, "Sheet 3", "Task");
        Activity detail = openDetail(overview, 0, "Sheet 3");
        menu(detail, R.id.menu_edit);
        Activity edit = next(detail);
        assertTrue(edit instanceof EditTaskActivity);
        assertEquals("Sheet 3", text(edit, R.id.adtName));
        ((EditText) edit.findViewById(R.id.adtName)).setText("Sheet 4");
        ((EditText) edit.findViewById(R.id.adtPlace)).setText("Library");
        // Low must show up as priority 2 in the saved task's string.
        pick(edit, R.id.adt_prio, "Low");
        pick(edit, R.id.adt_type, "Exam");
        edit.findViewById(R.id.adtDate).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 0 is January. The picker writes day and month unpadded, so the
        // date reads 5.1.2030.
        date.updateDate(2030, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu(edit, R.id.menu_create_event);
        assertTrue(edit.isFinishing());
        // The time 10:00 and the lesson "Event" were set neither here nor by createTask, so they
        // are whatever the saved task already carried.
        assertEquals("Sheet 4, 5.1.2030, 10:00, Exam, Library, , 2, ev: Event",
                db(overview).getAllTasks(false).get(0).toString());
    }

    @Test
    public void examsScreenShowsGradesAverageAndDeletes() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        // Entry 0 is the 1 to 5 system, so grade positions 0 and 1 show as "1" and "2".
        setGradingSystem(AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS), 0);
        String[] names = {"A", "B", "C"};
        // A gets the first grade and B and C the second, so the pie holds one exam at "1" and two
        // at "2".
        int[] grades = {0, 1, 1};
        for (String name : names) {
            createTask(overview, name, "Exam");
        }
        for (int i = 0; i < names.length; i++) {
            grade(overview, names[i], grades[i]);
        }
        Activity exams = AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS);
        assertEquals("3 exams", text(exams, R.id.exam_text));
        // The mean position is (0 + 1 + 1) / 3 ≈ 0.67, which rounds to 1 and is shown as that
        // grade, "2".
        assertEquals("2", text(exams, R.id.ag_text));
        assertPie(exams, Arrays.asList("1", "2"), 1f, 2f);

        ViewPager pager = exams.findViewById(R.id.viewpager);
        // Page 1 of the Exams pager holds the exam list, and the summary and pie are on page 0.
        pager.setCurrentItem(1, false);
        idle();
        RecyclerView list = exams.findViewById(R.id.exam_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.firstLine)).getText().toString());
        // A, graded at position 0, is the first row. Deleting it leaves only the two exams at "2".
        list.getChildAt(0).findViewById(R.id.delete_exam_button).performClick();
        idle();
        assertEquals(2, db(exams).getAllExams().size());
        assertEquals(2, list.getAdapter().getItemCount());
        pager.setCurrentItem(0, false);
        idle();
        assertEquals("2 exams", text(exams, R.id.exam_text));
        assertPie(exams, Arrays.asList("2"), 2f);
    }

    @Test
    public void gradingSystemPresetAndCustomList() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        Activity exams = AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS);
        // With nothing stored the editor shows 1-5; Back leaves it, and it opens once again.
        menu(exams, R.id.menu_edit_gradesystem);
        // With nothing stored, the editor opens on the first spinner entry.
        assertEquals(0, ((Spinner) exams.findViewById(R.id.gradesys_spinner)).getSelectedItemPosition());
        exams.onBackPressed();
        idle();
        // After Back the confirm item is hidden again, so the editor can be opened once more from
        // the menu.
        assertFalse(((Toolbar) exams.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_edit_confirm).isVisible());
        // Entry 2 stores the six letters joined by %, and confirming removes the editor from
        // root_container.
        setGradingSystem(exams, 2);
        assertEquals(0, ((ViewGroup) exams.findViewById(R.id.root_container)).getChildCount());
        assertEquals("A%B%C%D%E%F", pref(exams, "pref_grading_sys_a"));
        createTask(overview, "Oral", "Exam");
        // Position 2 in the letter system is C, stored as grade 2.
        grade(overview, "Oral", 2);
        assertEquals(2, db(overview).getAllExams().get(0).getGrade());

        // The overview's edit button opens the editor on the saved system; Custom starts from the stored list.
        exams = AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS);
        exams.findViewById(R.id.edit_button).performClick();
        idle();
        Spinner spinner = exams.findViewById(R.id.gradesys_spinner);
        // The overview's edit button reopens the editor on the stored entry, here the letter
        // system.
        assertEquals(2, spinner.getSelectedItemPosition());
        // Entry 3 is Custom, whose rows start as the six stored letters.
        spinner.setSelection(3);
        idle();
        RecyclerView rows = exams.findViewById(R.id.gradesys_list);
        assertEquals(6, rows.getAdapter().getItemCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.gradesys_edit)).setText("A+");
        // The row's own button applies the edited text to that row of the list before it is
        // confirmed.
        rows.getChildAt(0).findViewById(R.id.gradesys_button).performClick();
        idle();
        menu(exams, R.id.menu_edit_confirm);
        assertEquals("A+%B%C%D%E%F", pref(exams, "pref_grading_sys_a"));
        // Once the custom list is confirmed, the stored grading-system number reads -1.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(exams).getInt("pref_grading_sys", 0));
        createTask(overview, "Paper", "Exam");
        // Position 0 is now A+, so the pie counts Paper under A+ and the earlier exam Oral under
        // C, one each.
        grade(overview, "Paper", 0);
        assertPie(AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS), Arrays.asList("A+", "C"), 1f, 1f);

        // A stored list of blank grades reads back empty: Custom's add button still adds a row.
        PreferenceManager.getDefaultSharedPreferences(overview).edit().putString("pref_grading_sys_a", "%").commit();
        exams = AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS);
        menu(exams, R.id.menu_edit_gradesystem);
        ((Spinner) exams.findViewById(R.id.gradesys_spinner)).setSelection(3);
        idle();
        // Even starting from an empty list, the add button yields exactly one row.
        exams.findViewById(R.id.gradesys_button_add).performClick();
        assertEquals(1, ((RecyclerView) exams.findViewById(R.id.gradesys_list)).getAdapter().getItemCount());
        // Confirming Custom while that list is empty stores an empty list.
        exams.onBackPressed();
        idle();
        menu(exams, R.id.menu_edit_gradesystem);
        ((Spinner) exams.findViewById(R.id.gradesys_spinner)).setSelection(3);
        idle();
        menu(exams, R.id.menu_edit_confirm);
        // Confirming Custom with no rows overwrites the stored list with an empty string.
        assertEquals("", pref(exams, "pref_grading_sys_a"));
    }

    @Test
    public void nextDateOfALessonFollowsTheWeekday() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        // Colour -1 skips the colour dialog in createLesson, and each lesson sits on the given
        // weekdays ahead.
        createLesson(overview, "Today", -1, 0);
        createLesson(overview, "Tomorrow", -1, 1);
        createLesson(overview, "Later", -1, 4);
        createLesson(overview, "Twice", -1, 5, 2);
        // A lesson on today's weekday gives a date one week ahead, not today.
        assertEquals(dateIn(7), nextDateFor(overview, "Today"));
        assertEquals(dateIn(1), nextDateFor(overview, "Tomorrow"));
        assertEquals(dateIn(4), nextDateFor(overview, "Later"));
        // With weekdays 5 and 2 ahead, the nearest one wins whatever order the days were added in.
        assertEquals(dateIn(2), nextDateFor(overview, "Twice"));
    }

    @Test
    public void gradeFromTheGradingListAndAverageGrade() {
        String[] letters = {"A", "B", "C", "D", "E", "F"};
        // calcGrade returns the grade's position in the list; "C" is third among the letters, so
        // it gives 2.
        assertEquals(2, Exam.calcGrade("C", letters));
        assertEquals(0, Exam.calcGrade("1", new String[]{"1", "2", "3", "4", "5"}));
        // A grade not in the list gives -1.
        assertEquals(-1, Exam.calcGrade("G", letters));

        // The average is the mean grade position, rounded, shown as that grade.
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        // Entry 2 is the letter system A to F.
        setGradingSystem(AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS), 2);
        DatabaseHelper db = db(overview);
        // Three exams at positions 0, 0 and 1 give a mean of 1/3, which rounds to 0, shown as "A".
        for (int g : new int[]{0, 0, 1}) {
            db.createExam(new Exam("E" + g, "1.1.2030", "10:00", "", "", "Event", g));
        }
        assertEquals("A", text(AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS), R.id.ag_text));
        // Adding two exams at position 3 makes the mean (0 + 0 + 1 + 3 + 3) / 5 = 1.4, which
        // rounds to 1, shown as "B".
        for (int g : new int[]{3, 3}) {
            db.createExam(new Exam("E" + g, "1.1.2030", "10:00", "", "", "Event", g));
        }
        Activity exams = AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS);
        assertEquals("B", text(exams, R.id.ag_text));
        // Pie labels come only from grades that occur, in position order, each with its exam
        // count.
        assertPie(exams, Arrays.asList("A", "B", "D"), 2f, 1f, 2f);

        // After a switch to fewer grades, an exam graded F has no grade in 1-5 and is left out.
        db.createExam(new Exam("E5", "1.1.2030", "10:00", "", "", "Event", 5));
        setGradingSystem(exams, 0);
        exams = AppStartTest.clickDrawerRow(overview, DRAWER_EXAMS);
        // Under 1 to 5, position 5 has no grade, so the average stays 1.4 → 1 over the other five
        // and shows as "2", and the pie relabels positions 0, 1 and 3 as 1, 2 and 4.
        assertEquals("2", text(exams, R.id.ag_text));
        assertPie(exams, Arrays.asList("1", "2", "4"), 2f, 1f, 2f);
    }

    // ---- helpers: the user's steps ----

    /** From a screen with the multi-FAB, creates a lesson on the given days from today (colour 0 if asked). */
    private static void createLesson(Activity from, String name, int color, int... daysAhead) {
        // The FAB opens the multi-FAB menu; the first entry's button opens the lesson form.
        from.findViewById(R.id.fab).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) from.findViewById(R.id.rec_multi_fabs)).getChildAt(0);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        Activity form = next(from);
        ((EditText) form.findViewById(R.id.adName)).setText(name);
        if (color >= 0) {
            form.findViewById(R.id.color_button).performClick();
            idle();
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
            // Clicks grid position `color` with a view from the grid's own adapter, as a tap on
            // that swatch would.
            grid.performItemClick(grid.getAdapter().getView(color, null, grid), color, color);
            idle();
        }
        ViewPager pager = form.findViewById(R.id.ad_ev_view_pager);
        for (int ahead : daysAhead) {
            // Pages run from Sunday at 0 because DAY_OF_WEEK counts Sunday as 1. For example, on a
            // Tuesday (3) two days ahead gives (3 - 1 + 2) % 7 = 4, Thursday's page. Offsets here
            // are never negative.
            pager.setCurrentItem((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + ahead) % 7, false);
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // ViewPager children are not in page order, so the page shown is the child whose
                // left edge equals the current scroll position.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    // Tapping the ad_day view of the visible page is the step that puts the lesson
                    // on that weekday in these tests.
                    pager.getChildAt(i).findViewById(R.id.ad_day).performClick();
                    idle();
                    break;
                }
            }
        }
        menu(form, R.id.menu_create_event);
        assertTrue(form.isFinishing());
    }

    /** Tasks screen, its FAB, a title and a type, save. */
    private static void createTask(Activity overview, String name, String type) {
        // Creates a task with no lesson, place or priority; only the title and type are set.
        Activity tasks = AppStartTest.clickDrawerRow(overview, DRAWER_TASKS);
        tasks.findViewById(R.id.fab).performClick();
        Activity form = next(tasks);
        ((EditText) form.findViewById(R.id.adtName)).setText(name);
        pick(form, R.id.adt_type, type);
        menu(form, R.id.menu_create_event);
        assertTrue(form.isFinishing());
    }

    /** The Exams screen's menu opens the editor; picks a spinner entry and confirms. */
    private static void setGradingSystem(Activity exams, int entry) {
        // Spinner entries as used here: 0 is 1 to 5, 2 is the letters A to F and 3 is Custom.
        menu(exams, R.id.menu_edit_gradesystem);
        ((Spinner) exams.findViewById(R.id.gradesys_spinner)).setSelection(entry);
        idle();
        menu(exams, R.id.menu_edit_confirm);
    }

    /** Marks an open exam task done in its detail, opens it again from "done" and grades it. */
    private static void grade(Activity overview, String name, int position) {
        // An exam can only be graded from the done page, so it is first marked done from the open
        // page.
        openDetail(overview, 0, name).findViewById(R.id.add_schedule_button).performClick();
        idle();
        openDetail(overview, 1, name).findViewById(R.id.add_schedule_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.grade_rv)).getChildAt(position).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
    }

    /** The date CreateTaskActivity fills in when opened from the lesson's detail button. */
    private static String nextDateFor(Activity from, String lesson) {
        // Builds the task form directly with the extra the lesson detail's button passes, the
        // lesson's name under "task_ev", so the filled-in date can be read without the detail
        // screen.
        Activity form = Robolectric.buildActivity(CreateTaskActivity.class,
                new Intent(from, CreateTaskActivity.class).putExtra("task_ev", lesson)).setup().get();
        return text(form, R.id.adtDate);
    }

    private static Activity openDetail(Activity overview, int page, String title) {
        // Kept apart from openDetailController for tests that need only the activity, not
        // recreate.
        return openDetailController(overview, page, title).get();
    }

    private static ActivityController<TaskViewDetailActivity> openDetailController(Activity overview, int page, String title) {
        Activity tasks = AppStartTest.clickDrawerRow(overview, DRAWER_TASKS);
        // Tapping a row only records the start of the detail, which is then built from that exact
        // intent.
        row(list(tasks, page), title).performClick();
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        ActivityController<TaskViewDetailActivity> c = Robolectric.buildActivity(TaskViewDetailActivity.class, intent).setup();
        idle();
        return c;
    }

    // ---- helpers: looking at screens ----

    private static void idle() {
        // The main looper is paused under Robolectric; this runs every task due within the next
        // simulated second, including posted dialog and list updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity a) {
        // Fails at once when the last action started no activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        try {
            // Builds whatever class the intent names and runs it through setup, so the returned
            // screen has been created, started and resumed.
            Activity n = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
            idle();
            return n;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects an item of the activity's own toolbar menu, as a tap on it does. */
    private static void menu(Activity a, int id) {
        Toolbar bar = a.findViewById(R.id.toolbar_actionbar);
        // Feature id 0 is the options panel; the item must exist in the toolbar's inflated menu,
        // or a null item is passed.
        a.onMenuItemSelected(0, bar.getMenu().findItem(id));
        idle();
    }

    /** Taps the field and the item with the given text in the list dialog it opens. */
    private static void pick(Activity a, int field, String item) {
        a.findViewById(field).performClick();
        idle();
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so the adapter's item must print as the
            // visible label; a missing label fails the test.
            if (item.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The task list of a tab: 0 open, 1 done. */
    private static ListView list(Activity tasks, int page) {
        ViewPager pager = tasks.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            // Pages are found by position, not child order: page 1 starts one pager width right of
            // the scroll position. This only works while the page is laid out beside the current
            // one.
            if (p.getLeft() == pager.getScrollX() + page * pager.getWidth()) {
                return p.findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static View row(ListView lv, String title) {
        // Only rows currently laid out as ListView children are searched; a title scrolled off
        // screen is not found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.slot_title);
            if (t != null && title.equals(t.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void assertPie(Activity exams, List<String> labels, float... counts) {
        PieData data = ((PieChart) exams.findViewById(R.id.chart1)).getData();
        // Labels and values are both compared in order, so the pie must list grades in the same
        // order as the expected labels.
        assertEquals(labels, data.getXVals());
        List<Float> values = new ArrayList<>();
        for (Entry e : data.getDataSet().getYVals()) {
            values.add(e.getVal());
        }
        List<Float> expected = new ArrayList<>();
        for (float c : counts) {
            expected.add(c);
        }
        assertEquals(expected, values);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String pref(Activity a, String key) {
        return PreferenceManager.getDefaultSharedPreferences(a).getString(key, null);
    }

    private static DatabaseHelper db(Activity a) {
        // A new helper on each call over the app's same database, so reads see what the screens
        // just wrote.
        return new DatabaseHelper(a);
    }

    private static String dateIn(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Day and month are zero-padded. Calendar.add carries over month and year ends, so 30
        // January plus 2 gives 01.02 of that year.
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }
}
