package com.nordaren.sje.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Utility class SJEPropertiesUtil provides methods that support the processing of Properties objects (java.util.Properties).
 */
public class SJEPropertiesUtil
{
   // Standard line separator:
   public static final String LINE_SEPARATOR = System.getProperty("line.separator");

   private static Logger sLogger = Logger.getLogger(SJEPropertiesUtil.class);
   private static final org.slf4j.Logger log = LoggerFactory.getLogger(SJEPropertiesUtil.class);


   /**
    * Loads, combines and returns Properties file(s) from the file system or the  
    * class loader of this class.
    * @param   aPropertyFiles      The list of (absolute) paths of the Properties file(s) to load.
    * @return  Properties object with loaded values.
    */
   @NotNull
   public static Properties loadFromFiles(@NotNull String[] aPropertyFiles)
   {
      // Later files win on duplicate keys, because each file is merged over the keys already
      // collected. Null entries and files that cannot be found add nothing, so the result may be
      // empty but is never null.
      Properties allProps = new Properties();
      for (int i=0; i<aPropertyFiles.length; i++){
         final String fileName = aPropertyFiles[i];
         if (fileName != null){
            Properties props = loadFromFile(fileName);
            allProps.putAll(props);
         }
      }
      return allProps; // Return the loaded properties 
   }



   /**
    * Loads and returns a Properties file from the file system or the  
    * class loader of this class. Silently ignores non-existing files.
    * @param   aPropertyFile      The (absolute) path of the Properties file to load.
    * @return  Properties object with loaded values.
    */
   @NotNull
   public static Properties loadFromFile(@Nullable String aPropertyFile)
   {
      // Null, a path that is neither on disk nor on the classpath, and a failed load all give an
      // empty Properties object rather than an exception.
      Properties result = new Properties();
      if (aPropertyFile == null){
         return result;
      }
      InputStream is = null;
      try { 
         File f = new File(aPropertyFile);
         // A path that exists on disk takes precedence over a classpath resource of the same name.
         // A directory also "exists", but opening it throws FileNotFoundException, which is
         // swallowed here, so it ends up logged as not existing.
         if (f.exists()) {
            // Read from file system
            try { is = new FileInputStream(f); } catch(FileNotFoundException ignore) {}
         }
         else {
            // Read from class loader
            is = SJEPropertiesUtil.class.getClassLoader().getResourceAsStream(aPropertyFile);
         }
   
         // When load fails partway, entries read before the error may remain in the result.
         if (is != null) {  
            try {
               result.load(is);
            }
            catch (IOException ioex) {
               log.error("loadFromFile: error loading properties from file: '{}'",
                         aPropertyFile, ioex);
            }
         }
         else {
            log.debug("loadFromFile: properties file: '{}' does not exist", aPropertyFile); 
         }
      }
      finally {         
         // Closes either kind of stream. A close failure is ignored so it cannot replace the
         // loaded result.
         if (is != null){
            try {
               is.close();
            }
            catch(IOException ignore){}
         }
      }
      return result; // Return the loaded properties
   }


   /**
    * Returns the subset of Properties that have keys that start with aFilterPrefix.
    * The search is case sensitive.
    * @param   aProperties The Properties to filter.
    * @param   aFilterPrefix  Filter to define subset of all properties.
    * @return  Properties object containing the subset of properties; empty if no properties match. Returns never null.     
    */
   @NotNull
   public static Properties filterOnPrefix(@NotNull Properties aProperties, @NotNull String aFilterPrefix)
   {
      // Keys must be Strings, or the cast fails. Values must be Strings too, because getProperty
      // yields null for any other type and a Properties object rejects null values. An empty
      // prefix matches every key.
      Properties result = new Properties();
      for (Enumeration keys = aProperties.keys(); keys.hasMoreElements(); ) {
         final String key = (String)keys.nextElement();
         if (key.startsWith(aFilterPrefix)) {
            result.put(key, aProperties.getProperty(key));
         }
      }
      return result;
   }


