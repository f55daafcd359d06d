package it.dcs.commons.model;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One page of results plus the total record count. Page numbers are zero-based.
 */
@XmlRootElement
public class PaginatedData <T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final int MAX_PAGE_SIZE = 5000;

	private List<T> collection;

	private int totalRecords;
	private int pageNumber;
	private int pageSize;

	/**
	 * Needed for JAXB. It leaves all numbers at zero and the collection null.
	 */
	public PaginatedData() {
	}

	public PaginatedData(int pageSize, int pageNumber) 	throws IllegalArgumentException  {
		this.setPageSize(pageSize);
		this.setPageNumber(pageNumber);
	}

	/**
	 * @return Current page size
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize Required page size
	 * @throws IllegalArgumentException
	 */
	public void setPageSize(int pageSize) throws IllegalArgumentException {
		// Zero is accepted, so a page may be empty.
		if (pageSize < 0 || pageSize > MAX_PAGE_SIZE)
			throw new IllegalArgumentException(String.format("Wrong page size value. 0..%d allowed and %d is given.", MAX_PAGE_SIZE, pageSize));
		this.pageSize = pageSize;
	}
	
	/**
	 * @return current data collection
	 */
	public List<T> getCollection() {
		return collection;
	}

	/**
	 * @param collection Current data collection
	 */
	public void setCollection(List<T> collection) {
		this.collection = collection;
	}

	/**
	 * @param totalRecords total records in a list or table
	 * @throws IllegalArgumentException
	 */
	public void setTotalRecords(int totalRecords) throws IllegalArgumentException {
		if (totalRecords < 0)
			throw new IllegalArgumentException(String.format("Total records value can't be less than 0. %d is given.", totalRecords));
		this.totalRecords = totalRecords;
	}

	/**
	 * @return total records in a list or table
	 */
	public int getTotalRecords() {
		return totalRecords;
	}

	/**
	 * Number of pages in a table 
	 * @return
	 */
	public int getNumberOfPages() {
		// Rounds up: 25 records with page size 10 give 3 pages. With page size 0 the float result
		// is infinite or NaN, which casts to Integer.MAX_VALUE or 0.
		return (int) Math.ceil(((float) totalRecords) / pageSize);
	}

	/**
	 * First page is zero
	 * @return
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * First page is zero
	 * @param pageNumber
	 * @throws InvalidParameterException
	 */
	public void setPageNumber(int pageNumber) throws InvalidParameterException {
		// InvalidParameterException extends IllegalArgumentException, so callers can catch both
		// validation errors as IllegalArgumentException.
		if (pageNumber < 0)
			throw new InvalidParameterException(String.format("Page number can't be less than zero. %d is given.", pageNumber));
		this.pageNumber = pageNumber;
	}
	
	/**
	 * @return the zero based offset
	 */
	public int getOffset() {
		// For example, page 3 with size 10 gives offset 30.
		return pageNumber * pageSize;
	}

}
