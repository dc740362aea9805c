package com.nordaren.alg.orb;

/*
 * Class ALGSIDStore.
 * Static class that manages ALG session IDs. For application servers that support them, session IDs are saved
 * by thread. For all other servers, they are stored statically.
 * 
 * Note: for the client, a static mode must be set by calling setMode(), for an application server the
 * default is thread local operation.
 */
public final class ALGSIDStore
{ 
  // Members.
  private static boolean isSingleUserProcess = false;
  /**
   * Used only in single-threaded mode, where one value is shared by every thread in the process.
   */
  private static String singleUserSID = null;
  /**
   * In multi-threaded mode each thread sees only its own value, which starts as null.
   */
  private static ThreadLocal threadLocalSID = new ThreadLocal();
  
  // Constants.
  public static final int MULTI_THREADED = 0;
  public static final int SINGLE_THREADED = 1;
  
  private static final String LOGGING_PROP = "requestInterceptor.doLog";
  /**
   * Fixed once in the static block: any value of the property turns logging on, and only its
   * absence keeps it off.
   */
  private static boolean IS_LOGGING_ON = false;


  /** Static initialize. */
  static
  {
    System.out.println("Loading class ALGSIDStore. This output must appear once only!");

    if (System.getProperty(LOGGING_PROP) != null)
    {
      IS_LOGGING_ON = true;
    }
    else
    {
      IS_LOGGING_ON = false;
      System.out.println("Turn on request interceptor logging by defining the system property '" + LOGGING_PROP + "'.");
    }
  }
  
  
  /** Do nothing private constructor. */
  private ALGSIDStore() {}
  
  
  /** 
   * Conditional logging method, prevents string concatenation (and related operations) if
   * app server system property 'requestInterceptor.doLog' is not defined.
   */
  public static void logConditional(String msg)
  {
    // Only the printing is skipped here. Callers still build the message string before making this
    // call.
    if (IS_LOGGING_ON)
      System.out.println(msg);    
  }
  
  
  /**
   * Sets execution mode, either multi or single user.
   * 
   * EJBs on the application server may behave stateless, so it doesn't really matter what mode is set here. Resets
   * the thread local SID if called by mistake on an application server.
   * 
   * @param mode Mode of operation, MULTI_THREADED or SINGLE_THREADED.
   */
  public static void setMode(int mode)
  {
    // Every value other than SINGLE_THREADED selects thread-local storage. Unknown values only
    // print a notice.
    if (mode == SINGLE_THREADED)
    {
      isSingleUserProcess = true;
    }
    else
    {
      isSingleUserProcess = false;
      
      if (mode != MULTI_THREADED)
        System.out.println("setMode() - invalid mode passed, default MULTI_USER assumed.");
    }
    
    // This runs after the flag change, so it clears only the store of the new mode. A SID stored
    // under the previous mode stays where it was.
    clearSID();
  }


  /**
   * Stores SID as string (called by both client and server).
   * 
   * @param sid SID to be stored.
   */  
  public static void setSID(String sid)
  {
    // The mode is read on every call. A setMode between setSID and getSID makes getSID read the
    // other store.
    if (isSingleUserProcess)
      singleUserSID = sid;
    else
      threadLocalSID.set(sid);
      
    logConditional("setSid() - saving SID '" + sid + "'.");
  }

  
  /**
   * Stores SID as byte array (only called by the server).
   * 
   * @param sid SID as byte array.
   */  
  public static void setSID(byte[] sid)
  {
    // Decodes with the platform default charset, the same charset getSIDAsBytes uses to encode.
    setSID(new String(sid));  
  }


  /**
   * Returns SID as string.
   * 
   * @return SID as string.
   */
  public static String getSID()
  {
    String sid;
    
    if (isSingleUserProcess)
      sid = singleUserSID;
    else
      sid = (String)threadLocalSID.get();
      
    // A missing SID is logged as 'null'.
    logConditional("getSid() - returning SID '" + sid + "'.");
    return sid;
  }

  
  /**
   * Returns SID as byte array.
   * 
   * @return SID as byte array.
   */
  public static byte[] getSIDAsBytes()
  {
    byte[] bSid = null;
    String sid = getSID();
    
    // A missing SID gives null, not an empty array. The client interceptor depends on null to skip
    // adding the service context.
    if (sid != null)
      bSid = sid.getBytes(); 
    
    return bSid;
  }

  
  /**
   * Clears SID maintained by the store.
   */
  public static void clearSID()
  {
    if (isSingleUserProcess)
      singleUserSID = null;
    else
      threadLocalSID.set(null);
  }  
}
