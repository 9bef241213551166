package com.normetro.http;

import android.util.Log;

import com.normetro.http.header.HeaderFactory;
import com.normetro.http.message.MessageFactory;

/**
 * Creates and returns various HTTP implementation objects.
 */

public class HttpFactory
{
/**
 *  Log cat tag
 */
private static final String LOG_TAG = "HttpFactory";

// Instance of myFactory
private static HttpFactory myFactory = null;

// The current package name of where the various HTTP factories live.
private String pathName = "com.normetro";
private MessageFactory messageFactory = null;
private HeaderFactory headerFactory = null;
/**
 * Constructor.
 */
private HttpFactory()
{
super();
}



/**
 * Create an instance of an HTTP factory for a given class name.
 */
private Object createHttpFactory(String className)
{
Object ret;

   if ( className == null) {
       throw new NullPointerException();
   }

   try {
       // The class name is appended to the path with a dot, so a path of "com.normetro" and
       // "http.header.impl.HeaderFactoryImpl" loads
       // "com.normetro.http.header.impl.HeaderFactoryImpl". The class needs a public
       // no-argument constructor.
       ret = Class.forName(getPathName() + "." + className).newInstance();

   } catch(Exception ex) {
       Log.d(LOG_TAG, "The HTTP Factory: " + getPathName() + "." + className + " could not be instantiated. Ensure the Path Name has been set.", ex);
       ret = null;
   }

return ret;
} // createHttpFactory()

/**
 * Get access to an instance of this class.
 */
public synchronized static HttpFactory getInstance() 
{
    // Synchronized, so concurrent first calls still share one instance; the sub-factory getters
    // below are not synchronized.
    if (myFactory == null) {
        myFactory = new HttpFactory();
    }
    return myFactory;
} // getInstance()


/**
 * Create a HeaderFactory instance.
 */
public HeaderFactory createHeaderFactory()
{
   // Built once and cached; after a failed load the cache stays null, so each later call tries the
   // load again.
   if ( this.headerFactory == null )
   {
      this.headerFactory = (HeaderFactory)this.createHttpFactory("http.header.impl.HeaderFactoryImpl");
   }

   return this.headerFactory;

} // createHeaderFactory()


/**
 * Create a MessageFactory instance.
 */
public MessageFactory createMessageFactory()
{
   if ( this.messageFactory == null )
   {
      this.messageFactory = (MessageFactory)this.createHttpFactory("http.message.MessageFactory"); 
   }

   return this.messageFactory;

} // createMessageFactory()


/**
 * Get the package path name of where the various HTTP factory implementations reside.
 * @return the full package path name.
 */
public String getPathName()
{
return this.pathName;
}

/**
 * Reset the entire factory - all subfactories will be set to null.
 */
public void resetFactory()
{
   // Only the cached sub-factories are cleared; the path name is kept, so the next create call
   // loads from the current path.
   this.messageFactory = null;
   this.headerFactory = null;
} // resetFactory()

/**
 * Set the package path name of where the various HTTP factory implementations reside.
 * @param _pathName the full package path name.
 */
public void setPathName(String _pathName)
{
// Does not clear factories already cached; call resetFactory for a new path to take effect.
this.pathName = _pathName;
}

} // HttpFactory
