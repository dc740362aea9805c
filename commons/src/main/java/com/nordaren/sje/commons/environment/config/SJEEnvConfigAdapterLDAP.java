package com.nordaren.sje.commons.environment.config;

import com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException;
import com.nordaren.sje.commons.util.SJEJndiUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Implementation of the standard JNDI configuration adapter for 
 *  JNDI environment properties for an environment (=namespace) intended  
 *  to be stored in an LDAP repository, and where the LDAP attributes and 
 *  values are stored according to the SJE JNDI-LDAP schema 
 *  and object class definitions.
 * 
 *  This class is for internal use only (i.e. by the logic in this package) 
 *  and should therefore never be referenced from application code 
 *  outside of this package.
 * 
 *  The readonly or update directory-user to be used is determined from the
 *  System properties: 
 *  <ul>
 *      <li><code>starnet-environment-config-ldap.readonly-userid</code></li>  
 *      <li><code>starnet-environment-config-ldap.readonly-passwd</code></li>  
 *      <li><code>starnet-environment-config-ldap.update-userid</code></li>  
 *      <li><code>starnet-environment-config-ldap.update-passwd</code></li>
 *  </ul>
 *  - defaulting to a built-in read-only user; no update user is set by default.
 *
 *  @see  SJEEnvironmentConfig
 *  @see  SJEEnvConfigAdapter
 *
 */
public class SJEEnvConfigAdapterLDAP implements SJEEnvConfigAdapter
{

    // the System properties from which the authentication parameters 
    // will attempt to be recovered
    public static final String LDAP_READONLY_USERID_PROP  = "starnet-environment-config-ldap.readonly-userid";  
    public static final String LDAP_READONLY_PASSWD_PROP  = "starnet-environment-config-ldap.readonly-passwd";  
    public static final String LDAP_UPDATE_USERID_PROP    = "starnet-environment-config-ldap.update-userid";  
    public static final String LDAP_UPDATE_PASSWD_PROP    = "starnet-environment-config-ldap.update-passwd";
    
    // default directory-user-id and passwd for directory reading read-only operations
    private static final String LDAP_READONLY_USERID_DEFAULT = "cn=config-reader,ou=AdminGroups,dc=example";
    private static final String PROD_CD_READONLY_PASSWORD_DEFAULT_PLAIN = "<readonly-password>";  
    
    //** Directory authentication parameters - read-only 
    private static String sReadOnlyUserId = LDAP_READONLY_USERID_DEFAULT;
    /**
     * Read-only credentials start at the built-in default. The static block below overrides them
     * from System properties, and setAuthenticationProps can change them again later.
     */
    private static String sReadOnlyPasswd = PROD_CD_READONLY_PASSWORD_DEFAULT_PLAIN;  
    
    //** Directory authentication parameters - update
    private static String sUpdateUserId = null; 
    /**
     * Update credentials stay null unless supplied. Until both are set, getInitialDirContext
     * refuses every update operation with ERROR_NO_PERMISSION.
     */
    private static String sUpdatePasswd = null;     
 

    
    /**
     * The LDAP root context of the Starnet configuration.
     * (Appended to the LDAP provider URL)
     */
    protected static final String STARNET_CONFIGROOT_SUBCONTEXT_NAME_LDAP = "l=starnet,dc=example";
    
    /**
     * The LDAP context factory class to use for LDAP lookups.
     */
    protected static final String LDAP_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    
    /**
     * The LDAP context separator.
     */
    protected static final String LDAP_CONTEXT_SEPARATOR = ",";
    
    /**
     * LDAP name prefix for the zone context.
     */
    protected static final String LDAP_ZONE_PREFIX = "zone=";

    /**
     * LDAP name prefix for the environment context.
     */
    protected static final String LDAP_ENV_PREFIX = "env=";
    
    /**
     * LDAP name prefix for the environment property context.
     */
    protected static final String LDAP_PROP_PREFIX = "pname=";
    
    
    
    //**************************************************************************
    //** Class static initialization
    //** 
    //**************************************************************************
    static
    {
        // Runs once at class load. Passing the current value as the getProperty default means an
        // absent System property leaves that value unchanged.
        sReadOnlyUserId  = System.getProperty(LDAP_READONLY_USERID_PROP, sReadOnlyUserId);  
        sReadOnlyPasswd  = System.getProperty(LDAP_READONLY_PASSWD_PROP, sReadOnlyPasswd);        
        sUpdateUserId  = System.getProperty(LDAP_UPDATE_USERID_PROP, sUpdateUserId);  
        sUpdatePasswd  = System.getProperty(LDAP_UPDATE_PASSWD_PROP, sUpdatePasswd);        

    }
    
    
    
