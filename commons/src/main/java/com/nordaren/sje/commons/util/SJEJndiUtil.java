package com.nordaren.sje.commons.util;

import com.nordaren.sje.commons.exception.SJEComponentException;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.cci.ConnectionFactory;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.omg.CORBA.ORB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for Jndi lookups and creation of InitialContext. 
 */
public class SJEJndiUtil {

    /**
     * The Java SJE InitialContext used by operations that do not specify
     * an explicit provider-URL in their <code>InitialContext</code> needs.
     * This context is initialized on first use of {@link #getInitialContext()}
     * or {@link #testLookupInitialContext()}.
     */
    private static volatile InitialContext sInitialContext = null;
    
    /**
     * Cache of objects found by local lookups, keyed by their JNDI name.
     * Reference names are never put into this cache.
     */
    private static Map<String, Object>  sJndiObjectCache = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * All JNDI names containing this prefix are "Reference Names" and are not
     * cached.
     */
    private static final String JNDI_REFERENCE_PREFIX = "java:comp/env";

    /**
     * Our Logger instance.
     */
    private static final Logger log = LoggerFactory.getLogger(SJEJndiUtil.class);

    /**
     * The Java name of the ORB within EARable applications.
     */
    public static final String ORB_NAME = "java:comp/ORB";
    /**
     * The name of the Java Transaction API {@link javax.transaction.UserTransaction} 
     * within EARable applications.
     */
    public static final String USER_TRANSACTION_NAME = "java:comp/UserTransaction";
    /**
     * The global name of the Java Transaction API {@link javax.transaction.UserTransaction} 
     * within EARable applications.
     */
    public static final String GLOBAL_USER_TRANSACTION_NAME = "java:global/UserTransaction";

    /**
     * The JVM standard for the com.sun LDAP InitialContext factory.
     */
    public static final String LDAP_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    
    /**
     * Hidden constructor since this class is static-only.
     */
    private SJEJndiUtil() {}

// ------------------------- LOOKUP methods --------------------------------
    
    /**
     * Lookup the specified Java naming service object using this JVM's local
     * Container settings.
     * Normally used to lookup java:... names.
     * <br>
     * <b>Caching:</b> implemented, except for reference names
     * (names containing <em>java:comp/env</em>).
     * 
     * @param aJndiName the <em>java:...</em> naming service name of the object
     * @return an instance of a Java object; a performance optimized cast to
     *          the object type is necesary since this method returns
     *          <code>Java.lang.Object</code>
     * @throws SJEComponentException if the JNDI object could not be retrieved
     */
    public static Object lookup( String aJndiName)
            throws SJEComponentException {
        Object      object = null;

        // reference names are not cached
        boolean cachingAllowed = !isJndiReferenceName( aJndiName);

        // Names containing java:comp/env are resolved per component by the container, so they
        // bypass the cache on both read and write. Every other name is served from
        // sJndiObjectCache after its first successful lookup.
        if( cachingAllowed) {
            object = sJndiObjectCache.get( aJndiName);
        }
        // A null from the cache means either a miss or a name that is never cached. Both fall
        // through to the container, so a name bound to null is looked up again on every call.
        if( object == null) {
            // not found in local cache, lookup object in Container
            try {
                // On first use getInitialContext() can throw SJEComponentException. That passes
                // through as is; only a NamingException from the lookup itself is wrapped below.
                object = getInitialContext().lookup( aJndiName);
                // if no exception is thrown then cache object found
                if( cachingAllowed) {
                    // The cache is written only after a successful lookup, so a failing name is
                    // retried on the next call. Two threads missing at once both look up, and the
                    // last put wins.
                    sJndiObjectCache.put( aJndiName, object);
                }
            }
            catch( NamingException nex) {
                String message = "Error looking up JNDI name: " + aJndiName;
                // The cause is logged at DEBUG only; the caller gets it inside the thrown
                // exception.
                log.debug( message, nex);
                throw new SJEComponentException( message, nex);
            }
        }
        return object;
    }
    
