package com.normetro.http.header.impl;

import com.normetro.http.header.Header;

import java.util.LinkedList;

/**
 * The values of a header that may carry several, in the order they came; written as one header
 * with the values separated by commas.
 */
public class HeaderList extends HeaderImpl {

    /**
     * Kept in arrival order; values a and b encode as "Name: a, b".
     */
    private final LinkedList<HeaderImpl> m_headers = new LinkedList<HeaderImpl>();

    public HeaderList(String headerName) {
        super(headerName);
    }

    public void add(HeaderImpl header) {
        m_headers.add(header);
    }

    /**
     * Adds the values of another list of the same header, as when the header appears twice.
     */
    public void addAll(HeaderList list) {
        // References are added, not copies, so the same value objects sit in both lists.
        m_headers.addAll(list.m_headers);
    }

    public Header getFirst() {
        // LinkedList.getFirst throws NoSuchElementException on an empty list.
        return m_headers.getFirst();
    }

    @Override
    protected String encodeBody() {
        StringBuilder body = new StringBuilder();
        for (HeaderImpl header : m_headers) {
            // No separator before the first value; an empty list writes "Name: ".
            if (body.length() != 0)
                body.append(", ");
            body.append(header.encodeBody());
        }
        return body.toString();
    }
}
