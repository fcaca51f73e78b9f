package com.elberel.saylan.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: base-36 ids, user name check, school name, date text.
 */
public class StringUtil {

    /**
     * Separator of the parts of a user's honor, the same as in UserDetail.
     */
    private static final String IDENTITY_SEPERATE_EXPRESSION = "@%#";

    /**
     * 2 to 16 letters (any script), digits, underscores or spaces.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[\\p{L}\\p{N}_ ]{2,16}$");

    /**
     * Turns a numeric id into the base-36 text the server uses in URLs, e.g. 100 gives "2s".
     */
    public static String get36idFromId(long id) {
        // Lowercase digits; a negative id keeps its sign, e.g. -100 gives "-2s".
        return Long.toString(id, 36);
    }

    /**
     * Whether the text can be used as a user name.
     */
    public static boolean checkUsername(String username) {
        // \p{L} accepts letters of any script; leading, trailing or only spaces also pass.
        return username != null && USERNAME_PATTERN.matcher(username).matches();
    }

    /**
     * The school is the first part of the honor; "" when the honor is empty.
     */
    public static String getSchoolName(String honor) {
        // split takes a regex, but "@%#" has no special characters; an honor without it is
        // returned whole.
        return honor != null ? honor.split(IDENTITY_SEPERATE_EXPRESSION)[0] : "";
    }

    /**
     * Formats a time in milliseconds with the given pattern.
     */
    public static String transferLongToDate(String format, long millis) {
        // A new SimpleDateFormat each call, since one instance must not be shared across threads.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }
}
