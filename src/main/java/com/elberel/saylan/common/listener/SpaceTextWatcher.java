package com.elberel.saylan.common.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a phone number as it is typed, 3-4-4: "13812345678" shows as "138 1234 5678".
 * Callers strip the spaces again with replace(" ", "").
 */
public class SpaceTextWatcher implements TextWatcher {

    // 11 digits, the longest number the screens accept
    private static final int MAX_DIGITS = 11;

    private EditText editText;
    // index of a space the user just deleted, -1 if none
    private int deletedSpaceIndex = -1;

    public SpaceTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only a single space removed with nothing typed in its place, which is a backspace over a
        // space.
        if (count == 1 && after == 0 && s.charAt(start) == ' ') {
            deletedSpaceIndex = start;
        } else {
            deletedSpaceIndex = -1;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int cursor = editText.getSelectionEnd();
        // getSelectionEnd gives -1 when there is no selection, so the cursor is then taken as the
        // end.
        if (cursor < 0) cursor = text.length();

        // Deleting a space also deletes the digit before it, otherwise the space comes straight back.
        if (deletedSpaceIndex > 0 && deletedSpaceIndex <= text.length()) {
            // e.g. "138 1234" with backspace over the space becomes "1381234", and dropping the
            // "8" gives "131234", shown as "131 234".
            text = text.substring(0, deletedSpaceIndex - 1) + text.substring(deletedSpaceIndex);
            cursor = deletedSpaceIndex - 1;
        }
        deletedSpaceIndex = -1;

        // Digits before the cursor, so the cursor keeps its place among the digits
        int digitsBeforeCursor = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
                if (i < cursor) digitsBeforeCursor++;
            }
        }
        // Extra digits are cut, so 12 pasted digits keep only the first 11.
        if (digits.length() > MAX_DIGITS) {
            digits.setLength(MAX_DIGITS);
        }
        if (digitsBeforeCursor > digits.length()) {
            digitsBeforeCursor = digits.length();
        }

        StringBuilder formatted = new StringBuilder();
        int selection = 0;
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the 4th and 8th digit, giving the 3-4-4 grouping.
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
            // The cursor goes right after the last digit that was before it; with no digits before
            // it, it stays at 0.
            if (i < digitsBeforeCursor) {
                selection = formatted.length();
            }
        }

        // Text already in shape is left alone, which ends the loop started by setText.
        if (!formatted.toString().equals(s.toString())) {
            // Removed while rewriting so setText does not call afterTextChanged again.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(selection);
            editText.addTextChangedListener(this);
        }
    }
}
