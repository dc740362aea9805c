package com.nordaren.sje.commons.environment.config;

import com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException;

import java.util.Properties;

/**
 * <p>SJEEnvConfigAdapter interface.</p>
 *
 */
interface SJEEnvConfigAdapter {
	/**
	 * <p>createConfiguration.</p>
	 *
	 * @param environment a {@link java.util.Properties} object.
	 * @throws com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException if any.
	 */
	void createConfiguration(Properties environment)
		throws SJEEnvironmentRuntimeException;
	/**
	 * <p>readConfiguration.</p>
	 *
	 * @return a {@link java.util.Properties} object.
	 * @throws com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException if any.
	 */
	Properties readConfiguration()
		throws SJEEnvironmentRuntimeException;
	/**
	 * <p>updateConfiguration.</p>
	 *
	 * @param properties a {@link java.util.Properties} object.
	 * @throws com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException if any.
	 */
	void updateConfiguration(Properties properties)
		throws SJEEnvironmentRuntimeException;
	/**
	 * <p>deleteConfiguration.</p>
	 *
	 * @throws com.nordaren.sje.commons.environment.SJEEnvironmentRuntimeException if any.
	 */
	void deleteConfiguration()
		throws SJEEnvironmentRuntimeException;

}
