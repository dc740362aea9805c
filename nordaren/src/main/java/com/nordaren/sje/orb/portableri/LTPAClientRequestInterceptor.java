package com.nordaren.sje.orb.portableri;

import com.ibm.ISecurityLocalObjectCSIv2UtilityImpl.GSSFactory;
import com.ibm.ISecurityUtilityImpl.CSIUtil;
import com.nordaren.sje.security.authent.TokenFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.Any;
import org.omg.CSI.AuthorizationElement;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.IdentityToken;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.Security.OpaqueHolder;

/**
 * This class is an interceptor for client requests. The primary job
 * is to add LTPA-Token to the service context of the outgoing CORBA request.
 * The inserted CSIv2 structure is compatible with requests against EJB methods. 
 */
public class LTPAClientRequestInterceptor extends org.omg.CORBA.LocalObject implements ClientRequestInterceptor {

    private static Logger logger = Logger.getLogger(LTPAClientRequestInterceptor.class.getName());
    
    private static final long serialVersionUID = 1L;
    /**
     * The CSIv2 SecurityAttributeService context id, which servers read the SAS message from.
     */
    private static final int LTPA_SERVICE_CONTEXT_ID = 15;

    private static final String LTPA_OID = "oid:1.3.18.0.2.30.2";
    private static final CSIUtil csiUtil = new CSIUtil();
    /**
     * Created once and shared by all interceptor instances, like csiUtil.
     */
    private static final GSSFactory gssFactory = new GSSFactory(LTPA_OID);

    /**
     * Used to detect very simple a retry, per thread, as the ORB resends on the calling thread.
     */
    private static final ThreadLocal<Boolean> isRetry = ThreadLocal.withInitial(() -> Boolean.FALSE);
        
    /**
     * Cached service context for lazy initialization.
     */
    private static ServiceContext ltpaServiceContext = null;

    /**
     * If we get an exception, and we suspect it is due to insufficient priviledges,
     * we try once to get a new LTPA token and retry the request.
     */
    @Override
    public void receive_exception(ClientRequestInfo reqInfo) throws ForwardRequest {
        
        // isRetry marks that this thread's previous ForwardRequest was raised here.
        if (isRetry.get()) {
            logger.warning("exception on retry:");
        } else {
            logger.warning("exception on first try:");
        }
        
        String excID = reqInfo.received_exception_id();
        
        // Only system exceptions are treated as possibly caused by the token. User exceptions are
        // just logged.
        if (reqInfo.reply_status() == org.omg.PortableInterceptor.SYSTEM_EXCEPTION.value) {
        
            logger.warning("PortableInterceptor.SYSTEM_EXCEPTION, exception ID = " + excID);
            if (TokenFactory.isValidToken()) {
                logger.warning("LTPA token is valid -> can't help");
            }
            else {
                if (!isRetry.get()) {
                    logger.warning("LTPA token is invalid -> retry with new token");
                    // The flag must be set before the throw, so a failure on the resent request is
                    // not retried again.
                    isRetry.set(true);
                    // Dropping the cached context makes getLTPAServiceContext rebuild it from a
                    // fresh token when the request is resent.
                    ltpaServiceContext = null;
                    System.clearProperty("starnet.security.ltpaToken");
                    // ForwardRequest to the same target makes the ORB resend the request, which
                    // passes through send_request again.
                    throw new ForwardRequest(reqInfo.target());
                }
                else {
                    logger.warning("LTPA token is invalid on retry -> can't help");
                }
            }
        }
        else {
            logger.warning("PortableInterceptor.USER_EXCEPTION, exception ID = " + excID + " -> can't help");
        }
        // Every outcome except starting a retry resets the flag, so the next failure gets its own
        // single retry.
        isRetry.set(false);
    }

    @Override
    public void receive_other(ClientRequestInfo reqInfo) throws ForwardRequest {
        isRetry.set(false);
    }

    @Override
    public void receive_reply(ClientRequestInfo reqInfo) {
        // A successful reply ends any retry cycle.
        isRetry.set(false);
    }
    
    public void send_poll(ClientRequestInfo reqInfo) {
        // do nothing
    }
    
