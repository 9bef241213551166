/*
 * A Content-Type header whose type, subtype and parameters come from MediaTypeImpl.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentTypeHeader;

public class ContentTypeHeaderImpl extends MediaTypeImpl implements ContentTypeHeader {

    public ContentTypeHeaderImpl() {
        super(NAME);
    }
}
