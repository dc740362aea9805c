package com.nordaren.sje.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.exception.SJEComponentException;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.cci.ConnectionFactory;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;

class SJEJndiUtilTest {

    /**
     * Shared by all tests and created in bindTheContainersObjects, which must run before any of
     * them.
     */
    private static InitialContext ic;

    /**
     * Builds a dynamic proxy of the interface whose every method returns null. Each proxy is a
     * distinct object, so assertSame can compare identities.
     */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(SJEJndiUtilTest.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null);
    }

    @BeforeAll
    static void bindTheContainersObjects() throws Exception {
        ic = new InitialContext();
        // Each parent context is created before its children, since a sub-context or binding needs
        // its enclosing context to exist.
        for (String context : new String[] {"java:comp", "java:comp/env", "java:comp/env/jdbc", "eis", "eis/ctg", "sje"}) {
            ic.createSubcontext(context);
        }
        ic.bind("java:comp/env/jdbc/SJEGSR", proxy(DataSource.class));
        ic.bind("eis/ctg/TX1", proxy(ConnectionFactory.class));
        ic.bind("java:comp/UserTransaction", proxy(UserTransaction.class));
        ic.bind("java:comp/ORB", ORB.init(new String[0], null));
        ic.bind("sje/name", "value");
        ic.bind("java:comp/env/name", "value");
    }

    @Test
    void lookupsAreCachedExceptReferenceNames() throws Exception {
        // Fresh names are used here, so the cache holds no earlier result for them.
        ic.bind("sje/cached", "first");
        ic.bind("java:comp/env/reference", "first");
        assertEquals("first", SJEJndiUtil.lookup("sje/cached"));
        assertEquals("first", SJEJndiUtil.lookup("java:comp/env/reference"));
        ic.rebind("sje/cached", "second");
        ic.rebind("java:comp/env/reference", "second");
        // After rebinding, the cached name still yields the first value, and testLookup reads the
        // same cache. The java:comp/env reference name is looked up anew each time and yields the
        // second value.
        assertEquals("first", SJEJndiUtil.lookup("sje/cached"));
        assertEquals("first", SJEJndiUtil.testLookup("sje/cached"));
        assertEquals("second", SJEJndiUtil.lookup("java:comp/env/reference"));
    }

    @Test
    void narrowingGivesTheTypeOrAnError() throws Exception {
        assertEquals("value", SJEJndiUtil.lookup("java:comp/env/name", String.class));
        // Narrowing a String to Integer throws the checked component exception, naming both the
        // JNDI name and the target class.
        SJEComponentException wrong = assertThrows(SJEComponentException.class, () -> SJEJndiUtil.lookup("java:comp/env/name", Integer.class));
        assertEquals("Error narrowing: java:comp/env/name to: java.lang.Integer", wrong.getMessage());
        SJEComponentException missing = assertThrows(SJEComponentException.class, () -> SJEJndiUtil.lookup("sje/missing"));
        assertEquals("Error looking up JNDI name: sje/missing", missing.getMessage());

        // With an explicit provider URL the same three outcomes hold: a hit, a missing name and a
        // wrong type.
        assertEquals("value", SJEJndiUtil.lookup("memory://remote", "java:comp/env/name", String.class));
        assertThrows(SJEComponentException.class, () -> SJEJndiUtil.lookup("memory://remote", "sje/missing", String.class));
        assertThrows(SJEComponentException.class, () -> SJEJndiUtil.lookup("memory://remote", "java:comp/env/name", Integer.class));
    }

    @Test
    void testLookupsGiveNullWhereLookupsThrow() {
        // The context-taking overloads resolve names relative to the given context, so name is
        // found under sje.
        Context sje = (Context) SJEJndiUtil.testLookup(ic, "sje", Context.class);
        assertEquals("value", SJEJndiUtil.testLookup(sje, "name", String.class));
        // Each case that makes lookup throw, whether a missing name or a wrong type, makes
        // testLookup return null instead.
        assertNull(SJEJndiUtil.testLookup("sje/missing"));
        assertNull(SJEJndiUtil.testLookup("java:comp/env/name", Integer.class));
        assertEquals("value", SJEJndiUtil.testLookup("memory://remote", "java:comp/env/name", String.class));
        assertNull(SJEJndiUtil.testLookup("memory://remote", "sje/missing"));
        assertNull(SJEJndiUtil.testLookup("memory://remote", "java:comp/env/name", Integer.class));
        assertNull(SJEJndiUtil.testLookup(ic, "missing"));
        assertNull(SJEJndiUtil.testLookup(ic, "sje", String.class));
    }

    @Test
    void containerResourcesAreLookedUpUnderTheirNames() throws Exception {
        // A bare data source name is expanded under java:comp/env/jdbc/, while a full name is used
        // as given. Both give the same bound proxy.
        assertSame(ic.lookup("java:comp/env/jdbc/SJEGSR"), SJEJndiUtil.lookupDataSource("SJEGSR"));
        assertSame(ic.lookup("java:comp/env/jdbc/SJEGSR"), SJEJndiUtil.lookupDataSource("java:comp/env/jdbc/SJEGSR"));
        // A short CCI factory name is resolved under eis/ctg/.
        assertSame(ic.lookup("eis/ctg/TX1"), SJEJndiUtil.lookupCCIConnectionFactory("TX1"));
        assertSame(ic.lookup("java:comp/UserTransaction"), SJEJndiUtil.lookupUserTransaction());
        assertSame(ic.lookup("java:comp/ORB"), SJEJndiUtil.lookupORB());

        // Once the binding is removed, lookupUserTransaction throws instead of returning a stale
        // object.
        ic.unbind("java:comp/UserTransaction");
        assertThrows(SJEComponentException.class, SJEJndiUtil::lookupUserTransaction);
    }

    @Test
    void subContextsAndTheirObjects() throws Exception {
        Context sje = SJEJndiUtil.getSubContext(SJEJndiUtil.getInitialContext(), "sje");
        assertEquals("value", SJEJndiUtil.getJNDIObject(sje, "name", String.class));
        SJEComponentException e = assertThrows(SJEComponentException.class, () -> SJEJndiUtil.getSubContext(sje, "missing"));
        assertTrue(e.getMessage().startsWith("Failed to resolve sub-context: missing from context: "), e.getMessage());
        assertThrows(SJEComponentException.class, () -> SJEJndiUtil.getJNDIObject(sje, "missing", String.class));
    }

    @Test
    void dumpNamesTheContextAndReportsWhatCannotBeListed() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All three calls write to one stream. The first, with its last flag true, writes HTML: a
        // header ending in <br> and a <pre></pre> block with no line separator after it, so the
        // second header follows on the same line.
        SJEJndiUtil.dumpContext(null, "sje", out, false, true);
        SJEJndiUtil.dumpContext("memory://remote", "sje/name", out, false, false);
        // A name that cannot be listed produces an error line in the output rather than an
        // exception.
        SJEJndiUtil.dumpContext(null, "missing", out, false, false);
        String[] lines = out.toString().split(System.lineSeparator());
        assertEquals("Dumping JNDI sub-context: 'sje' of local container<br>", lines[0]);
        assertEquals("<pre></pre>Dumping JNDI sub-context: 'sje/name' of provider: memory://remote", lines[1]);
        assertEquals("Error: Sub-context: 'sje/name' is not a javax.naming.Context but a: java.lang.String", lines[2]);
        assertEquals("Dumping JNDI sub-context: 'missing' of local container", lines[3]);
        assertEquals("dumpContext: failed to list context: missing from local container", lines[4]);
    }

    @Test
    void urlKinds() {
        // Both the corbaname: and corbaloc: schemes count as CosNaming URLs.
        assertTrue(SJEJndiUtil.isCosNamingUrl("corbaname:iiop:h:2809"));
        assertTrue(SJEJndiUtil.isCosNamingUrl("corbaloc:iiop:h:2809"));
        assertFalse(SJEJndiUtil.isCosNamingUrl("ldap://h/"));
        assertFalse(SJEJndiUtil.isLDAPUrl("LDAP://h/"));
        assertFalse(SJEJndiUtil.isLDAPUrl(null));
        assertTrue(SJEJndiUtil.isJndiReferenceName("java:comp/env/jdbc/x"));
        assertThrows(IllegalArgumentException.class, () -> SJEJndiUtil.isJndiReferenceName(null));
    }
}
