package com.normetro.http.header.impl;

import com.normetro.http.header.AcceptHeader;

/**
 * One media range of an Accept header; the parser gathers them in a HeaderList.
 */
public class AcceptHeaderImpl extends MediaTypeImpl implements AcceptHeader {

    /**
     * Type and subtype start null and must be set, or the header writes "null/null".
     */
    public AcceptHeaderImpl() {
        super(NAME);
    }
}
