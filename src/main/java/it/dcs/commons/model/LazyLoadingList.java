/*
 * Presents a paged source as a read-only List that fetches pages on demand. The first page is
 * fetched on the first get or size call and kept, while one other page is held at a time. The list
 * size comes from totalRecords.
 */
package it.dcs.commons.model;

import java.util.AbstractList;

public class LazyLoadingList<T> extends AbstractList<T> {

	private final LazyDataProvider<T> DATA_PROVIDER;
	private final int PAGE_SIZE;

	private PaginatedData<T> firstPage;

	private PaginatedData<T> page;

	@SuppressWarnings("unused")
	private LazyLoadingList() {
		throw new UnsupportedOperationException();
	}

	public LazyLoadingList(LazyDataProvider<T> dataProvider, int pageSize) {
		this.DATA_PROVIDER = dataProvider;
		this.PAGE_SIZE = pageSize;
	}

	private void init() {
		firstPage = DATA_PROVIDER.getBufferedData(PAGE_SIZE, 0);
		page = firstPage;

	}

	@Override
	public T get(int index) {
		if (page == null) {
			init();
		}

		if (index >= page.getTotalRecords()) {
			throw new IndexOutOfBoundsException(String.format("Index: %d, Size: %d", index,  page.getTotalRecords()));
		}

		if (index < 0) {
			throw new IndexOutOfBoundsException("Negative indexes are not supported. Given index: " + index);
		}

		// With PAGE_SIZE 10, index 37 outside the held page gives offset 30; the facade fetches
		// page 3 and element 7 is returned. Indexes below 10 come from the kept first page without
		// replacing the held one.
		if (index < page.getOffset() || index >= page.getOffset() + page.getPageSize()) {
			if (index < PAGE_SIZE) {
				return firstPage.getCollection().get(index);
			} else {
				int offset = index - (index % PAGE_SIZE);
				page = DATA_PROVIDER.getBufferedDataFacade(offset, PAGE_SIZE);
			}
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

	/**
	 * Drops both pages so the next get or size refetches from the provider.
	 */
	public void flush() {
		page = null;
		firstPage = null;
	}
	
}
