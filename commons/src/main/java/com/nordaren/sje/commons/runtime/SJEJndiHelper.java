package com.nordaren.sje.commons.runtime;

import com.nordaren.sje.commons.environment.SJEStarnetEnvironment;
import com.nordaren.sje.commons.exception.SJEComponentRuntimeException;
import com.nordaren.sje.commons.util.SJEJndiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SJEJndiHelper {
    /**
     * The default InitialContextFactory for IBM WebSphere JNDI
     */
    public static final String DEFAULT_CTXT_FACTORY_IBM_WAS = "com.ibm.websphere.naming.WsnInitialContextFactory";
    /**
     * The default InitialContextFactory for Sun JNDI
     */
    public static final String DEFAULT_CTXT_FACTORY_SUN_JDK14 = "com.sun.jndi.cosnaming.CNCtxFactory";
    /**
     * The default protocol for a corbaloc-based IBM WebSphere JNDI bootstrap-url
     */
    public static final String JNDI_PROTOCOL_WAS = "corbaloc:iiop:";
    /**
     * The default protocol for a corbaname-based Sun JNDI bootstrap-url
     */
    public static final String JNDI_PROTOCOL_SUN = "corbaname:iiop:";
    /**
     * The default JNDI bootstrap port for WAS - for both server and nodeagent
     */
    public static final String DEFAULT_WAS_JNDI_PORT = "2809";
    /**
     * The default JNDI bootstrap port for WAS - for both server and nodeagent
     */
    public static final String DEFAULT_WAS_NODEAGENT_JNDI_PORT = "2809";
    /**
     * The SJE defined CORBA object key to reach the root of the JNDI tree of the application server
     */
    public static final String JNDI_OBJECT_KEY_APP_SERVER_ROOT = "/NameServiceServerRoot";
    /**
     * The SJE defined CORBA object key to reach the root of the JNDI tree of a WAS cell. In order to access an
     * application running in a cluster, the jndi url is built using this object key.
     */
    public static final String JNDI_OBJECT_KEY_CELL_ROOT = "/NameServiceCellRoot";
    /**
     * The SJE defined CORBA object for WAS clusters in the JNDI tree of a WAS cell. In order to access an
     * application running in a cluster, this part of the address is made part of the name/path for the jndi lookup.
     */
    public static final String JNDI_NAME_CLUSTER_ROOT = "#clusters";
    /**
     * The SJE defined CORBA object key to reach the persistent root of the JNDI tree of a WAS cell.
     */
    public static final String JNDI_OBJECT_KEY_CELL_PERSISTENT_ROOT = "/NameServiceCellPersistentRoot";
    /**
     * The default provider-url for the WebSphere JNDI impl
     */
    public static final String DEFAULT_PROVIDER_URL_WAS = JNDI_PROTOCOL_WAS + "localhost";
    /**
     * The default provider-url for subsystems not running in WAS
     */
    public static final String DEFAULT_PROVIDER_URL_NONWAS = SJEJndiHelper.JNDI_PROTOCOL_CORBALOC + "localhost"
                + ":" + DEFAULT_WAS_JNDI_PORT + JNDI_OBJECT_KEY_APP_SERVER_ROOT;

    /* S T A T I C S */
    private static final String JNDI_PROTOCOL_CORBANAME = "corbaname:iiop:";
    /**
     * This is a compile-time constant, so it is inlined into DEFAULT_PROVIDER_URL_NONWAS even
     * though it is declared after it.
     */
    private static final String JNDI_PROTOCOL_CORBALOC = "corbaloc:iiop:";
    /* true if the WebSphere version of JNDI implementation is used */
    private static boolean sIsWebSphereJndi = false;
    /**
     * The static block below calls init(), so these flags and the logger must stay declared above
     * it. Field initializers run in textual order, and a later "= false" would overwrite the
     * result of init().
     */
    private static boolean sIsInitialized = false;

    /**
     * The cell for the provider-url may be added within '{{' and '}}'.
     */
    private static final String CELL_START = "{{";
    private static final String CELL_END = "}}";

    /**
     * Log error message in case that the runtime environment is invalid.
     */
    private static final Logger log = LoggerFactory.getLogger(SJEJndiHelper.class);

    static {
        // check if WebSphere-specific InitialContextFactory is set,
        init();
    }

    /**
     * Private, just helper
     */
    private SJEJndiHelper() {
    }

    /**
     * Method for some initialization stuff
     */
    public static void init() {
        // Only the first call does any work; later calls, including explicit ones after class
        // loading, keep the first result.
        if (sIsInitialized) {
            return;
        }
        // Set before detection so that every early return below still leaves the class marked as
        // initialized.
        sIsInitialized = true;

        // 1. the system property `java.naming.factory.url.pkgs` identifies WAS' impl.
        // this has the priority
        String namingPkgs = System.getProperty("java.naming.factory.url.pkgs");
        // An URL package prefix starting with "com.ibm.ws" decides the result on its own; the
        // factory properties are then not consulted.
        if (namingPkgs != null && namingPkgs.startsWith("com.ibm.ws")) {
            log.debug("init: identified WebSphere naming impl by System property: {}={}",
                    Context.URL_PKG_PREFIXES, namingPkgs);
            sIsWebSphereJndi = true;
            return;
        }

        // 2. else try to check InitialContextFactory from `java.naming.factory.initial` property.
        // It can be set as well by Java client JNDI properties
        String ctxtFactory = null;
        String infoSource = null;

        // A system property takes precedence; jndi.properties is read only when the property is
        // absent.
        ctxtFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        if (ctxtFactory == null) {
            // 3. if not set, look for jndi.properties
            Properties props = new Properties();
            try (InputStream is = SJEJndiHelper.class.getClassLoader().getResourceAsStream("jndi.properties")) {
                if (is == null) {
                    // A missing jndi.properties, like a failed load below, defaults to WebSphere
                    // JNDI rather than non-WebSphere.
                    log.warn("init: \"jndi.properties\" file not present in classpath -> can't determine JNDI impl -> assuming it's a WebSphere JNDI impl!");
                    sIsWebSphereJndi = true;
                    return;
                }
                props.load(is);
            } catch (IOException e) {
                log.error("init: error loading \"jndi.properties\" -> can't determine JNDI impl -> assuming it's a WebSphere JNDI impl!", e);
                sIsWebSphereJndi = true;
                return;
            }
            ctxtFactory = props.getProperty(Context.INITIAL_CONTEXT_FACTORY);
            infoSource = "jndi.properties";
        } else {
            infoSource = "System property";
        }
        // A jndi.properties without the factory key gives null here, which counts as non-WebSphere
        // JNDI.
        sIsWebSphereJndi = ctxtFactory != null && ctxtFactory.startsWith("com.ibm.websphere.naming.WsnInitialContextFactory");
        log.debug("init: identified JNDI InitialContextFactory: {} from {}", ctxtFactory, infoSource);

    }

    /**
     * Returns <code>true</code> if the WebSphere version of JNDI is used.
     *
     * @return <code>true</code> if the WebSphere version of JNDI is used.
     */
    public static boolean isWebSphereJndi() {
        return sIsWebSphereJndi;
    }

    /**
     * Check whether the given provider URL is point a JNDI name space (and not just the server of a cluster's cell)
     *
     * @param aProviderUrl given provider URL to be checked
     * @return if the given provider URL is point a JNDI name space
     */
    public static boolean isClusterProviderUrl(String aProviderUrl) {
        // The check uses "> 0", so the cell-root key must be preceded by a host part; a URL
        // starting with it is not a cluster URL.
        return aProviderUrl != null && aProviderUrl.indexOf(SJEJndiHelper.JNDI_OBJECT_KEY_CELL_ROOT) > 0;
    }

    /**
     * This method builds the full jndi provider url for the jndi access.<p/>
     * <p/>
     * The given jndi server url (aGivenProviderUrl) consists of a server url and an optional cell name.<p/>
     * If the cell name is present then it is given within {{...}} e.g. {{SampleProdCell}}.<p/>
     * For a cluster-based jndi url the environment default provider-URL is used as base, see
     * {@link SJEStarnetEnvironment#getJndiProviderURL()}.<p/>
     * <b>Samples: </b>
     * <ul>
     * <li>Given: null.</li>
     * <li>WAS Expected: corbaloc:iiop:localhost</li>
     * <li>non WAS Expected: corbaloc:iiop:localhost:2809/NameServiceServerRoot</li>
     * </ul>
     * <ul><b>server-based jndi url</b>
     * <li>Given: jndiserver:28xx.</li>
     * <li>WAS Expected: corbaloc:iiop:jndiserver:28xx.</li>
     * <li>Other Expected: corbaloc:iiop:jndiserver:28xx/NameServiceServerRoot.</li>
     * </ul>
     * <ul><b>Cluster-based jndi url</b>
     * <li>Given: #clusters, environment default provider-URL: jndiserver:28xx.</li>
     * <li>Expected: corbaname:iiop:jndiserver:28xx/NameServiceCellRoot#clusters/&lt;applId&gt;AppCluster</li>
     * </ul>
     *
	 * @param aGivenProviderUrl
     *	the given Url. Could be null or a partial correct JNDI-url.
     *  The url migth contain a cell name.
	 * @param aApplId
	 *	The application id. Mandatory for clusters.
	 * @return the full qualified jndi Url.
	 * @throws SJEComponentRuntimeException
     *  throws error in case that there is no environment default provider-URL.
     *  this url is required to build cluster based jndi url
     */
    public static String getFullyQualifiedProviderUrl(String aGivenProviderUrl, String aApplId) throws SJEComponentRuntimeException {

        // a) check given url for cell name
        String cellName = getCellNameFromProviderUrl(aGivenProviderUrl);
        // If the URL held only the cell marker, e.g. "{{C}}", providerUrl becomes null and the
        // default URL below is used; the cell name is then dropped.
        String providerUrl = StringUtils.isNotBlank(cellName) ? removeCellFromProviderUrl(aGivenProviderUrl) : aGivenProviderUrl;

        // b) check null with whatever jndi backend is used
        String newProviderUrl = providerUrl;
        // Default URLs are used as they are; the steps below and prependJndiProtocol leave them
        // unchanged because they already carry a protocol.
        if (providerUrl == null) {
            newProviderUrl = sIsWebSphereJndi ? SJEJndiHelper.DEFAULT_PROVIDER_URL_WAS : SJEJndiHelper.DEFAULT_PROVIDER_URL_NONWAS;
        } else if (providerUrl.startsWith(JNDI_NAME_CLUSTER_ROOT)) {
            // c) cluster-based jndi url
            newProviderUrl = StringUtils.isNotBlank(cellName) ? SJEStarnetEnvironment.getJndiProviderURL(cellName) : SJEStarnetEnvironment.getJndiProviderURL();

            // Cluster URLs need an environment base URL; either getJndiProviderURL variant may
            // return null here.
            if (newProviderUrl == null) {
                throw SJEComponentRuntimeException.logError(new SJEComponentRuntimeException("environment default provider-URL is required to build WAS application-cluster provider-URL from: " + aGivenProviderUrl), log);
            } else {
                // An environment URL that already carries a name part is cut at '#', keeping its
                // object key, so the given "#clusters..." can be appended.
                if (newProviderUrl.indexOf('#') > 0) {
                    newProviderUrl = newProviderUrl.substring(0, newProviderUrl.indexOf('#'));
                } else if (newProviderUrl.indexOf(JNDI_OBJECT_KEY_CELL_ROOT) < 0) {
                    if (newProviderUrl.indexOf(JNDI_OBJECT_KEY_APP_SERVER_ROOT) > 0) {
                        log.warn("getFullyQualifiedProviderUrl: environment default provider-URL identifies an app-server (not a cell) namespace root: {}", newProviderUrl);
                        newProviderUrl = newProviderUrl.substring(0, newProviderUrl.indexOf(JNDI_OBJECT_KEY_APP_SERVER_ROOT));
                    }
                    newProviderUrl += JNDI_OBJECT_KEY_CELL_ROOT;
                }
            }

            // Example: given "#clusters", base "h:2809" and applId "X" give
            // "h:2809/NameServiceCellRoot#clusters/XAppCluster", later prefixed with
            // "corbaname:iiop:".
            newProviderUrl += providerUrl;

            // An application id is needed only when no "AppCluster" segment is present yet in the
            // base or the given part.
            if (newProviderUrl.indexOf("AppCluster") < 0){
                if (aApplId == null){
                    throw new IllegalArgumentException("application-id is required to build WAS application-cluster provider-URL from: " + providerUrl);
                }
                newProviderUrl += "/" + aApplId + "AppCluster";
            }


        } else {
            // d) given jndi url doesn't start with the cluster root

            //  d.1: cluster based
            boolean isAppClusterUrl = providerUrl.indexOf(JNDI_OBJECT_KEY_CELL_ROOT) > 0;
            if (isAppClusterUrl) {
                // A cell-root URL that already has a name part after the key is passed on
                // unchanged apart from the protocol.
                if (providerUrl.endsWith(JNDI_OBJECT_KEY_CELL_ROOT)) {
                    if (aApplId == null) {
                        throw new IllegalArgumentException("application-id is required to build WAS application-cluster provider-URL");
                    }
                    newProviderUrl += JNDI_NAME_CLUSTER_ROOT + "/" + aApplId + "AppCluster";
                }
            } else {
                //  d.2.: server based
                // non-WebSphere JNDI impl; check IIOP port and object key
                if (!isWebSphereJndi()) {
                    // With WebSphere JNDI a server-based URL gets neither port nor object key;
                    // only the protocol is added.
                    String objectKey = JNDI_OBJECT_KEY_APP_SERVER_ROOT;
                    if (providerUrl.indexOf(JNDI_OBJECT_KEY_APP_SERVER_ROOT) > 0) {
                        objectKey = "";
                    }

                    /*
                       Check whether the port and/or objectKey is missing. Samples:
                        1.                  NameServiceServerRoot
                        2. localhost:       NameServiceServerRoot
                        3. localhost:2809   NameServiceServerRoot
                        4. localhost:2810
                     */
                    int n = 0;
                    int i;
                    // Counts the colons in the URL. Examples: "localhost:2810" gives 1,
                    // "corbaloc:iiop:h:2810" gives 3, "corbaloc:iiop:h" gives 2.
                    for (String sub = providerUrl; (i = sub.indexOf(':')) >= 0; sub = sub.substring(i + 1)) {
                        n++;
                    }

                    boolean hasProtocol = providerUrl.startsWith("corba") ;
                    // Two colons belong to the protocol, so more than two means a port is present.
                    // Example: "localhost" becomes "localhost:2809/NameServiceServerRoot".
                    if ((hasProtocol && n > 2) || (n == 1)) {
                        // protocol and port present - only add objectKey
                        newProviderUrl += objectKey;
                    } else {
                        // add default port and objectKey
                        newProviderUrl += ":" + SJEJndiHelper.DEFAULT_WAS_JNDI_PORT + objectKey;
                    }
                }
            }
        }

        // e) add jndi url protocol if required
        newProviderUrl = prependJndiProtocol(newProviderUrl);

        // Result always carries a corba protocol unless it is an LDAP URL.
        return newProviderUrl;
    }

    /**
     * Adds the cell information to the given server side provider-URL. Cell information is encoded with {{cell}}<p>
     * <b>Samples</b>
     * <dl>
     * <dt>1.</dt><dd>aProviderUrl: "corbaloc:iiop:jndihost.example:2810"; aCellName: SampleDevCell =>
     *                       "{{SampleDevCell}}corbaloc:iiop:jndihost.example:2810"</dd>
     * <dt>2.</dt><dd>aProviderUrl: null; aCellName: SampleDevCell =>
     *                       "{{SampleDevCell}}"</dd>
     * </dl>
     *
     * @param aProviderUrl the given provider-URL
     * @param aCellName    the cell-name to be added
     * @return the provider-URL prefixed with the cell information
     */
    public static String addCellToProviderUrl(String aProviderUrl, String aCellName) {
        // An existing cell marker is kept and aCellName is ignored, so a URL never carries two
        // cells.
        if (aProviderUrl != null && aProviderUrl.indexOf(SJEJndiHelper.CELL_START) >= 0) {
            log.warn("addCellToProviderUrl: cell information already present. Ignore it.");
            return aProviderUrl;
        }
        StringBuffer temp = new StringBuffer(SJEJndiHelper.CELL_START);
        temp.append(aCellName).append(SJEJndiHelper.CELL_END).append(aProviderUrl != null ? aProviderUrl : "");
        return temp.toString();
    }

    /**
     * This method tries to remove the cell information from the given jndi url.
     * Note: If the given jndi url consists <b>only</b> of the cell information
     * then <code>null</code> will be returned. This means that the given jndi url is
     * a puer cell api url. And this api will than not be used in the jndi env.
     *
     * @param aProviderUrl the jndi url with or without cell
     * @return a jndi url without any cell or <code>null</code>
     */
    public static String removeCellFromProviderUrl(String aProviderUrl) {
        if (StringUtils.isBlank(aProviderUrl)) {
            return null;
        }
        String providerUrl = aProviderUrl;
        String cellName = getCellNameFromProviderUrl(aProviderUrl);
        if (StringUtils.isNotBlank(cellName)) {
            // Only the first "{{cell}}" occurrence is removed. A "{{" without a closing "}}"
            // yields no cell name, so the URL is returned unchanged.
            providerUrl = StringUtils.replaceOnce(aProviderUrl, CELL_START + cellName + CELL_END, "");
        }
        // A URL that consisted only of the cell marker, or of blanks, becomes null, which callers
        // treat as "use the default URL".
        return StringUtils.isBlank(providerUrl) ? null : providerUrl;
    }

    /**
     * This method tries to extract the cell information from
     * the given jndi-url.
     *
     * @param aProviderUrl the url to be checked for the cell information
     * @return the pure cell name (without doublke curly brackets), or
     *         <code>null</code> when no cell information can be found
     */
    public static String getCellNameFromProviderUrl(String aProviderUrl) {
        if (aProviderUrl != null && aProviderUrl.indexOf(SJEJndiHelper.CELL_START) >= 0) {
            // Returns null when "}}" does not follow "{{", and an empty string for "{{}}"; callers
            // check isNotBlank, so both mean "no cell".
            return StringUtils.substringBetween(aProviderUrl, CELL_START, CELL_END);
        }
        return null;
    }

    /**
     * Returns the bootstrap URL for the configuration.
     * An LDAP URL is returned unchanged. For <code>null</code> the default provider-URL
     * of the used JNDI implementation is returned. Otherwise the JNDI protocol is prepended
     * if required and "/NameServiceCellPersistentRoot" is appended if not yet present.
     *
     * @param aGivenProviderUrl bootstrap URL without or with protocol and object key
     * @return the fully qualified bootstrap URL
     */
    public static String getFullyQualifiedConfigBootstrapProviderUrl(String aGivenProviderUrl) {
        if (SJEJndiUtil.isLDAPUrl(aGivenProviderUrl)) {
            return aGivenProviderUrl;
        }
        String providerUrl = aGivenProviderUrl;
        if (aGivenProviderUrl == null) {
            // Default URLs are returned without the persistent-root key appended.
            providerUrl = isWebSphereJndi() ? SJEJndiHelper.DEFAULT_PROVIDER_URL_WAS : SJEJndiHelper.DEFAULT_PROVIDER_URL_NONWAS;
        } else {
            // prepend appropriate jndi url protocol (corbaloc/corbaname)
            providerUrl = SJEJndiHelper.prependJndiProtocol(providerUrl);
            // Example: "h:2809" becomes "corbaloc:iiop:h:2809/NameServiceCellPersistentRoot"; an
            // URL already holding the key only gets the protocol.
            if (providerUrl.indexOf("/NameServiceCellPersistentRoot") < 0) {
                providerUrl += "/NameServiceCellPersistentRoot";
            }
        }
        return providerUrl;
    }

    /**
     * Checks if the given provide URL contains a protocol prefix (the URL pattern
     * "&lt;protocol&gt;:iiop:&lt;host&gt;:port").
     * If not, prepend it with
     * the protocol "corbaname" for cell root URLs and "corbaloc" otherwise.
     *
     * @param aProviderUrl bootstrap URL in a simple form: localhost:2809, for example
     * @return URL with a proper prefix
     */
    public static String prependJndiProtocol(String aProviderUrl) {
        // aProviderUrl must not be null. A cell-root key at position 0 does not count, so such a
        // URL gets corbaloc.
        boolean isAppClusterUrl = aProviderUrl.indexOf(JNDI_OBJECT_KEY_CELL_ROOT) > 0;
        String protocol = isAppClusterUrl ? JNDI_PROTOCOL_CORBANAME : JNDI_PROTOCOL_CORBALOC;
        return prependJndiProtocol(aProviderUrl, protocol);
    }

    public static String prependJndiProtocol(String aProviderUrl, String aProtocol) {

        if (SJEJndiUtil.isLDAPUrl(aProviderUrl)) {
            return aProviderUrl;
        }

        // check if protocol is present
        if (!aProviderUrl.startsWith("corba")) {
            // Any URL not starting with "corba" is taken to have no protocol. Example: "h:2809"
            // becomes "corbaloc:iiop:h:2809".
            return aProtocol + aProviderUrl;
        }
        // protocol present -> check if correct protocol
        if (aProviderUrl.startsWith(aProtocol)) {
            // everythink seems to be ok
            return aProviderUrl;
        }
        // wrong protocol -> replace it
        String providerUrl = aProviderUrl;
        int nparts = 0;
        // Drops at most the first two colon-separated parts, i.e. "corbaloc:iiop:". Example:
        // "corbaloc:iiop:h:2809" with corbaname becomes "corbaname:iiop:h:2809".
        for (int idx = providerUrl.indexOf(':'); idx >= 0 && nparts < 2; idx = providerUrl.indexOf(':'), nparts++) {
            providerUrl = providerUrl.substring(idx + 1);
        }
        return aProtocol + providerUrl;
    }

    /**
     * Logs information about the JNDI implementation in use.
     */
    static void logEnvironmentInfo() {
        log.info(">>>-------------------------------------------------------");
        log.info(">>> JNDI info:");
        log.info(">>>   Is WebSphere JNDI        = {}", isWebSphereJndi());
        log.info(">>>-------------------------------------------------------");
    }

    /**
     * Initialize for unit tests. <code>true</code> if the WebSphere JNDI implementation is used.
     *
     * @param aIsWebSphereJndi <code>true</code> if the WebSphere JNDI implementation is used
     */
    static void initForUnitTest(boolean aIsWebSphereJndi) {
        // Overrides the detected value but leaves sIsInitialized as is, so a later init() call
        // does not restore detection.
        sIsWebSphereJndi = aIsWebSphereJndi;
    }
}
