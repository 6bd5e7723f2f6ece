/*
 * Returns the reference unchanged when it is non-null and otherwise throws a NullPointerException
 * with errorMessage as its message, or "null" when errorMessage is null; both methods behave the
 * same.
 */
package priteRa;

public final class NullChecks {

    public static <T> T requireNonNull(T reference, String errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(String.valueOf(errorMessage));
    }

    public static <T> T requireNonNullNamed(T reference, String errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(String.valueOf(errorMessage));
    }
}
