package com.normetro.rtsp;

import android.util.Log;

import com.normetro.rtsp.header.HeaderFactory;
import com.normetro.rtsp.message.MessageFactory;

/*
 * Singleton that instantiates the RTSP header and message factories by
 * class name, relative to the configured path name.
 */
public class RtspFactory {
	/**
	 * Both factories are cached after the first successful creation; a failed lookup returns null
	 * and is retried on the next call.
	 */
	private static final String LOG_TAG = "RtspFactory";
 	
    private static RtspFactory myFactory = null;
    private String nameSpace = "com.normetro";
 	private MessageFactory messageFactory = null;
 	private HeaderFactory headerFactory = null;
    
    // Private ctor
    private RtspFactory() {   	
    }
 	
	/**
	 * Creates and returns a object implementation class as specified by the
     * given name
     *
	 * @param  className The name of the implementation class
	 */
    private Object createRtspFactory(String className) {
       if (className == null)
           throw new NullPointerException();
       Object implEntryPoint = null;
       try {
          Class<?> implEntryPointClass =
              Class.forName(getPathName() + "." + className);
          implEntryPoint = implEntryPointClass.newInstance();
      } catch (Exception e) {
       	 Log.d(LOG_TAG, "The RTSP Factory: " + getPathName() + "." + className 
       			          + " could not be instantiated. Ensure the Path Name has been set.");
       	 // Any reflection failure, including a missing class or no public no-argument constructor,
       	 // turns into null rather than an exception.
       	 return(null);
       }
       return (implEntryPoint);
    }
 	
	/**
	 * Gets the single instance of the RtspFactory.
     *
	 * @return The single instance of the implementation
	 */
    public static synchronized RtspFactory getInstance() {
    	if (myFactory == null) {
    		myFactory = new RtspFactory();
    	}
        return (myFactory);
	}
 	
	/**
	 * Creates a HeaderFactory, or returns the one already created.
	 * @return a factory object that implements the HeaderFactory
	 *         interface.
	 */
	public HeaderFactory createHeaderFactory() {
		// Not synchronized, unlike getInstance, so concurrent first calls may each create a
		// factory.
		if (headerFactory == null) {
			headerFactory = (HeaderFactory) createRtspFactory("rtsp.header.impl.HeaderFactoryImpl");
		}
		return headerFactory;
	}
 	
	/**
	 * Creates a MessageFactory, or returns the one already created.
	 * @return a factory object that implements the MessageFactory
	 *         interface.
	 */
	public MessageFactory createMessageFactory() {
		if (messageFactory == null) {
			messageFactory = (MessageFactory) createRtspFactory("rtsp.message.MessageFactory");
		}
		return messageFactory;
	}
 	
	/**
	 * Gets the package that corresponds to the Path Name
	 */
	public String getPathName() {
		return nameSpace;
	}
	
	/**
	 * Clears the cached factories so the next create call loads them again, for example after
	 * setPathName.
	 */
	public void resetFactory() {
		messageFactory = null;
		headerFactory = null;
		
	}
	
	/**
	 * Sets the package in which the factory classes reside

	 * @param newPathName The Pathname where this classes reside
	 */
	public void setPathName(String newPathName) {
		nameSpace = newPathName;
	}
}
