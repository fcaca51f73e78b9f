/*
 * Drives the app under Robolectric through the one-to-one course flows: browsing native teachers,
 * buying a course from the balance or after a top-up, a teacher applying and reapplying for
 * courses, wallets, and course screens rebuilt after recreation. Each test logs in, then moves
 * through started activities with follow, click and clickRow. It waits with waitFor for
 * server-loaded text before asserting, and saves screenshots under target/oneonone. Balances are
 * set on the server with OneononeRoutes.setBalance in hundredths: 12345 shows as "123.45".
 */
package com.elberel.saylan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elberel.saylan.stub.OneononeRoutes;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.oneonone.CategoryAcitivity;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailNativeActivity;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailStudentActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeOneononeActivity;
import com.elberel.saylan.ui.activity.oneonone.PayActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.elberel.saylan.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one courses with native teachers, the wallet and top-up. */
@RunWith(RobolectricTestRunner.class)
public class OneononeTest {

    /**
     * Login phone numbers, each used with its own password ("student123" or "teacher123").
     */
    private static final String STUDENT = "13800000001", TEACHER = "2025550100";

    /** The me tab (MainActivity's third tab). */
    private static Activity meTab(Activity main) {
        ((MainActivity) main).tabbar_common.getChildAt(2).performClick();
        // Gives the tab switch time to settle before the caller clicks rows of the me tab;
        // returning main lets calls chain, as in click(meTab(main), ...).
        idle(100);
        return main;
    }

    private static boolean shows(Activity a, String text) {
        // Matches a whole shown text as texts reports it, so a partial string such as part of a
        // title does not count.
        return texts(a).contains(text);
    }

    private static Intent nextIntent(Activity a) {
        // Peeking leaves the intent queued, so the wait does not consume it; the following get
        // then takes and removes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 3000);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void browseTeachersOfACategoryAndAllNativeTeachers() throws Exception {
        Activity main = login(STUDENT, "student123");
        // The category page opens with its own openThis, as the home tab's category tiles do.
        CategoryAcitivity.openThis((BaseActivity) main, "Children", 1, CategoryAcitivity.TAG_CHILDREN);
        // openThis starts the activity from main, so follow picks it up from main rather than from
        // a click.
        Activity category = follow(main, 1000);
        assertTrue(waitFor(() -> shows(category, "动物") && shows(category, "John"), 5000));
        assertTrue(shows(category, "At the zoo"));
        screenshot(category, new File("target/oneonone/category.png"));
        Activity natives = follow(click(category, R.id.iv_teacher_more), 1000);
        assertEquals(NativeOneononeActivity.class, natives.getClass());
        assertTrue(waitFor(() -> shows(natives, "John"), 5000));
        // a short list: no "Loading more" below it
        assertFalse(shows(natives, natives.getString(R.string.tx_loading_more)));
        screenshot(natives, new File("target/oneonone/natives.png"));
        Intent page = nextIntent(clickRow(natives, R.id.lv_content, "John"));
        assertEquals(PersonalPageNativeAcitivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void aTeacherAppliesForACourseAndReappliesForARejectedOne() throws Exception {
        Activity main = meTab(login(TEACHER, "teacher123"));
        Activity mine = follow(click(main, R.id.ll_my_course), 1000);
        assertTrue(waitFor(() -> shows(mine, "Business Email"), 5000));
        // The teacher starts with a rejected "Business Email", which the second half reapplies
        // for.
        assertEquals(R.mipmap.ic_course_status_rejected, badge(mine, "Business Email"));
        screenshot(mine, new File("target/oneonone/my-courses.png"));
        // a course on sale shows its buyers' page
        Activity onSale = follow(clickRow(mine, R.id.lv_content, "Everyday Conversation"), 1000);
        assertTrue(waitFor(() -> shows(onSale, "Talk about daily life in English."), 5000));
        screenshot(onSale, new File("target/oneonone/buyers.png"));
        // apply for a template not taught yet
        Activity templates = follow(click(mine, R.id.tv_titlebar_right), 1000);
        assertTrue(waitFor(() -> shows(templates, "Travel English"), 5000));
        screenshot(templates, new File("target/oneonone/templates.png"));
        Activity apply = follow(clickRow(templates, R.id.lv_content, "Travel English"), 1000);
        idle(200);
        screenshot(apply, new File("target/oneonone/apply.png"));
        click(apply, R.id.bt_apply);
        clickInDialog(R.id.bt_confirm);
        // A confirmed application closes the apply page, so finishing is the sign the request
        // succeeded.
        assertTrue(waitFor(() -> apply.isFinishing(), 5000));
        // the rejected course is applied for again
        Activity rejected = follow(clickRow(mine, R.id.lv_content, "Business Email"), 1000);
        assertTrue(waitFor(() -> shows(rejected, "Write clear business emails."), 5000));
        screenshot(rejected, new File("target/oneonone/reapply.png"));
        click(rejected, R.id.bt_reapply);
        assertTrue(waitFor(() -> rejected.isFinishing(), 5000));
        // the list opened again shows both as applied for
        Activity again = follow(click(main, R.id.ll_my_course), 1000);
        assertTrue(waitFor(() -> shows(again, "Travel English"), 5000));
        assertEquals(R.mipmap.ic_course_status_applied, badge(again, "Travel English"));
        assertEquals(R.mipmap.ic_course_status_applied, badge(again, "Business Email"));
    }

    /** The status badge the row of a course shows on the teacher's course list, 0 for none. */
    private static int badge(Activity mine, String course) {
        // getView with a null convertView builds a fresh row for each position, so rows scrolled
        // out of sight are checked too.
        ListView list = mine.findViewById(R.id.lv_content);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(course)) {
                ImageView badge = row.findViewById(R.id.iv_course_status);
                // A hidden badge counts as 0; otherwise the shadow reports which drawable resource
                // the ImageView was set from.
                return badge.getVisibility() == View.VISIBLE ? shadowOf(badge.getDrawable()).getCreatedFromResId() : 0;
            }
        }
        // Fails the test instead of returning 0, so a missing course is not mistaken for a course
        // without a badge.
        throw new AssertionError("no row showing " + course);
    }

