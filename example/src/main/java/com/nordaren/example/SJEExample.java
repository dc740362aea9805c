package com.nordaren.example;

import com.nordaren.alg.orb.ALGSIDStore;
import com.nordaren.alg.orb.portableri.ALGORBInitializer;
import com.nordaren.sje.commons.environment.SJEStarnetEnvironment;
import com.nordaren.sje.orb.portableri.SJEORBInitializer;
import com.nordaren.sje.security.authent.TokenFactory;

import standin.EchoOrbs;
import standin.SasServer;

/**
 * What an application using both libraries does: it initialises its environment, gets an LTPA token
 * and calls a CORBA server that receives its session id and token. The directory and STS addresses
 * come from system properties (see README).
 */
public class SJEExample {

    public static void main(String[] args) throws Exception {
        SJEStarnetEnvironment.init("EXAMPLE");
        System.out.println("Environment:        " + SJEStarnetEnvironment.getEnvironmentName()
                + " (type " + SJEStarnetEnvironment.getEnvironmentType().getName()
                + ", zone " + SJEStarnetEnvironment.getSecurityZone().getName() + ")");
        System.out.println("Application id:     " + SJEStarnetEnvironment.getApplicationId());
        System.out.println("JNDI provider URL:  " + SJEStarnetEnvironment.getJndiProviderURL());

        String token = TokenFactory.getLTPATokenBase64();
        System.out.println("LTPA token:         " + TokenFactory.truncateToLoggableToken(token)
                + " for " + TokenFactory.getAuthenticatedUserID());

        try (EchoOrbs orbs = new EchoOrbs(new Class<?>[] {ALGORBInitializer.class, SasServer.class},
                new Class<?>[] {ALGORBInitializer.class, SJEORBInitializer.class},
                () -> ALGSIDStore.getSID() + " " + SasServer.receivedToken)) {
            ALGSIDStore.setSID("SID-4711");
            String[] received = orbs.call().split(" ");
            System.out.println("Server received SID " + received[0] + " and LTPA token "
                    + TokenFactory.truncateToLoggableToken(received[1]));
        }
    }
}
