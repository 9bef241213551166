package com.normetro.rtsp.util;

/**
 * Basic RTSP constants.
 *
 */
public class RTSPConstants {
    // RTSP version string
    public static final String RTSP_VERSION_STRING = "RTSP/1.0";

    // Transport
    public static final String TCP = "TCP";
    /**
     * Upper case, like TCP, as used for the lower-transport name.
     */
    public static final String UDP = "UDP";
}
