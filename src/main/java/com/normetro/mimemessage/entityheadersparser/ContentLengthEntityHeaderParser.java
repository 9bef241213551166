package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentLengthEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Length" entity header fields.
 * 
 * The format of a "Content-Length" entity header is: Content-Length: 1*DIGIT
 * The parse method will return a ContentLengthEntityHeader.
 * 	
 * @see com.normetro.mimemessage.entityheaders.ContentLengthEntityHeader
 */
public class ContentLengthEntityHeaderParser extends EntityHeaderParser
{
  public ContentLengthEntityHeaderParser(Lexer lexer)
  {
    super(lexer);
  }
  
  public ContentLengthEntityHeaderParser(String text)
  {
    super(text);
  }

  @Override
  public EntityHeader parse() throws ParseException
  {	 
      ContentLengthEntityHeader contentLengthEntityObject = new ContentLengthEntityHeader();
      
      // The header object is created before the name is checked, but it is discarded if headerName
      // throws.
      headerName(TokenTypes.CONTENT_LENGTH);
	  
	  // number() returns the digit string. A value above Long.MAX_VALUE is refused as a
	  // ParseException.
	  try {
	    contentLengthEntityObject.setContentLength(Long.parseLong(m_lexer.number()));
	  } catch (NumberFormatException nfe) {
	    throw new ParseException("ContentLengthEntityHeaderParser::parse: " + nfe, 0);
	  }
	  
	  m_lexer.trailingWS();
	  
      return contentLengthEntityObject;
  }  
}
