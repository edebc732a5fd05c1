package zw.co.dailynews;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

/**
 * Wraps shared preferences for all other fragments.
 * 
 */
public class BaseFragment extends Fragment {
	
	public SharedPreferences sharedPreferences;
	
	// load the default shared preferences
	public void onCreateView() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		
	}
	
	
	/** send hit */
	public void sendHit(String screenName) {
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		BaseActivity currentActivity = (BaseActivity) getActivity();
		currentActivity.sendHit(screenName);
	}


}
