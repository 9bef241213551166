package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentTransferEncodingEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
* Parses "Content-Transfer-Encoding" entity header fields.
*
* The format of a "Content-Transfer-Encoding" entity header is: Content-Transfer-Encoding: token
* The parse method will return a ContentTransferEncodingEntityHeader.
*/
public class ContentTransferEncodingEntityHeaderParser extends EntityHeaderParser
{
  public ContentTransferEncodingEntityHeaderParser(Lexer lexer)
  {
    super(lexer);
  }
  
  public ContentTransferEncodingEntityHeaderParser(String text)
  {
    super(text);
  }

  @Override
  public EntityHeader parse() throws ParseException
  {	
	   headerName(TokenTypes.CONTENT_TRANSFER_ENCODING);
	
	 ContentTransferEncodingEntityHeader header = new ContentTransferEncodingEntityHeader();
	  
	  // The encoding is a single ID token, e.g. "base64"; it is stored as written, with its case
	  // kept.
	  header.setEncoding(m_lexer.match(TokenTypes.ID).getTokenValue());
	  
	  // Whitespace after the token is consumed so the lexer stops at the end of the field.
	  m_lexer.trailingWS();
	  
      return header;
  }  
}