   /**
    * Returns the subset of Properties that have keys that start with aFilterPrefix and 
    * crops the prefix from the returned keys. The search is case sensitive.
    * @param   aProperties The Properties to filter.
    * @param   aFilterPrefix  Filter to define subset of all properties.
    * @return  Properties object containing the subset of properties with cropped keys; empty if no properties match. Returns never null.     
    */
   @NotNull
   public static Properties filterOnCropKeyPrefix(@NotNull Properties aProperties, @NotNull String aFilterPrefix)
   {
      Properties result = new Properties();
      // The prefix is cut off, and then one leading '.' is removed if there is one. For prefix
      // "db": "db.url" becomes "url", "dbhost" becomes "host", and a key equal to the prefix
      // becomes "". Two keys can collapse to the same cropped key ("db.url" and "dburl");
      // enumeration order then decides which value is kept.
      int filterLength = aFilterPrefix.length();
      for (Enumeration keys = aProperties.keys(); keys.hasMoreElements(); ) {
         final String key = (String)keys.nextElement();
         if (key.startsWith(aFilterPrefix)) {
            String newKey = key.substring(filterLength);
            if (newKey.startsWith(".")) {
               newKey = newKey.substring(1); // Get rid of this '.' as well
            }
            result.put(newKey, aProperties.getProperty(key));
         }
      }
      return result;
   }


   /**
    * Returns the subset of Properties that have keys that do NOT start with aFilterPrefix.
    * The search is case sensitive.
    * @param aProperties The Properties to filter.
    * @param aFilterPrefix Prefix that needs to be removed from keys.
    * @return Subset of input Properties.
    */
   @NotNull
   public static Properties removeKeyPrefix(@NotNull Properties aProperties, @NotNull String aFilterPrefix)
   {
      // Keys are copied unchanged. Entries whose key starts with the prefix are dropped, so an
      // empty prefix yields an empty result.
      Properties result = new Properties();
      for (Enumeration keys = aProperties.keys(); keys.hasMoreElements(); ) {
         final String key = (String)keys.nextElement();
         if (!key.startsWith(aFilterPrefix)) {
            result.put(key, aProperties.getProperty(key));
         }
      }
      return result;
   }


   /**
    * Combines (merges) Properties objects.
    * @param   aBaseProps     The base Properties object.
    * @param   aAddProps      The additional Properties object.
    * @param   aOverwrite     If true, aAddProp's will take precedence over aBaseProp's.
    * @return  Properties objects containing the combined properties (aBaseProps + aAddProps); never null.     
    */
   @NotNull
   public static Properties combineProperties(@NotNull Properties aBaseProps, @NotNull Properties aAddProps, boolean aOverwrite)
   {
      // Builds a new object and leaves both inputs unchanged. putAll copies only the entries
      // stored directly in aBaseProps, not its defaults. With aOverwrite false, the base value
      // wins for keys present in both.
      Properties result = new Properties();
      result.putAll(aBaseProps);
      for(Iterator iter = aAddProps.keySet().iterator(); iter.hasNext();) {
         final Object key = iter.next();
         // Skip keys already present in result unless overwriting
         if (!aOverwrite && result.containsKey(key)) {
            continue;
         }
         // Put new key in result
         result.put(key, aAddProps.get(key));
      }
      return result;
   }


   /**
    * Overrides the values of aBaseProps with those of aOverrideProps for keys present in both.
    * @param   aBaseProps     The base Properties object.
    * @param   aOverrideProps The Properties object to force onto aBaseProps.
    * @return  Properties objects containing the keys of aBaseProps with overridden values; never null.     
    */
   @NotNull
   public static Properties overrideProperties(@NotNull Properties aBaseProps, @NotNull Properties aOverrideProps)
   {
      // The result has exactly the keys of aBaseProps. Keys found only in aOverrideProps are not
      // added. Iterating aBaseProps while writing to a separate result object avoids modifying the
      // collection being iterated.
      Properties result = new Properties();
      result.putAll(aBaseProps);
      for(Iterator iter = aBaseProps.keySet().iterator(); iter.hasNext();) {
         final Object key = iter.next();
         if (aOverrideProps.containsKey(key)) {
            result.put(key, aOverrideProps.get(key));
         }
      }
      return result;
   }


   /**
    * Extracts a subset of all the properties obtained via System.getProperties(). Each name in the input list
    * is searched for in System.properties. If found, it is added to the result Properties, otherwise it is ignored.
    * @param   aNames The list of property names to get from the System properties.
    * @return  Properties with the subset of all system properties; works always, may be empty, never null.
    */
   @NotNull
   public static Properties getFromSystemProps(@Nullable String[] aNames)
   {
      // Names without a system property are skipped. A null or empty name makes System.getProperty
      // throw.
      Properties result = new Properties();
      if (aNames == null) {
         return result;
      }
      String pval;
      for (int i=0; i<aNames.length; i++){
         pval = System.getProperty(aNames[i]);
         if (pval != null){
            result.put(aNames[i], pval);
         }
      }
      return result;
   }


