/*
 * Builds Android toasts that carry a status icon beside their text. Each public show helper builds
 * its toast through one of two makeStatusToast overloads, one taking a string and one a string
 * resource id, and then shows it. Both overloads make a plain text toast and hand it to a private
 * method that adds an icon chosen by StatusType. Callers that want to change the toast first can
 * call the public overloads directly; those return it without showing it.
 */
package elreno.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melrera.elreno.core.R;

/**
 * The public makeStatusToast overloads return their toast unshown, which the ShowToast lint check
 * would flag, so the caller must call show itself.
 */
@SuppressLint("ShowToast")
public final class StatusToast {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private StatusToast() {
	}

	/**
	 * Picks the icon: ERROR and SUCCESS each set a left drawable, and NONE leaves the text without
	 * one.
	 */
	public enum StatusType {
		NONE,
		SUCCESS, 
		ERROR
	}

	public static void show(Context context, StatusType status, String text) {
		Toast toast = makeStatusToast(context, status, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showSuccess(Context context, int res) {
		Toast toast = makeStatusToast(context, StatusType.SUCCESS, res, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showSuccess(Context context, String text) {
		Toast toast = makeStatusToast(context, StatusType.SUCCESS, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showError(Context context, String text) {
		Toast toast = makeStatusToast(context, StatusType.ERROR, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showError(Context context, int res) {
		Toast toast = makeStatusToast(context, StatusType.ERROR, res, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showInfo(Context context, String text) {
		Toast toast = makeStatusToast(context, StatusType.NONE, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showInfo(Context context, int res) {
		Toast toast = makeStatusToast(context, StatusType.NONE, res, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The only helper that uses LENGTH_LONG; every other show method uses LENGTH_SHORT.
	 */
	public static void showInfoLong(Context context, String text) {
		Toast toast = makeStatusToast(context, StatusType.NONE, text, Toast.LENGTH_LONG);
		toast.show();
	}

	public static Toast makeStatusToast(Context context, StatusType type, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		return makeStatusToast(context, toast, type);
	}

	/**
	 * res is a string resource id resolved by Toast.makeText, not literal text.
	 */
	public static Toast makeStatusToast(Context context, StatusType type, int res, int duration) {
		Toast toast = Toast.makeText(context, res, duration);
		return makeStatusToast(context, toast, type);
	}

	private static Toast makeStatusToast(Context context, Toast toast, StatusType type) {
		// Styles the message TextView of the default toast layout; if that view is not found, the
		// toast is returned unstyled. A text toast has no view at all when the app targets API 30+.
		TextView toastMessage = toast.getView() == null ? null : (TextView) ((ViewGroup) toast.getView()).findViewById(android.R.id.message);
		if (toastMessage != null) {
			toastMessage.setGravity(Gravity.CENTER_VERTICAL);
			// The padding is in pixels and sets the gap between the icon and the message text.
			toastMessage.setCompoundDrawablePadding(15);

			switch (type) {
			case ERROR:
				// Only the left slot is filled, so the icon sits before the text at the drawable's
				// own size.
				toastMessage.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.alert_negative_icon), null, null,
						null);
				break;

			case SUCCESS:
				toastMessage.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.alert_positive_icon), null, null,
						null);
				break;

			// NONE keeps the vertical centering and padding but adds no icon.
			default:
				break;
			}
		}

		return toast;
	}

}
