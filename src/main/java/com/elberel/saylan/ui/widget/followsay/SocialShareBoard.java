/*
 * Shows a bottom popup of share buttons and sends a web-page share through ShareSDK to WeChat,
 * WeChat Moments, QQ or Sina Weibo. Callers create it with show and then call setShareContent,
 * which fills the title, text, avatar image URL and link fields. When a button is tapped, onClick
 * calls shareTo, which reads those fields. WeChat targets get a bitmap decoded from the image
 * cache, and the other targets get the image URL. The popup is its own result listener, and its
 * result callbacks only log.
 */
package com.elberel.saylan.ui.widget.followsay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.BitmapUtil;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;

import java.io.File;
import java.util.HashMap;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class SocialShareBoard extends PopupWindow implements View.OnClickListener, PlatformActionListener{

    @ViewInject(id = R.id.wechat)
    private TextView wechat;

    @ViewInject(id = R.id.wechat_circle)
    private TextView wechat_circle;

    @ViewInject(id = R.id.qq)
    private TextView qq;

    @ViewInject(id = R.id.webo)
    private TextView webo;

    @ViewInject(id = R.id.cancel)
    private TextView cancel;

    private BaseActivity mActivity;

    private static String ORAL_TARGET_URL = Url_Base + "/oral/record-";
    private static String THING_TARGET_URL = Url_Base + "/oral/thing-";
    private static final String HTML = ".html";

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String fileid;
    private int width;

    /**
     * Creates the popup and shows it at the bottom of parent's window with zero offsets. The
     * caller must still call setShareContent on the returned board before a button is tapped, or
     * the share fields stay null.
     */
    public static SocialShareBoard show(BaseActivity mActivity, View parent) {
        SocialShareBoard umSocialShareBoard = new SocialShareBoard(mActivity);
        umSocialShareBoard.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        umSocialShareBoard.setAnimationStyle(R.style.SharePopupAnimation);
        return umSocialShareBoard;
    }

    public SocialShareBoard(BaseActivity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        initView(mActivity);
        // Pixel size passed as both bounds when getBitmapImage decodes the cached avatar.
        width = BaseApp.getGlobleContext().getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.widow_um_social_share, null);
        // The annotated view fields are assigned nowhere else in this class, so the listener calls
        // below rely on this call having filled them from rootView.
        InjectUtility.initInjectedView(this, rootView);

        wechat.setOnClickListener(this);
        wechat_circle.setOnClickListener(this);
        qq.setOnClickListener(this);
        webo.setOnClickListener(this);
        // The Weibo button is hidden when ShareSDK returns no platform for that name, so a hidden
        // button can never lead shareTo to Weibo.
        webo.setVisibility(ShareSDK.getPlatform(SinaWeibo.NAME) != null ? View.VISIBLE : View.GONE);

        cancel.setOnClickListener(this);

        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.dimen_195));
        // A background set together with setFocusable lets the popup close on an outside touch or
        // the back key, and the transparent color keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);

    }

    /**
     * A non-zero oralid gives the find_laowai string plus title. Otherwise supportFalg picks
     * get_a_score or look_look, each formatted with username, plus title. The link uses the same
     * test: for example, oralid 0 and thingid 7 give Url_Base + "/oral/thing-" + get36idFromId(7)
     * + ".html".
     */
    public void setShareContent(int userid, String username, String title, long oralid, long thingid, boolean supportFalg) {
        fileid = StringUtil.get36idFromId(userid);
        imageUrl = Url_Base + "/dir/face/" + fileid;
        this.title = (0 != oralid) ? BaseApp.getGlobleContext().getString(R.string.find_laowai)+title
                       : (supportFalg ? BaseApp.getGlobleContext().getString(R.string.get_a_score, username)+title : BaseApp.getGlobleContext().getString(R.string.look_look, username)+title);
        // The parameter shadows the field, so the share text is the raw title without the prefix
        // added above.
        this.text = title;
        this.url = (0 != oralid) ? ORAL_TARGET_URL + StringUtil.get36idFromId(oralid) + HTML : THING_TARGET_URL + StringUtil.get36idFromId(thingid) + HTML;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            dismiss();
            break;
        case R.id.wechat:
            shareTo(Wechat.NAME);
            break;
        case R.id.wechat_circle:
            shareTo(WechatMoments.NAME);
            break;
        case R.id.qq:
            shareTo(QQ.NAME);
            break;
        case R.id.webo:
            shareTo(SinaWeibo.NAME);
            break;
        default:
            break;
        }
    }

    private void shareTo(String platformName) {
        cn.sharesdk.framework.Platform.ShareParams sp = new cn.sharesdk.framework.Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);

        // WeChat and Moments get the image as bitmap data and the link through setUrl. QQ and
        // Weibo get the image URL and the link through setTitleUrl.
        if (Wechat.NAME.equals(platformName) || WechatMoments.NAME.equals(platformName)) {
            sp.setImageData(getBitmapImage());
        } else {
            sp.setImageUrl(imageUrl);
        }
        sp.setTitle(title);
        sp.setText(text);
        if (Wechat.NAME.equals(platformName) || WechatMoments.NAME.equals(platformName)) {
            sp.setUrl(url);
        } else {
            sp.setTitleUrl(url);
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        // Results of this share arrive in onComplete, onError or onCancel below, which only log.
        platform.setPlatformActionListener(this);// 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        AppLogger.e("-----分享成功---");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        AppLogger.e("-------分享失败------");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        AppLogger.e("-------取消分享------");
    }

    /**
     * A null or empty imageUrl is replaced by a fixed placeholder before the cache lookup, and
     * this also changes the field for later shares. The launcher icon is returned when no cached
     * file exists or decoding gives null.
     */
    public Bitmap getBitmapImage() {
        AppLogger.e("-----imageUrl-----" + imageUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "nothing";
        }
        AppLogger.e("-----imageUrl-----" + imageUrl);
        File cacheFile = ImageLoaderUtil.findInCache(imageUrl);
        Bitmap bitmap = null;
        if (cacheFile != null && cacheFile.exists()) {
            bitmap = BitmapUtil.decodeBitmapFromFile(cacheFile.getAbsolutePath(), width, width);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(BaseApp.getGlobleContext().getResources(), R.mipmap.ic_launcher);
        }
        return bitmap;
    }
}
