/*
 * Deprecated contract returning one page of data by page size and zero-based number.
 */
package it.dcs.commons.model;

@Deprecated
public interface IDataProvider<T> {

	PaginatedData<T> getBufferedData(int pageSize, int pageNumber);
}
