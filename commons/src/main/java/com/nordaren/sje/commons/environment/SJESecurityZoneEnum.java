package com.nordaren.sje.commons.environment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.enums.Enum;

/**
 * <p>SJESecurityZoneEnum class.</p>
 */
public class SJESecurityZoneEnum extends Enum {
	
	/**
	 * Keep fixed, or previously serialized instances no longer load.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Constant <code>INTRANET</code> */
	public static final SJESecurityZoneEnum INTRANET = new SJESecurityZoneEnum("INTRANET");
	/** Constant <code>PUB_MEM</code> */
	public static final SJESecurityZoneEnum PUB_MEM = new SJESecurityZoneEnum("WES_MEMBER");
	/** Constant <code>EBIZ</code> */
	public static final SJESecurityZoneEnum EBIZ = new SJESecurityZoneEnum("WES_E_BIZ");

	/**
	 * Private so these three constants stay the only instances, and == comparison holds.
	 */
	private SJESecurityZoneEnum(String zoneName) {
		super(zoneName);
	}
	
	/**
	 * <p>getEnum.</p>
	 *
	 * @param zoneName a {@link java.lang.String} object.
	 * @return a {@link com.nordaren.sje.commons.environment.SJESecurityZoneEnum} object.
	 */
	public static SJESecurityZoneEnum getEnum(String zoneName) {
		// Returns null for any other name, including "LOCALDEV", the local development zone name,
		// which has no constant here.
		return (SJESecurityZoneEnum)getEnum(SJESecurityZoneEnum.class, zoneName);
	}

	/**
	 * <p>getEnumMap.</p>
	 *
	 * @return a {@link java.util.Map} object.
	 */
	public static Map getEnumMap() {
		return getEnumMap(SJESecurityZoneEnum.class);
	}

	/**
	 * <p>getEnumList.</p>
	 *
	 * @return a {@link java.util.List} object.
	 */
	public static List getEnumList() {
		return getEnumList(SJESecurityZoneEnum.class);
	}

	/**
	 * <p>iterator.</p>
	 *
	 * @return a {@link java.util.Iterator} object.
	 */
	public static Iterator iterator() {
		return iterator(SJESecurityZoneEnum.class);
	}
}
