package com.normetro.rtsp;

import android.util.Log;

import com.normetro.rtsp.header.ContentLengthHeader;
import com.normetro.rtsp.header.impl.RequestLine;
import com.normetro.rtsp.header.impl.StatusLine;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;
import com.normetro.rtsp.parser.HeaderParser;
import com.normetro.rtsp.parser.ParserFactory;
import com.normetro.rtsp.parser.RequestLineParser;
import com.normetro.rtsp.parser.StatusLineParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a helper class. Pass it a string and it will decode it
 * into RTSP messages with their headers and bodies.
 */
public class MessageParser {

	/**
	 * Splits RTSP text into messages; a message whose headers or body are incomplete is left
	 * unconsumed for a later call.
	 */
	private static final String LOG_TAG = "MessageParser";

	private int m_bufferPosition;

	/**
	 * Returns null when the body has not fully arrived, which makes the caller stop and wait for
	 * more input.
	 */
	private String getMessageBody(StringBuilder buffer, int pos, int contentLength) throws ParseException {
		if (contentLength == 0)
			return null;
		if ((pos + contentLength) > buffer.length()) {
			Log.d(LOG_TAG, "MessageParser::getMessageBody: No enough bytes: expecting: " + (pos + contentLength) + " got: "
					+ buffer.length());

			return null;
		}
		return buffer.substring(pos, pos + contentLength);
	}

	private Message parseHeaders(LinkedList<String> lines) throws ParseException {

		// ok try to figure out what kind of headers are in the buffer
		String firstline = lines.get(0);
		Message message = null;

		// Any first line not starting with the version token is parsed as a request line.
		if (false == firstline.startsWith("RTSP/1.0")) {
			Request request = new Request();
			RequestLine requestLine = new RequestLineParser(firstline).parse();
			request.setRequestLine(requestLine);
			message = request;
		}
		else {
			Response response = new Response();
			StatusLine statusLine = new StatusLineParser(firstline).parse();
			response.setStatusLine(statusLine);
			message = response;
		}

		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			if ((line == null) || line.trim().equals(""))
				continue;

			HeaderParser hp = null;
			try {
				// Header lines that no parser recognises are logged and dropped instead of failing
				// the whole message.
				hp = ParserFactory.createParser(line);
			}
			catch (ParseException ex) {
				Log.d(LOG_TAG, "MessageParser.parseHeaders: " + ex.getMessage());
				continue;
			}

			message.addHeader(hp.parse());
		}

		return message;
	}

	/**
	 * Strips leading whitespace and splits the header block into lines,
	 * folding continuation lines into the previous line.
	 */
	private LinkedList<String> prepareMessage(String bigString) throws ParseException {
		// Expects a non-empty string; an all-whitespace input throws
		// StringIndexOutOfBoundsException while trimming.
		int p = 0;
		StringBuilder buffer = new StringBuilder(bigString);
		while (buffer.charAt(0) == '\r' || buffer.charAt(0) == '\n' || buffer.charAt(0) == ' ' || buffer.charAt(0) == '\t') {
			buffer.deleteCharAt(0);
		}

		LinkedList<String> msgLines = new LinkedList<String>();

		while (p < buffer.length()) {
			int oldp = p;
			p = buffer.indexOf("\r\n", p);
			if (p == -1) {
				p = buffer.length();
			}
			// Each kept line includes its trailing CRLF; e.g. "A\r\nB\r\n" yields "A\r\n" and
			// "B\r\n".
			String line = buffer.substring(oldp, p + 2);
			p = p + 2;
			if (line.length() == 0 || line.equals("\r\n"))
				break;

			// A line starting with space or tab continues the previous header: the old CRLF is
			// removed and the two are joined by one space.
			if ((line.charAt(0) == ' ') || (line.charAt(0) == '\t')) {
				while ((line.charAt(0) == ' ') || (line.charAt(0) == '\t')) {
					line = line.substring(1, line.length());
				}
				if (msgLines.size() != 0) {
					String prevLine = msgLines.remove(msgLines.size() - 1);
					line = prevLine.substring(0, prevLine.length() - 2) + " " + line;
				}
			}
			msgLines.add(line);

		}
		return msgLines;
	}

	/**
	 * Count of characters taken by the last parseStream call, including skipped leading
	 * whitespace; the caller drops this many before parsing again.
	 */
	public int getCharsConsumed() {
		return m_bufferPosition;
	}

	public Message parse(String string) throws ParseException {
		List<Message> list = parseStream(string);
		return list == null ? null : list.get(0);
	}

	/**
	 * Returns null rather than an empty list when no complete message is present.
	 */
	public List<Message> parseStream(String string) throws ParseException {
		m_bufferPosition = 0;
		int skipped = 0;
		int pos;
		StringBuilder buffer = new StringBuilder(string);

		List<Message> list = new LinkedList<Message>();
		while (buffer.length() != 0) {
			while (buffer.length() != 0) {
				char c = buffer.charAt(0);
				if (c == '\r' || c == '\n' || c == ' ' || c == '\t') {
					skipped++;
					buffer.deleteCharAt(0);
				}
				else
					break;
			}

			if (buffer.length() == 0)
				break;

			// Lets see if we can find the end of the Headers
			pos = buffer.indexOf("\r\n\r\n");

			// We have something to parse
			if (pos != -1) {
				// Keep the first CRLF of the blank-line terminator so the final header line ends
				// like the others.
				String line = buffer.substring(0, pos + 2);

				// Ok lets prepare the message for parsing
				LinkedList<String> messageLines = prepareMessage(line);

				// Lets parse the message
				Message message = parseHeaders(messageLines);

				// Lets see if the message has some contents
				ContentLengthHeader contentLengthHeader = message.getContentLength();
				if (contentLengthHeader != null && contentLengthHeader.getContentLength() != 0) {
					// Have we received all the data?
					line = getMessageBody(buffer, pos + 4, contentLengthHeader.getContentLength());
					if (line == null) {
						break;
					}

					// Yes we have! So lets add it to the message
					message.setMessageContent(line);
					// Body length is added so the slice below skips headers, terminator and body
					// together.
					pos += line.length();
				}

				// E.g. 2 skipped chars, headers ending at pos 40 and a 10-char body: 2 + 4 + 50 =
				// 56 characters consumed.
				m_bufferPosition += skipped + 4 + pos;
				skipped = 0;
				buffer = new StringBuilder(buffer.subSequence(pos + 4, buffer.length()));
				list.add(message);
			}
			else {
				break;
			}
		}
		return (list.size() == 0) ? null : list;
	}
}
