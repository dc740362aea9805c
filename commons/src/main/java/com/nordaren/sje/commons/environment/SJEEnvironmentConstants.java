package com.nordaren.sje.commons.environment;

/**
 * Interface containing constants used within the SJE environment configuration component
 */
public interface SJEEnvironmentConstants {
	/** SJE Environment name: local development*/
	public static final String ENVIRONMENT_NAME_LOCALDEV = "LOCAL-DEV";
	/** SJE Enviroinment name: experimental*/
	public static final String ENVIRONMENT_NAME_EXPERIMENTAL = "EXPERIMENTAL";
	/** SJE Environment name: developemnt */
	public static final String ENVIRONMENT_NAME_DEVELOPMENT = "DEVELOPMENT";
	/** SJE Environment name: training */
	public static final String ENVIRONMENT_NAME_TRAINING = "TRAINING";
	/** SJE Environment name: production */
	public static final String ENVIRONMENT_NAME_PRODUCTION = "PRODUCTION";
	
	/** SJE Security zone: localdev */
	public static final String SECURITY_ZONE_NAME_LOCALDEV = "LOCALDEV";
	/** SJE Security zone: intranet */
	public static final String SECURITY_ZONE_NAME_INTRANET = "INTRANET";
	/** SJE Security zone: public member */
	public static final String SECURITY_ZONE_NAME_PUBLIC_MEMBER = "WES_MEMBER";
	/** SJE Security zone: eBusiness */
	public static final String SECURITY_ZONE_NAME_EBIZ = "WES_E_BIZ";
	
	
	/** SJE property: property name for bootstrap repository url */
	public static final String BOOTSTRAP_REPOSITORY_PROVIDER_URL_PROPERTY =
		"starnet.config-bootstrap-provider-url";
	/** Bootstrap repository url valid for LOCALDEV security zone */
	public static final String BOOTSTRAP_REPOSITORY_PROVIDER_URL_LOCALDEV = "localhost";
	/** LDAP Bootstrap repository url valid for Intranet security zone */
	public static final String BOOTSTRAP_REPOSITORY_PROVIDER_URL_INTRANET = "ldap://bootstrap-directory.example:3890/";
	/** LDAP Bootstrap repository url valid for Public Member security zone */
	public static final String BOOTSTRAP_REPOSITORY_PROVIDER_URL_PUBMEM = "ldap://bootstrap-directory.example:3890/";
	/** LDAP Bootstrap repository url valid for eBusiness security zone */
	public static final String BOOTSTRAP_REPOSITORY_PROVIDER_URL_EBIZ = "ldap://bootstrap-directory.example:3890/";
	
	/** WAS default JNDI server host - localdev */
	public static final String WAS_JNDI_DEFAULT_HOST_LOCALDEV = "localhost";
	
	/** GSR cluster name for SJE */
	public static final String GSR_CLUSTER_NAME = "SJE";
	
	/** Property name for the Environment name */
	public static final String ENVIRONMENT_NAME_PROPERTY = "starnet.environment-name";
	/** Property name for the security zone name */
	public static final String SECURITY_ZONE_PROPERTY = "starnet.security-zone";
	/** Property name for the environment type */
	public static final String ENVIRONMENT_TYPE_PROPERTY = "starnet.environment-type";
	/** Property name for the production JNDI host names */
	public static final String PRODUCTION_HOST_NAMES = "starnet.production-host-names";
	/** Property name for the JNDI provider url */
	public static final String JNDI_HOST_NAME_PROPERTY = "sic.jndi-provider-url";
	/** Property name for the GSR WebService host url */
	public static final String GSR_SERVICE_HOST_PROPERTY = "sic.gsr.provider-url";
	/** Property name for the GSA WebService host url */
	public static final String GSA_PROVIDER_URL_PROPERTY = "sic.gsa.provider-url";
	/** Property name for the CD WebService host url */
	public static final String CD_PROVIDER_URL_PROPERTY = "cd.provider-url";
	/** Property name for the (default) CD user name for connection to the CD web service */
	public static final String CD_USER_NAME_PROPERTY = "cd.user-name";
	/** Property name for the password of the default CD user for connection to the CD web service */
	public static final String CD_USER_PASSWORD_PROPERTY = "cd.user-password";
	/** Property name for the Mail provider url */
	public static final String MAIL_PROVIDER_URL_PROPERTY = "mail.provider-url";
	/** Property containing the directory of the client browser */
	public static final String BROWSER_HOME = "browser.home";
	/** Property containing the executable name of the client browser */
	public static final String BROWSER_EXEC = "browser.exec";
	/** Property name for the CICS Transaction Gateway server host name/url */
	public static final String CTG_URL_PROPERTY = "ctg.url";
	/** Property name for the CICS Transaction Gateway port number */
	public static final String CTG_PORT_PROPERTY = "ctg.port-number";
	/** Property name for the password change URL */
	public static final String PASSWORD_CHANGE_URL_PROPERTY = "starnet.password-change-url";
	/** Default password change URL */
	public static final String PASSWORD_CHANGE_URL_DEFAULT = "https://intranet-portal.example/webapp/sat/hostpwd/reset.xhtml";
	/** Property returning the name of the JAAS config file */
	public static final String JAAS_CONFIG_FILE = "jaas-config-file";
	/** Property returning the name of the SAS config file */
	public static final String SAS_CONFIG_FILE = "sas-config-file";
	
