/*
 * Hands out one shared locator whose getService resolves a JNDI name to an object. Each call first
 * checks a static name-to-Remote map. On a miss it opens a fresh InitialContext through
 * getInitialContext, does the lookup and closes the context again. getInitialContext reloads the
 * properties resource beside the class on every call and keeps the last loaded configuration in a
 * static field.
 */
package it.dcs.commons.locator;

import java.rmi.Remote;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationConverter;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Classe utilizzata per ottenere le risorse Java EE remotizzate tramite
 * ricerca JNDI. Legge il file dcsservicelocator.properties e ne registra il
 * contenuto nel log.
 */
public class DCSServiceLocator {

	private static Logger log = Logger.getLogger(DCSServiceLocator.class);

	private static final String DEFAULT_LOCATOR_FILE = "dcsservicelocator.properties";

	private static DCSServiceLocator serviceLocator;

	private static Configuration configuration;

	private static Map<String, Remote> remoteServicesCache = new ConcurrentHashMap<String, Remote>();

	private static Map<String, Remote> localServicesCache = new ConcurrentHashMap<String, Remote>();

	/**
	 * Synchronized, so concurrent first calls create only one instance, and later calls return
	 * that same object.
	 */
	public static synchronized DCSServiceLocator getInstance() {
		log.trace("getInstance CALLED");

		if (serviceLocator != null)
			return serviceLocator;

		serviceLocator = new DCSServiceLocator();

		return serviceLocator;
	}

	private DCSServiceLocator() {
		// nop
	}

	public Context getInitialContext() throws NamingException,
			ConfigurationException {
		InitialContext initialContext = null;

		try {
			// getResource resolves the bare file name relative to this class's package, so the
			// properties file must sit in the same package folder on the classpath.
			configuration = new PropertiesConfiguration(
					DCSServiceLocator.class.getResource(DEFAULT_LOCATOR_FILE));
			Properties env = ConfigurationConverter
					.getProperties(configuration);

			log.info(env);

			initialContext = new InitialContext();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// The error is logged and then rethrown unchanged, so callers still see the original
			// NamingException or ConfigurationException.
			throw e;
		}

		return initialContext;
	}

	public Object getService(String service) throws NamingException,
			ConfigurationException {
		log.trace(new StringBuilder(
				"getRemoteService CALLED on service ").append(service)
				.toString());

		Object session = remoteServicesCache.get(service);

		if (session == null) {
			Context jndiContext = getInitialContext();

			// The finally block closes the context even when the lookup fails, so each call whose
			// name is not in the map opens and closes one context.
			try {
				session = jndiContext.lookup(service);
			} finally {
				jndiContext.close();
			}

			if (log.isTraceEnabled())
				log.trace(new StringBuilder(
						"getRemoteService CALLED on  session").append(session)
						.toString());
		}

		return session;
	}

}
