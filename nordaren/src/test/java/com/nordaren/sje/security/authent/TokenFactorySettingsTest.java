/*
 * Checks TokenFactory's global settings. Environment and security zone are trimmed and
 * upper-cased, null and illegal values are refused, and a setting once made accepts the same value
 * again but refuses a different one. It also checks how tokens are shortened for logging.
 */
package com.nordaren.sje.security.authent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TokenFactorySettingsTest {

    static {
        // read by TokenFactory's static block: the illegal zone stops the login ID from being applied
        System.setProperty("starnet.environment-name", " development ");
        System.setProperty("starnet.security-zone", "EXTRANET");
        System.setProperty("user.loginID", "carol");
    }

    /**
     * Passes only if the setter throws; any Exception counts, but its message must match exactly.
     */
    private static void assertRefused(String message, org.junit.jupiter.api.function.Executable setter) {
        assertEquals(message, assertThrows(Exception.class, setter).getMessage());
    }

    @Test
    void settersNormaliseRefuseIllegalValuesAndNeverOverwrite() throws Exception {
        // The environment already comes from the system property, trimmed and upper-cased, so the
        // same name in other case is accepted and a different one refused.
        assertEquals("DEVELOPMENT", TokenFactory.getEnvironment());
        TokenFactory.setEnvironment("Development");
        assertRefused("cannot overwrite environment DEVELOPMENT", () -> TokenFactory.setEnvironment("PRODUCTION"));
        assertRefused("attempt to set environment to null", () -> TokenFactory.setEnvironment(null));

        // The zone is upper-cased before the check, as the message shows; a legal zone with blanks
        // is stored trimmed and upper-case.
        assertRefused("attempt to set illegal security zone EXTRANET", () -> TokenFactory.setSecurityZone("extranet"));
        assertRefused("attempt to set security zone to null", () -> TokenFactory.setSecurityZone(null));
        TokenFactory.setSecurityZone(" wes_member ");
        assertEquals("WES_MEMBER", TokenFactory.getSecurityZone());
        assertRefused("cannot overwrite security zone WES_MEMBER", () -> TokenFactory.setSecurityZone("INTRANET"));

        // The same login ID may be set twice; the password is then held for that ID and cannot be
        // replaced.
        TokenFactory.setLoginID("bob");
        TokenFactory.setLoginID("bob");
        assertRefused("cannot overwrite login ID bob", () -> TokenFactory.setLoginID("carol"));
        TokenFactory.setLoginPwd("secret");
        assertRefused("cannot overwrite password for login ID bob", () -> TokenFactory.setLoginPwd("other"));
    }

    @Test
    void tokensAreTruncatedForTheLog() {
        // Null gives a marker; 32 characters pass unchanged, while 33 are cut to the first 32 plus
        // an ellipsis.
        assertEquals("[null!]", TokenFactory.truncateToLoggableToken(null));
        assertEquals("0123456789abcdef0123456789abcdef", TokenFactory.truncateToLoggableToken("0123456789abcdef0123456789abcdef"));
        assertEquals("0123456789abcdef0123456789abcdef...", TokenFactory.truncateToLoggableToken("0123456789abcdef0123456789abcdefX"));
    }
}
