package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.address.URI;
import com.normetro.rtsp.header.ParametersHeader;
import com.normetro.rtsp.util.NameValueList;
import com.normetro.rtsp.util.ParameterNames;
import com.normetro.rtsp.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

/**
 * Base of the headers with ";name=value" parameters. A value is kept as parsed: a String, or a
 * QuotedObject when it was quoted; the typed getters read either and give -1, false or null for a
 * missing parameter.
 */
public abstract class ParametersHeaderImpl extends HeaderImpl implements ParametersHeader {
	protected NameValueList m_parameters = new NameValueList("parameters", ";");

	protected ParametersHeaderImpl(String headerName) {
		super(headerName);
	}

	/** The parameters as written after the value, each after a ';'; "" when there are none. */
	protected String encodeParameters() {
		return m_parameters.isEmpty() ? "" : ";" + m_parameters.encode();
	}

	private QuotedObject getAsQuoted(String name) {
		Object value = m_parameters.getValue(name);
		// An unquoted value is wrapped, so every typed getter converts through QuotedObject. A
		// missing parameter gives null.
		if (value == null || value instanceof QuotedObject) return (QuotedObject) value;
		return new QuotedObject(value);
	}

	public void setParameter(String name, String value) throws ParseException {
		m_parameters.setValue(name, value);
	}

	public void setParameter(String name, Object value) {
		m_parameters.setValue(name, value);
	}

	public void setParameter(String name, int value) {
		m_parameters.setValue(name, Integer.valueOf(value));
	}

	public void setParameter(String name, float value) {
		m_parameters.setValue(name, Float.valueOf(value));
	}

	public void setParameter(String name, boolean value) {
		m_parameters.setValue(name, Boolean.valueOf(value));
	}

	public void setQuotedParameter(String name, QuotedObject value) {
		m_parameters.setValue(name, value);
	}

	/** The value as written, with its quotes if it was quoted. */
	public String getParameter(String name) {
		return m_parameters.getValueAsString(name);
	}

	public String getParameterAsString(String name) {
		QuotedObject value = getAsQuoted(name);
		return value == null ? null : value.getAsString();
	}

	public int getParameterAsInt(String name) {
		QuotedObject value = getAsQuoted(name);
		// A missing parameter gives -1, which cannot be told apart from a parameter written as -1.
		return value == null ? -1 : value.getAsInt();
	}

	public long getParameterAsLong(String name) {
		QuotedObject value = getAsQuoted(name);
		return value == null ? -1 : value.getAsLong();
	}

	public int getParameterAsHexInt(String name) {
		QuotedObject value = getAsQuoted(name);
		return value == null ? -1 : value.getAsHexInt();
	}

	public float getParameterAsFloat(String name) {
		QuotedObject value = getAsQuoted(name);
		return value == null ? -1 : value.getAsFloat();
	}

	public boolean getParameterAsBoolean(String name) {
		QuotedObject value = getAsQuoted(name);
		// A missing parameter reads as false.
		return value != null && value.getAsBoolean();
	}

	public URI getParameterAsURI(String name) {
		QuotedObject value = getAsQuoted(name);
		try {
			// A value that does not parse as a URI reads as null, the same as a missing one.
			return value == null ? null : value.getAsURI();
		} catch (ParseException e) {
			return null;
		}
	}

	public Object getParameterValue(String name) {
		return m_parameters.getValue(name);
	}

	/** The value of a quoted parameter, without its quotes; null when it was not quoted. */
	public Object getQuotedParameter(String name) {
		Object value = m_parameters.getValue(name);
		// A parameter that is present but unquoted also gives null.
		return value instanceof QuotedObject ? ((QuotedObject) value).getValue() : null;
	}

	public String getQuotedParameterAsString(String name) {
		Object value = m_parameters.getValue(name);
		return value instanceof QuotedObject ? ((QuotedObject) value).getAsString() : null;
	}

	public Iterator<String> getParameterNames() {
		return m_parameters.getNames();
	}

	public void removeParameter(String name) {
		m_parameters.removeName(name);
	}

	public NameValueList getParameters() {
		// This is the live list. Changes to it change the header.
		return m_parameters;
	}

	public void setParameters(NameValueList parameters) {
		// The given list is kept by reference, not copied.
		m_parameters = parameters;
	}

	public boolean hasParameter(String parameterName) {
		return m_parameters.hasName(parameterName);
	}

	public boolean hasParameters() {
		return !m_parameters.isEmpty();
	}

	public void removeParameters() {
		// A new list is made rather than clearing the old one, so a list handed out by
		// getParameters keeps its entries.
		m_parameters = new NameValueList("parameters", ";");
	}

	/** The q parameter of the Accept and Accept-Language headers; -1 when absent. */
	public float getQValue() {
		return getParameterAsFloat(ParameterNames.Q);
	}

	public void setQValue(float qValue) throws IllegalArgumentException {
		// The range 0 to 1 is inclusive at both ends.
		if (qValue < 0 || qValue > 1) throw new IllegalArgumentException("qvalue out of range: " + qValue);
		setParameter(ParameterNames.Q, qValue);
	}

	@Override
	public Object clone() {
		ParametersHeaderImpl clone = (ParametersHeaderImpl) super.clone();
		// The copy gets its own list, so setting a parameter on it does not touch the original.
		clone.m_parameters = (NameValueList) m_parameters.clone();
		return clone;
	}
}
