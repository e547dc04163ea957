package rs.lib.mp.locale;

/** Texts by their English form. No translations ship, so a text is shown as it is. */
public final class Translations {
    private Translations() {
    }

    public static String get(String text) {
        return text;
    }

    public static String getAcceptLabel() {
        return get("Accept");
    }
}
