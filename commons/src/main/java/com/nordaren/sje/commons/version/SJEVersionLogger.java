package com.nordaren.sje.commons.version;

import com.nordaren.sje.commons.util.SJEPropertiesUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs a version summary once per class loader. It reads properties files whose keys are fully
 * qualified version class names; the values are never read.
 */
public class SJEVersionLogger {


    public static final String SJE_COMPONENT_VERSION_FILE = "sje-version.properties";
    public static final String HORIZONTAL_RULER =
                                      ">>>=================================================================================================";
    public static final String HORIZONTAL_RULER_THIN =
                                      ">>>-------------------------------------------------------------------------------------------------";
    private static boolean sVersionInfoLogged = false;

    /*==============================================================> log ===*/
    private static final Logger log = LoggerFactory.getLogger(SJEVersionLogger.class);


    /*====================================================> Methods  =====*/
    /**
     *  This method takes care of logging a SJE related version summary only once;
     *  therefore, can be called anywhere the earliest and as often as possible.
     * @param aApplId Id of application/project for which to print an extra version summary;
     *                <code>null</code> means: don't print
     */
    public static synchronized void logVersionInfo(final @Nullable String aApplId) {

        if (sVersionInfoLogged) {
            return;
        }

        // The flag is set before anything is loaded, so a failure further down still prevents
        // later attempts. The synchronized method keeps concurrent callers from logging twice.
        sVersionInfoLogged = true;

        Properties sjeVersProps = SJEPropertiesUtil.loadFromFile(SJE_COMPONENT_VERSION_FILE);
        Properties appVersProps = null;
        // Ids starting with "sje", in any case, get no application section. For example, "Claims"
        // reads "claims-version.properties".
        if (aApplId != null && (! aApplId.toLowerCase().startsWith("sje"))) {
            final String applVersFile = aApplId.toLowerCase() + "-version.properties";
            appVersProps = SJEPropertiesUtil.loadFromFile(applVersFile);
        }

        // This is the longest component name across both files, or 0 when neither loads. The min
        // call caps it at 50, so a 60-character name gets no padding but is still printed in full.
        int compNameLen = NumberUtils.max(getMaxCompNameLen(sjeVersProps), getMaxCompNameLen(appVersProps), 0);
        compNameLen = NumberUtils.min(compNameLen, 50, 50);

        log.info("");
        log.info(HORIZONTAL_RULER);
        log.info(">>> Version Information Summary");

        if (appVersProps != null) {
            log.info(HORIZONTAL_RULER_THIN);
            log.info(">>> {} Application Components", aApplId);
            // Missing application version classes are reported, while missing SJE ones below are
            // silently left out.
            logVersionProps(appVersProps, compNameLen, true);
        }

        if (sjeVersProps != null) {
            log.info(HORIZONTAL_RULER_THIN);
            log.info(">>> Frameworks & SJE Components");
            logVersionProps(sjeVersProps, compNameLen, false);
        }

        // If neither the application's version file (via aApplId) nor the
        // SJE commons' version file could be found, log version information about own class:
        if (appVersProps == null && sjeVersProps == null) {
            log.info(HORIZONTAL_RULER_THIN);
            // The width is 0 here, so the name is not padded.
            log.info(">>>   {}", getVersionString(SJECommonsVersion.class.getName(), compNameLen, false));
        }

        log.info(HORIZONTAL_RULER);
        log.info("");

    }


    /**
     * Sorting works on the formatted lines, so entries are ordered by component name, and error
     * lines such as "Can't load class" sort among them.
     */
    private static void logVersionProps(final Properties aVersProps, final int aCompNameWidth, final boolean aLogMissing) {

        if (aVersProps == null) {
            log.info(">>>    {}", "no version info file found!");
            return;
        }

        final List<String> logEntries = new ArrayList<String>();
        for (final Iterator it = aVersProps.keySet().iterator(); it.hasNext(); ) {
            final String logMsg = getVersionString((String)(it.next()), aCompNameWidth, aLogMissing);
            if (logMsg != null) {
                logEntries.add(">>>   "+logMsg);
            }
        }

        Collections.sort(logEntries);
        for (final Iterator it = logEntries.iterator(); it.hasNext(); ) {
            log.info((String)(it.next()));
        }
    }


