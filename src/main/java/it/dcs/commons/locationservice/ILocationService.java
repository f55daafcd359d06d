/*
 * Declares the lookups over City, Province and Country data: paged searches returning
 * PaginatedData<City>, single-city lookups by code or id, unpaged lists, belfiore-code lookups by
 * name and existence checks. Every method may throw LocationServiceException. The paged overloads
 * that take no pageSize leave the page size to the implementation.
 */
package it.dcs.commons.locationservice;

import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.model.PaginatedData;

import java.util.List;

public interface ILocationService {

    PaginatedData<City> findCityByName( String name, int page ) throws LocationServiceException;
    PaginatedData<City> findAllCities( int page ) throws LocationServiceException;
    /**
     * Here pageSize comes first and page second, while the province, region and postal-code
     * overloads take page first; both are int, so swapped arguments still compile, and the order
     * must be checked at each call.
     */
    PaginatedData<City> findAllCities( int pageSize, int page ) throws LocationServiceException;
    PaginatedData<City> findCityByProvinceName( String provinceName, int page )throws LocationServiceException;
    PaginatedData<City> findCityByProvinceName( String provinceName, int page, int pageSize ) throws LocationServiceException;
    PaginatedData<City> findCityByRegionName( String regionName, int page )throws LocationServiceException;
    PaginatedData<City> findCityByRegionName( String regionName, int page, int pageSize )throws LocationServiceException;
    PaginatedData<City> findCityByPostalCode( String postalCode, int page ) throws LocationServiceException;
    PaginatedData<City> findCityByPostalCode( String postalCode, int page, int pageSize ) throws LocationServiceException;
    City findCityByIstatCode( String istatCode ) throws LocationServiceException;
    City findCityByBelfioreCode( String belfioreCode ) throws LocationServiceException;
    City findCityByID( long id ) throws LocationServiceException;
    /**
     * pageSize also comes before page here, as in findAllCities(int, int).
     */
    PaginatedData<City> findCityByCriteria( Criteria criteria, int pageSize, int page ) throws LocationServiceException;
    List<Province> findAllProvinces() throws LocationServiceException;
    /**
     * Unpaged overload that takes a Province object, whereas the paged province search takes a
     * name String.
     */
    List<City> findAllCities(Province province) throws LocationServiceException;
    List<Country> findAllCountry() throws LocationServiceException;
	List<Country> findAllCountriesByPrefix( String prefix ) throws LocationServiceException;
    String findTownBelfioreCode(String townName, String state) throws LocationServiceException;
    String findCountryBelfioreCode(String country) throws LocationServiceException;
    boolean isCityExists(String cityName) throws LocationServiceException;
    boolean isCityExists(String cityName, String provinceName) throws LocationServiceException;
    boolean isCountryExists(String countryName) throws LocationServiceException;
}
