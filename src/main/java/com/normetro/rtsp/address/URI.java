/*
 * Common URI contract: text form, scheme, an RTSP type test and cloning.
 */
package com.normetro.rtsp.address;

/**
 * A generic URI.
 */
public interface URI extends Cloneable
{

  String toString();
  String getScheme();
  boolean isRtspURL();
  Object clone();
}
