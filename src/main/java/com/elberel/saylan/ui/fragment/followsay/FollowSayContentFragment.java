/*
 * Shows a record's poster image, title and text from the arguments, and keeps the screen on while
 * attached. A full wake lock is acquired in onAttach and released in onDetach.
 */
package com.elberel.saylan.ui.fragment.followsay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elberel.saylan.R;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class FollowSayContentFragment extends BaseFragment {
	public static final String TAG = FollowSayContentFragment.class.getName();
	/**
	 * Argument keys. REC_IMAGE holds a file name that is appended to Url_Base + "/dir/poster/";
	 * for example, "a.jpg" loads Url_Base + "/dir/poster/a.jpg".
	 */
	public static final String REC_IMAGE = "rec_image";
	public static final String REC_TITLE = "rec_title";
	public static final String REC_CONTENT = "rec_content";
	
	private PowerManager.WakeLock wakeLock;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_follow_say_content, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ImageView viewById = (ImageView) view.findViewById(R.id.record_image);
		ImageLoader.getInstance().displayImage(Url_Base + "/dir/poster/"
                + getArguments().getString(REC_IMAGE),viewById);

		TextView name = (TextView) view.findViewById(R.id.record_name);
		name.setText(getArguments().getString(REC_TITLE));
		TextView content = (TextView) view.findViewById(R.id.record_content);
		content.setText(getArguments().getString(REC_CONTENT));
	}

	@Override
	protected View initRootView(LayoutInflater layousinflater) {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
    	// FULL_WAKE_LOCK keeps the screen on at full brightness. It is acquired without a timeout,
    	// so it stays held until onDetach releases it.
    	wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "swap");
    	wakeLock.acquire();
	}
	
	@Override
	public void onDetach() {
		if(wakeLock != null){
			wakeLock.release();
		}
		super.onDetach();
	}
	
	
	
}
