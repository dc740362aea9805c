/*
 * Checks the Windows library classes against the process user: Advapi32DLL names that user, and
 * Secure32DLL builds a SPNEGO token naming user and principal, refusing a principal without a
 * service/host form.
 */
package com.nordaren.sje.security.authent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class WindowsLibrariesTest {

    private static final String USER = new com.sun.security.auth.module.UnixSystem().getUsername();

    @Test
    void windowsUserIsTheProcessUser() {
        assertEquals(USER, Advapi32DLL.getWindowsUser());
    }

    @Test
    void spnegoTokenNamesUserAndServicePrincipal() throws Exception {
        byte[] token = Secure32DLL.getSPNEGOToken("HTTP/host.example");
        // The token is readable text naming the user and the principal exactly as given.
        assertEquals("SPNEGO-STANDIN user=" + USER + " spn=HTTP/host.example", new String(token, StandardCharsets.UTF_8));
    }

    @Test
    void principalWithoutServiceAndHostIsUnknown() {
        // The principal lacks the service part before a slash, so no security context can be set
        // up.
        Exception e = assertThrows(Exception.class, () -> Secure32DLL.getSPNEGOToken("host.example"));
        assertTrue(e.getMessage().startsWith("Error initializing security context, SPN unknown: 'host.example'"), e.getMessage());
    }
}