    /**
     * Lookup the specified Java naming service object using this JVM's local
     * Container settings and narrow the resulting object to the specified
     * type.
     * <br>
     * <b>Caching:</b> implemented, except for reference names
     * (names containing <em>java:comp/env</em>).
     * 
     * @param aJndiName the <em>java:...</em> naming service name of the object
     * @param aTypeToNarrowTo the type to narrow the found object to
     * @return an instance of a Java object
     * @throws SJEComponentException if the JNDI object could not be retrieved
     *              or the object could not be narrowed
     */
    @NotNull
    public static Object lookup( String aJndiName, Class aTypeToNarrowTo)
            throws SJEComponentException {
        // For cacheable names this returns the raw cached object, and narrowing is repeated on
        // every call. The cache entry is shared by callers that narrow to different types.
        Object object = lookup( aJndiName);
        
        try {
            // narrow throws ClassCastException when the object is not of the requested type.
            // Lookup failures have already surfaced as SJEComponentException above.
            object = PortableRemoteObject.narrow( object, aTypeToNarrowTo);
        }
        catch( java.lang.ClassCastException ccx) {
            throw SJEComponentException.logError( new SJEComponentException(
                "Error narrowing: " + aJndiName + " to: " + aTypeToNarrowTo.getName(),
                ccx), log);
        }
        return object;
    }

    /**
     * Lookup the given name remotely on the provider specified by the given URL
     * and narrow any resulting object to the given type. A convenient short-cut 
     * for constructing a local InitialContext and calling InitialContext.lookup().
     * Note that caching is not implemented for remote lookups. 
     *
     * @param   aProviderUrl the provider URL; if null the local Container is used
     * @param   aJndiName     must not be null
     * @param   aTypeToNarrowTo must not be null
     * @return  the found object
     * @throws  SJEComponentException if some error occurs during the lookup
     */
    public static Object lookup( String aProviderUrl, String aJndiName,
            Class aTypeToNarrowTo)
            throws SJEComponentException {
        // Remote variant: a new InitialContext per call and no caching. A null provider URL gives
        // a default-environment context from getInitialContext(String), not the shared
        // sInitialContext.
        Object object = null;
        try {
            object = getInitialContext( aProviderUrl).lookup( aJndiName);
            // Narrowing sits in the same try so that a ClassCastException gets its own message,
            // separate from a NamingException.
            object = PortableRemoteObject.narrow( object, aTypeToNarrowTo);
        }
        catch( javax.naming.NamingException nex) {
            throw SJEComponentException.logError( new SJEComponentException(
                    "Error looking up JNDI name: " + aJndiName,
                    nex), log);
        }
        catch( java.lang.ClassCastException ccx) {
            throw SJEComponentException.logError( new SJEComponentException(
                    "Error narrowing: " + aJndiName + " to: " + aTypeToNarrowTo.getName(),
                    ccx), log);
        }
        return object;
    }

    /**
     * Lookup the {@link #ORB_NAME ORB} for this local Container and return it.
     * 
     * @return the ORB for this Container
     * @throws SJEComponentException if any error occurs
     */
    public static ORB lookupORB() throws SJEComponentException {
        // java:comp/ORB holds no java:comp/env, so the ORB is fetched from the container once and
        // then served from sJndiObjectCache.
        return (ORB) lookup( ORB_NAME, ORB.class);
    }

    /**
     * Lookup the {@link #USER_TRANSACTION_NAME user transaction} from the
     * Container using this JVM's local InitialContext.
     * 
     * @return the user transaction
     * @throws SJEComponentException if any error occurs retrieving the
     *             user transaction from the Container; the full error
     *             is logged on the DEBUG Log level
     */
    @NotNull
    public static javax.transaction.UserTransaction lookupUserTransaction()
            throws SJEComponentException {

        javax.transaction.UserTransaction userTransaction = null;
        // try first within this JVM's local Container
        try {
            // This path asks the context directly and does not use sJndiObjectCache.
            userTransaction = (javax.transaction.UserTransaction) getInitialContext().lookup( 
                                                                    USER_TRANSACTION_NAME);
        } catch( NamingException nex) {
            // if lookup failed then re-bind the JNDI name
            try {
                getInitialContext().rebind( USER_TRANSACTION_NAME, userTransaction);
            } catch( NamingException nex2) {
                String message = "Rebind of " + USER_TRANSACTION_NAME + " failed ...";
                log.debug( message, nex2);
                throw new SJEComponentException( message, nex2);
            }
            // now try the new lookup a 2nd time
            try {
                userTransaction = (javax.transaction.UserTransaction) getInitialContext().lookup( 
                                                                        USER_TRANSACTION_NAME);
            } catch( NamingException nex3) {
                String message = "Error looking " + USER_TRANSACTION_NAME;
                log.debug( message, nex3);
                throw new SJEComponentException( message, nex3);
            }
        }
        // the re-bound name holds no user transaction
        if( userTransaction == null) {
            String message = "Error looking " + USER_TRANSACTION_NAME + ": nothing bound";
            log.debug( message);
            throw new SJEComponentException( message);
        }
        return userTransaction;
    }
    
