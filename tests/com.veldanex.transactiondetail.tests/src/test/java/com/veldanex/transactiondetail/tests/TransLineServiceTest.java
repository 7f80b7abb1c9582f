/*
 * Runs CftTransLineService directly against the database. Every test starts from the same five
 * saved lines, a to e, whose types, amounts, statuses, order types and times make each filter,
 * sum, page and sort give a different result. Rows are compared through their desc labels, whether
 * a row is a plain TransLine or an Object[] holding the line first. Sums are compared as the
 * single getSumArray row printed by Arrays.toString.
 */
package com.veldanex.transactiondetail.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftBaseService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The transaction services the list views rest on: filters, sums, paging, sorting, delete and save. */
public class TransLineServiceTest {

	private final CftTransLineService service = ServiceFactory.getInstance().getCftTransLineService();

	private TransLine a;

	@AfterEach
	public void finish() {
		Ui.finish();
	}

	@BeforeEach
	public void fiveLines() {
		Ui.reset();
		// a: card sale of 10 from an original price of 12, earning 5 rewards, status 0, dated
		// today by save.
		a = line("a", CftMessageType.SALE, "1000000001", "10", "0");
		a.setOrgPrice(new BigDecimal("12"));
		a.setAcquireRewards(5);
		service.save(a);
		// b: cash sale of 30 with order type 1 and self status 1, the line the dnxf filter drops;
		// status 1.
		TransLine b = line("b", CftMessageType.CASHSALE, null, "30", "1");
		b.setOrderType("1");
		b.setSelfStatus("1");
		service.save(b);
		// c: rewards sale of amount 0 that spends 50 rewards, order type 2, status 3; its 0 amount
		// puts it first when sorting by amount.
		TransLine c = line("c", CftMessageType.REWARDS_SALE, "1000000003", "0", "3");
		c.setCostRewards(50);
		c.setOrderType("2");
		service.save(c);
		TransLine d = line("d", CftMessageType.CHARGE, "1000000002", "100", "0");
		d.setAcquireRewards(20);
		// d is dated 40 days back, so today's range leaves it out. 40L keeps the product of
		// 3,456,000,000 ms in long arithmetic, past the int range.
		d.setTransTime(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
		service.save(d);
		TransLine e = line("e", CftMessageType.CASHSALE, null, "50", "0");
		service.save(e);
	}

	/** Empty values don't filter, the date range holds its whole end day, dnxf leaves out takeouts, and getSumArray gives one row even for no rows. */
	@Test
	public void filterRulesAndSums() {
		// Today serves as both start and end, so the four lines saved just now fall inside the
		// range and d does not.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// An empty value and a null value filter nothing. The count is 5; amounts are
		// 10+30+0+100+50 = 190.00; original prices are 12+30+0+100+50 = 192.00; rewards earned are
		// 5+20 = 25; rewards spent are c's 50.
		assertQuery("a b c d e", "[5, 190.00, 192.00, 25, 50]", "orderSource", "", "status", null);
		// d drops out: 190-100 = 90.00, 192-100 = 92.00, and 25-20 = 5 rewards earned.
		assertQuery("a b c e", "[4, 90.00, 92.00, 5, 50]", "startDate", today, "endDate", today);
		// b drops out: 190-30 = 160.00 and 192-30 = 162.00, with both reward sums unchanged.
		assertQuery("a c d e", "[4, 160.00, 162.00, 25, 50]", "dnxf", "dnxf");
		// No line has order type 1 together with online order status 2, so the count is 0 and each
		// SQL SUM over no rows is null.
		assertQuery("", "[0, null, null, null, null]", "orderType", "1", "onlineOrderStatus", "2");
	}

	/** Pages are cut by page size and index (an index past the end gives the last page); page size 0 gives all rows. */
	@Test
	public void pagingAndPageSizeZero() {
		// Ascending by amount the lines run c a b e d (0, 10, 30, 50, 100). Size 2 at index 2
		// gives the second pair, b e, so indexes count from 1, and 5 lines make 3 pages.
		PageObject page = page("t.transAmt", 2, 2);
		assertEquals("b e", order(page));
		assertEquals(5, page.getTotalCount());
		assertEquals(3, page.getPageCount());
		// Index 9 lies past page 3, so the last page comes back, holding only d.
		assertEquals("d", order(page("t.transAmt", 2, 9)));
		assertEquals("c a b e d", order(page("t.transAmt", 0, 1)));
	}

	/** The views' unaliased sort key "transCode" sorts too. */
	@Test
	public void unaliasedSortKeySorts() {
		assertEquals("a e b c d", order(page("transCode", 0, 1)));
	}

	/** deleteTransLine keeps the line with its untrimmed reason and hides it. */
	@Test
	public void deleteKeepsTheReasonAndHidesTheLine() {
		service.deleteTransLine(a, " 重复录入 ");
		// getById returns null for the deleted line although its row stays in trans_line.
		assertNull(service.getById(a.getId()));
		assertEquals("b c d e", labels(service, query()));
		// Read straight from the table, since the service no longer returns the row.
		Object[] kept = DBUtil.queryArray("SELECT deleted, delete_reason, delete_time FROM trans_line WHERE id = ?",
				Long.valueOf(a.getId())).get(0);
		assertEquals(Boolean.TRUE, kept[0]);
		assertEquals(" 重复录入 ", kept[1]);
		assertNotNull(kept[2]);
	}

	/** save gives the line its id, time and operator; updateTransLine inserts a line without id and updates one with. */
	@Test
	public void saveGivesAnIdAndUpdateTransLineInsertsNewLines() {
		TransLine saved = line("f", CftMessageType.SALE, null, "5", "0");
		// f has no time or operator set; after save it carries a time and the signed-in admin as
		// operator.
		service.save(saved);
		TransLine read = service.getById(saved.getId());
		assertEquals("f", read.getDesc());
		assertNotNull(read.getTransTime());
		assertEquals("admin", read.getOperator().getUserId());

		TransLine fresh = line("g", CftMessageType.CASHSALE, null, "7", "0");
		// fresh has no id, so updateTransLine inserts it and the id appears on the same object.
		service.updateTransLine(fresh);
		assertNotNull(fresh.getId());
		assertEquals("g", service.getById(fresh.getId()).getDesc());

		fresh.setTransAmt(new BigDecimal("8"));
		// Now that it has an id, the call updates that row; the amount reads back at scale 2 as
		// 8.00.
		service.updateTransLine(fresh);
		assertEquals(new BigDecimal("8.00"), service.getById(fresh.getId()).getTransAmt());
		// The five setup lines plus f and g make 7 rows, so the second updateTransLine added none.
		assertEquals(7L, ((Number) DBUtil.queryArray("SELECT COUNT(*) FROM trans_line").get(0)[0]).longValue());
	}

	private void assertQuery(String labels, String sums, String... keysAndValues) {
		Map<String, String> query = query(keysAndValues);
		assertEquals(labels, labels(service, query), query.toString());
		// getSumArray must give exactly one row, even when no line matches.
		List<Object[]> sumRows = service.getSumArray(query);
		assertEquals(1, sumRows.size());
		// query.toString() is the failure message, naming the filter whose result differed.
		assertEquals(sums, Arrays.toString(sumRows.get(0)), query.toString());
	}

	/**
	 * The original price equals the amount and both rewards are 0 unless a test sets them, so the
	 * sums see no unset values.
	 */
	private static TransLine line(String desc, CftMessageType type, String card, String amt, String status) {
		TransLine t = new TransLine();
		t.setDesc(desc);
		t.setTransCode(type.getTypeCode());
		t.setCardNum(card);
		t.setTransAmt(new BigDecimal(amt));
		t.setOrgPrice(new BigDecimal(amt));
		t.setStatus(status);
		t.setAcquireRewards(0);
		t.setCostRewards(0);
		return t;
	}

	private static Map<String, String> query(String... keysAndValues) {
		Map<String, String> query = new HashMap<String, String>();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException when it
		// reaches the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			query.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return query;
	}

	private PageObject page(String orderBy, int pageSize, int pageIndex) {
		PageObject page = new PageObject();
		page.setOrderBy(orderBy);
		// Always ascending, and query() with no arguments sets no filter.
		page.setAsc(true);
		page.setPageSize(pageSize);
		page.setPageIndex(pageIndex);
		service.findPagerResult(page, query());
		return page;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> rows(CftBaseService service, Map<String, String> query) {
		PageObject page = new PageObject();
		// Page size 0 asks for every row, so the whole filtered set comes back unpaged.
		page.setPageSize(0);
		service.findPagerResult(page, query);
		return page.getResult();
	}

	/** The rows' labels, sorted. */
	private static String labels(CftBaseService service, Map<String, String> query) {
		List<String> labels = new ArrayList<String>();
		for (Object row : rows(service, query)) {
			labels.add(label(row));
		}
		// Sorted, so the check does not depend on the order the service returns rows in.
		Collections.sort(labels);
		return String.join(" ", labels);
	}

	/** The page's labels, in their order. */
	private static String order(PageObject page) {
		List<String> labels = new ArrayList<String>();
		for (Object row : page.getResult()) {
			labels.add(label(row));
		}
		return String.join(" ", labels);
	}

	private static String label(Object row) {
		// Rows come either as the TransLine itself or as an Object[] whose first element is the
		// line.
		return ((TransLine) (row instanceof Object[] ? ((Object[]) row)[0] : row)).getDesc();
	}
}
