package it.dcs.commons.validators;

import java.util.regex.Pattern;

/**
 * Classe di validazione di un nome tramite regular expressions.
 *
 */
public class NameValidator {

	/**
	 * Only ASCII letters, apostrophes and spaces; accented letters never match.
	 */
	private static final String NAME_REGEXP = "[a-zA-Z' ]+";

	public static final Pattern pattern = Pattern.compile(NAME_REGEXP);

}
