/*
 * Static helpers that set, clear or reset an activity's action bar title and navigation mode. They
 * do nothing when the activity or its action bar is null. The resource-id and clearing variants
 * all funnel into the string setTitle, and resetActionBar clears the title before restoring
 * standard navigation.
 */
package elreno.util;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Handler;

public final class ActionBarHelper {
	
	private ActionBarHelper(){}
	
	public static void setTitle(final Activity activity, String theTitle){
		if (activity != null && activity.getActionBar() != null) {
			if (theTitle == null) {
				theTitle = "";
			}
			activity.getActionBar().setDisplayShowTitleEnabled(true);
			activity.getActionBar().setTitle(theTitle);
			
			// The menu refresh is posted to the calling thread's looper, so it runs after the
			// current call returns; new Handler() needs that thread to have a Looper.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.invalidateOptionsMenu();
				}
			});
		}
	}
	
	public static void setTitle(Activity activity, int theResId){
		if (activity != null){
			String title = activity.getString(theResId);
			setTitle(activity, title);
		}
	}
	
	public static void clearTitle(Activity activity){
		setTitle(activity, "");
	}
	
	public static void resetNavigationType(Activity activity){
		if (activity != null && activity.getActionBar() != null){
			activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}
	
	public static void resetActionBar(Activity activity){
		clearTitle(activity);
		resetNavigationType(activity);
	}
}