   /**
    * Extracts all parameters of the form name=value passed in as command line args.
    * @param   aArgs The argument list as passed to main( String[] args).
    * @return  Properties with all name=value args; may be empty.
    */
   @Nullable
   public static Properties getFromArgs(@Nullable String[] aArgs)
   {
      // Only elements of the form name=value with a non-empty name are taken. An argument with no
      // '=', or one that starts with '=', is skipped. The split is at the first '=', and both
      // sides are trimmed: " a = b=c " gives name "a" and value "b=c". Elements must not be null.
      // For repeated names, the last one wins.
      Properties result = new Properties();
      if (aArgs == null) {
         return result;
      }
      for (int i=0; i<aArgs.length; i++){
         String prop = aArgs[i];
         int valOffs = prop.indexOf("=");
         if (valOffs > 0){
            String pName = prop.substring(0, valOffs);
            pName = pName.trim();
            String pVal = prop.substring(valOffs+1);
            if ( pVal != null) {
               pVal = pVal.trim();
            }
            result.put(pName, pVal);
         }
      }
      return result;
   }


   /**
    * Extracts a subset of the parameters passed in as command line args. Each name in the input list
    * is searched for verbatim in the command line parameters. If found, it is added to the result Properties, otherwise it is ignored.
    * @param   aArgs The argument list as passed to main( String[] args).
    * @param   aNames The list of parameter names to extract from the command line arguments.
    * @return  Properties with the subset of all args; may be empty, never null.
    */
   @NotNull
   public static Properties getFromArgs(@Nullable String[] aArgs, @Nullable String[] aNames)
   {
      // Names are matched after trimming, exactly and case sensitively. A null aArgs or aNames
      // gives an empty result.
      Properties result = new Properties();
      if (aArgs == null || aNames == null) {
         return result;
      }
      for (int i=0; i<aArgs.length; i++){
         String prop = aArgs[i];
         int valOffs = prop.indexOf("=");
         if (valOffs > 0){
            String pName = prop.substring(0, valOffs);
            pName = pName.trim();
            if (isListedIn(pName, aNames)) {
               String pVal = prop.substring(valOffs+1);
               if ( pVal != null) {
                  pVal = pVal.trim();
               }
               result.put(pName, pVal);
            }
         }
      }
      return result; 
   }
   

   /**
    * Extracts a subset of the parameters passed in as command line args. Each arg name that IS NOT 
    * in the specified list is added to the result Properties, otherwise it is ignored.
    * @param   aArgs The argument list as passed to main( String[] args).
    * @param   aNames The list of parameter names to EXCLUDE from the command line arguments.
    * @return  Properties with all args (=properties) which were NOT listed in aNames; may be empty.
    */
   @Nullable
   public static Properties getAllOthersFromArgs(@Nullable String[] aArgs, String[] aNames)
   {
      // A null aNames excludes nothing, so every name=value argument is returned.
      Properties result = new Properties();
      if (aArgs == null) {
         return result;
      }
      for (int i=0; i<aArgs.length; i++){
         String prop = aArgs[i];
         int valOffs = prop.indexOf("=");
         if (valOffs > 0){
            String pName = prop.substring(0, valOffs);
            pName = pName.trim();
            if (!isListedIn(pName, aNames)){
               String pVal = prop.substring(valOffs+1);
               if ( pVal != null) {
                  pVal = pVal.trim();
               }
               result.put(pName, pVal);
            } 
         }
      }
      return result;
   }


