/*
 * Holds the string constants shared by the authentication code: the names of system properties for
 * the environment, security zone, skipRI flag, LTPA token and login fields, the values those
 * properties may take, the error codes, and a map from each error code to a message format string.
 * Callers read the constants directly and look up the map by code.
 */
package com.nordaren.sje.security.authent;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationConstants
{
    // +++ environment name system property and its values

    public static final String     PROP_NAME_ENV = "starnet.environment-name";
    public static final String    ENV_EXPERIMENTAL = "EXPERIMENTAL";
    public static final String    ENV_DEVELOPMENT = "DEVELOPMENT";
    public static final String    ENV_TRAINING = "TRAINING";
    public static final String    ENV_PRODUCTION = "PRODUCTION";

    // +++ security zone system property and its values

    public static final String     PROP_NAME_SEC_ZONE = "starnet.security-zone";
    public static final String    SEC_ZONE_INTRANET = "INTRANET";
    public static final String    SEC_ZONE_WES_MEMBER = "WES_MEMBER";
    public static final String    SEC_ZONE_WES_E_BIZ = "WES_E_BIZ";

    // +++ skipRI flag system property

    public static final String     PROP_NAME_SKIP_RI = "starnet.security.skipRI";

    public static final String     PROP_NAME_LTPA_TOKEN = "starnet.security.ltpaToken";
	public static final String     PROP_NAME_LOGIN_ID = "user.loginID";
	public static final String     PROP_NAME_LOGIN_PWD = "user.loginPwd";
	public static final String     PROP_NAME_AUTHENTICATED_ID = "user.loggedInID";

	public static final String     AUTHENTICATED_ID_UNKNOWN = "UNKNOWN";
	public static final String     AUTHENTICATED_ID_UNAUTH = "UNAUTHENTICATED";

	// +++ list of all the error codes

	public static final String      USERID_NOT_DEFINED = "101211";
	public static final String      PASSWORD_INVALID = "101212";
	public static final String      PASSWORD_EXPIRED = "101213";
	public static final String      USERID_REVOKED = "101214";
	public static final String      UNKNOWN_AUTHENT_ERROR = "101216";
	public static final String      PASSWORD_NO_LONGER_VALID = "101218";

	// +++ map of an error message format string keyed by error code parameterized by userid

	public static Map<String,String>  errorMap;

	/**
	 * Fills the map once, when the class is loaded, so it is ready before any lookup; a code with
	 * no entry gets null from the HashMap.
	 */
	static
	{
		errorMap = new HashMap<String,String>();
		// Each format has a single %s, which is filled with the user ID, so the one for 101211
		// with "jdoe" gives "User ID jdoe is not defined."
		errorMap.put(USERID_NOT_DEFINED,  "User ID %s is not defined.");
		errorMap.put(PASSWORD_INVALID,    "Password for user ID %s is invalid.");
		errorMap.put(PASSWORD_EXPIRED,    "Password for user ID %s is expired.");
		errorMap.put(USERID_REVOKED,      "User ID %s is revoked.");
		// This format takes the error code instead of the user ID: "101216" gives "Unknown
		// authentication error. Error code = 101216."
		errorMap.put(UNKNOWN_AUTHENT_ERROR, "Unknown authentication error. Error code = %s.");
	    errorMap.put(PASSWORD_NO_LONGER_VALID, "Password for user ID %s is no longer valid. Please restart this application.");
	}
}
