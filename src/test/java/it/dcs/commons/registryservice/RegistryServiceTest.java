/*
 * Tests RegistryService's fiscal code generation and checking. Class setup imports Italian towns
 * and foreign countries from CSV files in one transaction, then builds the service over a
 * LocationService that shares the same EntityManager. The expected codes follow the usual Italian
 * rules: three letters from the surname, three from the name, the year, a month letter, the day, a
 * place code and a check letter.
 */
package it.dcs.commons.registryservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.dcs.commons.locationservice.LocationImportService;
import it.dcs.commons.locationservice.LocationService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RegistryServiceTest {

	private static EntityManagerFactory emf;
	private static EntityManager em;
	private static RegistryService registry;

	@BeforeClass
	public static void importPlaces() throws Exception {
		emf = Persistence.createEntityManagerFactory("locationServiceEntityManagerFactory");
		em = emf.createEntityManager();
		LocationImportService importer = new LocationImportService(em);
		em.getTransaction().begin();
		importer.importItalianTowns("src/test/resources/location/towns.csv");
		importer.importForeignCountries("src/test/resources/location/countries.csv");
		em.getTransaction().commit();
		registry = new RegistryService(new LocationService(em));
	}

	@AfterClass
	public static void close() {
		em.close();
		emf.close();
	}

	private static Date date(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(s);
	}

	@Test
	public void codesForAManBornInItalyAndAWomanBornAbroad() throws Exception {
		assertEquals("RSSMRA80A01H501U",
				registry.generateFiscalCode("Rossi", "Mario", date("1980-01-01"), "M", "ROMA - RM", "Roma", "ITALIA"));
		// For a woman, 40 is added to the day of birth, so the 15th becomes 55. Born abroad, she
		// needs only the country, with no town or province.
		assertEquals("BNCNNA85C55Z110V",
				registry.generateFiscalCode("Bianchi", "Anna", date("1985-03-15"), "F", null, null, "Francia"));
	}

	@Test
	public void nameWithFourConsonantsAndShortSurname() throws Exception {
		// A surname with fewer than three letters is padded with X, giving FOX. A name with four
		// or more consonants takes the 1st, 3rd and 4th, so Gianfranco gives GFR. T is the month
		// letter for December.
		assertEquals("FOXGFR90T31H501Q",
				registry.generateFiscalCode("Fo", "Gianfranco", date("1990-12-31"), "M", "ROMA - RM", "Roma", null));
	}

	@Test
	public void refusesMissingDataABadSexAndAnUnknownPlace() throws Exception {
		Date d = date("1980-01-01");
		// Each row must raise FiscalCodeException: a town the lookup does not resolve, an unknown
		// country, sex X, an empty name, and a town given without its " - " province part.
		String[][] calls = { { "Rossi", "Mario", "M", "MILANO - MI", "Milano", "ITALIA" },
				{ "Rossi", "Mario", "M", null, null, "Atlantide" }, { "Rossi", "Mario", "X", "ROMA - RM", "Roma", null },
				{ "Rossi", "", "M", "ROMA - RM", "Roma", null }, { "Rossi", "Mario", "M", "ROMA", "Roma", null } };
		for (String[] c : calls) {
			try {
				registry.generateFiscalCode(c[0], c[1], d, c[2], c[3], c[4], c[5]);
				fail(String.join(",", c) + " accepted");
			} catch (FiscalCodeException expected) {
			}
		}
	}

	@Test
	public void checkFiscalCodeFormAndCheckLetter() throws Exception {
		assertTrue(registry.checkFiscalCode("RSSMRA80A01H501U"));
		// A wrong check letter, a code one character short and a letter where a year digit belongs
		// all return false. Only null throws.
		assertFalse(registry.checkFiscalCode("RSSMRA80A01H501V"));
		assertFalse(registry.checkFiscalCode("RSSMRA80A01H501"));
		assertFalse(registry.checkFiscalCode("RSSMRA8AA01H501U"));
		try {
			registry.checkFiscalCode(null);
			fail("null accepted");
		} catch (FiscalCodeException expected) {
		}
	}
}