    /**
     * Convenience method for looking up <em>JDBC DataSource</em> object instances
     * from a Container using this JVM's local InitialContext.
     * <p>    
     * DataSources within Java Enterprise Applications are defined within the 
     * application's context using a standardized reference name with the syntax:
     * <i>java:comp/env/jdbc/&lt;name&gt;</i>.
     * 
     * @param aConnectionId the bare DataSource <em>Connection-Id</em> as it is configured
     *          within the application deployment descriptor. The string will have 'java:comp/env/jdbc/' 
     *          prepended unless it already starts with 'java:comp/env'.
     * @return the DataSource found within the local Container
     * @throws SJEComponentException if the lookup failed, or if the object found
     *          cannot be narrowed to a DataSource
     */
    public static DataSource lookupDataSource( String aConnectionId)
            throws SJEComponentException {

        // aConnectionId must not be null, since startsWith throws NullPointerException. Example:
        // "MyDB" becomes "java:comp/env/jdbc/MyDB"; "java:comp/env/jdbc/MyDB" is kept as given.
        String jndiName = aConnectionId;

        // add standard enterprise application reference prefix otherwise
        if( !aConnectionId.startsWith( JNDI_REFERENCE_PREFIX)) {
            jndiName = JNDI_REFERENCE_PREFIX + "/jdbc/" + aConnectionId;
        }
        
        // Both branches produce a name containing java:comp/env, so DataSources are never cached
        // and each call asks the container.
        return (DataSource) lookup( jndiName, DataSource.class);
    }

    /**
     * Convenience method for looking up <em>JCA ConnectionFactory</em> object instances
     * from a Container using this JVM's local InitialContext. This method is specifically
     * used for JCA Connector implementing a Connection-Factory and a Connection. This
     * is being checked by the returned type explicitly.
     * 
     * @param aTxId the bare CICS transaction-id for which the JCA Connection is needed;
     *              this is used to construct the JNDI name of the JCA ConnectionFactory object
     * @return the JCA ConnectionFactory found within the local Container
     * @throws SJEComponentException if the lookup failed, or if the object found
     *          cannot be narrowed to a JCA ConnectionFactory
     */
    @NotNull
    public static ConnectionFactory lookupCCIConnectionFactory( String aTxId)
            throws SJEComponentException {

        // Example: transaction id "ABCD" gives "eis/ctg/ABCD". This name is cacheable, so the
        // factory is looked up once. A null id becomes "eis/ctg/null" rather than an exception.
        String jndiName = "eis/ctg/" + aTxId;
        
        return (ConnectionFactory) lookup( jndiName, ConnectionFactory.class);
    }

// ----------------------- TEST LOOKUP versions --------------------------------
    
