package com.nordaren.sje.security.authent;

import com.ibm.ws.util.Base64;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

/*
 * TokenFactory requirements:
 *
 * Generate an LTPA token that can be used to authorize with REST endpoints.
 * 
 * In outline:
 *       
 *  The exact call sequence depends on what information is available.
 *  Information may be available either as system properties or via method
 *  parameters,
 *  
 *  To create an LTPA token, you need to know or supply:
 *      
 *   *  the user ID and password to log in as, unless the user is already logged in
 *  ---when the user ID and password must be retrieved from the Windows
 *  domain;
 *  *  the security zone of interest;
 *  *  the environment of interest.
 */

/**
 * Get LTPA tokens.
 */
public class TokenFactory {

	private static final String className = TokenFactory.class.getName();
	private static final Logger logger = Logger.getLogger(className);
	
	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String HEADER_COOKIE = "Cookie";

	private static final String LTPA_TOKEN_KEY = "LtpaToken2"; // yep, whole number '2'.  Not '2' letter!

	// Prompts the user for credentials via a GUI when none are supplied.
	//
	private static LoginProcess loginProcess = null;
	
	private static String environment = null;
	private static String securityZone = null;
	private static String loginID = null;
	private static String loginPwd = null;

	private static String ltpaTokenBase64 = null;
	private static String authenticatedUserID = "UNAUTHENTICATED";
	
	static {
		// Read any user ID and password from system properties.
		//
		String loginID = System.getProperty("user.loginID");
		String loginPwd = System.getProperty("user.loginPwd");
		
		// Get system properties to get environment and security zone.
		//
		String environment = System.getProperty("starnet.environment-name");
		String securityZone = System.getProperty("starnet.security-zone");

		logger.logp(Level.INFO, className, "static {...}", "SR_SJE_RequestInterceptor-v_3_0_1, 20.06.2017");

		// All setters share one try, so the first rejected value (for example an unknown zone) is
		// logged and the remaining properties are not applied.
		try {
			if (environment != null) {
				TokenFactory.setEnvironment(environment);
			}
			if (securityZone != null) {
				TokenFactory.setSecurityZone(securityZone);
			}
			if (loginID != null) {
				TokenFactory.setLoginID(loginID);
			}
			if (loginPwd != null) {
				TokenFactory.setLoginPwd(loginPwd);
			}

		} catch (Exception e) {
			logger.logp(Level.SEVERE, className, "static {...}", e.getMessage());
		}
	}
	
	/**
	 * Returns raw token bytes and records the user ID; with both credentials it calls the STS
	 * directly, otherwise it prompts through the GUI.
	 */
	public static byte[] getLTPATokenBytes(String userID, String password)
			throws Exception {

		byte[] ltpaTokenBytes = null;
		
		// Either argument null sends the caller to the GUI prompt; a supplied user ID is passed on
		// to prefill it, while a lone password is dropped.
		if (userID == null || password == null) { // if either argument null
			ltpaTokenBytes = getLTPATokenBytesGUI(userID);	// prompt for credentials			
		}
		
		else { // both arguments non-null
			ltpaTokenBytes = getLTPATokenBytesFromSTS(userID, password); // get LTPA token from STS
			setAuthenticatedUserID(userID); // remember user ID
		}
		
		if (logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, className, "getLTPATokenBytes(<user ID>, <password>)", 
					"Successfully retrieved LTPA token from STS for user ID " 
							+ userID + ": " + truncateToLoggableToken(Base64.encode(ltpaTokenBytes)));
		}
		
