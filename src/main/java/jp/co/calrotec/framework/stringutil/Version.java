/*
 * The text is parsed once into an int array. compareTo walks both arrays to the longer length and
 * reads missing parts as 0.
 */
package jp.co.calrotec.framework.stringutil;

/**
 * A dotted version such as "8.1.0". Missing, empty or non-numeric parts count as 0.
 */
public class Version implements Comparable<Version> {
    private final int[] parts;

    public Version(String version) {
        // A null string gives zero parts, so it equals "0".
        String[] texts = version == null ? new String[0] : version.split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try {
                parts[i] = Integer.parseInt(texts[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    @Override
    public int compareTo(Version other) {
        // So "8.1" equals "8.1.0", and "8.10" is greater than "8.9", because each part is compared
        // as a number.
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
