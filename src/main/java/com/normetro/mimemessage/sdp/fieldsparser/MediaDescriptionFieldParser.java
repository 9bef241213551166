package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a media description SDP field.
 */
public class MediaDescriptionFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public MediaDescriptionFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the media description data from a String.
     *
     * @param p_fieldValue the field value for the media description.
     */
    public MediaDescriptionFieldParser(String p_fieldValue)
    {
	super(p_fieldValue);
    }


    /**
     * The parse method.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     * @see SDPField
     */
    public SDPField parse()
	throws ParseException
    {
	// Expects "m=<media> <port>[/<count>] <proto> <fmt> ...", e.g. "m=audio 49170/2 RTP/AVP 0 8"
	// gives port 49170, count 2, formats "0" and "8".
	fieldName(TokenTypes.FIELD_MEDIA);

	MediaDescriptionField mediaDescription = new MediaDescriptionField();

        final Token mediaType = m_lexer.match(TokenTypes.ID); 
	mediaDescription.setMedia(mediaType.getTokenValue());

        m_lexer.SPorHT();

	final String port = m_lexer.number();
	mediaDescription.setPort(Integer.parseInt(port));

        m_lexer.SPorHT();

	if (m_lexer.lookAhead(0) == '/') {
	    m_lexer.match(TokenTypes.SLASH);
	    final String portCount = m_lexer.number();
	    mediaDescription.setPortCount(Integer.parseInt(portCount));
	    m_lexer.SPorHT();
	}

	// The protocol is read up to the next space, so it may contain '/' as in "RTP/AVP".
	String prot = m_lexer.getNextToken(' ');
	mediaDescription.setProtocol(prot);

        m_lexer.SPorHT();

        final Token firstFormat = m_lexer.match(TokenTypes.ID); 
	mediaDescription.addFormat(firstFormat.getTokenValue());

        // Further formats are read only while a space follows; an empty ID after trailing blanks
        // ends the list.
        while(m_lexer.lookAhead(0) == ' ') {
            m_lexer.SPorHT();

	    final Token format = m_lexer.match(TokenTypes.ID); 
	    final String tokenValue = format.getTokenValue();

	    if (tokenValue.length() == 0)
		break;

	    mediaDescription.addFormat(tokenValue);
 	}

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();

 	return mediaDescription; 
    }

}
