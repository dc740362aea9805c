package com.nordaren.sje.security.authent;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Reads bootstrap name/value entries, with attributes pname and pvalue, from an LDAP directory.
 * Values are cached in static fields, and null means not yet read or not found.
 */
public class CDHelper
{
	private static final String         className = CDHelper.class.getName();
	private static final Logger         logger    = Logger.getLogger(className);

	/**
	 * Created on first use and then reused for every search, so environment and security zone are
	 * fixed at that moment.
	 */
	private static       InitialDirContext initialDirContext = null;

	public  static final String       BOOTSTRAP_REPO_URL = "ldap://sje-bootstrap.corp.example:3890/";
	public  static final String       SEARCH_CONTEXT_TEMPLATE = "env=%s,zone=%s,l=starnet,dc=corp,dc=example";

	private static final String       LDAP_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final String       LDAP_USERID_READONLY_PROD = "cn=ldap-reader,ou=AdminGroups,l=CDMaint,dc=corp,dc=example";
	private static final String       LDAP_PASSWORD_READONLY_PROD = "CHANGE_ME";

	private static final String       LDAP_ATTRIBUTE_NAME_PNAME = "pname";
	private static final String       LDAP_ATTRIBUTE_NAME_PVALUE = "pvalue";

	private static final String       PNAME_AUTHENTICATION_SPNEGO_SPN = "authentication.spnego.spn";
	private static final String       PNAME_AUTHENTICATION_SPNEGO_URL = "authentication.spnego.url";
	private static final String       PNAME_AUTHENTICATION_SECURITY_SERVER_URL = "authentication.security.server.url";
	private static final String       PNAME_AUTHENTICATION_BASIC_AUTH_STS_URL = "authentication.basic-auth.sts.url";

	private static final String       PNAME_STARNET_PASSWORD_CHANGE_URL = "starnet.password-change-url";

	private static       String       spnegoAuthenticationURL = null;
	private static       String       spnegoAuthenticationSPN = null;
	private static       String       securityServerProviderURL = null;
	private static       String       basicAuthSTSURL = null;
	private static       String       passwordChangeURL = null;

	/**
	 * Returns the value of the LDAP attribute named "authentication.spnego.url". Will read the value from the
	 * Config Data repository if this value has not previously been read.
	 *
	 * @return the value of the "authentication.spnego.url" property
	 * @throws Exception
	 */
	static String getSPNEGOAuthenticationURL() throws Exception
	{
		// One readBootstrapProperties() call fills all five fields, so later getters usually need
		// no search. If the value is still missing, an exception is thrown and the next call
		// searches again.
		if (spnegoAuthenticationURL == null)
		{
			readBootstrapProperties();

			if (spnegoAuthenticationURL == null)
			{
				throw new Exception("ERROR: could not read/did not find '" + PNAME_AUTHENTICATION_SPNEGO_URL + "' in bootstrap properties.");
			}
		}
		return spnegoAuthenticationURL;
	}

	/**
	 * Returns the value of the LDAP attribute named "authentication.spnego.spn". Will read the value from the
	 * Config Data repository if this value has not previously been read.
	 *
	 * @return the value of the "authentication.spnego.spn" property
	 * @throws Exception
	 */
	static String getSPNEGOAuthenticationSPN() throws Exception
	{
		if (spnegoAuthenticationSPN == null)
		{
			readBootstrapProperties();

			if (spnegoAuthenticationSPN == null)
			{
				throw new Exception("ERROR: could not read/did not find '" + PNAME_AUTHENTICATION_SPNEGO_SPN + "' in bootstrap properties.");
			}
		}
		return spnegoAuthenticationSPN;
	}

	/**
	 * Returns the value of the LDAP attribute named "authentication.security.server.url". Will read the value from
	 * the Config Data repository if this value has not previously been read.
	 *
	 * @return the value of the "authentication.security.server.url" property
	 * @throws Exception
	 */
	static String getSecurityServerProviderURL() throws Exception
	{
		if (securityServerProviderURL == null)
		{
			readBootstrapProperties();

			if (securityServerProviderURL == null)
			{
				throw new Exception("ERROR: could not read/did not find '" + PNAME_AUTHENTICATION_SECURITY_SERVER_URL + "' in bootstrap properties.");
			}
		}
		return securityServerProviderURL;
	}

	/**
	 * Returns the value of the LDAP attribute named "authentication.basic-auth.sts.url". Will read the value from
	 * the Config Data repository if this value has not previously been read.
	 *
	 * @return the value of the "authentication.basic-auth.sts.url" property
	 * @throws Exception
	 */
	static String getBasicAuthSTSURL() throws Exception
	{
		if (basicAuthSTSURL == null)
		{
			readBootstrapProperties();

			if (basicAuthSTSURL == null)
			{
				throw new Exception("ERROR: could not read/did not find '" + PNAME_AUTHENTICATION_BASIC_AUTH_STS_URL + "' in bootstrap properties.");
			}
		}
		return basicAuthSTSURL;
	}