    /**
     * Gathers the version info from the version classes loaded from properties.
     * @param aVersionClassName full name of the SJEVersion based (!) Class
     * @param aCompNameWidth text field width where to right pad the version's component name
     * @param aLogMissing  true: log on missing class, false: do not log
     * @return version string, or <code>null</code> if not logging missing classes
     */
    private static @Nullable String getVersionString(final @NotNull String aVersionClassName,
                                                     final int aCompNameWidth, final boolean aLogMissing) {
        Object anyObject = null;
        try {
            // Class is loaded via its fullname (static access for class objects is not possible)
            anyObject = Class.forName(aVersionClassName).newInstance();

            // Get information about version and component:
            SJEVersion version = (SJEVersion) anyObject;
            // The cast runs after anyObject was assigned, so on a ClassCastException the fallback
            // still receives the created instance.
            return buildVersionInfo(version.getComponentName(), version.getVersionNumber(),
                    version.getBuildDate(), aCompNameWidth);
        }
        catch (InstantiationException e) {
            return "Can't instantiate: " + aVersionClassName;
        }
        catch (IllegalAccessException e) {
            return "Can't access: " + aVersionClassName;
        }
        catch (ClassNotFoundException e) {
            if (aLogMissing) {
                return "Can't load class: " + aVersionClassName;
            }
            else {
                return null;
            }
        }
        catch (ClassCastException e) {
            // could not cast anyObject to (SJEVersion) anyObject
            // then let us try to find these methods via java reflection
            return buildVersionInfoByReflection(anyObject, aCompNameWidth);
        }
    }


    /**
     * Getter names are matched case-insensitively on every public method, and the search stops
     * after as many matches as SJEVersion has methods. A getter that is not found leaves "". Any
     * exception, such as a non-String result or an overload taking arguments, leaves "Not a
     * SJEVersion: <class>".
     */
    private static String buildVersionInfoByReflection(final Object anyObject, final int aCompNameWidth) {
        String versionInfo;
        String componentName = "";
        String versionNumber = "";
        String buildDate = "";
        versionInfo = "Not a SJEVersion: " + anyObject.getClass().getName();
        Method sjeVersionMethods[];
        Method anyObjectMethods[];
        try {
            sjeVersionMethods = SJEVersion.class.getMethods();
            anyObjectMethods  = anyObject.getClass().getMethods();
            int maxMethods   = sjeVersionMethods.length;
            int methodsFound = 0;
            for (int i = 0; (i < anyObjectMethods.length) && (methodsFound < maxMethods); i++) {
                Method myMethod = anyObjectMethods[i];

                if (myMethod.getName().equalsIgnoreCase("getComponentName")) {
                    componentName = (String) myMethod.invoke(anyObject, (Object[]) null);
                    methodsFound++;
                }
                if (myMethod.getName().equalsIgnoreCase("getVersionNumber")) {
                    versionNumber = (String) myMethod.invoke(anyObject, (Object[]) null);
                    methodsFound++;
                }
                if (myMethod.getName().equalsIgnoreCase("getBuildDate")) {
                    buildDate = (String) myMethod.invoke(anyObject, (Object[]) null);
                    methodsFound++;
                }
            }
            versionInfo = buildVersionInfo(componentName, versionNumber, buildDate, aCompNameWidth);
        }
        catch (Exception ignore) {
            // do nothing if cannot find any methods
        }
        return versionInfo;
    }


    /**
     * A null part is printed as "null". For example, ("Apache Xerces", "unknown", "unknown", 15)
     * gives the name plus 2 pad spaces, two spaces, "unknown" padded to 25, then "  (Build date:
     * unknown)".
     */
    private static @Nullable String buildVersionInfo(final @Nullable String aComponentName,
        final @Nullable String aVersionNumber, final @Nullable String aBuildDate, final int aCompNameWidth) {
        return StringUtils.rightPad(aComponentName, aCompNameWidth) + "  " +
                StringUtils.rightPad(aVersionNumber, 25) + "  (Build date: " + aBuildDate + ")";
    }


    /**
     * Any failure returns null, including classes that do not implement SJEVersion, so names
     * reached only by reflection do not widen the column.
     */
    private static String getComponentName(final String aVersionClassName) {
        try {
            // Class is loaded via its fullname (static access for class objects is not possible)
            final SJEVersion version = (SJEVersion) Class.forName(aVersionClassName).newInstance();
            return version.getComponentName();
        }
        catch (Exception e) {
            return null;
        }
    }


    /**
     * Each key's class is instantiated here and again when its line is built. The result is 0 for
     * a null file or when no class loads.
     */
    private static int getMaxCompNameLen(final Properties aVersProps) {

        int compNameLen = 0;

        if (aVersProps != null) {
            for (final Iterator iter = aVersProps.keySet().iterator(); iter.hasNext(); ) {
                final String name = getComponentName((String)(iter.next()));
                if ((name != null) && (name.length() > compNameLen)) {
                    compNameLen = name.length();
                }
            }
        }

        return compNameLen;
    }

}