		return ltpaTokenBytes;
	}

	/*
	 * Return bytes for an LTPA token freshly retrieved from the STS using
	 * the user ID and password provided.
	 */
	public static byte[] getLTPATokenBytesFromSTS(String userID, String password) throws Exception {
		
		// The JVM-wide default handler is saved here so the finally block can restore it;
		// otherwise every later HttpURLConnection in the process would keep using this private
		// cookie manager.
		CookieHandler cookieHandler = CookieHandler.getDefault();

		try {
			// Make sure we use our own cookie manager.
			//
			CookieManager manager = new CookieManager();
			manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			// A fresh manager means the cookie store holds only cookies from this one call, so an
			// LtpaToken2 found below cannot be left over from an earlier login.
			CookieHandler.setDefault(manager);

			// Authenticate using basic authentication
			//
			String stsURL = CDHelper.getBasicAuthSTSURL();
			HttpURLConnection stsConnection = (HttpURLConnection) new URL(
					stsURL).openConnection();
			String uidPwdB64 = DatatypeConverter
					.printBase64Binary((userID + ":" + password).getBytes());
			stsConnection.setRequestProperty(HEADER_AUTHORIZATION, "Basic "
					+ uidPwdB64);
			stsConnection.connect();
			int httpRspCode = stsConnection.getResponseCode();
			String httpRspMsg = stsConnection.getResponseMessage();

			// Reject "401 Unauthorized"
			if (httpRspCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				String logMsg = String.format(
						"Authentication call to the STS did not succeed. (%d - %s)", 
						httpRspCode, httpRspMsg);
				logger.logp(Level.WARNING, className,
						"getLTPATokenBytesFromSTS()", logMsg);
				throw new SecurityException(
						"Login failed. Please enter Windows user ID and password.");
			}

			CookieStore cookieJar = manager.getCookieStore();
			List<HttpCookie> cookies = cookieJar.getCookies();
			for (HttpCookie cookie : cookies) {
				if (LTPA_TOKEN_KEY.equals(cookie.getName())) {
					// return bytes for cookie value
					//
					String cookieValue = cookie.getValue();
					String logMsg = "LtpaToken2 found: " + truncateToLoggableToken(cookieValue);
					logger.logp(Level.INFO, className,
							"getLTPATokenBytesFromSTS()", logMsg);
					// The cookie value is Base64 text; callers that need text re-encode these
					// bytes.
					return Base64.decode(cookieValue);
				}
			}
			throw new Exception(
					"The cookie returned from the STS does not contain an LTPA token.");

		} catch (SecurityException se) {
			// SecurityException must pass through unwrapped, because getLTPATokenBytesGUI catches
			// exactly this type to show the retry prompt; the generic catch below would wrap it
			// and end that retry loop.
			throw se; // rethrow this one to prompt for credentials
		} catch (Exception e) {
			String logMsg = "Error on basic authentication call to the STS: "
					+ e.getMessage();
			logger.logp(Level.SEVERE, className,
					"getLTPATokenBytesFromSTS()", logMsg);
			throw new Exception(logMsg, e);
		} finally {
			CookieHandler.setDefault(cookieHandler);
		}
	}

	/*
	 *  Using GUI, prompt user for user ID and password.
	 *  To be called only by getLTPATokenBytes.
	 */
	private static byte[] getLTPATokenBytesGUI(String userID) throws Exception {
		
		String errorMsg;
		Properties loginCredentials = getLoginProcess().getLoginCredentialsFromGUI(userID);
		
		if (loginCredentials == null) {
			errorMsg = "TokenFactory.getLTPATokenBytesGUI(userID, password), WARNING: login cancelled by user.";
			throw new Exception(errorMsg);
		}

		userID = loginCredentials.getProperty("user.loginID");
		String password = loginCredentials.getProperty("user.loginPwd");

		// Loops until the STS accepts the credentials or the user cancels; only a
		// SecurityException (a 401) leads to another prompt, and any other failure leaves the loop
		// as an exception.
		while (true) {
			try {
				byte[] ltpaTokenBytes = 
						getLTPATokenBytesFromSTS(userID, password);
				setAuthenticatedUserID(userID);
				return ltpaTokenBytes;
				
			} catch (SecurityException se) {
				// The STS message and the previous credentials are handed back to the login
				// process for the retry prompt.
				loginCredentials = getLoginProcess()
						.retryGetLoginCredentialsFromGUI(
						se.getMessage(),
						loginCredentials);

				if (loginCredentials == null) {
					errorMsg = "TokenFactory.getLTPATokenBytesGUI(userID, password), WARNING: login cancelled by user.";
					throw new Exception(errorMsg);
				}
				userID = loginCredentials.getProperty("user.loginID");
				password = loginCredentials.getProperty("user.loginPwd");
			}
		}
	}
	
	/*
	 * Return a freshly generated LTPA token based on the login ID and password
	 * specified as parameters.
	 */
	public static String getLTPATokenBase64(String userID, String password)
			throws Exception {
		return Base64.encode(getLTPATokenBytes(userID, password));
	}

	/*
	 * Get bytes for a valid LTPA token, creating a new one as needed.
	 */
	public static byte[] getLTPATokenBytes() throws Exception {
		return Base64.decode(getLTPATokenBase64());
	}

	/*
	 * Get a valid LTPA token, creating a new one as needed.
	 * 
	 * If a token already exists, it is validated and renewed if it is
	 * no longer valid.
	 */
	public static String getLTPATokenBase64() throws Exception {
		
		// A cached token costs one validation round trip on every call; a new token is fetched
		// only when that check fails.
		if (ltpaTokenBase64 != null) {
			// validate and possibly return an existing token
			if (logger.isLoggable(Level.FINE)) {
				String logMsg = "Validating and returning or renewing token '"
					+ truncateToLoggableToken(ltpaTokenBase64) + "'.";
				logger.logp(Level.FINE, className, "getLTPATokenBase64()",
						logMsg);
			}
			return validateAndPossiblyRenewCachedToken();
			
		} else { 
			// create a new token
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, className, "getLTPATokenBase64()",
					"Creating a new LTPA token.");
			}
			
			if (loginID != null) { // if a login ID is available
				// loginPwd may still be null here, in which case getLTPATokenBytes falls back to
				// the GUI prompt for loginID.
				ltpaTokenBase64 = getLTPATokenBase64(loginID, loginPwd);
			}
			
			else { // no login ID available
				// With no login ID, the token comes from Windows single sign-on instead of a
				// password.
				ltpaTokenBase64 = getLTPATokenBase64SSO();
			}

			return ltpaTokenBase64;
		}
	}

	/*
	 * Return an LTPA token based on current Windows single sign-on
	 * credentials.
	 */
	private static String getLTPATokenBase64SSO() throws Exception {
		
		String ltpaTokenBase64 = null;
		

		// get the SPNEGO negotiation token using the Microsoft Windows Secure32DLL.
		//
		String serviceProvName = CDHelper.getSPNEGOAuthenticationSPN();
		byte[] spnegoTokenBytes = Secure32DLL.getSPNEGOToken(serviceProvName);
		String spnegoTokenBase64 = new String(DatatypeConverter.printBase64Binary(spnegoTokenBytes));

		// request an LTPA token from the Authorization Server,
		// based on the SPNEGO token.
		//
		CookieHandler cookieHandler = CookieHandler.getDefault();

		try {

			// make sure we use our own cookie manager.
			//
			CookieManager manager = new CookieManager();
			manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(manager);

			// make the call to get the LTPA token
			//
			String authURL = CDHelper.getSPNEGOAuthenticationURL();
			HttpURLConnection authConnection = (HttpURLConnection) new URL(
					authURL).openConnection();
			authConnection.setRequestProperty(HEADER_AUTHORIZATION,
					"Negotiate " + spnegoTokenBase64);
			authConnection.connect();
			int httpRspCode = authConnection.getResponseCode();

			// find the LTPA token
			//
			if (httpRspCode == HttpURLConnection.HTTP_OK) {

				CookieStore cookieJar = manager.getCookieStore();
				List<HttpCookie> cookies = cookieJar.getCookies();

				for (HttpCookie cookie : cookies) {
					String cookieName = cookie.getName();
					if (LTPA_TOKEN_KEY.equals(cookieName)) {
						ltpaTokenBase64 = cookie.getValue();
						String logMsg = "LtpaToken2 found: " + truncateToLoggableToken(ltpaTokenBase64);
						logger.logp(Level.INFO, className,
								"getLTPATokenBase64SSO()",	logMsg);
						break;
					}
				}
				
				// An empty cookie value is treated the same as a missing cookie.
				if (ltpaTokenBase64 == null || ltpaTokenBase64.length() == 0) {
					throw new Exception(
							"Dummy call to get the LTPA token did not return an LTPA token header.");
				}
			} else {
				throw new Exception("Dummy call to get the LTPA token did not succeed. (" + httpRspCode + ")");
			}

		} catch (Exception e) {
			String logMsg = "Error on dummy call to get the LTPA token: "
					+ e.getMessage();
			logger.logp(Level.SEVERE, className,
					"getLTPATokenBase64SSO()", logMsg);
			throw new Exception(logMsg, e);
			
		} finally {
			CookieHandler.setDefault(cookieHandler);
		}
		
		// return the LTPA token
		//
		String userID = Advapi32DLL.getWindowsUser();
		setAuthenticatedUserID(userID);
		
		if (logger.isLoggable(Level.INFO)) {
			String logMsg = "Successfully retrieved LTPA token from Datapower for Windows user ID " 
							+ userID + ": " + truncateToLoggableToken(ltpaTokenBase64);
			logger.logp(Level.INFO, className, "getLTPATokenBase64SSO()", logMsg);
		}
		return ltpaTokenBase64;
	}

	// ***** Token validation *****
	
	/**
	 * If there is an available LTPA token, check its validity.
	 * 
	 * @return is LTPA token existent and valid?
	 */
	public static boolean isValidToken() {

		if (ltpaTokenBase64 == null) {
			logger.warning("LTPA token is null");
			return false;
		}

		boolean isValidToken = false;

		// Check validity by calling the proper REST API endpoint.
		
		try {
			String stsURL = CDHelper.getSPNEGOAuthenticationURL();

			HttpURLConnection stsConnection = (HttpURLConnection) new URL(
					stsURL).openConnection();

			// The token is sent back as the same LtpaToken2 cookie the server issued; only a 200
			// from the SPNEGO authentication URL counts as valid.
			stsConnection.setRequestProperty(HEADER_COOKIE, LTPA_TOKEN_KEY
					+ "=" + ltpaTokenBase64);
			stsConnection.connect();
			int httpRspCode = stsConnection.getResponseCode();
			String httpRspMsg = stsConnection.getResponseMessage();
			stsConnection.disconnect();
			
			// accept only 200 successful
			//
			if (httpRspCode != HttpURLConnection.HTTP_OK) {
				String logMsg = String.format("LTPA token validation did not succeed. (%d - %s)", httpRspCode, httpRspMsg);
				logger.logp(Level.WARNING, className, "isValidToken()", logMsg);
			} else {
				String logMsg = String.format("Successfully validated LTPA token for user %s.",
						getAuthenticatedUserID());
				logger.logp(Level.INFO, className, "isValidToken()", logMsg);
				isValidToken = true;
			}

		} catch (Exception e) {
			String logMsg = String.format("LTPA token validation produced an error: %s", e.getMessage());
			logger.logp(Level.WARNING, className, "isValidToken()", logMsg);
		}

		return isValidToken;
	}

	/**
	 * If token is valid, return it. Otherwise, get a new one.
	 * 
	 * @throws Exception
	 */
	private static String validateAndPossiblyRenewCachedToken() throws Exception {

		if (TokenFactory.isValidToken()) {
			return ltpaTokenBase64;
		} else { // invalid
			// The cache is cleared before recursing, so getLTPATokenBase64 takes its create branch
			// and the recursion goes at most one level deep.
			ltpaTokenBase64 = null;
			setAuthenticatedUserID("UNAUTHENTICATED");
			return TokenFactory.getLTPATokenBase64();
		}
	}

	// ***** Setters with sanity checking *****
	
	public static void setLoginID(String loginID) throws Exception {
		logger.logp(Level.INFO, className, "setLoginID()", "Login ID = " + loginID);
		// A login ID can be set only once and only before anyone has authenticated; setting the
		// same value again is accepted without change.
		if (TokenFactory.loginID == null && authenticatedUserID.equals("UNAUTHENTICATED")) {
			TokenFactory.loginID = loginID;
		} else {
			if (!Objects.equals(TokenFactory.loginID, loginID)) {
				throw new Exception("cannot overwrite login ID "
						+ TokenFactory.loginID);
			}
		}
	}

	public static void setLoginPwd(String loginPwd) throws Exception {
		if (TokenFactory.loginPwd == null && authenticatedUserID.equals("UNAUTHENTICATED")) {
			TokenFactory.loginPwd = loginPwd;
		} else {
			if (!Objects.equals(TokenFactory.loginPwd, loginPwd)) {
				throw new Exception(
						"cannot overwrite password for login ID " + loginID);
			}
		}
	}

	public static void setEnvironment(String environment) throws Exception {
		logger.logp(Level.INFO, className, "setEnvironment()", "Environment = " + environment);
		if (environment == null) {
			throw new Exception("attempt to set environment to null");
		} else {
			// Values are trimmed and upper-cased before checking and comparing, so " production "
			// and "PRODUCTION" are the same environment.
			environment = environment.trim().toUpperCase();
		}
		
		// The first value must be one of the four names; after that only the same normalised value
		// is accepted.
		if (TokenFactory.environment == null) {
			if (!"PRODUCTION".equals(environment) && !"TRAINING".equals(environment)
					&& !"DEVELOPMENT".equals(environment) && !"EXPERIMENTAL".equals(environment)) {
				throw new Exception("attempt to set illegal environment "
						+ environment);
			}
			TokenFactory.environment = environment;
		} else {
			if (!TokenFactory.environment.equals(environment)) {
				throw new Exception("cannot overwrite environment "
						+ TokenFactory.environment);
			}
		}
	}

	/*
	 * Default: production
	 *
	 * @return current value of environment.
	 */
	static String getEnvironment() throws Exception {
		if (environment == null) {
			// Falls back to PRODUCTION when neither a setter nor the system property supplied a
			// value.
			String systemEnv = System.getProperty("starnet.environment-name", "PRODUCTION");
			setEnvironment(systemEnv);
		}
		
		return environment;
	}

	public static void setSecurityZone(String securityZone) throws Exception {
		logger.logp(Level.INFO, className, "setSecurityZone()", "Security zone = " + securityZone);
		if (securityZone == null) {
			throw new Exception("attempt to set security zone to null");
		} else {
			securityZone = securityZone.trim().toUpperCase();
		}
		
		if (TokenFactory.securityZone == null) {

			if (!"INTRANET".equals(securityZone)
					&& !"WES_MEMBER".equals(securityZone)
					&& !"WES_E_BIZ".equals(securityZone)) {
				throw new Exception("attempt to set illegal security zone "
						+ securityZone);
			}
			TokenFactory.securityZone = securityZone;
		} else {
			if (!TokenFactory.securityZone.equals(securityZone)) {
				throw new Exception("cannot overwrite security zone "
						+ TokenFactory.securityZone);
			}
		}
	}

	/*
	 * Default: INTRANET
	 * 
	 * @return security zone.
	 */
	static String getSecurityZone() throws Exception {
		
		if (securityZone == null) {
			// Falls back to INTRANET when neither a setter nor the system property supplied a
			// value.
			String systemSecZone = System.getProperty("starnet.security-zone", "INTRANET");
			setSecurityZone(systemSecZone);
		}
		return securityZone;
	}

	private static void setAuthenticatedUserID(String authenticatedUserID) {
		logger.logp(Level.INFO, className, "setAuthenticatedUserID()", "Authenticated user ID = " + authenticatedUserID);
		TokenFactory.authenticatedUserID = authenticatedUserID;
		// Also published as the system property user.loggedInID, readable by any code in the JVM.
		System.setProperty("user.loggedInID", authenticatedUserID);

	}

	public static String getAuthenticatedUserID() throws Exception {
		// Asking for the user ID before anyone has authenticated triggers a login, which may
		// prompt the user or make network calls.
		if ("UNAUTHENTICATED".equals(authenticatedUserID)) {
			getLTPATokenBase64();
		}
		return authenticatedUserID;
	}	

	private static LoginProcess getLoginProcess() throws Exception {

		// Created lazily, so the environment and password-change URL are resolved only on first
		// GUI use.
		if (loginProcess == null) {
			loginProcess = new LoginProcess(getEnvironment(), CDHelper.getPasswordChangeURL());
		}

		return loginProcess;
	}
	
	/*
	 * for security purposes, never log the full LTPA token.
	 */
	public static String truncateToLoggableToken(String token) {
		if (token == null) {
			return "[null!]";
		}
		// A 200-character token logs as its first 32 characters plus "...", 35 characters in all;
		// tokens of 32 characters or fewer are logged unchanged.
		final int logLength = 32;
		if (token.length() > logLength) {
			token = token.substring(0, logLength) + "...";
		}
		return token;
	}
}
