/*
 * Runs the transaction detail views end to end through their dialogs and checks the resulting
 * table rows, dialog contents, message texts and database rows. Each test starts with Ui.reset and
 * ends with Ui.finish. A test seeds transaction lines with line(), opens the view by command, and
 * registers a Ui.onShell handler before pressing the button that opens each dialog. Observations
 * go into seen and answered message texts into messages, and each list is compared in one
 * assertion at the end. Setting veldanex.edition to "1" gives TransactionDetail4CommonView, as the
 * cast of the active part shows.
 */
package com.veldanex.transactiondetail.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;
import com.veldanex.transactiondetail.view.TransactionDetail4CommonView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 6: the product chooser in the order dialogs, the card top-up, and the common edition (jobs 4 and 5). */
public class CommonEditionTest {

	/**
	 * Snapshots in the order they were taken: row cells, product lists and totals.
	 */
	private final List<String> seen = new ArrayList<String>();

	/**
	 * Texts of the message boxes answered through Ui.answer, compared after Ui.trimmed.
	 */
	private final List<String> messages = new ArrayList<String>();

	@BeforeEach
	public void clean() {
		Ui.reset();
	}

	@AfterEach
	public void finish() {
		Ui.finish();
	}

	/** Job 3 修改 on an in-progress top-up (status "9"): CardChargeDialog completes it, and it shows as successful and paid. */
	@Test
	public void inProgressTopUpIsCompletedThroughCardChargeDialog() throws Exception {
		// A top-up of 100 with status "9" and no products. Its columns 11 and 12 read 进行中|未支付
		// before the change.
		TransLine charge = line("2001", "1000000001", "100", null, null);
		Ui.command("transactionDetail");
		seen.add(row(0, 11, 12));
		check(0);
		// The dialog handler answers the coming confirmation box with 确定, then presses 确认充值.
		Ui.onShell(d -> {
			Ui.answer("确定", messages);
			Ui.press(d, "确认充值");
		});
		Ui.press(view(), "修改");
		seen.add(row(0, 11, 12));
		assertEquals(List.of("进行中|未支付", "成功|已支付"), seen);
		assertEquals(List.of("充值完成！"), Ui.trimmed(messages));
		// compareTo rather than equals, so 100 and 100.00 count as equal whatever their scale.
		assertEquals(0, new BigDecimal("100").compareTo(
				ServiceFactory.getInstance().getCftTransLineService().getById(charge.getId()).getHavePayAmt()));
	}

