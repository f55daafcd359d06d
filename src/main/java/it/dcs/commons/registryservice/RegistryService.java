/*
 * Builds a 16-character fiscal code from personal data and validates an existing one.
 * generateFiscalCode appends, in this order, three surname letters, three name letters, two year
 * digits, a month letter, the day (plus 40 for women), the Belfiore code of the birth place, and
 * last the check letter computed over the 15 characters before it. checkFiscalCode recomputes that
 * letter with the same checkLetter, so both methods depend on the same layout. The location
 * service is needed only for the birth place.
 */
package it.dcs.commons.registryservice;

import it.dcs.commons.locationservice.ILocationService;
import it.dcs.commons.locationservice.LocationServiceException;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import static org.apache.commons.lang.StringUtils.isBlank;

/**
 * Generates and checks Italian fiscal codes. The Belfiore code of the birth place comes from the
 * location service.
 */
public class RegistryService implements IRegistryService {

	/**
	 * Indexed by Calendar.MONTH, which counts from zero: January gives A and December gives T.
	 */
	private static final String MONTHS = "ABCDEHLMPRST";

	/**
	 * Values of the characters in odd positions (first, third...) for the check letter, in the
	 * order 0-9 and A-Z; in even positions a digit counts as itself and a letter as its index.
	 */
	private static final int[] ODD_VALUES = { 1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12,
			14, 16, 10, 22, 25, 24, 23 };

	/**
	 * Checks the shape only; the check letter is verified separately in checkFiscalCode.
	 */
	private static final Pattern FISCAL_CODE = Pattern.compile(
			"[A-Z]{6}[0-9LMNPQRSTUV]{2}[ABCDEHLMPRST][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]");

	private ILocationService locationService;

	public RegistryService(ILocationService locationService) {
		this.locationService = locationService;
	}

	@Override
	public String generateFiscalCode(String surname, String name, Date date, String sex,
			String formattedBirthPlace, String city, String nation) throws FiscalCodeException {
		// Missing core data is refused before any work; the birth place fields are checked later,
		// in birthPlaceCode.
		if (isBlank(surname) || isBlank(name) || date == null || isBlank(sex)) {
			throw new FiscalCodeException("Surname, name, birth date and sex are required");
		}
		// Only the exact strings "M" and "F" pass, since the Sex constant's name is compared with
		// equals, which is case-sensitive.
		if (!sex.equals(Sex.M.name()) && !sex.equals(Sex.F.name())) {
			throw new FiscalCodeException("Sex must be M or F: " + sex);
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		// A woman born on the 5th gets 45; a man born that day gets 05.
		int day = birth.get(Calendar.DAY_OF_MONTH) + (sex.equals(Sex.F.name()) ? 40 : 0);

		StringBuilder code = new StringBuilder();
		code.append(surnameLetters(letters(surname)));
		code.append(nameLetters(letters(name)));
		// Two-digit year: 1985 gives 85 and 2005 gives 05.
		code.append(String.format("%02d", birth.get(Calendar.YEAR) % 100));
		code.append(MONTHS.charAt(birth.get(Calendar.MONTH)));
		code.append(String.format("%02d", day));
		code.append(birthPlaceCode(formattedBirthPlace, city, nation));
		// The check letter depends on all 15 characters above, so it must be appended last.
		code.append(checkLetter(code));
		return code.toString();
	}

	@Override
	public boolean checkFiscalCode(String fc) throws FiscalCodeException {
		if (fc == null) {
			throw new FiscalCodeException("Fiscal code is null");
		}
		// The && stops a malformed code before substring, which would throw on text shorter than
		// 15 characters; any non-matching text gives false, and only null throws.
		return FISCAL_CODE.matcher(fc).matches() && checkLetter(fc.substring(0, 15)) == fc.charAt(15);
	}

	/**
	 * A foreign country is looked up by name; an Italian town by name and by the province that
	 * follows " - " in the formatted birth place, as City.toString writes it ("ROMA - RM").
	 */
	private String birthPlaceCode(String formattedBirthPlace, String city, String nation)
			throws FiscalCodeException {
		String code;
		try {
			// Any nation other than ITALIA (trimmed, case ignored) is looked up as a country; a
			// blank nation counts as Italy.
			if (!isBlank(nation) && !nation.trim().equalsIgnoreCase("ITALIA")) {
				code = locationService.findCountryBelfioreCode(nation);
			} else {
				// In "ROMA - RM" the separator is at index 4, so substring(7) gives the province
				// RM; the town name itself comes from city, not from this string.
				int separator = formattedBirthPlace == null ? -1 : formattedBirthPlace.lastIndexOf(" - ");
				if (isBlank(city) || separator < 0) {
					throw new FiscalCodeException("Birth town and province are required");
				}
				code = locationService.findTownBelfioreCode(city, formattedBirthPlace.substring(separator + 3));
			}
		} catch (LocationServiceException e) {
			// The lookup failure is kept as the cause, so callers catch one exception type.
			throw new FiscalCodeException(e);
		}
		// The service returns null for a place it doesn't know; that is turned into an error here
		// so no code is built without a place.
		if (code == null) {
			throw new FiscalCodeException("No Belfiore code for the birth place " + city + " " + nation);
		}
		return code;
	}

	/** Upper-case letters only, accents dropped. */
	private static String letters(String s) {
		// NFD splits an accented letter into its base letter and a mark; removing everything
		// outside A-Z then drops the marks, spaces and apostrophes, so "Città" becomes CITTA.
		return Normalizer.normalize(s, Normalizer.Form.NFD).toUpperCase().replaceAll("[^A-Z]", "");
	}

	private static String consonants(String s) {
		return s.replaceAll("[AEIOU]", "");
	}

	private static String vowels(String s) {
		return s.replaceAll("[^AEIOU]", "");
	}

	private static String surnameLetters(String s) {
		// Consonants first, then vowels, then X padding: ROSSI gives RSS, RE gives REX, and a
		// string with no letters gives XXX.
		return (consonants(s) + vowels(s) + "XXX").substring(0, 3);
	}

	/** With more than three consonants the name takes the first, third and fourth. */
	private static String nameLetters(String s) {
		String consonants = consonants(s);
		if (consonants.length() > 3) {
			// FRANCESCO has the consonants FRNCSC, giving FNC; MARIO has only MR, so it falls back
			// to the surname rule and gives MRA.
			return "" + consonants.charAt(0) + consonants.charAt(2) + consonants.charAt(3);
		}
		return surnameLetters(s);
	}

	private static char checkLetter(CharSequence first15) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			char c = first15.charAt(i);
			// Digits and letters share one index range: '0' and 'A' both map to 0, and '9' and 'J'
			// both map to 9.
			int index = Character.isDigit(c) ? c - '0' : c - 'A';
			// An even i is an odd position counted from one, so it uses the table: 'B' adds
			// ODD_VALUES[1]=0 at i=0, but 1 at i=1.
			sum += i % 2 == 0 ? ODD_VALUES[index] : index;
		}
		// The sum modulo 26 picks the letter; a sum of 27 gives B.
		return (char) ('A' + sum % 26);
	}
}
