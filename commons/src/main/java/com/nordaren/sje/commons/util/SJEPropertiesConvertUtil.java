/*
 * Wraps a Properties list and reads values by name, either as text or converted to numbers or
 * booleans. The text getters form a chain: get reads the raw value, getTrimmed strips surrounding
 * whitespace, and getTrimmedOrNull also turns an empty result into null. Every typed getter starts
 * from getTrimmedOrNull, so a missing or blank property yields the caller's default. Numeric parse
 * failures are rethrown as NumberFormatException naming the property and its value.
 */
package com.nordaren.sje.commons.util;

import java.math.BigDecimal;
import java.util.Properties;

/**
 * The SJEPropertiesConvertUtil is a function object wrapping 
 * a Property list and providing some convenient retrieval methods
 * that already convert the found property value.
 */
public class SJEPropertiesConvertUtil
{
    /**
     * Reference to the property list this object is working on
     */
    private Properties iProperties = null;

// ----------------------------------------------------------------------------

    /**
     * Constructor encapsulating the Properties.
     * 
     * @param aProperties the Properties instance to be handled
     */
    public SJEPropertiesConvertUtil( Properties aProperties) {
        // The reference is stored as given, so later changes to the same Properties object are
        // seen by every getter; a null list makes every getter throw NullPointerException.
        iProperties = aProperties;
    }

// ----------------------------------------------------------------------------

    public String get( String aName) {
        // getProperty also consults the list's defaults and returns null for an absent key or a
        // non-String value.
        return iProperties.getProperty( aName);
    }
    
    public String getTrimmed( String aName) {
        String val = get( aName);
        if( val != null)
            return val.trim();
        return null;
    }
    
    public String getTrimmedOrNull( String aName) {
        String val = getTrimmed( aName);
        // A whitespace-only value such as "   " trims to "" of length 0 and becomes null, so
        // callers treat it as absent.
        if( (val != null) && ( val.length() > 0)) {
            return val;
        }
        return null;
    }
    public String getDefaultIfNull( String aName, String aDefault) {
        // Unlike getDefaultIfNullOrEmpty, a blank value returns "" here; only an absent property
        // falls back to aDefault.
        String val = getTrimmed( aName);
        return ( (val != null) ? val : aDefault); 
    }

    public String getDefaultIfNullOrEmpty( String aName, String aDefault) {
        String val = getTrimmedOrNull( aName);
        if( val != null) {
            return val;
        }
        return aDefault;
    }
    
    public int getAsInt( String aName, int aDefault)
            throws NumberFormatException {
        String val = getTrimmedOrNull( aName);
        if( val != null) {
            try {
                // The value is already trimmed, so " 42 " parses to 42, while "4.2" or an
                // out-of-range "99999999999" throws and is rethrown without the original exception
                // as cause.
                return Integer.valueOf( val).intValue();
            } catch( NumberFormatException nfe) {
                throw new NumberFormatException(
                    "Property: '" + aName +
                    "' has value: '" + val +
                    "' that is not of expected type: int");
            }
        }
        return aDefault;
    }
    
    public long getAsLong( String aName, long aDefault)
            throws NumberFormatException {
        String val = getTrimmedOrNull( aName);
        if( val != null) {
            try {
                return Long.valueOf( val).longValue();
            } catch( NumberFormatException nfe) {
                throw new NumberFormatException(
                    "Property: '" + aName +
                    "' has value: '" + val +
                    "' that is not of expected type: long");
            }
        }
        return aDefault;
    }
    
    public double getAsDouble( String aName, double aDefault)
            throws NumberFormatException {
        String val = getTrimmedOrNull( aName);
        if( val != null) {
            try {
                // Forms such as "1e3" (giving 1000.0) and "NaN" are accepted rather than rejected.
                return Double.valueOf( val).doubleValue();
            } catch( NumberFormatException nfe) {
                throw new NumberFormatException(
                    "Property: '" + aName +
                    "' has value: '" + val +
                    "' that is not of expected type: double");
            }
        }
        return aDefault;
    }
    
    public float getAsFloat( String aName, float aDefault)
            throws NumberFormatException {
        String val = getTrimmedOrNull( aName);
        if( val != null) {
            try {
                return Float.valueOf( val).floatValue();
            } catch( NumberFormatException nfe) {
                throw new NumberFormatException(
                    "Property: '" + aName +
                    "' has value: '" + val +
                    "' that is not of expected type: float");
            }
        }
        return aDefault;
    }
    
    public BigDecimal getAsBigDecimal( String aName, BigDecimal aDefault)
            throws NumberFormatException {
        String val = getTrimmedOrNull( aName);
        if( val != null) {
            try {
                // BigDecimal keeps the written scale, so "1.50" has scale 2 and is not equal to
                // "1.5" under equals.
                return new BigDecimal( val);
            } catch( NumberFormatException nfe) {
                throw new NumberFormatException(
                    "Property: '" + aName +
                    "' has value: '" + val +
                    "' that is not of expected type: BigDecimal");
            }
        }
        return aDefault;
    }
    
    public boolean getAsBoolean( String aName, boolean aDefault) {
        String val = getTrimmedOrNull( aName);
        if( val != null) {
            // Only "true" in any letter case gives true; any other text, for example "yes" or "1",
            // gives false rather than aDefault, and nothing is thrown.
            return Boolean.valueOf( val).booleanValue();
        }
        return aDefault;
    }
    
}