	/** Job 4: edition "1" opens TransactionDetail4CommonView; it adds an inner order, shows it, changes it, queries and deletes with a reason. */
	@Test
	public void commonViewAddsShowsChangesQueriesAndDeletes() throws Exception {
		// The seeded 1001 line of 50 stays the first row throughout, and the card query later
		// matches it.
		line("1001", "1000000001", "50", null, null);
		Ui.set("veldanex.edition", "1");
		Ui.command("transactionDetail");
		TransactionDetail4CommonView part = (TransactionDetail4CommonView) Ui.page().getActivePart();
		// Inside the new-order dialog: type 1002, status 0 and today's date are set, then two
		// products are chosen, each with count 1.
		Ui.onShell(d -> {
			((CMCombo) Ui.field(d.getData(), "saleTransTypeCombo")).setValue("1002");
			((CMCombo) Ui.field(d.getData(), "orderStatusCombo")).setValue("0");
			((DatePickerCombo) Ui.field(d.getData(), "transTimeCombo")).setText(day(0));
			choose(d, "宫保鸡丁", "米饭");
			seen.add(products(d) + " " + total(d));
			Ui.press(d, "完成");
		});
		Ui.press(view(), "新增");
		assertEquals(List.of("会员消费|50.00|进行中||未支付|", "现金消费|30.00|成功|已送达|已支付|宫保鸡丁/1,米饭/1"), rows());

		table().setSelection(1);
		Ui.onShell(d -> {
			// The double-click detail dialog lists name and count in columns 1 and 3, where the
			// edit dialog uses columns 2 and 4.
			seen.add(cells(Ui.find(d, Table.class).get(0), 1, 3) + " " + total(d));
			Ui.press(d, "完成");
		});
		table().notifyListeners(SWT.MouseDoubleClick, new Event());
		check(1);
		Ui.onShell(d -> {
			// Choosing 宫保鸡丁 again raises its count to 2 instead of adding a row. The totals 30.00
			// and 58.00 give 28.00 for one 宫保鸡丁 (58 − 30) and 2.00 for 米饭 (30 − 28).
			choose(d, "宫保鸡丁");
			seen.add(products(d) + " " + total(d));
			Ui.press(d, "完成");
		});
		Ui.press(view(), "修改");
		assertEquals(List.of("[宫保鸡丁/1, 米饭/1] 30.00", "[宫保鸡丁/1, 米饭/1] 30.00", "[宫保鸡丁/2, 米饭/1] 58.00"), seen);
		assertEquals("现金消费|58.00|成功|已送达|已支付|宫保鸡丁/2,米饭/1", rows().get(1));

		SwipeCardModule card = Ui.field(part, "scm");
		// The card filter leaves only the member line.
		card.setText("1000000001");
		Ui.press(view(), "查询");
		assertEquals(List.of("会员消费|50.00|进行中||未支付|"), rows());
		// The card is cleared so that only the status filter applies to the second query.
		card.setText("");
		((CMCombo) Ui.field(part, "queryStatusCombo")).setValue("0");
		Ui.press(view(), "查询");
		assertEquals(1, rows().size());

		// The id is read before the delete, because the row then leaves the table.
		String id = ((TransLine) table().getItem(0).getData()).getId();
		check(0);
		// The reason dialog gets its text, then 确认 triggers the success box that messages records.
		Ui.onShell(d -> {
			((Text) Ui.field(d.getData(), "reasonText")).setText("录入错误");
			Ui.answer("确定", messages);
			Ui.press(d, "确认");
		});
		Ui.press(view(), "删除");
		assertEquals(List.of("删除成功！"), Ui.trimmed(messages));
		assertEquals(0, rows().size());
		// The deleted line can still be found by id, and the reason entered is stored with it.
		assertEquals("录入错误", DBUtil.queryArray("SELECT delete_reason FROM trans_line WHERE id = ?", Long.valueOf(id)).get(0)[0]);
	}

	/** Job 5: a telephone takeout order and a table reservation (tables from ChooseDiningTableDialog) show in the common view with their products. */
	@Test
	public void telephoneTakeoutAndReservationShowWithTheirProducts() throws Exception {
		Ui.set("veldanex.edition", "1");
		Ui.command("transactionDetail");
		// Times taken just before and just after 完成, which bound the time encoded in the order
		// number.
		long[] confirmed = new long[2];
		Ui.onShell(d -> {
			choose(d, "鱼香肉丝", "可乐");
			seen.add(products(d));
			fill(d, "takeoutCustomerNameText", "王先生", "takeoutCustomerTelText", "13900000000",
					"takeoutCustomerAddressText", "人民路1号");
			// A date one day ahead, so the delivery time passes the not-earlier-than-now check
			// that the last test triggers.
			tomorrow(d);
			confirmed[0] = System.currentTimeMillis();
			Ui.press(d, "完成");
			confirmed[1] = System.currentTimeMillis();
		});
		Ui.press(view(), "电话外卖");
		Ui.onShell(d -> {
			choose(d, "凉拌黄瓜");
			fill(d, "reservationCustomerNameText", "李女士", "reservationCustomerTelText", "13900000001",
					"reservationCustomerNumText", "4", "reservationTableConditionText", "靠窗");
			// Handler for the dining table chooser opened by 选择餐桌. It checks A1 and A2 by the text
			// in column 2.
			Ui.onShell(t -> {
				for (TableItem item : Ui.find(t, Table.class).get(0).getItems()) {
					item.setChecked(Arrays.asList("A1", "A2").contains(item.getText(2)));
				}
				pressLast(t, "确定");
			});
			Ui.press(d, "选择餐桌");
			seen.add(products(d) + " " + ((Text) Ui.field(d.getData(), "reservationTableText")).getText());
			tomorrow(d);
			Ui.press(d, "完成");
		});
		Ui.press(view(), "电话订座");
		assertEquals(List.of("[鱼香肉丝/1, 可乐/1]", "[凉拌黄瓜/1] 就餐环境_大厅;A1、A2"), seen);
		assertEquals(List.of("现金消费|12.00|进行中|新订单|未支付|凉拌黄瓜/1",
				"现金消费|31.00|进行中|新订单|未支付|鱼香肉丝/1,可乐/1"), rows());
		// A LEFT JOIN, so the takeout line appears with null reservation columns, while the
		// reservation shows its table ids and status.
		List<Object[]> saved = DBUtil.queryArray("SELECT t.order_type, t.order_source, t.contact_addr, r.dining_table_id, "
				+ "r.status FROM trans_line t LEFT JOIN reservation_info r ON r.trans_line_id = t.id ORDER BY t.id");
		assertEquals("[1, 3, 人民路1号, null, null][2, 3, null, 101;102;, 0]",
				Arrays.toString(saved.get(0)) + Arrays.toString(saved.get(1)));
		// the order number is the time of confirming, to the millisecond
		String orderNo = (String) DBUtil.queryArray("SELECT order_no FROM trans_line WHERE order_type = '1'").get(0)[0];
		// In the pattern, the last four digits are read as milliseconds, so the parsed time can be
		// compared with the confirmation bounds.
		long numbered = new SimpleDateFormat("yyMMddHHmmssSSSS").parse(orderNo).getTime();
		assertTrue(confirmed[0] <= numbered && numbered <= confirmed[1], orderNo);
	}

