package com.nordaren.sje.commons.runtime;

import com.nordaren.sje.commons.util.SJEJndiUtil;
import com.nordaren.sje.commons.util.SJEPropertiesUtil;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Information containing details about the environment the the JVM is running within: Web- or EJB-Container,
 * application on the host is run within, host info, whether a transaction is active.
 * <p/>
 * <ul>
 * <li>NOTE: WebSphere Client without ND extensions is considered to be J2EE Client.</li>
 * </ul>
 *
 */
public class SJERuntimeEnvironment {

    // Internal flags
    private static boolean sIsJ2EEContainer = false;
    private static boolean sIsWebContainer = false;
    private static boolean sIsEJBContainer = false;
    private static boolean sIsJavaClient = false;
    private static boolean sIsJ2EEClient = false;
    private static boolean sIsWebSphereContainer = false;

    @Nullable
    private static AppserverType serverType = null; //couldn't be detected
    @Nullable
    private static AppserverType clientType = null; //couldn't be detected

    private static String sHostName = "unknown";

    private static final Logger log = LoggerFactory.getLogger(SJERuntimeEnvironment.class);

    // Type of Websphere Container
    static final String WEBSPHERE_J2EE_SERVER_PROPERTY_WND = "com.ibm.ejs.jts.processType";
    static final String WEBSPHERE_J2EE_SERVER_PROPERTY = "wlp.process.type";
    private static final String WEBSPHERE_ND_SERVER_PROPERTY = "com.ibm.ejs.jts.processType";
    private static final String WEBSPHERE_J2EE_CLIENT_PROPERTY = "com.ibm.ws.container";

    /**
     * Flag, specifying whether the environment has already been initialized.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    private static final Lock lock = new ReentrantLock();

    static {
        // Detection runs once when the class loads, so the flags and types are set before any
        // getter can be called. Later explicit init() calls return early.
        SJERuntimeEnvironment.init();
    }

    /**
     * Do not instantiate from any other place.
     */
    private SJERuntimeEnvironment() {
        super();
    }


    public static void init() {
        final String fName = "init";

        log.debug("{}: entered;", fName);

        // Fast path without the lock. Once the flag is set, nothing is detected again for the life
        // of the class.
        if (sIsInitialized.get()) {
            log.debug("{}: already initialized, exiting", fName);
            return;
        }

        lock.lock();
        try {
            // Checked again under the lock: another thread may have finished init between the
            // first check and acquiring the lock.
            if (sIsInitialized.get()) {
                log.debug("{}: already initialized(post-lock), exiting", fName);
                return;
            }
            log.debug("{}: not initialized yet, proceeding", fName);

            try {
                // If the lookup throws, sHostName keeps its initial value "unknown".
                InetAddress address = InetAddress.getLocalHost();
                sHostName = address.getHostName();
            } catch (Exception e) {
                // The host name won't be determined; log and continue.
                log.error("Could not identify local host name", e);
            }

            if (sHostName == null) {
                log.error("Could not identify local host name: InetAddress.getLocalHost() returned null");
            }

            // Boolean.getBoolean is true only when the system property "<this class's full
            // name>.logSysProps" equals "true", ignoring case. It is false when the property is
            // absent.
            boolean logSysProps = Boolean.getBoolean(SJERuntimeEnvironment.class.getName() + ".logSysProps");
            if (logSysProps) {
                SJEPropertiesUtil.logProperties(System.getProperties(),
                        "==== Begin System Properties ====",
                        "===== End System Properties =====",
                        log);
            }

            log.debug("init: trying to detect serverType; current value is: {}", getAppserverType());
            AppserverType server = AppserverTypeDetector.getAppserverType();
            setAppserverType(server);

            // A detected server marks both WebSphere and J2EE container. The client flags stay
            // false, so isWebOrEJBContainer() becomes true.
            if (null != getAppserverType()) {
                // WebSphere Application Server Container detected
                log.debug("init: application server detected: {}; properties: sIsWebSphereContainer, sIsJ2EEContainer, !sIsJavaClient", getAppserverType());
                sIsWebSphereContainer = true;
                sIsJ2EEContainer = true;
            } else { // not found in container
                log.info("init: application server has not been detected; will detect java client type");
                // The client type is only looked for when no server was found. A null result
                // leaves clientType as it was, which is null on the first init.
                AppserverType client = AppserverTypeDetector.getClientType();
                if (null != client) {
                    SJERuntimeEnvironment.setClientTypeInternal(client);
                }

                String j2eeClient = System.getProperty(WEBSPHERE_J2EE_CLIENT_PROPERTY);
                log.debug("init: System property: {}={}", WEBSPHERE_J2EE_CLIENT_PROPERTY, j2eeClient);

                // equalsIgnoreCase(null) is false, so an absent property falls into the Java
                // client branch. A WebSphere client container leaves sIsJ2EEContainer false.
                if ("client".equalsIgnoreCase(j2eeClient)) {
                    log.debug("init: System property: {} present -> it's a WebSphere client container", WEBSPHERE_J2EE_CLIENT_PROPERTY);
                    sIsJ2EEClient = true;
                    sIsWebSphereContainer = true;
                } else {
                    log.debug("init: System property: {} not present -> it must be a Java client", WEBSPHERE_J2EE_CLIENT_PROPERTY);
                    sIsJavaClient = true;
                }
            }

            // Initialize the jndi helper at the end, because using jndi requires checking
            // the container
            SJEJndiHelper.init();


            log.debug("{}: setting sIsInitialized to true", fName);
            // Set only after SJEJndiHelper.init() succeeds. If any step throws, the flag stays
            // false, the finally block releases the lock, and the next init() call runs detection
            // again.
            sIsInitialized.set(true); //mark as initialized
            logEnvironmentInfo();
        } finally {
            lock.unlock();
        }
    }


