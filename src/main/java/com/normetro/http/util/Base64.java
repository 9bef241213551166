package com.normetro.http.util;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 2045 alphabet) for the RTSP-over-HTTP tunnel and HTTP Basic credentials. Written
 * here because java.util.Base64 needs Android 8 and the library decoders stop at the first
 * padding, which a tunnel body repeats.
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * The bytes as Base64 text, padded, with no line breaks.
     */
    public static String encodeBytes(byte[] source) {
        // Four characters per started group of three bytes: 4 bytes give (4+2)/3*4 = 8.
        StringBuilder out = new StringBuilder((source.length + 2) / 3 * 4);
        for (int i = 0; i < source.length; i += 3) {
            int n = Math.min(3, source.length - i);
            int bits = (source[i] & 0xff) << 16;
            if (n > 1)
                bits |= (source[i + 1] & 0xff) << 8;
            if (n > 2)
                bits |= source[i + 2] & 0xff;
            for (int j = 0; j < 4; j++)
                out.append(j <= n ? ALPHABET.charAt((bits >> (18 - 6 * j)) & 0x3f) : '=');
        }
        return out.toString();
    }

    /**
     * The bytes of Base64 text as a tunnel client posts it: each message encoded on its own, so
     * padding may close a group in the middle of the text, and line ends between the pieces.
     * Characters outside the alphabet are skipped; a group left unfinished at the end is
     * dropped.
     */
    public static byte[] decode(String source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(source.length() * 3 / 4);
        int bits = 0;
        int count = 0;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            int value = ALPHABET.indexOf(c);
            if (value >= 0) {
                bits = (bits << 6) | value;
                if (++count == 4) {
                    // ByteArrayOutputStream.write keeps only the low eight bits, so these shifts
                    // need no mask.
                    out.write(bits >> 16);
                    out.write(bits >> 8);
                    out.write(bits);
                    bits = 0;
                    count = 0;
                }
            } else if (c == '=') {
                // "xx=" closes a group with one byte, "xxx=" with two
                if (count >= 2) {
                    // The partial bits are shifted up to a full 24: "TWE" gives 0x4D6100, written
                    // as 0x4D and 0x61.
                    bits <<= 6 * (4 - count);
                    out.write(bits >> 16);
                    if (count == 3)
                        out.write(bits >> 8);
                }
                // A lone character before '=', or a second '=', is dropped, and the next character
                // starts a new group.
                bits = 0;
                count = 0;
            }
        }
        return out.toByteArray();
    }
}
