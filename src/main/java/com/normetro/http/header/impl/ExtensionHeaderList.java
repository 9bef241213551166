package com.normetro.http.header.impl;

/**
 * A header that has no parser of its own arrives as this list of ExtensionHeaderImpl values.
 */
public class ExtensionHeaderList extends HeaderList {

    /**
     * As a HeaderList, a repeat of the header has its values joined by Message.addHeader.
     */
    public ExtensionHeaderList(String headerName) {
        super(headerName);
    }
}
