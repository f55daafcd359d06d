package it.dcs.commons.validators;

import java.util.regex.Pattern;

/**
 * Classe di validazione di un indirizzo e-mail tramite regular expressions.
 *
 *
 */
public class EmailValidator {

	private static final String EMAIL_REGEXP = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]{2,}";

	/**
	 * Compiled once at class load; Pattern instances may be shared across threads.
	 */
	public static final Pattern pattern = Pattern.compile(EMAIL_REGEXP);

}
