/*
 * Keeps a body as unparsed text: parse does nothing and encode returns the stored string
 * unchanged.
 */
package com.normetro.mimemessage;

import java.text.ParseException;

public class TextMessage extends MIMEMessage {
    public TextMessage(String message) {
        super(message);
    }

    public String encode() {
        return this.m_message;
    }

    protected void parse() throws ParseException {
    }
}
