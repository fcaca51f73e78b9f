/*
 * Drives the follow-say screens end to end under Robolectric at a fixed 360×720 dp screen. The
 * accounts from john() and lin() first create readings, attempts, marks and comments through
 * AppDriver.Other calls to the server. The test then logs in with AppDriver.login and opens the
 * page under test through the app's own openThis. Each opened page is fetched with
 * AppDriver.follow and held until loaded sees its content, and results of child screens are passed
 * back by hand with AppDriver.result. The recorder path writes fixed bytes into the file the app
 * records to, so a later download can be compared byte for byte.
 */
package com.elberel.saylan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.support.v7.widget.Toolbar;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.followsay.TeacherEvaluateActivity;
import com.elberel.saylan.ui.activity.followsay.UploadSuccessActivity;
import com.elberel.saylan.ui.widget.followsay.SocialShareBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Follow-say: the recorder, a reading's ranking page, an attempt's page with its comments, and a
 * teacher's evaluation. Each test opens the page from the screen reached after login with the
 * same openThis the home rows call. The readings, attempts, marks and comments are made first by
 * the teacher and the student through their own calls to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class FollowSayTest {

    /** What the "microphone" records: written where MediaRecorder was told to write. */
    private static final byte[] VOICE = "a short m4a recording".getBytes();

    /** Each test starts as on a fresh install: no session cookie, no stored user. */
    @Before
    public void mountStorage() {
        // the device's storage, where the talk cache lives
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Logs in the seeded student account with its local phone number and returns the screen
     * reached after login, which the openThis calls cast to BaseActivity.
     */
    private static Activity student() {
        return AppDriver.login("13800000001", "student123");
    }

    /**
     * Same as student() for the seeded teacher account; the teacher-side test relies on this
     * account seeing the evaluate action.
     */
    private static Activity teacher() {
        return AppDriver.login("2025550100", "teacher123");
    }

    /** The seed teacher and student, as they use the stand-in themselves. */
    private static AppDriver.Other john() {
        // Other takes the number with its country code in front, the same form lastSmsCode uses in
        // the register tests, so this and teacher() reach the same account.
        return new AppDriver.Other("12025550100", "teacher123");
    }

    /**
     * Counterpart of lin() for the student account logged in by student(); attempts made through
     * it belong to that student.
     */
    private static AppDriver.Other lin() {
        return new AppDriver.Other("8613800000001", "student123");
    }

    /**
     * openThis only queues the start intent on main, so follow picks up the started activity
     * (waiting up to 1000 ms) and loaded then waits for its data.
     */
    private static Activity reading(Activity main, long oralid, String title) {
        RankingDetailActivity.openThis((BaseActivity) main, oralid, title);
        return loaded(AppDriver.follow(main, 1000));
    }

    /**
     * The third argument tells the page it was opened from the teacher's home; the last flag is
     * always false in these tests.
     */
    private static Activity attempt(Activity main, long thingid, boolean fromTeacherHome) {
        ChallagerCommentActivity.openThis((BaseActivity) main, thingid, fromTeacherHome, false);
        return loaded(AppDriver.follow(main, 1000));
    }

    /** Waits until the page's load chain has shown its content. */
    private static Activity loaded(Activity page) {
        // The pull-to-refresh frame is shown only once the load chain has finished, so its
        // visibility is the readiness signal; after 8000 ms the test fails here.
        assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.framelayout_ptr_claissic).isShown(), 8000));
        return page;
    }

    /**
     * Matches whole texts from AppDriver.texts, so a partial string such as "Score" alone would
     * not match.
     */
    private static boolean shows(Activity activity, String text) {
        return AppDriver.texts(activity).contains(text);
    }

    /** Whether a list of the screen holds an item (comment, attempt) with the text. */
    private static boolean listed(Activity activity, int listId, String text) {
        // Matching goes through each adapter item's toString, which is why callers can look for
        // fields such as "userid=10001" as well as comment text.
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Null items, such as header or footer rows, are skipped instead of failing the
            // search.
            if (item != null && item.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Records about two seconds in the recorder and uploads it; returns the recorder, finished. */
    private static Activity recordAndUpload(Activity recorder) throws Exception {
        // The first tap starts recording; the app has to have created its .m4a file by the time
        // this returns.
        AppDriver.click(recorder, R.id.btn_record);
        // The name "x" only serves to get a path inside the talk cache; its parent directory is
        // where the recording lands.
        File dir = FileCacheUtil.getTalkCacheFile(recorder, "x").getParentFile();
        File[] m4a = dir.listFiles((d, name) -> name.endsWith(".m4a"));
        // Exactly one recording is expected; a leftover file from an earlier step would make this
        // fail.
        assertEquals(1, m4a.length);
        // The shadowed recorder writes no audio, so VOICE goes into the file by hand, and later
        // the downloaded file is compared with it.
        Files.write(m4a[0].toPath(), VOICE);
        // 2100 ms of fake time puts the length just over two seconds before the second tap stops
        // the recording.
        AppDriver.idle(2100);
        AppDriver.click(recorder, R.id.btn_record);
        AppDriver.click(recorder, R.id.btn_upload);
        // The recorder finishes itself once the upload has answered; its result intent then
        // carries the file id.
        assertTrue(AppDriver.waitFor(recorder::isFinishing, 8000));
        return recorder;
    }

    @Test
    public void theReadingListsItsAttemptsAndLetMeTryAddsOneAndShowsTheUploadResult() throws Exception {
        AppDriver.Other john = john();
        // Reading 102 is posted and the student's attempt on it is marked 80 by the teacher before
        // the student logs in, so the ranking already lists one scored attempt.
        long marked = john.postReading(102);
        john.mark(lin().attempt(marked), 80);
        Activity main = student();
        Activity top = reading(main, marked, "At the market");
        assertTrue(shows(top, "At the market"));
        assertTrue(shows(top, "Lin"));
        // A mark of 80 given through the server is expected to read as 4.00 on the ranking.
        assertTrue(shows(top, "Score: 4.00"));

        // A second reading the student hasn't tried yet, so its page offers the try button instead
        // of the tried state.
        Activity page = reading(main, john.postReading(101), "Meeting a neighbour");
        assertTrue(shows(page, "Let me try"));
        // click returns the page, and follow fetches the recorder it started.
        Activity recorder = AppDriver.follow(AppDriver.click(page, R.id.follow_say_btn_text), 1000);
        assertTrue(shows(recorder, "Hi, I'm Tom. I just moved in next door. Nice to meet you!"));
        AppDriver.screenshot(recorder, new File("target/followsay/recorder.png"));
        // The recorder's result goes back to the reading page by hand; the page then uploads the
        // attempt and opens the success screen.
        AppDriver.result(page, recordAndUpload(recorder));
        String fileid = shadowOf(recorder).getResultIntent().getStringExtra("fileid");
        // Up to 5000 ms because the success screen opens only after the attempt is saved on the
        // server.
        Activity done = AppDriver.follow(page, 5000);
        assertEquals(UploadSuccessActivity.class, done.getClass());
        // The success screen shows its upload count and motto in a dialog rather than in its own
        // layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.times_of_upload)).getText().toString().startsWith("Now "));
        assertTrue(((TextView) dialog.findViewById(R.id.motto_en)).getText().toString().endsWith("."));
        // Next closes the dialog and finishes the success screen, returning to the reading page.
        AppDriver.clickText(dialog.getWindow().getDecorView(), "Next");
        assertTrue(done.isFinishing());

        // The reading page reloads on return; the new attempt changes both its button text and the
        // challenger count below.
        assertTrue(AppDriver.waitFor(() -> shows(page, "You've already tried this"), 5000));
        assertTrue(shows(page, "All challengers (1)"));
        // 10001 is the user id the test expects for the logged-in student.
        assertTrue(listed(page, R.id.listview_challengers, "userid=10001"));
        AppDriver.screenshot(page, new File("target/followsay/reading.png"));

        // the new attempt's page plays the recording the stand-in serves back
        File played = new File(page.getExternalFilesDir(Environment.DIRECTORY_MUSIC), fileid);
        // Registers a 2000 ms length for the path the page will download to, so the shadowed
        // MediaPlayer can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppDriver.clickItem(page, R.id.listview_challengers, "userid=10001");
        Activity mine = loaded(AppDriver.follow(page, 1000));
        assertTrue(shows(mine, "Remind the teacher to evaluate"));
        CheckBox play = mine.findViewById(R.id.btn_play_pause);
        // Play stays disabled until the recording is downloaded, which is why the byte check
        // follows the wait.
        assertTrue(AppDriver.waitFor(play::isEnabled, 5000));
        assertArrayEquals(VOICE, Files.readAllBytes(played.toPath()));
        play.performClick();
        // 1600 ms of fake playing time is expected to read as 00:01 on the page.
        AppDriver.idle(1600);
        assertTrue(shows(mine, "00:01"));
    }

    @Test
    public void onAnAttemptOneCommentsRepliesDeletesOwnCommentAndRemindsTheTeacher() throws Exception {
        // The attempt is created without a mark, so the page shows comments and the remind action.
        long thing = lin().attempt(john().postReading(401));
        // The comment is created over the server API by the teacher account, so it arrives with
        // the teacher's name on it.
        john().send("POST", "/pipes/oral/comment/create", AppDriver.Other.bean("{\"thingid\":\"" + thing
                + "\",\"content\":\"Nice rhythm! Watch the word 'station'.\"}"));
        Activity page = attempt(student(), thing, false);
        assertTrue(listed(page, R.id.listview_comment, "Nice rhythm! Watch the word 'station'."));

        // Opens the comment panel, which holds comment_content and publish only while it is open.
        AppDriver.click(page, R.id.follow_say_comment);
        // an empty comment is refused before it is sent: publish stays off
        assertFalse(page.findViewById(R.id.publish).isEnabled());
        AppDriver.type(page, R.id.comment_content, "Thanks for listening");
        publish(page);
        assertTrue(AppDriver.waitFor(() -> listed(page, R.id.listview_comment, "Thanks for listening"), 5000));

        AppDriver.clickItem(page, R.id.listview_comment, "Nice rhythm");
        AppDriver.screenshot(page, new File("target/followsay/menu.png"));
        menu(page, "Reply");
        EditText input = page.findViewById(R.id.comment_content);
        // Reply fills the input with a prefix naming the author of the chosen comment.
        assertEquals("Reply to John: ", input.getText().toString());
        // The prefix alone doesn't count as content, so publish stays off until text follows it.
        assertFalse(page.findViewById(R.id.publish).isEnabled());
        input.append("I will practise it");
        AppDriver.screenshot(page, new File("target/followsay/comment.png"));
        publish(page);
        assertTrue(AppDriver.waitFor(() -> listed(page, R.id.listview_comment, "Reply to John: I will practise it"), 5000));

        AppDriver.clickItem(page, R.id.listview_comment, "Thanks for listening");
        // Delete is offered here because the chosen comment was written by the logged-in student;
        // it asks for confirmation first.
        menu(page, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> !listed(page, R.id.listview_comment, "Thanks for listening"), 5000));
        // Three comments were posted and one deleted, so the header is expected to count 2.
        assertTrue(shows(page, "Latest replies (2)"));

        AppDriver.click(page, R.id.follow_say_btn_text);
        assertTrue(AppDriver.waitFor(() -> shows(page, "Reminder sent"), 5000));
        // The remind button turns off after one use, so a second reminder can't be sent from this
        // page.
        assertFalse(page.findViewById(R.id.follow_say_btn_text).isEnabled());

        // the panel is closed with back while its comment is still on the way: it is listed all the same
        AppDriver.click(page, R.id.follow_say_comment);
        AppDriver.type(page, R.id.comment_content, "One more thing");
        // Publish is tapped and back pressed at once, without waiting for the panel to slide away.
        page.findViewById(R.id.publish).performClick();
        page.onBackPressed();
        assertTrue(AppDriver.waitFor(() -> listed(page, R.id.listview_comment, "One more thing"), 5000));
    }

    @Test
    public void aCommentPanelTurnedWithTheScreenStillCommentsOnTheAttempt() {
        long thing = lin().attempt(john().postReading(401));
        Activity main = student();
        ChallagerCommentActivity.openThis((BaseActivity) main, thing, false, false);
        // Building the page through an ActivityController, from the intent openThis queued, makes
        // recreate available, which a page fetched with follow would not give.
        ActivityController<ChallagerCommentActivity> turned = Robolectric.buildActivity(ChallagerCommentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppDriver.click(loaded(turned.get()), R.id.follow_say_comment);
        // Recreate stands for a screen rotation while the comment panel is open.
        turned.recreate();
        // The recreated page loads again; the comment typed next must still go to the same
        // attempt.
        Activity page = loaded(turned.get());
        AppDriver.type(page, R.id.comment_content, "Said after turning");
        publish(page);
        assertTrue(AppDriver.waitFor(() -> listed(page, R.id.listview_comment, "Said after turning"), 5000));
    }

    /** Publishes the comment input and waits until its panel has slid away. */
    private static void publish(Activity page) {
        AppDriver.click(page, R.id.publish);
        // The input view is gone from the hierarchy once the panel has slid away, which is also
        // when the new comment is requested.
        assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.comment_content) == null, 5000));
    }

    /** Chooses a row of the bottom menu and waits until the menu has slid away. */
    private static void menu(Activity page, String row) {
        // The menu rows live in the window's decor view, not in the page's content layout.
        AppDriver.clickText(page.getWindow().getDecorView(), row);
        // Waiting for menu_list to go keeps the next tap from landing on the menu.
        assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.menu_list) == null, 5000));
    }

    @Test
    public void onAnEvaluatedAttemptTheOwnerSendsAMedalAndSharingIsNotDone() throws Exception {
        AppDriver.Other john = john();
        long thing = lin().attempt(john.postReading(201));
        // Marking the attempt before the page opens makes the owner's button send a medal instead
        // of a reminder.
        john.mark(thing, 80);
        Activity page = attempt(student(), thing, false);
        assertTrue(shows(page, "Overall score: 4.00"));
        AppDriver.click(page, R.id.follow_say_btn_text);
        assertTrue(AppDriver.waitFor(() -> shows(page, "Medal sent"), 5000));

        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // Fires the toolbar's share item directly, as a tap on the menu entry would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_action_share, 0);
        // Runs the posted work that shows the share board.
        AppDriver.idle(0);
        // The board is a PopupWindow, so it is taken from the application's shadow rather than
        // from the page.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board instanceof SocialShareBoard && board.isShowing());
        AppDriver.screenshot(page, new File("target/followsay/share.png"));
        // The share answer is expected to report that nothing was shared, so the board stays open.
        AppDriver.clickText(board.getContentView(), "WeChat");
        // the ShareSDK stand-in answers that nothing was shared: the board stays for another try
        assertTrue(board.isShowing());
    }

    @Test
    public void anAttemptThatIsGoneShowsTheLoadErrorToRetry() {
        Activity main = student();
        // No call in this test creates id 99999, so loading the attempt fails.
        ChallagerCommentActivity.openThis((BaseActivity) main, 99999, false, false);
        Activity page = AppDriver.follow(main, 1000);
        // The page is not passed through loaded, since its content never shows; only the retry
        // message is awaited.
        assertTrue(AppDriver.waitFor(() -> shows(page, page.getString(R.string.tx_load_failed_retry)), 5000));
    }

    @Test
    public void aTeacherEvaluatesAnAttemptAndItsPageShowsTheMarks() throws Exception {
        long thing = lin().attempt(john().postReading(301));
        // true marks the page as opened from the teacher's home, which gives the teacher the
        // evaluate action.
        Activity page = attempt(teacher(), thing, true);
        Activity evaluate = AppDriver.follow(AppDriver.click(page, R.id.follow_say_btn_text), 1000);
        assertEquals(TeacherEvaluateActivity.class, evaluate.getClass());

        // Submitting before any rating is refused with a toast asking for all scores.
        AppDriver.click(evaluate, R.id.btn_submit);
        assertEquals(evaluate.getString(R.string.followsay_evaluate_score_all), ShadowToast.getTextOfLatestToast());

        ((RatingBar) evaluate.findViewById(R.id.rb_voice)).setRating(4);
        ((RatingBar) evaluate.findViewById(R.id.rb_tone)).setRating(3);
        ((RatingBar) evaluate.findViewById(R.id.rb_link)).setRating(5);
        // The spoken remark uses the same recorder screen and the same upload path as an attempt.
        Activity recorder = AppDriver.follow(AppDriver.click(evaluate, R.id.tv_record_remark), 1000);
        AppDriver.result(evaluate, recordAndUpload(recorder));
        AppDriver.screenshot(evaluate, new File("target/followsay/evaluate.png"));
        AppDriver.click(evaluate, R.id.btn_submit);
        // The evaluate screen finishes once the evaluation is saved.
        assertTrue(AppDriver.waitFor(evaluate::isFinishing, 5000));

        // Handing its result back makes the attempt page open anew with the marks.
        AppDriver.result(page, evaluate);
        Activity marked = loaded(AppDriver.follow(page, 1000));
        // The ratings 4, 3 and 5 average (4 + 3 + 5) / 3 = 4, shown as 4.00.
        assertTrue(shows(marked, "Overall score: 4.00"));
        AppDriver.screenshot(marked, new File("target/followsay/attempt.png"));
    }
}