    /**
     * When we send a request, add the LTPA-Token to the service context.
     */
    @Override
    public void send_request(ClientRequestInfo reqInfo) throws ForwardRequest {

        if (logger.isLoggable(Level.FINE)) logger.fine("operation = " + reqInfo.operation());
        try {
            // Passing true replaces any SAS context already present on the request.
            reqInfo.add_request_service_context(getLTPAServiceContext(), true);
            if (logger.isLoggable(Level.FINE)) logger.fine("successfully added LTPA-Token-ServiceContext");
        }
        catch (Exception e) {
            String errorMsg = "ERROR adding LTPA-Token-ServiceContext: " + e.getMessage();
            logger.severe(errorMsg);
 
            // COMPLETED_NO because the request was never sent. The exception aborts the call on
            // the client side.
            throw new org.omg.CORBA.NO_PERMISSION(errorMsg, -1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    @Override
    public void destroy() {
        // do nothing
    }

    @Override
    public String name() {
        return this.getClass().getName();
    }

    /**
     * Gets the the LTPA-Token service context. This method does provide lazy initialization and
     * token invalidation handling. The service context gets cached and is reused until the
     * LTPA-Token gets invalidated or it's validation fails.
     * @return the service context.
     * @throws Exception on error.
     */
    private ServiceContext getLTPAServiceContext() throws Exception {

        // Built once and reused for every request until receive_exception sets it back to null;
        // read once, so that reset cannot make this return null.
        ServiceContext serviceContext = ltpaServiceContext;
        if (serviceContext == null) {

            logger.fine("no LTPA-Token-ServiceContext cached or ticket invalid -> creating a new one");
            try {
                // ORB.init() without arguments returns the singleton ORB, used here only to create
                // the Any.
                Any any = org.omg.CORBA.ORB.init().create_any();
                SASContextBody sasContextBody = new SASContextBody();
                
                EstablishContext establishContext = createEstablishContext(TokenFactory.getLTPATokenBytes());
                sasContextBody.establish_msg(establishContext);
                SASContextBodyHelper.insert(any, sasContextBody);

                // The codec output becomes the service context payload that the server decodes
                // back into a SASContextBody.
                byte[] serviceContextPayload = csiUtil.getCodec().encode_value(any);
                serviceContext = ltpaServiceContext = new ServiceContext(LTPA_SERVICE_CONTEXT_ID, serviceContextPayload);
            }
            catch (Exception e) {
                logger.severe("error creating LTPA token ServiceContext or GUI login cancelled by user: " + e.getMessage());
                // The cache stays null after a failure, so the next request tries to build it
                // again. send_request turns this into NO_PERMISSION.
                throw e;
            }
        }
        return serviceContext;
    }

    /**
     * Creates an CSIv2 EstablishContext element.
     * @param ltpaTokenBytes holding the LTPA-Token bytes.
     * @return the establish context element.
     * @throws Exception on error.
     */
    private EstablishContext createEstablishContext(byte[] ltpaTokenBytes) throws Exception {

        OpaqueHolder opaqueHolder = new OpaqueHolder(ltpaTokenBytes); // holding my
                                                                      // LTPA-Token
        String oid = gssFactory.getOID().toString();
        // Wraps the raw token bytes with the mechanism OID from gssFactory.
        byte[] gssInitialContextToken = csiUtil.create_gss_initial_context_token(oid, opaqueHolder);
        byte[] encodedInitialContextToken = gssFactory.encodeGSSToken(gssInitialContextToken);

        // An empty array rather than null, because IDL sequences cannot be marshalled as null.
        AuthorizationElement[] noAuthorizationElements = new AuthorizationElement[0];

        IdentityToken identityToken = new IdentityToken();
        // No identity assertion is made, so authentication rests on the LTPA token alone.
        identityToken.absent(true);

        // Client context id 0 requests a stateless CSIv2 context, so no session is kept between
        // calls.
        EstablishContext establishContext = new EstablishContext(0, // client
                                                                    // context id
                noAuthorizationElements, // authorization list
                identityToken, encodedInitialContextToken); // absent identity +
                                                            // LTPA token
        return establishContext;
    }
}
