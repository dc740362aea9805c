package com.nordaren.alg.orb.portableri;

/*
 * Class ALGRequestInterceptorVersion.
 * Provides version information about the request interceptor.
 */
public class ALGRequestInterceptorVersion
{
  // Constants.
  public static final String COMPONENT_NAME = "SR_SJE_RequestInterceptor";
  /**
   * The getters below return these constants unchanged.
   */
  public static final String VERSION_NUMBER = "v_3_0_1";
  public static final String BUILD_DATE = "20.06.2017";


  /** Do nothing constructor. */
  public ALGRequestInterceptorVersion() {}

  
  /** Component name. */
  public final String getComponentName()
  {
    return COMPONENT_NAME;
  }
  
  
  /** Version number. */
  public final String getVersionNumber()
  {
    return VERSION_NUMBER;
  }
  

  /** Build date. */
  public final String getBuildDate()
  {
    return BUILD_DATE;
  }
}
