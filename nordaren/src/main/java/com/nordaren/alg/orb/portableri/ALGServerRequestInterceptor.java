package com.nordaren.alg.orb.portableri;

import com.nordaren.alg.orb.ALGSIDStore;

import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/*
 * ALG server request interceptor.
 * With this request interceptor you can retrieve the session ID from the request and make it accessible via
 * the ALGSIDStore class.
 */
public class ALGServerRequestInterceptor extends org.omg.CORBA.LocalObject implements ServerRequestInterceptor
{
  // Members.
  private static final long serialVersionUID = 1L;


  public ALGServerRequestInterceptor()
  {
    System.out.println("ALGServerRequestInterceptor instantiated.");
  }


  /** Get RI name. */
  public final String name()
  {
    return "ALGServerRequestInterceptor";
  }


  /** 
   * Extract sid from request and stash in ALGSIDStore, reset otherwise.
   * @see org.omg.PortableInterceptor.ServerRequestInterceptor#receive_request_service_contexts(org.omg.PortableInterceptor.ServerRequestInfo)
   */
  public final void receive_request_service_contexts(final ServerRequestInfo si) throws ForwardRequest
  {
    ALGSIDStore.logConditional("receive_request_service_contexts() called on operation '" + si.operation() + "'.");

    org.omg.IOP.ServiceContext sc;
    
    try
    {
      // Prevent trouble if there are multiple EJBs on one thread.
      ALGSIDStore.clearSID();

      // Try to get the session id.      
      sc = si.get_request_service_context(ALGORBInitializer.SESSION_CONTEXT_ID);
      // Throws when the request carries no such context. The store then stays cleared, so a SID
      // from an earlier request on this thread is not reused.
      ALGSIDStore.setSID(sc.context_data);
      
      // Reached only after setSID has succeeded.
      ALGSIDStore.logConditional("receive_request_service_contexts(), successfully retrieved SID '" + new String(sc.context_data) + "'.");
    }
    catch (Exception e)
    {
      // This happens always when no sid service context is set. No logging done here because of performance issues.
    }
  }


  /** Following methods are not overwritten and therefore empty. */
  public void receive_request(ServerRequestInfo serverRequestInfo) throws ForwardRequest {}
  /**
   * Nothing clears the SID after the reply. It stays in the store until the next request on this
   * thread.
   */
  public void send_reply(ServerRequestInfo serverRequestInfo) {}
  public void send_exception(ServerRequestInfo serverRequestInfo) throws ForwardRequest {}
  public void send_other(ServerRequestInfo serverRequestInfo) throws ForwardRequest {}
  public void destroy() {}
}
