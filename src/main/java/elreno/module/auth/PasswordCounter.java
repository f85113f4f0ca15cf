/*
 * Text watcher that shows a lock icon on the left of a field and, on the right, a drawable chosen
 * from the text's current length.
 */
package elreno.module.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.melrera.elreno.core.R;

public class PasswordCounter implements TextWatcher {

	private TextView mText;
	
	public PasswordCounter(TextView view) {
		mText = view;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		updatePasswordCounter(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	private void updatePasswordCounter(Editable s) {
		int resId = 0;
		// Lengths 0 to 5 map to password_6 down to password_1, that is, 6 minus the length; for
		// example, 2 characters gives password_4. A length of 6 or more leaves resId at 0, which
		// clears the right-hand drawable.
		switch (s.length()) {
		case 0:
			resId = R.drawable.password_6;
			break;
		case 1:
			resId = R.drawable.password_5;
			break;
		case 2:
			resId = R.drawable.password_4;
			break;
		case 3:
			resId = R.drawable.password_3;
			break;
		case 4:
			resId = R.drawable.password_2;
			break;
		case 5:
			resId = R.drawable.password_1;
			break;
		}
		mText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, resId, 0);
	}
}