    /** The teacher's page (opened with its own openThis, as the home and the personal pages do), all courses, a course. */
    private static Activity coursePage(Activity main, String course) {
        PersonalPageNativeAcitivity.openThis((BaseActivity) main, 10002);
        Activity page = follow(main, 1000);
        assertTrue(waitFor(() -> page.findViewById(R.id.tv_all_course).isShown(), 5000));
        Activity all = follow(click(page, R.id.tv_all_course), 1000);
        assertTrue(waitFor(() -> shows(all, course), 5000));
        Activity detail = follow(clickRow(all, R.id.lv_content, course), 1000);
        // the buy page, or the pay page of a course bought and left unpaid
        assertTrue(waitFor(() -> detail.findViewById(R.id.bt_buy) != null || detail.findViewById(R.id.bt_pay) != null, 5000));
        return detail;
    }

    @Test
    public void aStudentBuysACourseFromTheBalanceAndFindsItInMyCourses() throws Exception {
        // 30000 is 300.00; after the purchase the wallet shows 200.00, so the course took 100.00.
        OneononeRoutes.setBalance(server(), 10001, 30000);
        Activity main = login(STUDENT, "student123");
        Activity detail = coursePage(main, "日常会话");
        screenshot(detail, new File("target/oneonone/buy.png"));
        click(detail, R.id.bt_buy);
        clickInDialog(R.id.bt_confirm);
        // paid: the page switches to the paid course's page
        assertTrue(waitFor(() -> detail.findViewById(R.id.bt_pay) != null, 5000));
        Activity wallet = follow(click(meTab(main), R.id.ll_my_wallet), 1000);
        assertTrue(waitFor(() -> shows(wallet, "200.00"), 5000));
        Activity mine = follow(click(main, R.id.ll_my_course), 1000);
        assertTrue(waitFor(() -> shows(mine, "日常会话"), 5000));
        screenshot(mine, new File("target/oneonone/student-courses.png"));
        Activity bought = follow(clickRow(mine, R.id.lv_content, "日常会话"), 1000);
        // bt_ordered appears only on a course the student has paid for.
        assertTrue(waitFor(() -> bought.findViewById(R.id.bt_ordered) != null, 5000));
    }

    @Test
    public void aCoursePageTurnedShowsOnePageToTheStudent() {
        CourseDetailStudentActivity.openThis((BaseActivity) login(STUDENT, "student123"), 1);
        // After the rebuild exactly one fragment must be held; a second would mean a new fragment
        // was added on top of the restored one.
        assertEquals(1, pagesAfterTurning(CourseDetailStudentActivity.class));
    }

