/*
 * Drives the material house and mini course screens under Robolectric, logged in against the test
 * server through AppDriver, and checks the intents, toasts, texts and list rows that each step
 * leaves. The helpers chain in the order the app needs. house logs in and opens the material
 * house, and channel and theme go one or two screens deeper from there. courses opens the mini
 * course list, and openPost, addPoster and answerRecorder fill in the post screen. No real
 * recorder runs: uploadTalk puts a take on the server and in the talk cache, and its id is handed
 * back as the recorder's result.
 */
package com.elberel.saylan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.model.UploadResult;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.model.minicourse.CourseReply;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.MiniCourseNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.followsay.FollowSayRecorderActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.activity.materialhouse.MaterialChannelActivitiy;
import com.elberel.saylan.ui.activity.materialhouse.MaterialDetailActivity;
import com.elberel.saylan.ui.activity.materialhouse.MaterialHouseActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseDetailActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCoursePostActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeMyCourseActivty;
import com.elberel.saylan.ui.activity.oneonone.StudentMyCourseActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import cz.msebera.android.httpclient.Header;

import static com.elberel.saylan.AppDriver.click;
import static com.elberel.saylan.AppDriver.clickRow;
import static com.elberel.saylan.AppDriver.idle;
import static com.elberel.saylan.AppDriver.texts;
import static com.elberel.saylan.AppDriver.type;
import static com.elberel.saylan.AppDriver.waitFor;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The material house and the mini courses, from the home tab's material house entry. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

    /**
     * Runs before every test, so a test that changes the storage state cannot carry that change
     * into the next one.
     */
    @Before
    public void freshDevice() {
        // The caches (talk, image) live on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each click on the house starts one screen, and next pops the started intents in order, so
     * each assertion reads the intent of the click just before it. The row at position 2 must
     * carry the category whose id is 2 as its parcelable extra.
     */
    @Test
    public void theMaterialHouseListsCategoriesAndOpensCoursesAndAChannel() throws IOException {
        Activity house = house("13800000001", "student123");
        // The house list fills from the server asynchronously, so the category text is awaited for
        // up to five seconds before anything is clicked.
        assertTrue(waitFor(() -> texts(house).contains("旅行英语"), 5000));
        shot(house, "house");
        click(house, R.id.bt_1on1_course);
        assertEquals(StudentMyCourseActivity.class.getName(), next(house).getComponent().getClassName());
        click(house, R.id.bt_minicourse);
        assertEquals(MiniCourseActivity.class.getName(), next(house).getComponent().getClassName());
        clickRow(house, R.id.listview_material_house, 2);
        Intent channel = next(house);
        assertEquals(MaterialChannelActivitiy.class.getName(), channel.getComponent().getClassName());
        assertEquals(2, ((OralCategory) channel.getParcelableExtra("OralCategory")).categoryid);
    }

    /**
     * Channel 2 must show its category's title and its own themes, and a theme title it must not
     * list is checked to be absent.
     */
    @Test
    public void aChannelListsItsThemesAndOpensOne() throws IOException {
        Activity channel = channel(house("13800000001", "student123"), 2);
        assertTrue(waitFor(() -> texts(channel).contains("Ordering dinner"), 5000));
        assertTrue(texts(channel).contains("旅行英语"));
        assertFalse(texts(channel).contains("Meeting a neighbour"));
        shot(channel, "channel");
        clickRow(channel, R.id.listview_material_channel, 1);
        // The row at position 1 opens the theme's detail page, and the sentence text is awaited
        // because the page fills it in after loading.
        Activity detail = AppDriver.follow(channel, 1000);
        assertTrue(detail instanceof MaterialDetailActivity);
        assertTrue(waitFor(() -> texts(detail).contains("I'd like the soup to start, and then the grilled fish, please."), 5000));
        // For this student login the detail page keeps its action button hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_action).getVisibility());
    }

    /**
     * After a teacher's show, that teacher is the one expert listed on the theme page, the action
     * button is disabled and greyed, and the expert's avatar opens the ranking detail. The second
     * half logs in as a student and follows that reading. The server is stopped between the upload
     * and the recorder's result, so the page's own request fails and shows the network toast.
     */
    @Test
    public void aTeacherShowsAThemeAndAStudentFollowingItOfflineIsToldOfTheNetwork() throws IOException {
        Activity house = house("2025550100", "teacher123");
        click(house, R.id.bt_1on1_course);
        assertEquals(NativeMyCourseActivty.class.getName(), next(house).getComponent().getClassName());
        Activity detail = theme(house);
        TextView button = detail.findViewById(R.id.follow_say_btn_text);
        assertTrue(waitFor(() -> detail.getString(R.string.let_me_show).equals(button.getText().toString()), 5000));
        shot(detail, "detail");
        // The enabled colour is read before the show, so it can be compared with the disabled
        // colour afterwards.
        int enabled = background(detail);
        click(detail, R.id.btn_action);
        // A seven-second take answers the recorder that the action button started. The page then
        // starts a new detail screen, and follow returns it.
        answerRecorder(detail, 7);
        Activity again = AppDriver.follow(detail, 5000);
        GridLayout experts = again.findViewById(R.id.experts_gird);
        assertTrue(waitFor(() -> experts.getChildCount() == 1, 5000));
        assertFalse(again.findViewById(R.id.btn_action).isEnabled());
        // the disabled button is grey, not the enabled blue
        assertEquals(again.getColor(R.color.color_button_disabled), background(again));
        assertNotEquals(enabled, background(again));
        shot(again, "detail-shown");
        experts.getChildAt(0).findViewById(R.id.profile_image).performClick();
        assertEquals(RankingDetailActivity.class.getName(), next(again).getComponent().getClassName());

        // a student follows the teacher's reading, and its upload does not get through
        AppDriver.freshInstall();
        Activity theme = theme(house("13800000001", "student123"));
        GridLayout listed = theme.findViewById(R.id.experts_gird);
        assertTrue(waitFor(() -> listed.getChildCount() == 1, 5000));
        listed.getChildAt(0).findViewById(R.id.profile_image).performClick();
        Activity reading = AppDriver.follow(theme, 1000);
        assertTrue(reading instanceof RankingDetailActivity);
        click(reading, R.id.follow_say_btn_text);
        // The recorder request is taken here, before the upload, so its intent can still be
        // answered after the server stops.
        IntentForResult recorder = shadowOf(reading).getNextStartedActivityForResult();
        // The take is uploaded while the server still runs. Stopping it afterwards means only the
        // page's own follow-up request can fail.
        String fileid = uploadTalk(reading);
        AppDriver.server().stop();
        try {
            shadowOf(reading).receiveResult(recorder.intent, Activity.RESULT_OK,
                    new Intent().putExtra("fileid", fileid).putExtra("seconds", 3));
            // The failing request gets up to thirty seconds, longer than the other waits, before
            // the toast check gives up.
            assertTrue(waitFor(() -> reading.getString(R.string.tx_net_exception).equals(ShadowToast.getTextOfLatestToast()), 30000));
        } finally {
            // Restarting in finally means a failed assertion does not leave the server stopped for
            // the tests that follow.
            AppDriver.restartServer();
        }
    }

    /** The colour the action button of a material page shows. */
    private static int background(Activity detail) {
        // getCurrent resolves the drawable for the button's present state, so the same call reads
        // both the enabled and the disabled colour. It expects that drawable to be a plain colour.
        return ((ColorDrawable) detail.findViewById(R.id.btn_action).getBackground().getCurrent()).getColor();
    }

    /**
     * A teacher whose registration is still pending is sent to the register screen with the
     * teacher-audit flag set, not to the recorder.
     */
    @Test
    public void aTeacherStillPendingIsSentToTheTeacherAudit() throws Exception {
        // a foreign teacher just registered: pending until the audit is approved
        String phone = "303" + String.format("%07d", System.nanoTime() % 10000000);
        AppDriver.signUp("1" + phone, "Pat", "teach123", true);
        Activity detail = theme(house(phone, "teach123"));
        TextView button = detail.findViewById(R.id.follow_say_btn_text);
        assertTrue(waitFor(() -> detail.getString(R.string.let_me_show).equals(button.getText().toString()), 5000));
        click(detail, R.id.btn_action);
        Intent[] audit = new Intent[1];
        // The audit screen starts only after a server reply, so next is polled until it returns an
        // intent. That intent is kept in a one-element array because the lambda cannot assign a
        // local variable.
        assertTrue(waitFor(() -> (audit[0] = next(detail)) != null, 5000));
        assertEquals(RegisterActivty.class.getName(), audit[0].getComponent().getClassName());
        assertTrue(audit[0].getBooleanExtra(RegisterActivty.strForTeacherAuthor, false));
    }

    @Test
    public void aCourseDeletedOnItsPageLeavesTheList() throws Exception {
        Activity house = house("2025550100", "teacher123");
        // The course is created through the app's network calls rather than through the screens,
        // so the list starts with a known row.
        postCourse(house, "Linking sounds");
        Activity list = courses(house);
        ListView lv = list.findViewById(R.id.list_view_material);
        // The row must be above 0, not merely found, so a match at position 0 would not count.
        assertTrue(waitFor(() -> row(lv, "Linking sounds") > 0, 5000));
        shot(list, "courses");
        clickRow(list, R.id.list_view_material, row(lv, "Linking sounds"));
        // Robolectric does not carry results between screens on its own. The list's for-result
        // request is kept here so the detail's result code and intent can be passed back to the
        // list once the detail finishes.
        IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        Activity detail = AppDriver.follow(list, 1000);
        assertTrue(detail instanceof MiniCourseDetailActivity);
        // The delete entry in the title bar is awaited until it becomes visible, and only then
        // clicked.
        assertTrue(waitFor(() -> detail.findViewById(R.id.tv_titlebar_right).getVisibility() == View.VISIBLE, 5000));
        click(detail, R.id.tv_titlebar_right);
        ok();
        assertTrue(waitFor(detail::isFinishing, 5000));
        shadowOf(list).receiveResult(asked.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle(0);
        // Once the result reaches the list, idle lets it refresh, and the deleted title must no
        // longer be found.
        assertEquals(-1, row(lv, "Linking sounds"));
    }

    @Test
    public void aTeacherPostsTheFirstMiniCourseFromTheEmptyList() throws Exception {
        AppDriver.restartServer(); // no mini course yet
        Activity house = house("2025550100", "teacher123");
        Activity list = courses(house);
        // On an empty list a teacher sees the teacher variant of the empty text, and openPost then
        // takes the empty list's add button.
        assertTrue(waitFor(() -> texts(list).contains(list.getString(R.string.minicourse_empty_teacher)), 5000));
        Activity post = openPost(list);
        type(post, R.id.text_script, "Listen, then say it with me.");
        addPoster(post);
        click(post, R.id.recording_time_click);
        // Answering the recorder with nine seconds makes the recording's play control visible.
        answerRecorder(post, 9);
        assertEquals(View.VISIBLE, post.findViewById(R.id.record_play).getVisibility());
        // A thirty-character title is refused with the title notice and the screen stays open. The
        // ten-character title typed next then goes through.
        type(post, R.id.text_brief_discription, "A title of thirty characters!!");
        click(post, R.id.tv_titlebar_right);
        assertEquals(post.getString(R.string.notice_title_minicourse), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        type(post, R.id.text_brief_discription, "Weak forms");
        shot(post, "post");
        click(post, R.id.tv_titlebar_right);
        assertTrue(waitFor(post::isFinishing, 5000));
        assertEquals(post.getString(R.string.upload_ok), ShadowToast.getTextOfLatestToast());
        // A new list opened from the house reads the course back from the server. Its record's
        // poster id begins with poster, which shows the poster from addPoster reached the course.
        Activity again = courses(house);
        ListView lv = again.findViewById(R.id.list_view_material);
        assertTrue(waitFor(() -> row(lv, "Weak forms") > 0, 5000));
        assertTrue(((CourseRecord) lv.getItemAtPosition(row(lv, "Weak forms"))).getPoster().startsWith("poster"));
    }

    @Test
    public void aPosterUploadTheServerRefusesIsReported() throws Exception {
        Activity post = openPost(courses(house("2025550100", "teacher123")));
        // the session ends (e.g. it expired) before the poster goes up
        NetUtil.getInstance().removeAllCookies();
        addPoster(post);
        // The result of this wait is not asserted. The equality check below still fails if no
        // toast, or a different one, was shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(post.getString(R.string.retcode_1010002), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRotationKeepsThePictureMenu() {
        house("2025550100", "teacher123");
        // The post screen is built directly with a controller; house only supplies the logged-in
        // session.
        ActivityController<MiniCoursePostActivity> rotated = Robolectric.buildActivity(MiniCoursePostActivity.class).setup();
        click(rotated.get(), R.id.image_add_flag);
        idle(600);
        // recreate tears down and rebuilds the activity as a rotation would, and the album choice
        // of the open picture menu must still be shown afterwards.
        rotated.recreate();
        idle(600);
        assertTrue(texts(rotated.get()).contains(rotated.get().getString(R.string.tx_choose_photo_album)));
    }

    @Test
    public void aMiniCoursePagePlaysLaudsAndTakesRepliesAndComments() throws Exception {
        Activity house = house("2025550100", "teacher123");
        String fileid = postCourse(house, "Vowel length");
        File media = new File(house.getExternalFilesDir(Environment.DIRECTORY_MUSIC), fileid);
        // The recording's file in the app's music directory is registered with the shadow media
        // player as six seconds long, so the player can prepare that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        Activity list = courses(house);
        ListView courses = list.findViewById(R.id.list_view_material);
        assertTrue(waitFor(() -> row(courses, "Vowel length") > 0, 5000));
        clickRow(list, R.id.list_view_material, row(courses, "Vowel length"));
        Activity page = AppDriver.follow(list, 1000);
        CheckBox play = page.findViewById(R.id.btn_play_pause);
        assertTrue(waitFor(play::isEnabled, 5000));
        play.performClick();
        assertTrue(play.isChecked());
        click(page, R.id.medal_num);
        TextView lauds = page.findViewById(R.id.medal_num);
        // One laud from this user makes the shown count read 1.
        assertTrue(waitFor(() -> "1".equals(lauds.getText().toString()), 5000));

        ListView lv = page.findViewById(R.id.lv_reply);
        type(page, R.id.et_comment, "Nice and clear");
        click(page, R.id.btn_send);
        // replies leaves out header and footer views, so the first text reply makes it 1 and the
        // voice reply makes it 2.
        assertTrue(waitFor(() -> replies(lv) == 1, 5000));
        click(page, R.id.btn_record_reply);
        answerRecorder(page, 4);
        assertTrue(waitFor(() -> replies(lv) == 2, 5000));
        assertEquals(page.getString(R.string.latest_reply_count, 2), ((TextView) page.findViewById(R.id.total_challengers_num)).getText().toString());
        // the text reply is the older one, below the voice reply
        replyRow(lv, 1).findViewById(R.id.tv_ding).performClick();
        // Dinging the text reply sets both this user's ding flag and the total count to 1.
        assertTrue(waitFor(() -> reply(lv, 1).getMyding() == 1 && reply(lv, 1).getDings() == 1, 5000));
        // Tapping a reply's comment entry makes the next send add a comment to that reply instead
        // of a new reply.
        replyRow(lv, 1).findViewById(R.id.tv_comment).performClick();
        type(page, R.id.et_comment, "Thanks!");
        click(page, R.id.btn_send);
        assertTrue(waitFor(() -> reply(lv, 1).getComments() == 1, 5000));
        shot(page, "course-page");
        // The first child of the reply's comment block is the new comment, shown as the
        // commenter's name, a colon and the text.
        View comment = ((android.view.ViewGroup) replyRow(lv, 1).findViewById(R.id.ll_comments)).getChildAt(0);
        assertEquals("John: Thanks!", ((TextView) comment).getText().toString());
        // Tapping the comment asks to delete it. ok confirms, and the reply's comment count drops
        // back to 0.
        comment.performClick();
        ok();
        assertTrue(waitFor(() -> reply(lv, 1).getComments() == 0, 5000));
        // Deleting the voice reply at index 0 leaves only the text reply.
        replyRow(lv, 0).findViewById(R.id.tv_delete).performClick();
        ok();
        assertTrue(waitFor(() -> replies(lv) == 1, 5000));
        assertEquals(CourseReply.TYPE_TEXT, reply(lv, 0).getType());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and opens the material house from the home tab's title bar. */
    private static Activity house(String phone, String password) {
        Activity main = AppDriver.login(phone, password);
        // The title bar's right entry on the home tab starts the house, and follow gives that
        // screen, waiting up to two seconds.
        Activity house = AppDriver.follow(click(main, R.id.tv_titlebar_right), 2000);
        assertTrue(house instanceof MaterialHouseActivity);
        return house;
    }

    private static Activity channel(Activity house, int category) {
        ListView lv = house.findViewById(R.id.listview_material_house);
        // The wait holds until the list has a row at that position and the row is an OralCategory,
        // which means the categories have loaded.
        assertTrue(waitFor(() -> category < lv.getCount() && lv.getItemAtPosition(category) instanceof OralCategory, 5000));
        clickRow(house, R.id.listview_material_house, category);
        return AppDriver.follow(house, 1000);
    }

    /** The theme "Asking the way" of the first category. */
    private static Activity theme(Activity house) {
        // Category position 1, then row 2 of its channel, once the theme title is listed.
        Activity channel = channel(house, 1);
        assertTrue(waitFor(() -> texts(channel).contains("Asking the way"), 5000));
        clickRow(channel, R.id.listview_material_channel, 2);
        return AppDriver.follow(channel, 1000);
    }

    private static Activity courses(Activity house) {
        // The mini course button on the house starts the list, which is returned after its type is
        // checked.
        Activity list = AppDriver.follow(click(house, R.id.bt_minicourse), 1000);
        assertTrue(list instanceof MiniCourseActivity);
        return list;
    }

    /** The teacher's "add" row, or the add button of an empty list. */
    private static Activity openPost(Activity list) {
        ListView lv = list.findViewById(R.id.list_view_material);
        View empty = list.findViewById(R.id.weike_teacher_empty);
        // Waits for either more than two rows or the visible empty view. After five seconds the
        // branch below decides with whatever is shown.
        waitFor(() -> lv.getCount() > 2 || empty.getVisibility() == View.VISIBLE, 5000);
        click(list, empty.getVisibility() == View.VISIBLE ? R.id.add_materisal_empty : R.id.image_add);
        Activity post = AppDriver.follow(list, 1000);
        assertTrue(post instanceof MiniCoursePostActivity);
        return post;
    }

    /** A picture chosen from the album, then the crop. */
    private static void addPoster(Activity post) throws IOException {
        // Tapping the picture flag opens the picture menu, and idle lets it show before its album
        // entry is found by text.
        click(post, R.id.image_add_flag);
        idle(600);
        AppDriver.clickText(post.getWindow().getDecorView(), post.getString(R.string.tx_choose_photo_album));
        idle(1000);
        IntentForResult album = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File chosen = new File(post.getCacheDir(), "chosen.jpg");
        // A 640 by 256 solid colour picture, written as a quality-90 JPEG into the cache, is the
        // file the album returns.
        Bitmap bitmap = Bitmap.createBitmap(640, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering the pick with the file's Uri starts the crop, and the crop is answered with an
        // empty intent.
        shadowOf(post).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        idle(0);
        IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(post).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle(1000);
    }

    /** Answers the recorder as it does after its upload: the take goes up and stays in the talk cache. */
    private static void answerRecorder(Activity from, int seconds) throws IOException {
        // The recorder must be the next for-result start. One plain started intent is then
        // discarded, so later next and follow calls see the screens started after it.
        IntentForResult recorder = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(FollowSayRecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        String fileid = uploadTalk(from);
        // The result carries the uploaded id and the given seconds under fileid and seconds.
        shadowOf(from).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("fileid", fileid).putExtra("seconds", seconds));
        idle(0);
    }

    /**
     * Writes a short fixed byte sequence to the talk cache and posts it as the m4afile part to the
     * talk upload. It then waits for the reply and renames the local take to the returned id, so
     * the talk cache holds the file under the name the server gave it.
     */
    private static String uploadTalk(Context context) throws IOException {
        File take = FileCacheUtil.getTalkCacheFile(context, "take.m4a");
        Files.write(take.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        RequestParams params = new RequestParams();
        params.put("m4afile", take);
        final String[] fileid = new String[1];
        NetUtil.getInstance().post(context, Url_Base + "/pipes/upload/talk", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                // The body is parsed as an UploadResult, and only its fileid is kept.
                fileid[0] = GsonUtil.getInstance().getGson().fromJson(body, UploadResult.class).fileid;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable t) {
                // A failure still writes a non-null value, so the wait below ends at once instead
                // of running out.
                fileid[0] = "";
            }
        });
        assertTrue(waitFor(() -> fileid[0] != null, 5000));
        // The test fails if the take cannot be renamed to its id.
        assertTrue(take.renameTo(FileCacheUtil.getTalkCacheFile(context, fileid[0])));
        return fileid[0];
    }

    /** A course of the logged-in user, made with the app's own calls; returns its recording's id. */
    private static String postCourse(Activity activity, String title) throws IOException {
        String fileid = uploadTalk(activity);
        final boolean[] done = new boolean[1];
        // done becomes true only when the reply carries no HeaderException. A failure or onFailue
        // leaves it false, and the wait below then fails the test.
        MiniCourseNetManager.postMiniCourse(activity, fileid, 6, title, "Say it after me.", null, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                done[0] = e == null;
            }

            @Override
            public void onFailue() {
            }
        });
        assertTrue(waitFor(() -> done[0], 5000));
        return fileid;
    }

    private static Intent next(Activity activity) {
        // Robolectric returns null when no activity was started since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The list position of the course with this title, -1 when it is not listed. */
    private static int row(ListView lv, String title) {
        // A linear scan that skips rows which are not a CourseRecord, such as header or add rows;
        // the first matching title wins.
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof CourseRecord && title.equals(((CourseRecord) item).getTitle())) return i;
        }
        return -1;
    }

    private static int replies(ListView lv) {
        // For example, a count of 5 with one header and one footer gives 3 replies.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static CourseReply reply(ListView lv, int index) {
        // index counts from the first reply, so index 0 is the first position after the headers.
        return (CourseReply) lv.getItemAtPosition(lv.getHeaderViewsCount() + index);
    }

    private static View replyRow(ListView lv, int index) {
        int position = lv.getHeaderViewsCount() + index;
        // Asks the adapter for a fresh view bound to the current item at that position, with no
        // view to reuse, so each call reflects the latest data.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The positive button of the latest dialog. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the confirmed action run before the caller checks its effect.
        idle(0);
    }

    private static void shot(Activity activity, String name) throws IOException {
        // idle lets pending layout and posted work finish, so the screenshot under target/material
        // shows the settled screen.
        idle(100);
        AppDriver.screenshot(activity, new File("target/material/" + name + ".png"));
    }
}
