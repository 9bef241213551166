package com.normetro.mimemessage.entityheaders;

/**
 * Content-Transfer-Encoding: a token such as "base64", kept as written.
 */
public class ContentTransferEncodingEntityHeader extends EntityHeader {
    private String m_encoding;

    public ContentTransferEncodingEntityHeader() {
        super("Content-Transfer-Encoding");
    }

    public void setEncoding(String encoding) {
        m_encoding = encoding;
    }

    protected String encodeBody() {
        // Written exactly as set, with no change of case.
        return m_encoding;
    }
}