	/**
	 * Returns the value of the LDAP attribute named "starnet.password-change-url". Will read the value from
	 * the Config Data repository if this value has not previously been read.
	 *
	 * @return the value of the "starnet.password-change-url" property
	 * @throws Exception
	 */
	static String getPasswordChangeURL() throws Exception
	{
		if (passwordChangeURL == null)
		{
			readBootstrapProperties();

			if (passwordChangeURL == null)
			{
				throw new Exception("ERROR: could not read/did not find '" + PNAME_STARNET_PASSWORD_CHANGE_URL + "' in bootstrap properties.");
			}
		}
		return passwordChangeURL;
	}

	/**
	 * Not cached: every call searches the directory. Returns null if no entry matches. If several
	 * entries match exactly, the last one read wins.
	 */
	public static String readBootstrapProperty(String pname) throws Exception
	{
		if (pname == null) throw new IllegalArgumentException("readBootstrapProperty(pname): pname must not be null.");

		String pvalue = null;

		NamingEnumeration<SearchResult> namingEnumeration = readLDAP(pname);

		while (namingEnumeration.hasMoreElements())
		{
			SearchResult searchResult = namingEnumeration.nextElement();
			Attributes attributes = searchResult.getAttributes();

			if (attributes != null)
			{
				String ldapPname = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PNAME);
				// The filter picks the candidates, and this exact, case-sensitive comparison
				// decides which of them count.
				if (pname.equals(ldapPname))
				{
					pvalue = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PVALUE);
					logger.logp(Level.FINE, className, "readBootstrapProperty()", "value of " + pname + " is " + pvalue);
				}
			}
		}

		return pvalue;
	}

	/**
	 * Reads the name/value pairs from the Config Data repository and sets the appropriate values in the private
	 * fields:
	 *      spnegoAuthenticationURL
	 *      spnegoAuthenticationSPN
	 *      securityServerProviderURL
	 *      basicAuthSTSURL
	 *      passwordChangeURL
	 * 
	 * @throws Exception
	 */
	private static void readBootstrapProperties() throws Exception
	{
		// Reads every entry that has any pname and ignores unknown names. A field whose name is
		// absent keeps the value it already had. A duplicate name leaves the last value read.
		NamingEnumeration<SearchResult> namingEnumeration = readLDAP(null);

		while (namingEnumeration.hasMoreElements())
		{
			SearchResult searchResult = namingEnumeration.nextElement();
			Attributes attributes = searchResult.getAttributes();

			if (attributes != null)
			{
				String pname = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PNAME);
				if (PNAME_AUTHENTICATION_SPNEGO_SPN.equals(pname))
				{
					spnegoAuthenticationSPN = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PVALUE);
					logger.logp(Level.INFO, className, "readBootstrapProperties()", "spnegoAuthenticationSPN   = " + spnegoAuthenticationSPN);
				}
				else if (PNAME_AUTHENTICATION_SPNEGO_URL.equals(pname))
				{
					spnegoAuthenticationURL = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PVALUE);
					logger.logp(Level.INFO, className, "readBootstrapProperties()", "spnegoAuthenticationURL   = " + spnegoAuthenticationURL);
				}
				else if (PNAME_AUTHENTICATION_SECURITY_SERVER_URL.equals(pname))
				{
					securityServerProviderURL = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PVALUE);
					logger.logp(Level.INFO, className, "readBootstrapProperties()", "securityServerProviderURL = " + securityServerProviderURL);
				}
				else if (PNAME_STARNET_PASSWORD_CHANGE_URL.equals(pname))
				{
					passwordChangeURL = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PVALUE);
					logger.logp(Level.INFO, className, "readBootstrapProperties()", "passwordChangeURL         = " + passwordChangeURL);
				}
				else if (PNAME_AUTHENTICATION_BASIC_AUTH_STS_URL.equals(pname))
				{
					basicAuthSTSURL = getAttributeValue(attributes, LDAP_ATTRIBUTE_NAME_PVALUE);
					logger.logp(Level.INFO, className, "readBootstrapProperties()", "basicAuthSTSURL           = " + basicAuthSTSURL);
				}
			}
		}		
	}

	private static InitialDirContext getInitialDirContext() throws Exception
	{
		if (initialDirContext == null)
		{
			// These are read only here, when the context is first built. Changing them afterwards
			// does not change the directory location searched.
			String environment = TokenFactory.getEnvironment();
			String securityZone = TokenFactory.getSecurityZone();
	
			// For EXPERIMENTAL and INTRANET this gives
			// "env=EXPERIMENTAL,zone=INTRANET,l=starnet,dc=corp,dc=example", which is appended to
			// the bootstrap URL.
			String searchContext = String.format(SEARCH_CONTEXT_TEMPLATE, environment, securityZone);
			String dirContextURL = System.getProperty("starnet.config-bootstrap-provider-url", BOOTSTRAP_REPO_URL) + searchContext;
			logger.logp(Level.FINE, className, "getInitialDirContext()", "Provider URL = " + dirContextURL);

			Hashtable<String, String> props = new Hashtable<String, String>();
			props.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, LDAP_INITIAL_CONTEXT_FACTORY);
			props.put(javax.naming.Context.PROVIDER_URL, dirContextURL);
			props.put(javax.naming.Context.SECURITY_AUTHENTICATION, "simple");
			// TODO: set principal/credentials based on environment (i.e. if EXPERIMENTAL, use different id/password)
			props.put(javax.naming.Context.SECURITY_PRINCIPAL, System.getProperty("starnet.config-bootstrap-userid", LDAP_USERID_READONLY_PROD));
			props.put(javax.naming.Context.SECURITY_CREDENTIALS, System.getProperty("starnet.config-bootstrap-passwd", LDAP_PASSWORD_READONLY_PROD));

			try
			{
				// If this throws, the field stays null and the next call tries to connect again.
				initialDirContext = new InitialDirContext(props);
			}
			catch (Exception e)
			{
				String errorMsg = "CDHelper.getInitialDirContext(), ERROR creating InitialDirContext '" + dirContextURL + "': " + e;
				throw new Exception(errorMsg, e);
			}
		}

		return initialDirContext;
	}

	/**
	 * Searches the Config Data repository for all attributes of the object having "pname" = pname. If "pname" is 
	 * null, returns all objects having any value of "pname".
	 * 
	 * @param pname the pname to search for
	 * @return and enumeration of SearchResults
	 * 
	 * @throws Exception
	 */
	private static NamingEnumeration<SearchResult> readLDAP(String pname) throws Exception
	{
		// Search the whole subtree with no count limit and a 60000 ms time limit. Return only
		// pname and pvalue, return the objects, and do not dereference links.
		SearchControls searchControl = new SearchControls(SearchControls.SUBTREE_SCOPE, 0L, 60000, new String[] {LDAP_ATTRIBUTE_NAME_PNAME, LDAP_ATTRIBUTE_NAME_PVALUE}, true, false);
		// An empty name searches from the base given in the provider URL.
		String contextName = "";
		// pname is passed as a filter argument so that it gets escaped
		String attributeFilter = pname == null ? "(pname=*)" : "(pname={0})";
		// The match-all filter has no {0} placeholder, so it takes no arguments.
		Object[] filterArgs = pname == null ? new Object[0] : new Object[] {pname};

		try
		{
			return getInitialDirContext().search(contextName, attributeFilter, filterArgs, searchControl);
		}
		catch (Exception e)
		{
			String errorMsg = "CDHelper.readLDAP(), ERROR': " + e.getMessage();
			throw new Exception(errorMsg, e);
		}
	}

	/**
	 * Returns only the first value of the attribute. It returns null if the attribute is absent or
	 * reading it throws NamingException. A value that is not a String fails the cast, and that
	 * error is not caught.
	 */
	private static String getAttributeValue(final Attributes attributes, final String attributeName)
	{
		try
		{
			Attribute attribute = attributes.get(attributeName);

			if (attribute == null)
			{
				return null;
			}

			return (String) attribute.get();
		}
		catch (NamingException e)
		{
			return null;
		}
	}
	
	/**
	 * For debugging/testing only.
	 * 
	 * @param args not used
	 */
	public static void main(String[] args) throws Exception
	{
		// The environment must be set before the first directory access, because the context is
		// built from it only once.
		TokenFactory.setEnvironment(AuthenticationConstants.ENV_EXPERIMENTAL);

		try
		{
			readBootstrapProperties();
			System.out.println(PNAME_AUTHENTICATION_SPNEGO_SPN   + " = " + getSPNEGOAuthenticationSPN());
			System.out.println(PNAME_AUTHENTICATION_SPNEGO_URL   + " = " + getSPNEGOAuthenticationURL());
			System.out.println(PNAME_AUTHENTICATION_SECURITY_SERVER_URL + " = " + getSecurityServerProviderURL());
			System.out.println(PNAME_STARNET_PASSWORD_CHANGE_URL + " = " + getPasswordChangeURL());
		}
		catch (Exception e)
		{
			System.out.println("readBootstrapProperties() threw an Exception: " + e);
		}
	}
}
