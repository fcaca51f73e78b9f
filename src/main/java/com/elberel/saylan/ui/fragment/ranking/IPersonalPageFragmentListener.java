/*
 * Callbacks fragments call to tell their host a load finished or failed.
 */
package com.elberel.saylan.ui.fragment.ranking;

public interface IPersonalPageFragmentListener {
    public void onCompleteRefresh(boolean isSuccess, int delay);
    public void onLoadingError();
}
