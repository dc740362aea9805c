package com.nordaren.sje.commons.environment;

import com.ibm.websphere.security.auth.WSSubject;
import com.nordaren.sje.commons.environment.config.SJEEnvironmentConfig;
import com.nordaren.sje.commons.exception.SJEComponentException;
import com.nordaren.sje.commons.runtime.AppserverType;
import com.nordaren.sje.commons.runtime.SJEJndiHelper;
import com.nordaren.sje.commons.runtime.SJERuntimeEnvironment;
import com.nordaren.sje.commons.util.SJEPropertiesUtil;
import com.nordaren.sje.commons.version.SJEVersionLogger;
import com.nordaren.sje.security.authent.TokenFactory;

import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SJE Runtime Environment management - provides access to static environment information and environment specific
 * settings.
 */
public class SJEStarnetEnvironment {

    private static final Logger log = LoggerFactory.getLogger(SJEStarnetEnvironment.class);

    private static volatile boolean sIsInitialized = false;
    private static String javaClientUserID = null;
    private static Properties sEnvironmentProperties = null;
    private static String sEnvironmentName = null;
    private static SJEEnvironmentTypeEnum sEnvironmentType = null;
    private static SJESecurityZoneEnum sSecurityZone = null;
    private static String sJndiProviderUrl = null;
    private static String sGSRServiceProviderUrl = null;
    private static String sGSAProviderUrl = null;
    private static String sApplicationId = null;
    private static Properties sApplicationProperties = null;
    private static String sEnvPropSource = null;
    private static boolean sProdHostValidated = false;
    private static boolean sProdHostValidationFailed = false;

    /* Error messages */
    private static final String ERROR_MUST_DEFINE_APP_ID = "Must specify the application-id either in method init(applId) or in file: sje-application.properties"
            + " using property: application.id";

    /**
     * Initialize the StarNet Environment.
     *
     * @throws SJEEnvironmentRuntimeException
     */
    public static void init() throws SJEEnvironmentRuntimeException {
        initializeOnce();
    }

    /**
     * Initialize the StarNet Environment with the provided application id - use this method to specify the
     * application ID programmatically instead of providing it from external, eg. by specifying the property
     * "application.id" in the sje-application.properties file, or using command line property arguments.<br/>
     * If the provided aApplicationId parameter is NULL, or if it is blank, then no application id argument is passed
     * on and the application id must be defined elsewhere.
     *
     * @param aApplicationId the application identifier
     * @throws SJEEnvironmentRuntimeException
     */
    public static void init(String aApplicationId) throws SJEEnvironmentRuntimeException {
        String[] args = new String[0];
        // A blank or null id passes no arguments, so the id must come from
        // sje-application.properties. Otherwise initialization throws.
        if (StringUtils.isNotBlank(aApplicationId)) {
            // This takes the "application.id=<id>" form that initApplicationProperties reads back
            // from the arguments.
            args = new String[] { "application.id" + "=" + aApplicationId };
        }
        initializeOnce(args);
    }

    /**
     * Initialize the StarNet Environment with the provided args. If the args do not contain an application id, then
     * it is taken from file: sje-application.properties - property: application.id
     *
     * @throws SJEEnvironmentRuntimeException
     */
    public static void init(@NotNull String[] aArgs) throws SJEEnvironmentRuntimeException {
        initializeOnce(aArgs);
    }

    /**
     * @return String containing human readable StarNet environment name
     * @throws SJEEnvironmentRuntimeException
     */
    public static String getEnvironmentName() throws SJEEnvironmentRuntimeException {
        initializeOnce();
        return sEnvironmentName;
    }

    /**
     * @return Enum constant indicating the StarNet environment type
     * @throws SJEEnvironmentRuntimeException
     */
    public static SJEEnvironmentTypeEnum getEnvironmentType() throws SJEEnvironmentRuntimeException {
        initializeOnce();
        return sEnvironmentType;
    }

    /**
     * @param aTypeEnum to check for - see {@link SJEEnvironmentTypeEnum} for valid values
     * @return {@code true} if environment type is the given type
     * @throws SJEEnvironmentRuntimeException
     */
    public static boolean isEnvironmentType(SJEEnvironmentTypeEnum aTypeEnum) throws SJEEnvironmentRuntimeException {
        initializeOnce();
        // Never null after successful initialization, because initEnvironmentType either assigns a
        // type or throws.
        return sEnvironmentType.equals(aTypeEnum);
    }

    /**
     * @return value of the environment property "sls.url"
     */
    public static String getSecureLoginServiceURL() throws SJEEnvironmentRuntimeException {
        return getEnvironmentProperty("sls.url");
    }

    /**
     * @return Enum constant indicating the StarNet security zone
     * @throws SJEEnvironmentRuntimeException
     */
    public static SJESecurityZoneEnum getSecurityZone() throws SJEEnvironmentRuntimeException {
        initializeOnce();
        return sSecurityZone;
    }

    /**
     * @return String containing the fully qualified value of environment property "sic.jndi-provider-url", or of its
     * cell specific variant if a cell is configured.
     * @throws SJEEnvironmentRuntimeException
     */
    public static String getJndiProviderURL() throws SJEEnvironmentRuntimeException {
        initializeOnce();
        return sJndiProviderUrl;
    }

