/*
 * Callback pair reporting whether a red-packet share succeeded or failed.
 */
package com.elberel.saylan.ui.widget.dialog;

/**
 * 红包分享的回调接口
 */
public interface IBonusShare {
    void onSuccess();
    void onFail();
}
