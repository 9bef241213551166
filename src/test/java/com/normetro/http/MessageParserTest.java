/*
 * Tests the HTTP MessageParser and URLParser. parseStream splits text into Request and Response
 * objects and reports in getCharsConsumed how much of the text those messages used. The caller
 * keeps the rest for the next call, and gets null back when no message is complete yet. With the
 * flag set to true, a message ends at its blank line; with false, a body of Content-Length
 * characters is read too. Headers come back as typed objects or lists matched by name in any case,
 * and encode writes a message back in a normalized form.
 */
package com.normetro.http;

import static org.junit.Assert.*;

import com.normetro.http.address.HttpURLImpl;
import com.normetro.http.header.AcceptHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.ExtensionHeader;
import com.normetro.http.header.impl.ExtensionHeaderList;
import com.normetro.http.header.impl.HeaderList;
import com.normetro.http.message.Message;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.http.parser.URLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {
    /**
     * First half of a tunnel: the GET carries the session cookie and asks for the tunnelled type.
     */
    static final String GET = "GET /cam1 HTTP/1.0\r\nx-sessioncookie: a1b2c3\r\nAccept: application/x-rtsp-tunnelled\r\n"
        + "Pragma: no-cache\r\n\r\n";
    /**
     * Second half: the POST shares the cookie and declares a large Content-Length whose body
     * arrives later.
     */
    static final String POST = "POST /cam1 HTTP/1.0\r\nx-sessioncookie: a1b2c3\r\nContent-Type: application/x-rtsp-tunnelled\r\n"
        + "Content-Length: 32767\r\n\r\n";

    /** The tunnel pair as BridgeTransport reads it (headers only, the POST body not yet here) and the camera's answer. */
    @Test
    public void parsesTunnelPairAndResponse() throws ParseException {
        MessageParser parser = new MessageParser();
        // With true, each message stops at its blank line, so the eight characters after the POST
        // headers are no part of any message and stay unconsumed.
        List<Message> messages = parser.parseStream(GET + POST + "T1BUSU9O", true);
        assertEquals((GET + POST).length(), parser.getCharsConsumed());
        assertEquals(2, messages.size());
        Request get = (Request) messages.get(0), post = (Request) messages.get(1);
        assertEquals("GET", get.getMethod());
        assertEquals("POST", post.getMethod());
        for (Request r : new Request[] { get, post }) {
            // The header is sent as x-sessioncookie and looked up as X-SessionCookie, so names
            // match in any case; an unknown header comes back as an ExtensionHeaderList.
            ExtensionHeaderList cookie = (ExtensionHeaderList) r.getHeader("X-SessionCookie");
            assertEquals("a1b2c3", ((ExtensionHeader) cookie.getFirst()).getValue());
        }
        // Accept comes back as a HeaderList whose first entry splits the media type at '/'.
        AcceptHeader accept = (AcceptHeader) ((HeaderList) get.getHeader("accept")).getFirst();
        assertEquals("application", accept.getContentType());
        assertEquals("x-rtsp-tunnelled", accept.getContentSubType());
        assertEquals("x-rtsp-tunnelled", ((ContentTypeHeader) post.getHeader("Content-Type")).getContentSubType());
        // Content-Length is parsed into a number even though none of its body has been read.
        assertEquals(32767, post.getContentLength().getContentLength());

        String ok = "HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Type: application/x-rtsp-tunnelled\r\n\r\n";
        // The same parser is reused for the answer, and encode reproduces the response text
        // exactly.
        messages = parser.parseStream(ok, true);
        assertEquals(200, ((Response) messages.get(0)).getStatusCode());
        assertEquals(ok, messages.get(0).encode());
    }

    /** An absolute URL, then a body by Content-Length, folded lines, a line without ':' skipped, repeated list headers joined, parameters. */
    @Test
    public void parsesBodyAndHeaderRules() throws ParseException {
        // Leading CRLF and space before GET are skipped, the host is a bracketed IPv6 address with
        // a port, the line without ':' is dropped, Accept appears twice, X-Note continues on an
        // indented line, and a bare "GET" trails.
        String text = "\r\n GET http://[::1]:8080/a/b HTTP/1.1\r\n\r\nPOST /a?x=%41 HTTP/1.1\r\nContent-Length: 4\r\nno colon here\r\n"
            + "Accept: text/plain;q=0.5, */*\r\nAccept: image/jpeg\r\nX-Note: one\r\n  two\r\n"
            + "Content-Type: text/plain; charset=\"utf-8\"\r\n\r\nbodyGET";
        MessageParser parser = new MessageParser();
        // With false the POST body is read by its Content-Length of 4, so "body" ends that
        // message.
        List<Message> messages = parser.parseStream(text, false);
        assertEquals(2, messages.size());
        // The trailing "GET" starts a message that is not complete, so three characters stay
        // unconsumed.
        assertEquals(text.length() - 3, parser.getCharsConsumed());
        assertEquals("GET http://[::1]:8080/a/b HTTP/1.1\r\n\r\n", messages.get(0).encode());
        // Encoding shows each rule: the folded X-Note lines joined by one space, both Accept lines
        // merged into one comma list, the space after ';' in Content-Type dropped, the colon-less
        // line gone, and %41 written as it came.
        assertEquals("POST /a?x=%41 HTTP/1.1\r\nContent-Length: 4\r\n"
            + "Accept: text/plain;q=0.5, */*, image/jpeg\r\nX-Note: one two\r\n"
            + "Content-Type: text/plain;charset=\"utf-8\"\r\n\r\nbody", messages.get(1).encode());
    }

    /** A path ending in '/' parses; a URL made plain again writes http. */
    @Test
    public void parsesTrailingSlashAndKeepsSchemeWithSecureFlag() throws ParseException {
        String get = "GET http://h/a/ HTTP/1.0\r\n\r\n";
        assertEquals(get, new MessageParser().parseStream(get, false).get(0).encode());
        // URLParser is used on its own here; clearing the secure flag on an https URL makes encode
        // write http.
        HttpURLImpl url = (HttpURLImpl) new URLParser("https://h/").parse();
        url.setSecure(false);
        assertEquals("http://h/", url.encode());
    }

    @Test
    public void reportsErrors() {
        MessageParser parser = new MessageParser();
        try {
            // The headers have no closing blank line yet, so null comes back and nothing is
            // consumed, leaving the caller to wait for more text.
            assertNull(parser.parseStream("GET / HTTP/1.0\r\nAccept: a/b\r\n", true));
            assertEquals(0, parser.getCharsConsumed());
        } catch (ParseException e) {
            fail(e.getMessage());
        }
        // Each must throw ParseException: version 2.0 in a response, no status code, version 1.2
        // in a request, '{' as a method, a URL with a single slash, an empty port, a non-numeric
        // Content-Length, a Content-Type without subtype, and a body shorter than its
        // Content-Length.
        String[] bad = { "HTTP/2.0 200 OK\r\n\r\n", "HTTP/1.1 OK\r\n\r\n", "GET / HTTP/1.2\r\n\r\n", "{ / HTTP/1.0\r\n\r\n",
            "GET http:/x HTTP/1.0\r\n\r\n", "GET http://h:/x HTTP/1.0\r\n\r\n",
            "GET / HTTP/1.0\r\nContent-Length: many\r\n\r\n", "GET / HTTP/1.0\r\nContent-Type: text\r\n\r\n",
            "GET / HTTP/1.0\r\nContent-Length: 9\r\n\r\nshort" };
        for (String text : bad) {
            try {
                parser.parseStream(text, false);
                fail("no ParseException for " + text);
            } catch (ParseException expected) {
            }
        }
    }
}
