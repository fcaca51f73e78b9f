/*
 * Robolectric tests that drive the main screen through AppDriver: they log in, wait for background
 * loads with waitFor or idle, then inspect fragments, list rows and the intents the activity
 * starts. Server data for the home pages is seeded first through AppDriver.Other clients, and the
 * login comes after, so the first load already sees it. The version check is steered by the
 * saylan.latest.* system properties. Helpers at the end find the visible fragment, a ViewPager's
 * page lists and typed adapter rows, and take started activities from the shadow's queue one at a
 * time.
 */
package com.elberel.saylan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elberel.saylan.model.Stuthing;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oto.OtocoursePurchaseEntity;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.service.ApkdownLoadService;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.materialhouse.MaterialHouseActivity;
import com.elberel.saylan.ui.activity.message.NotificationActivity;
import com.elberel.saylan.ui.activity.oneonone.CategoryAcitivity;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailNativeActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeOneononeActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.fragment.mainpage.FirstPageCourseFragment;
import com.elberel.saylan.ui.fragment.mainpage.FirstPageStudentFragment;
import com.elberel.saylan.ui.fragment.mainpage.FirstPageTeacherFragment;
import com.elberel.saylan.ui.fragment.mainpage.MineStudentFragment;
import com.elberel.saylan.ui.fragment.mainpage.TeacherFollowTalkFragment;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, the student and teacher home pages, the version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs both before and after every test, so no test inherits or leaves behind upgrade
     * properties; with them cleared the check reports the current version as latest, which the
     * up-to-date test relies on.
     */
    @Before
    @After
    public void loggedOutAndCurrentVersion() {
        System.clearProperty("saylan.latest.vercode");
        System.clearProperty("saylan.latest.vername");
        System.clearProperty("saylan.latest.force");
    }

    @Test
    public void tabsShowTheirFragmentAndASecondBackExits() {
        // login returns the activity shown after sign-in, and the cast expects that to be the main
        // screen.
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "student123");
        View container = main.findViewById(R.id.fl_container);
        // Layout rule: the tab bar's top is at or below the container's bottom, so the tabs never
        // cover the fragment area.
        assertTrue("tab bar below the fragments", main.tabbar_common.getTop() >= container.getBottom());
        // shown() also fails if more than one fragment is visible, so a tab that shows without
        // hiding the others is caught here.
        Fragment home = shown(main);
        assertTrue(home instanceof FirstPageStudentFragment);
        // (the rank tab, index 1, shows RankListFragment the same way)
        tab(main, 2);
        assertTrue(shown(main) instanceof MineStudentFragment);
        // Switching tabs hides the home fragment rather than removing it, which is why returning
        // to tab 0 gives back the very same instance.
        assertTrue(home.isHidden());
        tab(main, 0);
        assertSame("the same home page comes back", home, shown(main));

        // The first back press only shows the exit hint and keeps the activity alive; only the
        // second one, right after it, finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.tx_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterARotationOnlyTheHomeTabShows() {
        AppDriver.login("13800000001", "student123");
        // A second MainActivity built through its full lifecycle, so the test holds a controller
        // that can recreate it.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        tab(rotated.get(), 2);
        // recreate() tears the activity down and rebuilds it as a configuration change would; the
        // restored fragments must end with only the home tab visible, although the Me tab was
        // chosen before.
        rotated.recreate();
        AppDriver.idle(100);
        assertTrue(shown(rotated.get()) instanceof FirstPageStudentFragment);
    }

    /** John reads three themes and Lin tries the first, through their own calls: the home's readings. */
    private static void readings() {
        // Each Other is a separate client with its own session; postReading returns the new
        // reading's id, which attempt takes, so exactly the theme 202 reading gets an answer.
        AppDriver.Other john = new AppDriver.Other("12025550100", "teacher123");
        new AppDriver.Other("8613800000001", "student123").attempt(john.postReading(202));
        john.postReading(101);
        john.postReading(301);
    }

    @Test
    public void studentHomeShowsBannerCategoriesTeachersTopicsAndReadings() {
        // Seeded before login so the home list has at least three readings on its first load.
        readings();
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "student123");
        ListView list = main.findViewById(R.id.lv_content);
        // waitFor polls the condition until it holds or the timeout in milliseconds passes,
        // returning which; rows keeps only OralRecord items, so list headers are not counted.
        assertTrue(AppDriver.waitFor(() -> rows(list, OralRecord.class).size() >= 3, 5000));
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Children", "Study abroad", "Career", "Culture", "Interview", "John", "Ordering food", "At the airport")));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_dot_container)).getChildCount());
        // the most answered reading first
        OralRecord first = rows(list, OralRecord.class).get(0);
        // Only the theme 202 reading was attempted, so a reply count of at least one proves that
        // reading sorted to the top.
        assertTrue(first.replys >= 1);

        // Each assertOpens clicks, then takes the next started activity from the queue, so clicks
        // and checks must stay in the same order.
        assertOpens(main, R.id.ll_career, CategoryAcitivity.class);
        assertOpens(main, R.id.iv_native_oneonone_more, NativeOneononeActivity.class);
        ((ViewGroup) main.findViewById(R.id.rvp_banner)).getChildAt(0).performClick();
        // The banner opens a web page on the local server; the extras are matched as text because
        // the key is not named here.
        assertTrue(nextStarted(main, CommonWebappActivity.class).getExtras().toString().contains("http://127.0.0.1:"));
        child(main, R.id.ll_active_native_content, 0).performClick();
        // The first active teacher's entry must carry user id 10002 to the personal page.
        assertEquals(10002, nextStarted(main, PersonalPageNativeAcitivity.class)
                .getIntExtra("TAG_USERID", 0));
        child(main, R.id.ll_topic_content, 0).performClick();
        assertTrue(nextStarted(main, CommonWebappActivity.class).getExtras().toString().contains("/oral/topic-1.html"));
        // Rows start after the header views, so the first reading's position is
        // getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(first.oralid, nextStarted(main, RankingDetailActivity.class).getLongExtra(RankingDetailActivity.ORAL_ID, 0));
        assertOpens(main, R.id.tv_titlebar_right, MaterialHouseActivity.class);
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // The bell has no id on this toolbar, so every ImageButton child is clicked and the next
        // started activity must be the notifications page.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick(); // the bell
        }
        nextStarted(main, NotificationActivity.class);
    }

    @Test
    public void aHomeReadingOpensItsPageWithItsThemesGrade() {
        new AppDriver.Other("12025550100", "teacher123").postReading(202); // "Ordering dinner", grade 80
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "student123");
        ListView list = main.findViewById(R.id.lv_content);
        assertTrue(AppDriver.waitFor(() -> !rows(list, OralRecord.class).isEmpty(), 5000));
        // Walks from the first row after the headers until the title matches, since other readings
        // may be listed before it.
        int at = list.getHeaderViewsCount();
        while (!"Ordering dinner".equals(((OralRecord) list.getItemAtPosition(at)).title)) at++;
        list.performItemClick(null, at, 0);
        // open turns the captured intent into a running activity the test can inspect.
        Activity page = AppDriver.open(nextStarted(main, RankingDetailActivity.class));
        // The pull-to-refresh frame becoming visible marks the loaded page; loading it can take up
        // to 8 seconds.
        assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.framelayout_ptr_claissic).isShown(), 8000));
        assertTrue(AppDriver.texts(page).contains("Ordering dinner"));
        // The theme's grade of 80 must show as progress 4 on the difficulty bar.
        assertEquals(4, ((android.widget.RatingBar) page.findViewById(R.id.material_difficulty_degree)).getProgress());
    }

    @Test
    public void eachCategoryTileOpensItsOwnCategory() {
        // A fresh server with no readings, so each category page lists only its own content.
        AppDriver.restartServer(); // no reading yet
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "student123");
        // tiles, names and categories are parallel arrays: tile i must open a category page titled
        // names[i] whose texts include categories[i].
        int[] tiles = {R.id.ll_children, R.id.ll_study_aboard, R.id.ll_career, R.id.ll_culture, R.id.ll_interview};
        String[] names = {"Children", "Study abroad", "Career", "Culture", "Interview"};
        String[] categories = {"动物", "旅行英语", "商务英语", "日常对话", "自我介绍"};
        for (int i = 0; i < tiles.length; i++) {
            AppDriver.click(main, tiles[i]);
            Activity category = AppDriver.open(nextStarted(main, CategoryAcitivity.class));
            // Copied into effectively final locals so the waitFor lambda can capture them.
            String name = names[i], shown = categories[i];
            assertTrue(name, AppDriver.waitFor(() -> AppDriver.texts(category).contains(shown), 5000));
            assertEquals(name, ((android.widget.TextView) category.findViewById(R.id.tv_title)).getText().toString());
            // Finishing each page keeps the next loop pass from reading texts of an earlier
            // category.
            category.finish();
        }
    }

    @Test
    public void anOfflineTeacherIsListedOfflineWithTheHoursOfTheStoredCalls() throws Exception {
        // The stored call is created before login, so the teacher list loads with it already
        // recorded.
        CallTest.answeredCall(1000);
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "student123");
        AppDriver.click(main, R.id.iv_native_oneonone_more);
        Activity natives = AppDriver.open(nextStarted(main, NativeOneononeActivity.class));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(natives).contains("John"), 5000));
        List<String> row = AppDriver.texts(natives);
        // Both strings are looked up in the whole screen's texts, not in one row.
        assertTrue(row.toString(), row.contains("[离线]") && row.contains("0.0小时"));
    }

    @Test
    public void teacherHomePagesAttemptsAndSoldCourses() {
        AppDriver.Other john = new AppDriver.Other("12025550100", "teacher123");
        // nanoTime modulo 100000000, padded to eight digits, gives a new number such as
        // 13900001234 each run, so the sign-up makes a student with no earlier attempts.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        AppDriver.signUp("86" + phone, "Kim", "student789", false);
        AppDriver.Other kim = new AppDriver.Other("86" + phone, "student789");
        // One attempt stays unmarked and the other is marked 60, so each should appear on a
        // different page of the teacher's grid.
        long open = kim.attempt(john.postReading(501));
        long done = kim.attempt(john.postReading(201));
        john.mark(done, 60);
        kim.buyCourse(1, 10000);
        // A second purchase, for course 2, made through a raw request, so the teacher's course
        // list has at least two rows.
        kim.send("GET", "/pipes/purchase/create", AppDriver.Other.bean("{\"courseid\":\"2\"}"));
        MainActivity main = (MainActivity) AppDriver.login("2025550100", "teacher123");
        Fragment home = shown(main);
        assertTrue(home instanceof FirstPageTeacherFragment);
        Fragment talk = home.getChildFragmentManager().findFragmentByTag(TeacherFollowTalkFragment.TAG);
        // Both pages use the same grid id; only the pager index tells them apart.
        AdapterView<?> unevaluated = page(talk, R.id.viewpager, 0, R.id.gridview_teacher_unevaluated);
        AdapterView<?> evaluated = page(talk, R.id.viewpager, 1, R.id.gridview_teacher_unevaluated);
        // Waits until each attempt is on its own page, then checks that neither shows up on the
        // other one.
        assertTrue(AppDriver.waitFor(() -> ids(rows(unevaluated, Stuthing.class)).contains(open)
                && ids(rows(evaluated, Stuthing.class)).contains(done), 5000));
        assertFalse(ids(rows(unevaluated, Stuthing.class)).contains(done));
        assertFalse(ids(rows(evaluated, Stuthing.class)).contains(open));
        // Clicking the tab label must move the pager to page 1.
        AppDriver.clickText(talk.getView(), "Evaluated");
        assertEquals(1, ((android.support.v4.view.ViewPager) talk.getView().findViewById(R.id.viewpager)).getCurrentItem());
        // The index in rows() equals the adapter position only when the grid holds nothing but
        // Stuthing rows, which this click relies on.
        int at = ids(rows(evaluated, Stuthing.class)).indexOf(done);
        evaluated.performItemClick(null, at, 0);
        assertEquals(done, nextStarted(main, ChallagerCommentActivity.class)
                .getLongExtra(ChallagerCommentActivity.ORAL_THING_ID, 0));

        // The course button switches the home's child fragments, hiding the talk fragment and
        // showing the course fragment.
        AppDriver.click(main, R.id.rb_course);
        Fragment courses = home.getChildFragmentManager().findFragmentByTag(FirstPageCourseFragment.TAG);
        assertTrue(talk.isHidden());
        AdapterView<?> all = page(courses, R.id.vp_container, 0, R.id.lv_content);
        AdapterView<?> paid = page(courses, R.id.vp_container, 1, R.id.lv_content);
        AdapterView<?> finished = page(courses, R.id.vp_container, 2, R.id.lv_content);
        // Page 0 holds all purchases and page 1 those with status 20, which the loop below checks
        // for every row.
        assertTrue(AppDriver.waitFor(() -> rows(all, OtocoursePurchaseEntity.class).size() >= 2
                && rows(paid, OtocoursePurchaseEntity.class).size() >= 1, 5000));
        for (OtocoursePurchaseEntity p : rows(paid, OtocoursePurchaseEntity.class)) {
            assertEquals(20, p.status);
        }
        // no finished course: an empty list, not an error
        assertTrue(rows(finished, OtocoursePurchaseEntity.class).isEmpty());
        // An empty page must not put the load-failed text anywhere on screen.
        assertFalse(AppDriver.texts(main).contains(main.getString(R.string.tx_load_failed_retry)));
        // Position 0 is taken to be the first course row, the same one rows() returns first.
        all.performItemClick(null, 0, 0);
        assertEquals(rows(all, OtocoursePurchaseEntity.class).get(0).courseid,
                nextStarted(main, CourseDetailNativeActivity.class).getIntExtra(CourseDetailNativeActivity.TAG_COURSEID, 0));
    }

    @Test
    public void aRefusedCourseListShowsTheErrorAndAFailedRefreshTheNoNetwork() {
        readings();
        MainActivity main = (MainActivity) AppDriver.login("2025550100", "teacher123");
        AppDriver.idle(500);
        // With the cookies gone the next request carries no session and is refused.
        NetUtil.getInstance().removeAllCookies(); // the session is gone: the stand-in refuses
        AppDriver.click(main, R.id.rb_course);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains(main.getString(R.string.tx_load_failed_retry)), 5000));
        // A toast must also appear; its text is not checked.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Finishing the teacher's screen lets the student's login start a new main screen.
        main.finish();

        MainActivity student = (MainActivity) AppDriver.login("13800000001", "student123");
        ListView list = student.findViewById(R.id.lv_content);
        assertTrue(AppDriver.waitFor(() -> rows(list, OralRecord.class).size() >= 3, 5000));
        // Stopping the server makes the refresh fail with a network error; the finally restarts it
        // so later tests have a server even when the assertion fails.
        AppDriver.server().stop();
        try {
            ((PtrFrameLayout) student.findViewById(R.id.fl_ptr)).autoRefresh();
            assertTrue(AppDriver.waitFor(() -> AppDriver.texts(student).contains(student.getString(R.string.txt_nonet_retry)), 5000));
        } finally {
            AppDriver.restartServer();
        }
    }

    @Test
    public void theVersionCheckSaysUpToDateFromTheMeTab() {
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "student123");
        AppDriver.idle(500);
        // With no upgrade properties set, the login's own check must not raise an upgrade dialog.
        assertNull("no dialog at the start", upgradeDialog());
        tab(main, 2);
        AppDriver.click(main, R.id.rl_check_version);
        assertTrue(AppDriver.waitFor(() -> main.getString(R.string.current_latest_version)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(upgradeDialog());
    }

    @Test
    public void aNewerVersionAsksToUpgradeAndTheServiceDownloadsIt() throws Exception {
        // A version code of 2 counts as newer, and force 1 makes the dialog non-cancelable with
        // its neutral button hidden.
        System.setProperty("saylan.latest.vercode", "2");
        System.setProperty("saylan.latest.vername", "2.0");
        System.setProperty("saylan.latest.force", "1");
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "student123");
        // No click is needed: the check runs on its own after login.
        assertTrue(AppDriver.waitFor(() -> upgradeDialog() != null, 5000));
        AlertDialog forced = upgradeDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        // Started services come out in order; the loop skips others until it reaches the download
        // service or runs out.
        Intent download = shadowOf(main).getNextStartedService();
        while (download != null && !ApkdownLoadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(main).getNextStartedService(); // the notification service started at the login
        }
        assertNotNull(download);
        // The download intent carries the plain file name saylan-2.0.apk under TAG_APKURL.
        assertEquals("saylan-2.0.apk", download.getStringExtra(ApkdownLoadService.TAG_APKURL));

        // an optional upgrade, asked for by hand, can be put off
        System.setProperty("saylan.latest.force", "0");
        // With force reset to 0, the check from the Me tab must offer a cancelable dialog.
        tab(main, 2);
        AppDriver.click(main, R.id.rl_check_version);
        // The forced dialog may still be the latest one, so the wait also requires a different
        // dialog.
        assertTrue(AppDriver.waitFor(() -> upgradeDialog() != null && upgradeDialog() != forced, 5000));
        AlertDialog optional = upgradeDialog();
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        // with no storage card the service only says so
        ApkdownLoadService service = Robolectric.buildService(ApkdownLoadService.class, download).create()
                .startCommand(0, 1).get();
        // Start id 1 with no mounted storage: the service only shows the no-storage toast and
        // stops itself.
        assertEquals(main.getString(R.string.no_external_store_apk), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Mounting storage before the second start, id 2, lets the download run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(ApkdownLoadService.class, download).create().startCommand(0, 2).get();
        File apk = new File(Environment.getExternalStorageDirectory(), "saylan-2.0.apk");
        Intent install = null;
        // Polls for up to 5 seconds in 50 ms steps for the installer the service starts once the
        // file is written.
        for (int waited = 0; waited < 5000 && install == null; waited += 50) {
            AppDriver.idle(50);
            install = shadowOf(service).getNextStartedActivity();
        }
        assertNotNull("the installer is started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file lands in the external storage root, and its content must hold the served
        // text.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("Saylan 2.0"));
    }

    // ---------------------------------------------------------------- helpers

    /** The upgrade dialog on screen, or null (loading spinners are dialogs too). */
    private static AlertDialog upgradeDialog() {
        // ProgressDialog is an AlertDialog too, and the latest dialog may already be dismissed, so
        // both cases count as no upgrade dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof android.app.ProgressDialog || !dialog.isShowing() ? null : dialog;
    }

    private static void tab(MainActivity main, int index) {
        // The idle afterwards lets the fragment switch finish before the caller looks.
        main.tabbar_common.getTabView(index).performClick();
        AppDriver.idle(100);
    }

    /** The fragment of the main screen that is shown. */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        // Returns null when every fragment is hidden; a second visible one fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("one fragment shown", visible);
                visible = f;
            }
        }
        return visible;
    }

    /** The list of page index of a fragment's ViewPager. */
    private static AdapterView<?> page(Fragment parent, int pagerId, int index, int listId) {
        // FragmentPagerAdapter tags its pages with the pager id and position; the page must
        // already be created, or no fragment has this tag.
        Fragment child = parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index);
        return child.getView().findViewById(listId);
    }

    private static <T> List<T> rows(AdapterView<?> list, Class<T> type) {
        // Keeps rows of the given type in list order, so headers, footers and other items drop
        // out.
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (type.isInstance(item)) out.add(type.cast(item));
        }
        return out;
    }

    private static List<Long> ids(List<Stuthing> things) {
        List<Long> out = new ArrayList<>();
        // Ids keep row order, so indexOf gives a row's index within rows().
        for (Stuthing t : things) out.add(t.thingid);
        return out;
    }

    private static View child(Activity activity, int id, int index) {
        // The view under id must be a ViewGroup, or the cast fails.
        return ((ViewGroup) activity.findViewById(id)).getChildAt(index);
    }

    private static void assertOpens(Activity activity, int id, Class<? extends Activity> next) {
        AppDriver.click(activity, id);
        nextStarted(activity, next);
    }

    private static Intent nextStarted(Activity activity, Class<? extends Activity> next) {
        // Each call takes the next activity from the queue; if nothing was started, the failure
        // names the expected class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("opens " + next.getSimpleName(), intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
