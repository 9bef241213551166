package com.normetro.rtsp.header;

/**
* The Transport request-header field is used to indicate which transport protocol is to be used, along with specific transport options.
*/
public interface TransportHeader
  extends ParametersHeader
{

	/**
	 * Extends ParametersHeader, so options without a dedicated accessor can still be set as
	 * parameters.
	 */
	public final static String NAME = "Transport";
  /**
   * Field values of a transport spec such as "RTP/AVP/UDP;unicast". The protocol names are upper
   * case and the cast types lower case, as written in the header.
   */
  public final static String UDP = "UDP";
  public final static String AVP = "AVP";
  public final static String UNICAST = "unicast";
  public final static String MULTICAST = "multicast";

  /**
  * get transportProtocol.
  *
  * @return transportProtocol.
  */
  public String getTransportProtocol();

  /**
  * Sets transportProtocol.
  *
  * @param transportProtocol the new transportProtocol.
  */
  public void setTransportProtocol(String transportProtocol);

  /**
  * get profile.
  *
  * @return profile.
  */
  public String getProfile();

  /**
  * Sets profile.
  *
  * @param profile the new profile.
  */
  public void setProfile(String profile);

  /**
  * get lowerTransport.
  *
  * @return lowerTransport.  "TCP" or "UDP"
  */
  public String getLowerTransport();

  /**
  * Sets lowerTransport.
  *
  * @param lowerTransport the new lowerTransport. "TCP" or "UDP"
  */
  public void setLowerTransport(String lowerTransport);

  /**
  * get transportType.
  *
  * @return transportType.
  */
  public String getTransportType();

  /**
  * Sets transportType.
  *
  * @param transportType the new transportType. unicast | multicast
  */
  public void setTransportType(String transportType);

  /**
  * get ClientPortLow.
  *
  * @return ClientPortLow.
  */
  public int getClientPortLow();

  /**
  * Sets ClientPortLow.
  *
  * @param clientPortLow the new ClientPortLow. 
  */
  public void setClientPortLow(int clientPortLow);

  /**
  * get ClientPortHigh.
  *
  * @return ClientPortHigh.
  */
  public int getClientPortHigh();

  /**
  * Sets ClientPortHigh.
  *
  * @param clientPortHigh the new ClientPortHigh. 
  */
  public void setClientPortHigh(int clientPortHigh);


  /**
  * get ServerPortLow.
  *
  * @return ServerPortLow.
  */
  public int getServerPortLow();

  /**
  * Sets ServerPortLow.
  *
  * @param serverPortLow the new ServerPortLow. 
  */
  public void setServerPortLow(int serverPortLow);

  /**
  * get ServerPortHigh.
  *
  * @return ServerPortHigh.
  */
  public int getServerPortHigh();

  /**
  * Sets ServerPortHigh.
  *
  * @param serverPortHigh the new ServerPortHigh. 
  */
  public void setServerPortHigh(int serverPortHigh);
}
