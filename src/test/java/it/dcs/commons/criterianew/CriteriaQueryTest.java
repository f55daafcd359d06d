/*
 * Runs criterianew queries against comuni.sql, loaded into one EntityManager shared by every test,
 * with nine City rows in all. Criteria built from Condition and Group objects go through
 * PaginatedDataBuilder, QueryBuilder or LocationService.findCityByCriteria. The tests check the
 * page content, the total count across pages, the ordering, and the errors for unknown fields or
 * conflicting orderings.
 */
package it.dcs.commons.criterianew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.dcs.commons.locationservice.City;
import it.dcs.commons.locationservice.LocationService;
import it.dcs.commons.locationservice.LocationServiceException;
import it.dcs.commons.model.PaginatedData;
import it.dcs.commons.utils.PaginatedDataBuilder;
import it.dcs.commons.utils.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CriteriaQueryTest {

    private static EntityManagerFactory emf;
    private static EntityManager em;

    @BeforeClass
    public static void load() {
        // The name must match a persistence unit declared in the test configuration.
        emf = Persistence.createEntityManagerFactory("locationServiceEntityManagerFactory");
        em = emf.createEntityManager();
        // Loaded once for the class; these tests only read, so sharing the data is enough.
        TestDatabase.run(em, "/location/comuni.sql");
    }

    @AfterClass
    public static void close() {
        em.close();
        emf.close();
    }

    /**
     * Reduces a page to town names, so order and content are checked in one assertion.
     */
    private static List<String> names(PaginatedData<City> page) {
        List<String> names = new ArrayList<String>();
        for (City c : page.getCollection()) {
            names.add(c.getCitta());
        }
        return names;
    }

    /**
     * pageSize comes before pageNumber, and page numbers start at 0.
     */
    private static PaginatedData<City> page(Criteria criteria, int pageSize, int pageNumber) throws CriteriaException {
        return new PaginatedDataBuilder<City>(em, criteria, pageSize, pageNumber).getPaginatedData(City.class);
    }

    @Test
    public void conditionsAndAnOrGroupGiveOnePageAndTheTotal() throws Exception {
        // The group is prov = RM OR citta LIKE TOR*; the star works as a wildcard here, since the
        // pattern matches TORINO.
        Group group = new Group()
                .addRestriction(new Condition("prov", CompareOperation.EQUAL, "RM"))
                .addRestriction(new Condition("citta", CompareOperation.LIKE, "TOR*"), JoinMethod.OR);
        // Top-level terms are ANDed, so the query is reg != EST AND (group), sorted by citta in
        // descending order.
        Criteria criteria = new Criteria(new Condition("reg", CompareOperation.NOT_EQUAL, "EST"))
                .addRestriction(group).orderBy("citta", OrderingStrategy.DESC);
        PaginatedData<City> first = page(criteria, 3, 0);
        // Four rows match, so with pages of three the total stays 4 while page 0 holds three names
        // and page 1 only the fourth.
        assertEquals(4, first.getTotalRecords());
        assertEquals(Arrays.asList("TORINO", "ROMA", "FIUMICINO"), names(first));
        assertEquals(Arrays.asList("ANZIO"), names(page(criteria, 3, 1)));

        // LocationService must give the same total and page as the builder for the same criteria.
        PaginatedData<City> viaService = new LocationService(em).findCityByCriteria(criteria, 3, 1);
        assertEquals(4, viaService.getTotalRecords());
        assertEquals(Arrays.asList("ANZIO"), names(viaService));
    }

    @Test
    public void inIsNullAndMultipleOrdering() throws Exception {
        Criteria in = new Criteria(new Condition("belfiore", CompareOperation.IN, Arrays.asList("L219", "H501", "Z110")));
        // Ordering entries apply in insertion order: reg ascending first, then citta descending
        // among rows with the same reg.
        in.getOrderingEntries().add(new Criteria.OrderingEntry("reg", OrderingStrategy.ASC));
        in.getOrderingEntries().add(new Criteria.OrderingEntry("citta", OrderingStrategy.DESC));
        assertEquals(Arrays.asList("FRANCIA", "ROMA", "TORINO"), names(page(in, 10, 0)));

        // orderBy without a strategy sorts A to Z here, so it defaults to ascending.
        Criteria isNull = new Criteria(new Condition("cap", CompareOperation.IS_NULL, null)).orderBy("citta");
        PaginatedData<City> countries = page(isNull, 10, 0);
        // Only the three rows with no postal code match cap IS NULL.
        assertEquals(3, countries.getTotalRecords());
        assertEquals(Arrays.asList("FINLANDIA", "FRANCIA", "GERMANIA"), names(countries));

        // Mixing orderBy with ordering entries is refused only when the query is built, not when
        // orderBy is called.
        in.orderBy("citta");
        try {
            page(in, 10, 0);
            fail("single and multiple ordering together accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void emptyInSetsAndEmptyGroupsGiveNoRestriction() throws Exception {
        // An IN with an empty list, and a group holding only an empty NOT IN, add no condition, so
        // only prov = RM is left and three rows match.
        Criteria emptyIn = new Criteria(new Condition("prov", CompareOperation.EQUAL, "RM"))
                .addRestriction(new Condition("belfiore", CompareOperation.IN, new ArrayList<Object>()))
                .addRestriction(new Group().addRestriction(new Condition("cap", CompareOperation.NOT_IN, new ArrayList<Object>())));
        assertEquals(3, page(emptyIn, 10, 0).getTotalRecords());
        // A criteria holding only an empty group matches all nine rows; page size 1 at page 0,
        // sorted by name, returns just the first name.
        Criteria emptyGroup = new Criteria(new Group()).orderBy("citta");
        PaginatedData<City> all = new LocationService(em).findCityByCriteria(emptyGroup, 1, 0);
        assertEquals(9, all.getTotalRecords());
        assertEquals(Arrays.asList("ANZIO"), names(all));
    }

    /** A subclass, such as a lazy loading proxy, inherits the entity's fields. */
    public static class LocalCity extends City {
    }

    @Test
    public void inheritedFieldsInConditionsAndFetchOptions() throws Exception {
        // This call must not throw: citta is declared on City, so the field lookup has to search
        // LocalCity's superclasses.
        new FetchOptions().addField("citta", LocalCity.class);
        Criteria criteria = new Criteria(new Condition("prov", CompareOperation.EQUAL, "TO"));
        // Condition fields are also resolved through the superclass when LocalCity is the result
        // class; three rows have prov TO.
        assertEquals(3, new QueryBuilder(em).createQuery("SELECT o FROM City o", LocalCity.class, criteria).getResultList().size());
    }

    @Test
    public void fetchOptionsAndSelectQueryWithAFieldCityLacks() throws Exception {
        FetchOptions options = new FetchOptions();
        try {
            // A field City lacks is refused with NoSuchFieldException, and the failed call adds
            // nothing to the option list.
            options.addField("province", City.class);
            fail("unknown fetch field accepted");
        } catch (NoSuchFieldException expected) {
        }
        assertTrue(options.getFields().isEmpty());
        QueryBuilder builder = new QueryBuilder(em, new Criteria(new Condition("citta", CompareOperation.EQUAL, "IVREA")), options);
        assertEquals(1, builder.createSelectQuery(City.class).getResultList().size());
        // The count query returns a Long, hence 1L.
        assertEquals(1L, builder.createCountQuery(City.class).getSingleResult());

        // An unknown criteria field fails when the query is built: PaginatedDataBuilder throws
        // CriteriaException, and LocationService wraps that exception as the cause of a
        // LocationServiceException.
        Criteria wrong = new Criteria(new Condition("province", CompareOperation.EQUAL, "RM"));
        try {
            page(wrong, 10, 0);
            fail("unknown criteria field accepted");
        } catch (CriteriaException expected) {
        }
        try {
            new LocationService(em).findCityByCriteria(wrong, 10, 0);
            fail("unknown criteria field accepted");
        } catch (LocationServiceException expected) {
            assertTrue(expected.getCause() instanceof CriteriaException);
        }
    }
}
