/*
 * Checks a server JSON file for a newer Android build and offers to download it. checkVersion
 * stores the caller's activity and the click flag in the singleton, then sends a GET request. The
 * response's "android" object is parsed into VersonInfo and compared with the installed version
 * code. If the server's code is higher, a dialog appears, forced or optional by forecever, and its
 * upgrade button starts ApkdownLoadService with the APK URL. Because the activity is held in
 * shared fields, releaseRam should be called when that activity goes away, and a new check
 * overwrites any earlier one.
 */
package com.elberel.saylan.common.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.service.ApkdownLoadService;
import com.elberel.saylan.ui.activity.base.BaseActivity;

import cz.msebera.android.httpclient.Header;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class VersionManager {

    /**
     * This is created eagerly when the class loads, so getInstance never returns null.
     */
    private static VersionManager versionManager = new VersionManager();
    private BaseActivity mActivity;
    private Context mContext;
    private Boolean isClick;

    private VersionManager() {
    }

    public class VersonInfo implements Parcelable {
        public int vercode;
        public String vername;
        public int forecever;
        public String url;



        /**
         * Fields are read in the same order writeToParcel writes them: vercode, vername,
         * forecever, then url. Changing one order requires changing the other.
         */
        protected VersonInfo(Parcel in) {
            vercode = in.readInt();
            vername = in.readString();
            forecever = in.readInt();
            url = in.readString();
        }

        @Override
        public String toString() {
            return "VersonInfo{" +
                    "vercode=" + vercode +
                    ", vername='" + vername + '\'' +
                    ", forecever=" + forecever +
                    ", url='" + url + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(vercode);
            dest.writeString(vername);
            dest.writeInt(forecever);
            dest.writeString(url);
        }

        public final Parcelable.Creator<VersonInfo> CREATOR = new Parcelable.Creator<VersonInfo>() {
            @Override
            public VersonInfo createFromParcel(Parcel in) {
                return new VersonInfo(in);
            }

            @Override
            public VersonInfo[] newArray(int size) {
                return new VersonInfo[size];
            }
        };
    }

    public static VersionManager getInstance() {
        return versionManager;
    }

    //释放资源
    public void releaseRam() {
        // Cancels the requests NetUtil tracks for the stored context, then drops both references
        // to the activity.
        NetUtil.getInstance().cancelRequest(mContext);
        mContext = null;
        mActivity = null;
    }

    /**
     * 检查版本更新
     *
     * @param context 上下文
     * @param isClick 是否用户手动点击
     */
    public void checkVersion(final Context context, boolean isClick) {
        mContext = context;
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) mContext;
        this.isClick = isClick;
        // The loading indicator appears only for a manual check, but both callbacks hide it
        // regardless.
        if (this.isClick) {
            mActivity.showLoading(true, BaseApp.getGlobleContext().getString(R.string.getting_the_new_version_information));
        }
        String url = Url_Base + "//app/latest.json";
        NetUtil.getInstance().get(mContext, url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // A failed request only hides the loading indicator and shows no message.
                mActivity.showLoading(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                mActivity.showLoading(false);
                AppLogger.i("----checkVersion---->" + s);
                final VersonInfo versonInfo;
                try {
                    // The body must be a JSON object such as
                    // {"android":{"vercode":…,"vername":…,"forecever":…,"url":…}}. Malformed JSON
                    // throws a RuntimeException and ends the check quietly. A missing "android"
                    // key yields null, which handleVersionData ignores.
                    JsonObject jo = new JsonParser().parse(s).getAsJsonObject();
                    versonInfo = GsonUtil.getInstance()
                            .getGson().fromJson(jo.get("android"), VersonInfo.class);
                } catch (RuntimeException e) {
                    AppLogger.i("----checkVersion---->" + e);
                    return;
                }
                handleVersionData(versonInfo);
            }
        });
    }

    /**
     * 处理版本更新数据
     *
     * @param versonInfo 版本信息实体
     */
    private void handleVersionData(VersonInfo versonInfo) {
        if (versonInfo != null) {
            // If the installed code is 12, a server code of 12 shows the "latest version" toast
            // only on a manual check. A server code of 13 opens the upgrade dialog.
            if (SystemUtility.getVersionCode(mContext) >= versonInfo.vercode) {
                if (this.isClick) {
                    mActivity.showToast(mContext.getString(R.string.current_latest_version));
                }
            } else {
                showUpgradeDialog(versonInfo);
            }
        }
    }

    /**
     * 显示升级提示框
     */
    private void showUpgradeDialog(final VersonInfo versonInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.version_update_hint, versonInfo.vername))
                .setTitle(R.string.version_upgrade);
        // A nonzero forecever gives a dialog with only the upgrade button that cannot be
        // cancelled. Zero adds a "later" button, whose null listener just dismisses, and allows
        // cancelling.
        if (versonInfo.forecever != 0) {
            builder.setPositiveButton(R.string.now_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyToUpdate(versonInfo);
                }
            }).setCancelable(false);
        } else {
            builder.setNeutralButton(R.string.later_upgrade, null).setPositiveButton(R.string.now_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyToUpdate(versonInfo);
                }
            }).
                    setCancelable(true);
        }
        builder.show();
    }

    /**
     * 启动下载服务更新
     */
    private void notifyToUpdate(VersonInfo versonInfo) {
        Intent intent = new Intent(mActivity, ApkdownLoadService.class);
        // The service gets the download URL under the extra key "APKURL".
        intent.putExtra("APKURL", versonInfo.url);
        mActivity.startService(intent);
    }
}