    /**
     * Lookup the specified Java naming service object using this JVM's local
     * Container settings. If the object is not found or the InitialContext
     * construction fails return null.
     * Normally used to lookup java:... names.
     * <br>
     * <b>Caching:</b> implemented, except for reference names
     * (names containing <em>java:comp/env</em>).
     * 
     * @param aJndiName the <em>java:...</em> naming service name of the object
     * @return an instance of a Java object or null if none found; a performance 
     *          optimized cast to the expected object type is necessary since 
     *          this method returns <code>Java.lang.Object</code> type
     */
    @Nullable
    public static Object testLookup( String aJndiName) {
        // Lookup failures end in null instead of an exception. A null name still throws
        // IllegalArgumentException, because the reference-name check runs before the try.
        Object      object = null;

        // reference names are not cached
        boolean cachingAllowed = !isJndiReferenceName( aJndiName);

        // first check if we've found it before
        if( cachingAllowed)
            object = sJndiObjectCache.get( aJndiName);

        // A cache hit returns without touching the naming context at all.
        if( object != null)
            return object;
        
        try {
            // make sure we know who we are talking to
            InitialContext ic = testLookupInitialContext();
            // testLookupInitialContext() builds the shared context without throwing, and null
            // means it could not be built. Once it returns non-null, sInitialContext is set, so
            // getInitialContext() below returns that same context.
            if( ic == null) {
                return null;
            }

            // not found in local cache, lookup object in Container
            object = getInitialContext().lookup( aJndiName);
            
            // if no exception is thrown then cache object found
            if( cachingAllowed) 
                sJndiObjectCache.put( aJndiName, object);
            
        }
        catch( Exception ex) {
            // Catching Exception also swallows runtime failures, so a missing name and a broken
            // context look the same to the caller.
            return null;
        }
        
        return object;
    }
    
    /**
     * Lookup the specified Java naming service object using this JVM's local
     * Container settings and narrow the resulting object to the specified
     * type. If any errors the occur during the lookup then return null.
     * <br>
     * <b>Caching:</b> implemented, except for reference names
     * (names containing <em>java:comp/env</em>).
     * 
     * @param aJndiName the <em>java:...</em> naming service name of the object
     * @param aTypeToNarrowTo the type to narrow the found object to
     * @return an instance of a Java object or null if none found
     */
    @Nullable
    public static Object testLookup( @Nullable String aJndiName, 
                                     @NotNull Class aTypeToNarrowTo) {
        
        // A null aJndiName reaches isJndiReferenceName through this call and throws
        // IllegalArgumentException.
        Object  object = testLookup( aJndiName);
        if( object != null) {
            try {
                object = PortableRemoteObject.narrow( object, aTypeToNarrowTo);
            }
            catch( java.lang.ClassCastException ccx) {
                // A type mismatch is reported the same way as a missing name: null.
                object = null;
            }
        }
        
        return object;
    }

    /**
     * Lookup the given name remotely on the provider specified by the given URL
     * and return the found object or null if not found. A convenient short-cut 
     * for constructing a local InitialContext and calling InitialContext.lookup().
     * Note that caching is not implemented for remote lookups. 
     * 
     * @param   aProviderUrl must not be null
     * @param   aJndiName     must not be null
     * @return  the found object or null if no such object exists
     */
    public static Object testLookup( String aProviderUrl, String aJndiName) {

        Object object = null;
        
        // A fresh context per call, never cached. A null provider URL gives a default-environment
        // context, and a null result skips the lookup.
        Context ctxt = testGetInitialContext( aProviderUrl);
        if( ctxt != null) {
            try {
                object = ctxt.lookup( aJndiName);
            } catch( Exception ex) {
                object = null;
            }
        }
        
        return object;
    }

    /**
     * Lookup the given name remotely on the provider specified by the given URL
     * and narrow any resulting object to the given type. A convenient short-cut 
     * for constructing a local InitialContext and calling InitialContext.lookup().
     * Note that caching is not implemented for remote lookups. 
     *
     * @param   aProviderUrl must not be null
     * @param   aJndiName     must not be null
     * @param   aTypeToNarrowTo must not be null
     * @return  the found object or null if no such object exists or it cannot
     *          be narrowed
     */
    public static Object testLookup( String aProviderUrl, String aJndiName,
            Class aTypeToNarrowTo) {
        
        Object object = testLookup( aProviderUrl, aJndiName);
        if( object != null) {
            try {
                object = PortableRemoteObject.narrow( object, aTypeToNarrowTo);
            }
            catch( java.lang.ClassCastException ccx) {
                object = null;
            }
        }
        
        return object;
    }

    /**
     * Lookup the given name remotely on the provider specified by the given InitialContext.
     * and return the found object or null if not found. 
     * Note that caching is not implemented for remote lookups. 
     * 
     * @param   aContext must not be null
     * @param   aJndiName     must not be null
     * @return  the found object or null if it not exists
     */
    public static Object testLookup( Context aContext, String aJndiName) {

        Object object = null;
        
        try {
            // A null aContext raises NullPointerException inside the try; it is caught, so the
            // result is null.
            object = aContext.lookup( aJndiName);
        } catch( Exception ex) {
            object = null;
        }
        
        return object;
    }

