/*
 * Adds host, port, path and a secure flag to URI; of the setters, only setHost declares a
 * ParseException.
 */
package com.normetro.rtsp.address;

import java.text.ParseException;

/**
 * Represents an RTSP URL.
 */
public interface RtspURL extends URI
{

  String toString();
  String getHost();
  int getPort();
  String getPath();

  void setHost(String host)
    throws ParseException;
  void setPort(int port);
  void setSecure(boolean bSecure);
  boolean isSecure();
  void setPath(String path);
  void removePort();
}
