/*
 * Looks up Italian municipalities and foreign countries, both stored as City rows, through a JPA
 * EntityManager, and maps typed town and country names to Belfiore codes. Each paginated finder
 * first runs a COUNT query with the same filter and then the page query. The offset and size of
 * that page query come from a PaginatedData built from the caller's page size and number. The
 * single-entity finders return null when nothing matches. Foreign countries are the City rows
 * whose region is "EST", which is how isCountryExists and the country listings tell them apart
 * from towns. The two Belfiore-code lookups normalise their input with static character tables
 * built once at class load, then query separate native search tables.
 */
package it.dcs.commons.locationservice;

import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.criterianew.CriteriaException;
import it.dcs.commons.criterianew.QueryBuilder;
import it.dcs.commons.model.PaginatedData;
import it.dcs.commons.utils.HibernateProxyCleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * @category LOCATIONSERVICE
 * @description service for searching italian municipalities (COMUNI)
 */
@Repository("locationService")
@Transactional
public class LocationService implements ILocationService {

    /**
     * Instance logger; several methods guard their debug calls with isDebugEnabled so the format
     * string is only built when debug output is on.
     */
    private Logger logger = Logger.getLogger(LocationService.class);

    /**
     * Page size used by the overloads that take only a page number, and the only page size
     * findCityByName ever uses.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Filled by the container from the named persistence unit; the setter and the one-argument
     * constructor let an instance be wired by hand instead.
     */
    @PersistenceContext(unitName = "locationServiceEntityManagerFactory")
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Filled once in the static block and only read afterwards by findTownBelfioreCode's character
     * loop.
     */
    private static Set<String> acceptedChars = null;
    /**
     * Maps each uppercase accented vowel to the plain vowel followed by an apostrophe; lowercase
     * accented letters need no entry because the town name is uppercased before the loop.
     */
    private static Map<String, String> charsToReplace = null;

    /**
     * This is matched against a town name that is already uppercased, so it needs no case flag,
     * and still holds its spaces, so each alternative ends where its word ends.
     */
    private static final Pattern SAN_REGEXP = Pattern.compile("(SANT'|SANTA |SANKT |SANTO |SAN |SANT ).*");
    /**
     * Case-insensitive because findCountryBelfioreCode applies it to the name as typed, before
     * uppercasing; the escaped dot matches a literal full stop.
     */
    private static final Pattern REP_REGEXP = Pattern.compile("(REPUBBLICA|REPUB\\.).*", Pattern.CASE_INSENSITIVE);

    static {

        // The name is scanned one character at a time, so the two-character entries such as "A'"
        // never come straight from the name; they pass the filter only when a charsToReplace
        // substitution yields them, as "À" does.
        String accepted[] = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "'", "A'", "I'", "U'", "E'", "O'" };
        acceptedChars = new HashSet<String>();
        for (String accept : accepted) {
            acceptedChars.add(accept);
        }
        charsToReplace = new HashMap<String, String>();
        charsToReplace.put("À", "A'");
        charsToReplace.put("Ì", "I'");
        charsToReplace.put("Ù", "U'");
        charsToReplace.put("È", "E'");
        charsToReplace.put("É", "E'");
        charsToReplace.put("Ò", "O'");

