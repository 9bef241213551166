/*
 * Writes Content-Disposition as the disposition type followed by its parameters; with no
 * parameters encodeParameters adds nothing, so the value is just e.g. "attachment".
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Disposition: a disposition type such as "attachment", then parameters.
 */
public class ContentDispositionEntityHeader extends ParametersEntityHeader {
    private String m_dispositionType;

    public ContentDispositionEntityHeader() {
        super("Content-Disposition");
    }

    public void setDispositionType(String dispositionType) {
        m_dispositionType = dispositionType;
    }

    protected String encodeBody() {
        return m_dispositionType + encodeParameters();
    }
}