	/** The jobs' required inputs: a chosen product, contact fields, a future time, a member card, products to modify, a date range in order. */
	@Test
	public void missingOrWrongInputsAreRefused() throws Exception {
		line("2001", "1000000001", "100", null, null);
		Ui.set("veldanex.edition", "1");
		Ui.command("transactionDetail");
		// Each step provokes one message. A chooser confirmed with nothing checked comes first,
		// then 取消 leaves the product list empty, recorded as "[]".
		Ui.onShell(d -> {
			Ui.onShell(c -> {
				Ui.answer("确定", messages);
				Ui.press(c, "确定");
				Ui.press(c, "取消");
			});
			Ui.mouseUp(d, "新增");
			seen.add(products(d));
			Ui.answer("确定", messages);
			// Empty contact fields give the first customer-name message.
			Ui.press(d, "完成");
			// Short values pass the name check, and the untouched time then fails the future-time
			// rule.
			fill(d, "takeoutCustomerNameText", "王先生", "takeoutCustomerTelText", "139", "takeoutCustomerAddressText", "路");
			Ui.answer("确定", messages);
			Ui.press(d, "完成");
			d.close();
		});
		Ui.press(view(), "电话外卖");
		Ui.onShell(d -> {
			fill(d, "reservationCustomerNameText", "李女士", "reservationCustomerTelText", "139",
					"reservationCustomerNumText", "4", "reservationTableConditionText", "靠窗");
			Ui.answer("确定", messages);
			Ui.press(d, "完成");
			d.close();
		});
		Ui.press(view(), "电话订座");
		// Type 1001 is saved without a card number.
		Ui.onShell(d -> {
			((CMCombo) Ui.field(d.getData(), "saleTransTypeCombo")).setValue("1001");
			Ui.answer("确定", messages);
			Ui.press(d, "完成");
			d.close();
		});
		Ui.press(view(), "新增");
		// The seeded line carries no products, so 修改 is refused.
		check(0);
		Ui.answer("确定", messages);
		Ui.press(view(), "修改");
		((DatePickerCombo) Ui.field(Ui.page().getActivePart(), "queryStartDateText")).setText(day(1));
		Ui.answer("确定", messages);
		Ui.press(view(), "查询");
		assertEquals(List.of("[]"), seen);
		assertEquals(List.of("请选择商品/服务", "客户姓名不能为空", "送餐时间不能早于当前时间", "预计就餐时间不能早于当前时间",
				"请填写消费卡号!", "该交易没有消费商品，不能修改!", "交易时间截止应大于起始"), Ui.trimmed(messages));
		// Only the seeded line is left undeleted, so none of the refused inputs saved a row.
		assertEquals(1L, ((Number) DBUtil.queryArray("SELECT COUNT(*) FROM trans_line WHERE deleted = FALSE").get(0)[0]).longValue());
	}

