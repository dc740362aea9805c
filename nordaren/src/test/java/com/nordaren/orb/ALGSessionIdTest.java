/*
 * Checks that a session id set on the client thread reaches the server through ALGORBInitializer
 * on both ORBs, with the server echoing the id it received.
 */
package com.nordaren.orb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nordaren.alg.orb.ALGSIDStore;
import com.nordaren.alg.orb.portableri.ALGORBInitializer;

import standin.EchoOrbs;

import org.junit.jupiter.api.Test;

class ALGSessionIdTest {

    @Test
    void sessionIdTravelsWithEachCallAndIsClearedWithoutOne() throws Exception {
        Class<?>[] alg = {ALGORBInitializer.class};
        try (EchoOrbs orbs = new EchoOrbs(alg, alg, ALGSIDStore::getSID)) {
            ALGSIDStore.setSID("SID-multi");
            assertEquals("SID-multi", orbs.call());

            ALGSIDStore.clearSID();
            assertEquals("<none>", orbs.call());

            // In SINGLE_THREADED mode a newly set id still travels with the call.
            ALGSIDStore.setMode(ALGSIDStore.SINGLE_THREADED);
            ALGSIDStore.setSID("SID-single");
            assertEquals("SID-single", orbs.call());
        }
    }
}
