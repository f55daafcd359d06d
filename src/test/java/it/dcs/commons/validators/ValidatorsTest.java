/*
 * Checks the static email and name patterns of the validators directly with their matchers.
 */
package it.dcs.commons.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorsTest {

	@Test
	public void emailAndNamePatterns() {
		// The email pattern accepts "+", "_" and subdomains. It rejects a missing or empty local
		// part, a domain without a dot, and spaces.
		assertTrue(EmailValidator.pattern.matcher("mario.rossi@dcs.it").matches());
		assertTrue(EmailValidator.pattern.matcher("m_rossi+ufficio@mail.dcs.co.uk").matches());
		assertFalse(EmailValidator.pattern.matcher("").matches());
		assertFalse(EmailValidator.pattern.matcher("mario.rossi").matches());
		assertFalse(EmailValidator.pattern.matcher("mario@dcs").matches());
		assertFalse(EmailValidator.pattern.matcher("mario rossi@dcs.it").matches());
		assertFalse(EmailValidator.pattern.matcher("@dcs.it").matches());

		// Names may contain letters, spaces and apostrophes. Digits and the empty string are
		// rejected.
		assertTrue(NameValidator.pattern.matcher("Gian Maria D'Angelo").matches());
		assertFalse(NameValidator.pattern.matcher("Mario2").matches());
		assertFalse(NameValidator.pattern.matcher("").matches());
	}
}
