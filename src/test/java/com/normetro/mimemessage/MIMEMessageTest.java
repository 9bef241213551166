/*
 * Tests MIMEMessage.parseMessage. It takes body text with a type, subtype and boundary and, as the
 * casts show, returns a MultipartMessage whose parts hold entity headers and a nested message, or
 * an SDPMessage. EntityHeaderParser reads single header lines, and SDPField.parseField reads
 * single SDP lines. Parsed objects are checked through their getters and by encoding them back,
 * mostly to the exact input. The refusal cases use the refused helper, which expects a
 * ParseException.
 */
package com.normetro.mimemessage;

import static org.junit.Assert.*;

import com.normetro.mimemessage.entityheaders.ContentLengthEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheaders.ExtensionEntityHeader;
import com.normetro.mimemessage.entityheadersparser.EntityHeaderParser;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.mimemessage.util.QuotedObject;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class MIMEMessageTest {
    /**
     * Session-level a=control:* comes before two m= sections, and each a= line belongs to the m=
     * section above it; encode must give back this text exactly.
     */
    private static final String SDP = "v=0\r\no=- 1234 1 IN IP4 127.0.0.1\r\ns=Live\r\nt=0 0\r\na=control:*\r\n"
            + "m=video 0 RTP/AVP 96\r\nc=IN IP4 0.0.0.0\r\nb=AS:500\r\na=rtpmap:96 H264/90000\r\n"
            + "a=fmtp:96 packetization-mode=1;profile-level-id=42e01f;sprop-parameter-sets=Z0IAH5WoFAFuQA==,aM48gA==\r\n"
            + "a=framerate:25\r\na=control:trackID=1\r\n"
            + "m=audio 0 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=ptime:20\r\na=control:trackID=2\r\n";

    /**
     * Returns the parsed value of the first a= line in a media section with the given attribute
     * name, or null when there is none.
     */
    private static AttributeField.AttrValue attr(SDPMessage.MediaDescription md, String name) {
        for (SDPField f : md.getFields("a")) {
            if (((AttributeField) f).getAttributeField().equals(name)) return ((AttributeField) f).getParsedAttributeValue();
        }
        return null;
    }

    /**
     * Splits the type at '/', so type needs exactly that form, and passes only when parseMessage
     * throws ParseException.
     */
    private static void refused(String text, String type, String boundary) {
        try {
            MIMEMessage.parseMessage(text, type.split("/")[0], type.split("/")[1], boundary);
            fail("accepted: " + text);
        } catch (ParseException e) {
            // refused
        }
    }

    /** The job: a two-part body, an SDP with video and audio tracks and a text part, read and written back. */
    @Test
    public void multipartWithSdpParsesAndEncodesBack() throws ParseException {
        // The SDP part's Content-Length is the SDP's length, and the SDP ends in CRLF, so the next
        // delimiter starts right after it; the closing "--f--" has no CRLF after it.
        String body = "--f\r\nContent-Type: application/sdp\r\nContent-Length: " + SDP.length() + "\r\n\r\n" + SDP
                + "--f\r\nContent-Type: text/plain; charset=\"utf-8\"\r\nContent-Description: a note\r\n\r\nhello\r\n--f--";
        // The boundary is passed without its leading dashes, while the body writes each delimiter
        // as "--f".
        MultipartMessage multipart = (MultipartMessage) MIMEMessage.parseMessage(body, "multipart", "mixed", "f");
        List<PartMessage> parts = multipart.getPartMessages();
        assertEquals(2, parts.size());

        // Entity headers stay in the order they were written: Content-Type first, then
        // Content-Length.
        List<EntityHeader> headers = parts.get(0).getEntityHeaders();
        assertEquals("sdp", ((ContentTypeEntityHeader) headers.get(0)).getContentSubType());
        assertTrue(headers.get(1) instanceof ContentLengthEntityHeader);
        SDPMessage sdp = (SDPMessage) parts.get(0).getMessage();
        assertEquals("s=Live\r\n", sdp.getGenericField("s").encode());
        // get(0) is a=control:*, so the session-level list holds none of v=, o=, s= or t=; those
        // lines are reached by letter through getGenericField.
        assertEquals("a=control:*\r\n", sdp.getSessionLevelFields().get(0).encode());

        SDPMessage.MediaDescription video = sdp.getMediaDescriptions().get(0);
        MediaDescriptionField m = (MediaDescriptionField) video.getFields("m").get(0);
        assertEquals("video", m.getMedia());
        AttributeField.AttrValueRTPMap rtpmap = (AttributeField.AttrValueRTPMap) attr(video, "rtpmap");
        assertEquals(96, rtpmap.getFormat());
        AttributeField.AttrValueFMTP fmtp = (AttributeField.AttrValueFMTP) attr(video, "fmtp");
        // The fmtp parameters stay one raw string, with the ';' and ',' separators and the padding
        // of the encoded sets kept.
        assertTrue(fmtp.getParms().startsWith("packetization-mode=1;") && fmtp.getParms().endsWith(",aM48gA=="));
        // framerate has no typed class and comes back as an extension value, while ptime has its
        // own.
        assertTrue(attr(video, "framerate") instanceof AttributeField.AttrValueExtension);

        SDPMessage.MediaDescription audio = sdp.getMediaDescriptions().get(1);
        assertEquals("audio", ((MediaDescriptionField) audio.getFields("m").get(0)).getMedia());
        assertTrue(attr(audio, "ptime") instanceof AttributeField.AttrValuePTime);
        assertEquals(SDP, sdp.encode());

        assertEquals("hello\r\n", parts.get(1).getMessage().encode());
        assertEquals("text", ((ContentTypeEntityHeader) parts.get(1).getEntityHeaders().get(0)).getContentType());
        // The closing delimiter gains a CRLF and the whole body a leading one; nothing else moves.
        assertEquals("\r\n" + body + "\r\n", multipart.encode());
    }

    /** The looser SDP rules: a blank ending an m= line, a non-numeric origin version, rtpmap channels. */
    @Test
    public void sdpLexerRules() throws ParseException {
        // The blank before CRLF at the end of the m= line is dropped, and a port with a count such
        // as 5004/2 is kept.
        assertEquals("m=audio 5004/2 RTP/AVP 0 8\r\n", SDPField.parseField("m=audio 5004/2 RTP/AVP 0 8 \r\n").encode());
        // The version is skipped, and the rest of the line still read.
        assertEquals("o=- 7 0 IN IP4 host\r\n", SDPField.parseField("o=- 7 v2 IN IP4 host\r\n").encode());
        assertEquals("a=rtpmap:97 L16/44100/2\r\n", SDPField.parseField("a=rtpmap:97 L16/44100/2\r\n").encode());
        assertEquals("a=recvonly\r\n", SDPField.parseField("a=recvonly\r\n").encode());
        // A field letter with no known type is still accepted, and blanks around its value are
        // trimmed.
        assertEquals("x=y z\r\n", SDPField.parseField("x= y z \r\n").encode());
    }

    @Test
    public void entityHeadersParseAndEncode() throws ParseException {
        // Lower-case name, blanks around ';' and a quoted boundary containing a space all parse;
        // encode writes the usual capitalisation, no blank before ';', and keeps the quotes.
        ContentTypeEntityHeader type = (ContentTypeEntityHeader) EntityHeaderParser
                .parseEntityHeader("content-type: multipart/mixed ; boundary=\"a b\"\r\n");
        assertEquals("a b", type.getBoundary());
        assertEquals("Content-Type: multipart/mixed; boundary=\"a b\"\r\n", type.encode());
        String[] same = { "Content-Language: en, fr\r\n", "Content-ID: <p1@host>\r\n", "Content-Transfer-Encoding: base64\r\n",
                "Content-Disposition: inline; foo\r\n", "Content-Length: 12\r\n", "Content-Length: 3000000000\r\n" };
        for (String line : same) assertEquals(line, EntityHeaderParser.parseEntityHeader(line).encode());
        EntityHeader extension = EntityHeaderParser.parseEntityHeader("X-Camera:  front door \r\n");
        assertTrue(extension instanceof ExtensionEntityHeader);
        // Blanks around an extension header's value are trimmed, inner ones kept.
        assertEquals("X-Camera: front door\r\n", extension.encode());
    }

    @Test
    public void malformedInputIsRefused() throws ParseException {
        // Each is refused: no colon, a type without subtype, a Content-ID without angle brackets,
        // a trailing comma in the language list, and a length beyond the long range.
        String[] headers = { "Content-Type text/plain\r\n", "Content-Type: text\r\n", "Content-ID: p1@host\r\n", "Content-Language: en,\r\n",
                "Content-Length: 99999999999999999999\r\n" };
        for (String h : headers) {
            try {
                EntityHeaderParser.parseEntityHeader(h);
                fail("accepted: " + h);
            } catch (ParseException e) {
                // refused
            }
        }
        // SDP refusals: a v line without '=', a non-numeric ptime, a non-numeric fmtp format, a
        // body lacking the o= line, and one cut before its first m= line.
        refused(SDP.replace("v=0", "v 0"), "application/sdp", null);
        refused(SDP.replace("a=ptime:20", "a=ptime:x"), "application/sdp", null);
        refused(SDP.replace("a=fmtp:96", "a=fmtp:x"), "application/sdp", null);
        refused("v=0\r\ns=Live\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\n", "application/sdp", null);
        refused(SDP.substring(0, SDP.indexOf("m=")), "application/sdp", null);
        try {
            // Kept apart from refused, which catches ParseException alone and so would not catch
            // this exception.
            MIMEMessage.parseMessage(SDP.replace("v=0", "v=x"), "application", "sdp", null);
            fail();
        } catch (NumberFormatException e) {
            // a non-numeric version is not a ParseException
        }
        // Multipart refusals: no boundary given, a boundary that does not match, a part with no
        // blank line after its delimiter, and a closing delimiter without its final "--".
        refused("--f\r\n\r\nx\r\n--f--", "multipart/mixed", null);
        refused("--f\r\n\r\nx\r\n--f--", "multipart/mixed", "g");
        refused("--f\r\nx\r\n--f--", "multipart/mixed", "f");
        refused("--f\r\n\r\nx\r\n--f", "multipart/mixed", "f");
        // A 70-character boundary parses, and the 71-character one below is refused, so 70 is the
        // longest allowed.
        String b = "b".repeat(70);
        MIMEMessage.parseMessage("--" + b + "\r\n\r\nx\r\n--" + b + "--", "multipart", "mixed", b);
        refused("--" + b + "b\r\n\r\nx\r\n--" + b + "b--", "multipart/mixed", b + "b");
    }

    /** Session-level i= and c= lines stay before t=, whose NTP times are beyond the int range. */
    @Test
    public void sdpSessionLinesAndTimesEncodeBack() throws ParseException {
        // The t= times are above 2147483647, so they must be held in a type wider than int for the
        // text to encode back unchanged.
        String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=Live\r\ni=Front door\r\nc=IN IP4 0.0.0.0\r\n"
                + "t=3900000000 3900003600\r\na=control:*\r\nm=video 0 RTP/AVP 96\r\n";
        assertEquals(sdp, MIMEMessage.parseMessage(sdp, "application", "sdp", null).encode());
    }

    @Test
    public void equalQuotedObjectsHashAlike() {
        // Two equal QuotedObjects must hash alike, or the HashSet would keep both.
        assertEquals(1, new HashSet<>(Arrays.asList(new QuotedObject("a b"), new QuotedObject("a b"))).size());
    }

    /** A part with no headers keeps its blank line, so the output parses back. */
    @Test
    public void partWithoutHeadersEncodesItsBlankLine() throws ParseException {
        MIMEMessage multipart = MIMEMessage.parseMessage("--f\r\n\r\nhello\r\n--f--\r\n", "multipart", "mixed", "f");
        String encoded = multipart.encode();
        // The encoder adds a leading CRLF and keeps the blank line after the delimiter, which is
        // what lets the output parse again.
        assertEquals("\r\n--f\r\n\r\nhello\r\n--f--\r\n", encoded);
        PartMessage part = ((MultipartMessage) MIMEMessage.parseMessage(encoded, "multipart", "mixed", "f")).getPartMessages().get(0);
        // A part with no headers gives null here, not an empty list.
        assertNull(part.getEntityHeaders());
        assertEquals("hello\r\n", part.getMessage().encode());
    }
}
