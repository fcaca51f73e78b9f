/*
 * Checks the me tab and what it opens: each row's target screen for a student and for a teacher,
 * and profile edits read back from the server (avatar from camera and album, voice introduction,
 * name, gender, identity). It also covers cache clearing and logout in settings, and the web pages
 * with their cookies and script bridge. Tests that change a profile first create a new student
 * through newStudentMeTab, so edits land on a new account. The static counter fresh is shared by
 * all tests in the class; it seeds unique phone numbers, names and file ids, and each new student
 * increments it.
 */
package com.elberel.saylan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterGuidActivity;
import com.elberel.saylan.ui.activity.me.IdentityGradeActivity;
import com.elberel.saylan.ui.activity.me.PersonalInformationActivity;
import com.elberel.saylan.ui.activity.me.SettingActivity;
import com.elberel.saylan.ui.activity.me.UpdateGenderActivity;
import com.elberel.saylan.ui.activity.me.UpdateIdentityActivity;
import com.elberel.saylan.ui.activity.me.UpdateNameActivity;
import com.elberel.saylan.ui.activity.message.MsgSetStudentActivity;
import com.elberel.saylan.ui.activity.oneonone.CallRecordActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeMyCourseActivty;
import com.elberel.saylan.ui.activity.oneonone.StudentMyCourseActivity;
import com.elberel.saylan.ui.activity.oneonone.WalletActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import com.elberel.saylan.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.elberel.saylan.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The me tab, the profile and its edits, settings and logout, and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * The current time in milliseconds modulo 100000, so 0 to 99999; a time ending in 1234567
     * gives 34567.
     */
    private static int fresh = (int) (System.currentTimeMillis() % 100000);

    @Before
    public void mountStorage() {
        // the device's SD card, where the app keeps its caches
        AppDriver.mountStorage();
    }

    @Test
    public void meTabShowsTheUserAndItsRowsOpenTheirScreens() throws IOException {
        Activity main = meTab(login("13800000001", "student123"));
        assertTrue(texts(main).contains("Lin"));
        assertTrue(texts(main).contains("1.0")); // versionName of the manifest
        shot(main, "me-tab");
        // Each opened call clicks once and pops exactly one started intent, so every row is
        // matched to its own screen without building it.
        assertEquals(PersonalPageActivity.class.getName(), opened(main, R.id.riv_profile));
        assertEquals(PersonalInformationActivity.class.getName(), opened(main, R.id.ll_personal_profile));
        assertEquals(WalletActivity.class.getName(), opened(main, R.id.ll_my_wallet));
        assertEquals(StudentMyCourseActivity.class.getName(), opened(main, R.id.ll_my_course));
        assertEquals(CallRecordActivity.class.getName(), opened(main, R.id.ll_call_record));
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.ll_setting));
        assertEquals(CommonWebappActivity.class.getName(), opened(main, R.id.ll_feedback));
        assertEquals(CommonWebappActivity.class.getName(), opened(main, R.id.ll_about_us));
        click(main, R.id.rl_check_version);
        // Checking the version shows a progress dialog, whose message is read right after the
        // click.
        assertEquals(main.getString(R.string.getting_the_new_version_information), loadingText());
    }

    @Test
    public void forATeacherTheRowsOpenTheTeachersScreens() {
        Activity main = meTab(login("2025550100", "teacher123"));
        assertTrue(texts(main).contains("John"));
        // For a teacher the avatar and the course row lead to PersonalPageNativeAcitivity and
        // NativeMyCourseActivty instead of the student screens.
        assertEquals(PersonalPageNativeAcitivity.class.getName(), opened(main, R.id.riv_profile));
        assertEquals(NativeMyCourseActivty.class.getName(), opened(main, R.id.ll_my_course));
    }

    @Test
    public void profileTakesANewAvatarAndAVoiceIntroduction() throws IOException {
        Activity main = newStudentMeTab("Avatar");
        Activity profile = profile(main);
        // The avatar is checked on the server at the saylan.server system property plus /dir/face/
        // plus the stored USER36ID.
        String face = System.getProperty("saylan.server") + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID");

        // camera: the device writes the picture where asked, then the crop returns it small
        click(profile, R.id.rl_profile_parent);
        // Item 0 of the picture dialog is the camera, and item 1 is the album.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String output = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The camera is expected to write to the EXTRA_OUTPUT path, so a red JPEG is written there
        // and the camera is answered with no data.
        picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(output));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop request must point at the written file. Its answer carries the small bitmap in
        // the data extra, and the face URL then returns more than 100 characters.
        Intent crop = answer(profile, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(output, crop.getData().getPath());
        assertTrue(waitFor(() -> http("GET", face, null).length() > 100, 5000));

        // album: the picked picture goes to the crop too
        click(profile, R.id.rl_profile_parent);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        assertEquals(Intent.ACTION_PICK, answer(profile, Activity.RESULT_OK, new Intent().setData(picked)).getAction());
        // before is read after the album pick but before the crop answer, so a later change shows
        // the blue crop replaced the stored avatar.
        String before = http("GET", face, null);
        assertEquals(picked, answer(profile, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.BLUE))).getData());
        assertTrue(waitFor(() -> !http("GET", face, null).equals(before), 5000));
        shot(profile, "profile");

        // voice introduction: the recorder uploads and leaves the file in the talk cache
        click(profile, R.id.tv_record);
        String fileid = "intro" + fresh;
        File talk = FileCacheUtil.getTalkCacheFile(profile, fileid);
        // The recorder's side is done by hand: 2048 zero bytes under the introduction's id in the
        // talk cache, then an answer with that id and 7 seconds.
        java.nio.file.Files.write(talk.toPath(), new byte[2048]);
        Intent recorder = answer(profile, Activity.RESULT_OK, new Intent().putExtra("fileid", fileid).putExtra("seconds", 7));
        assertEquals(FollowSayRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertTrue(waitFor(() -> profile.getString(R.string.notice_radio_introduce).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(texts(profile).contains("7s"));

        // played from the cache file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(7000, 0));
        // After 400 ms of playing, the second child of the play view shows the first level frame
        // of the audio icon.
        click(profile, R.id.view_record_play);
        idle(400);
        ViewGroup play = profile.findViewById(R.id.view_record_play);
        assertEquals(R.mipmap.icon_common_self_introduction_audio_level1,
                shadowOf(((android.widget.ImageView) play.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // a new profile screen reads it back from the server
        Activity again = follow(click(main, R.id.ll_personal_profile), 1000);
        // userDetail is filled asynchronously on the new screen, so it is awaited before its
        // introfileid is compared with the recorded id.
        assertTrue(waitFor(() -> ((PersonalInformationActivity) again).userDetail != null, 5000));
        assertEquals(fileid, ((PersonalInformationActivity) again).userDetail.introfileid);
        shot(again, "profile-intro");

        // deleted: on the server and in the cache
        click(again, R.id.bt_delete_record);
        // Deleting removes the cache file and shows the record button again. A third screen then
        // reads a null introfileid from the server.
        idle(500);
        assertFalse(talk.exists());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_record).getVisibility());
        Activity third = follow(click(main, R.id.ll_personal_profile), 1000);
        assertTrue(waitFor(() -> ((PersonalInformationActivity) third).userDetail != null, 5000));
        assertNull(((PersonalInformationActivity) third).userDetail.introfileid);
    }

    @Test
    public void nameGenderAndIdentityEditsShowOnTheProfileAndTheMeTab() throws IOException {
        Activity main = newStudentMeTab("Before");
        Activity profile = profile(main);

        Activity name = follow(click(profile, R.id.rl_username_parent), 1000);
        assertEquals(UpdateNameActivity.class, name.getClass());
        assertEquals("Before", ((TextView) name.findViewById(R.id.et_username)).getText().toString());
        // The new name carries fresh, so the check cannot match a value left over from another
        // run.
        type(name, R.id.et_username, "After " + fresh);
        click(name, R.id.tv_titlebar_right);
        assertTrue(waitFor(name::isFinishing, 5000));
        // The new name must show on both the still-open profile and the me tab behind it, without
        // reopening either.
        assertTrue(texts(profile).contains("After " + fresh));
        assertTrue(texts(main).contains("After " + fresh));

        Activity gender = follow(click(profile, R.id.rl_gender_parent), 1000);
        assertEquals(UpdateGenderActivity.class, gender.getClass());
        // The new student starts with female checked, so choosing male makes a visible change.
        assertTrue(((android.widget.RadioButton) gender.findViewById(R.id.rb_female)).isChecked());
        click(gender, R.id.rb_male);
        click(gender, R.id.tv_titlebar_right);
        assertTrue(waitFor(gender::isFinishing, 5000));
        assertTrue(texts(profile).contains(profile.getString(R.string.sex_nan)));

        Activity identity = follow(click(profile, R.id.rl_identity_parent), 1000);
        assertEquals(UpdateIdentityActivity.class, identity.getClass());
        type(identity, R.id.et_identity_school, "Zhongshan");
        Activity grades = follow(click(identity, R.id.rl_identity_grade), 1000);
        assertEquals(IdentityGradeActivity.class, grades.getClass());
        shot(grades, "grades");
        ViewGroup group = grades.findViewById(R.id.radiogroup_grade_parent);
        // The third grade choice, index 2, is picked. The back press sets the grade screen's
        // result, which is handed to the identity screen by hand because Robolectric does not
        // deliver it.
        group.getChildAt(2).performClick();
        grades.onBackPressed();
        shadowOf(identity).receiveResult(shadowOf(identity).getNextStartedActivityForResult().intent,
                shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        shot(identity, "identity");
        click(identity, R.id.tv_titlebar_right);
        assertTrue(waitFor(identity::isFinishing, 5000));
        // The identity line joins school, Grade, a non-breaking space, the grade number and the
        // student label. Zhongshan with the third grade gives Zhongshan Grade 3, a space, then
        // that label.
        String honor = "Zhongshan Grade\u00A03 " + profile.getString(R.string.student);
        assertTrue(texts(profile).contains(honor));
        shot(profile, "profile-edited");

        // the server keeps them: a new profile screen shows them
        Activity again = follow(click(main, R.id.ll_personal_profile), 1000);
        assertTrue(waitFor(() -> texts(again).contains(honor), 5000));
        assertTrue(texts(again).contains("After " + fresh));
        assertTrue(texts(again).contains(profile.getString(R.string.sex_nan)));
    }

    @Test
    public void theNameCheckRefusesABadName() throws IOException {
        Activity main = meTab(login("13800000001", "student123"));
        Activity profile = follow(click(main, R.id.ll_personal_profile), 1000);
        Activity name = follow(click(profile, R.id.rl_username_parent), 1000);
        shot(name, "update-name");
        // One letter, only spaces, angle brackets, and seventeen letters. Each must bring the
        // invalid-name toast and leave the screen open.
        for (String bad : new String[]{"x", "   ", "Lin<script>", "abcdefghijklmnopq"}) {
            type(name, R.id.et_username, bad);
            click(name, R.id.tv_titlebar_right);
            assertEquals(name.getString(R.string.tx_username_invalid), ShadowToast.getTextOfLatestToast());
            assertFalse(name.isFinishing());
        }
        // None of the refused names reached the stored user name.
        assertEquals("Lin", SPUtil.getInstance().getStringValueByKey("USER_NAME"));
    }

    @Test
    public void settingsClearTheCacheAndLogOutToTheGuide() throws IOException {
        Activity main = meTab(login("13800000001", "student123"));
        // A 300 KiB file in the talk cache makes the shown size at least 300 k before clearing.
        java.nio.file.Files.write(FileCacheUtil.getTalkCacheFile(main, "old").toPath(), new byte[300 * 1024]);
        Activity settings = follow(click(main, R.id.ll_setting), 1000);
        shot(settings, "settings");
        assertEquals(MsgSetStudentActivity.class.getName(), opened(settings, R.id.tv_message_setting));

        float before = size(settings);
        assertTrue(before >= 300);
        click(settings, R.id.rl_clear_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(size(settings) < before);

        click(settings, R.id.bt_login_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout ends on the register guide. The checks then cover the stopped notification
        // service, the empty cookie store and the cleared name. A new start must open the guide
        // again.
        Activity guide = follow(settings, 5000);
        assertEquals(RegisterGuidActivity.class, guide.getClass());
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(NetUtil.getInstance().getCookies().isEmpty());
        assertEquals("", SPUtil.getInstance().getStringValueByKey("USER_NAME"));
        assertEquals(RegisterGuidActivity.class, start().getClass());
    }

    @Test
    public void settingsWithoutAnSdCardCountAndClearTheCache() {
        Activity main = meTab(login("13800000001", "student123"));
        // The card is removed after login but before settings opens, so the size is computed
        // without it; the check only needs a parseable, non-negative number.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity settings = follow(click(main, R.id.ll_setting), 1000);
        assertEquals(SettingActivity.class, settings.getClass());
        click(settings, R.id.rl_clear_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(size(settings) >= 0);
    }

    @Test
    public void webPagesLoadWithTheAppsCookiesAndTheirLinksOpenScreens() throws Exception {
        Activity main = meTab(login("13800000001", "student123"));
        Activity feedback = follow(click(main, R.id.ll_feedback), 1000);
        assertTrue(texts(feedback).contains(main.getString(R.string.tx_feedback)));
        // page fetches the URL itself with the WebView's cookies, so the signed-in greeting shows
        // the app's session reached the WebView's cookie store.
        assertTrue(page(feedback).contains("Signed in as Lin"));
        Activity about = follow(click(main, R.id.ll_about_us), 1000);
        assertTrue(page(about).contains("About us"));
        shot(about, "about");

        // a topic page, as the home tab's topic cards open it, with the bridge TALK_PAGE
        CommonWebappActivity.openThis((MainActivity) main, System.getProperty("saylan.server") + "/oral/topic-1.html",
                "Ordering food", null, "TALK_PAGE");
        Activity topic = follow(main, 1000);
        String html = page(topic);
        assertTrue(html.contains("Ordering food"));
        // Captures the interface name, method name and numeric argument of the first script link;
        // javascript:window.a.b(10002) gives a, b and 10002.
        Matcher link = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\((\\d+)\\)").matcher(html);
        assertTrue(link.find());
        // The object registered under that name is taken from the shadow WebView, and its method
        // is called by reflection with the int. The annotation check matters because a WebView
        // exposes only methods annotated this way to pages.
        Object bridge = shadowOf(webView(topic)).getJavascriptInterface(link.group(1));
        Method m = bridge.getClass().getMethod(link.group(2), int.class);
        assertNotNull(m.getAnnotation(android.webkit.JavascriptInterface.class));
        m.invoke(bridge, Integer.parseInt(link.group(3)));
        Intent opened = shadowOf(topic).getNextStartedActivity();
        assertEquals(PersonalPageActivity.class.getName(), opened.getComponent().getClassName());
        // The link's argument must arrive as the TAG_USERID extra of the personal page it starts.
        assertEquals(10002, opened.getIntExtra("TAG_USERID", 0));
    }

    // ---------------------------------------------------------------- helpers

    /** A new student of its own, logged in: the me tab. */
    private static Activity newStudentMeTab(String name) {
        // fresh is incremented first, then padded to eight digits after 139, so 34567 becomes
        // 34568 and the phone 13900034568. Sign-up gets it with 86 in front, and the login uses it
        // without.
        String phone = "139" + String.format("%08d", ++fresh);
        signUp("86" + phone, name, "secret1", false);
        return meTab(login(phone, "secret1"));
    }

    /** The profile screen the me tab opens, once it has the user's details. */
    private static Activity profile(Activity main) {
        Activity profile = follow(click(main, R.id.ll_personal_profile), 1000);
        // userDetail is filled asynchronously, so callers get the screen only once it is set.
        assertTrue(waitFor(() -> ((PersonalInformationActivity) profile).userDetail != null, 5000));
        return profile;
    }

    /** Taps the third tab of MainActivity. */
    private static Activity meTab(Activity main) {
        ((MainActivity) main).tabbar_common.getChildAt(2).performClick();
        // idle lets the tab switch finish before the caller reads the screen.
        idle(100);
        return main;
    }

    /** Taps a view and returns the class name of the screen it starts (not built). */
    private static String opened(Activity activity, int id) {
        click(activity, id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // null when the click started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The message of the loading dialog shown last. */
    private static String loadingText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null when the latest dialog is not a ProgressDialog.
        return d instanceof android.app.ProgressDialog ? String.valueOf(shadowOf((android.app.ProgressDialog) d).getMessage()) : null;
    }

    private static Bitmap picture(int color) {
        // A 150 by 150 bitmap in a single colour.
        Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The cache size in k that settings shows. */
    private static float size(Activity settings) {
        String s = ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString();
        // The last character is taken as the unit. "1.5M" gives 1.5 times 1024, which is 1536 k;
        // any other suffix, as in "300.0K", keeps the number as is, 300.
        float v = Float.parseFloat(s.substring(0, s.length() - 1));
        return s.endsWith("M") ? v * 1024 : v;
    }

    private static android.webkit.WebView webView(Activity web) {
        return web.findViewById(R.id.pw_common_webapp_progresswebview);
    }

    /** Fetches the page the WebView loads, with the cookies the app gave the WebView. */
    private static String page(Activity web) throws IOException {
        // The URL is the last one the WebView was asked to load. The test makes the request
        // itself, because Robolectric's WebView renders nothing.
        String url = shadowOf(webView(web)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        // The cookie header is sent only when CookieManager has cookies for that URL.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The response must be 200 before its body is read as UTF-8.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void shot(Activity a, String name) throws IOException {
        // Screenshots go under target/me, one per named step.
        screenshot(a, new File("target/me/" + name + ".png"));
    }
}
