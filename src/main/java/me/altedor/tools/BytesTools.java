package me.altedor.tools;

import java.text.DecimalFormat;

public class BytesTools {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    /**
     * A readable size with one decimal at most: 1536 gives "1.5 KB", 1610612736 gives "1.5 GB".
     */
    public static String format(long bytes) {
        double size = bytes;
        int unit = 0;

        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }

        return new DecimalFormat("0.#").format(size) + " " + UNITS[unit];
    }
}