    /**
     * Lookup the given name remotely on the provider specified by the given InitialContext
     * and narrow any resulting object to the given type. 
     * 
     * Note that caching is not implemented for remote lookups. 
     *
     * @param   aContext must not be null
     * @param   aJndiName     must not be null
     * @param   aTypeToNarrowTo must not be null
     * @return  the found object or null if not exists or it cannot be narrowed
     */
    public static Object testLookup( Context aContext, String aJndiName,
            Class aTypeToNarrowTo) {
        
        // A null result from the lookup is returned without narrowing.
        Object object = testLookup( aContext, aJndiName);
        if( object != null) {
            try {
                object = PortableRemoteObject.narrow( object, aTypeToNarrowTo);
            }
            catch( java.lang.ClassCastException ccx) {
                object = null;
            }
        }
        
        return object;
    }

    /**
     * Lookup the {@link #USER_TRANSACTION_NAME user transaction} from the
     * Container using this JVM's local InitialContext.
     * 
     * @return the user transaction or null if it cannot be found
     */
    public static javax.transaction.UserTransaction testLookupUserTransaction() {

        javax.transaction.UserTransaction userTransaction = null;
        // try first within this JVM's local Container
        try {
            // getInitialContext() can throw SJEComponentException on first use, hence its own
            // catch. Only that exception and NamingException are turned into null here.
            userTransaction = (javax.transaction.UserTransaction) getInitialContext().lookup( 
                                                                    USER_TRANSACTION_NAME);
        } catch( SJEComponentException ex) {
            return null;
            }
         catch( NamingException nex) {
            return null;
        }
        
        return userTransaction;
    }
    
// ------------------------- Context helper methods --------------------------------
    
    /**
     * Return an initial context to a local Container JNDI naming service.
     * Any exceptions will be wrapped in an {@link SJEComponentException}.
     * <p>
     * If the caller explicitly requests a <code>corbaname:</code> Lookup where
     * the request is expected to end up with a remote host, then it may be
     * necessary to refetch the Name Service reference and to clear any cached
     * objects. This can be done using the WebSphere extension settings defined
     * for client-side CORBA communication:
     * <ul>
     * <li><code>com.ibm.websphere.naming.jndicache.cacheobject</code> -- 
     *      set to value <code>cleared</code></li>
     * <li><code>com.ibm.websphere.naming.jndicache.excludeobject</code> -- 
     *      set to value <code>*</code></li>
     * </ul>
     *  
     * 
     * @return the intial context to a local Container naming service
     * @throws SJEComponentException if the initial context cannot be
     *          resolved
     */
    public static InitialContext getInitialContext() throws SJEComponentException {
        // The context is created lazily. The second check inside the class lock ensures concurrent
        // first callers build only one InitialContext; later calls return it without locking.
        if( sInitialContext == null) {
            synchronized( SJEJndiUtil.class) {
                if( sInitialContext == null) {
                    try {
                        // No environment is passed, so the context uses the JVM and container
                        // defaults such as jndi.properties and system properties.
                        sInitialContext = new InitialContext();
                    } catch( NamingException nex) {
                        // On failure sInitialContext stays null, so the next call tries again.
                        throw SJEComponentException.logError( new SJEComponentException(
                                "Error creating InitialContext", nex), log);
                    }
                }
            }
        }
        return sInitialContext;
    }
    
    /**
     * Return an initial context to a local Container JNDI naming service.
     * Any exceptions will cause this method to return null
     * 
     * @return the InitialContext to a local Container naming service or
     *          null if it cannot be constructed
     */
    public static InitialContext testLookupInitialContext() {
        // This shares sInitialContext and the class lock with getInitialContext(), so whichever
        // runs first creates the one context both use.
        if( sInitialContext == null) {
            synchronized( SJEJndiUtil.class) {
                if( sInitialContext == null) {
                    try {
                        sInitialContext = new InitialContext();                        
                    } catch( Exception nex) {
                        // Returning releases the lock and leaves sInitialContext null, so a later
                        // call retries.
                        return null;
                    }
                }
            }
        }
        return sInitialContext;
    }
    
