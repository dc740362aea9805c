/*
 * Registers one ALG client interceptor and one ALG server interceptor with the ORB during
 * pre-initialization; post_init does nothing. SESSION_CONTEXT_ID is the service context tag both
 * share: the client attaches the stored SID under it, and the server reads it back into
 * ALGSIDStore.
 */
package com.nordaren.alg.orb.portableri;

import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/*
 * ALG ORB initializer.
 * With this interceptor you can register both client and server request interceptors.
 */
public class ALGORBInitializer extends org.omg.CORBA.LocalObject implements ORBInitializer
{
  // Members.
  private static final long serialVersionUID = 1L;
  static final int SESSION_CONTEXT_ID = 2345;


  /** Registers request interceptors. */
  public final void pre_init(ORBInitInfo info)
  {
    System.out.println("Registering ALGClientRequestInterceptor and ALGServerRequestInterceptor.");
    
    ClientRequestInterceptor clientInt = new ALGClientRequestInterceptor();
    ServerRequestInterceptor serverInt = new ALGServerRequestInterceptor();
    
    try
    {
      // Both calls share one try, so if the client registration throws, the server interceptor is
      // never added.
      info.add_client_request_interceptor(clientInt);
      info.add_server_request_interceptor(serverInt);
    }
    catch (Exception e)
    {
      // Failures are only printed, so ORB initialization goes on without the interceptors.
      System.out.println("ERROR registering ALGClientRequestInterceptor and/or ALGSeverRequestInterceptor: " +  e.getClass().getName() + ", " + e.getMessage() + ".");
    }
  } 
  
  
  /** Do nothing. */
  public void post_init(ORBInitInfo info) {}
}
