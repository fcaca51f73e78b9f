/*
 * Exercises sign-in, registration and password reset from the start screen through to MainActivity
 * under Robolectric. Registration walks the register activity's fragments in order: country,
 * phone, SMS code, nickname and password, profile and photo, and for a foreign teacher an
 * introduction recording. Each step taps the title bar's right action and waits for the next
 * fragment to be on top. SMS codes are read back from AppDriver.server() keyed by country code
 * plus phone. Screens opened for a result, such as the country list, camera, album, crop and
 * recorder, are answered by hand with receiveResult.
 */
package com.elberel.saylan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.service.CallService;
import com.elberel.saylan.service.NotificationService;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.activity.loginregister.CountrySelectActivity;
import com.elberel.saylan.ui.activity.loginregister.LoginActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.activity.loginregister.ResetPassword1Activity;
import com.elberel.saylan.ui.activity.loginregister.ResetPassword2Actvity;
import com.elberel.saylan.ui.fragment.loginregister.Register2Fragment;
import com.elberel.saylan.ui.fragment.loginregister.Register3Fragment;
import com.elberel.saylan.ui.fragment.loginregister.Register4Fragment;
import com.elberel.saylan.ui.fragment.loginregister.TeacherAuthFragment;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static com.elberel.saylan.AppDriver.click;
import static com.elberel.saylan.AppDriver.follow;
import static com.elberel.saylan.AppDriver.idle;
import static com.elberel.saylan.AppDriver.type;
import static com.elberel.saylan.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, WeChat/QQ, register as student and as foreign teacher, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    // ------------------------------------------------------------------ log in

    @Test
    public void loginOpensMainStoresTheUserAndStartsTheNotices() {
        // Logging in also starts background services, queued in start order and read one by one
        // through nextService.
        Activity main = AppDriver.login("13800000001", "student123");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(SPUtil.getInstance().isStudent());
        // The notice service is started first after login.
        assertEquals(NotificationService.class.getName(), nextService().getComponent().getClassName());
        // A second read finds the queue empty, so nothing else was started for a student.
        assertNull(nextService()); // no CallService for a student
    }

    @Test
    public void afterATeacherLogsInTheStartGoesToMain() {
        assertEquals(MainActivity.class, AppDriver.login("2025550100", "teacher123").getClass());
        // The first service started for the teacher is skipped; the call service must come second.
        nextService();
        assertEquals(CallService.class.getName(), nextService().getComponent().getClassName());
        // A later start goes straight to MainActivity because the login stays stored.
        assertEquals(MainActivity.class, AppDriver.start().getClass());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersCode() {
        Activity login = AppDriver.login("13800000001", "wrong-pass");
        assertEquals(LoginActivity.class, login.getClass());
        // The refusal arrives as a toast carrying the server's message, while the login screen
        // stays on top.
        assertTrue(waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void anEmptyOrShortPhoneIsStoppedBeforeAsking() {
        // Opens the login screen from the start screen's login button without going through
        // AppDriver.login.
        Activity login = follow(click(AppDriver.start(), R.id.bt_goto_login), 1000);
        type(login, R.id.et_psw, "student123");
        // Checks an empty phone and a six-digit one; neither may leave the login screen.
        for (String phone : new String[]{"", "138123"}) {
            type(login, R.id.et_usn, phone);
            // follow returning the login screen itself means no new activity was started.
            assertEquals(login, follow(click(login, R.id.bt_login), 1000));
        }
        // the checks shake the field and never show the loading nor ask the server
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "zh")
    public void weChatAndQqSignInThatDoNotGoThroughLeaveTheLoginOpen() {
        Activity login = follow(click(AppDriver.start(), R.id.bt_goto_login), 1000);
        for (int id : new int[]{R.id.ll_login_by_wechat, R.id.ll_login_by_qq}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
            // Neither sign-in completes, so tapping a row leaves the login screen on top.
            assertEquals(login, follow(click(login, id), 1000));
        }
        shot(login, "login_zh");
        // No cookie means no session was created by either attempt.
        assertTrue(NetUtil.getInstance().getCookies().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ register

    @Test
    public void aStudentRegistersWithCameraPhotoAndCanLogIn() throws Exception {
        // the camera writes to the SD card; the system has the media store scan that file first
        AppDriver.mountStorage();
        // 139 plus eight digits gives an eleven-digit Chinese mobile number.
        String phone = "139" + digits(8);
        Activity reg = follow(click(AppDriver.start(), R.id.ll_register_student), 1000);
        chooseCountry(reg, R.id.rl_select_china);
        // the terms of use: the last words of the agreement link to the page
        TextView agreement = top(reg).getView().findViewById(R.id.tv_app_agreement);
        Spanned text = (Spanned) agreement.getText();
        // Only the first clickable span is checked; it has to cover exactly the words Terms of
        // Use.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Terms of Use", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(agreement);
        String url = shadowOf(reg).getNextStartedActivity().getStringExtra(CommonWebappActivity.strLoadUrl);
        // The URL handed to the web page is fetched for real and must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        step1(reg, phone);
        // China's country code 86 goes in front of the phone when the code is read from the
        // server.
        step2(reg, AppDriver.server().lastSmsCode("86" + phone));
        step3(reg, "Lily Chen", "lily123");

        Register4Fragment four = (Register4Fragment) top(reg);
        tap(four, R.id.rb_register_male);
        Intent camera = choosePhoto(reg, four, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is asked to write to EXTRA_OUTPUT, so the test writes a picture there itself.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(out.getPath()));
        // null data, as the camera returns when it has written to EXTRA_OUTPUT.
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
        answerCrop(reg);
        shot(reg, "register4");
        tap(four, R.id.tv_titlebar_right);
        // Up to 10000 ms for the photo upload and registration to finish.
        Activity main = follow(reg, 10000);
        assertEquals(MainActivity.class, main.getClass());

        // Clearing the cookies logs out, so the next login checks the new account's password.
        NetUtil.getInstance().removeAllCookies();
        assertEquals(MainActivity.class, AppDriver.login(phone, "lily123").getClass());
        assertTrue(SPUtil.getInstance().isStudent());
    }

    @Test
    public void aForeignTeacherRegistersWithAlbumPhotoAndRecordsAnIntroduction() throws Exception {
        // 202 plus seven digits gives a ten-digit number; the server keys it with country code 1.
        String phone = "202" + digits(7);
        Activity reg = follow(click(AppDriver.start(), R.id.ll_register_foreigner), 1000);
        chooseCountry(reg, R.id.rl_select_usa);
        step1(reg, phone);
        step2(reg, AppDriver.server().lastSmsCode("1" + phone));
        step3(reg, "John Smith", "john123");

        Register4Fragment four = (Register4Fragment) top(reg);
        tap(four, R.id.rb_register_female);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        writePicture(picture);
        Intent album = choosePhoto(reg, four, 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album answers with the picture's file Uri as its data, as a picker would.
        shadowOf(reg).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answerCrop(reg);
        tap(four, R.id.tv_titlebar_right);
        // A teacher is sent on to the authentication step instead of MainActivity.
        assertTrue(waitFor(() -> top(reg) instanceof TeacherAuthFragment, 10000));

        Fragment auth = top(reg);
        tap(auth, R.id.tv_record);
        Intent recorder = shadowOf(reg).getNextStartedActivity();
        assertEquals(FollowSayRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // the recorder uploads its file and answers with its id and length
        shadowOf(reg).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("fileid", "intro" + phone).putExtra("seconds", 12));
        // The complete button shows only once the recording's result has been taken in.
        assertTrue(waitFor(() -> auth.getView().findViewById(R.id.ll_complete).getVisibility() == View.VISIBLE, 5000));
        shot(reg, "teacher_auth");
        tap(auth, R.id.ll_complete);
        // follow returns the reg activity itself unless a new one was started, so MainActivity
        // proves that completion moved on.
        assertEquals(MainActivity.class, follow(reg, 1000).getClass());
        assertTrue(SPUtil.getInstance().isTeacher());
    }

    @Test
    public void aRegistrationLeftAfterChoosingTheUsStartsFromChinaAgain() {
        Activity guide = AppDriver.start();
        Activity left = follow(click(guide, R.id.ll_register_foreigner), 1000);
        // Choosing the US and leaving must not carry over into the next registration.
        chooseCountry(left, R.id.rl_select_usa);
        left.finish();
        // step1 with a 139 number reaches the code step only if the new registration handles it as
        // a Chinese number.
        step1(follow(click(guide, R.id.ll_register_student), 1000), "139" + digits(8));
    }

    @Test
    public void aTeacherRegistrationTurnedShowsOneScreenAndStillTheEnglishTerms() {
        Activity guide = click(AppDriver.start(), R.id.ll_register_foreigner);
        ActivityController<RegisterActivty> turned = Robolectric.buildActivity(RegisterActivty.class,
                shadowOf(guide).getNextStartedActivity()).setup();
        // Recreating stands for turning the screen; afterwards the fragment manager must hold a
        // single register fragment.
        turned.recreate();
        // Runs the work posted during recreation before the fragments are counted.
        idle(0);
        Activity reg = turned.get();
        assertEquals(1, ((FragmentActivity) reg).getSupportFragmentManager().getFragments().size());
        TextView agreement = top(reg).getView().findViewById(R.id.tv_app_agreement);
        Spanned text = (Spanned) agreement.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        // For a foreign teacher the terms link points at the English protocol page.
        assertTrue(shadowOf(reg).getNextStartedActivity().getStringExtra(CommonWebappActivity.strLoadUrl)
                .endsWith("/en/static/protocol.html"));
    }

    @Test
    public void aRegisteredPhoneAndAWrongCodeAreRefused() {
        Activity reg = follow(click(AppDriver.start(), R.id.ll_register_student), 1000);
        chooseCountry(reg, R.id.rl_select_china);
        // 13800000001 is the seeded student used by the login tests, so the server already knows
        // it.
        enter(top(reg), R.id.et_register_phonenum, "13800000001");
        tap(top(reg), R.id.tv_titlebar_right);
        assertTrue(waitFor(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()), 5000));

        String phone = "139" + digits(8);
        step1(reg, phone);
        String code = AppDriver.server().lastSmsCode("86" + phone);
        // Picks whichever of 1234 and 4321 is not the real code, so the entry is always wrong.
        enter(top(reg), R.id.et_register_validate_code, code.equals("1234") ? "4321" : "1234");
        tap(top(reg), R.id.tv_titlebar_right);
        assertTrue(waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A wrong code keeps the code fragment on top.
        assertTrue(top(reg) instanceof Register2Fragment);

        // a new code can be asked for after 60 s
        View resend = top(reg).getView().findViewById(R.id.tv_register_resend_code);
        // Resend stays off for 60 s after a code is sent; idle(60000) moves fake time past that.
        assertTrue(!resend.isEnabled());
        idle(60000);
        assertTrue(resend.isEnabled());
        tap(top(reg), R.id.tv_register_resend_code);
        // A resent code must differ from the first before step2 uses it.
        assertTrue(waitFor(() -> !code.equals(AppDriver.server().lastSmsCode("86" + phone)), 5000));
        step2(reg, AppDriver.server().lastSmsCode("86" + phone));
    }

    // ------------------------------------------------------------------ reset the password

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = "137" + digits(8);
        // The account is created directly with AppDriver.signUp, so only the reset flow runs
        // through the screens.
        AppDriver.signUp("86" + phone, "Reset Test", "oldpass1", false);
        Activity reset = follow(click(AppDriver.start(), R.id.tv_forget_psw), 1000);
        assertEquals(ResetPassword1Activity.class, reset.getClass());
        type(reset, R.id.et_resetpsw_phonenum, phone);
        click(reset, R.id.tv_resetpsw_send_code);
        // The code is sent only after the server has answered, so the wait is needed before
        // reading it.
        assertTrue(waitFor(() -> AppDriver.server().lastSmsCode("86" + phone) != null, 5000));
        type(reset, R.id.et_resetpsw_validate_code, AppDriver.server().lastSmsCode("86" + phone));
        shot(reset, "reset1");
        Activity reset2 = follow(click(reset, R.id.tv_titlebar_right), 5000);
        assertEquals(ResetPassword2Actvity.class, reset2.getClass());
        type(reset2, R.id.et_resetpsw_psw, "newpass2");
        type(reset2, R.id.et_resetpsw_psw_again, "newpass2");
        shot(reset2, "reset2");
        Activity login = follow(click(reset2, R.id.tv_titlebar_right), 5000);
        assertEquals(LoginActivity.class, login.getClass());

        type(login, R.id.et_usn, phone);
        type(login, R.id.et_psw, "oldpass1");
        // The old password is refused and the login screen stays.
        assertEquals(login, follow(click(login, R.id.bt_login), 3000));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_psw, "newpass2");
        // Up to 10000 ms for the new login to reach MainActivity.
        assertEquals(MainActivity.class, follow(click(login, R.id.bt_login), 10000).getClass());
    }

    // ------------------------------------------------------------------ helpers

    private static Intent nextService() {
        // Each call takes the next started service off the application's queue, so successive
        // calls return them in start order and null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static String digits(int n) {
        // Adds 10^n to the remainder so leading zeros survive as digits; for n = 8 and a remainder
        // of 4521 it gives 100004521, and the last eight characters are 00004521.
        String s = Long.toString(System.nanoTime() % (long) Math.pow(10, n) + (long) Math.pow(10, n));
        // The remainder is below 10^n in size even for a negative nanoTime, so the sum is always
        // positive and at least n characters long.
        return s.substring(s.length() - n);
    }

    /** The fragment on top of the register screen. */
    private static Fragment top(Activity reg) {
        // The last fragment added is taken as the visible step; this depends on each step adding
        // its fragment rather than removing the earlier ones.
        List<Fragment> list = ((FragmentActivity) reg).getSupportFragmentManager().getFragments();
        return list.get(list.size() - 1);
    }

    private static Fragment tap(Fragment f, int id) {
        // Taps by id inside the fragment's view, then idles so posted work such as the next
        // fragment's transaction runs.
        f.getView().findViewById(id).performClick();
        idle(0);
        return f;
    }

    private static void enter(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
        idle(0);
    }

    private static void chooseCountry(Activity reg, int row) {
        tap(top(reg), R.id.rl_country_select);
        // The country list is opened for a result, so its intent is read from the queue and opened
        // with AppDriver.open.
        Intent asked = shadowOf(reg).getNextStartedActivity();
        Activity country = AppDriver.open(asked);
        assertEquals(CountrySelectActivity.class, country.getClass());
        click(country, row);
        shot(country, "country");
        // the toolbar's back arrow returns the choice
        ((android.support.v7.widget.Toolbar) country.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        // The country screen's result is handed back to the register screen by hand, with the same
        // intent that started it.
        shadowOf(reg).receiveResult(asked, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        idle(0);
    }

    private static void step1(Activity reg, String phone) {
        enter(top(reg), R.id.et_register_phonenum, phone);
        shot(reg, "register1");
        tap(top(reg), R.id.tv_titlebar_right);
        // Moving to the code step needs a server answer, hence the wait.
        assertTrue(waitFor(() -> top(reg) instanceof Register2Fragment, 5000));
    }

    private static void step2(Activity reg, String code) {
        // A null code means the server recorded no SMS for that number.
        assertNotNull(code);
        enter(top(reg), R.id.et_register_validate_code, code);
        shot(reg, "register2");
        tap(top(reg), R.id.tv_titlebar_right);
        assertTrue(waitFor(() -> top(reg) instanceof Register3Fragment, 5000));
    }

    private static void step3(Activity reg, String nick, String password) {
        enter(top(reg), R.id.et_register_nick_name, nick);
        enter(top(reg), R.id.et_register_psw, password);
        shot(reg, "register3");
        tap(top(reg), R.id.tv_titlebar_right);
        // The password step is given only 2000 ms to move to the profile step.
        assertTrue(waitFor(() -> top(reg) instanceof Register4Fragment, 2000));
    }

    /** Taps the photo row and picks item 0 (camera) or 1 (album); returns the intent asked for. */
    private static Intent choosePhoto(Activity reg, Fragment four, int item) {
        tap(four, R.id.rl_register_upload_photo);
        // The photo row opens an item list dialog; the item index picks camera or album.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        idle(0);
        // The chosen item starts the camera or album, and that started intent is returned for
        // checks and for answering.
        return shadowOf(reg).getNextStartedActivity();
    }

    /** Answers the crop with a small picture, as the crop screen returns it ("return-data"). */
    private static void answerCrop(Activity reg) {
        Intent crop = shadowOf(reg).getNextStartedActivity();
        // Only the standard crop action is accepted here; the photo arrives as a 150×150 bitmap
        // under the data extra.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x33, 0x99, 0xcc));
        shadowOf(reg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle(0);
    }

    private static void shot(Activity activity, String name) {
        try {
            // Wraps the IOException so tests without a throws clause can take screenshots.
            AppDriver.screenshot(activity, new File("target/screens/" + name + ".png"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void writePicture(File file) throws IOException {
        // Creates the folders first, since the camera's target directory may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0xcc, 0x66, 0x33));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 300×200 single-colour JPEG at quality 90 as the photo the camera or album
            // returns.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