    /**
     * Return a new initial context to a provider's JNDI naming service. If the
     * Provider-URL is null then a local Container's context is returned.
     * 
     * @param aProviderUrl the URL used to resolve the provider's JNDI naming
     *          service, or null for the local Container
     * @return the initial context
     * @throws SJEComponentException if the initial context cannot be
     *          resolved
     */
    public static InitialContext getInitialContext( String aProviderUrl)
            throws SJEComponentException {

        // A null Hashtable makes InitialContext use only the default environment. A non-null URL
        // always sets PROVIDER_URL.
        Hashtable props = null;
        if( aProviderUrl != null) {
            props = new Hashtable();
            props.put( javax.naming.Context.PROVIDER_URL, aProviderUrl);
            // propagate LDAP to Sun ldap
            if( aProviderUrl.startsWith( "ldap:")) {
                // Only a URL starting with lowercase "ldap:" gets LDAP_INITIAL_CONTEXT_FACTORY;
                // "LDAP:" or a corbaname: URL sets PROVIDER_URL alone.
                props.put( javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                        LDAP_INITIAL_CONTEXT_FACTORY);                
            }
        }
        try {
            // A new context on every call, not stored in sInitialContext. Nothing here keeps or
            // closes it, so it belongs to the caller.
            return new InitialContext( props);

        } catch( NamingException nex) {
            throw SJEComponentException.logError( new SJEComponentException(
                "Failed to resolve InitialContext for " +
                    ( aProviderUrl != null ? "provider-URL: " + aProviderUrl : "local container"),
                nex), log);
        }
    }
        
    /**
     * Return an initial context to a provider's JNDI naming service.
     * IBM WebSphere Application Server specific: the cached objects of the
     * InitialContext are cleared.
     * 
     * @param aProviderUrl the URL used to resolve the provider's JNDI naming
     *          service
     * @return the intial context to a provider naming service
     * @throws SJEComponentException if the initial context cannot be
     *          resolved
     */
    public static InitialContext getFlushedInitialContext( String aProviderUrl)
            throws SJEComponentException {

        // aProviderUrl must not be null: startsWith below throws NullPointerException, whereas
        // getInitialContext(String) accepts null.
        Hashtable props = new Hashtable();
        props.put( javax.naming.Context.PROVIDER_URL, aProviderUrl);
        // propagate LDAP to Sun ldap
        if( aProviderUrl.startsWith( "ldap:")) {
            props.put( javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                    LDAP_INITIAL_CONTEXT_FACTORY);                
        }
        // IBM WebSphere Application Server specific: clears the cached
        // objects of the InitialContext
        props.put( "com.ibm.websphere.naming.jndicache.cacheobject", "cleared");
        // The WebSphere cacheobject=cleared property is added for every provider type, including
        // ldap: URLs.
        try {
            return new InitialContext( props);
        } catch( NamingException nex) {
            throw SJEComponentException.logError( new SJEComponentException(
                    "Failed to resolve InitialContext for provider-URL: " +
                    aProviderUrl,
                nex), log);
        }
    }
    
    /**
     * Return an initial context to a provider's JNDI naming service. If the
     * Provider-URL is not given then a local Container's context is returned.
     * 
     * @param aProviderUrl the URL used to resolve the provider's JNDI naming
     *          service; if null then the local Container's default JNDI naming
     *          service binding is returned
     * @return the initial context to a provider naming service or null if the
     *          initial context cannot be resolved
     */
    @Nullable
    public static InitialContext testGetInitialContext( @Nullable String aProviderUrl) {

        // Builds the same environment as getInitialContext(String) but maps NamingException to
        // null. Runtime exceptions from the provider still propagate.
        Hashtable props = null;
        if( aProviderUrl != null) {
            props = new Hashtable();
            props.put( javax.naming.Context.PROVIDER_URL, aProviderUrl);
            // propagate LDAP to SUN ldap
            if( aProviderUrl.startsWith( "ldap:")) {
                props.put( javax.naming.Context.INITIAL_CONTEXT_FACTORY,
                        LDAP_INITIAL_CONTEXT_FACTORY);                
            }
        }
        try {
            return new InitialContext( props);

        } catch( NamingException nex) {
            return null;
        }
    }

