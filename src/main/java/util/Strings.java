package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * A mutable HashMap, so callers may add more entries.
     */
    public static Map<String, String> mapOfEntry(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Takes keys and values in turn: key1, value1, key2, value2, ...
     */
    public static Map<String, String> mapOfEntries(String... keysAndValues) {
        // An odd count is rejected. A repeated key keeps its last value.
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Keys and values must come in pairs");
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * True for a non-empty text of printable characters only: no control characters, unassigned
     * or private-use code points and no replacement character (what a failed decode leaves).
     */
    public static boolean isValid(String value) {
        if (isNullOrEmpty(value)) {
            return false;
        }
        // Steps by code point, so a surrogate pair counts as one character. A lone surrogate has
        // type SURROGATE and fails.
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            int type = Character.getType(codePoint);
            if (type == Character.CONTROL || type == Character.UNASSIGNED
                    || type == Character.PRIVATE_USE || type == Character.SURROGATE
                    || codePoint == 0xFFFD) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * Folds compatibility characters (such as narrow no-break spaces) to their plain forms and
     * trims the ends.
     */
    public static String normalize(String value) {
        // NFKC also folds full-width letters and ligatures, e.g. "ﬁ" becomes "fi". trim removes
        // only characters up to U+0020. Null throws.
        return Normalizer.normalize(value, Normalizer.Form.NFKC).trim();
    }

    /**
     * Reads a UTF-8 text file; null when it can't be read. With keepLineBreaks each line is
     * followed by "\n", otherwise the lines are joined directly.
     */
    public static StringBuilder readFile(File file, boolean keepLineBreaks) {
        StringBuilder result = new StringBuilder();
        // readLine drops "\n", "\r" and "\r\n" alike, so all line endings become "\n" or nothing.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
                if (keepLineBreaks) {
                    result.append('\n');
                }
            }
        } catch (IOException e) {
            // A missing file also lands here, since FileNotFoundException is an IOException.
            // Partly read text is discarded.
            return null;
        }
        return result;
    }
}
