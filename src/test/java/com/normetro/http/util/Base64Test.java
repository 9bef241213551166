/*
 * Compares the project's Base64 with java.util.Base64 on lengths that hit every padding case, and
 * checks that decode reads CRLF-joined encoded blocks and an input cut off part way through a
 * block.
 */
package com.normetro.http.util;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;

public class Base64Test {
    @Test
    public void roundTripsBytes() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
            all[i] = (byte) i;
        // Tails of 0 to 5 bytes give 0, 1 or 2 bytes left over after whole groups of three,
        // covering no, double and single padding.
        for (int n = 0; n <= 5; n++) {
            byte[] bytes = Arrays.copyOfRange(all, 256 - n, 256);
            String text = Base64.encodeBytes(bytes);
            assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), text);
            assertArrayEquals(bytes, Base64.decode(text));
        }
        String big = Base64.encodeBytes(all);
        // All 256 bytes encode as one line, with no line breaks added.
        assertFalse(big.contains("\n"));
        assertArrayEquals(all, Base64.decode(big));
        assertEquals("dXNlcjpwYXNz", Base64.encodeBytes("user:pass".getBytes()));
    }

    /** A tunnel client encodes each RTSP request on its own; BridgeTransport decodes what it has read, then again with the rest. */
    @Test
    public void decodesTunnelledRequestInPieces() {
        String options = "OPTIONS rtsp://127.0.0.1:554/cam1 RTSP/1.0\r\nCSeq: 1\r\n\r\n";
        String describe = "DESCRIBE rtsp://127.0.0.1:554/cam1 RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n\r\n";
        String body = java.util.Base64.getEncoder().encodeToString(options.getBytes())
            + "\r\n" + java.util.Base64.getEncoder().encodeToString(describe.getBytes());
        // Each request is encoded on its own, so padding ends up in the middle of the body, before
        // the CRLF.
        assertTrue(body.contains("==\r\n"));
        assertEquals(options + describe, new String(Base64.decode(body)));
        // 41 characters are ten whole 4-character groups plus one stray character; decode gives
        // the 30 bytes of those groups and drops the stray character.
        String first = body.substring(0, 41);
        assertEquals(options.substring(0, 30), new String(Base64.decode(first)));
        assertEquals(options + describe, new String(Base64.decode(first + body.substring(41))));
    }
}