    /**
     * Return the JNDI sub-context with the given name in the given JNDI context
     * as a {@link Context}. The looked up object is narrowed to Context.
     * <p>
     * This is a convenient short-cut for constructing a local sub-Context for 
     * calling <code>InitialContext.lookup()</code> a long string of names.
     * 
     * @param aContext the parent context as returned by a JNDI provider.
     * @param aSubContextName the name of the sub-context
     * @return the sub-context wrapper
     * @throws SJEComponentException if the sub-context cannot be resolved
     */
    public static Context getSubContext( Context aContext, String aSubContextName)
            throws SJEComponentException {
        
        try {
            Object subContext = aContext.lookup( aSubContextName);
            // A bound object that is not a Context makes narrow throw ClassCastException, which
            // reaches the caller unwrapped.
            return (Context) PortableRemoteObject.narrow( subContext, Context.class);
        } catch( NamingException nex) {
            throw SJEComponentException.logError( new SJEComponentException(
                    "Failed to resolve sub-context: " + aSubContextName +
                    " from context: " + aContext.toString(),
                nex), log);
        }
    }

    /**
     * Return the JNDI object with the given name in the given JNDI context
     * as a {@link Object} of the specified type.
     * 
     * @param aContext the context as returned by a JNDI provider.
     * @param aObjectName the name of the JNDI object to fetch
     * @param aExpectedObjectType the object type the returned object should
     *              be instance of. If this value is null then no 
     *              {@link PortableRemoteObject} narrowing will take place
     *              which may result in a ClassCastException higher up the call
     *              chain.
     * @return the found JNDI object, properly narrowed to the expected object type
     * @throws SJEComponentException if the JNDI object cannot be found
     */
    public static Object getJNDIObject( @NotNull Context aContext, @NotNull String aObjectName,
                                        @NotNull Class aExpectedObjectType)
        throws SJEComponentException {

        try {
            // With a null aExpectedObjectType the raw lookup result is returned without narrowing.
            // A ClassCastException from narrow is not wrapped.
            Object obj = aContext.lookup( aObjectName);

            // optional narrowing of the object to its expected class
            if( aExpectedObjectType == null)
                return obj;
            else
                return PortableRemoteObject.narrow( obj, aExpectedObjectType);
            
        }
        catch( NamingException nex) {
            // With no type given, the message shows "null" as the class.
            throw SJEComponentException.logError( new SJEComponentException(
                    "Failed to resolve object: " + aObjectName +
                    " of class: " + aExpectedObjectType +
                    " from context: " + aContext.toString(),
                nex), log);
        }
    }

// ----------------- debug helper -------------------------------------
    
    /**
     * Print a header for the given JNDI Context to System.out and resolve
     * the context; resolution errors are printed as well.
     * 
     * @param aProviderUrl the URL used to resolve the provider's JNDI naming
     *          service
     * @param aSubCtxtName the name of the sub-context; if
     *          this is null then the initial (root) context is used
     * @param aDetailed wether or not to include object details for each
     *          context entry listed
     */
    public static void dumpContext( String aProviderUrl, 
                                    String aSubCtxtName,
                                    boolean aDetailed)
    {
        // Output goes to System.out as plain text, because the five-argument form turns HTML off
        // when there is no stream.
        dumpContext( aProviderUrl, aSubCtxtName, null, aDetailed, false);
    }
    
