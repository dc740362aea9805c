package com.nordaren.sje.commons.environment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.enums.Enum;

/**
 * Type-safe-enum describing the environment types. 
 * <p>
 * Specifies the major environment types. 
 * </p>
 */


public class SJEEnvironmentTypeEnum extends Enum {

	// ---------------------------------------------------------------------
	// 	Data Area
	// ---------------------------------------------------------------------

	/**
	 * Serial version UID
	 */

	private static final long serialVersionUID = 1L;

	/**
	 * Type for development environment
	 * <p>Defines the type for the development system</p>
	 */
	public static final String ENVIRONMENT_TYPE_DEVELOPMENT = "DEVELOPMENT";
	
	/**
	 * Type for training environment
	 * <p>Defines the type for the training system</p>
	 */
	public static final String ENVIRONMENT_TYPE_TRAINING = "TRAINING";

	/**
	 * Type for the productive environment.
	 * <p>Defines the type for the productive enviroment</p>
	 */
	public static final String ENVIRONMENT_TYPE_PRODUCTION = "PRODUCTION";


	/**
	 * Environment type instances.
	 */
	public static final SJEEnvironmentTypeEnum DEVELOPMENT = new SJEEnvironmentTypeEnum(ENVIRONMENT_TYPE_DEVELOPMENT);
	/**
	 * Constants register with the commons-lang Enum in declaration order, which is the order
	 * getEnumList and iterator return. Their names equal the DEVELOPMENT, TRAINING and PRODUCTION
	 * environment names in SJEEnvironmentConstants.
	 */
	public static final SJEEnvironmentTypeEnum TRAINING = new SJEEnvironmentTypeEnum(ENVIRONMENT_TYPE_TRAINING);
	public static final SJEEnvironmentTypeEnum PRODUCTION = new SJEEnvironmentTypeEnum(ENVIRONMENT_TYPE_PRODUCTION);
	
	// ---------------------------------------------------------------------
	// 	Constructors
	// ---------------------------------------------------------------------

	/**
	 * Constructor for the type safe enumeration
	 * <p>
	 * Please use the static class instances instead
	 * <p>
	 * @param aType the typ
	 */
		private SJEEnvironmentTypeEnum(String aType) 
		{
			// The superclass rejects a blank or duplicate name with IllegalArgumentException,
			// which would make class initialisation fail.
			super(aType);
		}
		
	// ---------------------------------------------------------------------
	// 	Methods
	// ---------------------------------------------------------------------

	/**
	 * <p>getEnum.</p>
	 *
	 * @param aType a {@link java.lang.String} object.
	 * @return a {@link com.nordaren.sje.commons.environment.SJEEnvironmentTypeEnum} object.
	 */
	public static SJEEnvironmentTypeEnum getEnum(String aType) {
		// Exact, case-sensitive lookup by name that returns null when nothing matches. For
		// example, "LOCAL-DEV" and "EXPERIMENTAL" both give null because no type exists for them.
		return (SJEEnvironmentTypeEnum) getEnum(SJEEnvironmentTypeEnum.class, aType);
	}

	/**
	 * <p>getEnumMap.</p>
	 *
	 * @return a {@link java.util.Map} object.
	 */
	public static Map getEnumMap() {
		return getEnumMap(SJEEnvironmentTypeEnum.class);
	}

	/**
	 * <p>getEnumList.</p>
	 *
	 * @return a {@link java.util.List} object.
	 */
	public static List getEnumList() {
		return getEnumList(SJEEnvironmentTypeEnum.class);
	}

	/**
	 * <p>iterator.</p>
	 *
	 * @return a {@link java.util.Iterator} object.
	 */
	public static Iterator iterator() {
		return iterator(SJEEnvironmentTypeEnum.class);
	}

}
