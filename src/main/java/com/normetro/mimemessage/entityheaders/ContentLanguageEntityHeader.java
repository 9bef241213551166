package com.normetro.mimemessage.entityheaders;

import java.util.Locale;

/**
 * Content-Language with one language tag; the tag is written as the locale's language.
 */
public class ContentLanguageEntityHeader extends EntityHeader {
    private Locale m_locale;

    public ContentLanguageEntityHeader() {
        super("Content-Language");
    }

    public void setContentLanguage(Locale locale) {
        m_locale = locale;
    }

    protected String encodeBody() {
        // Only the language is written: a locale for en_US gives "en", and the country is dropped.
        return m_locale.getLanguage();
    }
}
