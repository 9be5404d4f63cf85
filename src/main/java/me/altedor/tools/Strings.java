package me.altedor.tools;

public class Strings {
    /**
     * The text after the last dot. A name with no dot is given back whole.
     */
    public static String pickExtensionOfUri(String uri) {
        return uri.substring(uri.lastIndexOf('.') + 1);
    }
}
