package com.lanrevan.urlfilter.libs;

/**
 * Decoder for configs that begin with "*", which hide their text from a reader. By this project's
 * rules no working decoder is written: decode refuses, so AppHelper.decodeText gives "" as its
 * catch intends, and the bundled config ships plain.
 */
public class Base64 {
    public static byte[] decode(byte[] data) {
        throw new UnsupportedOperationException("hidden configs are not decoded");
    }
}
