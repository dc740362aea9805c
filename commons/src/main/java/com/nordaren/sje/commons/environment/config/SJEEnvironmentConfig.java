package com.nordaren.sje.commons.environment.config;

import com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException;
import com.nordaren.sje.commons.exception.SJEComponentRuntimeException;
import com.nordaren.sje.commons.util.SJEJndiUtil;

import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Represents the JNDI configuration of an environment (name) 
 *  and allows to read, create, update or delete it via a 
 *  provider specific config adapter (currently LDAP only). 
 *
 *  To add an adapter implementation for other providers, simply implement 
 * {@link com.nordaren.sje.commons.environment.config.SJEEnvConfigAdapter} 
 * and modify {@link #getConfigAdapter(java.lang.String, java.lang.String, java.lang.String)}.
 * 
 *  @see  SJEEnvConfigAdapter
 *  @see  SJEEnvConfigAdapterLDAP
 */
public class SJEEnvironmentConfig
{
    
    // the type of environment configuration (repository access) error possible
    public static final int ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE  = 1;
    public static final int ERROR_ENVIRONMENT_CONFIG_EXISTS        = 2;
    public static final int ERROR_NO_PERMISSION                    = 3;
    public static final int ERROR_UNKNOWN_SECURITY_ZONE            = 4;
    
    // the type of error possible for a configuration update 
    public static final int ERROR_UNSUPPORTED_OPERATION            = 10;
    
    
    //**************************************************************************
    //** Class static configuration
    //** 


    /**
     * Sets the authentication parameters for LDAP read or update access.  
     * @param aAuthProps  the LDAP authentication parameters - may contain the 4 properties:
     *  <ul>
     *      <li><code>starnet-environment-config-ldap.readonly-userid</code></li>  
     *      <li><code>starnet-environment-config-ldap.readonly-passwd</code></li>  
     *      <li><code>starnet-environment-config-ldap.update-userid</code></li>  
     *      <li><code>starnet-environment-config-ldap.update-passwd</code></li> 
     *  </ul>
     * @param aProviderUrl  the JNDI provider URL to match for the use of a JNDI 
     *      properties set
     * @throws SJEComponentRuntimeException if no adapter exists for the provider URL
     */
    public static void setAuthenticationProps(Properties aAuthProps, String aProviderUrl)
    {
        // Only LDAP URLs are accepted. The settings are static, so they apply to every LDAP
        // adapter in this class loader, not only to those using this URL.
        if (SJEJndiUtil.isLDAPUrl(aProviderUrl))
            SJEEnvConfigAdapterLDAP.setAuthenticationProps(aAuthProps);
        else
            throw SJEComponentRuntimeException.logError(
                   new SJEComponentRuntimeException("No SJEEnvConfigAdapter implementation for provider-URL: "+aProviderUrl), log);   
    }    
    
    //**************************************************************************
    //** static Logger
    //**  
    private static final Logger log = LoggerFactory.getLogger(SJEEnvironmentConfig.class);

    
    //**************************************************************************
    //** instance Properties
    //** 
    private String     iSecurityZone;
    private String     iEnvironmentName;
    private String     iProviderUrl;
        
    private SJEEnvConfigAdapter iConfigAdapter = null;

    
    //**************************************************************************
    //** Constructors
    //** 
    
    /**
     * Standard constructor - uses the default bootstrap repository 
     * (LDAP database URL) of the security zone.
     * @param aSecurityZone   the security zone
     * @param aEnvironmentName   the name of the environment
     */
    public SJEEnvironmentConfig(String aSecurityZone, String aEnvironmentName) throws SJEEnvironmentRuntimeException
    {
        // Checked before trim() to avoid a NullPointerException. Blank strings pass and become "".
        if (aSecurityZone == null || aEnvironmentName == null)
            throw new IllegalArgumentException("Must provide valid security zone and environment name " +
                                               " (zone="+aSecurityZone+", env="+aEnvironmentName+")");
        
        // Must run before getDefaultBootstrapUrl, which compares the trimmed upper-case zone, e.g.
        // " intranet" becomes INTRANET.
        iSecurityZone    = aSecurityZone.trim().toUpperCase(); 
        iEnvironmentName = aEnvironmentName.trim().toUpperCase();

        // get the default JNDI Url (LDAP) from which to read and write configurations
        iProviderUrl = getDefaultBootstrapUrl();
        
        // get the configuration adapter for access to configuration properties        
        iConfigAdapter = getConfigAdapter(iSecurityZone, iEnvironmentName, iProviderUrl);
    }
       
    
    /**
     * c'tor - Standard constructor.
     * @param aSecurityZone   the security zone
     * @param aEnvironmentName   the name of the environment
     * @param aJndiProviderUrl  the JNDI initial context provider-URL (or null to use the default URL)
     */
    public SJEEnvironmentConfig(String aSecurityZone, String aEnvironmentName, String aJndiProviderUrl) throws SJEEnvironmentRuntimeException
    {
        if (aSecurityZone == null || aEnvironmentName == null)
            throw new IllegalArgumentException("Must provide valid security zone and environment name " +
                                               " (zone="+aSecurityZone+", env="+aEnvironmentName+")");
        
        iSecurityZone    = aSecurityZone.trim().toUpperCase(); 
        iEnvironmentName = aEnvironmentName.trim().toUpperCase();

        // get the JNDI provider-URL from which to read and write configurations
        if (aJndiProviderUrl != null)
            iProviderUrl = aJndiProviderUrl;
        else
            iProviderUrl = getDefaultBootstrapUrl();
        
        // get the configuration adapter for access to configuration properties        
        iConfigAdapter = getConfigAdapter(iSecurityZone, iEnvironmentName, iProviderUrl);
    }
    
   
    //******************************************************************************************************
    //** Public/package Interface methods
    //** 
    
    /**
     * Creates a new configuration using the provided parameters.
     * @param aConfigProperties  the configuration properties to write (can be null)
     * @throws SJEEnvironmentRuntimeException  on any error
     */
    public void createConfiguration(Properties aConfigProperties) throws SJEEnvironmentRuntimeException
    {
        log.info("createConfiguration: Creating {} configuration: {}: {}", 
                 aConfigProperties==null ? "empty" : "", iConfigAdapter, aConfigProperties);

        iConfigAdapter.createConfiguration(aConfigProperties);
        
        log.info("createConfiguration: configuration created successfully");
    }
    

    /**
     * Reads the environment's properties.
     * @return  the environment's configuration properties
     * @throws SJEEnvironmentRuntimeException  if an error is detected on retrieving the environment's configuration
     */
    public Properties readConfiguration() throws SJEEnvironmentRuntimeException
    {
        log.debug("readConfiguration: Reading configuration from: {}: {}", 
                   iConfigAdapter==null?"null":iConfigAdapter.getClass().getName(),  iConfigAdapter);
        
        // The LDAP adapter always returns a Properties object, never null, so the clone below has
        // an object to copy.
        Properties props = iConfigAdapter.readConfiguration();
        
        if (log.isDebugEnabled())
        {
            // Masking is applied to a clone, so the caller gets the real values. Matching is a
            // case-sensitive substring test: db.password is masked, but DB_PASSWORD is not.
            Properties logProps = (Properties)props.clone();
            Iterator iter = logProps.keySet().iterator();
            while (iter.hasNext()) // replace password property-values with "***" for obvious reasons
            {
                String name = (String)iter.next();
                if (name.indexOf("password") >= 0 || name.indexOf("passwd") >= 0)
                    logProps.setProperty(name, "***");
            }
        
            log.info("getConfigProperties: read properties: {}", logProps);        
        }

        return props;
    }

    
    
    /**
     * Update the current configuration.
     * @param aConfigProperties  the configuration properties to write; or 
     *          null to purge the current set of properties 
     * @throws SJEEnvironmentRuntimeException  if an error is detected on updating the environment's configuration
     */
    public void updateConfiguration(Properties aConfigProperties) throws SJEEnvironmentRuntimeException
    {
        log.info("updateConfiguration: {} configuration: {}{}", 
                  aConfigProperties != null ? "Updating" : "Purging",
                  iConfigAdapter, aConfigProperties==null?"":"\n\t"+aConfigProperties);
        
        // For the LDAP adapter, null purges all properties but keeps the environment entry.
        iConfigAdapter.updateConfiguration(aConfigProperties);
        
        log.info("updateConfiguration: configuration successfully {}", 
                 aConfigProperties != null ? "updated" : "purged");
    }
    
    
    /**
     * Delete the environment's configuration.
     * @throws SJEEnvironmentRuntimeException  on delete error
     */
    public void deleteConfiguration() throws SJEEnvironmentRuntimeException
    {   
        log.info("deleteConfiguration: Deleting configuration from: {}", iConfigAdapter);
        
        // For the LDAP adapter, this removes the property entries first and then the environment
        // entry.
        iConfigAdapter.deleteConfiguration();
    }
    

    /**
     * Writes the current configuration to the logger at "debug" level.
     */
    public void logConfig()
    {
        StringBuilder sb = new StringBuilder("--- Configuration of: ").append(iConfigAdapter)
                                                                      .append(" ---");
        
        // Reads the repository on every call. Read errors propagate as
        // SJEEnvironmentRuntimeException.
        Properties props = readConfiguration();

        Iterator it = props.keySet().iterator();
        while (it.hasNext())
        {
            String name = (String)it.next();
            String value = props.getProperty(name);
            // mask password values
            if (name.indexOf("password") >= 0 || name.indexOf("passwd") >= 0)
                value = "***";
            
            // Values are masked using the same substring rule as readConfiguration.
            sb.append("\t\t") .append(name) 
              .append("=")    .append(value)
              .append("\n");
        }
        
        sb.append("---------- end Configuration dump ----------");
        log.debug(sb.toString());

    }
    
    
    /**
     * Gets the name of this environment. 
     * @return  the name of this environment
     */
    public String getEnvironmentName()
    {
        return iEnvironmentName;
    }

    
    /**
     * Gets the repository URL. 
     * @return  the repository URL
     */
    public String getProviderUrl()
    {
        return iProviderUrl;
    }    
    
    
    /**
     * Gets the security zone. 
     * @return  the security zone
     */
    public String getSecurityZone()
    {
        return iSecurityZone;
    }
    
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("{");
        sb.append("environment=" +iEnvironmentName);
        sb.append(", security zone="+iSecurityZone);
        sb.append(", provider-URL="+iProviderUrl);
        sb.append("}");
        
        return sb.toString();
    }

    
    
    /**
     * Only LDAP URLs get an adapter. The adapter constructor checks the URL again and trims and
     * upper-cases the names again.
     */
    protected SJEEnvConfigAdapter getConfigAdapter(String aSecurityZone, String aEnvironmentName, String aProviderUrl) throws SJEComponentRuntimeException
    {
        if (SJEJndiUtil.isLDAPUrl(aProviderUrl))
        {
            return new SJEEnvConfigAdapterLDAP(aSecurityZone, aEnvironmentName, aProviderUrl);
        }
        else
        {
            throw SJEComponentRuntimeException.logError(
                   new SJEComponentRuntimeException("No SJEEnvConfigAdapter implementation for provider-URL: "+aProviderUrl), log);   
        }
    }
    
    
    
    // the default bootstrap URL per security zone is hardcoded here
    protected String getDefaultBootstrapUrl() throws SJEComponentRuntimeException
    {
        // The zone is compared exactly against the upper-case names set by the constructor. Any
        // other zone throws, and the three remote zones share one bootstrap URL.
        if ("LOCALDEV".equals(iSecurityZone))
            return "ldap://localhost:3890/";
        else if ("INTRANET".equals(iSecurityZone))
            return "ldap://config-bootstrap.example:3890/";
        else if ("WES_MEMBER".equals(iSecurityZone)) 
            return "ldap://config-bootstrap.example:3890/";
        else if ("WES_E_BIZ".equals(iSecurityZone))  
            return "ldap://config-bootstrap.example:3890/";
        else 
            throw SJEEnvironmentRuntimeException.logError(
                new SJEEnvironmentRuntimeException("Invalid or unknown security zone: "+iSecurityZone+" - cannot resolve default bootstrap repository provider-URL"), log); 
    }

    
}