    /**
     * Return the JNDI provider URL  for the provided cell Id.  If the provided cell ID does not have a specific
     * provider ID defined (for example in a development-environment, where we have no cell specific providers), then
     * the default url will be returned (same as {@code getJndiProviderURL()})
     *
     * @param aCellName for which the JNDI provider URL should be returned
     * @return the provider URL for the provided cell ID
     * @throws SJEEnvironmentRuntimeException
     */
    public static String getJndiProviderURL(String aCellName) throws SJEEnvironmentRuntimeException {
        initializeOnce();
        String cellName = (StringUtils.isNotBlank(aCellName)) ? aCellName.toUpperCase() : "";
        // The cell name is upper-cased for the key. A blank name gives
        // "cell..sic.jndi-provider-url", which normally does not exist, so the default is
        // returned. A cell-specific value is returned as stored, while the default has already
        // gone through getClusterProviderUrl.
        return sEnvironmentProperties.getProperty(
                "cell." + cellName + "." + "sic.jndi-provider-url",
                sJndiProviderUrl);
    }

    /**
     * Return the JNDI provider URL for the Athentication Services - this is the same location as the JndiProviderUrl,
     * but with "corbaname" replaced by "corbaloc" and stripped from the part starting with the first slash (/).
     * for example, the following value: <br>
     * corbaname:iiop:host.example:911/NameServiceServerRoot
     * <p> will be changed to:
     * <p>corbaloc:iiop:host.example:911
     *
     * @return the authentication URL for Java clients
     */
    public static String getJavaClientAuthURL() {
    	log.debug("### getJavaClientAuthURL...");

        initializeOnce();
        // switch to a corbaloc URL and drop the path part
        String authURL = getJndiProviderURL();
        log.debug("### getJndiProviderURL...done: {}", authURL);

        // Only the first "corbaname" is replaced. A URL without it keeps its scheme.
        authURL = StringUtils.replaceOnce(authURL, "corbaname", "corbaloc");

        // A slash at index 0 is not treated as a path start, so the URL is kept whole. With no
        // slash at all, the replaced URL is returned unchanged.
        int indexOfCluster = authURL.indexOf("/");
        authURL = (indexOfCluster > 0) ?
                authURL.substring(0, indexOfCluster) :
                authURL;
        log.debug("### authURL...done: {}", authURL);
        return authURL;
    }

    /**
     * @return String containing JNDI provider URL for Generic Service Registry.
     * It is taken from the environment property "sic.gsr.provider-url"; if that is not defined, the
     * JNDI provider URL (up to an optional '#') is used instead.
     *
     * @throws SJEEnvironmentRuntimeException
     */
    public static String getGSRProviderURL() throws SJEEnvironmentRuntimeException {
        initializeOnce();
        return sGSRServiceProviderUrl;
    }

    /**
     * @return String containing JNDI provider URL for Generic Service Access, i.e. the access to the external service.
     * It is derived from the environment property "sic.gsa.provider-url". If that property is not defined, then it
     * will return null, i.e. the local container is to be used.
     * <p/>
     * Thus, the following should be done to look up GSA from a client:
     * <pre class="copyable"><code>
     *  String url = SJEStarnetEnvironment.getGSAProviderURL();
     *  if (url != null) {
     *    properties.put( Context.PROVIDER_URL, url );
     *    ctx = new InitialContext(properties);
     *  } else {
     *    ctx = new InitialContext();
     *  }
     * </code></pre>
     */
    public static String getGSAProviderURL() throws SJEEnvironmentRuntimeException {
        initializeOnce();

        return sGSAProviderUrl;
    }

    /**
     * Set the user ID - only allowed once, and only when running in a Java client.
     *
     * @param userId
     * @throws SJEComponentException
     */
    public static void setUserId(String userId) throws SJEComponentException {
        if (SJERuntimeEnvironment.isJavaClient()) {
            // The id can be set only once. Setting null leaves it unset, so a later call may still
            // set it or getUserId may look it up.
            if (javaClientUserID == null) {
                javaClientUserID = userId;
            } else {
                throw new SJEComponentException("Cannot override user ID.");
            }
        } else {
            throw new SJEComponentException("Cannot set user ID unless running in Java client.");
        }
    }

    /**
     * @return the current user ID
     * @throws SJEComponentException
     */
    public static String getUserId() throws SJEComponentException {
        if (SJERuntimeEnvironment.isJavaClient()) {
            if (javaClientUserID == null) {
                try {
                    // A failed lookup caches "UNKNOWN", so TokenFactory is not asked again and
                    // setUserId can no longer set the id.
                    javaClientUserID = TokenFactory.getAuthenticatedUserID();
                } catch (Exception e) {
                    log.warn("WARNING, unable to retrieve authenticated user ID from TokenFactory: ", e);
                    javaClientUserID = "UNKNOWN";
                }
            }
            return javaClientUserID;
        } else if (SJERuntimeEnvironment.isWebSphereContainer()) {
            // Inside WebSphere the id is the current caller principal and is not cached.
            return WSSubject.getCallerPrincipal();
        } else {
            throw new SJEComponentException("getUserId() implemented for Java clients and Websphere container only.");
        }
    }

    /**
     * @return the alphanumeric string identifying current application, upper-cased.
     * <p>
     * NOTE: if a longer application id was provided, then only the
     * first 3 characters are used.
     * <p>
     * If no application Id is defined, an exception is thrown.
     * @throws SJEEnvironmentRuntimeException
     */
    public static String getApplicationId() throws SJEEnvironmentRuntimeException {

        initializeOnce();
        // Unreachable after a successful initialization, since determineApplicationId throws
        // instead of returning null.
        if (sApplicationId == null) {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException(ERROR_MUST_DEFINE_APP_ID), log);
        }

