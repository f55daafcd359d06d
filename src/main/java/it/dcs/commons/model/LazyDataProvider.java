/*
 * Paged data source; the facade maps record offset 30 with page size 10 to page 3.
 */
package it.dcs.commons.model;

public abstract class LazyDataProvider <T> {


	PaginatedData<T> getBufferedDataFacade(int offset, int pageSize) {
		return getBufferedData(pageSize, offset/pageSize);
	}
	
	public abstract PaginatedData<T> getBufferedData(int pageSize, int pageNumber);

}