    @Test
    public void aCoursePageTurnedShowsOnePageToTheTeacher() {
        CourseDetailNativeActivity.openThis((BaseActivity) login(TEACHER, "teacher123"), 20, 1);
        assertEquals(1, pagesAfterTurning(CourseDetailNativeActivity.class));
    }

    /** Opens the course screen that was just started, turns it, and counts the pages it shows once loaded again. */
    private static int pagesAfterTurning(Class<? extends FragmentActivity> screen) {
        // The intent openThis just started is taken from the application and built here, so the
        // test controls the activity's lifecycle directly.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends FragmentActivity> turned = Robolectric.buildActivity(screen, started).setup();
        assertTrue(waitFor(() -> turned.get().findViewById(R.id.fl_container).isShown(), 5000));
        // recreate destroys and rebuilds the activity as a configuration change does, restoring
        // its fragments from saved state.
        turned.recreate();
        assertTrue(waitFor(() -> turned.get().findViewById(R.id.fl_container).isShown(), 5000));
        // The final idle lets fragment transactions posted during reload run before counting.
        idle(100);
        return turned.get().getSupportFragmentManager().getFragments().size();
    }

    @Test
    public void tooSmallABalanceOffersTheTopUpAndAfterItThePayPagePays() throws Exception {
        // 100 is only 1.00, too little for the course, so confirming the purchase starts
        // PayActivity to top up.
        OneononeRoutes.setBalance(server(), 10001, 100);
        Activity main = login(STUDENT, "student123");
        Activity detail = coursePage(main, "求职面试");
        click(detail, R.id.bt_buy);
        clickInDialog(R.id.bt_confirm);
        // The top-up page is only checked as the next started intent, not opened, so the course
        // stays bought and unpaid.
        Intent next = nextIntent(detail);
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        // topped up, the student reopens the course: its pay page pays it
        OneononeRoutes.setBalance(server(), 10001, 30000);
        // With the balance raised, the same course now opens with bt_pay, since it was bought but
        // not paid.
        Activity unpaid = coursePage(main, "求职面试");
        click(unpaid, R.id.bt_pay);
        // The pay request has no screen change to wait on, so a fixed idle gives it time before
        // checking my courses.
        idle(1000);
        Activity mine = follow(click(meTab(main), R.id.ll_my_course), 1000);
        assertTrue(waitFor(() -> shows(mine, "求职面试"), 5000));
        Activity bought = follow(clickRow(mine, R.id.lv_content, "求职面试"), 1000);
        assertTrue(waitFor(() -> bought.findViewById(R.id.bt_ordered) != null, 5000));
    }

    @Test
    public void theTeacherWalletShowsTheBalance() throws Exception {
        OneononeRoutes.setBalance(server(), 10002, 15000);
        Activity wallet = follow(click(meTab(login(TEACHER, "teacher123")), R.id.ll_my_wallet), 1000);
        assertTrue(waitFor(() -> shows(wallet, "150.00"), 5000));
        screenshot(wallet, new File("target/oneonone/wallet-teacher.png"));
    }

    @Test
    public void theWalletShowsTheBalanceAndATopUpThatIsNotPaidLeavesIt() throws Exception {
        OneononeRoutes.setBalance(server(), 10001, 12345);
        Activity main = meTab(login(STUDENT, "student123"));
        Activity wallet = follow(click(main, R.id.ll_my_wallet), 1000);
        // 12345 hundredths is shown as "123.45".
        assertTrue(waitFor(() -> shows(wallet, "123.45"), 5000));
        screenshot(wallet, new File("target/oneonone/wallet.png"));
        Activity pay = follow(click(wallet, R.id.bt_recharge), 1000);
        screenshot(pay, new File("target/oneonone/pay.png"));
        click(pay, R.id.bt_pay);
        String notPaid = pay.getString(R.string.pay_result_not_paid);
        // Paying the top-up without completing it shows the not-paid result text on the pay page.
        assertTrue(waitFor(() -> shows(pay, notPaid), 5000));
        Activity again = follow(click(main, R.id.ll_my_wallet), 1000);
        // Reopening the wallet reloads the balance, which the unpaid top-up left at 123.45.
        assertTrue(waitFor(() -> shows(again, "123.45"), 5000));
    }
}
