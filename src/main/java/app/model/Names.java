package app.model;

/**
 * Contact and user names compare without regard to case (as the name comparators of app.contacts
 * do); two nulls are equal, a null and a name are not.
 */
public final class Names {
    private Names() {
    }

    public static boolean equal(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return (b != null) && a.equalsIgnoreCase(b);
    }
}
