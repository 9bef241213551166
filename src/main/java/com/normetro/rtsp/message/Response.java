/*
 * Models an RTSP response as a status line plus whatever the parent Message encodes after it, and
 * maps numeric status codes to reason phrases. The version, status code and reason phrase live in
 * one StatusLine. Every accessor and setter simply delegates to that object. encode writes the
 * status line first and appends super.encode(). The static getReasonPhrase lookup stands alone and
 * reads no instance state.
 */
package com.normetro.rtsp.message;

import com.normetro.rtsp.header.impl.StatusLine;

import java.text.ParseException;

/**
 * The RTSP Response is sent from server to client in response to a request. Header fields and optional
 * content body can follow the response line.
 *
 */
public class Response extends Message {
    /**
     * Holds the version, code and reason for this response. The constructor sets it to an empty
     * StatusLine, and setStatusLine may replace it with another line or with null. encode and
     * toString check for null, but the getters and setters do not.
     */
    private StatusLine m_responseLine;

    // Status codes.
    public static final int TRYING = 100;
    /**
     * Status codes are plain int constants so they can serve as case labels in getReasonPhrase;
     * every constant declared here has a case there.
     */
    public static final int OK = 200;
    public static final int CREATED = 201;
    public static final int LOW_ON_STORAGE_SPACE = 250;
    public static final int MULTIPLE_CHOICES = 300;
    public static final int MOVED_PERMANENTLY = 301;
    public static final int MOVED_TEMPORARILY = 302;
    public static final int SEE_OTHER = 303;
    public static final int NOT_MODIFIED = 304;
    public static final int USE_PROXY = 305;

    /**
     * Client error codes in the 4xx range.
     */
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int PAYMENT_REQUIRED = 402;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int METHOD_NOT_ALLOWED = 405;
    public static final int NOT_ACCEPTABLE = 406;
    public static final int PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int GONE = 410;
    public static final int LENGTH_REQUIRED = 411;
    public static final int PRECONDITION_FAILED = 412;
    public static final int REQUEST_ENTITY_TOO_LARGE = 413;
    public static final int REQUEST_URI_TOO_LONG = 414;
    public static final int UNSUPPORTED_MEDIA_TYPE = 415;

    /**
     * Client error codes 451 to 462, which RTSP adds on top of the HTTP set.
     */
    public static final int PARAMETER_NOT_UNDERSTOOD = 451;
    public static final int CONFERENCE_NOT_FOUND = 452;
    public static final int NOT_ENOUGH_BANDWIDTH = 453;
    public static final int SESSION_NOT_FOUND = 454;
    public static final int METHOD_NOT_ALLOWED_IN_THIS_STATE = 455;
    public static final int HEADER_FIELD_NOT_VALID_FOR_RESOURCE = 456;
    public static final int INVALID_RANGE = 457;
    public static final int PARAMETER_IS_READ_ONLY = 458;
    public static final int AGGREGATE_OPERATION_NOT_ALLOWED = 459;
    public static final int ONLY_AGGREGATE_OPERATION_ALLOWED = 460;
    public static final int UNSUPPORTED_TRANSPORT = 461;
    public static final int DESTINATION_UNREACHABLE = 462;

    /**
     * Server error codes in the 5xx range, plus 551.
     */
    public static final int SERVER_INTERNAL_ERROR = 500;
    public static final int NOT_IMPLEMENTED = 501;
    public static final int BAD_GATEWAY = 502;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int GATEWAY_TIMEOUT = 504;
    public static final int VERSION_NOT_SUPPORTED = 505;
    public static final int OPTION_NOT_SUPPORTED = 551;

    /**
     * Starts with an empty status line, so setStatusCode and the other setters work at once
     * without a call to setStatusLine.
     */
    public Response() {
        m_responseLine = new StatusLine();
    }

