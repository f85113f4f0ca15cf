package elreno.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks the values entered for profile fields.
 */
public final class ProfileValidater {

    /**
     * Matches the six characters PasswordCounter counts down to.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private ProfileValidater() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts formatted numbers such as "(555) 123-4567".
     */
    public static boolean isValidMobileNumber(String number) {
        return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches();
    }

    public static boolean isValidPasswordLength(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
