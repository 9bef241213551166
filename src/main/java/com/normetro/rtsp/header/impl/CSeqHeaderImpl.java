package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.CSeqHeader;

/**
 * CSeq header: the sequence number that pairs a response with its request.
 */
public class CSeqHeaderImpl extends IntegerHeaderImpl implements CSeqHeader {
	public CSeqHeaderImpl() {
		super(NAME);
	}

	public int getSequenceNumber() {
		return m_value;
	}

	/**
	 * Any checks on the value are those of setIntValue.
	 */
	public void setSequenceNumber(int value) throws IllegalArgumentException {
		setIntValue(value);
	}
}