        return sApplicationId;
    }

    /**
     * @return Properties object populated with key/value entries read from environment specific properties file. Read
     * from file: "sje-environment.properties" for a development environment - see the {@link SJEEnvironmentConfig} class
     * description for the source of this information in non-development environments!
     * @throws SJEEnvironmentRuntimeException
     */
    public static Properties getEnvironmentProperties() throws SJEEnvironmentRuntimeException {
        initializeOnce();
        return sEnvironmentProperties;
    }

    /**
     * Filter k/v pairs in the environment properties for
     * specified group prefix.
     * <p>
     * For example, if passing in the group prefix "foo.bar", then all entries that start
     * with "foo.bar" will be selected and returned in a new Properties object.
     * <p>
     * If aCropGroupPrefix parameter is true, then the group prefix will be cropped from
     * all the matching entry's keys in the resulting properties. In the example, the entry
     * "foo.bar.xy" would be returned as "xy" if aCropGroupPrefix is true.
     *
     * @param aGroupPrefix     String to indicate that selected entries must start with this prefix
     * @param aCropGroupPrefix If true, then the group prefix is removed from the resulting entries - see above
     * @return Properties object containing the entries with keys starting with the provided prefix - see above
     * @throws SJEEnvironmentRuntimeException
     */
    @NotNull
    public static Properties getEnvironmentPropertyGroup(@NotNull String aGroupPrefix, boolean aCropGroupPrefix) throws SJEEnvironmentRuntimeException {
        initializeOnce();

        if (aCropGroupPrefix) {
            return SJEPropertiesUtil.filterOnCropKeyPrefix(sEnvironmentProperties, aGroupPrefix);
        } else {
            return SJEPropertiesUtil.filterOnPrefix(sEnvironmentProperties, aGroupPrefix);
        }
    }

    /**
     * @param aName Name of environment specific entry - see {@link SJEEnvironmentConstants} for available names.
     * @return String containing value of provided entry name, retrieved from the environment properties, i.e. the
     * environment's property file, system properties and arguments, or the bootstrap repository, depending on the
     * current environment. Read from file: "sje-environment.properties" for a development environment.
     * @throws SJEEnvironmentRuntimeException
     */
    @Nullable
    public static String getEnvironmentProperty(@NotNull String aName) throws SJEEnvironmentRuntimeException {

        initializeOnce();
        if (sEnvironmentProperties == null) {
            return null;
        }
        return sEnvironmentProperties.getProperty(aName);
    }

    /**
     * @return Properties object populated with key/value entries read from application specific properties file.
     * Cannot be NULL: If the properties file sje-application.properties did not exist, or did not have any entries,
     * then the returned properties may be empty and contain no entries.
     * @throws SJEEnvironmentRuntimeException
     */
    public static Properties getApplicationProperties() throws SJEEnvironmentRuntimeException {
        initializeOnce();
        return sApplicationProperties;
    }

    /**
     * Filter k/v pairs in the application properties for
     * specified group prefix.
     * <p>
     * For example, if passing in the group prefix "foo.bar", then all entries that start
     * with "foo.bar" will be selected and returned in a new Properties object.
     * <p>
     * If aCropGroupPrefix parameter is true, then the group prefix will be cropped from
     * all the matching entry's keys in the resulting properties. In the example, the entry
     * "foo.bar.xy" would be returned as "xy" if aCropGroupPrefix is true.
     *
     * @param aGroupPrefix     String to indicate that selected entries must start with this prefix
     * @param aCropGroupPrefix If true, then the group prefix is removed from the resulting entries - see above
     * @return Properties object containing the entries with keys starting with the provided prefix - see above.
     * {@code null} if no application properties are present.
     * @throws SJEEnvironmentRuntimeException
     */
    @Nullable
    public static Properties getApplicationPropertyGroup(@NotNull String aGroupPrefix, boolean aCropGroupPrefix) throws SJEEnvironmentRuntimeException {
        initializeOnce();

        if (sApplicationProperties == null) {
            return null;
        }

        Properties result;
        if (aCropGroupPrefix) {
            result = SJEPropertiesUtil.filterOnCropKeyPrefix(sApplicationProperties, aGroupPrefix);
        } else {
            result = SJEPropertiesUtil.filterOnPrefix(sApplicationProperties, aGroupPrefix);
        }
        return result;
    }


    /**
     * @param aName Name of application specific property entry - customized by application development team.
     * @return String containing value of provided property name, or {@code null} if such property is not present in
     * the Environment.
     * Read from file: "sje-application.properties" for a development environment.
     * @throws SJEEnvironmentRuntimeException
     */
    @Nullable
    public static String getApplicationProperty(@NotNull String aName) throws SJEEnvironmentRuntimeException {
        initializeOnce();
        if (sApplicationProperties == null) {
            return null;
        }
        return sApplicationProperties.getProperty(aName);
    }

    /**
     * @return true if running in the local development environment (environment name = "LOCAL-DEV")
     */
    public static boolean isLocalDevEnvironment() {
        initializeOnce();
        return "LOCAL-DEV".equalsIgnoreCase(sEnvironmentName);
    }

    /**
     * @return true if the environment type is DEVELOPMENT
     */
    public static boolean isDevelopmentEnvironmentType() {
        initializeOnce();
        return SJEEnvironmentTypeEnum.DEVELOPMENT.equals(sEnvironmentType);
    }

    /**
     * @return true if the environment type is TRAINING
     */
    public static boolean isTrainingEnvironmentType() {
        initializeOnce();
        return SJEEnvironmentTypeEnum.TRAINING.equals(sEnvironmentType);
    }

    /**
     * @return true if the environment type is PRODUCTION
     */
    public static boolean isProductionEnvironmentType() {
        initializeOnce();
        return SJEEnvironmentTypeEnum.PRODUCTION.equals(sEnvironmentType);
    }

    /**
     * For unit tests: re-initializes the environment with the given application id and properties.
     */
    public static void initForUnitTest(@NotNull String aApplicationId, @NotNull Properties aEnvironmentProps, @NotNull Properties aApplicationProps) throws SJEEnvironmentRuntimeException {
        // Clearing the flag forces a full re-initialization with the given sets. An empty
        // environment set still falls back to sje-environment.properties.
        sIsInitialized = false;
        String[] args = new String[]{"application.id" + "=" + aApplicationId};
        initialize(args, aEnvironmentProps, aApplicationProps);
    }

    /**
     * For unit tests: re-initializes the environment with the given arguments and properties.
     * Must provide the application id as read from "aArgs".
     */
    public static void initForUnitTest(@NotNull String[] aArgs, @NotNull Properties aEnvironmentProps, Properties aApplicationProps) throws SJEEnvironmentRuntimeException {
        // The id must appear in aArgs as "application.id=<id>" or in the application sets or
        // files. Otherwise initialize throws.
        sIsInitialized = false;
        initialize(aArgs, aEnvironmentProps, aApplicationProps);
    }

    /**
     * Organize to only initialize once.
     *
     * @throws SJEEnvironmentRuntimeException to indicate severe errors while getting the configured environment.
     */
    private static void initializeOnce() throws SJEEnvironmentRuntimeException {
        // Checked again inside the lock so that concurrent first callers run initialize only once.
        if (!sIsInitialized) {
            synchronized (SJEStarnetEnvironment.class) {
                if (!sIsInitialized) {
                    initialize(new String[0], new Properties(), new Properties());
                    sIsInitialized = true;
                }
            }
        }
    }

    /**
     * Arguments count only for the first successful initialization. Once it has happened, later
     * init(...) calls return without reading their arguments.
     */
    private static void initializeOnce(@NotNull String[] aArgs) throws SJEEnvironmentRuntimeException {
        if (!sIsInitialized) {
            synchronized (SJEStarnetEnvironment.class) {
                if (!sIsInitialized) {
                    initialize(aArgs, new Properties(), new Properties());
                    sIsInitialized = true;
                }
            }
        }
    }

    private static void initialize(@NotNull String[] aArgs, @NotNull Properties aEnvironmentProps, @Nullable Properties aApplicationProps) throws SJEEnvironmentRuntimeException {
        if (log.isDebugEnabled()) {
            log.debug("## aArgs: {}", Arrays.toString(aArgs));
            log.debug("## aEnvironmentProps: {}", aEnvironmentProps);
            if (aApplicationProps != null) log.debug("## aApplicationProps: {}", aApplicationProps);
        }


        /*
        //=== ******************************* ===//
        //=== Environment-specific properties ===//
        //=== ******************************* ===//

        Environment properties are loaded in the following sequence:
        1. Unit test parameters, or else the environment property file "sje-environment.properties"
        2. System properties (or, if none are present, the JNLP system properties)
        3. Runtime argument properties

        Properties found in a source further down the sequence will overwrite any properties with the same name from a
        source higher up the sequence. Outside of local-dev, they are then replaced by the configuration read from the
        bootstrap repository (see below).
        */

        /* properties from unit test parameters, if provided */
        if (!aEnvironmentProps.isEmpty()) {
            sEnvironmentProperties = aEnvironmentProps;
            sEnvPropSource = "Unit test parameters";
        } else {
            /* properties from file: sje-environment.properties */
            sEnvironmentProperties = SJEPropertiesUtil.loadFromFile("sje-environment.properties");
            sEnvPropSource = "sje-environment.properties";
        }

        /* environment properties from System */
        Properties envPropsFromSystem = SJEPropertiesUtil.getFromSystemProps(SJEEnvironmentConstants.ALL_ENVIRONMENT_PROPERTY_NAMES);
        if (!envPropsFromSystem.isEmpty()) {
            if (sEnvironmentProperties == null) {
                sEnvironmentProperties = envPropsFromSystem;
                sEnvPropSource = "System properties";
            } else {
                sEnvironmentProperties = SJEPropertiesUtil.combineProperties(sEnvironmentProperties, envPropsFromSystem, true);
            }

            SJEPropertiesUtil.logProperties(envPropsFromSystem, "Environment properties from System:", null, log);
        } else {
            // JNLP-prefixed system properties are consulted only when none of the plain names are
            // set as system properties.
            Properties envPropsFromSystemJNLP = SJEPropertiesUtil.getFromSystemProps(SJEEnvironmentConstants.ALL_ENVIRONMENT_PROPERTY_NAMES_JNLP);
            log.debug("## envPropsFromSystemJNLP: {}", envPropsFromSystemJNLP);
            if (!envPropsFromSystemJNLP.isEmpty()) {
                // Since all of the environment properties from JNLP file are present as jnlp.<property>, we need to remove jnlp. from each property in order to have correct property names after combine.
                Properties envPropsFromSystemNew = SJEPropertiesUtil.clearJnlpProps(envPropsFromSystemJNLP);

                if (sEnvironmentProperties == null) {
                    sEnvironmentProperties = envPropsFromSystemNew;
                    sEnvPropSource = "System properties";
                    log.debug("sEnvironmentProperties are NULL");
                } else {
                    log.debug("sEnvironmentProperties are NOT NULL -> combining... {} ... with ... {}", sEnvironmentProperties,
                            envPropsFromSystemNew);
                    sEnvironmentProperties = SJEPropertiesUtil.combineProperties(sEnvironmentProperties, envPropsFromSystemNew, true);
                }

                SJEPropertiesUtil.logProperties(envPropsFromSystemNew, "Environment JNLP properties from System:", null,
                        log);
            }
        }

        /* environment properties from application start args */
        if (aArgs.length > 0) {
            // Only the known environment property names are taken from the arguments. All other
            // arguments are treated as application properties in initApplicationProperties.
            Properties envPropsFromArgs = SJEPropertiesUtil.getFromArgs(aArgs, SJEEnvironmentConstants.ALL_ENVIRONMENT_PROPERTY_NAMES);
            if (!envPropsFromArgs.isEmpty()) {
                if (sEnvironmentProperties == null) {
                    sEnvironmentProperties = envPropsFromArgs;
                    sEnvPropSource = "Argument properties";
                } else {
                    sEnvironmentProperties = SJEPropertiesUtil.combineProperties(sEnvironmentProperties, envPropsFromArgs, true);
                }

                SJEPropertiesUtil.logProperties(envPropsFromArgs, "Environment properties from arguments:", null, log);
            }
        }

        if (sEnvironmentProperties == null) {
            sEnvPropSource = "no environment properties present!";
            log.warn("No environment property files present, assuming default settings for LOCAL-DEV!");
        }

        // Set all of our environment properties
        if (sEnvironmentProperties == null) {
            // An empty set lets the later steps call getProperty without null checks. With no name
            // property the environment becomes LOCAL-DEV.
            sEnvironmentProperties = new Properties();
        }

        // The name must be set before initSecurityZone and the repository check, because
        // isLocalDevEnv reads sEnvironmentName.
        initEnvironmentName(sEnvironmentProperties);

        initSecurityZone(sEnvironmentProperties);

        /*
         * If not local-dev, we'll try and read environment properties from the bootstrap repository depending on
         * the environment-configured security zone and the environment name as its keys... However, this is skipped
         * in development (non-local) environments, if 1. the environment variable 'starnet.environment-type' is set
         * to "DEVELOPMENT" AND 2. there's the variable 'starnet.suppress-jndi-config-lookup' present
         */
        boolean isTypeDevelopment = "DEVELOPMENT".equals(sEnvironmentProperties.getProperty("starnet.environment-type"));
        boolean suppressJndiLookup = (sEnvironmentProperties.getProperty("starnet.suppress-jndi-config-lookup") != null);
        // Outside LOCAL-DEV the bootstrap repository is read unless the type property is exactly
        // "DEVELOPMENT" (case-sensitive) and the suppress property is present with any value, even
        // empty. A LOCAL-DEV name never reads the repository, whatever the type.
        if (!isLocalDevEnv() && !(isTypeDevelopment && suppressJndiLookup)) {

            // warn if suppress JNDI lookup cannot be used according to environment type
            if (!isTypeDevelopment && suppressJndiLookup) {
                // A suppress flag outside DEVELOPMENT is ignored with a warning, and the
                // repository is read anyway.
                log.warn("initialize: Suppressing remote config access only allowed for type {} environments - reading configuration from bootstrap repository", "DEVELOPMENT");
            }

            // log a message if using a non-default name of bootstrap repository provider
            String bootstrapJNDIUrl = sEnvironmentProperties.getProperty("starnet.config-bootstrap-provider-url");
            if (bootstrapJNDIUrl != null) {
                log.warn("Using non-default bootstrap repository provider-URL: {} defined by property: {}", bootstrapJNDIUrl, "starnet.config-bootstrap-provider-url");
            }

            // Name and zone must already be set because they key the repository lookup. The zone
            // is never null here, since initSecurityZone either assigns it or throws.
            SJEEnvironmentConfig jndiConfig = new SJEEnvironmentConfig(sSecurityZone.getName(), sEnvironmentName, bootstrapJNDIUrl);
            // The repository configuration replaces the merged file, system and argument
            // properties as a whole. Nothing loaded before this line stays visible to later steps
            // except what is put back below.
            sEnvironmentProperties = jndiConfig.readConfiguration();
            sEnvPropSource = jndiConfig.getProviderUrl();

            // add our environment name and security zone to the configuration read from the repository
            sEnvironmentProperties.put("starnet.environment-name", sEnvironmentName);
            sEnvironmentProperties.put("starnet.security-zone", sSecurityZone.getName());

        } else if (!isLocalDevEnv() && isTypeDevelopment) {
            // log a notice that we aren't reading environment configuration if suppressing config lookup in dev env
            log.warn("initialize: Suppressing remote config lookup - reading configuration from property file instead");
        }

        // Must run before initJndiHostName and initGSAProviderUrl. Both call
        // getClusterProviderUrl, which qualifies URLs with sApplicationId.
        initApplicationProperties(aArgs, aApplicationProps);

        // Runs after the repository read so the type comes from the configuration actually in
        // effect. validateProductionHost below depends on it.
        initEnvironmentType(sEnvironmentProperties);

        initJndiHostName(sEnvironmentProperties);

        // Must follow initJndiHostName, since the GSR URL falls back to sJndiProviderUrl.
        initGSRProviderUrl(sEnvironmentProperties);

        initGSAProviderUrl(sEnvironmentProperties);

        /* Validate that requested PRODUCTION environment can be accessed from current host - see detailed doc within
           the method */
        validateProductionHost(sEnvironmentProperties);

        // Logged before the host check throws, so the log always shows the "NOT APPROVED" status
        // for a rejected host.
        logEnvironmentInfo();

        // The flags were reset by validateProductionHost in this same run, so a failure from an
        // earlier run is not carried over.
        if (sProdHostValidationFailed) {
            String errMsg = "Host: " + SJERuntimeEnvironment.getHostName() +
                    " is NOT APPROVED to run PRODUCTIVE applications in environment: " + sEnvironmentName;
            // The message is also written to standard error, besides the log, before the exception
            // is thrown.
            System.err.println(errMsg);
            throw SJEEnvironmentRuntimeException.logError(new SJEEnvironmentRuntimeException(errMsg), log);
        }

        SJEVersionLogger.logVersionInfo(sApplicationId);

        // Done
        sIsInitialized = true;
    }

    private static void initEnvironmentName(@NotNull Properties aProps) throws SJEEnvironmentRuntimeException {
        // Environment Name may be null -- we'll assume that then the environment name is "LOCAL-DEV"
        //
        String envName = aProps.getProperty("starnet.environment-name");
        if (StringUtils.isEmpty(envName)) {
            sEnvironmentName = "LOCAL-DEV";
            log.warn("initEnvironmentName: No environment name property found, assuming environment: {}", sEnvironmentName);
        } else {
            sEnvironmentName = envName.trim().toUpperCase();
        }
    }

    private static void initEnvironmentType(@NotNull Properties aProps) throws SJEEnvironmentRuntimeException {
        // Environment type will be DEVELOPMENT for local-dev, otherwise it should be provided in the environment config
        //
        if (isLocalDevEnv()) {
            sEnvironmentType = SJEEnvironmentTypeEnum.DEVELOPMENT;
            return;
        }

        String envType = aProps.getProperty("starnet.environment-type");
        if (envType != null) {
            envType = envType.trim().toUpperCase();
            sEnvironmentType = SJEEnvironmentTypeEnum.getEnum(envType);
            if (sEnvironmentType == null) {
                // An invalid type also clears the environment name before throwing, and the
                // initialized flag stays false.
                sEnvironmentName = null;
                throw SJEEnvironmentRuntimeException.logError(new SJEEnvironmentRuntimeException(
                        "Invalid environment type specified: '" + envType + "'"), log);
            }
        } else {
            // A missing type defaults to DEVELOPMENT, so PRODUCTION host validation applies only
            // when the type is stated explicitly.
            sEnvironmentType = SJEEnvironmentTypeEnum.DEVELOPMENT;
            log.warn("initEnvironment: No environment type property found, assuming environment type: {}", sEnvironmentType.getName());
        }
    }

    private static void initSecurityZone(@NotNull Properties aProps) throws SJEEnvironmentRuntimeException {
        // Security Zone will be INTRANET for local-dev, otherwise it should be provided in the environment config
        //
        if (isLocalDevEnv()) {
            sSecurityZone = SJESecurityZoneEnum.INTRANET;
            return;
        }

        String zoneName = aProps.getProperty("starnet.security-zone");
        // An empty or missing zone defaults to INTRANET with a warning. Any other value must match
        // a SJESecurityZoneEnum name after trimming and upper-casing.
        if (StringUtils.isEmpty(zoneName)) {
            sSecurityZone = SJESecurityZoneEnum.INTRANET;
            log.warn("initSecurityZone: No security zone property found, assuming security zone: {}", sSecurityZone.getName());
        } else {
            zoneName = zoneName.trim().toUpperCase();
            sSecurityZone = SJESecurityZoneEnum.getEnum(zoneName.toUpperCase().trim());
            if (sSecurityZone == null) {
                throw SJEEnvironmentRuntimeException.logError(new SJEEnvironmentRuntimeException(
                        "Invalid security zone specified: '" + zoneName + "'"), log);
            }
        }
    }

    private static void initJndiHostName(@NotNull Properties aProps) throws SJEEnvironmentRuntimeException {

        String jndiHost = aProps.getProperty("sic.jndi-provider-url");
        if (StringUtils.isEmpty(jndiHost)) {
            // Outside LOCAL-DEV the JNDI URL is required. In LOCAL-DEV it defaults to "localhost".
            if (!isLocalDevEnv()) {
                throw SJEEnvironmentRuntimeException.logError(new SJEEnvironmentRuntimeException("Missing required property: '"
                        + "sic.jndi-provider-url" + "'"), log);
            } else {
                jndiHost = "localhost";
            }
        }

        String cellId = aProps.getProperty("cell", "");

        if (StringUtils.isNotBlank(cellId)) {
            // The "cell" value is used as written, so the key is
            // "cell.<cell>.sic.jndi-provider-url". A blank cell-specific value keeps the default
            // URL.
            String cellHost = aProps.getProperty("cell." + cellId + "."
                    + "sic.jndi-provider-url");
            if (StringUtils.isNotBlank(cellHost)) {
                jndiHost = cellHost;
            }
        }

        sJndiProviderUrl = getClusterProviderUrl(jndiHost);
    }

    private static void initGSRProviderUrl(@NotNull Properties aProps) throws SJEEnvironmentRuntimeException {

        sGSRServiceProviderUrl = aProps.getProperty("sic.gsr.provider-url");
        // The fallback is cut at '#', which an explicit property value is not.
        // "corbaname:iiop:h:911#x" becomes "corbaname:iiop:h:911".
        if (sGSRServiceProviderUrl == null) {
            sGSRServiceProviderUrl = sJndiProviderUrl;
            if (sGSRServiceProviderUrl.indexOf('#') > 0) {
                sGSRServiceProviderUrl = sGSRServiceProviderUrl.substring(0, sGSRServiceProviderUrl.indexOf('#'));
            }
        } else {
            log.info("initGSRProviderUrl: Using GSR provider-URL defined by property: '{}': {}",
                    "sic.gsr.provider-url", sGSRServiceProviderUrl);
        }

        // GSR is qualified with the fixed id "SJE", not with the application id.
        sGSRServiceProviderUrl = SJEJndiHelper.getFullyQualifiedProviderUrl(sGSRServiceProviderUrl, "SJE");
    }

    private static void initGSAProviderUrl(@NotNull Properties aProps) throws SJEEnvironmentRuntimeException {

        String gsaPUrl = aProps.getProperty("sic.gsa.provider-url");
        // A null URL means the local container is used. A value is never null here, so
        // getClusterProviderUrl never falls back to the JNDI URL on this path.
        if (gsaPUrl != null) {
            sGSAProviderUrl = getClusterProviderUrl(gsaPUrl);
            log.info("initGSAProviderUrl: Using GSA provider-URL defined by property: '{}': {}, effectively using: {}", "sic.gsa.provider-url", gsaPUrl, sGSAProviderUrl);
        } else {
            sGSAProviderUrl = null;
        }
    }

    /**
     * <p>Validates that an environment of type PRODUCTION is only run on hosts listed in the environment property
     * "starnet.production-host-names" (see this method's caller earlier in
     * {@link #initialize(String[], Properties, Properties)}). Entries containing '*' match any host name starting
     * with the part before the '*'.</p>
     * <p>
     * <p>The production host names are validated only if running in an app- or ejb-container, and only if the current
     * StarNet environment is of type PRODUCTION</p>
     */
    private static void validateProductionHost(@NotNull Properties aProps) throws SJEEnvironmentRuntimeException {

        // Both flags are reset each run. They stay false whenever the type is not PRODUCTION or
        // the process is not in a web or EJB container.
        sProdHostValidated = false;
        sProdHostValidationFailed = false;
        if (SJEEnvironmentTypeEnum.PRODUCTION.equals(sEnvironmentType)
            && SJERuntimeEnvironment.isWebOrEJBContainer()) {

            String myHostName = SJERuntimeEnvironment.getHostName().toLowerCase();

            String prodHostNames = aProps.getProperty("starnet.production-host-names");
            // A missing or empty host list only logs a warning. Validation counts as not done
            // rather than failed, and initialization continues.
            if (StringUtils.isNotEmpty(prodHostNames)) {
                sProdHostValidated = true;
                // tokenize host names:
                StringTokenizer tok = new StringTokenizer(prodHostNames, " ,;:");
                while (tok.hasMoreTokens()) {
                    String hn = tok.nextToken().trim().toLowerCase();
                    // Only the text before the first '*' is used, as a prefix, and anything after
                    // it is ignored. "web*" matches "web01.example", "a*z" matches any host
                    // starting with "a", and "*" alone matches every host.
                    if (hn.indexOf("*") >= 0) {
                        String lead = StringUtils.substringBefore(hn, "*");
                        if (myHostName.startsWith(lead)) {
                            log.debug("Host: {} verified successfully against the environment's production host names",
                                    myHostName);
                            // The first matching entry ends the check, leaving validated true and
                            // failed false.
                            return;
                        }
                    } else {
                        if (myHostName.equals(hn)) {
                            log.debug("Host: {} verified successfully against the environment's production host names",
                                    myHostName);
                            return;
                        }
                    }
                }
                log.error("Host: {} is not an approved PRDUCTION host - it does not match any the environment's" +
                        " production host names: {}", myHostName, prodHostNames);
                sProdHostValidationFailed = true;
            } else {
                log.warn("Environment property for PRODUCTION host names is not defined - cannot validate if we're running on a valid host!");
            }
        }
    }

    private static boolean isLocalDevEnv() {
        return ("LOCAL-DEV".equalsIgnoreCase(sEnvironmentName));
    }

    private static void initApplicationProperties(@Nullable String[] aArgs, @Nullable Properties aApplicationProps) throws SJEEnvironmentRuntimeException {

        final String fName = "init-application-properties/a/p";

        String propFileName;

        String fullApplId = null;

        // overwrite-application properties from application arguments?
        Properties argProps = SJEPropertiesUtil.getAllOthersFromArgs(aArgs, SJEEnvironmentConstants.ALL_ENVIRONMENT_PROPERTY_NAMES);
        log.debug("{}: argProps={}", fName, argProps);
        if (argProps != null) {
            SJEPropertiesUtil.logProperties(argProps, "Application properties from arguments: [[", "]]", log);
        }
        /* Get application id from args */
        if (argProps != null) {
            fullApplId = argProps.getProperty("application.id");
        }

        /* If application properties provided, then initialize our properties from them - i.e. we do not attempt to load
         * the properties from any file. This can be used for unit tests ... or whatever other reason.
         */
        if (aApplicationProps != null) {
            sApplicationProperties = aApplicationProps;
        }

        /* Next, try open application properties file fullApplId.properties */
        else if (fullApplId != null) {
            propFileName = fullApplId + ".properties";
            log.debug("initApplicationProperties: attempting to load application properties from file: {}", propFileName);
            sApplicationProperties = SJEPropertiesUtil.loadFromFile(propFileName);
            if (!sApplicationProperties.isEmpty()) {
                log.info("initApplicationProperties: loaded application properties from file: {}", propFileName);
            }
        }

        /* Last try to open application properties file sje-application.properties */
        if (sApplicationProperties == null || sApplicationProperties.isEmpty()) {
            propFileName = "sje-application.properties";
            log.debug("initApplicationProperties: attempting to load application properties from file: {}", propFileName);
            sApplicationProperties = SJEPropertiesUtil.loadFromFile(propFileName);
            if (!sApplicationProperties.isEmpty()) {
                log.info("initApplicationProperties: loaded application properties from file: {}", propFileName);
                log.debug("initApplicationProperties: loaded properties: {}", sApplicationProperties);
            } else {
                log.info("initApplicationProperties: no application properties file available");
            }
        }

        // With no file entries the argument properties are used alone, or stay null when absent.
        // The null case is turned into an empty set below.
        if (sApplicationProperties.isEmpty()) {
            sApplicationProperties = argProps;
        } else if (argProps != null) {
            // Both sides are present here, and values from the arguments take part in the merge
            // with the file values.
            sApplicationProperties = SJEPropertiesUtil.combineProperties(sApplicationProperties, argProps, true);
        }

        if (sApplicationProperties == null) {
            sApplicationProperties = new Properties();
        }

        // now, determine the application ID:
        sApplicationId = determineApplicationId(fullApplId);

        // store it in application properties
        sApplicationProperties.put("application.id", sApplicationId);

    }

    private static String determineApplicationId(String fullApplId) throws SJEEnvironmentRuntimeException {

        // application id from the application properties; an id from the arguments takes precedence
        String applId = sApplicationProperties.getProperty("application.id");
        applId = formatApplId(applId);
        // An id from the arguments wins over one from the properties. Both are formatted first, so
        // "abcd" against "ABC" logs no warning.
        if (fullApplId != null) {
            fullApplId = formatApplId(fullApplId);
            if (applId != null && !fullApplId.equals(applId)) {
                log.warn("determineApplicationId: overriding application-id from file: {} with: {} from command-line properties", applId, fullApplId);
            }
            applId = fullApplId;
        }

        // valid application ID must be defined, one way or the other.
        if (applId == null) {
            throw SJEEnvironmentRuntimeException.logError(new SJEEnvironmentRuntimeException(ERROR_MUST_DEFINE_APP_ID), log);
        }

        return applId;
    }


    private static String getClusterProviderUrl(String aProviderUrl) {
        // A null URL falls back to sJndiProviderUrl. sApplicationId must already be set, otherwise
        // null is passed as the id.
        String providerUrl = (aProviderUrl != null) ? aProviderUrl : sJndiProviderUrl;
        return SJEJndiHelper.getFullyQualifiedProviderUrl(providerUrl, sApplicationId);
    }


    private static void logEnvironmentInfo() {
        String hostValidated = "";
        if (SJEEnvironmentTypeEnum.PRODUCTION.equals(sEnvironmentType)
                && SJERuntimeEnvironment.isWebOrEJBContainer()) {
            // The host status is shown only where validateProductionHost actually runs its check,
            // that is PRODUCTION inside a web or EJB container.
            hostValidated = "  (host: " + SJERuntimeEnvironment.getHostName() + " is ";
            if (sProdHostValidated) {
                if (sProdHostValidationFailed) {
                    hostValidated = hostValidated + "NOT APPROVED)";
                } else {
                    hostValidated = hostValidated + "approved)";
                }
            } else {
                hostValidated = hostValidated + "not validated)";
            }
        }
        AppserverType appServer = SJERuntimeEnvironment.getAppserverType();
        log.info(">>>=================================================================================================");
        log.info(">>> Starnet environment info:");
        log.info(">>>   Application Server Type  = {}", appServer);
        log.info(">>>   Application Id           = {}", (sApplicationId != null) ? sApplicationId : "*undefined*");
        log.info(">>>   Starnet Security Zone    = {}", sSecurityZone.getName());
        log.info(">>>   Starnet Environment Name = {}", sEnvironmentName);
        log.info(">>>   Starnet Environment Type = {}", sEnvironmentType.getName() + hostValidated);
        log.info(">>>   WAS Cell Id              = {}", sEnvironmentProperties.getProperty("cell", "default"));
        log.info(">>>   WAS JNDI Provider-URL    = {}", sJndiProviderUrl);
        log.info(">>>   GSR Provider-URL         = {}", sGSRServiceProviderUrl);
        log.info(">>>   GSA Provider-URL         = {}", (sGSAProviderUrl != null) ? sGSAProviderUrl : "local container");
        log.info(">>>   Bootstrap Repository     = {}", sEnvPropSource);
        log.info(">>>=================================================================================================");

        // True only if the system property "<SJERuntimeEnvironment class name>.logEnvProps" is
        // "true", ignoring case. It logs all JVM system properties, not sEnvironmentProperties.
        boolean logEnvProps = Boolean.getBoolean(SJERuntimeEnvironment.class.getName()
                + ".logEnvProps");
        if (logEnvProps) {
            SJEPropertiesUtil.logProperties(System.getProperties(), "==== Begin Environment Properties ====",
                    "===== End Environment Properties =====", log);
        }

        boolean logAppProps = Boolean.getBoolean(SJERuntimeEnvironment.class.getName()
                + ".logAppProps");
        if (logAppProps) {
            SJEPropertiesUtil.logProperties(sApplicationProperties, "==== Begin Application Properties ====",
                    "===== End Application Properties =====", log);
        }
    }


    /**
     * format the provided application id - only the first 3 characters thereof will be kept.
     *
     */
    private static String formatApplId(String aApplId) {
        String newApplId = aApplId;
        if (aApplId != null) {
            // A sample id of " abcd " becomes "ABC". Ids of three characters or fewer are kept at
            // their length after trimming.
            newApplId = aApplId.trim().toUpperCase();
            // keep only the first three characters
            if (newApplId.length() > 3) {
                newApplId = newApplId.substring(0, 3);
            }
        }
        return newApplId;
    }

}
