package com.normetro.rtsp.header;

/**
* Holds an RTSP version string and splits it into its parts.
*/
public class Version
{
	/**
	 * Default used by the no-argument constructor.
	 */
	public static final String RTSP_VERSION_STRING = "RTSP/1.0";
  protected String m_rtspVersion;

  /** default constructor */
  public Version() {
		m_rtspVersion = RTSP_VERSION_STRING;
	}

  /**
  * Creates a Version with the supplied string.
  *
  * @param rtspVersion String containing the RTSP version.
  */
  public Version(String rtspVersion) {
    m_rtspVersion = rtspVersion;
  }

  /**
  * Returns the whole version string.
  *
  * @return a String containing the version.
  */
  public String getRTSPVersion() {
    return m_rtspVersion;
  }

  /**
  * Returns the part between the '/' and the '.' of the version string.
  *
  * @return the major version number of the RTSP specification.
  */
  public String getVersionMajor() {
    if (m_rtspVersion == null)
      return null;
    else {
      String versionMajor = null;
      boolean bSlashSeen = false;
      // Collects the characters between the first '/' and the first '.'. Example: "RTSP/1.0" gives
      // "1". Returns null with no '/' or with nothing before the dot.
      for (int i = 0; (i < m_rtspVersion.length()) &&
           (m_rtspVersion.charAt(i) != '.'); i++) {

        /* Add the version digits */
        if (bSlashSeen) {
          if (versionMajor == null)
            versionMajor = "" + m_rtspVersion.charAt(i);
          else
            versionMajor = versionMajor + m_rtspVersion.charAt(i);
        }

        /* .. only after the slash */
        if (m_rtspVersion.charAt(i) == '/')
          bSlashSeen = true;
      }
      return versionMajor;
    }
  }

  /**
  * Returns the part after the '.' of the version string.
  *
  * @return the minor version number of the RTSP specification.
  */
  public String getVersionMinor() {
    if (m_rtspVersion == null)
      return null;
    else {
      String versionMinor = null;
      boolean bDotSeen = false;
      // Collects everything after the first '.'. Example: "RTSP/1.0" gives "0", and "RTSP/1.2.3"
      // gives "2.3". Returns null with no dot or with a trailing dot.
      for (int i = 0; i < m_rtspVersion.length(); i++) {
        if (bDotSeen) {
          if (versionMinor == null)
            versionMinor = "" + m_rtspVersion.charAt(i);
          else
            versionMinor = versionMinor + m_rtspVersion.charAt(i);
        }
        if (m_rtspVersion.charAt(i) == '.')
          bDotSeen = true;
      }
      return versionMinor;
    }
  }

  /**
  * Sets the version string.
  *
  * @param rtspVersion String containing the version.
  */
  public void setRTSPVersion(String rtspVersion) {
    m_rtspVersion = rtspVersion;
  }
}
