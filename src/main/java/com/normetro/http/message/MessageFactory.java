package com.normetro.http.message;

import com.normetro.http.header.impl.StatusLine;

/**
 * Creates messages; HttpFactory loads it by name, so it keeps its public no-argument constructor.
 */
public class MessageFactory {

    /**
     * A response to the request, in the request's HTTP version, with the status code and its
     * reason phrase and no headers.
     */
    public Response createResponse(int statusCode, Request request) {
        StatusLine statusLine = new StatusLine();
        // The request must have its request line set, and an HTTP/1.0 request gets an HTTP/1.0
        // response.
        statusLine.setHTTPVersion(request.getRequestLine().getHTTPVersion());
        statusLine.setStatusCode(statusCode);
        statusLine.setReasonPhrase(Response.getReasonPhrase(statusCode));
        Response response = new Response();
        response.setStatusLine(statusLine);
        return response;
    }
}
