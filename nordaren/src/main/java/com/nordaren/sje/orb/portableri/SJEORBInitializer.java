package com.nordaren.sje.orb.portableri;

import java.util.logging.Logger;

/**
 * This class is an ORB initializer. The service installs itself in the ORB, when the
 * ORB initializes. Then, the service adds a client request interceptor with which
 * outgoing calls can be modified and enriched. 
 */
public class SJEORBInitializer extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.ORBInitializer {

    private static Logger logger = Logger.getLogger(SJEORBInitializer.class.getName());

    private static final long serialVersionUID = 1L;

    /**
     * Registers the LTPA client request interceptor.
     */
    public final void pre_init(org.omg.PortableInterceptor.ORBInitInfo info) { 
        // Logged at FINE, so it is hidden under the default logging level.
        logger.fine("Registering LTPAClientRequestInterceptor.");
        try {
            // A registration failure is only logged. ORB initialization continues without this
            // interceptor.
            info.add_client_request_interceptor(new LTPAClientRequestInterceptor());
        }
        catch (Exception e) { 
            logger.severe("ERROR registering LTPAClientRequestInterceptor: " + e.getClass().getName() + ", " + e.getMessage() + ".");
        }
    }

    /**
     * All registration happens in pre_init, so nothing is needed here.
     */
    public void post_init(org.omg.PortableInterceptor.ORBInitInfo info) { 
        // do nothing
    }
    
}
