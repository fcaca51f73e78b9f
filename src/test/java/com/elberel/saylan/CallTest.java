package com.elberel.saylan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.elberel.saylan.service.CallFloatWindowService;
import com.elberel.saylan.service.CallService;
import com.elberel.saylan.common.manager.FloatWindowManager;
import com.elberel.saylan.common.utils.CommonUtil;
import com.elberel.saylan.model.oto.OtoTalkEntity;
import com.elberel.saylan.stub.CallRoutes;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.oneonone.CallActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

import static com.elberel.saylan.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls between a student and a native teacher; the other side is a second client of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private static final int STUDENT_ID = 10001, TEACHER_ID = 10002;
    /**
     * Set only by the tests that use a peer, and aborted in closeSockets; JUnit makes a new
     * instance for each test, so it starts null each time.
     */
    private Peer peer;

    /** The other side of a call: a plain WebSocket client of the stand-in, logged in over HTTP. */
    static class Peer implements WebSocket.Listener {
        /**
         * Filled on the WebSocket's listener thread and polled on the test thread, hence a
         * thread-safe queue.
         */
        final LinkedBlockingQueue<JsonObject> got = new LinkedBlockingQueue<>();
        /**
         * Holds the pieces of one text message until the piece flagged last arrives.
         */
        final StringBuilder part = new StringBuilder();
        final WebSocket ws;

        /**
         * Blocks until the login answers and the socket is open; join rethrows a failed connect as
         * an unchecked exception, which fails the test.
         */
        Peer(String account, String password) throws Exception {
            ensureServer();
            String base = System.getProperty("saylan.server");
            String bean = "{\"account\":\"" + account + "\",\"password\":\"" + CommonUtil.md5(password) + "\"}";
            HttpClient http = HttpClient.newHttpClient();
            HttpResponse<String> res = http.send(HttpRequest.newBuilder(URI.create(base + "/pipes/user/login"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("bean=" + URLEncoder.encode(bean, "UTF-8"))).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Keeps only the name=value pair of the session cookie and drops its attributes; the
            // test fails with NoSuchElementException if the login sets no cookie.
            String cookie = res.headers().firstValue("set-cookie").get().split(";")[0];
            ws = http.newWebSocketBuilder().header("Cookie", cookie)
                    .buildAsync(URI.create(base.replace("http", "ws") + "/pipes/ws/studentsend"), this).join();
        }

        @Override
        public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
            part.append(data);
            if (last) {
                got.add(JsonParser.parseString(part.toString()).getAsJsonObject());
                part.setLength(0);
            }
            socket.request(1);
            return null;
        }

        /** The next message of a type, while the app runs. */
        JsonObject next(int type) {
            JsonObject[] found = new JsonObject[1];
            waitFor(() -> {
                JsonObject m;
                while (found[0] == null && (m = got.poll()) != null) {
                    if (m.get("type").getAsInt() == type) found[0] = m;
                }
                return found[0] != null;
            }, 5000);
            assertNotNull("no message " + type, found[0]);
            return found[0];
        }

        /** Sends the message with a new type, as the one sending it. */
        void reply(JsonObject m, int type, int from, int to) {
            m.addProperty("type", type);
            m.addProperty("sendid", from);
            m.addProperty("receiveid", to);
            m.addProperty("sendtime", System.currentTimeMillis());
            ws.sendText(m.toString(), true).join();
        }
    }

    @After
    public void closeSockets() {
        // the app's call socket outlives the test (a static of BaseApp)
        com.koushikdutta.async.http.WebSocket ws = BaseApp.mWebSocket;
        if (ws != null) {
            ws.setStringCallback(null);
            ws.close();
        }
        BaseApp.mWebSocket = null;
        if (peer != null) {
            // abort drops the connection at once, without a closing handshake.
            peer.ws.abort();
        }
    }

    /**
     * Matches a whole text exactly, not a part of one.
     */
    private static boolean shows(Activity a, String text) {
        return texts(a).contains(text);
    }

    /** Runs the CallService the app started (Robolectric only records it) and waits for its socket. */
    private static void runCallService(int userid) {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // The |= keeps the flag true once CallService has been seen among the drained intents.
            started |= i.getComponent().getClassName().equals(CallService.class.getName());
        }
        assertTrue("CallService not started", started);
        Robolectric.buildService(CallService.class).create();
        assertTrue(waitFor(() -> BaseApp.mWebSocket != null && CallRoutes.callOnline(server(), userid), 5000));
    }

    /** The call screen the app opened from its service (an incoming call). */
    private static Activity incomingCall() {
        Intent[] call = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(CallActivity.class.getName())) call[0] = i;
            return call[0] != null;
        }, 5000);
        assertNotNull("no incoming call screen", call[0]);
        assertEquals(CallActivity.TYPE_CALL_COMMING, call[0].getIntExtra("TYPE_CALL", 0));
        return open(call[0]);
    }

    /** A student logs in, picks a topic on the native teacher's page and calls: the waiting call screen. */
    private static Activity studentCalls() throws Exception {
        // The login screen takes the number without the country code; Peer's HTTP login sends it
        // with the prefix, as the app's login request does.
        Activity main = login("13800000001", "student123");
        PersonalPageNativeAcitivity.openThis((BaseActivity) main, TEACHER_ID);
        Activity page = follow(main, 1000);
        // The teacher's name shows once the page's data has arrived, so the call button is then
        // backed by loaded data.
        assertTrue(waitFor(() -> shows(page, "John"), 10000));
        click(page, R.id.btn_call);
        Dialog topics = ShadowDialog.getLatestDialog();
        ((ViewGroup) topics.findViewById(R.id.flowlayout_tag)).getChildAt(0).performClick();
        // Lets the dialog settle before it is drawn to a file.
        idle(500);
        dialogShot(topics, new File("target/call/topics.png"));
        clickInDialog(R.id.bt_confirm);
        // Confirming asks for CallService; the call screen opens only after the service runs and
        // connects, which is why follow comes after this.
        runCallService(STUDENT_ID);
        Activity call = follow(page, 1000);
        assertEquals(CallActivity.class, call.getClass());
        return call;
    }

    /** Lin calls John, John answers and Lin hangs up after ms, each over their own call socket: the stand-in stores the call. */
    static void answeredCall(long ms) throws Exception {
        Peer lin = new Peer("8613800000001", "student123");
        Peer john = new Peer("12025550100", "teacher123");
        try {
            JsonObject m = new JsonObject();
            m.addProperty("username", "Lin");
            m.addProperty("topicid", 1);
            lin.reply(m, 10010, STUDENT_ID, TEACHER_ID);
            john.reply(john.next(10010), 20010, TEACHER_ID, STUDENT_ID);
            JsonObject answer = lin.next(20010);
            lin.reply(answer, 30010, STUDENT_ID, TEACHER_ID);
            Thread.sleep(ms);
            lin.reply(answer, 20210, STUDENT_ID, TEACHER_ID);
            john.next(20210);
        } finally {
            lin.ws.abort();
            john.ws.abort();
        }
    }

    /** The teacher logs in (the app keeps the call socket open) and the student, the peer, calls: the incoming call screen. */
    private Activity studentPeerCalls() throws Exception {
        // The app's login number has no country prefix, while the peer accounts below carry it.
        login("2025550100", "teacher123");
        runCallService(TEACHER_ID);
        // Kept in the field so closeSockets aborts it even if the test fails.
        peer = new Peer("8613800000001", "student123");
        JsonObject m = new JsonObject();
        m.addProperty("username", "Lin");
        m.addProperty("topicid", 1);
        peer.reply(m, 10010, STUDENT_ID, TEACHER_ID);
        return incomingCall();
    }

    @Test
    public void aStudentCallsAndCancels() throws Exception {
        // The peer is the teacher here and only receives until the student acts.
        peer = new Peer("12025550100", "teacher123");
        Activity call = studentCalls();
        JsonObject request = peer.next(10010);
        assertEquals(STUDENT_ID, request.get("sendid").getAsInt());
        assertEquals(1, request.get("topicid").getAsInt());
        // The request has to carry a non-empty channel name; the records test later matches the
        // stored call by it.
        assertTrue(request.get("channelname").getAsString().length() > 0);
        assertTrue(waitFor(() -> shows(call, "John"), 2000));
        idle(1000);
        screenshot(call, new File("target/call/waiting.png"));
        click(call, R.id.iv_cacel);
        peer.next(10210);
        assertTrue(waitFor(call::isFinishing, 3000));
    }

    @Test
    public void theTeacherRefusesTheCall() throws Exception {
        peer = new Peer("12025550100", "teacher123");
        Activity call = studentCalls();
        peer.reply(peer.next(10010), 20210, TEACHER_ID, STUDENT_ID);
        assertTrue(waitFor(call::isFinishing, 3000));
    }

    @Test
    public void aCallToAnOfflineTeacherIsRefusedByTheServer() throws Exception {
        CallRoutes.dropCallSockets(server(), TEACHER_ID);
        Activity call = studentCalls();
        assertTrue(waitFor(call::isFinishing, 5000));
    }

    @Test
    public void aCallWithNoAnswerShowsTheFailedCallAndCallAgainRingsTheTeacherAgain() throws Exception {
        peer = new Peer("12025550100", "teacher123");
        Activity call = studentCalls();
        peer.next(10010);
        // Advances the main looper by a minute while sleeping only 20 ms, so the app's delayed
        // no-answer step runs without a real wait.
        idle(60000);
        assertTrue(waitFor(() -> shows(call, call.getString(R.string.call_no_answer_hint)), 2000));
        // Each unanswered attempt sends a 10210 to the teacher; it is consumed here so that the
        // next next(10010) finds the second request.
        peer.next(10210); // the teacher's phone stops ringing
        idle(1000);
        screenshot(call, new File("target/call/no-answer.png"));
        click(call, R.id.iv_recall);
        JsonObject again = peer.next(10010);
        assertEquals(STUDENT_ID, again.get("sendid").getAsInt());
        assertEquals(1, again.get("topicid").getAsInt());
        // The second attempt is timed out the same way, which shows that call again starts a new
        // wait.
        idle(60000);
        assertTrue(waitFor(() -> shows(call, call.getString(R.string.call_no_answer_hint)), 2000));
        peer.next(10210);
        click(call, R.id.iv_close);
        assertTrue(waitFor(call::isFinishing, 3000));
    }

    @Test
    public void theTeacherRefusesAnIncomingCall() throws Exception {
        Activity call = studentPeerCalls();
        idle(1000);
        screenshot(call, new File("target/call/incoming.png"));
        click(call, R.id.iv_hangup);
        // The refusal goes to the caller with the teacher as sender.
        assertEquals(TEACHER_ID, peer.next(20210).get("sendid").getAsInt());
        assertTrue(waitFor(call::isFinishing, 3000));
    }

    @Test
    public void theTeacherAnswersAndHomeShowsTheFloatingCallWindow() throws Exception {
        Activity call = studentPeerCalls();
        click(call, R.id.iv_answer);
        JsonObject answer = peer.next(20010);
        assertEquals(STUDENT_ID, answer.get("receiveid").getAsInt());
        // The peer acts as the student and sends the caller's 30010 after the answer, after which
        // the app shows the call duration.
        peer.reply(answer, 30010, STUDENT_ID, TEACHER_ID);
        assertTrue(waitFor(() -> call.findViewById(R.id.tv_call_duration) != null, 3000));
        // home: the call goes on in the floating window
        pressHome(call);
        // pressHome makes the call screen ask for the floating-window service; Robolectric only
        // records it, so it is built and started by hand next.
        Intent floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallFloatWindowService.class.getName(), floating.getComponent().getClassName());
        Robolectric.buildService(CallFloatWindowService.class, floating).create().startCommand(0, 1);
        assertTrue(FloatWindowManager.isCallWindowShowing());
        // the student hangs up: the call ends here too
        peer.reply(answer, 20210, STUDENT_ID, TEACHER_ID);
        // The end-of-call dialog with bt_ok shows that the call ended on the app's side too.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null, 3000));
        assertTrue(!FloatWindowManager.isCallWindowShowing());
    }

    @Test
    public void inTheCallTheTimerRunsAndTheHangUpShowsTheCostAndTheRecord() throws Exception {
        peer = new Peer("12025550100", "teacher123");
        Activity call = studentCalls();
        JsonObject request = peer.next(10010);
        peer.reply(request, 20010, TEACHER_ID, STUDENT_ID);
        assertEquals(STUDENT_ID, peer.next(30010).get("sendid").getAsInt());
        assertTrue(waitFor(() -> call.findViewById(R.id.tv_call_duration) != null, 3000));
        idle(64000);
        assertTrue(waitFor(() -> shows(call, "01:05"), 2000));
        screenshot(call, new File("target/call/calling.png"));
        click(call, R.id.iv_hangup);
        peer.next(20210);
        // the stand-in times the call with its own clock (a few real seconds here): one started minute
        String cost = call.getString(R.string.oneonone_call_pay, "2.00");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogTexts().contains(cost), 5000));
        // The duration text is read from the same dialog that already showed the cost, so no
        // further wait is needed.
        assertTrue(dialogTexts().contains(call.getString(R.string.oneonone_call_duration, "01:05")));
        dialogShot(ShadowDialog.getLatestDialog(), new File("target/call/completed.png"));
        clickInDialog(R.id.bt_ok);
        assertTrue(waitFor(call::isFinishing, 3000));
        // the call is in the call records (the student is still logged in)
        Activity main = AppDriver.start();
        ((MainActivity) main).tabbar_common.getChildAt(2).performClick();
        idle(100);
        Activity records = follow(click(main, R.id.ll_call_record), 1000);
        android.widget.ListView list = (android.widget.ListView) records.findViewById(R.id.lv_content);
        // Waits for a real item after the header rows. The first item is expected to be this call,
        // which the channel name then proves.
        assertTrue(waitFor(() -> list.getCount() > list.getHeaderViewsCount()
                && list.getItemAtPosition(list.getHeaderViewsCount()) instanceof OtoTalkEntity, 5000));
        OtoTalkEntity newest = (OtoTalkEntity) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(request.get("channelname").getAsString(), newest.channelname);
        // its row opens the teacher's page
        Activity page = follow(clickRow(records, R.id.lv_content, "John"), 1000);
        assertEquals(PersonalPageNativeAcitivity.class, page.getClass());
        assertTrue(waitFor(() -> shows(page, "John"), 5000));
    }

    @Test
    public void callTheTeacherInABoughtCourseStartsTheCallThatTheCourseCosts() throws Exception {
        peer = new Peer("12025550100", "teacher123");
        // A new eleven-digit number per run: with nanoTime ending in 123456789, the remainder is
        // 23456789 and the number is "13923456789".
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        AppDriver.signUp("86" + phone, "Ann", "student789", false);
        AppDriver.Other ann = new AppDriver.Other("86" + phone, "student789");
        // Sets Ann's balance to the price and buys course 1; the call request must later carry
        // this purchase id.
        int purchase = ann.buyCourse(1, 10000);
        Activity main = login(phone, "student789");
        ((MainActivity) main).tabbar_common.getChildAt(2).performClick();
        idle(100);
        Activity mine = follow(click(main, R.id.ll_my_course), 1000);
        assertTrue(waitFor(() -> shows(mine, "日常会话"), 5000));
        Activity bought = follow(AppDriver.clickRow(mine, R.id.lv_content, "日常会话"), 1000);
        assertTrue(waitFor(() -> bought.findViewById(R.id.bt_ordered) != null, 5000));
        click(bought, R.id.bt_ordered);
        // the pre-call is answered: the app starts the call service and opens the call screen
        assertTrue(waitFor(() -> shadowOf(bought).peekNextStartedActivity() != null, 5000));
        runCallService(ann.userid);
        Activity call = follow(bought, 1000);
        assertEquals(CallActivity.class, call.getClass());
        JsonObject request = peer.next(10010);
        assertEquals(purchase, request.get("purchaseid").getAsInt());
        // John answers; when Ann hangs up the course pays for the call
        peer.reply(request, 20010, TEACHER_ID, ann.userid);
        peer.next(30010);
        assertTrue(waitFor(() -> call.findViewById(R.id.tv_call_duration) != null, 3000));
        click(call, R.id.iv_hangup);
        peer.next(20210);
        // The purchase pays for this call, so the expected charge is 0.00.
        String cost = call.getString(R.string.oneonone_call_pay, "0.00");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains(cost), 5000));
    }

    /**
     * The system's ACTION_CLOSE_SYSTEM_DIALOGS on the home key, to the receivers the call screen
     * registered; a device hands them the registering activity as context (Robolectric its ContextImpl).
     */
    private static void pressHome(Activity call) {
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                w.getBroadcastReceiver().onReceive(call, home);
            }
        }
        idle(0);
    }

    /**
     * Reads the latest dialog, so callers first make sure that one exists.
     */
    private static java.util.List<String> dialogTexts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Unlike AppDriver's texts, this keeps empty texts and checks visibility only on each
     * TextView, so a visible TextView inside a hidden group is still listed.
     */
    private static void collectTexts(android.view.View v, java.util.List<String> out) {
        if (v instanceof android.widget.TextView && v.getVisibility() == android.view.View.VISIBLE) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Each side is at least 1 pixel, because Bitmap.createBitmap rejects a zero width or height,
     * as with a dialog not yet laid out. mkdirs creates target/call on the first shot.
     */
    private static void dialogShot(Dialog dialog, File file) throws Exception {
        android.view.View root = dialog.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
