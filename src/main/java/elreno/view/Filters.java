package elreno.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the account fields, for EditText.setFilters. Each array caps the length and
 * drops characters the field never accepts as they are typed or pasted.
 */
public final class Filters {

    private static final int MAX_EMAIL_LENGTH = 254;
    private static final int MAX_NAME_LENGTH = 50;
    private static final int MAX_PASSWORD_LENGTH = 50;

    private Filters() {
    }

    /**
     * No whitespace, up to 254 characters, the longest address mail allows.
     */
    public static InputFilter[] getEmailFilters() {
        return new InputFilter[] {
                new InputFilter.LengthFilter(MAX_EMAIL_LENGTH),
                new CharacterFilter() {
                    @Override
                    boolean isAllowed(char c) {
                        return !Character.isWhitespace(c);
                    }
                }
        };
    }

    /**
     * Letters, spaces, hyphens, apostrophes and periods, up to 50 characters.
     */
    public static InputFilter[] getNameFilters() {
        return new InputFilter[] {
                new InputFilter.LengthFilter(MAX_NAME_LENGTH),
                new CharacterFilter() {
                    @Override
                    boolean isAllowed(char c) {
                        return Character.isLetter(c) || c == ' ' || c == '-' || c == '\'' || c == '.';
                    }
                }
        };
    }

    /**
     * No whitespace, up to 50 characters.
     */
    public static InputFilter[] getPasswordFilters() {
        return new InputFilter[] {
                new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH),
                new CharacterFilter() {
                    @Override
                    boolean isAllowed(char c) {
                        return !Character.isWhitespace(c);
                    }
                }
        };
    }

    /**
     * Drops the characters isAllowed refuses from the text being entered.
     */
    private abstract static class CharacterFilter implements InputFilter {

        abstract boolean isAllowed(char c);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowed(c)) {
                    kept.append(c);
                }
            }
            // Null accepts the source as it is, keeping any spans on it.
            return kept.length() == end - start ? null : kept;
        }
    }
}
