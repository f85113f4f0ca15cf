/*
 * Flips between two children as an open or closed header, moving only on a real state change so
 * that repeated open() or close() calls are ignored.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MenuHeaderViewFlipper extends ViewFlipper {

	public enum FlipperState {
		OPENED, CLOSED
	}

	private FlipperState mState = FlipperState.CLOSED;

	public MenuHeaderViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Records the state without flipping, to match the child already shown.
	 */
	public void setState(FlipperState state) {
		mState = state;
	}

	public void close() {
		if (mState == FlipperState.OPENED) {
			super.showNext();
			mState = FlipperState.CLOSED;
		}
	}

	public void open() {
		if (mState == FlipperState.CLOSED) {
			super.showNext();
			mState = FlipperState.OPENED;
		}
	}

	@Override
	public void showNext() {
		// Blocked so no flip can bypass mState and swap the meaning of open and close.
		throw new UnsupportedOperationException("showNext is ambiguous, use open() or close()");
	}

}
