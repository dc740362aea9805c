/*
 * Pins down how SJEJndiHelper turns short or partial naming-service addresses into full URLs.
 * initForUnitTest switches a static setting between WebSphere and non-WebSphere JNDI, so each test
 * that depends on it sets it first. Cell markers of the form {{cell}} sit in front of a URL and
 * are stripped before the URL is qualified.
 */
package com.nordaren.sje.commons.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SJEJndiHelperTest {

    @Test
    void serverUrlsOfANonWebSphereJndiGetPortAndObjectKey() {
        SJEJndiHelper.initForUnitTest(false);
        // Missing parts are filled in only when absent: host localhost, port 2809 and
        // /NameServiceServerRoot. An already full URL therefore comes back unchanged.
        assertEquals("corbaloc:iiop:localhost:2809/NameServiceServerRoot", SJEJndiHelper.getFullyQualifiedProviderUrl(null, null));
        assertEquals("corbaloc:iiop:jndihost:2809/NameServiceServerRoot", SJEJndiHelper.getFullyQualifiedProviderUrl("jndihost", null));
        assertEquals("corbaloc:iiop:jndihost:2810/NameServiceServerRoot", SJEJndiHelper.getFullyQualifiedProviderUrl("jndihost:2810", null));
        assertEquals("corbaloc:iiop:jndihost:2810/NameServiceServerRoot",
                SJEJndiHelper.getFullyQualifiedProviderUrl("corbaloc:iiop:jndihost:2810/NameServiceServerRoot", null));
        assertEquals("corbaloc:iiop:jndihost:2809/NameServiceServerRoot", SJEJndiHelper.getFullyQualifiedProviderUrl("corbaloc:iiop:jndihost", null));
    }

    @Test
    void serverUrlsOfWebSphereJndiGetTheProtocolOnly() {
        SJEJndiHelper.initForUnitTest(true);
        // With WebSphere JNDI only the corbaloc:iiop: protocol is added, with no default port or
        // root.
        assertEquals("corbaloc:iiop:localhost", SJEJndiHelper.getFullyQualifiedProviderUrl(null, null));
        assertEquals("corbaloc:iiop:jndihost:2810", SJEJndiHelper.getFullyQualifiedProviderUrl("jndihost:2810", null));
        assertEquals("corbaloc:iiop:localhost", SJEJndiHelper.getFullyQualifiedConfigBootstrapProviderUrl(null));
    }

    @Test
    void cellRootUrlsNameTheApplicationCluster() {
        SJEJndiHelper.initForUnitTest(false);
        // A NameServiceCellRoot address becomes a corbaname URL pointing at clusters/ABCAppCluster
        // for id "ABC". A cluster that is already named is kept, and with no application id the
        // call throws IllegalArgumentException.
        assertEquals("corbaname:iiop:cellhost:2809/NameServiceCellRoot#clusters/ABCAppCluster",
                SJEJndiHelper.getFullyQualifiedProviderUrl("cellhost:2809/NameServiceCellRoot", "ABC"));
        assertEquals("corbaname:iiop:cellhost:2809/NameServiceCellRoot#clusters/XYZAppCluster",
                SJEJndiHelper.getFullyQualifiedProviderUrl("cellhost:2809/NameServiceCellRoot#clusters/XYZAppCluster", "ABC"));
        assertThrows(IllegalArgumentException.class,
                () -> SJEJndiHelper.getFullyQualifiedProviderUrl("cellhost:2809/NameServiceCellRoot", null));
        assertTrue(SJEJndiHelper.isClusterProviderUrl("corbaname:iiop:h:2809/NameServiceCellRoot"));
        // The corbaname cell-root form counts as a cluster URL, but a bare root path does not.
        assertFalse(SJEJndiHelper.isClusterProviderUrl("/NameServiceCellRoot"));
    }

    @Test
    void cellMarkersAreAddedReadAndRemoved() {
        String url = SJEJndiHelper.addCellToProviderUrl("corbaloc:iiop:jndihost:2810", "DevCell");
        assertEquals("{{DevCell}}corbaloc:iiop:jndihost:2810", url);
        // A second cell does not replace the first marker; the URL comes back unchanged.
        assertEquals(url, SJEJndiHelper.addCellToProviderUrl(url, "OtherCell"));
        assertEquals("DevCell", SJEJndiHelper.getCellNameFromProviderUrl(url));
        assertEquals("corbaloc:iiop:jndihost:2810", SJEJndiHelper.removeCellFromProviderUrl(url));
        // When nothing follows the marker the result is null, and a URL without a marker has no
        // cell name.
        assertNull(SJEJndiHelper.removeCellFromProviderUrl("{{DevCell}}"));
        assertNull(SJEJndiHelper.getCellNameFromProviderUrl("jndihost"));
        SJEJndiHelper.initForUnitTest(false);
        // The marker is removed before qualifying, so the cell does not reach the result.
        assertEquals("corbaloc:iiop:jndihost:2810/NameServiceServerRoot", SJEJndiHelper.getFullyQualifiedProviderUrl(url, null));
    }

    @Test
    void protocolIsAddedOrReplacedAndLdapLeftAlone() {
        assertEquals("corbaloc:iiop:h:2809", SJEJndiHelper.prependJndiProtocol("h:2809"));
        // A NameServiceCellRoot path gets corbaname:, other addresses get or keep corbaloc:, and
        // ldap URLs pass through unchanged.
        assertEquals("corbaname:iiop:h:2809/NameServiceCellRoot", SJEJndiHelper.prependJndiProtocol("corbaloc:iiop:h:2809/NameServiceCellRoot"));
        assertEquals("corbaloc:iiop:h:2809", SJEJndiHelper.prependJndiProtocol("corbaname:iiop:h:2809"));
        assertEquals("ldap://h:389/", SJEJndiHelper.prependJndiProtocol("ldap://h:389/"));
    }

    @Test
    void bootstrapUrlGetsThePersistentRoot() {
        SJEJndiHelper.initForUnitTest(false);
        // The configuration bootstrap address gets /NameServiceCellPersistentRoot instead of the
        // server root. An ldap URL is left as it is, and null yields DEFAULT_PROVIDER_URL_NONWAS.
        assertEquals("corbaloc:iiop:h:2809/NameServiceCellPersistentRoot", SJEJndiHelper.getFullyQualifiedConfigBootstrapProviderUrl("h:2809"));
        assertEquals("corbaloc:iiop:h:2809/NameServiceCellPersistentRoot",
                SJEJndiHelper.getFullyQualifiedConfigBootstrapProviderUrl("corbaloc:iiop:h:2809/NameServiceCellPersistentRoot"));
        assertEquals("ldap://127.0.0.1:3890/", SJEJndiHelper.getFullyQualifiedConfigBootstrapProviderUrl("ldap://127.0.0.1:3890/"));
        assertEquals(SJEJndiHelper.DEFAULT_PROVIDER_URL_NONWAS, SJEJndiHelper.getFullyQualifiedConfigBootstrapProviderUrl(null));
    }
}