    /**
     * This method should NEVER be used.
     * In cases if SJE can not detect client properly, please call enforceClientType(SJEClientTypeEnum clientType).
     *
     * @see SJERuntimeEnvironment#enforceClientType(SJEClientTypeEnum)
     * @deprecated {@link #enforceClientType(SJEClientTypeEnum)}
     */
    @Deprecated
    public static void setClientType(@NotNull SJEClientTypeEnum aClientType) {
        // The argument is ignored; this method only logs warnings and changes no state.
        log.warn("!!! Method setClientType deprecated; client should be detected automatically since SJE 3.1.2 and newer; to enforce client type please call enforceClientType(SJEClientTypeEnum clientType)");
        log.warn("!!! Please note that enforcing can cause failure in some EJB call scenarios; contact SJE development team for assistance if SJE can not detect your client properly");
    }

    /**
     * Should not be used in productive code, since SJE client detector should recognize client type properly.
     * In cases when it doesn't work, this method can be used to manually enforce client type.
     *
     * @param aClientType SJE client type
     */
    public static void enforceClientType(@NotNull SJEClientTypeEnum aClientType) {

        log.debug("set-client-type: setting to {}", aClientType);
        // This method does not take the init lock. It does not change sIsWebSphereContainer or
        // sIsInitialized, and a later init() call does not undo these settings.
        log.debug("set-client-type: previously detected serverType: {}, clientType: {}", getAppserverType(), getClientType());

        //reset
        sIsJ2EEContainer = false;
        sIsJavaClient = false;
        sIsJ2EEClient = false;
        setAppserverType(null);
        setClientTypeInternal(null);

        //and set back depending on type
        if (SJEClientTypeEnum.JAVA_CLIENT.equals(aClientType)) {
            sIsJavaClient = true;
        } else if (SJEClientTypeEnum.J2EE_CLIENT.equals(aClientType)) {
            sIsJ2EEClient = true;
            sIsJ2EEContainer = true;
        } else if (SJEClientTypeEnum.WLP_CLIENT.equals(aClientType)) {
            sIsJ2EEClient = true;
            sIsJ2EEContainer = true;
            setClientTypeInternal(AppserverType.WLP);
        } else if (SJEClientTypeEnum.WND_CLIENT.equals(aClientType)) {
            sIsJ2EEClient = true;
            sIsJ2EEContainer = true;
            setClientTypeInternal(AppserverType.WND);
        } else if (SJEClientTypeEnum.WEB.equals(aClientType)) {
            sIsJ2EEContainer = true;
        } else if (SJEClientTypeEnum.EJB.equals(aClientType)) {
            sIsJ2EEContainer = true;
        }
    }


    /**
     * If the JVM is running inside a J2EE container return true. This includes all AppserverType J2EE servers.
     *
     * @return flag indicating if the JVM is running inside a J2EE container.
     */
    public static boolean isJ2EEContainer() {
        return sIsJ2EEContainer;
    }

    public static boolean isWLPContainer() {
        return AppserverType.WLP.equals(getAppserverType());
    }

    public static boolean isWNDContainer() {
        return AppserverType.WND.equals(getAppserverType());
    }

