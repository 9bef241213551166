package com.normetro.rtsp.message;

import com.normetro.rtsp.header.CSeqHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.CSeqHeaderImpl;
import com.normetro.rtsp.header.impl.RequestLine;
import com.normetro.rtsp.parser.URLParser;

import java.text.ParseException;

/**
 * Makes RTSP requests, and the response to a request; RtspFactory loads it by name.
 *
 */
public class MessageFactory {

    /**
     * A request for url ("rtsp://host/path" or "*") with its CSeq header.
     */
    public Request createRequest(String method, String url, int cSeq) throws ParseException {
        RequestLine requestLine = new RequestLine();
        requestLine.setMethod(method);
        // A malformed URL throws ParseException here, and no request is made.
        requestLine.setURI(new URLParser(url).parse());
        Request request = new Request();
        request.setRequestLine(requestLine);
        CSeqHeaderImpl cSeqHeader = new CSeqHeaderImpl();
        cSeqHeader.setSequenceNumber(cSeq);
        request.addHeader(cSeqHeader);
        return request;
    }

    /**
     * The response to request with the status code, its standard reason and the request's CSeq.
     */
    public Response createResponse(int statusCode, Request request) throws ParseException {
        Response response = new Response();
        response.setStatusCode(statusCode);
        response.setReasonPhrase(Response.getReasonPhrase(statusCode));
        Header cSeq = request.getHeader(CSeqHeader.NAME);
        if (cSeq != null) {
            // The response carries the request's CSeq so the client can pair the answer with its
            // request; a request without CSeq gets a response without one.
            response.addHeader((Header) cSeq.clone());
        }
        return response;
    }
}