   /**
    * Compares two Properties objects and logs a warning for every property that is defined in both objects.
    * Names of the Properties objects need to be passed to associate the messages with these objects. Used 
    * to track non-intentionally overwriting of properties.
    * @param   aProps1       The first Properties object (with lower precedence).
    * @param   aProps1Id     The id (name) for the aProp1 object.
    * @param   aProps2       The second Properties object (with higher precedence).
    * @param   aProps2Id     The id (name) for the aProp2 object.
    * @param   aLogger       The logger to use for the log messages; may be null in which case SJEPropertiesUtil.class will be used.
    */
   @Deprecated
   public static void logConflictingProperties(@Nullable Properties aProps1, 
                                               @NotNull String aProps1Id,
                                               @Nullable Properties aProps2, 
                                               @NotNull String aProps2Id,
                                               @Nullable Logger aLogger)
   {
      // Only the message string reaches the logger; the arguments are dropped. This works because
      // the implementation passes fully built messages.
      final Logger f_logger = ((aLogger != null) ? aLogger : sLogger);
      LogWarn l = new LogWarn() {
         public void warn(String fmt, String ... args) {
            f_logger.warn(fmt);
         }
      };
      logConflictingPropertiesImpl(aProps1, aProps1Id, aProps2, aProps2Id, l);
   }

   /**
    * Compares two Properties objects and logs a warning for every property that is defined in both objects.
    * Names of the Properties objects need to be passed to associate the messages with these objects. Used 
    * to track non-intentionally overwriting of properties.
    * @param   aProps1       The first Properties object (with lower precedence).
    * @param   aProps1Id     The id (name) for the aProp1 object.
    * @param   aProps2       The second Properties object (with higher precedence).
    * @param   aProps2Id     The id (name) for the aProp2 object.
    * @param   aLogger       The logger to use for the log messages; may be null in which case SJEPropertiesUtil.class will be used.
    */
   public static void logConflictingProperties(@Nullable Properties aProps1, 
                                               @NotNull String aProps1Id,
                                               @Nullable Properties aProps2, 
                                               @NotNull String aProps2Id,
                                               @Nullable org.slf4j.Logger aLogger)
   {
      final org.slf4j.Logger f_logger = ((aLogger != null) ? aLogger : log);
      LogWarn l = new LogWarn() {
         public void warn(String fmt, String ... args) {
            f_logger.warn(fmt);
         }
      };
      logConflictingPropertiesImpl(aProps1, aProps1Id, aProps2, aProps2Id, l);
   }

   /**
    * Warns once per key present in both objects; if either object is null, nothing is logged. Keys
    * of aProps1 must be Strings. A non-String value reads as null and is reported under the
    * DIFFERENT branch. Values are written to the log verbatim.
    */
   private static void logConflictingPropertiesImpl(@Nullable Properties aProps1, 
                                               @NotNull String aProps1Id,
                                               @Nullable Properties aProps2, 
                                               @NotNull String aProps2Id,
                                               @NotNull LogWarn logger)
   {
      if (aProps1 == null || aProps2 == null){
         return;
      }
      for (Iterator iter = aProps1.keySet().iterator(); iter.hasNext();){
         String propName = (String)iter.next();
         if (aProps2.containsKey(propName)){
            // Property is defined in both objects: output warning message
            String prop1val = aProps1.getProperty(propName);
            String prop2val = aProps2.getProperty(propName);
            if (prop1val != null && prop2val != null && prop1val.equals(prop2val)) {
                logger.warn("Property: '" + propName + 
                               "' is defined in: " + aProps1Id + " and: " + aProps2Id + " with same value: " +
                               prop1val);
            }
            else {
            logger.warn("Property: '" + propName + 
                           "' is defined with DIFFERENT values in: " + aProps1Id + " (value=" + prop1val + ")" +
                           " and: " + aProps2Id + " (value=" + prop2val + ")");
            }
         }
      }
   }


   /**
    * Returns a formatted representation of the properties, sorted by the property keys.
    * One key=value pair per line.
    * @param   aProperties    Properties to display.
    * @return  String with listing of sorted properties, one line per key=value pair; 
    * return empty string if no properties have been defined.
    */
   @NotNull 
   public static String toString(@NotNull Properties aProperties)
   {
      // Keys are sorted in natural order, so they must be mutually comparable, which holds when
      // they are all Strings. Each entry becomes "\tkey = value" followed by the platform line
      // separator. An empty Properties object gives "".
      StringBuilder buf = new StringBuilder(2048);
      // Put properties in sortable list
      List keys = new ArrayList(aProperties.keySet());
      Collections.sort(keys);
      for(int i=0; i<keys.size(); i++) {
         final String key = (String)keys.get(i);
         buf.append("\t").append(key).append(" = ").append(aProperties.getProperty(key)).append(LINE_SEPARATOR);
      }
      return buf.toString();
   }