    /**
     * Picks the phrase with one switch over the constants. For example, 454 gives "Session Not
     * Found", and a code with no constant, such as 499, falls through to "Unknown Reason". It
     * never touches m_responseLine, so it does not change or read any response's own reason
     * phrase.
     */
    public static String getReasonPhrase(int statusCode) {
        String reason;

        switch (statusCode) {
            case TRYING:
                reason = "Trying";
                break;
            case OK:
                reason = "OK";
                break;
            case CREATED:
                reason = "Created";
                break;
            case LOW_ON_STORAGE_SPACE:
                reason = "Low on Storage Space";
                break;
            case MULTIPLE_CHOICES:
                reason = "Multiple choices";
                break;
            case MOVED_PERMANENTLY:
                reason = "Moved permanently";
                break;
            case MOVED_TEMPORARILY:
                reason = "Moved Temporarily";
                break;
            case SEE_OTHER:
                reason = "See Other";
                break;
            case NOT_MODIFIED:
                reason = "Not modified";
                break;
            case USE_PROXY:
                reason = "Use proxy";
                break;
            case BAD_REQUEST:
                reason = "Bad request";
                break;
            case UNAUTHORIZED:
                reason = "Unauthorized";
                break;
            case PAYMENT_REQUIRED:
                reason = "Payment required";
                break;
            case FORBIDDEN:
                reason = "Forbidden";
                break;
            case NOT_FOUND:
                reason = "Not found";
                break;
            case METHOD_NOT_ALLOWED:
                reason = "Method not allowed";
                break;
            case NOT_ACCEPTABLE:
                reason = "Not acceptable";
                break;
            case PROXY_AUTHENTICATION_REQUIRED:
                reason = "Proxy Authentication required";
                break;
            case REQUEST_TIMEOUT:
                reason = "Request timeout";
                break;
            case GONE:
                reason = "Gone";
                break;
            case LENGTH_REQUIRED:
                reason = "Length required";
                break;
            case PRECONDITION_FAILED:
                reason = "Precondition Failed";
                break;
            case REQUEST_ENTITY_TOO_LARGE:
                reason = "Request Entity Too Large";
                break;
            case REQUEST_URI_TOO_LONG:
                reason = "Request-URI too large";
                break;
            case UNSUPPORTED_MEDIA_TYPE:
                reason = "Unsupported media type";
                break;
            case PARAMETER_NOT_UNDERSTOOD:
                reason = "Parameter Not Understood";
                break;
            case CONFERENCE_NOT_FOUND:
                reason = "Conference Not Found";
                break;
            case NOT_ENOUGH_BANDWIDTH:
                reason = "Not Enough Bandwidth";
                break;
            case SESSION_NOT_FOUND:
                reason = "Session Not Found";
                break;
            case METHOD_NOT_ALLOWED_IN_THIS_STATE:
                reason = "Method Not Valid in This State";
                break;
            case HEADER_FIELD_NOT_VALID_FOR_RESOURCE:
                reason = "Header Field Not Valid for Resource";
                break;
            case INVALID_RANGE:
                reason = "Invalid Range";
                break;
            case PARAMETER_IS_READ_ONLY:
                reason = "Parameter Is Read-Only";
                break;
            case AGGREGATE_OPERATION_NOT_ALLOWED:
                reason = "Aggregate operation not allowed";
                break;
            case ONLY_AGGREGATE_OPERATION_ALLOWED:
                reason = "Only aggregate operation allowed";
                break;
            case UNSUPPORTED_TRANSPORT:
                reason = "Unsupported transport";
                break;
            case DESTINATION_UNREACHABLE:
                reason = "Destination unreachable";
                break;
            case SERVER_INTERNAL_ERROR:
                reason = "Internal Server Error";
                break;
            case NOT_IMPLEMENTED:
                reason = "Not Implemented";
                break;
            case BAD_GATEWAY:
                reason = "Bad Gateway";
                break;
            case SERVICE_UNAVAILABLE:
                reason = "Service Unavailable";
                break;
            case GATEWAY_TIMEOUT:
                reason = "Gateway Time-out";
                break;
            case VERSION_NOT_SUPPORTED:
                reason = "RTSP Version not supported";
                break;
            case OPTION_NOT_SUPPORTED:
                reason = "Option not supported";
                break;
            // Any int not listed above, including 0 and negative values, ends up here rather than
            // throwing.
            default:
                reason = "Unknown Reason";
        }

        return reason;
    }

    /**
     * Encodes the response line, when present, followed by the rest of the message.
     *
     * @return encoded String
     */
    @Override
    public String encode() {
        String encoding;

        // The status line must come first because the parent's encoding holds the rest of the
        // message; with no line, only the parent's part is produced.
        if (m_responseLine != null) {
            encoding = m_responseLine.encode() + super.encode();
        } else {
            encoding = super.encode();
        }

        return encoding;
    }

    @Override
    public String getRTSPVersion() {
        // Like the other accessors below, this dereferences m_responseLine directly, so after
        // setStatusLine(null) it throws NullPointerException.
        return m_responseLine.getRTSPVersion();
    }

    public String getReasonPhrase() {
        return m_responseLine.getReasonPhrase();
    }

    public int getStatusCode() {
        return m_responseLine.getStatusCode();
    }

    @Override
    public void setRTSPVersion(String version) throws ParseException {
        // Any ParseException raised by StatusLine while checking the value passes straight through
        // to the caller.
        m_responseLine.setRTSPVersion(version);
    }

    public void setReasonPhrase(String reason) throws ParseException {
        m_responseLine.setReasonPhrase(reason);
    }

    public void setStatusCode(int code) throws ParseException {
        m_responseLine.setStatusCode(code);
    }

    /**
     * Replaces the whole line, discarding any version, code or reason set earlier through the
     * setters. A null here makes encode leave out the line and makes toString return null.
     */
    public void setStatusLine(StatusLine line) {
        m_responseLine = line;
    }

    @Override
    public String toString() {
        String s;

        // Unlike encode, which falls back to the parent's encoding alone, this returns null when
        // there is no status line.
        if (m_responseLine == null) {
            s = null;
        } else {
            s = m_responseLine.encode() + super.encode();
        }
        return s;
    }
}
