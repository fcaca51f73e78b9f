/*
 * Slides a bottom action menu into a given container as a fragment on the back stack. Each entry
 * in menus is a string resource id; each one becomes a text row with dividers and position-based
 * backgrounds. A tap on a row, the cancel view or a host call to onBackPress runs dimissMenu,
 * which fades and slides the menu out. When the slide ends, dimissMenu pops the back stack and
 * reports the row position and its menu id to the listener. Cancel is reported as position -1 with
 * id 0. create sets menus and the listener on the instance, and menus is also kept in the
 * arguments.
 */
package com.elberel.saylan.ui.fragment.followsay;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.fragment.base.BaseFragment;

public class BottomPopupFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = BottomPopupFragment.class.getName();
    private ViewGroup menuList;
    private ViewGroup menuParent;
    private View menuBack;
    /**
     * Held only on the instance and not in the arguments, so a recreated fragment has no listener
     * and the null check in dimissMenu skips the report.
     */
    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int pos, int menuId);
    }

    /**
     * String resource ids: each is passed to setText for its row and returned as menuId when that
     * row is tapped.
     */
    private int[] menus;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return null;
    }

    /**
     * The menus are also put in arguments, so a re-created fragment gets them back; the listener
     * is set on the instance only.
     */
    public static void show(FragmentManager fm, int containerid, int[] menus, OnMenuItemClickListener l) {
        // The add goes on the back stack so that the popBackStack call at the end of the exit
        // slide undoes it.
        fm.beginTransaction()
                .add(containerid, create(menus, l), TAG)
                .addToBackStack(null)
                .commit();
    }

    private static Fragment create(int[] menus, OnMenuItemClickListener l) {
        BottomPopupFragment f = new BottomPopupFragment();
        f.menus = menus;
        Bundle args = new Bundle();
        args.putIntArray("menus", menus);
        f.setArguments(args);
        f.listener = l;
        return f;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.swyc_bottom_popup_menu_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        menuBack = view.findViewById(R.id.menu_background);
        menuParent = (ViewGroup) view.findViewById(R.id.menu_parent);
        menuList = (ViewGroup) view.findViewById(R.id.menu_list);

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        // The instance field wins; the arguments are read only when the field is null, as in a
        // fragment recreated without create.
        if (menus == null && getArguments() != null) {
            menus = getArguments().getIntArray("menus");
        }
        for (int i = 0; i < menus.length; i++) {

            // A 2 px divider goes before every row except the first, so n rows get n-1 dividers.
            if (i > 0) {
                View line = new View(getActivity());
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                line.setBackgroundColor(Color.parseColor("#D7D7DB"));
                menuList.addView(line);
            }
            TextView menuItem = new TextView(getActivity());
            // Row height is 2/15 of the screen width; for example, a 1080 px wide screen gives
            // rows 144 px tall.
            menuItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels * 2 / 15));
            menuItem.setGravity(Gravity.CENTER);
            menuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            menuItem.setTextColor(Color.BLACK);
            menuItem.setText(menus[i]);
            // The background follows the position: top, bottom or middle. With a single row the i
            // == 0 branch wins, so that row gets the top background.
            if (i == 0) {
                menuItem.setBackgroundResource(R.drawable.bottom_popup_item_top_selector);
            } else if (i == menus.length - 1) {
                menuItem.setBackgroundResource(R.drawable.bottom_popup_item_bottom_selector);
            } else {
                menuItem.setBackgroundResource(R.drawable.bottom_popup_item_middle_selector);
            }
            menuList.addView(menuItem);
            // The loop index is copied into a final local so the anonymous click listener can
            // capture it.
            final int finali = i;

            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimissMenu(finali);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The backdrop fades in over 500 ms while the menu slides up by one of its own heights,
        // from Y delta 1.0 to 0.
        AnimationSet backin = new AnimationSet(true);
        AlphaAnimation back = new AlphaAnimation(0, 1);
        backin.addAnimation(back);
        backin.setDuration(500);
        menuBack.startAnimation(backin);
        menuBack.setVisibility(View.VISIBLE);

        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        trans.setDuration(500);
        menuParent.startAnimation(trans);
        menuParent.setVisibility(View.VISIBLE);

    }

    /**
     * A finali of -1 means cancel; otherwise it is the index of the tapped row in menus.
     */
    private void dimissMenu(final int finali) {

        AnimationSet backin = new AnimationSet(true);
        AlphaAnimation back = new AlphaAnimation(1, 0);
        backin.addAnimation(back);
        backin.setDuration(500);
        menuBack.startAnimation(backin);
        menuBack.setVisibility(View.GONE);

        // Slides the menu from its rest position down by its own height, the reverse of the entry
        // slide.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The back stack is popped first and the listener is called afterwards. For menus
                // {A, B}, tapping the second row reports (1, B); cancel reports (-1, 0).
                getFragmentManager().popBackStack();
                if (listener != null)
                    listener.onMenuItemClick(finali, finali >= 0 ? menus[finali] : 0);
            }
        });
        trans.setDuration(500);
        menuParent.startAnimation(trans);
        menuParent.setVisibility(View.GONE);

    }

    /**
     * This is not a framework override; the host has to call it on a back press so the menu
     * animates out as a cancel.
     */
    public void onBackPress() {
        dimissMenu(-1);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is routed here; menu rows have their own listeners that pass their
        // index.
        switch (v.getId()) {
            case R.id.cancel:
                dimissMenu(-1);
                break;
            default:
                break;
        }
    }
}