    //**************************************************************************
    //** Class static methods
    //** 

    /**
     * Sets the authentication parameters for LDAP read or update access.  
     * Parameters missing from the given properties keep their current values;
     * null or empty properties reset all parameters to the defaults.
     * @param aAuthProps  the LDAP authentication parameters - may contain the 4 properties:
     *  <ul>
     *      <li><code>starnet-environment-config-ldap.readonly-userid</code></li>  
     *      <li><code>starnet-environment-config-ldap.readonly-passwd</code></li>  
     *      <li><code>starnet-environment-config-ldap.update-userid</code></li>  
     *      <li><code>starnet-environment-config-ldap.update-passwd</code></li> 
     *  </ul>
     */
    static void setAuthenticationProps(Properties aAuthProps)
    {
        // Merge semantics: each of the four keys that is present replaces only its own value. A
        // non-empty set that holds none of the four keys changes nothing.
        if (aAuthProps != null && !aAuthProps.isEmpty())
        {    
            sReadOnlyUserId  = aAuthProps.getProperty(LDAP_READONLY_USERID_PROP, sReadOnlyUserId);  
            sReadOnlyPasswd  = aAuthProps.getProperty(LDAP_READONLY_PASSWD_PROP, sReadOnlyPasswd);        
            sUpdateUserId  = aAuthProps.getProperty(LDAP_UPDATE_USERID_PROP, sUpdateUserId);  
            sUpdatePasswd  = aAuthProps.getProperty(LDAP_UPDATE_PASSWD_PROP, sUpdatePasswd);        
        }
        else // None or null properties provided - reinitialize to defaults
        {
            // The reset restores the built-in defaults, not the values read from System properties
            // at class load. After a reset, update access is unavailable again.
            sReadOnlyUserId = LDAP_READONLY_USERID_DEFAULT;  
            sReadOnlyPasswd = PROD_CD_READONLY_PASSWORD_DEFAULT_PLAIN;        
            sUpdateUserId = null;  
            sUpdatePasswd = null;            
        }
        
    }    
    
    
    
    //**************************************************************************
    //** static Logger
    //** 
    private static final Logger log = LoggerFactory.getLogger(SJEEnvConfigAdapterLDAP.class);
    
    
    //**************************************************************************
    //** instance Properties
    //**
    private String     iSecurityZone;
    private String     iEnvironmentName;
    private String     iProviderUrl;   // the LDAP provider URL

    
    //**************************************************************************
    //** Constructors
    //** 
    
    /**
     * Standard constructor.
     * @param aSecurityZone   the security zone
     * @param aEnvironmentName   the name of the environment
     * @param aProviderUrl    the LDAP provider URL
     */
    SJEEnvConfigAdapterLDAP(String aSecurityZone, String aEnvironmentName, String aProviderUrl) throws SJEEnvironmentRuntimeException
    {
        // Checked before trim() to avoid a NullPointerException. Blank strings pass this check and
        // become "".
        if (aSecurityZone == null || aEnvironmentName == null || aProviderUrl == null)
            throw new IllegalArgumentException("Must provide security zone, environment name and LDAP provider-URL " +
                                               "(zone="+aSecurityZone+", env="+aEnvironmentName+", url="+aProviderUrl+")");
        
        // Zone and environment are trimmed and upper-cased. For example, " intranet" and "dev"
        // become the entry names zone=INTRANET and env=DEV.
        iSecurityZone    = aSecurityZone.trim().toUpperCase(); 
        iEnvironmentName = aEnvironmentName.trim().toUpperCase(); 
        iProviderUrl     = aProviderUrl;
        
        if (!SJEJndiUtil.isLDAPUrl(iProviderUrl))
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Invalid LDAP provider-URL: "+iProviderUrl), log);

    }


    
    
    //**************************************************************************
    //** Interface methods
    //** 
    
