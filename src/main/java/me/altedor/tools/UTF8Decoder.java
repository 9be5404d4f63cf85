package me.altedor.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UTF8Decoder {
    /**
     * Percent-decodes a request path as UTF-8: "/repo/My%20File.txt" gives "/repo/My File.txt". A
     * "+" stays "+", as it does in a path. A malformed escape throws IllegalArgumentException.
     */
    public static String decode(String path) throws UnsupportedEncodingException {
        return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
    }
}
