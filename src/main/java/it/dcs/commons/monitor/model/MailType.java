package it.dcs.commons.monitor.model;

/**
 * Mail types
 *
 */
public enum MailType {

	/**
	 * The only constant. Mail has no field of this type.
	 */
	SERVICE_RESTART;
}
