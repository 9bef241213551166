/*
 * Models an SDP session description as three groups. Generic session lines and session-level lines
 * (a, b, i, c, k before any media) form the first two. The third is media descriptions, each
 * opened by an "m" line. parse splits the text with prepareHeaders, turns each line into an
 * SDPField and routes it by name and by whether a media section has begun; encode merges the
 * groups back in SDP line order. The public constructor starts with empty lists for building a
 * message by hand, while the text constructor leaves them null until parse runs.
 */
package com.normetro.mimemessage;

import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SDPMessage extends MIMEMessage {
    /** The order of the session lines (RFC 4566, 5). */
    private static final String SESSION_ORDER = "vosiuepcbtrzka";
    private List<SDPField> m_genericFields;
    private List<SDPField> m_sessionLevelFields;
    private List<MediaDescription> m_mediaDescriptions;

    /**
     * Keeps its fields in insertion order; when built by parse, the first one is the "m" line.
     */
    public static class MediaDescription {
        private List<SDPField> m_mediaFields = new LinkedList<>();

        public void addField(SDPField field) {
            this.m_mediaFields.add(field);
        }

        public void addFields(List<SDPField> fields) {
            for (SDPField field : fields) {
                this.m_mediaFields.add(field);
            }
        }

        public String encode() {
            StringBuilder builder = new StringBuilder();
            for (SDPField mediaField : this.m_mediaFields) {
                builder.append(mediaField.encode());
            }
            return builder.toString();
        }

        /**
         * Returns a new list of the fields whose name matches exactly, or an empty list if none
         * match.
         */
        public List<SDPField> getFields(String fieldName) {
            List<SDPField> fieldInstances = new LinkedList<>();
            for (SDPField field : this.m_mediaFields) {
                if (field.getName().equals(fieldName)) {
                    fieldInstances.add(field);
                }
            }
            return fieldInstances;
        }
    }

    public SDPMessage() {
        this.m_genericFields = new LinkedList<>();
        this.m_sessionLevelFields = new LinkedList<>();
        this.m_mediaDescriptions = new ArrayList<>();
    }

    protected SDPMessage(String sdpMessage) {
        super(sdpMessage);
    }

    public void addGenericField(SDPField field) {
        this.m_genericFields.add(field);
    }

    public void addGenericFields(List<SDPField> fields) {
        for (SDPField field : fields) {
            this.m_genericFields.add(field);
        }
    }

    public void addMediaDescription(MediaDescription mediaDescription) {
        // The list is null when the object came from the text constructor and parse has not run.
        if (this.m_mediaDescriptions == null) {
            this.m_mediaDescriptions = new LinkedList<>();
        }
        this.m_mediaDescriptions.add(mediaDescription);
    }

    public void addMediaDescriptions(List<MediaDescription> mediaDescriptions) {
        if (this.m_mediaDescriptions == null) {
            this.m_mediaDescriptions = new LinkedList<>();
        }
        for (MediaDescription mediaDescription : mediaDescriptions) {
            this.m_mediaDescriptions.add(mediaDescription);
        }
    }

    public void addSessionLevelField(SDPField field) {
        if (this.m_sessionLevelFields == null) {
            this.m_sessionLevelFields = new LinkedList<>();
        }
        this.m_sessionLevelFields.add(field);
    }

    public void addSessionLevelFields(List<SDPField> fields) {
        if (this.m_sessionLevelFields == null) {
            this.m_sessionLevelFields = new LinkedList<>();
        }
        for (SDPField field : fields) {
            this.m_sessionLevelFields.add(field);
        }
    }

    /**
     * Returns an empty string when the generic or media list is null. Output order is generic,
     * then session-level, then media, except that a session-level field goes before the first
     * generic field that SDP orders after it, so "i", "c" and "b" stay before "t".
     */
    public String encode() {
        if (this.m_genericFields == null || this.m_mediaDescriptions == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // session indexes the next session-level field not yet written. Take generic v, o, s, t
        // and session-level c. The c rank of 7 is not below v, o or s (0, 1, 2) but is below t
        // (9), so the output is v, o, s, c, t.
        int session = 0;
        for (SDPField field : this.m_genericFields) {
            while (this.m_sessionLevelFields != null && session < this.m_sessionLevelFields.size()
                    && SESSION_ORDER.indexOf(this.m_sessionLevelFields.get(session).getName()) < SESSION_ORDER.indexOf(field.getName())) {
                builder.append(this.m_sessionLevelFields.get(session++).encode());
            }
            builder.append(field.encode());
        }
        if (this.m_sessionLevelFields != null) {
            // Session-level fields ranked after every generic field, such as "a" at 13, are
            // written after all generic lines.
            for (SDPField field : this.m_sessionLevelFields.subList(session, this.m_sessionLevelFields.size())) {
                builder.append(field.encode());
            }
        }
        if (this.m_mediaDescriptions != null) {
            for (MediaDescription mediaDescription : this.m_mediaDescriptions) {
                builder.append(mediaDescription.encode());
            }
        }
        return builder.toString();
    }

    /**
     * Searches only the generic list and returns the first match, or null.
     */
    public SDPField getGenericField(String fieldName) {
        for (SDPField field : this.m_genericFields) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    public List<MediaDescription> getMediaDescriptions() {
        return this.m_mediaDescriptions;
    }

    public List<SDPField> getSessionLevelFields() {
        return this.m_sessionLevelFields;
    }

    protected void parse() throws ParseException {
        List<String> headers = prepareHeaders(this.m_message);
        if (headers != null) {
            // Fewer than five lines are rejected before any field is parsed.
            if (headers.size() < 5) {
                throw new ParseException(new StringBuffer().append("SDPMessage:: parse: Insufficient number of fields: ").append(headers.size()).toString(), 0);
            }
            this.m_genericFields = new LinkedList<>();
            this.m_sessionLevelFields = new LinkedList<>();
            this.m_mediaDescriptions = new ArrayList<>();
            for (String header : headers) {
                SDPField field = SDPField.parseField(header);
                String fieldName = field.getName();
                if (fieldName.equals("m")) {
                    MediaDescription description = new MediaDescription();
                    description.addField(field);
                    this.m_mediaDescriptions.add(description);
                } else if (this.m_mediaDescriptions.size() != 0) {
                    this.m_mediaDescriptions.get(this.m_mediaDescriptions.size() - 1).addField(field);
                } else if (fieldName.equals("a") || fieldName.equals("b") || fieldName.equals("i") || fieldName.equals("c") || fieldName.equals("k")) {
                    this.m_sessionLevelFields.add(field);
                } else {
                    this.m_genericFields.add(field);
                }
            }
            // A description needs at least one "m" line.
            if (this.m_mediaDescriptions.size() == 0) {
                throw new ParseException("SDPMessage::createMediaDescriptions: No media description found", 0);
            }
        }
    }
}
