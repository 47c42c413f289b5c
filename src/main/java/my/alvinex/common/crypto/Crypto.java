/*
 * Encodes to Base64 with flags set lazily on first use. It only encodes and holds no key.
 */
package my.alvinex.common.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the values sent in update requests into URL-safe Base64.
 */
public class Crypto {
    /**
     * -1 marks the flags as not set yet; encrypt calls init when it sees this value.
     */
    private static int flags = -1;

    public static void init() {
        // URL_SAFE uses - and _ in place of + and /, NO_WRAP drops line breaks and NO_PADDING
        // drops trailing =, so the text fits in a URL.
        flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    }

    public static String encrypt(String value) {
        if (flags < 0) {
            init();
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), flags);
    }
}
