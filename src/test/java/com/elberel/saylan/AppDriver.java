package com.elberel.saylan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.saylan.common.utils.CommonUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.stub.StandInServer;
import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a person would under Robolectric: from the manifest's launcher activity,
 * following each screen it opens, against the server stand-in of stubs/server.
 */
public final class AppDriver {

    /** The stand-in this JVM started; null while another process serves the port. */
    private static StandInServer server;

    /** The application of the test that started the app last. */
    private static android.app.Application installed;

    /** The one thread the app's requests go through since the last fresh install. */
    private static ExecutorService requests;

    private AppDriver() {
    }

    /** Starts the stand-in on the port of the "saylan.server" setting, unless one answers there. */
    public static void ensureServer() {
        // The setting must be present and name an explicit port: URI.create fails on null, and
        // getPort gives -1 when the URI leaves the port out.
        URI uri = URI.create(System.getProperty("saylan.server"));
        try (Socket socket = new Socket()) {
            // This only probes whether anything listens, for at most 500 ms, and the socket closes
            // at once. When the probe connects, server is left as it was, so it is still null if
            // another process serves the port.
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 500);
        } catch (IOException notRunning) {
            try {
                server = StandInServer.start(uri.getPort());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stand-in of this JVM, for what a test reads from it (such as the SMS codes it sent). */
    public static StandInServer server() {
        ensureServer();
        if (server == null) {
            throw new AssertionError("another process serves " + System.getProperty("saylan.server"));
        }
        return server;
    }

    /** Opens the launcher activity and follows the screens it opens until one stays. */
    public static Activity start() {
        ensureServer();
        // Each test is a fresh install (Robolectric gives it a new application): what the app's
        // process-wide singletons kept from an earlier test is forgotten; a second start in the
        // same test keeps the session, as on a device.
        if (RuntimeEnvironment.getApplication() != installed) {
            installed = RuntimeEnvironment.getApplication();
            freshInstall();
        }
        // View animations run as on a device: each frame draws the window and advances them.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest must declare a launcher activity for this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = open(launch);
        // The launcher screen gets up to 5 s of looper time to start the next screen. If it starts
        // none, the launcher screen itself is returned.
        return follow(splash, 5000);
    }

    /** Builds the activity an intent names, as the system would, and shows it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The intent must name an explicit component, because an implicit intent has no
            // component to load.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so the screen
            // is laid out as shown.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper up to ms milliseconds until the activity starts another one, and opens that. */
    public static Activity follow(Activity from, long ms) {
        Intent next = null;
        // The looper is checked every 50 ms of its clock, so ms = 1000 allows up to 21 checks.
        // Each check sleeps only 20 ms of real time (see idle).
        for (long waited = 0; waited <= ms && next == null; waited += 50) {
            idle(50);
            // getNextStartedActivity consumes what it returns, so a second follow from the same
            // activity will not see that intent again.
            next = shadowOf(from).getNextStartedActivity();
        }
        // When nothing starts within ms, the same activity comes back instead of an error.
        return next == null ? from : open(next);
    }

    /** Logs in through the app's own screens (guide, then login) and returns the screen reached. */
    public static Activity login(String phone, String password) {
        Activity guide = start();
        Activity login = follow(click(guide, R.id.bt_goto_login), 1000);
        type(login, R.id.et_usn, phone);
        type(login, R.id.et_psw, password);
        return follow(click(login, R.id.bt_login), 10000);
    }

    /** Taps a view that the screen shows, and returns the screen. */
    public static Activity click(Activity activity, int id) {
        // as a person waits for a screen that is still loading to show the view
        waitFor(() -> shown(activity.getWindow().getDecorView(), v -> v.getId() == id) != null, 5000);
        // This is looked up again because the result of waitFor is ignored. A view still missing
        // after 5 s ends in the assertion below.
        View view = shown(activity.getWindow().getDecorView(), v -> v.getId() == id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        // Runs what the click posted without moving the looper clock.
        idle(0);
        return activity;
    }

    /** The first view under view that is shown and matches (hidden fragments keep theirs in the tree). */
    private static View shown(View view, Predicate<View> match) {
        // A view that is not VISIBLE hides its whole subtree, so the search does not descend into
        // it. Only each view's own flag is read, which is why the walk must start at the root.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text into an edit field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle(0);
    }

    /** Idles the main looper until the condition holds, at most ms milliseconds. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        for (long waited = 0; waited <= ms; waited += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(50);
        }
        // One last check after the final idle, so the condition gets the full ms of looper time.
        return condition.getAsBoolean();
    }

    /** Lets ms milliseconds of the main looper pass, and the answers of the stand-in arrive. */
    public static void idle(long ms) {
        try {
            Thread.sleep(Math.min(ms, 20));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts of the visible TextViews (buttons included) of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so a blank label adds no entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file (needs the native graphics mode). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The size is clamped to 1×1 because createBitmap refuses a zero width or height, which a
        // root not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file's path must have a parent directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the row of a list (headers included) whose views show the text, and returns the screen. */
    public static Activity clickRow(Activity activity, int listId, String text) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is inflated fresh from the adapter, so rows scrolled out of sight are
            // searched too. With headers, getAdapter() wraps them, so i counts header rows just as
            // the position overload does.
            View row = list.getAdapter().getView(i, null, list);
            List<String> shown = new ArrayList<>();
            collect(row, shown);
            if (shown.contains(text)) {
                return clickRow(activity, listId, i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /** Taps a view of the dialog shown last (a DialogFragment's too). */
    public static void clickInDialog(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.findViewById(id) == null) {
            throw new AssertionError("no dialog with that view");
        }
        dialog.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Registers a new account on the stand-in through its API (SMS code, then regbysms, as
     * Register4Fragment sends it), for a test that needs an account of its own; mobile starts
     * with the country code.
     */
    public static void signUp(String mobile, String name, String password, boolean teacher) {
        String base = System.getProperty("saylan.server");
        http("GET", base + "/pipes/user/smsregcode?mobile=" + mobile, null);
        // The password is sent as its MD5, as the app sends it. The name goes into the JSON
        // unescaped, so it must hold no quote or backslash.
        String bean = "{\"username\":\"" + name + "\",\"password\":\"" + CommonUtil.md5(password)
                + "\",\"gender\":\"4\",\"studylevel\":\"" + (teacher ? 0 : 1) + "\",\"teachlevel\":\"" + (teacher ? 1 : 0) + "\"}";
        try {
            http("POST", base + "/pipes/user/regbysms", "mobile=" + mobile + "&vercode="
                    + server().lastSmsCode(mobile) + "&bean=" + URLEncoder.encode(bean, "UTF-8"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An HTTP request to the stand-in; returns the body (form body for POST, or null). */
    public static String http(String method, String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more is read from the error stream, so the caller gets the body
            // of a refusal instead of an exception.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the activity's latest startActivityForResult, as the started screen or device would. */
    public static Intent answer(Activity activity, int resultCode, Intent data) {
        // The activity must have started an activity for a result since the last read. The
        // recorded intent is consumed.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, resultCode, data);
        idle(0);
        return asked;
    }
    /**
     * Forgets what an earlier test of this JVM left in the app's process-wide singletons (the
     * HTTP client's cookies, SPUtil's preferences), as a newly installed app starts.
     */
    public static void freshInstall() {
        // android-async-http runs every request with the client's one HttpContext, so of two
        // requests at once one may read the connection the other stored there and has released
        // ("Connection has been shut down"); the tests send the app's requests one at a time.
        // What an earlier test left queued is dropped before its cookies go, as it would be sent
        // without them, and so are the answers its requests left on the main looper.
        NetUtil net = NetUtil.getInstance();
        // Null only before this JVM's first fresh install, when nothing can be queued or posted.
        if (requests != null) {
            // shutdownNow interrupts the running request and drops the queued ones. The wait lets
            // them end before the cookies are cleared below, so none can store a cookie
            // afterwards.
            requests.shutdownNow();
            try {
                requests.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            List<Handler> answers = new ArrayList<>();
            MessageQueue queue = Looper.getMainLooper().getQueue();
            // The queue is locked while its message chain is walked, the same lock MessageQueue
            // takes when it adds a message.
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    // Handlers are matched by package prefix, so only android-async-http's
                    // handlers lose their messages and the app's own posts stay.
                    if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith("com.loopj.")) answers.add(m.getTarget());
                }
            }
            // removeCallbacksAndMessages(null) drops everything each such handler has queued; it
            // runs after the lock is released.
            answers.forEach(answer -> answer.removeCallbacksAndMessages(null));
        }
        requests = Executors.newSingleThreadExecutor();
        // The private static field "client" of NetUtil is read by name, so renaming that field
        // breaks this line at run time.
        ReflectionHelpers.<AsyncHttpClient>getStaticField(NetUtil.class, "client").setThreadPool(requests);
        net.removeAllCookies();
        SPUtil.getInstance().clearAll();
    }

    /**
     * Mounts the device's SD card and its media store, whose file scan gives the camera's file://
     * EXTRA_OUTPUT back as it is.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
    }

    /** The media store's file scan, which Intent asks for a file:// EXTRA_OUTPUT of the camera. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only call() is used; every other operation answers null or zero.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** Stops the stand-in of this JVM, if it runs, and starts a new one, seeded afresh. */
    public static void restartServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        ensureServer();
    }

    /**
     * Taps the row at position of a list of the screen (header rows count), the row the list shows
     * where it shows it, and returns the screen.
     */
    public static Activity clickRow(Activity activity, int listId, int position) {
        android.widget.ListView list = activity.findViewById(listId);
        if (list == null || position >= list.getCount()) {
            throw new AssertionError("no row " + position + " in " + activity.getResources().getResourceEntryName(listId));
        }
        // getChildAt takes an index among the rows on screen, hence the offset. An off-screen row
        // gives null, and a freshly built view is passed instead.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle(0);
        return activity;
    }

    /** The texts of the visible TextViews inside one view of a screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static Activity result(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(0);
        return from;
    }

    /** Taps the first visible view under root whose text is the given one (popup rows, dialog buttons). */
    public static void clickText(View root, String text) {
        // contentEquals compares characters only, so a styled text matches its plain string.
        View view = shown(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        if (view == null) {
            throw new AssertionError("no view with the text " + text);
        }
        view.performClick();
        idle(0);
    }

    /** Taps the row of a list whose item (by its toString) contains the text. */
    public static Activity clickItem(Activity activity, int listId, String text) {
        android.widget.AdapterView<?> list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && item.toString().contains(text)) {
                // No view is passed; only the position and the id reach the listener.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle(0);
                return activity;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Another user of the stand-in: logs in over HTTP and sends that user's own requests, as the
     * app sends them (a "bean" form field of JSON, files as multipart), in that user's session.
     */
    public static final class Other {
        private final String base;
        private final String cookie;
        public final int userid;

        /** account: country prefix and phone, as the login screen sends it (e.g. "12025550100"). */
        public Other(String account, String password) {
            ensureServer();
            base = System.getProperty("saylan.server");
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(base + "/pipes/user/login").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(bean("{\"account\":\"" + account + "\",\"password\":\""
                        + CommonUtil.md5(password) + "\"}").getBytes(StandardCharsets.UTF_8));
                String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                // The login answer must set a cookie. Only its name=value part is kept, without
                // the attributes.
                cookie = c.getHeaderField("Set-Cookie").split(";")[0];
                userid = com.google.gson.JsonParser.parseString(body).getAsJsonObject()
                        .getAsJsonObject("result").get("userid").getAsInt();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** The form field "bean" holding the JSON. */
        public static String bean(String json) {
            try {
                return "bean=" + URLEncoder.encode(json, "UTF-8");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** A request to the path; a POST sends the form (or nothing), a GET the form as its query. */
        public com.google.gson.JsonObject send(String method, String path, String form) {
            boolean get = "GET".equals(method);
            // For a GET, type stays null, so call() writes no body and the form travels in the
            // query string.
            return call(method, base + path + (get && form != null ? "?" + form : ""), get ? null : "application/x-www-form-urlencoded",
                    get || form == null ? new byte[0] : form.getBytes(StandardCharsets.UTF_8));
        }

        /** Uploads a file to the path as multipart form field "field" (the app's uploads and voice messages). */
        public com.google.gson.JsonObject upload(String path, String field, byte[] file) {
            // The boundary changes with each upload.
            String edge = "----saylan" + System.nanoTime();
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            // Every file is named after the field with ".m4a" appended, whatever its bytes are.
            byte[] head = ("--" + edge + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + field
                    + ".m4a\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            body.write(head, 0, head.length);
            body.write(file, 0, file.length);
            byte[] tail = ("\r\n--" + edge + "--\r\n").getBytes(StandardCharsets.UTF_8);
            body.write(tail, 0, tail.length);
            return call("POST", base + path, "multipart/form-data; boundary=" + edge, body.toByteArray());
        }

        private com.google.gson.JsonObject call(String method, String url, String type, byte[] body) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod(method);
                c.setRequestProperty("Cookie", cookie);
                if (type != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", type);
                    c.getOutputStream().write(body);
                }
                String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                // Success is judged by the retcode header, not the HTTP status. Any value other
                // than "0", or no header at all, fails with the answer's body.
                if (!"0".equals(c.getHeaderField("retcode"))) {
                    throw new AssertionError(url + " refused: " + answer);
                }
                return com.google.gson.JsonParser.parseString(answer).getAsJsonObject();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** The teacher records a theme of the material house (upload, then record/create); returns the oralid. */
        public long postReading(int themeid) {
            String fileid = upload("/pipes/upload/talk", "m4afile", "a teacher's reading".getBytes(StandardCharsets.UTF_8)).get("fileid").getAsString();
            return send("POST", "/pipes/oral/record/create", bean("{\"fileid\":\"" + fileid + "\",\"seconds\":\"3\",\"themeid\":\""
                    + themeid + "\"}")).get("oralid").getAsLong();
        }

        /** The student tries a reading (upload, then echo); returns the thingid. */
        public long attempt(long oralid) {
            String fileid = upload("/pipes/upload/talk", "m4afile", "a student's attempt".getBytes(StandardCharsets.UTF_8)).get("fileid").getAsString();
            return send("POST", "/pipes/oral/record/echo", bean("{\"fileid\":\"" + fileid + "\",\"seconds\":\"2\",\"oralid\":\""
                    + oralid + "\"}")).getAsJsonObject("result").get("thingid").getAsLong();
        }

        /** The teacher marks an attempt, each mark 0-100 (TeacherEvaluateActivity). */
        public void mark(long thingid, int score) {
            // Every mark gets the same score.
            send("POST", "/pipes/oral/thing/mark", bean("{\"thingid\":" + thingid + ",\"markvoice\":" + score + ",\"marktone\":"
                    + score + ",\"marklink\":" + score + ",\"markscore\":" + score + "}"));
        }

        /** A voice message to another user (ChatActivity's send); returns its chat36id. */
        public String chat(int to, int seconds, byte[] voice) {
            // The receiver's id goes into the path in base 36; for example, 10002 becomes "7pu".
            return upload("/pipes/chat/send/" + Long.toString(to, 36) + "/seconds:" + seconds, "file", voice).get("chat36id").getAsString();
        }

        /** The newest notice this user has (NotificationService's list). */
        public com.google.gson.JsonObject newestNotice() {
            // Takes the first row of page 1; an empty page fails with an index error.
            return send("GET", "/pipes/notice/query/page:1", null).getAsJsonArray("rows").get(0).getAsJsonObject();
        }

        /** The teacher posts a mini course (upload, then course/record/create); returns the courseid. */
        public long postMiniCourse(String title) {
            String fileid = upload("/pipes/upload/talk", "m4afile", "a mini lesson".getBytes(StandardCharsets.UTF_8)).get("fileid").getAsString();
            return send("POST", "/pipes/course/record/create", bean("{\"fileid\":\"" + fileid + "\",\"seconds\":30,\"title\":\""
                    + title + "\",\"intro\":\"A short lesson.\",\"poster\":\"\"}")).get("courseid").getAsLong();
        }

        /** The student buys a one-to-one course from the balance set for it (purchase/create, coursepay); returns the purchaseid. */
        public int buyCourse(int courseid, int price) {
            com.elberel.saylan.stub.OneononeRoutes.setBalance(server(), userid, price);
            int purchaseid = send("GET", "/pipes/purchase/create", bean("{\"courseid\":\"" + courseid + "\"}"))
                    .getAsJsonObject("result").get("purchaseid").getAsInt();
            send("GET", "/pipes/purchase/coursepay/" + purchaseid, null);
            return purchaseid;
        }
    }
}
