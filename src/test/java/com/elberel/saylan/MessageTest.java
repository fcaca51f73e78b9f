/*
 * Drives the app's messaging features end to end under Robolectric: notices pushed by the notice
 * service, the message centre, the system notice list, voice chat and the message settings
 * switches. Each test logs the student in through AppDriver, and most then have the other user act
 * on the server through AppDriver.Other calls. The helpers then read back what the app produced:
 * the posted notification with id 1, notice statuses in the local SQLite database, the screens
 * that get started, and toasts. Tests that call listen() start NotificationService themselves, and
 * stopService() destroys it after each test.
 */
package com.elberel.saylan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.common.manager.AudioManager;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.message.Message;
import com.elberel.saylan.model.message.MessageSelf;
import com.elberel.saylan.service.NotificationService;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.message.ChatActivity;
import com.elberel.saylan.ui.activity.message.MsgSetStudentActivity;
import com.elberel.saylan.ui.activity.message.NotificationActivity;
import com.elberel.saylan.ui.activity.message.SystemNotificationActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseDetailActivity;
import com.elberel.saylan.ui.widget.AudioRecorderButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.elberel.saylan.AppDriver.click;
import static com.elberel.saylan.AppDriver.clickRow;
import static com.elberel.saylan.AppDriver.follow;
import static com.elberel.saylan.AppDriver.idle;
import static com.elberel.saylan.AppDriver.login;
import static com.elberel.saylan.AppDriver.server;
import static com.elberel.saylan.AppDriver.texts;
import static com.elberel.saylan.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices, the message centre, system notices, voice chat and the message settings. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * User id of the logged-in student; chat intents, message rows and the server's socket check
     * are matched against it.
     */
    private static final int STUDENT = 10001;
    /**
     * User id of the teacher, expected as the sender of chat messages and as the userID extra of
     * the chat intent.
     */
    private static final int TEACHER = 10002; // user name "John"
    /**
     * Bytes the teacher sends as a voice message; only their presence matters, never their
     * content.
     */
    private static final byte[] VOICE = "teacher's voice".getBytes(StandardCharsets.UTF_8);

    /**
     * Controller of the notice service started by listen(); it stays null in tests that never call
     * it, and JUnit's fresh instance per test resets it.
     */
    private ServiceController<NotificationService> service;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the chat's audio is kept there
    }

    @After
    public void stopService() {
        // Destroying the service closes its connection so that the next test starts without a live
        // socket.
        if (service != null) service.destroy();
    }

    @Test
    public void liveNoticesAreStoredPostedAndOpenTheirScreen() throws Exception {
        // Both logins use the student's account; listen() must follow the login because it checks
        // that the login asked for the service.
        login("13800000001", "student123");
        listen();
        john().chat(STUDENT, 2, VOICE);
        // The chat notice's text names the sender and the voice length, here 2 seconds, as passed
        // to chat().
        assertTrue(waitFor(() -> "John: voice message, 2s".equals(notificationText()), 5000));
        // The notification's content intent must target ChatActivity with the sender's id in
        // "userID", so that tapping it opens that conversation.
        Intent chat = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TEACHER, chat.getIntExtra("userID", 0));

        // notification() only reads id 1, so this wait passes only once the newer notice has been
        // posted under that same id in place of the chat notice.
        long thing = evaluatedAttempt();
        String text = "John evaluated your attempt";
        assertTrue(waitFor(() -> text.equals(notificationText()), 5000));
        // The notice id comes from the server's newest notice for the student; status() then looks
        // that id up in the app's local database.
        long noticeid = lin().newestNotice().get("noticeid").getAsLong();
        assertEquals(NoticeStatus.UNREAD, status(noticeid));
        // Firing the pending intent stands in for a tap; idle lets the looper run the start and
        // the status update it causes.
        notification().contentIntent.send();
        idle(100);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChallagerCommentActivity.class.getName(), opened.getComponent().getClassName());
        // The started screen must carry the evaluated attempt's id, the same value
        // evaluatedAttempt() returned.
        assertEquals(thing, opened.getLongExtra(ChallagerCommentActivity.ORAL_THING_ID, 0));
        assertEquals(NoticeStatus.READ, status(noticeid));
    }

    @Test
    public void theMessageCentreShowsTheLatestNoticeAndTheConversations() throws Exception {
        Activity main = login("13800000001", "student123");
        listen();
        AppDriver.Other john = john();
        john.chat(STUDENT, 3, VOICE);
        // John comments on Lin's reply to his mini course
        long course = john.postMiniCourse("Linking words " + freshId());
        lin().send("POST", "/pipes/course/reply/create", AppDriver.Other.bean("{\"courseid\":" + course + ",\"type\":1,\"content\":\"My answer\"}"));
        // Server paths take ids in base 36, for example 36 becomes "10"; the first row of the
        // reply sheet is the student's reply just created.
        long reply = john.send("GET", "/pipes/course/reply/sheet/" + Long.toString(course, 36) + "/page:1", null)
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("replyid").getAsLong();
        // The expected text is the sender's name plus the comment's content, so the posted content
        // is this text without its "John: " prefix.
        String text = "John: well linked " + freshId();
        john.send("POST", "/pipes/course/comment/create", AppDriver.Other.bean("{\"replyid\":" + reply + ",\"type\":1,\"content\":\""
                + text.substring("John: ".length()) + "\",\"touserid\":" + STUDENT + "}"));
        assertTrue(waitFor(() -> text.equals(notificationText()), 5000));

        Activity centre = openMessageCentre(main);
        assertTrue(waitFor(() -> texts(centre).contains("John"), 5000));
        // The message centre header shows the latest notice's content and, here, a count of "1".
        assertEquals(text, ((TextView) centre.findViewById(R.id.tv_notice_content)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.tv_notice_numbers)).getText().toString());
        AppDriver.screenshot(centre, new File("target/message-centre.png"));

        // Row 1 is the teacher's conversation; the chat it opens is titled with his name.
        Activity chat = follow(clickRow(centre, R.id.listview_notification, 1), 1000);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("John", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // The header view leads to the system notice list, not to a chat.
        centre.findViewById(R.id.ll_headerview).performClick();
        assertEquals(SystemNotificationActivity.class, follow(centre, 1000).getClass());
    }

    @Test
    public void systemNoticesListTheHistoryAndOpenTheirTarget() throws Exception {
        // No login is needed first: the server calls of evaluatedAttempt() run as the two users,
        // and openSystemNotices() logs the student in afterwards.
        long thing = evaluatedAttempt();
        String text = "John evaluated your attempt";
        long noticeid = lin().newestNotice().get("noticeid").getAsLong();
        Activity list = openSystemNotices();
        assertTrue(waitFor(() -> texts(list).contains(text), 5000));
        AppDriver.screenshot(list, new File("target/system-notices.png"));

        clickRow(list, R.id.listview_notification_system, 0);
        Intent[] opened = new Intent[1];
        // The click may start the screen only after a server round trip, so the test polls until a
        // started intent appears and keeps it in the one-element array the lambda can write to.
        assertTrue(waitFor(() -> (opened[0] = shadowOf(list).getNextStartedActivity()) != null, 5000));
        assertEquals(ChallagerCommentActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(thing, opened[0].getLongExtra(ChallagerCommentActivity.ORAL_THING_ID, 0));
        // Opening a notice from the list marks it READ in the local database, just as the
        // notification tap does.
        assertEquals(NoticeStatus.READ, status(noticeid));
    }

    @Test
    public void aNoticeWhoseTargetIsGoneSaysSo() {
        // John comments on Lin's attempt and deletes the comment again
        AppDriver.Other john = john();
        long thing = lin().attempt(john.postReading(101));
        String text = "Nice " + freshId();
        // The comment gives the student a notice; deleting it afterwards leaves the notice in the
        // list with nothing to open.
        john.send("POST", "/pipes/oral/comment/create", AppDriver.Other.bean("{\"thingid\":\"" + thing + "\",\"content\":\"" + text + "\"}"));
        long comment = john.send("GET", "/pipes/oral/thingcomments/" + Long.toString(thing, 36), null)
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("commentid").getAsLong();
        john.send("POST", "/pipes/oral/comment/delete/" + Long.toString(comment, 36), null);
        Activity list = openSystemNotices();
        assertTrue(waitFor(() -> texts(list).contains("John: " + text), 5000));
        clickRow(list, R.id.listview_notification_system, 0);
        // Clicking such a notice only shows a toast; no screen may be started.
        assertTrue(waitFor(() -> "This content has been deleted.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aReplyToAMiniCourseReachesItsTeacherAsANoticeThatOpensTheCourse() throws Exception {
        String title = "Reply to me " + freshId();
        long course = john().postMiniCourse(title);
        lin().send("POST", "/pipes/course/reply/create", AppDriver.Other.bean("{\"courseid\":" + course + ",\"type\":1,\"content\":\"My try\"}"));
        // Here the teacher logs in, since the reply notice goes to the course's author.
        Activity list = openSystemNotices("2025550100", "teacher123");
        assertTrue(waitFor(() -> texts(list).contains("Lin replied to your mini lesson " + title), 5000));
        clickRow(list, R.id.listview_notification_system, 0);
        Activity page = follow(list, 1000);
        assertEquals(MiniCourseDetailActivity.class, page.getClass());
        assertTrue(waitFor(() -> texts(page).contains(title), 5000));
    }

    @Test
    public void voiceChatPlaysTheOthersMessagesAndSendsAHeldRecording() throws Exception {
        Activity main = login("13800000001", "student123");
        listen();
        AppDriver.Other john = john();
        // chat() returns the id of the sent message, which the chat row must carry as its
        // chat36id.
        String received = john.chat(STUDENT, 2, VOICE);
        assertTrue(waitFor(() -> notification() != null, 5000));
        Activity centre = openMessageCentre(main);
        assertTrue(waitFor(() -> texts(centre).contains("John"), 5000));
        Activity chat = follow(clickRow(centre, R.id.listview_notification, 1), 1000);
        ListView messages = chat.findViewById(R.id.listview_chat);
        // Both the adapter count and the child count must reach 1, so the row's view exists before
        // getChildAt(0) is read.
        assertTrue(waitFor(() -> messages.getAdapter().getCount() == 1 && messages.getChildCount() == 1, 5000));
        Message message = (Message) messages.getAdapter().getItem(0);
        assertEquals(TEACHER, message.getSendid());
        assertEquals(2, message.getSeconds());
        assertEquals(received, message.getChat36id());
        clickRow(chat, R.id.listview_chat, 0); // plays it
        // Playing a received message hides its status mark and runs the row's sound animation.
        assertEquals(View.GONE, messages.getChildAt(0).findViewById(R.id.txt_chat_status).getVisibility());
        assertTrue(((AnimationDrawable) messages.getChildAt(0).findViewById(R.id.image_chat_sound_other).getBackground()).isRunning());

        byte[] mine = "student's voice".getBytes(StandardCharsets.UTF_8);
        AudioRecorderButton button = chat.findViewById(R.id.button_send_message);
        // The button is held for 1200 ms after the recorder starts, which is long enough to be
        // sent, unlike the 0 ms case in the next test.
        record(button, mine, 1200);
        assertTrue(waitFor(() -> messages.getAdapter().getCount() == 2, 5000));
        MessageSelf own = (MessageSelf) messages.getAdapter().getItem(1);
        // John gets the voice message
        assertTrue(waitFor(() -> john.newestNotice().get("eventid").getAsInt() == 20010
                && john.newestNotice().get("extvalue").getAsInt() == own.getSeconds(), 5000));
        AppDriver.screenshot(chat, new File("target/chat.png"));
    }

    @Test
    public void aRecordingTooShortIsNotSent() throws Exception {
        login("13800000001", "student123");
        listen();
        john().chat(STUDENT, 1, VOICE);
        assertTrue(waitFor(() -> notification() != null, 5000));
        // the chat notification opens the chat
        Activity chat = AppDriver.open(shadowOf(notification().contentIntent).getSavedIntent());
        // Releasing at once gives a recording too short to send, which the app reports by toast.
        record(chat.findViewById(R.id.button_send_message), "ah".getBytes(StandardCharsets.UTF_8), 0);
        assertEquals("Recording too short", ShadowToast.getTextOfLatestToast());
        idle(1000);
        // a recording whose touch the system cancels: the recorder stops and its dialog goes
        View button = chat.findViewById(R.id.button_send_message);
        touch(button, MotionEvent.ACTION_DOWN);
        idle(1000);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linear_dialog).getVisibility());
        // A cancelled touch must hide the recording dialog as a release does, but send nothing.
        touch(button, MotionEvent.ACTION_CANCEL);
        idle(200);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.linear_dialog).getVisibility());
        // Every row still is a Message, so neither the short recording nor the cancelled one added
        // a row of the student's own.
        for (int i = 0; i < ((ListView) chat.findViewById(R.id.listview_chat)).getAdapter().getCount(); i++) {
            assertTrue(((ListView) chat.findViewById(R.id.listview_chat)).getAdapter().getItem(i) instanceof Message);
        }
    }

    @Test
    public void theMessageSettingsStoreTheirSwitches() throws Exception {
        Activity main = login("13800000001", "student123");
        ((ViewGroup) main.findViewById(R.id.tabbar_common)).getChildAt(2).performClick();
        idle(100);
        Activity settings = follow(click(main, R.id.ll_setting), 1000);
        Activity switches = follow(click(settings, R.id.tv_message_setting), 1000);
        assertEquals(MsgSetStudentActivity.class, switches.getClass());
        AppDriver.screenshot(switches, new File("target/message-settings.png"));
        // The switch starts on, as taken from the user's notice rules, and each click writes the
        // flipped value to SPUtil at once.
        assertTrue(SPUtil.getInstance().getBooleanValueByKey("RULE_ORALMARK")); // from the user's noticerule
        click(switches, R.id.tb_remark_alert);
        assertEquals(false, SPUtil.getInstance().getBooleanValueByKey("RULE_ORALMARK"));
        click(switches, R.id.tb_remark_alert);
        assertTrue(SPUtil.getInstance().getBooleanValueByKey("RULE_ORALMARK"));
    }

    // ---------------------------------------------------------------- helpers

    private interface NoticeStatus {
        /**
         * Local status codes of a notice record, as returned by
         * DataBaseUtil.getNoticeRecordstatus.
         */
        short UNREAD = 20;
        short READ = 60;
    }

    /**
     * Starts below 100000000 and differs between runs, so titles and texts built from it differ
     * from any a previous run left on the server.
     */
    private static long nextId = System.currentTimeMillis() % 100000000L;

    private static long freshId() {
        return nextId++;
    }

    /** Runs the notice service, as login starts it, until its socket is open. */
    private void listen() {
        // Robolectric only records started services, so the test confirms that the login asked for
        // this service and then runs it itself.
        boolean asked = false; // by the login
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            asked |= NotificationService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(asked);
        // Creating the service and delivering a start command with start id 1 opens its socket;
        // the wait ends once the server sees the student listening.
        service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> server().listening(STUDENT), 5000));
    }

    private static AppDriver.Other john() {
        // Server-side session of the teacher, used to act as him without the app.
        return new AppDriver.Other("12025550100", "teacher123");
    }

    private static AppDriver.Other lin() {
        // Server-side session of the student, used to read server state such as the newest notice.
        return new AppDriver.Other("8613800000001", "student123");
    }

    /** Lin tries a reading of John's and John evaluates it: Lin gets a notice; returns the attempt. */
    private static long evaluatedAttempt() {
        AppDriver.Other john = john();
        // 102 selects the reading the teacher posts; the mark of 80 is what makes the server
        // notify the student.
        long thing = lin().attempt(john.postReading(102));
        john.mark(thing, 80);
        return thing;
    }

    private static Notification notification() {
        ShadowNotificationManager manager = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The app posts its notices under id 1, so this returns the latest one or null if none was
        // posted.
        return manager.getNotification(1);
    }

    private static String notificationText() {
        Notification n = notification();
        // Returns null rather than failing while no notification exists yet, so it can be polled
        // inside waitFor.
        CharSequence text = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    private static short status(long noticeid) {
        // A new helper is opened for each read and closed in finally, so no handle stays open
        // between polls.
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try {
            return DataBaseUtil.getNoticeRecordstatus(db, noticeid);
        } finally {
            db.close();
        }
    }

    /** Taps the bell of the home page. */
    private static Activity openMessageCentre(Activity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar; the bell must be one of them, since the
        // next step expects NotificationActivity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Activity centre = follow(main, 1000);
        assertEquals(NotificationActivity.class, centre.getClass());
        return centre;
    }

    private static Activity openSystemNotices() {
        return openSystemNotices("13800000001", "student123");
    }

    private static Activity openSystemNotices(String phone, String password) {
        // The given account logs in, the message centre opens and its header leads to the system
        // notice list.
        Activity centre = openMessageCentre(login(phone, password));
        centre.findViewById(R.id.ll_headerview).performClick();
        return follow(centre, 1000);
    }

    /** Holds the record button while the microphone "records" audio for heldMs, then lets go. */
    private static void record(AudioRecorderButton button, byte[] audio, long heldMs) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN);
        // The recorder starts only after this long press, and the file path it writes to exists
        // only then.
        idle(1000); // a long press starts the recorder
        // The button's AudioManager field is read by reflection to learn the file the recording
        // goes to.
        Field field = AudioRecorderButton.class.getDeclaredField("audioManager");
        field.setAccessible(true);
        String path = ((AudioManager) field.get(button)).getFilePath();
        assertNotNull(path);
        // Writing the bytes into that file takes the place of the microphone's output.
        Files.write(new File(path).toPath(), audio);
        // The hold lasts heldMs of wall time on top of the idle steps before the release.
        Thread.sleep(heldMs);
        idle(0);
        touch(button, MotionEvent.ACTION_UP);
        idle(0);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The down and event times are both now, at point (10, 10) with no meta state; the event
        // is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
