/*
 * Works out which application server, or which thin-client library, the running JVM belongs to,
 * using two static marker lists filled once in the static block. getAppserverType walks _sysProps
 * and accepts the first property whose value is exactly "server". getClientType matches the
 * java.class.path value against each regex in _pathRegEx. Both return the first hit in list order,
 * or null after logging, so entries that callers add to the public lists are also checked in
 * order.
 */
package com.nordaren.sje.commons.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for detecting Appserver type according to some marker.
 *
 */
class AppserverTypeDetector {

    private static final Logger log = LoggerFactory.getLogger(AppserverTypeDetector.class);

    /**
     * Each pattern is wrapped in ".*" so that matches(), which must cover the whole classpath,
     * finds the jar anywhere in it, and group 1 captures just the jar name. Minor versions 8.0 to
     * 8.4 map to WND and 8.5 to 8.9 to WLP; for example,
     * "/lib/com.ibm.ws.ejb.thinclient-8.5.0.1.jar:/app.jar" matches only the WLP pattern.
     */
    static final String WND_THIN_CLIENT_PATTERN_7 = ".*(com\\.ibm\\.ws\\.ejb\\.thinclient-7\\.\\d+\\.\\d+\\.\\d+\\.jar).*";
    static final String WND_THIN_CLIENT_PATTERN_8 = ".*(com\\.ibm\\.ws\\.ejb\\.thinclient-8\\.[01234]\\.\\d+\\.\\d+\\.jar).*";
    static final String WLP_THIN_CLIENT_PATTERN = ".*(com\\.ibm\\.ws\\.ejb\\.thinclient-8\\.[56789]\\.\\d+\\.\\d+\\.jar).*";

    /**
     * Pairs a marker with the type it indicates; the marker is a system property name in _sysProps
     * and a regex in _pathRegEx.
     */
    public static class StringAppserverType {
        @NotNull
        private String marker;
        @NotNull
        private AppserverType appserverType;

        public StringAppserverType(@NotNull String marker, @NotNull AppserverType appserverType) {
            this.marker = marker;
            this.appserverType = appserverType;
        }

        public String getMarker() {
            return marker;
        }

        public AppserverType getAppserverType() {
            return appserverType;
        }
    }

    /**
     * Order is significant, because both detectors return on the first matching entry.
     */
    public static List<StringAppserverType> _sysProps = new ArrayList();
    public static List<StringAppserverType> _pathRegEx = new ArrayList();

    static {
        _sysProps.add(new StringAppserverType("com.ibm.ejs.jts.processType", AppserverType.WND));
        _sysProps.add(new StringAppserverType("wlp.process.type", AppserverType.WLP));

        // The WND patterns are added before the WLP one, so a classpath holding both an 8.0 and an
        // 8.5 thin-client jar resolves to WND.
        _pathRegEx.add(new StringAppserverType(WND_THIN_CLIENT_PATTERN_7, AppserverType.WND));
        _pathRegEx.add(new StringAppserverType(WND_THIN_CLIENT_PATTERN_8, AppserverType.WND));
        _pathRegEx.add(new StringAppserverType(WLP_THIN_CLIENT_PATTERN, AppserverType.WLP));
    }

    /**
     * Tries to detect application server type by system properties.
     *
     * @return application server type
     */
    @Nullable
    public static AppserverType getAppserverType() {
        log.debug("init: trying to detect application server type; will use system properties");
        AppserverType type = detectAppserverBySystemProperties();
        if (type != null) {
            log.info("init: application server detected: {}", type);
            return type;
        } else {
            log.info("init: failed to detect application server type by system properties.");
            return null;
        }
    }

    /**
     * Tries to detect Java client type out of classpath content.
     *
     * @return client type
     */
    @Nullable
    public static AppserverType getClientType() {
        log.debug("init: trying to detect client type; will use classpath content for detection");
        String cp = System.getProperty("java.class.path");
        log.debug("init: trying to guess client type out of classpath: {}", cp);
        AppserverType type = detectClientByLibrary(cp);
        if (type != null) {
            log.info("init: java client detected: {}", type);
            return type;
        } else {
            log.warn("init: failed to detect java client type; please set it using property.");
            return null;
        }
    }

    /**
     * Detect server container type by checking if server-side properties are present in the runtime.
     *
     * @return container type
     */
    @Nullable
    private static AppserverType detectAppserverBySystemProperties() {
        log.debug("detect-by-system-properties: entered");
        for (StringAppserverType entry : _sysProps) {
            // A missing property gives null, and "server".equals(null) is false, so unset markers
            // and any value other than "server" are skipped.
            if ("server".equals(System.getProperty(entry.getMarker()))) {
                log.debug("init: System property: {} present; considering as {} container",
                          entry.getMarker(),
                          entry.getAppserverType());
                return entry.getAppserverType();
            }
        }
        log.debug("detect-by-system-properties: no matches, returning null");
        return null;
    }

    /**
     * Try to detect Java client type by checking which WAS libraries present in the classpath.
     *
     * @param cp - classpath content
     * @return client type
     */
    @Nullable
    static AppserverType detectClientByLibrary(@NotNull String cp) {
        log.debug("detect-by-library: entered");
        for (StringAppserverType lib : _pathRegEx) {
            // The pattern is compiled again on every call, because the list holds regex strings
            // rather than compiled patterns.
            Pattern pattern = Pattern.compile(lib.getMarker());
            Matcher matcher = pattern.matcher(cp);
            if (matcher.matches()) {
                log.info("init: client library found: '{}', pattern used: '{}'; considering as {} java client",
                        matcher.group(1),
                        lib.getMarker(),
                        lib.getAppserverType());
                return lib.getAppserverType();
            }
        }
        log.debug("detect-by-library: no matches, returning null");
        return null;
    }
}
