package keyboard;

import android.text.InputFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Input filters for the game's text field, from the flags the game sends.
 */
public final class KeyboardFilters {
    public static final int FLAG_UPPER_CASE = 1;
    public static final int FLAG_DIGITS_ONLY = 2;

    /** Which characters a filter drops; java.util.function is missing below API 24. */
    private interface CharTest {
        boolean test(char c);
    }

    private KeyboardFilters() {
    }

    /**
     * Filters run in array order, so upper-casing happens before the digit check. With no flags
     * and no password the array is empty and the field is not filtered.
     */
    public static InputFilter[] create(int flags, boolean password) {
        List<InputFilter> filters = new ArrayList<>();
        if ((flags & FLAG_UPPER_CASE) != 0) filters.add(new InputFilter.AllCaps());
        if ((flags & FLAG_DIGITS_ONLY) != 0) filters.add(dropping(c -> c < '0' || c > '9'));
        if (password) filters.add(dropping(Character::isWhitespace));
        return filters.toArray(new InputFilter[0]);
    }

    /** A filter that removes the characters matching unwanted, or keeps the input as is (null). */
    private static InputFilter dropping(CharTest unwanted) {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!unwanted.test(c)) kept.append(c);
            }
            // Null accepts the source unchanged. Example: digits-only turns pasted "a1b2" into
            // "12", while "12" alone gives null.
            return kept.length() == end - start ? null : kept;
        };
    }
}