	/**
	 * Saves a line with status "9" and order source "1". The original price equals the amount, and
	 * null ids and counts mean the line has no products.
	 */
	private static TransLine line(String code, String card, String amount, String ids, String counts) {
		TransLine t = new TransLine();
		t.setTransCode(code);
		t.setCardNum(card);
		t.setTransAmt(new BigDecimal(amount));
		t.setOrgPrice(t.getTransAmt());
		t.setStatus("9");
		t.setOrderSource("1");
		t.setBuyCommId(ids);
		t.setBuyCommCount(counts);
		ServiceFactory.getInstance().getCftTransLineService().save(t);
		return t;
	}

	/** 新增 in an order dialog, then the named products checked in CommonChooseProductDialog and 确定. */
	private void choose(Shell dialog, String... names) {
		// The chooser handler is registered first, then a mouse-up on 新增 opens the chooser. Rows
		// are checked by the name in column 2.
		Ui.onShell(chooser -> {
			for (TableItem item : Ui.find(chooser, Table.class).get(0).getItems()) {
				item.setChecked(Arrays.asList(names).contains(item.getText(2)));
			}
			Ui.press(chooser, "确定");
		});
		Ui.mouseUp(dialog, "新增");
	}

	private static void pressLast(Shell shell, String text) {
		// Keeps the last button in Ui.find order whose text matches, for a shell with several
		// buttons of the same label.
		Button last = null;
		for (Button button : Ui.find(shell, Button.class)) {
			last = text.equals(button.getText()) ? button : last;
		}
		Ui.press(last);
	}

	private static void fill(Shell dialog, String... fieldsAndValues) {
		// Expects pairs of field name and value. An odd count throws at i + 1.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			((Text) Ui.field(dialog.getData(), fieldsAndValues[i])).setText(fieldsAndValues[i + 1]);
		}
	}

	private static void tomorrow(Shell dialog) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is what DateTime.setDate expects, so the month
		// passes through unchanged.
		c.add(Calendar.DATE, 1);
		((DateTime) Ui.field(dialog.getData(), "dateDT")).setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
	}

	private static String day(int fromToday) {
		// Offsets by whole 86,400,000 ms days. day(0) is today and day(1) tomorrow.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	private static String products(Shell dialog) {
		return cells(Ui.find(dialog, Table.class).get(0), 2, 4);
	}

	private static String total(Shell dialog) {
		return ((Text) Ui.field(dialog.getData(), "transAmtText")).getText();
	}

	/**
	 * Gives one "name/count" per row in list form, such as "[宫保鸡丁/1, 米饭/1]".
	 */
	private static String cells(Table table, int name, int count) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			rows.add(item.getText(name) + "/" + item.getText(count));
		}
		return rows.toString();
	}

	/**
	 * The active part's composite, which the view-level Ui.press calls search for buttons.
	 */
	private static Composite view() {
		return Ui.field(Ui.page().getActivePart(), "composite");
	}

	private static Table table() {
		return Ui.field(Ui.page().getActivePart(), "table");
	}

	/** Checks only the row at that index. */
	private static void check(int index) {
		// Unchecks every other row, so the view's check-based actions see exactly one row.
		TableItem[] items = table().getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].setChecked(i == index);
		}
	}

	/**
	 * Joins the chosen cells with '|'.
	 */
	private static String row(int index, int... columns) {
		StringBuilder b = new StringBuilder();
		for (int column : columns) {
			b.append(b.length() == 0 ? "" : "|").append(table().getItem(index).getText(column));
		}
		return b.toString();
	}

	/** The common view's rows: type, amount, status, delivery status, pay status, products. */
	private static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table().getItemCount(); i++) {
			rows.add(row(i, 3, 5, 9, 10, 11, 13));
		}
		return rows;
	}
}