	/** Property indicating whether authentication (i.e. SLS login is required */
	public static final String AUTHENTICATION_DISABLED = "authentication.disabled";
	
	/** Property containing the location of the secure login service */
	public static final String SECURE_LOGIN_SERVICE_URL = "sls.url";
	/** Property indicating if splash screen enabled/not enabled*/
	public static final String SPLASH_SCREEN_ENABLED = "splash-screen.enabled";
	
	/** Name of the SIC application configuration file*/
	public static final String APPLICATION_PROPERTY_FILE = "sje-application.properties";
	/** Property name for the application id */
	public static final String APPLICATION_ID_PROPERTY = "application.id"; 
	/** Name of the STARneT environment configuration file*/
	public static final String STARNET_PROPERTY_FILE = "sje-environment.properties";
	
	/** JNDI Name for the CICS Transaction Gateway ConnectionFactory */
	public static final String JNDI_CTG_CCI_CONNECTION_FACTORY = "eis/ctg";
	
	/** JNDI Name of the GSR Datasource: java:comp/env/jdbc/SJEGSR */
	public static final String GSR_DS_JNDI_NAME_DEFAULT = "java:comp/env/jdbc/SJEGSR";
	/** Name of the property used for cross-environment access blocking */
	public static final String BLOCK_CROSS_ENVIRONMENT_ACCESS = "starnet.block-cross-environment-access";
	
	/** Name of property containing the cell name */
	public static final String STARNET_CELL = "cell";	
	/** Array of all valid environment specific property names */
	public static final String[] ALL_ENVIRONMENT_PROPERTY_NAMES = 
		new String[] {
			BOOTSTRAP_REPOSITORY_PROVIDER_URL_PROPERTY, 
			BLOCK_CROSS_ENVIRONMENT_ACCESS,
			STARNET_CELL,
			CD_PROVIDER_URL_PROPERTY, 
			CD_USER_NAME_PROPERTY, 
			CD_USER_PASSWORD_PROPERTY, 
			CTG_URL_PROPERTY, 
			CTG_PORT_PROPERTY, 
			ENVIRONMENT_NAME_PROPERTY, 
			GSA_PROVIDER_URL_PROPERTY,
			GSR_SERVICE_HOST_PROPERTY, 
			JNDI_HOST_NAME_PROPERTY, 
			MAIL_PROVIDER_URL_PROPERTY, 
			PASSWORD_CHANGE_URL_PROPERTY, 
			PRODUCTION_HOST_NAMES, 
			SECURE_LOGIN_SERVICE_URL, 
			SECURITY_ZONE_PROPERTY};

	/** Array of all valid environment specific property names, prefixed with "jnlp." */
	public static final String[] ALL_ENVIRONMENT_PROPERTY_NAMES_JNLP = 
		new String[] {
			"jnlp." + BOOTSTRAP_REPOSITORY_PROVIDER_URL_PROPERTY, 
			"jnlp." + BLOCK_CROSS_ENVIRONMENT_ACCESS,
			"jnlp." + STARNET_CELL,
			"jnlp." + CD_PROVIDER_URL_PROPERTY, 
			"jnlp." + CD_USER_NAME_PROPERTY, 
			"jnlp." + CD_USER_PASSWORD_PROPERTY, 
			"jnlp." + CTG_URL_PROPERTY, 
			"jnlp." + CTG_PORT_PROPERTY, 
			"jnlp." + ENVIRONMENT_NAME_PROPERTY, 
			"jnlp." + GSA_PROVIDER_URL_PROPERTY,
			"jnlp." + GSR_SERVICE_HOST_PROPERTY, 
			"jnlp." + JNDI_HOST_NAME_PROPERTY, 
			"jnlp." + MAIL_PROVIDER_URL_PROPERTY, 
			"jnlp." + PASSWORD_CHANGE_URL_PROPERTY, 
			"jnlp." + PRODUCTION_HOST_NAMES, 
			"jnlp." + SECURE_LOGIN_SERVICE_URL, 
			"jnlp." + SECURITY_ZONE_PROPERTY};
	
}
