/*
 * Parses an RTP-Info header, a comma-separated list of entries. Each entry's name=value parameters
 * are read by parseComplexNameValueList into its own RTPInfoHeaderImpl.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.RTPInfoHeaderImpl;
import com.normetro.rtsp.header.impl.RTPInfoHeaderList;

import java.text.ParseException;

public class RTPInfoHeaderParser extends ParametersParser {

	public RTPInfoHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public RTPInfoHeaderParser(String content) {
		super(content);
	}

	public Header parse() throws ParseException {
		RTPInfoHeaderList rtpInfos = new RTPInfoHeaderList();
		headerName(TokenTypes.RTP_INFO);
		while (m_lexer.lookAhead(0) != '\r') {
			RTPInfoHeaderImpl rtpInfo = new RTPInfoHeaderImpl();
			super.parseComplexNameValueList(rtpInfo);
			rtpInfos.add(rtpInfo);
			// The comma is matched here before the next entry is parsed, so each entry is read
			// starting just after its separator. The outer loop stops at '\r'.
			while (m_lexer.lookAhead(0) == ',') {
				m_lexer.match(',');
				rtpInfo = new RTPInfoHeaderImpl();
				super.parseComplexNameValueList(rtpInfo);
				rtpInfos.add(rtpInfo);
			}
		}
		m_lexer.trailingWS();
		return rtpInfos;
	}
}
