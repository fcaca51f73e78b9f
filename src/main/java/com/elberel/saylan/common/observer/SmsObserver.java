package com.elberel.saylan.common.observer;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.elberel.saylan.common.utils.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS provider (registered on content://sms by the caller). On each change it reads
 * the newest received SMS and passes its 4-6 digit verification code to IValidateCode.
 * With a null handler onChange runs off the main thread, so callers post to the UI themselves.
 */
public class SmsObserver extends ContentObserver {

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    // a run of 4 to 6 digits that is not part of a longer number
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private Activity activity;
    private IValidateCode validateCode;

    public SmsObserver(Activity activity, Handler handler, IValidateCode validateCode) {
        super(handler);
        this.activity = activity;
        this.validateCode = validateCode;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            // Newest first, and only the body column is read.
            cursor = activity.getContentResolver().query(SMS_INBOX, new String[]{"body"},
                    null, null, "date desc");
            // An empty inbox gives no row, and then nothing is reported.
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (body != null) {
                    Matcher matcher = CODE_PATTERN.matcher(body);
                    // The first run of 4 to 6 digits wins: "code 123456, valid 5 minutes" gives
                    // "123456", and an 8 digit number is skipped whole.
                    if (matcher.find()) {
                        // Any change to the provider, even one unrelated to a new SMS, reports the
                        // newest SMS's code again.
                        validateCode.getCode(matcher.group());
                    }
                }
            }
        } catch (Exception e) {
            // READ_SMS may be denied; the code is then typed by hand
            AppLogger.e("read sms failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
