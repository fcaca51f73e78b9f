/*
 * Tests the rank tab and the personal pages it opens: teachers ranked on one list, students on the
 * other, and the pages of both. Every test starts from a server seeded afresh by
 * AppDriver.restartServer(), then creates readings, attempts, marks, lauds, sign-ups and mini
 * lessons through the users' own server calls before the student opens the rank tab. The helpers
 * wait for list rows, read the user names of the rows, scroll lists and pages, and read the record
 * count shown on a page. Results are checked through view texts, started activities, chart data,
 * dialogs and toasts.
 */
package com.elberel.saylan;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseDetailActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeAllCourseActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.dialog.TopicSelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rank tab and the personal pages: teachers ranked by talk time, students by
 * attempts. Each test makes its readings, attempts, marks, medals and mini lessons first through
 * the users' own calls to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /** A stand-in seeded afresh: other tests of this JVM add attempts and readings to it. */
    @Before
    public void seededServer() {
        // The server is restarted before each test so that rows and counts left by other tests
        // cannot change rankings or page sizes.
        AppDriver.restartServer();
    }

    @Test
    public void rankTabRanksTeachersAndStudentsAndARowOpensThatPersonsPage() throws Exception {
        // Two readings by the teacher; the new student attempts both and the logged-in student
        // one, so the new student ranks first.
        long a = john().postReading(201), b = john().postReading(202);
        AppDriver.signUp("8613800000002", "Mei", "student456", false);
        AppDriver.Other mei = new AppDriver.Other("8613800000002", "student456");
        mei.attempt(a);
        mei.attempt(b);
        lin().attempt(a);
        Activity main = rankTab();
        assertEquals(Arrays.asList("John"), names(main, R.id.listview_best_teacher));
        AppDriver.click(main, R.id.rb_student);
        waitRows(main, R.id.listview_active_student);
        // Only the first two names are compared, as other seeded students may follow them.
        assertEquals(Arrays.asList("Mei", "Lin"), names(main, R.id.listview_active_student).subList(0, 2));
        AppDriver.screenshot(main, new File("target/rank/students.png"));

        // Row 1 is the second-ranked student, whose page must show that name.
        Activity student = AppDriver.follow(AppDriver.clickRow(main, R.id.listview_active_student, 1), 2000);
        assertEquals(PersonalPageActivity.class, student.getClass());
        assertTrue(AppDriver.waitFor(() -> "Lin".equals(text(student, R.id.tv_username)), 5000));

        AppDriver.click(main, R.id.rb_teacher);
        // Teacher rows open PersonalPageNativeAcitivity rather than the student page class.
        Activity teacher = AppDriver.follow(AppDriver.clickRow(main, R.id.listview_best_teacher, 0), 2000);
        assertEquals(PersonalPageNativeAcitivity.class, teacher.getClass());
        assertTrue(AppDriver.waitFor(() -> "John".equals(text(teacher, R.id.tv_username)), 5000));
    }

    @Test
    public void studentPageShowsTheAttemptsAndTheLevelCharts() throws Exception {
        AppDriver.Other john = john(), lin = lin();
        long first = lin.attempt(john.postReading(101)), second = lin.attempt(john.postReading(102));
        john.mark(first, 80);
        john.mark(second, 90);
        Activity main = rankTab();
        AppDriver.click(main, R.id.rb_student);
        waitRows(main, R.id.listview_active_student);
        // The row is picked by the user name it shows, not by its position.
        Activity page = AppDriver.follow(AppDriver.clickRow(main, R.id.listview_active_student, "Lin"), 2000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("At the market"), 5000));
        List<String> texts = AppDriver.texts(page);
        // The page lists both readings' titles, and its records tab counts exactly the two
        // attempts.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lin", "Meeting a neighbour")) && recordings(texts) == 2);
        scrollToTabs(page);
        AppDriver.screenshot(page, new File("target/rank/student_records.png"));

        AppDriver.click(page, R.id.tab_learn_level);
        LineChartView score = page.findViewById(R.id.line_chart_score);
        assertTrue(AppDriver.waitFor(() -> score != null && !score.getData().isEmpty(), 5000));
        // Lin's first two marks, 80 and 90, on the 0-5 scale
        assertEquals(4.0f, score.getData().get(0).getValue(0), 0.01f);
        assertEquals(4.5f, score.getData().get(0).getValue(1), 0.01f);
        AppDriver.idle(1000);
        AppDriver.screenshot(page, new File("target/rank/student_level.png"));
    }

    @Test
    public void teacherPageShowsCoursesTabsAndOpensTheCallDialog() throws Exception {
        AppDriver.Other john = john(), lin = lin();
        long reading = john.postReading(301);
        john.mark(lin.attempt(reading), 80);
        // The student lauds the teacher's reading through a GET call with its base-36 id.
        lin.send("GET", "/pipes/oral/record/laud/" + Long.toString(reading, 36), null);
        john.postMiniCourse("Small talk");
        Activity main = rankTab();
        Activity page = AppDriver.follow(AppDriver.clickRow(main, R.id.listview_best_teacher, 0), 2000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("Opening a meeting"), 5000));
        List<String> texts = AppDriver.texts(page);
        // Besides the name and the course, the page shows the teacher's category labels and a mini
        // lesson count of 1.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("John", "日常会话", "求职面试",
                "Small talk", "Mini lessons: 1")) && recordings(texts) == 1);
        AppDriver.screenshot(page, new File("target/rank/teacher.png"));

        AppDriver.click(page, R.id.tab_weike);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page.findViewById(R.id.fl_container)).contains("Small talk"), 5000));
        ((ViewGroup) page.findViewById(R.id.ll_line1)).getChildAt(0).performClick();
        Activity lesson = AppDriver.follow(page, 1000);
        assertEquals(MiniCourseDetailActivity.class, lesson.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(lesson).contains("Small talk"), 5000));
        assertTrue(!lesson.isFinishing());

        AppDriver.click(page, R.id.tab_medal);
        // The medal grid is rebuilt when its tab is clicked, so it is looked up again on each poll
        // until it holds exactly one entry.
        assertTrue(AppDriver.waitFor(() -> {
            GridLayout grid = page.findViewById(R.id.gridlayout);
            return grid != null && grid.getChildCount() == 1;
        }, 5000));
        assertTrue(AppDriver.texts(page.findViewById(R.id.gridlayout)).contains("Lin"));
        scrollToTabs(page);
        AppDriver.screenshot(page, new File("target/rank/teacher_medals.png"));

        AppDriver.click(page, R.id.tv_all_course);
        // Only the intent is checked; no activity is built from it.
        assertEquals(NativeAllCourseActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        AppDriver.click(page, R.id.btn_call);
        // The call button shows TopicSelectDialog under its class name as the fragment tag.
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag(TopicSelectDialog.class.getName());
        assertNotNull(dialog);
        // John's topics, from his user detail: the top categories
        assertTrue(AppDriver.texts(dialog.getDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Children", "Interview")));
    }

    @Test
    public void aTeacherWithoutMedalsShowsTheEmptyText() {
        Activity main = rankTab();
        // With a fresh server and no lauds, the teacher's medal tab shows its grid together with
        // the empty text.
        Activity page = AppDriver.follow(AppDriver.clickRow(main, R.id.listview_best_teacher, 0), 2000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("John"), 5000));
        AppDriver.click(page, R.id.tab_medal);
        assertTrue(AppDriver.waitFor(() -> {
            View medals = page.findViewById(R.id.fl_container);
            return medals.findViewById(R.id.gridlayout) != null && medals.findViewById(R.id.tv_empty).isShown();
        }, 5000));
    }

    @Test
    public void aUserTheServerDoesNotKnowShowsTheErrorAndItsMessage() {
        Activity main = AppDriver.login("13800000001", "student123");
        // 987654 is an id the server has no user for.
        PersonalPageActivity.openThis(main, 987654);
        Activity page = AppDriver.follow(main, 1000);
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("This user does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.texts(page).contains(page.getString(R.string.tx_load_failed_retry)));
        // The pull-to-refresh frame stays hidden while the retry text is shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.fl_ptr).getVisibility());
    }

    @Test
    public void aTeachersPageOfflineShowsTheNetworkMessage() {
        Activity main = rankTab();
        // With the server stopped, the page's requests fail; the wait is 30 s to let the network
        // error surface.
        AppDriver.server().stop();
        try {
            Activity page = AppDriver.follow(AppDriver.clickRow(main, R.id.listview_best_teacher, 0), 2000);
            assertEquals(PersonalPageNativeAcitivity.class, page.getClass());
            assertTrue(AppDriver.waitFor(() -> page.getString(R.string.tx_net_exception).equals(ShadowToast.getTextOfLatestToast()), 30000));
            assertTrue(AppDriver.texts(page).contains(page.getString(R.string.txt_nonet_retry)));
        } finally {
            // The server is restarted even when an assertion fails, so the following tests find it
            // running.
            AppDriver.restartServer();
        }
    }

    @Test
    public void afterAPullTheStudentRankingStillLoadsItsLastPage() {
        // more than a page of students: 22 register as the app does, ranked last (no attempts, newest)
        for (int i = 1; i <= 22; i++) {
            // Phones follow the pattern, for example i = 7 gives "8613900000007"; 22 new students
            // plus the seeded ones exceed one page of 20.
            AppDriver.signUp(String.format("86139000000%02d", i), "Pupil " + i, "pupil123", false);
        }
        Activity main = rankTab();
        AppDriver.click(main, R.id.rb_student);
        ListView list = main.findViewById(R.id.listview_active_student);
        // The first load shows exactly 20 rows, so "Pupil 22" can arrive only from the next page.
        assertTrue(AppDriver.waitFor(() -> names(main, R.id.listview_active_student).size() == 20, 5000));
        scrollToEnd(list);
        assertTrue(AppDriver.waitFor(() -> names(main, R.id.listview_active_student).contains("Pupil 22"), 5000));
        // back at the top, the pull's refresh, at once (the header's slide would not end under
        // Robolectric's clock)
        list.setSelection(0);
        AppDriver.idle(100);
        ((PtrFrameLayout) main.findViewById(R.id.ptr_active_student)).autoRefresh(true, 0);
        assertTrue(AppDriver.waitFor(() -> names(main, R.id.listview_active_student).size() == 20, 5000));
        scrollToEnd(list);
        assertTrue(AppDriver.waitFor(() -> names(main, R.id.listview_active_student).contains("Pupil 22"), 5000));
        // Once the last page is in, the loading-more footer text must be gone.
        assertFalse(AppDriver.texts(list).contains(main.getString(R.string.tx_loading_more)));
    }

    /** Flings the list to its last row; it comes to rest there. */
    private static void scrollToEnd(ListView list) {
        // Scrolls to the last row loaded so far, which makes the list ask for the next page; two
        // seconds of idle let the scroll finish.
        list.smoothScrollToPosition(list.getCount() - 1);
        AppDriver.idle(2000);
    }

    private static AppDriver.Other john() {
        // Server-side session of the teacher, used to post readings, marks and mini lessons.
        return new AppDriver.Other("12025550100", "teacher123");
    }

    private static AppDriver.Other lin() {
        // Server-side session of the logged-in student, used to make attempts and lauds.
        return new AppDriver.Other("8613800000001", "student123");
    }

    /** A student logs in and opens the rank tab; the teachers' list has loaded. */
    private static Activity rankTab() {
        Activity main = AppDriver.login("13800000001", "student123");
        assertEquals(MainActivity.class, main.getClass());
        ((MainActivity) main).tabbar_common.getTabView(1).performClick();
        AppDriver.idle(0);
        waitRows(main, R.id.listview_best_teacher);
        return main;
    }

    private static void waitRows(Activity activity, int listId) {
        assertTrue(AppDriver.waitFor(() -> {
            ListView list = activity.findViewById(listId);
            // The list counts as loaded once it has an adapter and at least one UserDetail row.
            return list != null && list.getAdapter() != null && !names(activity, listId).isEmpty();
        }, 5000));
    }

    private static List<String> names(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows of other types are skipped, so the result holds user names only.
            if (row instanceof UserDetail) names.add(((UserDetail) row).username);
        }
        return names;
    }

    /** Scrolls the page so that its tabs are at the top, for the pictures. */
    private static void scrollToTabs(Activity page) {
        View tabs = page.findViewById(R.id.personal_tab);
        // Walks up from the tab strip to the nearest ScrollView, then scrolls it by the strip's
        // top offset.
        View scroll = (View) tabs.getParent();
        while (!(scroll instanceof ScrollView)) scroll = (View) scroll.getParent();
        scroll.scrollTo(0, tabs.getTop());
        AppDriver.idle(100);
    }

    private static String text(Activity activity, int id) {
        // Assumes the id names a TextView on the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The count of the records tab; other tests of this JVM may have added attempts and readings to the stand-in. */
    private static int recordings(List<String> texts) {
        for (String t : texts) {
            // Returns the number after the "Recordings: " label, or -1 if no text has it, which
            // fails the count checks.
            if (t.startsWith("Recordings: ")) return Integer.parseInt(t.substring("Recordings: ".length()));
        }
        return -1;
    }
}