    public static boolean isWLPClient() {
        return AppserverType.WLP.equals(getClientType());
    }

    public static boolean isWNDClient() {
        return AppserverType.WND.equals(getClientType());
    }


    /**
     * If the JVM is running inside a J2EE container return true.
     * This includes all AppserverType servers.
     *
     * @return flag indicating if the JVM is running inside a J2EE container not in client mode.
     */
    public static boolean isWebOrEJBContainer() {
        // Example: after enforceClientType(WLP_CLIENT), isJ2EEContainer() is true but this returns
        // false because isJ2EEClient() is true.
        return isJ2EEContainer() && !isJ2EEClient();
    }

    public static boolean isJavaClient() {
        return sIsJavaClient;
    }


    public static boolean isJ2EEClient() {
        return sIsJ2EEClient;
    }


    public static boolean isWebSphereContainer() {
        return sIsWebSphereContainer;
    }

    /**
     * Return type of Application Server where SJE is (is it WebSphere Liberty Profile?,
     * WebSphere Network Deployment?,...)
     * Return null if its not Application Server (could be java client)
     *
     * @return type of Application Server where SJE is
     */
    @Nullable
    public static AppserverType getAppserverType() {
        return SJERuntimeEnvironment.getServerType();
    }

    @Nullable
    private static AppserverType getServerType() {
        return SJERuntimeEnvironment.serverType;
    }

    private static void setAppserverType(@Nullable AppserverType type) {
        SJERuntimeEnvironment.serverType = type;
    }

    /**
     * Return type of java client application
     * Return null if its not java client application
     *
     * @return type of client application
     */
    @Nullable
    public static AppserverType getClientType() {
        return SJERuntimeEnvironment.clientType;
    }

    private static void setClientTypeInternal(@Nullable AppserverType type) {
        SJERuntimeEnvironment.clientType = type;
    }

    public static boolean isProductionHost() {
        // sHostName is only null if getHostName() returned null; "unknown" is not null and passes
        // this check.
        if (SJERuntimeEnvironment.sHostName == null) {
            log.error("isProductionHost: Host name is null, returning false");
            return false;
        }
        log.warn("isProductionHost: This method must no longer be used as it does not properly identify a production host");

        // Upper-casing makes the prefix test case-insensitive. Outside a J2EE container the result
        // is always false, whatever the host name.
        String hostName = SJERuntimeEnvironment.sHostName.toUpperCase();
        return (isJ2EEContainer() && !hostName.startsWith("CHR5"));
    }


    public static String getHostName() {
        return sHostName;
    }

    /**
     * Return true, if there is active bean managed transaction in current environment.
     *
     * @return flag indicating if an active bean managed transaction exists.
     */
    public static boolean isBMTTransaction() {
        // The result depends only on whether this lookup returns a non-null object.
        return SJEJndiUtil.testLookupUserTransaction() != null;
    }


    /**
     * Log the whole environment info as >>>=> INFO.
     */
    public static void logEnvironmentInfo() {
        // init() calls this while still holding the lock, after the initialized flag is set.
        log.info(">>>=================================================================================================");
        log.info(">>> Runtime Environment Info:");
        log.info(">>>   Host Name                = {}", SJERuntimeEnvironment.getHostName());
        log.info(">>>   Is J2EE Container        = {}", SJERuntimeEnvironment.isJ2EEContainer());
        log.info(">>>   Is WLP Container         = {}", SJERuntimeEnvironment.isWLPContainer());
        log.info(">>>   Is WND Container         = {}", SJERuntimeEnvironment.isWNDContainer());
        log.info(">>>   Is WLP Client            = {}", SJERuntimeEnvironment.isWLPClient());
        log.info(">>>   Is WND Client            = {}", SJERuntimeEnvironment.isWNDClient());
        log.info(">>>   Is Web or EJB Container  = {}", SJERuntimeEnvironment.isWebOrEJBContainer());
        log.info(">>>   Is J2EE Client           = {}", SJERuntimeEnvironment.isJ2EEClient());
        log.info(">>>   Is Java Client           = {}", SJERuntimeEnvironment.isJavaClient());
        log.info(">>>   Is WebSphere Container   = {}", SJERuntimeEnvironment.isWebSphereContainer());
        log.info(">>>   Is WebSphere JNDI        = {}", SJEJndiHelper.isWebSphereJndi());
        log.info(">>>   JVM Version              = {} ({})", System.getProperty("java.version"), System.getProperty("java.vm.info"));
        log.info(">>>=================================================================================================");
    }

}
