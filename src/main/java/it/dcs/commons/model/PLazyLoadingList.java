/*
 * Works as a read-only List over a LazyDataProvider that fetches pages on demand. Whenever an
 * index falls outside the held page, it replaces that page and remembers the new page's number.
 * getPageLoaded exposes the held page. indexOf uses the remembered number to turn a position
 * within that page into a list index.
 */
package it.dcs.commons.model;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class PLazyLoadingList<T> extends AbstractList<T> {

	private final LazyDataProvider<T> DATA_PROVIDER;
	private final int PAGE_SIZE;

	private PaginatedData<T> firstPage;

	private PaginatedData<T> page;

	private int pageLoadedNumber;

	@SuppressWarnings("unused")
	private PLazyLoadingList() {
		throw new UnsupportedOperationException();
	}

	public PLazyLoadingList(LazyDataProvider<T> dataProvider, int pageSize) {
		this.DATA_PROVIDER = dataProvider;
		this.PAGE_SIZE = pageSize;
	}

	private void init() {
		firstPage = DATA_PROVIDER.getBufferedData(PAGE_SIZE, 0);
		page = firstPage;
		pageLoadedNumber = 0;
	}

	@Override
	public T get(int index) {
		if (page == null) {
			init();
		}

		if (index >= page.getTotalRecords()) {
			throw new IndexOutOfBoundsException(String.format(
					"Index: %d, Size: %d", index, page.getTotalRecords()));
		}

		if (index < 0) {
			throw new IndexOutOfBoundsException(
					"Negative indexes are not supported. Given index: "
							+ index);
		}

		if (index < page.getOffset()
				|| index >= page.getOffset() + page.getPageSize()) {
			int offset = index - (index % PAGE_SIZE);
			page = DATA_PROVIDER.getBufferedDataFacade(offset, PAGE_SIZE);
			pageLoadedNumber = offset / PAGE_SIZE;
		}

		return page.getCollection().get(index % PAGE_SIZE);
	}

	@Override
	public void clear() {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int size() {
		if (page == null) {
			init();
		}
		return page.getTotalRecords();
	}

	public void flush() {
		page = null;
		firstPage = null;
		pageLoadedNumber = 0;
	}

	public List<T> getPageLoaded() {
		// Before any access, or after flush, a new empty list is returned instead of triggering a
		// fetch.
		return page != null ? page.getCollection() : new ArrayList<T>();
	}

	@Override
	public int indexOf(Object item) {
		// With page 3 held and PAGE_SIZE 10, an item at position 4 gives 34. Otherwise
		// AbstractList.indexOf walks every index through get, fetching pages in turn.
		int indexOnPage = page != null ? page.getCollection().indexOf(item) : -1;
		if (indexOnPage > -1) {
			int pageLoadedOffset = pageLoadedNumber * PAGE_SIZE;
			return pageLoadedOffset + indexOnPage;
		} else {
			return super.indexOf(item);
		}
	}
}
