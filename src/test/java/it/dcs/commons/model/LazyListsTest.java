/*
 * Tests the lazy lists and PaginatedData with an in-memory provider that serves the numbers 0 to
 * total-1 and records every page number it is asked for. The recorded page numbers show which list
 * calls reach the provider and which are served from data the list already holds.
 */
package it.dcs.commons.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LazyListsTest {

	/** Serves the numbers 0..total-1 and records the pages asked for. */
	static class Numbers extends LazyDataProvider<Integer> {
		/**
		 * This field is not final, so a test can shrink it later and show that the list keeps the
		 * old total until it is flushed.
		 */
		int total;
		List<Integer> pagesAsked = new ArrayList<Integer>();

		Numbers(int total) {
			this.total = total;
		}

		@Override
		public PaginatedData<Integer> getBufferedData(int pageSize, int pageNumber) {
			pagesAsked.add(pageNumber);
			PaginatedData<Integer> pd = new PaginatedData<Integer>(pageSize, pageNumber);
			pd.setTotalRecords(total);
			List<Integer> items = new ArrayList<Integer>();
			// The upper bound is capped at the total, so the last page is short: with total 55 and
			// pageSize 20, page 2 serves 40 to 54.
			for (int i = pd.getOffset(); i < Math.min(total, pd.getOffset() + pageSize); i++) {
				items.add(i);
			}
			pd.setCollection(items);
			return pd;
		}
	}

	private static void assertOutOfRange(List<Integer> list, int index) {
		try {
			list.get(index);
			fail(index + " served");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void lazyLoadingListLoadsThePageOfEachIndex() {
		// Page 0 is requested before any get, which supplies the total of 55. Then get(47) asks
		// for page 2 (47/20). Indexes 3 and 41 fall in pages 0 and 2, which were already fetched,
		// so the provider sees no further requests.
		Numbers provider = new Numbers(55);
		LazyLoadingList<Integer> list = new LazyLoadingList<Integer>(provider, 20);
		assertEquals(55, list.size());
		assertEquals(Integer.valueOf(47), list.get(47));
		assertEquals(Integer.valueOf(3), list.get(3));
		assertEquals(Integer.valueOf(41), list.get(41));
		assertEquals(List.of(0, 2), provider.pagesAsked);
		assertOutOfRange(list, 55);
		assertOutOfRange(list, -1);

		// The list keeps the total it already has, so shrinking the provider changes nothing until
		// flush(). After flush, page 0 is requested again and the new total of 30 is read.
		provider.total = 30;
		assertEquals(55, list.size());
		list.flush();
		assertEquals(30, list.size());
		assertEquals(List.of(0, 2, 0), provider.pagesAsked);
	}

	@Test
	public void pLazyLoadingListTracksTheLoadedPage() {
		Numbers provider = new Numbers(55);
		PLazyLoadingList<Integer> list = new PLazyLoadingList<Integer>(provider, 20);
		// The loaded page starts empty. The page-0 request needed for the total does not fill it.
		assertEquals(List.of(), list.getPageLoaded());
		assertEquals(Integer.valueOf(47), list.get(47));
		// Index 47 lies in page 2, which starts at 40, so the item is at position 7 of the loaded
		// page.
		assertEquals(Integer.valueOf(47), list.getPageLoaded().get(7));
		// 43 is found in the page already loaded, so no new request is made.
		assertEquals(43, list.indexOf(43));
		assertEquals(List.of(0, 2), provider.pagesAsked);
		// Only one page is held: going back to index 5 replaces page 2 and asks for page 0 again.
		assertEquals(Integer.valueOf(5), list.get(5));
		assertEquals(List.of(0, 2, 0), provider.pagesAsked);
		assertEquals(-1, list.indexOf(99));
		assertOutOfRange(list, 55);

		// flush empties the loaded page. The size stays 55 because the provider's total has not
		// changed.
		list.flush();
		assertEquals(List.of(), list.getPageLoaded());
		assertEquals(55, list.size());
	}

	@Test
	public void paginatedDataFiguresAndArguments() {
		// Page numbers start at 0, so page 3 of size 10 has offset 30. The offset is not limited
		// by the total of 25 records.
		PaginatedData<Integer> pd = new PaginatedData<Integer>(10, 3);
		pd.setTotalRecords(25);
		// The page count is rounded up: 25 records need 3 pages, and exactly 30 records still need
		// 3.
		assertEquals(3, pd.getNumberOfPages());
		assertEquals(30, pd.getOffset());
		pd.setTotalRecords(30);
		assertEquals(3, pd.getNumberOfPages());
		try {
			new PaginatedData<Integer>(PaginatedData.MAX_PAGE_SIZE + 1, 0);
			fail("page size over the maximum accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A negative page number raises InvalidParameterException, a subclass of
			// IllegalArgumentException, so this catch is narrower than the other two.
			new PaginatedData<Integer>(10, -1);
			fail("negative page accepted");
		} catch (InvalidParameterException expected) {
		}
		try {
			pd.setTotalRecords(-1);
			fail("negative total accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
