package com.nordaren.alg.orb.portableri;

import com.nordaren.alg.orb.ALGSIDStore;

import org.omg.PortableInterceptor.ClientRequestInfo;

/*
 * ALG client request interceptor.
 * With this request interceptor you can retrieve the ALG session ID from a D4U system and pass it to the
 * call GW.
 */
public class ALGClientRequestInterceptor extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.ClientRequestInterceptor
{
  public ALGClientRequestInterceptor()
  {
    System.out.println("ALGClientRequestInterceptor instantiated.");
  }

  
  /** Get RI name. */
  public final String name()
  {
    return "ALGClientRequestInterceptor";
  }


  /** 
   * Obtain the current sid from D4U .
   * @see org.omg.PortableInterceptor.ClientRequestInterceptor#send_request(org.omg.PortableInterceptor.ClientRequestInfo)
   */
  public final void send_request(ClientRequestInfo clientRequestInfo) throws org.omg.PortableInterceptor.ForwardRequest
  {
    ALGSIDStore.logConditional("send_request() called on operation '" + clientRequestInfo.operation() + "'.");  
    
    // Check if a valid SID could be found.
    try
    {
      // Comes from the thread-local or the static store, depending on the mode set in ALGSIDStore.
      byte[] scData = ALGSIDStore.getSIDAsBytes();
      ALGSIDStore.logConditional("send_request(), SID = '" + ((scData != null) ? new String(scData) : "[undefined]") + "'.");
  
      // Override with current sid data if present.
      if (scData != null)
      {
        // The server interceptor looks up this same id, so both sides must use the same value.
        org.omg.IOP.ServiceContext serviceContext = new org.omg.IOP.ServiceContext(ALGORBInitializer.SESSION_CONTEXT_ID, scData);
        // Passing true replaces an existing context with the same id instead of raising
        // BAD_INV_ORDER.
        clientRequestInfo.add_request_service_context(serviceContext, true);
      }
    }
    catch (Exception e)
    {
      // Errors are only printed. The request still goes out, just without the SID context.
      System.out.println("ERROR inserting SID service context: " + e.getClass().getName() + ", " + e.getMessage() + ".");
    }
  }


  /** Following methods are not overwritten and therefore empty. */
  public void send_poll(ClientRequestInfo clientRequestInfo) {}
  public final void receive_reply(ClientRequestInfo clientRequestInfo) {}
  public void receive_exception(ClientRequestInfo clientRequestInfo) throws org.omg.PortableInterceptor.ForwardRequest {}
  public void receive_other(ClientRequestInfo clientRequestInfo) throws org.omg.PortableInterceptor.ForwardRequest {}
  public void destroy() {}
}