    @Override
    public Properties  readConfiguration() throws SJEEnvironmentRuntimeException
    {
        // Collects every jndiProp entry below the environment. An entry lacking pname or pvalue is
        // logged and skipped, while an entry with no attributes aborts the whole read.
        Properties props = new Properties();
        try
        {
            // Uses read-only credentials. A NameNotFoundException from the search itself is
            // already mapped inside getEnvPropEntries; the catch below covers ones raised while
            // enumerating.
            NamingEnumeration ne = getEnvPropEntries();
            while (ne != null && ne.hasMore())
            {
                SearchResult sr = (SearchResult)ne.next();
                Attributes attrs = sr.getAttributes();
                if (attrs == null)
                    throw SJEEnvironmentRuntimeException.logError(
                        new SJEEnvironmentRuntimeException("Invalid environment property (no attributes): " +sr), log);
                
                // Only the first value of each attribute is used. When two entries share a pname,
                // the later one overwrites the earlier in props.
                String name = getAttribValue(attrs, "pname");             
                String value = getAttribValue(attrs, "pvalue");
                
                // Check attribute values - name and value are mandatory... 
                if (name == null)
                {
                    log.error("readConfiguration: search returned \"jndiProp\" entry without \"pname\" attribute! " +
                                "(provider={})", iProviderUrl);
                    continue;
                }
                if (value == null)
                {
                    log.error("readConfiguration: LDAP \"jndiProp\" entry with pname=\"{}\" does not have a \"pvalue\" attribute - " +
                              "skipping this property! " +
                              "(provider={})", name, iProviderUrl);
                    continue;
                }
                
                // all values exist
                props.put(name, value);
            }
            
            return props;
        }
        catch(NameNotFoundException nnfex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Context does not exist for environment: "+this,
                                                       SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE), log);
        }
        catch(NamingException nex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Error reading LDAP DirContext for: "+this, nex), log);
        }
    }
    
    
    /**
     * Creates the env=<NAME> entry under the zone with update credentials, then writes the
     * properties. The two steps are separate, so a failure while writing leaves the environment
     * entry with only the properties written so far.
     */
    @Override 
    public void createConfiguration(Properties aConfigProperties) throws SJEEnvironmentRuntimeException
    {
        // Obtained outside the try, so credential and connection errors keep the codes set by
        // getInitialDirContext instead of being remapped below.
        DirContext secZoneContext = getDirContextForSecZone(true);
        try
        {
            Attribute envObjClass = new BasicAttribute("objectClass");
            envObjClass.add("top");  // required by schema
            envObjClass.add("jndiEnv");  
            Attribute env         = new BasicAttribute("env", iEnvironmentName);
            Attributes envAttrs = new BasicAttributes();
            envAttrs.put(envObjClass);
            envAttrs.put(env);
               
            // The name is relative to the zone context, e.g. env=DEV. An existing entry maps to
            // ERROR_ENVIRONMENT_CONFIG_EXISTS, and a missing zone entry maps to
            // ERROR_UNKNOWN_SECURITY_ZONE.
            closeQuietly(secZoneContext.createSubcontext(LDAP_ENV_PREFIX+iEnvironmentName, envAttrs));
        }
        catch(NameAlreadyBoundException nabex)
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("LDAP environment configuration context exists already for: "+iEnvironmentName,
                                                       SJEEnvironmentConfig.ERROR_ENVIRONMENT_CONFIG_EXISTS), log);
        }
        catch(NameNotFoundException nnfex)
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Context does not exist for security-zone: "+this,
                                                       SJEEnvironmentConfig.ERROR_UNKNOWN_SECURITY_ZONE), log);            
        }        
        catch(NamingException nex)
        {
            throw SJEEnvironmentRuntimeException.logError(
                new SJEEnvironmentRuntimeException("Error creating \"jndiEnv\" DirContext for environment: "+iEnvironmentName, nex), log);
        }
        finally
        {
            closeQuietly(secZoneContext);
        }
        
        // write the environment properties (passed in from the level above)
        if (aConfigProperties != null)
        {
            writeEnvironmentProps(aConfigProperties);           
        }
        else
        {
            log.debug("createConfiguration: no environment properties provided for: {}", this);            
        }
        
    }
    
    
    /**
     * Purge, then write. With null properties the environment ends up existing but empty. If the
     * write fails after the purge, the previous properties are already gone.
     */
    @Override 
    public void updateConfiguration(Properties aConfigProperties) throws SJEEnvironmentRuntimeException
    {
        // purge existing environment set of properties 
        purgeEnvironmentProps();
        
        // write the new set of configuration properties
        writeEnvironmentProps(aConfigProperties);
    }    

    
    /**
     * The pname children are removed first, because LDAP refuses to delete an entry that still has
     * children.
     */
    @Override 
    public void deleteConfiguration() throws SJEEnvironmentRuntimeException
    {
        try
        {
            // purge the existing jndiProp entries of the environment
            purgeEnvironmentProps();
            
            // purge the jndiEnv entry for the environment itself
            DirContext secZoneContext = getDirContextForSecZone(true);
            try
            {
                secZoneContext.destroySubcontext(LDAP_ENV_PREFIX+iEnvironmentName);
            }
            finally
            {
                closeQuietly(secZoneContext);
            }
        }
        catch(NameNotFoundException nnfex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Context does not exist for environment: "+this,
                                                       SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE), log);
        }
        catch(NamingException nex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Destroying LDAP context failed for: "+this, nex), log);
        }    
        
    }
    

    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("{");
        sb.append("environment=" +iEnvironmentName);
        sb.append(", security zone="+iSecurityZone);
        sb.append(", provider-URL="+iProviderUrl);
        // The computed sub-context name is included so that error messages built from "this" show
        // the full entry name.
        sb.append(", sub-context="+getSubContextNameForEnv());
        sb.append("}");
        
        return sb.toString();
    }

    
    
    //**************************************************************************
    //** Utility methods
    //**
    
    /**
     * Gets the value of an attribute from a set of attributes.
     * @param aAttributes  the set of attributes to look in
     * @param aAttrName    the name of the attributes to search for
     * @return  the (string) attribute value; or 
     *          null if the atribute could not be located
     */
    protected String getAttribValue(Attributes aAttributes, String aAttrName)
    {
        // Returns null both when the attribute is absent and when reading it fails, so callers
        // cannot tell the two cases apart.
        try
        {
            Attribute att = aAttributes.get(aAttrName); 
            if (att == null)
                return null;
            
            // att.get() yields only the first value. The cast expects a string value and throws
            // ClassCastException for any other type.
            return (String)att.get();
        }
        catch (NamingException e)
        {
            return null;
        }        
    }
	
	
    
    /**
     * Writes the configuration properties to the repository. 
     * @param aConfigProperties   the configuration properties to write 
     *             (can be null which will have no effect)
     */
    protected void writeEnvironmentProps(Properties aConfigProperties) throws SJEEnvironmentRuntimeException
    {
        // write the environment properties (passed in from the level above)
        if (aConfigProperties == null)
        {
            log.debug("createConfiguration: no environment properties provided");
            return;
        }

        
        // Uses update credentials. A missing environment context or missing credentials propagate
        // from getInitialDirContext before any entry is written.
        DirContext envContext = getDirContextForEnv(true);
        try
        {
            // Each property becomes its own entry named pname=<key> under the environment. For
            // example, key db.user becomes
            // pname=db.user,env=DEV,zone=INTRANET,l=starnet,dc=example. Keys are escaped for the
            // name, so a key such as "a,b" stays one entry.
            Iterator iter = aConfigProperties.keySet().iterator();
            while (iter.hasNext())
            {
                // A non-String key throws ClassCastException. For a non-String value, getProperty
                // returns null.
                String name = (String)iter.next();
                String value = aConfigProperties.getProperty(name);

                Attribute propObjClass = new BasicAttribute("objectClass");
                propObjClass.add("top");  // required by schema
                propObjClass.add("jndiProp"); 
                Attribute pname        = new BasicAttribute("pname", name);
                Attribute pvalue       = new BasicAttribute("pvalue", value);                
                Attributes propAttrs = new BasicAttributes();
                propAttrs.put(propObjClass);
                propAttrs.put(pname);
                propAttrs.put(pvalue);
                
                log.debug("createConfiguration: writing: {}", propAttrs);
                // An existing pname entry raises NameAlreadyBoundException, which is reported as a
                // generic creation error. Entries created before the failure remain.
                closeQuietly(envContext.createSubcontext(LDAP_PROP_PREFIX+Rdn.escapeValue(name), propAttrs));
            }
        }
        catch(NameNotFoundException nnfex)
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Context does not exist for environment: "+this,
                                                       SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE), log);
        }        
        catch(NamingException nex)
        {
            throw SJEEnvironmentRuntimeException.logError(
                new SJEEnvironmentRuntimeException("Error creating \"jndiProp\" DirContext in: "+this, nex), log);
        }        
        finally
        {
            closeQuietly(envContext);
        }
    }     
    
    
    
    /**
     * Searches the environment's context for all "jndiProp" entries.
     * @return  the search results carrying the "pname" and "pvalue" attributes
     * @throws  SJEEnvironmentRuntimeException if the search fails
     */
    protected NamingEnumeration getEnvPropEntries() throws SJEEnvironmentRuntimeException
    {
        DirContext envContext = getDirContextForEnv(false);

        // Arguments: subtree scope; count limit 0, meaning no limit; time limit 60 * 1000 = 60000
        // ms; return only pname and pvalue; return no bound objects, each of which would hold the
        // connection open; do not dereference links.
        SearchControls search = new SearchControls(SearchControls.SUBTREE_SCOPE,
                                                    0,
                                                    60 * 1000,
                                                    new String[] { "pname", "pvalue" },
                                                    false,
                                                    false);
        
        try   
        {
            // The empty name searches from the environment context itself. The filter (pname=*)
            // matches every entry that carries a pname attribute.
            return envContext.search("","(pname=*)",search);
        }
        catch(NameNotFoundException nnfex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Context does not exist for environment: "+this,
                                                       SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE), log);
        }
        catch(NamingException nex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Error reading LDAP DirContext for: "+this, nex), log);
        }        
        finally
        {
            // The connection stays open until the returned enumeration is done or closed.
            closeQuietly(envContext);
        }
    }    
    

    /**
     * Deletes every pname entry below the environment and keeps the env entry itself. Searching
     * uses read-only credentials and deleting uses update credentials, so both sets must be valid.
     */
    protected void purgeEnvironmentProps() throws SJEEnvironmentRuntimeException
    {
        log.debug("purgeEnvironmentProps: purging props from environment: {}", iEnvironmentName);   
        DirContext envContext = getDirContextForEnv(true);
        try
        {
            NamingEnumeration ne = getEnvPropEntries();
            while (ne != null && ne.hasMore())
            {
                SearchResult sr = (SearchResult)ne.next();
                // The name is relative to the searched environment context, e.g. pname=db.user.
                // envContext points at the same environment, so the name resolves there.
                String propEntryName = sr.getName();
                envContext.destroySubcontext(propEntryName);
            }
            
        }
        catch(NameNotFoundException nnfex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Context does not exist for environment: "+this,
                                                       SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE), log);
        }
        catch(NamingException nex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Failed to purge \"jndiProp\" entries in: "+this, nex), log);
        }          
        finally
        {
            closeQuietly(envContext);
        }
    }
    
    
    
    /**
     * Closes a DirContext; a failure to close it is ignored.
     */
    private static void closeQuietly(DirContext aContext)
    {
        try
        {
            aContext.close();
        }
        catch (NamingException ignore)
        {
        }
    }
    
    
    
    /**
     * Gets the top level DirContext for the security zone.
     * @param aForUpdate  indicates a DirContext for update operations if true, 
     *            or read-only operations if false
     * @return  the top level DirContext for the security zone
     * @throws  SJEEnvironmentRuntimeException if the DirContext could not be created
     */
    protected DirContext getDirContextForSecZone(boolean aForUpdate) throws SJEEnvironmentRuntimeException
    {
        return getInitialDirContext(iProviderUrl+getSubContextNameForSecZone(), aForUpdate); 
    }

    
    
    /**
     * Gets the DirContext for the environment.
     * @param aForUpdate  indicates a DirContext for update operations if true, 
     *            or read-only operations if false
     * @return  the DirContext for the environment
     * @throws  SJEEnvironmentRuntimeException if the DirContext could not be created
     */
    protected DirContext getDirContextForEnv(boolean aForUpdate) throws SJEEnvironmentRuntimeException
    {
        return getInitialDirContext(iProviderUrl+getSubContextNameForEnv(), aForUpdate);
    }
    
    
    
    /**
     * Gets the initial DirContext for the specified provider-URL.
     * @param aProviderUrl   the provider-URL to get the DirContext for
     * @param aForUpdate  indicates a DirContext for update operations if true, 
     *            or read-only operations if false
     * @return  the initial DirContext for the provider-URL
     * @throws  SJEEnvironmentRuntimeException if the DirContext could not be created
     */
    protected InitialDirContext getInitialDirContext(String aProviderUrl, boolean aForUpdate) throws SJEEnvironmentRuntimeException 
    {
        // The statics are read on every call, so setAuthenticationProps affects every context
        // created afterwards.
        String userId = aForUpdate ? sUpdateUserId : sReadOnlyUserId;
        String passwd = aForUpdate ? sUpdatePasswd : sReadOnlyPasswd;
        
        // Only null is rejected here; empty strings pass and reach the bind.
        if (userId == null || passwd == null)
        {
            log.error("User-id and/or password missing for "+(aForUpdate?"update":"read-only")+" access;"
                     +"\n\tUser-id must be specified using the System property: " +
                                  (aForUpdate ? LDAP_UPDATE_USERID_PROP : LDAP_READONLY_USERID_PROP)
                     +"" +
                     "\n\tPassword must be specified using the System property: " +
                                  (aForUpdate ? LDAP_UPDATE_PASSWD_PROP : LDAP_READONLY_PASSWD_PROP));


            throw SJEEnvironmentRuntimeException.logError(
                   new SJEEnvironmentRuntimeException("User-id and/or password missing for "
                                                      +(aForUpdate?"update":"read-only")+" access (see log file)", 
                                                      SJEEnvironmentConfig.ERROR_NO_PERMISSION), log);
        }
        
        log.debug("getInitialDirContext: creating context with {} access for provider: {}", 
                   aForUpdate?"update":"read-only", aProviderUrl);
        
        //--- Now create the DirContext ---
        
        Hashtable<String,String> props = new Hashtable<String,String>();
        props.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_INITIAL_CONTEXT_FACTORY);
        props.put(Context.PROVIDER_URL, aProviderUrl);
        props.put(Context.SECURITY_AUTHENTICATION, "simple");  // values: none, simple, strong (or one of the SASL mechanisms)    
        props.put(Context.SECURITY_PRINCIPAL, userId);
        props.put(Context.SECURITY_CREDENTIALS, passwd);
        
        try
        {
            // Each call creates a new context bound with the chosen credentials; no context is
            // cached.
            return new InitialDirContext(props);
        }
        catch(NameNotFoundException nnfex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("InitialDirContext does not exist for: "+this,
                                                       SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE), log);
        }
        catch(NamingException nex) 
        {
            throw SJEEnvironmentRuntimeException.logError(
                    new SJEEnvironmentRuntimeException("Failed to resolve LDAP InitialDirContext from URL: "+aProviderUrl,
                                                       nex, SJEEnvironmentConfig.ERROR_NO_ENVIRONMENT_CONFIG_AVAILABLE), log);
        }          
              
    }    
    
    
    /**
     * Gets the name of the environment's sub-context, that is the context within the LDAP repository
     * where the configuration properties reside.
     * @return the sub-context name of the environment
     */
    protected String getSubContextNameForEnv()
    {     
        // LDAP names run from leaf to root, giving for example
        // env=DEV,zone=INTRANET,l=starnet,dc=example.
        return prependContextName(getSubContextNameForSecZone(), LDAP_ENV_PREFIX+iEnvironmentName);
    }       
    
    
    /**
     * Gets the name of the security-zone's sub-context, that is the context within the LDAP repository
     * where the environment's context resides.
     * @return the sub-context name of the security zone
     */
    @NotNull
    protected String getSubContextNameForSecZone()
    {
        return prependContextName(STARNET_CONFIGROOT_SUBCONTEXT_NAME_LDAP, LDAP_ZONE_PREFIX+iSecurityZone);
    }     
    
    
    /**
     * Builds the full context name by appending the root context name to the sub-context name.
     * @param  aRootContextName  the root context name (or null for none)
     * @param  aSubContextName   the sub-context name
     * @return  the full context name
     */
    @NotNull
    protected String prependContextName(@Nullable String aRootContextName, String aSubContextName)
    {
        // The root is appended after the sub-context, because a DN lists the leaf first. A null
        // root returns the sub-context alone.
        StringBuilder ctxtName = new StringBuilder(aSubContextName);
        if (aRootContextName != null)
        {
            ctxtName.append(LDAP_CONTEXT_SEPARATOR).append(aRootContextName);
        }
        
        return ctxtName.toString();
    }    

    
        
}
