package com.normetro.http;

import android.util.Log;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.impl.RequestLine;
import com.normetro.http.header.impl.StatusLine;
import com.normetro.http.message.Message;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.http.parser.HeaderParser;
import com.normetro.http.parser.ParserFactory;
import com.normetro.http.parser.RequestLineParser;
import com.normetro.http.parser.StatusLineParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * The 'MessageParser' class is a parser for parsing HTTP messages.
 * Multiple HTTP messages can be parsed from one buffer with a single invocation
 * of parseStream. Either only the headers or the headers and the body content are
 * extracted. All invokers of the parser should check getCharsConsumed() since the
 * buffer may contain an incomplete message after the parsed ones.
 */
public class MessageParser
{
/**
 *  Log cat tag
 */
private static final String LOG_TAG = "MessageParser";

// Number of characters consumed by the last parse
private int m_bufferPointer;

/**
 * Parse the body content of the message.
 * 
 * @param buffer Input buffer from which to parse the message body.
 *
 * @param start Where to start reading in the buffer
 *
 * @param contentLength The number of bytes that make up the body of the message
 *
 * @return A String object representing the message body.
 */
private String getMessageBody(StringBuilder buffer, int start, int contentLength) 
throws ParseException
{
String body;

    if (contentLength == 0)
       body = null;
    else
    {
        // The body must lie wholly inside the buffer; a short body is an error here, not a wait
        // for more data.
        if ((start+contentLength) > buffer.length())
        {
        throw new ParseException("MessageParser::getMessageBody: No enough bytes: " + "expecting: " + (start+contentLength) + " got: " + buffer.length(),0);
        }

        body = buffer.substring(start, (start+contentLength));
    } // if

return body;
} // getMessageBody()


/**
 *   Parse the headers of an HTTP message contained in the buffer.
 *   @return A Message object that is a Request or a Response.
 */
private Message parseHeaders(LinkedList<String> buffer) throws ParseException
{
Message httpMessage;
// The first line decides the type: anything not starting with HTTP/1.0 or HTTP/1.1 is parsed as a
// request line.
String line = buffer.get(0);

   if ( false == (line.startsWith("HTTP/1.0") 
                ||line.startsWith("HTTP/1.1")))
   {
     httpMessage = new Request();
     RequestLine requestLine = new RequestLineParser(line).parse();
     ((Request)httpMessage).setRequestLine(requestLine);
   } // if request
   else 
   {
     httpMessage = new Response();
     StatusLine statusLine  = new StatusLineParser(line).parse();
     ((Response)httpMessage).setStatusLine(statusLine);
   } // Response
   for (int i = 1; i < buffer.size(); i++)
   {
      line = buffer.get(i);

      if (line == null || line.trim().equals("")) 
          continue;
       
      HeaderParser headerParser = null;
      try
      {
        // A header line the factory cannot parse is logged and skipped, so one bad header does not
        // drop the message.
        headerParser = ParserFactory.createParser(line);
      }
      catch(ParseException e)
      {
      Log.d(LOG_TAG, "MessageParser.parseHeaders: " + e.getMessage());
      continue;
      }
      httpMessage.addHeader(headerParser.parse());
  } 

    return httpMessage;
} // parseHeaders()


/**
 *  Prepare the header of the stream so that it can be parsed.
 *  Remove leading whitespace and fold continuation lines.
 */
private LinkedList<String> prepareMessage(String aMessage) throws ParseException
{
   // Delete any leading spaces preceding the Request or Status Line.
   int currPos = 0;
   StringBuilder tmpLine = new StringBuilder(aMessage);
   // Expects a non-empty message; an empty string would make charAt(0) throw.
   while(tmpLine.charAt(0) == '\r' || tmpLine.charAt(0) == '\n' ||
         tmpLine.charAt(0) == ' '  || tmpLine.charAt(0) == '\t')
   {
      tmpLine.deleteCharAt(0);
   } // while

   LinkedList<String> outputBuffer = new LinkedList<String>();
   while(currPos < tmpLine.length())
   {
   int nextNewline = tmpLine.indexOf("\r\n",currPos);
   String line;

    if (nextNewline == -1)
      nextNewline = tmpLine.length();

       // Each line keeps its trailing CRLF. The caller passes text ending in CRLF, so
       // nextNewline+2 stays in bounds for the last line.
       line = tmpLine.substring(currPos,nextNewline+2);
       currPos = nextNewline + 2;
       // Hit the body part. There are no continuation lines on the body.
       // The header is separated from the body by an empty line.
       if (line.length() == 0 || line.equals("\r\n"))
            break;

       // If the next character is a continuation char fold the lines.
       if (line.charAt(0) == ' ' || line.charAt(0) == '\t')
       {
       // Deleting leading white space on header continuation line.
       while(line.charAt(0) == ' ' || line.charAt(0) == '\t')
          line = line.substring(1,line.length());

           // The stripping of whitespace does not take into account
           // that the whitespace could be quotation.
           if (outputBuffer.size() != 0 )
           {
            // get the last line and combine it to this one
            String lastLine = outputBuffer.remove(outputBuffer.size()-1);
            // Drops the CRLF of the previous line and joins with one space, so "A: b\r\n" and "
            // c\r\n" become "A: b c\r\n".
            line = lastLine.substring(0,lastLine.length()-2) + " " + line;
           }
       } // if
       outputBuffer.add(line);
   } // while
return outputBuffer;
} // prepareMessage()


/**
 * Return the number of characters consumed by the last parse.
 */
public int getCharsConsumed()
{    
    return m_bufferPointer;
}

/**
 * Parse a single message from the message buffer. It is like calling
 * parseStream with headersOnly set to false and taking the first message.
 */

public Message parse(String messageBuffer) throws ParseException
{
    List retval = parseStream(messageBuffer, false);
    // Returns null when no complete message was found, else only the first message; later ones are
    // parsed but dropped.
    return retval == null ? null: (Message) retval.get(0);
}

/**
 * Parse an incoming buffer and return the HTTP messages contained in that buffer.
 * This is similar to parse but returns multiple HTTP messages.
 *
 * @param message can be the buffer that can contain multiple HTTP messages.
 *
 * @param headersOnly are there only headers in the buffer - ignore all content.
 *
 * @return The messages returned are instances of Request or Response.
 *         This returns a list of messages.
 *         If no messages then a null list is returned.
 * @exception ParseException is thrown when an unexpected end of message
 *                           is seen (i.e. when the expected number of content
 *                           octets is not seen).
 */

public List<Message> parseStream(String message, boolean headersOnly) throws ParseException
{
    // Starting pointer value into the buffer
    m_bufferPointer = 0;
    StringBuilder messageBuffer = new StringBuilder(message);
    int endOfHdrPtr;
    int bufferEndPtr = 0;
    List<Message> retval = new LinkedList<Message>();

    int extraBuffer = 0;
    while ( messageBuffer.length() != 0 ) 
    {
        // skip all leading white space.
        while (messageBuffer.length() != 0)
        {
            char ch = messageBuffer.charAt(0);
            if (ch  == '\r' ||
                ch  == '\n' ||
                ch  == ' '  ||
                ch  == '\t')
            {
                messageBuffer.deleteCharAt(0);
                // Counts skipped leading whitespace so getCharsConsumed reflects the original
                // buffer, not the trimmed copy.
                extraBuffer++;
            } // if
            else
            break;
        } // while

        if (messageBuffer.length() == 0) break;

        // Without a blank line the headers are incomplete; the loop stops and the rest stays
        // unconsumed for the caller to keep.
        endOfHdrPtr = messageBuffer.indexOf("\r\n\r\n");

        // The rest of the buffer is yet to be read from the socket.
        // Break out of the loop.
        if (endOfHdrPtr == -1) break;

        LinkedList<String> cleanBuffer = prepareMessage
           (messageBuffer.substring(0,endOfHdrPtr+2));

        Message httpMessage = parseHeaders(cleanBuffer);

        // Skip the CRLFCRLF that marks the end of the headers
        bufferEndPtr = endOfHdrPtr + 4; 

        // When only the headers are expected skip to the end of headers
        if (headersOnly != true) 
        {
            ContentLengthHeader cl;
            if ((cl = httpMessage.getContentLength()) != null &&
                (cl.getContentLength() != 0))
            {
                String body = getMessageBody(messageBuffer, bufferEndPtr, 
                    httpMessage.getContentLength().getContentLength());
                httpMessage.setMessageContent(body);
                // For example, headers ending at 100 plus a 20-character body move the pointer to
                // 124 (100 + 4 + 20).
                bufferEndPtr += body.length();
            }
        } // if 
        m_bufferPointer += extraBuffer + bufferEndPtr;

        retval.add(httpMessage);

        // Continues with the remainder so several messages in one buffer are parsed in order.
        messageBuffer = new StringBuilder(messageBuffer.subSequence(
              bufferEndPtr, messageBuffer.length()));

        extraBuffer = 0;
    } // while

// An empty result is reported as null, not an empty list.
return retval.size() == 0 ? null : retval;
}
} // MessageParser
