package com.nordaren.sje.commons.util;

import com.nordaren.sje.commons.environment.SJEStarnetEnvironment;
import com.nordaren.sje.commons.exception.SJEComponentRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for application process execution, e.g. start a web browser, excel, etc.
 */
public class SJECommandUtil {

    private static final Logger log = LoggerFactory.getLogger(SJECommandUtil.class);

    /**
     * Default value of web browser's installation directory.
     */
    private static final String BROWSER_HOME_DEF = "C:\\Program Files\\Internet Explorer\\";
    /**
     * Default value of web browser's program name.
     */
    private static final String BROWSER_EXEC_DEF = "Iexplore.exe";

    // Static Fields

    private static String browserProg = null;
    private static boolean initOK = false;


    // Constructors -----------------------------------------------

    /**
     * Default constructor.
     */
    public SJECommandUtil() {
        super();
    }


    // Public ---------------------------------------------------------------------------------------------------------

    /**
     * Start a new web browser with the specified URL string.
     *
     * @param url
     * @throws SJEComponentRuntimeException
     */
    public static void openNewBrowser(String url) throws SJEComponentRuntimeException {
        // The configured browser executable is started directly with the encoded URL as its single
        // argument.
        openBrowser(url, true);
    }

    /**
     * Start a web browser with a specified URL and focus on an existing browser window.
     *
     * @param url
     * @throws SJEComponentRuntimeException
     */
    public static void openExistingBrowser(String url) throws SJEComponentRuntimeException {
        // The URL goes to cmd.exe "start", so the system's handler opens it. The configured
        // browser path is still resolved and must exist, because openBrowser calls initBrowser
        // first.
        openBrowser(url, false);
    }


    /**
     * Start any program (application) provided that it can be executed by
     * the operating system directly from command line.
     *
     * @param cmdStr
     * @param parameters Parametes of the program (op. sys. command) to be passed.
     * @throws SJEComponentRuntimeException
     */
    public static void startAnyProgram(String cmdStr, String parameters) throws SJEComponentRuntimeException {
        try {
            // Runtime.exec(String) splits the command on whitespace, so a program path or
            // parameter containing spaces becomes several arguments. With null parameters only
            // cmdStr is run.
            if (parameters != null)
                cmdStr = cmdStr + " " + parameters;
            Runtime.getRuntime().exec(cmdStr);
        } catch (IOException ioe) {
            throw SJEComponentRuntimeException.logError(
                    new SJEComponentRuntimeException("Couldn't start program: " + cmdStr, ioe),
                    log);
        }
    }


    // Private --------------------------------------------------------------------------------------------------------

    private static void openBrowser(String url, boolean newInstance) throws SJEComponentRuntimeException {
        // initOK becomes true only after the browser file was found. After a failure, every call
        // reads the properties and checks the file again.
        if (!initOK) {
            initBrowser();
        }
        try {
            // Encoding removes quotes and whitespace, so the URL stays one argument in both
            // branches.
            String urlArg = encodeUrlArgument(url);
            String[] cmd;
            if (newInstance)
                cmd = new String[]{browserProg, urlArg};
            else
                cmd = new String[]{"cmd.exe", "/c", "start", escapeForCmd(urlArg)};

            // Used only for the debug log; exec receives the array, with each element passed as
            // its own argument.
            String cmdStr = String.join(" ", cmd);
            log.debug("cmdStr={}",cmdStr);

            Runtime.getRuntime().exec(cmd);
        } catch (IOException ioe) {
            throw SJEComponentRuntimeException.logError(new SJEComponentRuntimeException("Couldn't start browser.", ioe), log);
        }
    }

    /**
     * Quote, control characters, DEL and whitespace become %XX per UTF-8 byte, in uppercase hex:
     * ' ' becomes %20, '"' becomes %22 and U+3000 becomes %E3%80%80. A null url becomes the text
     * "null".
     */
    private static String encodeUrlArgument(String url) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(url).toCharArray()) {
            if (c == '"' || c < 0x20 || c == 0x7F || Character.isWhitespace(c)) {
                for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                    sb.append(String.format("%%%02X", b & 0xFF));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Each cmd.exe metacharacter gets a caret prefix: "a&b" becomes "a^&b". It runs after
     * encoding, so "%20" becomes "^%20".
     */
    private static String escapeForCmd(String arg) {
        StringBuilder sb = new StringBuilder();
        for (char c : arg.toCharArray()) {
            if ("^&|<>()%!\"".indexOf(c) >= 0) {
                sb.append('^');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static void initBrowser() throws SJEComponentRuntimeException {
        // Get values from environment.properties
        String browserHome = SJEStarnetEnvironment.getEnvironmentProperty("browser.home");
        String browserExec = SJEStarnetEnvironment.getEnvironmentProperty("browser.exec");

        // Use default values when the settings are not present
        if (browserHome == null)
            browserHome = BROWSER_HOME_DEF;
        if (browserExec == null)
            browserExec = BROWSER_EXEC_DEF;

        // Adds the missing separator between home and program name: "C:\Tools" with "b.exe" gives
        // "C:\Tools\b.exe".
        if (!browserHome.endsWith(System.getProperty("file.separator"))) {
            browserHome = browserHome + System.getProperty("file.separator");
        }

        browserProg = browserHome + browserExec;

        // Check internet browser program file existence
        if (!new File(browserProg).exists()) {
            // browserProg is already assigned at this point, but initOK stays false.
            throw SJEComponentRuntimeException.logError(new SJEComponentRuntimeException(browserProg + " not found."), log);
        }

        initOK = true;
    }

}