    /**
     * Print a header for the given JNDI Context and resolve the context;
     * resolution errors are printed as well.
     * 
     * @param aProviderUrl the URL used to resolve the provider's JNDI naming
     *          service
     * @param aSubCtxtName the name of the sub-context; if
     *          this is null then the initial (root) context is used
     * @param aOutputStream the output stream to use; if null then System.out
     *          is used
     * @param aDetailed wether or not to include object details for each
     *          context entry listed
     * @param aWriteHTML use HTML tags for output formatting (only if
     *          aOutputStream is not null)
     */
    public static void dumpContext( @Nullable String aProviderUrl, 
                                    @Nullable String aSubCtxtName, 
                                    @Nullable OutputStream aOutputStream, 
                                    boolean aDetailed, boolean aWriteHTML) {
         
        PrintStream stream = null;
        // When writing to System.out, HTML is forced off, so aWriteHTML only affects
        // caller-supplied streams.
        if( aOutputStream == null) {
            stream      = System.out;
            aWriteHTML  = false;
        }
        else
            stream = new PrintStream( aOutputStream);
        
        String msg = "Dumping " +
            ( (aSubCtxtName == null) ? "InitialContext " : ( "JNDI sub-context: '" + aSubCtxtName + "'")) +
            " of " + ( ( aProviderUrl != null)  ? ( "provider: " + aProviderUrl)
                                                : "local container") +
            ( aWriteHTML ? "<br>" : "" );
        stream.println( msg);
        
        if( aWriteHTML)
            stream.print( "<pre>");
        
        try {
            Context     context;

            // Without a provider URL the shared sInitialContext is used; otherwise a new context
            // is built for this dump.
            if( aProviderUrl == null)
                context = getInitialContext();
            else
                context = getInitialContext( aProviderUrl);
            
            if( aSubCtxtName != null) {
                Object subCtxt = context.lookup( aSubCtxtName);
                // For a bound object that is not a Context, the message is printed and context
                // keeps the parent.
                if( subCtxt instanceof Context) {
                    context = (Context) subCtxt;
                }
                else {
                    stream.println( "Error: Sub-context: '" + aSubCtxtName +
                        "' is not a javax.naming.Context but a: " +
                        subCtxt.getClass().getName());
                }
            }
            
        } catch( Exception e) {
            // Every failure is printed to the stream rather than thrown. This includes a name
            // bound to null, where getClass() throws NullPointerException.
            stream.println( "dumpContext: failed to list context: " + aSubCtxtName +
               " from " + 
                   ( ( aProviderUrl != null) ? ( "provider: " + aProviderUrl) :
                                             "local container"));
            if( aWriteHTML)
                stream.print( "<pre>");
            e.printStackTrace( stream);
        }
        if( aWriteHTML) stream.print( "</pre>");
        // Flushed so the output is written out while the caller's stream stays open.
        stream.flush();
    }
    
    /**
     * Determine if the given <code>Java:</code> naming service name is
     * an Enterprise Application reference name - the name containing
     * <em>java:comp/env</em>.
     * 
     * @param aJndiName the JNDI name to check
     * @return true if this is a reference name
     * @throws IllegalArgumentException if the name is null
     */
    public static boolean isJndiReferenceName( @Nullable String aJndiName) {
        if( aJndiName == null)
            throw new IllegalArgumentException( "JNDI name is null");
        // This is a substring test, not a prefix test: "foo/java:comp/env/x" also counts as a
        // reference name and is never cached. The match is case-sensitive.
        return aJndiName.indexOf( JNDI_REFERENCE_PREFIX) >= 0;
    }
    
    /**
     * Determine if the provider URL denotes a COS Naming Service
     * using the <code>corbaname:</code> or <code>corbaloc:</code> scheme.
     * 
     * @param aProviderUrl the URL used to resolve the provider's JNDI naming
     *          service
     * @return true if the URL denotes a <code>corbaname:</code> or
     *          <code>corbaloc:</code> reference, false if not
     */
    public static boolean isCosNamingUrl( String aProviderUrl) {
        
        if( aProviderUrl == null)
            return false;
        // A case-sensitive prefix test; null gives false rather than an exception.
        return ( aProviderUrl.startsWith( "corbaname:") ||
                 aProviderUrl.startsWith( "corbaloc:"));
    }
    
    /**
     * Determine if the provider URL denotes a LDAP Naming Service
     * using the <code>ldap:</code> scheme.
     * 
     * @param aProviderUrl the URL used to resolve the provider's JNDI naming
     *          service
     * @return true if the URL denotes a LDAP naming service using
     *          the <code>ldap:</code> syntax, false if not
     */
    public static boolean isLDAPUrl( String aProviderUrl) {
        if( aProviderUrl == null)
            return false;
        // A case-sensitive prefix test: "LDAP:" gives false.
        return aProviderUrl.startsWith( "ldap:");
    } 
}
