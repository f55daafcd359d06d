/*
 * Exercises LocationService against comuni.sql, loaded once into a shared EntityManager: nine rows
 * in all, three in province RM, three in TO, and three countries. Paged searches return one page
 * plus the total across all pages, and single lookups return one City or null. Bad arguments raise
 * LocationServiceException, except an empty province in the existence check, which raises
 * IllegalArgumentException. The last test imports towns and countries from CSV and resolves
 * Belfiore codes by name, including alternative spellings.
 */
package it.dcs.commons.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.dcs.commons.model.PaginatedData;
import it.dcs.commons.utils.TestDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocationServiceTest {

    private static EntityManagerFactory emf;
    private static EntityManager em;
    private static LocationService service;

    @BeforeClass
    public static void load() throws Exception {
        emf = Persistence.createEntityManagerFactory("locationServiceEntityManagerFactory");
        em = emf.createEntityManager();
        TestDatabase.run(em, "/location/comuni.sql");
        // One service over the shared EntityManager serves every test, so rows committed by the
        // import test stay visible to any test that runs after it.
        service = new LocationService(em);
    }

    @AfterClass
    public static void close() {
        em.close();
        emf.close();
    }

    static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<String>();
        for (City c : cities) {
            names.add(c.getCitta());
        }
        return names;
    }

    @Test
    public void pagedSearchesGiveThePageAndTheTotal() throws Exception {
        PaginatedData<City> all = service.findAllCities(2, 4);
        // Only one row falls on the requested page, yet the total still counts all nine.
        assertEquals(9, all.getTotalRecords());
        assertEquals(1, all.getCollection().size());
        // The one-argument form at 0 returns all nine rows in one page.
        assertEquals(9, service.findAllCities(0).getCollection().size());

        PaginatedData<City> byName = service.findCityByName("ROMA", 0);
        // Two rows match ROMA, since ROMANO CANAVESE is also in the data, so the name search is
        // not exact.
        assertEquals(2, byName.getTotalRecords());
        assertEquals(2, byName.getCollection().size());

        PaginatedData<City> byProvince = service.findCityByProvinceName("TO", 1, 2);
        assertEquals(3, byProvince.getTotalRecords());
        assertEquals(1, byProvince.getCollection().size());
        assertEquals(3, service.findCityByRegionName("LAZIO", 0).getCollection().size());
        assertEquals(1, service.findCityByRegionName("PIEMONTE", 1, 2).getCollection().size());
        assertEquals(3, service.findCityByProvinceName("RM", 0).getTotalRecords());
        // Postal code 10015 gives only IVREA; an unknown code gives an empty page, not an error.
        assertEquals(names(service.findCityByPostalCode("10015", 0).getCollection()), List.of("IVREA"));
        assertEquals(0, service.findCityByPostalCode("99999", 0, 5).getTotalRecords());
    }

    @Test
    public void pagedSearchesRefuseBadArguments() {
        // Each case makes one call with a bad argument, and the loop requires every one to raise
        // LocationServiceException.
        String[] calls = { "allPage", "allSize", "name", "nameEmpty", "province", "region", "postal", "postalSize" };
        for (String call : calls) {
            try {
                switch (call) {
                // A negative number, a zero size, a null or empty name or region, and a null
                // postal code are all refused.
                case "allPage": service.findAllCities(10, -1); break;
                case "allSize": service.findAllCities(0, 0); break;
                case "name": service.findCityByName(null, 0); break;
                case "nameEmpty": service.findCityByName("", 0); break;
                case "province": service.findCityByProvinceName("TO", -1); break;
                case "region": service.findCityByRegionName("", 0); break;
                case "postal": service.findCityByPostalCode(null, 0); break;
                case "postalSize": service.findCityByPostalCode("00100", 0, 0); break;
                }
                fail(call + " accepted");
            } catch (LocationServiceException expected) {
            }
        }
    }

    @Test
    public void singleLookupsFindOneCityOrNull() throws Exception {
        assertEquals("ROMA", service.findCityByIstatCode("058091").getCitta());
        // Unknown codes or ids give null rather than an exception, while an empty code is refused.
        assertNull(service.findCityByIstatCode("999999"));
        assertEquals("TORINO", service.findCityByBelfioreCode("L219").getCitta());
        assertNull(service.findCityByBelfioreCode("X000"));
        assertEquals("IVREA", service.findCityByID(6).getCitta());
        assertNull(service.findCityByID(100));
        try {
            service.findCityByBelfioreCode("");
            fail("empty code accepted");
        } catch (LocationServiceException expected) {
        }
    }

    @Test
    public void provincesAndTheirCities() throws Exception {
        List<Province> provinces = service.findAllProvinces();
        // Provinces come in the order RM then TO, each carrying its region.
        assertEquals(2, provinces.size());
        assertEquals("RM", provinces.get(0).getProvince());
        assertEquals("LAZIO", provinces.get(0).getReg());
        assertEquals("TO", provinces.get(1).getProvince());
        // A province's cities come sorted by name.
        assertEquals(List.of("IVREA", "ROMANO CANAVESE", "TORINO"), names(service.findAllCities(provinces.get(1))));
    }

    @Test
    public void countriesWithAndWithoutPrefix() throws Exception {
        List<Country> all = service.findAllCountry();
        assertEquals(3, all.size());
        // Countries come sorted by name, FINLANDIA first; the prefix search matches the start of
        // the name, so FR gives only FRANCIA.
        assertEquals("FINLANDIA", all.get(0).getCountry());
        assertEquals("Z109", all.get(0).getBelfiore());
        List<Country> f = service.findAllCountriesByPrefix("FR");
        assertEquals(1, f.size());
        assertEquals("Z110", f.get(0).getBelfiore());
    }

    @Test
    public void existenceChecks() throws Exception {
        assertTrue(service.isCityExists("ROMA"));
        assertFalse(service.isCityExists("MILANO"));
        // With a province, both name and province must match, so ROMA in TO is false.
        assertTrue(service.isCityExists("TORINO", "TO"));
        assertFalse(service.isCityExists("ROMA", "TO"));
        assertTrue(service.isCountryExists("FRANCIA"));
        // ROMA is a town, not a country, so the country check gives false.
        assertFalse(service.isCountryExists("ROMA"));
        try {
            // An empty province raises IllegalArgumentException rather than
            // LocationServiceException.
            service.isCityExists("ROMA", "");
            fail("empty province accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void belfioreCodesByNameAfterTheImport() throws Exception {
        LocationImportService importer = new LocationImportService(em);
        // Both imports run in one transaction, committed before the lookups, so the searches see
        // the imported rows.
        em.getTransaction().begin();
        importer.importItalianTowns(new File("src/test/resources/location/towns.csv").getPath());
        importer.importForeignCountries(new File("src/test/resources/location/countries.csv").getPath());
        em.getTransaction().commit();

        // Town lookup ignores the province's case, and different names of one town, such as an
        // abbreviated San, an accented name or another form of the name, all give the same code; a
        // wrong province or an unknown town gives null.
        assertEquals("H501", service.findTownBelfioreCode("Roma", "rm"));
        assertNull(service.findTownBelfioreCode("Roma", "TO"));
        assertEquals("A952", service.findTownBelfioreCode("Bozen", "BZ"));
        assertEquals("A952", service.findTownBelfioreCode("Bolzano", "BZ"));
        assertEquals("H901", service.findTownBelfioreCode("S. Giovanni Valdarno", "AR"));
        assertEquals("H901", service.findTownBelfioreCode("San Giovanni Valdarno", "AR"));
        assertEquals("I234", service.findTownBelfioreCode("Santa Maria Capua Vetere", "CE"));
        assertEquals("C745", service.findTownBelfioreCode("Città di Castello", "PG"));
        assertEquals("I138", service.findTownBelfioreCode("Sanremo", "IM"));
        assertEquals("L049", service.findTownBelfioreCode("San Tommaso", "BT"));
        assertNull(service.findTownBelfioreCode("Nowhere", "EST"));

        // Country lookup also accepts shortened forms such as Rep. and Is.; an unknown name gives
        // null.
        assertEquals("Z110", service.findCountryBelfioreCode("Francia"));
        assertEquals("Z156", service.findCountryBelfioreCode("Repubblica Ceca"));
        assertEquals("Z156", service.findCountryBelfioreCode("Rep. Ceca"));
        assertEquals("Z204", service.findCountryBelfioreCode("Is. Faroe"));
        assertNull(service.findCountryBelfioreCode("Atlantide"));
    }
}