   /**
    * Parses a string containing key-value pairs and returns a properties object that has all the key-value pairs as properties. 
    * All keys and values must be terminated with a comma. Example: key1=value1, key2=value2,         
    * 
    * @param   aData Data to be parsed.
    * @return  Properties object; never null.
    */
   public static Properties getFromString(String aData)
   {
      // An empty delimiter falls back to ',' in the two-argument form.
      return getFromString(aData, "");
   }


   /**
    * Parses a string containing key-value pairs and returns a properties object that has all the key-value pairs as properties. 
    * All keys and values must be terminated with a comma. Example: key1=value1, key2=value2,         
    * 
    * @param   aData Data to be parsed in the format: "key1=value1,[other stuff],key2=value2,[other stuff]..."
    * @param   aDelim The user defined value seperator.
    * @return  Properties object; may be empty; never null.
    */
   @NotNull
   public static Properties getFromString(final String aData, final String aDelim)
   {
      // Blank input gives an empty result. Parsing stops as soon as no '=' remains, or when the
      // remaining data starts with '='.
      Properties result = new Properties();
      if (StringUtils.isBlank(aData) ) {
         return result;
      }
      
      String keyOrValue = "";
      String key = "";
      String value = "";
      String data = aData;
      String keyDelimiter = "=";
      String valueDelimiter = StringUtils.isBlank(aDelim) ? "," : aDelim;
      int nextKeyPos = -1;
      int currentKeyPos = StringUtils.indexOf(data, keyDelimiter, 0);
      // There is a key, so we enter the loop.
      while (currentKeyPos > 0) {
         // The key is the text before the next '=', cut at the first delimiter.
         keyOrValue = StringUtils.substringBefore(data, keyDelimiter);
         key = StringUtils.substringBefore(keyOrValue, valueDelimiter);
         // The value is the text between this '=' and the next '=', cut at the last delimiter in
         // between. For "a=1,b=2", the span "1,b" yields the value "1".
         nextKeyPos = StringUtils.indexOf(data, keyDelimiter, currentKeyPos+1);
         /*
          *  Cut out the value: depending whether there is more than one key or just a single key the
          *  last value will be empty (if last). Note: substring(position i), input data may have been stripped from previous iteration.
          */
         if ( nextKeyPos > 0) {
            // There are at least two more values. The order is: |key|...|value|...|key2|
            value = StringUtils.substringBeforeLast( StringUtils.substring(data, currentKeyPos+1, nextKeyPos), valueDelimiter);
         }
         else
         {
            // The rest of the data is one value. The order is: |key|=|value|
            value = StringUtils.substring(data, currentKeyPos+1);
         }
         if ( StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value) ) {
            result.put(key, value);
            // Moves past the value, then drops one more character, which is the delimiter when the
            // delimiter is a single character.
            data = StringUtils.substring(data, currentKeyPos+1+value.length()); // |key|=|value|,[blabla]
            data = StringUtils.substring(data, 1);               // blabla + |key2|=|value2|,
         }
         else {
            // The key or the value does not exist as expected, so we ignore it!
            log.warn("Illegal property [{}] detected (and ignored) in argument: {}", key, aData);
            // A bad pair is skipped up to the first delimiter. If there is none, the data becomes
            // "" and the loop ends.
            data = StringUtils.substringAfter(data, valueDelimiter);
         }
         currentKeyPos = StringUtils.indexOf(data, keyDelimiter);
      }
      // The guard avoids building the sorted listing when debug output is off.
      if (log.isDebugEnabled()) {
         logProperties(result);
      }
      return result;      
   }



   /**
    * Logs concatenation of the properties into single message in debug mode.
    * @param   aProperties     The Properties objects to log the properties of; never null.
    */
   public static void logProperties(@NotNull Properties aProperties)
   {
      // Concatenate properties to single string
      log.debug("logProperties: {}{}", LINE_SEPARATOR, toString(aProperties));
   }



   /**
    * Logs concatenation of the properties into single message.
    * @param   aProperties     The Properties objects to log the properties of; never null.
    * @param   aHeader     Optionally one line with chosen header info to be logged at INFO level before the properties listing
    * @param   aTrailer    Optionally one line with some text to be logged at INFO level after the properties listing
    *
    * @param   aLogger        The logger to use for the log messages; use SJEPropertiesUtil.class as default if null.
    */
   @Deprecated
   public static void logProperties(@NotNull Properties aProperties,
                                    @Nullable String aHeader,
                                    @Nullable String aTrailer,
                                    @Nullable Logger aLogger)
   {
      // The INFO check comes first, so the sorted listing is only built when it will be logged. A
      // header or trailer is followed by a line separator only when it is non-null.
      final Logger userLogger = ((aLogger != null) ? aLogger : sLogger);
      if (!userLogger.isInfoEnabled()) {
         return;
      }
      // Concatenate properties to single string
      userLogger.info( ((aHeader!=null) ? (aHeader + LINE_SEPARATOR) : "") +
                         toString(aProperties) + 
                         ((aTrailer != null) ? (aTrailer + LINE_SEPARATOR) : "") ); 
   }


   /**
    * Logs concatenation of the properties into single message.
    * @param   aProperties     The Properties objects to log the properties of; never null.
    * @param   aHeader     Optionally one line with chosen header info to be logged at INFO level before the properties listing
    * @param   aTrailer    Optionally one line with some text to be logged at INFO level after the properties listing
    *
    * @param   aLogger        The logger to use for the log messages; use SJEPropertiesUtil.class as default if null.
    */
   public static void logProperties(@NotNull Properties aProperties,
                                    @Nullable String aHeader,
                                    @Nullable String aTrailer,
                                    @Nullable org.slf4j.Logger aLogger)
   {
      final org.slf4j.Logger userLogger = ((aLogger != null) ? aLogger : log);
      if (!userLogger.isInfoEnabled()) {
         return;
      }
      // Concatenate properties to single string
      userLogger.info( ((aHeader!=null) ? (aHeader + LINE_SEPARATOR) : "") +
                         toString(aProperties) + 
                         ((aTrailer != null) ? (aTrailer + LINE_SEPARATOR) : "") ); 
   }


   /**
    * Checks if aName is listed in the array of property names aNames. Case sensitive.
    * @param   aName Name to check.
    * @param   aNames Array with names.
    * @return  boolean true if listed, false otherwise; always false if aName or aNames param is null.
    */
   private static boolean isListedIn(@Nullable String aName, @Nullable String[] aNames)
   {
      // Matching is exact and case sensitive. A null element in aNames never matches.
      if (aNames == null || aName == null) {
         return false;
      }
      for(int i=0; i<aNames.length; i++){
         if (aName.equals(aNames[i])) {
            return true;
         }
      }
      return false; 
   }

   
   /**
    * In JNLPs the properties retrieved from the System likewise 'prepend' a 'jnlp.'. 
    * Therefore there is a fixed transformation rule to have short name, all but JNLP.
    * However, properties that are not in JNLPs, should NOT be touched.
    * @param envPropsFromSystemJNLP Holds properties from the environment in its original form (with JNLP.).
    * @return Returns a properties object with the 'jnlp.' removed at the beginning (only for JNLP file).
    */
   @NotNull
   public static Properties clearJnlpProps (@NotNull  Properties envPropsFromSystemJNLP) {
      // The key only needs to contain "jnlp." somewhere, and just the first match is removed:
      // "jnlp.app.url" becomes "app.url" and "my.jnlp.x" becomes "my.x". replaceFirst treats the
      // pattern as a regular expression, so its '.' matches any character. A shortened key can
      // collide with an unprefixed key already present; iteration order then decides which value
      // is kept.
      Properties envPropsFromSystemNew = new Properties();
      if (!envPropsFromSystemJNLP.isEmpty()) {
         for (Iterator iter = envPropsFromSystemJNLP.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            String keyShort = (String) key;
            String keyNew = "";
            if (keyShort.contains("jnlp.")) {
               keyNew = keyShort.replaceFirst("jnlp.","");
               envPropsFromSystemNew.put(keyNew, envPropsFromSystemJNLP.get(key));
            }
            else {
               envPropsFromSystemNew.put(keyShort, envPropsFromSystemJNLP.get(key));
            }
         }
      }
      return envPropsFromSystemNew; 
   }

    /**
     * Lets the log4j and slf4j variants share one comparison routine. The implementations here log
     * only fmt.
     */
    private static interface LogWarn
    {
        public void warn(String fmt, String... args);

    }
}
