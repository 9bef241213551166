/*
 * Gathers several Content-Language headers into one line whose value joins each held header's own
 * value.
 */
package com.normetro.mimemessage.entityheaders;

import java.util.LinkedList;
import java.util.List;

/**
 * One Content-Language header holding several tags, written as "Content-Language: en, fr".
 */
public class ContentLanguageEntityHeaderList extends EntityHeader {
    private List<EntityHeader> m_headers = new LinkedList<>();

    public ContentLanguageEntityHeaderList() {
        super("Content-Language");
    }

    public void add(EntityHeader header) {
        m_headers.add(header);
    }

    protected String encodeBody() {
        StringBuilder builder = new StringBuilder();
        for (EntityHeader header : m_headers) {
            // The separator goes before every value except the first, detected by the builder
            // being non-empty; an empty list gives an empty value, e.g. "Content-Language: \r\n".
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append(header.encodeBody());
        }
        return builder.toString();
    }
}