        // A full stop becomes the empty string, so "S. MARIA" loses its dot and, once the space is
        // also dropped by the loop, becomes "SMARIA".
        charsToReplace.put(".", "");
    }

    /**
     * No-argument constructor for the container; the entity manager then arrives through the
     * annotated field or setEntityManager.
     */
    public LocationService() {

    }

    public LocationService(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public PaginatedData<City> findAllCities(int pageNumber) throws LocationServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findAllCities(%s)", pageNumber));
        }

        // Delegates with DEFAULT_PAGE_SIZE; the catch rethrows unchanged, so callers get the same
        // validation errors as from the two-argument overload.
        try {
            return findAllCities(DEFAULT_PAGE_SIZE, pageNumber);
        } catch (LocationServiceException e) {
            throw e;
        }
    }

    @Override
    public PaginatedData<City> findAllCities(int pageSize, int pageNumber) throws LocationServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findAllCities(%s, %s)", pageSize, pageNumber));
        }
        // A negative page number or a page size below 1 is rejected before any query runs.
        if (pageNumber < 0) throw new LocationServiceException("Page number can't be less than 0");
        if (pageSize < 1) throw new LocationServiceException("Page size can't be less than 1");

        logger.debug(String.format("LocationService.findAllCities(%s, %s)", pageSize, pageNumber));

        // The count covers the whole table, while the select below fetches only the window
        // PaginatedData computes from pageSize and pageNumber.
        Query q1 = entityManager.createQuery("SELECT COUNT(c.id) AS cc FROM City AS c");
        // COUNT yields a Long, which intValue narrows for setTotalRecords.
        Long total = (Long) q1.getSingleResult();

        Query query = entityManager.createQuery("select c from City AS c");
        PaginatedData<City> pd = new PaginatedData<City>(pageSize, pageNumber);

        pd.setTotalRecords(total.intValue());
        query.setFirstResult(pd.getOffset());
        query.setMaxResults(pd.getPageSize());

        pd.setCollection(query.getResultList());

        return pd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * it.dcs.commons.locationservice.ILocationService#findCityByBelfioreCode
     * (java.lang.String)
     */
    @Override
    public City findCityByBelfioreCode(String belfiore) throws LocationServiceException {
        // Null or empty input is rejected before querying; no matching row gives null, and several
        // rows sharing the code raise a LocationServiceException wrapping the persistence
        // exception.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByBelfioreCode(%s)", belfiore));
        }
        if (belfiore == null || belfiore.equals("")) throw new LocationServiceException("Belfiore was not received");

        Query query = entityManager.createQuery("select c from City AS c WHERE belfiore=:belfioreCode");
        query.setParameter("belfioreCode", belfiore);

        City foundCity = null;

        try {
            foundCity = (City) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (NonUniqueResultException e) {
            throw new LocationServiceException(e);
        }
        return foundCity;
    }

    @Override
    public City findCityByID(long id) throws LocationServiceException {
        // Any id of zero or more is queried; EntityManager.find returns null when no City has that
        // id, and any exception it throws is wrapped in LocationServiceException.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByID(%s)", id));
        }
        if (id < 0) throw new LocationServiceException("Bad Id was received");

        try {
            return entityManager.find(City.class, id);
        } catch (Exception e) {
            throw new LocationServiceException(e);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * it.dcs.commons.locationservice.ILocationService#findCityByIstatCode(java
     * .lang.String)
     */
    @Override
    public City findCityByIstatCode(String istat) throws LocationServiceException {
        // Same contract as findCityByBelfioreCode, matched on the istat column: null for no match,
        // LocationServiceException for duplicates or empty input.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByIstatCode(%s)", istat));
        }
        if (istat == null || istat.equals("")) throw new LocationServiceException("Istat code was not received");

        Query query = entityManager.createQuery("select c from  City AS c WHERE istat=:_istat");
        query.setParameter("_istat", istat);
        City foundCity = null;
        try {
            foundCity = (City) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (NonUniqueResultException e) {
            throw new LocationServiceException(e);
        }
        return foundCity;
    }

    @Override
    public PaginatedData<City> findCityByName(String name, int pageNumber) throws LocationServiceException {

        // Unlike most finders this logs without a debug guard, and the page size is fixed at
        // DEFAULT_PAGE_SIZE.
        logger.debug(String.format("LocationService.findCityByName(%s, %d)", name, pageNumber));

        if (pageNumber < 0) throw new LocationServiceException("Wrong page number");
        if (name == null || name.equals("")) throw new LocationServiceException("Name was not set");

        try {
            Query q1 = entityManager.createQuery("SELECT COUNT(c.id) AS cc FROM City AS c WHERE c.citta LIKE :cityName");
            // The name becomes a prefix pattern, so "Roma" matches both "Roma" and "Romagnano";
            // any % or _ in the name also acts as a LIKE wildcard, and the select below uses the
            // same pattern so the total matches the pages.
            q1.setParameter("cityName", name + "%");
            Long total = (Long) q1.getSingleResult();

            Query query = entityManager.createQuery("select c from City AS c WHERE c.citta LIKE :cityName");
            query.setParameter("cityName", name + "%");

            PaginatedData<City> pd = new PaginatedData<City>(DEFAULT_PAGE_SIZE, pageNumber);

            pd.setTotalRecords(total.intValue());
            query.setFirstResult(pageNumber);
            query.setMaxResults(DEFAULT_PAGE_SIZE); // XXX hardcoded

            query.setFirstResult(pd.getOffset());
            query.setMaxResults(pd.getPageSize());

            List<City> cities = query.getResultList();

            HibernateProxyCleaner.cleanObject(cities, null);

            pd.setCollection(cities);

            return pd;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new LocationServiceException(e);
        }
    }
    
    @Override
    public boolean isCityExists(String name) throws LocationServiceException {
        // A null province means the province is not filtered.
        return isCityExists(name, null);
    }

    @Override
    public boolean isCityExists(String name, String province) throws LocationServiceException {
        // Bad input raises the unchecked NullPointerException or IllegalArgumentException rather
        // than LocationServiceException; an empty province is rejected, while null means any
        // province.
        if (name == null) throw new NullPointerException("City name is null");
        if (name.isEmpty()) throw new IllegalArgumentException("City name is not set");
        if (province != null && province.isEmpty()) throw new IllegalArgumentException("Province is not set");

        String sql = "SELECT c.id FROM City c WHERE c.citta = ?1";
        if (province != null) sql += " AND prov = ?2";
        Query q = entityManager.createQuery(sql);

        q.setParameter(1, name);
        if (province != null) q.setParameter(2, province);
        // Limiting to one row keeps getSingleResult from throwing NonUniqueResultException when
        // several towns share the name, so duplicates still count as existing.
        q.setFirstResult(0);
        q.setMaxResults(1);

        boolean res = false;
        try {
            q.getSingleResult();
            res = true;
        } catch (NoResultException e) {
            res = false;
        } catch (Exception e) {
            throw new LocationServiceException(e);
        }
        return res;
    }

    @Override
    public boolean isCountryExists(String name) throws LocationServiceException {
        if (name == null) throw new NullPointerException("Country name is null");
        if (name.isEmpty()) throw new IllegalArgumentException("Country name is not set");

        // A country is a City row whose region is "EST"; the name must match exactly, and the
        // one-row limit below makes duplicates return true as in isCityExists.
        String sql = "SELECT c.id FROM City c WHERE c.citta = ?1 AND c.reg = ?2";
        Query q = entityManager.createQuery(sql);

        q.setParameter(1, name);
        q.setParameter(2, "EST");
        q.setFirstResult(0);
        q.setMaxResults(1);

        boolean res = false;
        try {
            q.getSingleResult();
            res = true;
        } catch (NoResultException e) {
            res = false;
        } catch (Exception e) {
            throw new LocationServiceException(e);
        }
        return res;

    }

    @Override
    public PaginatedData<City> findCityByPostalCode(String postalCode, int pageNumber) throws LocationServiceException {
        return findCityByPostalCode(postalCode, pageNumber, DEFAULT_PAGE_SIZE);
    }

    @Override
    public PaginatedData<City> findCityByPostalCode(String postalCode, int pageNumber, int pageSize) throws LocationServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByPostalCode(%s, %s, %s)", postalCode, pageNumber, pageSize));
        }

        // The postal code is matched exactly on the cap column, so several towns sharing one code
        // come back together as a page.
        if (pageNumber < 0) throw new LocationServiceException("Wrong page number");
        if (pageSize < 1) throw new LocationServiceException("Wrong page size");
        if (postalCode == null || postalCode.equals("")) throw new LocationServiceException("PostalCode was not set");

        Query q1 = entityManager.createQuery("SELECT COUNT(c.id) AS cc FROM City AS c WHERE cap=:postalCode");
        q1.setParameter("postalCode", postalCode);
        Long total = (Long) q1.getSingleResult();

        Query query = entityManager.createQuery("select c from City AS c WHERE cap=:postalCode");
        query.setParameter("postalCode", postalCode);

        PaginatedData<City> pd = new PaginatedData<City>(pageSize, pageNumber);

        pd.setTotalRecords(total.intValue());
        query.setFirstResult(pd.getOffset());
        query.setMaxResults(pd.getPageSize());

        pd.setCollection(query.getResultList());

        return pd;
    }

    @Override
    public PaginatedData<City> findCityByProvinceName(String provinceName, int pageNumber) throws LocationServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByProvinceName(%s, %s)", provinceName, pageNumber));
        }
        try {
            return findCityByProvinceName(provinceName, pageNumber, DEFAULT_PAGE_SIZE);
        } catch (LocationServiceException e) {
            throw e;
        }
    }

    @Override
    public PaginatedData<City> findCityByProvinceName(String provName, int pageNumber, int pageSize) throws LocationServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByProvinceName(%s, %s, %s)", provName, pageNumber, pageSize));
        }

        if (pageNumber < 0) throw new LocationServiceException("Wrong page number");
        if (pageSize < 1) throw new LocationServiceException("Wrong page size");
        // The province is matched exactly against prov; an unknown name gives a total of zero and
        // an empty page rather than an exception.
        if (provName == null || provName.equals("")) throw new LocationServiceException("Province name was not set");
        Query q1 = entityManager.createQuery("SELECT COUNT(c.id) AS cc FROM City AS c WHERE prov=:provName");
        q1.setParameter("provName", provName);
        Long total = (Long) q1.getSingleResult();

        Query query = entityManager.createQuery("select c from City AS c WHERE prov=:provName");
        query.setParameter("provName", provName);

        PaginatedData<City> pd = new PaginatedData<City>(pageSize, pageNumber);
        pd.setTotalRecords(total.intValue());

        query.setFirstResult(pd.getOffset());
        query.setMaxResults(pd.getPageSize());

        pd.setCollection(query.getResultList());

        return pd;
    }

    @Override
    public PaginatedData<City> findCityByRegionName(String regionName, int pageNumber) throws LocationServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByRegionName(%s, %s)", regionName, pageNumber));
        }
        try {
            return findCityByRegionName(regionName, pageNumber, DEFAULT_PAGE_SIZE);
        } catch (LocationServiceException e) {
            throw e;
        }
    }

    @Override
    public PaginatedData<City> findCityByRegionName(String regionName, int pageNumber, int pageSize) throws LocationServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("LocationService.findCityByRegionName(%s, %s, %s)", regionName, pageNumber, pageSize));
        }
        if (pageNumber < 0) throw new LocationServiceException("Wrong page number");
        if (pageSize < 1) throw new LocationServiceException("Wrong page size");
        // The region is matched exactly against reg, so passing "EST" pages through the
        // foreign-country rows.
        if (regionName == null || regionName.equals("")) throw new LocationServiceException("Region name was not set");

        Query q1 = entityManager.createQuery("SELECT COUNT(c.id) AS cc FROM City AS c WHERE reg=:regionName");
        q1.setParameter("regionName", regionName);
        Long total = (Long) q1.getSingleResult();

        Query query = entityManager.createQuery("select c from City AS c WHERE reg=:regionName");
        query.setParameter("regionName", regionName);

        PaginatedData<City> pd = new PaginatedData<City>(pageSize, pageNumber);

        pd.setTotalRecords(total.intValue());
        query.setFirstResult(pd.getOffset());
        query.setMaxResults(pd.getPageSize());

        pd.setCollection(query.getResultList());

        return pd;
    }

    @Override
    public PaginatedData<City> findCityByCriteria(Criteria criteria, int pageSize, int pageNumber) throws LocationServiceException {

        if (criteria == null) {
            throw new LocationServiceException("Criteria can't be null");
        }

        logger.info(String.format("LocationService.findCityByCriteria(%s, %d, %d)", criteria, pageSize, pageNumber));

        try {
            // The builder produces both the count and the select from the same criteria, so the
            // total and the page share one filter; only CriteriaException is caught and wrapped,
            // and other runtime failures propagate unchanged.
            QueryBuilder queryBuilder = new QueryBuilder(entityManager, criteria);

            Query countQuery = queryBuilder.createCountQuery(City.class, criteria);
            int totalCount = ((Long) countQuery.getSingleResult()).intValue();

            PaginatedData<City> pd = new PaginatedData<City>(pageSize, pageNumber);
            pd.setTotalRecords(totalCount);

            Query resultsQuery = queryBuilder.createSelectQuery(City.class, criteria);

            resultsQuery.setFirstResult(pd.getOffset());
            resultsQuery.setMaxResults(pd.getPageSize());

            pd.setCollection(resultsQuery.getResultList());
            return pd;
        } catch (CriteriaException e) {
            logger.error(e.getMessage(), e);
            throw new LocationServiceException(e);
        }
    }

    @Override
    public List<Province> findAllProvinces() throws LocationServiceException {
        // Builds one Province per non-empty prov through a JPQL constructor expression, sorted by
        // province name; rows with an empty province, which include the foreign-country rows, are
        // left out.
        Query q1 = entityManager.createQuery("SELECT new it.dcs.commons.locationservice.Province(c.prov,c.reg,c.codprov) "
                + "from City c where c.prov != '' group by c.prov order by c.prov");
        return q1.getResultList();
    }

    @Override
    public List<City> findAllCities(Province p) throws LocationServiceException {
        // The province name is read from p, so p must not be null; towns come back sorted by name
        // and without pagination.
        Query q1 = entityManager.createQuery("SELECT c from City c where c.prov =:prov order by c.citta");
        q1.setParameter("prov", p.getProvince());
        return q1.getResultList();
    }

    @Override
    public List<Country> findAllCountry() throws LocationServiceException {
        // An empty prefix skips the LIKE clause, so every country row is returned.
        return findAllCountriesByPrefix("");
    }

    @Override
    public List<Country> findAllCountriesByPrefix(String prefix) throws LocationServiceException {
        StringBuilder queryText = new StringBuilder();
        queryText.append("SELECT c FROM City c ");
        // Countries are the City rows with an empty province and region "EST", the same marking
        // isCountryExists relies on.
        queryText.append(" WHERE c.prov = :prov AND c.reg = :reg ");
        // The prefix clause and its parameter are added under the same condition, so the query
        // never has an unbound :pref.
        if (prefix != null && !"".equals(prefix)) {
            queryText.append(" AND c.citta LIKE :pref ");
        }
        queryText.append(" ORDER BY c.citta ASC");
        Query query = entityManager.createQuery(queryText.toString());
        query.setParameter("prov", "");
        query.setParameter("reg", "EST");
        if (prefix != null && !"".equals(prefix)) {
            query.setParameter("pref", prefix + "%");
        }

        List<City> cities = query.getResultList();

        // Only the name and Belfiore code of each row are kept, in the query's alphabetical order.
        List<Country> countries = new ArrayList<Country>(cities.size());
        for (City c : cities) {
            countries.add(new Country(c.getCitta(), c.getBelfiore()));
        }
        return countries;
    }

    @Override
    public String findTownBelfioreCode(String townName, String stateCode) throws LocationServiceException {
        logger.debug("findTownBelfioreCode CALLED  on townName " + townName + " stateCode " + stateCode);
        // Spaces are removed from inside the state code; the town name keeps them until the
        // character loop below. A null townName or stateCode throws NullPointerException here.
        if (stateCode.contains(" ")) {
            stateCode = stateCode.replaceAll(" ", "");
        }
        // Trimming and uppercasing come before the SAN match, so "  san marco" is tested as "SAN
        // MARCO".
        townName = townName.trim().toUpperCase();
        stateCode = stateCode.trim().toUpperCase();

        /* trasformiamo SAN/SANT/SANTA/SANKT/SANTO in S */

        Matcher matcher = SAN_REGEXP.matcher(townName);
        if (matcher.matches()) {
            // group(1) is the matched prefix, and replaceAll uses it as a regular expression over
            // the whole name, so each occurrence becomes S: "SAN MARCO" becomes "SMARCO".
            townName = townName.replaceAll(matcher.group(1), "S");
        }

        /* Replacement dei caratteri accettati */
        String tmp = "";
        // Each character is replaced, then kept only if accepted. For example, "Città di Castello"
        // becomes "CITTÀ DI CASTELLO" after the steps above and "CITTA'DICASTELLO" after this loop.
        for (int i = 0; i < townName.length(); i++) {
            String chr = townName.substring(i, i + 1);
            if (charsToReplace.containsKey(chr)) {
                chr = charsToReplace.get(chr);
            }
            if (!acceptedChars.contains(chr)) {
                chr = "";
            }
            tmp += chr;
        }
        townName = tmp;

        // The normalised name and state code are compared exactly against a separate search table,
        // so only names stored there in this same form can match.
        String query = "select belfiorecode from ITALIAN_TOWNS_SEARCH where name=? and state=?";

        Query q = entityManager.createNativeQuery(query);

        // No row gives null; any other failure, including several matching rows, is logged and
        // rethrown as a LocationServiceException with no cause attached.
        try {
            q.setParameter(1, townName);
            q.setParameter(2, stateCode);
            return (String) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e2) {
            logger.error(e2.getMessage(), e2);
            throw new LocationServiceException();
        }

    }

    @Override
    public String findCountryBelfioreCode(String countryName) throws LocationServiceException {
        logger.debug("findCountryBelfioreCode CALLED  on countryName " + countryName);
        // Runs on the name as typed; "Repubblica Ceca" matches, and replaceAll with the matched
        // text turns it into "REP Ceca", which the next steps make "REPCECA".
        Matcher matcher = REP_REGEXP.matcher(countryName);
        if (matcher.matches()) {
            countryName = countryName.replaceAll(matcher.group(1), "REP");
        }
        countryName = countryName.toUpperCase();
        // Dots and spaces are removed entirely, so "Repub. Dominicana" and "Repubblica Dominicana"
        // both end as "REPDOMINICANA".
        if (countryName.contains(".")) {
            countryName = countryName.replaceAll("\\.", "");
        }
        if (countryName.contains(" ")) {
            countryName = countryName.replaceAll(" ", "");
        }

        String query = "select belfioreCode from FOREIGN_COUNTRIES_SEARCH where name=?";

        try {
            Query q = entityManager.createNativeQuery(query);
            q.setParameter(1, countryName);
            return (String) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            // As in findTownBelfioreCode, failures other than no match are logged and rethrown
            // without the cause.
            logger.error(e.getMessage(), e);
            throw new LocationServiceException();
        }
    }
}
