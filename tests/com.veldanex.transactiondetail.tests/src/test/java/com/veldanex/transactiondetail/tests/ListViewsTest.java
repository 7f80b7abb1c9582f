/*
 * Drives the four transaction list views through their widgets, the way a user would. Each test
 * saves trans_line rows through the transaction line service and opens a view by command. It then
 * fires button presses, column, menu and double-click events, and reads labels, table rows and the
 * database to check counts, totals, paging, sorting, check-all, view, add, modify and delete. Any
 * dialog or message box is handled by a Ui.onShell or Ui.answer handler, which is always
 * registered before the press that opens it. Ui.reset before each test and Ui.finish after it
 * bracket that shared Ui state.
 */
package com.veldanex.transactiondetail.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;
import com.veldanex.transactiondetail.dialog.TransLineDialog;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issues 3 and 7: the four list views on CMViewPart query, count, page, sort, check all, view, add, modify and delete. */
public class ListViewsTest {

	/**
	 * Type codes stored as trans_code by line(). Each view lists only its own code: the extra line
	 * of another type in each test is left out of the row count.
	 */
	private static final String SALE = CftMessageType.SALE.getTypeCode();
	private static final String CASH = CftMessageType.CASHSALE.getTypeCode();
	private static final String CHARGE = CftMessageType.CHARGE.getTypeCode();
	private static final String REWARD = CftMessageType.REWARDS_SALE.getTypeCode();

	@BeforeEach
	public void clean() {
		Ui.reset();
	}

	@AfterEach
	public void finish() {
		Ui.finish();
	}

	/** TransLineView: statistics, view, new, modify and delete of its Object[] rows, filters by card, amount, points, status and date. */
	@Test
	public void transLineViewJob() throws Exception {
		// Three SALE lines with statuses 0, 1 and 3, plus one CASH line that this view does not
		// list.
		line(SALE, "1000000001", "10", 5, 0, "0");
		line(SALE, "1000000002", "30", 8, 0, "1");
		String c = line(SALE, "1000000003", "20", 50, 0, "3");
		line(CASH, "1000000001", "10", 5, 0, "0");
		CMViewPart view = open("transLine");
		String[] stats = { "transCountValueLabel", "okTransCountValueLabel", "failTransCountValueLabel",
				"voidTransCountValueLabel", "transAmtCountValueLabel", "acquireRewardsValueLabel" };
		assertEquals(3, rows(view));
		// Totals from the three SALE lines: 3 in all, one each for statuses 0, 1 and 3, amount
		// 10+30+20=60.00 and points 5+8+50=63.
		assertEquals("3 1 1 1 60.00 63", labels(view, stats));
		// Dialog title, then the amount; no " editable" suffix means the amount field is
		// read-only.
		assertEquals("交易金额20.00元 -- 消费明细查看 20.00", viewRow(view, c));

		// The added line is modified and then deleted, so the count returns to 3.
		modifyAndDelete(view, newLine(view, SALE));
		assertEquals(3, rows(view));

		// query() sets only the fields it is given, so earlier filters stay in force until a later
		// call blanks them with "".
		assertEquals(1, query(view, "queryNameTxt", "1000000002"));
		// An amount of 15..25 matches only the 20 line.
		assertEquals(1, query(view, "queryNameTxt", "", "queryTranAmtStartText", "15", "queryTranAmtEndText", "25"));
		// Points 6..10 match only the 8-point line, whose status "1" gives the totals 1 0 1 0
		// 30.00 8.
		assertEquals(1, query(view, "queryTranAmtStartText", "", "queryTranAmtEndText", "",
				"queryAcquireRewardsStart", "6", "queryAcquireRewardsEnd", "10"));
		assertEquals("1 0 1 0 30.00 8", labels(view, stats));
		// The points filter is still set: status index 1 leaves no row, index 2 keeps that line,
		// and the totals stay the same.
		assertEquals(0, query(view, "queryStatusCombo", 1));
		assertEquals(1, query(view, "queryStatusCombo", 2));
		assertEquals("1 0 1 0 30.00 8", labels(view, stats));
		String yesterday = LocalDate.now().minusDays(1).toString();
		// No line is expected in a date range that ends yesterday.
		assertEquals(0, query(view, "startDateTxt", yesterday, "endDateTxt", yesterday));
	}

	/** CashTransLineView: statistics, view, new, modify and delete of its TransLine rows (one made as an inner cash order is), filters. */
	@Test
	public void cashTransLineViewJob() throws Exception {
		// Three CASH lines. The one saved without a card, like an inner cash order, is counted
		// with the others, and the SALE line is not listed.
		String a = line(CASH, "1000000001", "10", 0, 0, "0");
		line(CASH, "1000000002", "30", 0, 0, "1");
		TransLine inner = new TransLine();
		inner.setTransCode(CASH);
		inner.setTransAmt(new BigDecimal("20"));
		inner.setStatus("0");
		inner.setInOrOut("0");
		ServiceFactory.getInstance().getCftTransLineService().save(inner);
		line(SALE, "1000000001", "10", 0, 0, "0");
		CMViewPart view = open("cashTransLine");
		assertEquals(3, rows(view));
		// Statuses 0, 1 and 0 give 2 ok and 1 failed; the amount is 10+30+20=60.00.
		assertEquals("3 2 1 0 60.00 0", labels(view, "transCountValueLabel", "okTransCountValueLabel",
				"failTransCountValueLabel", "voidTransCountValueLabel", "transAmtCountValueLabel", "orgPriceValueLabel"));
		// Empty title: the cash dialog shows only the amount.
		assertEquals(" 10.00", viewRow(view, a));

		// The new line stays, and the inner line is modified and deleted instead, so the count is
		// 3+1-1.
		newLine(view, CASH);
		modifyAndDelete(view, inner.getId());
		assertEquals(3, rows(view));

		// The rows left are 10, 30 and the added 12.34; "from 20" keeps only 30.
		assertEquals(1, query(view, "queryTranAmtStartText", "20"));
		// "Up to 20" keeps 10 and 12.34.
		assertEquals(2, query(view, "queryTranAmtStartText", "", "queryTranAmtEndText", "20"));
		assertEquals(0, query(view, "queryStatusCombo", 2));
	}

	/** ChargeLineView: statistics, view, new, modify and delete of its {TransLine, Card} rows (one on a card not in card), filters by card, card use, amount and points. */
	@Test
	public void chargeLineViewJob() throws Exception {
		// Five charge lines. Card 2999999999 is not in the card table, yet the row is still
		// listed.
		String a = line(CHARGE, "1000000001", "100", 10, 0, "0");
		line(CHARGE, "1000000003", "200", 20, 0, "0");
		String e = line(CHARGE, "1000000002", "50", 5, 0, "0");
		line(CHARGE, "1000000001", "300", 30, 0, "0");
		String unknownCard = line(CHARGE, "2999999999", "60", 6, 0, "0");
		line(SALE, "1000000001", "10", 0, 0, "0");
		CMViewPart view = open("chargeLine");
		assertEquals(5, rows(view));
		// Sums of the five charges: 100+200+50+300+60=710.00 and 10+20+5+30+6=71 points.
		assertEquals("5 710.00 71", labels(view, "transCountValueLabel", "transAmtCountValueLabel", "acquireRewardsValueLabel"));
		assertEquals("充值金额100.00元 -- 充值明细查看 100.00", viewRow(view, a));

		String added = newLine(view, CHARGE);
		modify(view, e);
		// The modified, unknown-card and added lines are deleted together, leaving 6-3=3 rows.
		delete(view, e, unknownCard, added);
		assertEquals(3, rows(view));

		// Card 1000000001 has two charges left (100 and 300).
		assertEquals(2, query(view, "queryNameTxt", "1000000001"));
		assertEquals(1, query(view, "queryNameTxt", "", "queryCardUseTypeCombo", 2));
		assertEquals("礼品卡", table(view).getItem(0).getText(3));
		// Index 0 clears the card-use filter; 150..250 matches only the 200 charge.
		assertEquals(1, query(view, "queryCardUseTypeCombo", 0, "queryTranAmtStartText", "150", "queryTranAmtEndText", "250"));
		assertEquals(1, query(view, "queryTranAmtStartText", "", "queryTranAmtEndText", "",
				"queryRewardStartText", "15", "queryRewardEndText", "25"));
		assertEquals("1 200.00 20", labels(view, "transCountValueLabel", "transAmtCountValueLabel", "acquireRewardsValueLabel"));
	}

	/** RewardTransLineView: statistics, view, new, modify and delete of its Object[] rows, filters by card, status (no 撤销) and points used. */
	@Test
	public void rewardTransLineViewJob() throws Exception {
		// Reward lines carry points used (cost) and no amount. Costs are 100, 300 and 50, with
		// statuses 0, 1 and 0.
		String a = line(REWARD, "1000000001", "0", 0, 100, "0");
		line(REWARD, "1000000002", "0", 0, 300, "1");
		String e = line(REWARD, "1000000003", "0", 0, 50, "0");
		line(SALE, "1000000001", "10", 0, 0, "0");
		CMViewPart view = open("rewardTransLine");
		assertEquals(3, rows(view));
		// 3 lines, 2 ok, 1 failed, 100+300+50=450 points used.
		assertEquals("3 2 1 450", labels(view, "transCountValueLabel", "okTransCountValueLabel",
				"failTransCountValueLabel", "costRewardsValueLabel"));
		assertEquals(" 0.00", viewRow(view, a));
		// The status combo holds a blank entry and three states, with no 撤销 entry.
		assertEquals(Arrays.asList("", "成功", "失败", "进行中"),
				Arrays.asList(((CMCombo) Ui.field(view, "queryStatusCombo")).getItems()));

		newLine(view, REWARD);
		modifyAndDelete(view, e);
		assertEquals(3, rows(view));

		// Card 1000000002 has the 300-point line plus the added line, because newLine swipes that
		// card.
		assertEquals(2, query(view, "queryNameTxt", "1000000002"));
		assertEquals(1, query(view, "queryNameTxt", "", "queryCostRewardsStartText", "200"));
		// Only the 300-point line uses 200 or more, and its status "1" counts as failed.
		assertEquals("1 0 1 300", labels(view, "transCountValueLabel", "okTransCountValueLabel",
				"failTransCountValueLabel", "costRewardsValueLabel"));
		// Up to 200 keeps the 100-point line and the added line.
		assertEquals(2, query(view, "queryCostRewardsStartText", "", "queryCostRewardsEndText", "200"));
		assertEquals(0, query(view, "queryStatusCombo", 2));
	}

	/** ChargeLineView: 操作员 sorts by the operator; a double-click or 查看 with no row selected opens nothing. */
	@Test
	public void chargeLineViewSortsByOperatorAndNeedsARowToView() throws Exception {
		String byClerk = line(CHARGE, "1000000001", "100", 10, 0, "0");
		line(CHARGE, "1000000002", "50", 5, 0, "0");
		// Moves one charge to operator '2' and one hour earlier, directly in the table.
		DBUtil.update("UPDATE trans_line SET operator_id = '2', trans_time = DATEADD('HOUR', -1, trans_time) WHERE id = ?",
				Long.valueOf(byClerk));
		CMViewPart view = open("chargeLine");
		Table table = table(view);
		// A click on the header of column 7 (operator) sorts the rows so that admin comes before
		// clerk.
		table.getColumn(7).notifyListeners(SWT.Selection, new Event());
		assertEquals("admin clerk", table.getItem(0).getText(7) + " " + table.getItem(1).getText(7));

		// Swaps in a handler that collects the runtime exceptions raised inside listeners during
		// the events below. The original handler is put back before the assert.
		List<RuntimeException> thrown = new ArrayList<RuntimeException>();
		Consumer<RuntimeException> logged = table.getDisplay().getRuntimeExceptionHandler();
		table.getDisplay().setRuntimeExceptionHandler(thrown::add);
		table.deselectAll();
		table.notifyListeners(SWT.MouseDoubleClick, new Event());
		// First menu item, fired with no row selected, like the double-click before it.
		table.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		table.getDisplay().setRuntimeExceptionHandler(logged);
		// Neither event may throw when nothing is selected.
		assertEquals("[]", thrown.toString());
	}

	/** Base rules: 20 rows a page with 下一页/上一页, a header sorts up then down from page 1, 全选 checks and clears all. */
	@Test
	public void listPagesSortsByHeaderAndChecksAll() throws Exception {
		for (int i = 1; i <= 21; i++) {
			// 8 and 21 share no factor, so i*8%21 takes each value 0..20 once and the amounts are
			// 1..21 in scrambled order. For example, i=1 gives 9, i=2 gives 17, i=3 gives 4 and
			// i=21 gives 1.
			int value = i * 8 % 21 + 1;
			line(SALE, "1000000001", value + "", value, value, "0");
		}
		CMViewPart view = open("transLine");
		Table table = table(view);
		// Page 1 shows 20 of the 21 rows; the next page holds the one left.
		assertEquals("20 第1/2页  共21条", page(view));
		Ui.press(composite(view), "下一页");
		assertEquals("1 第2/2页  共21条", page(view));

		TableColumn column = table.getColumn(4);
		// Column 4 is the amount. The first click sorts ascending from page 1 (1..20), and the
		// second sorts descending (21..2, then 1 alone on page 2).
		column.notifyListeners(SWT.Selection, new Event());
		assertEquals("20 第1/2页  共21条 1..20", page(view) + " " + ends(table));
		column.notifyListeners(SWT.Selection, new Event());
		assertEquals("21..2", ends(table));
		Ui.press(composite(view), "下一页");
		assertEquals("1..1", ends(table));
		Ui.press(composite(view), "上一页");
		assertEquals("20 第1/2页  共21条 21..2", page(view) + " " + ends(table));

		// With one row already checked, the first click on the check-all column checks all 20 on
		// the page and the second clears them.
		TableColumn all = Ui.field(view, "allCheckColumn");
		table.getItem(3).setChecked(true);
		all.notifyListeners(SWT.Selection, new Event());
		assertEquals(20, checked(table));
		all.notifyListeners(SWT.Selection, new Event());
		assertEquals(0, checked(table));
	}

	/** TransLineView answers a reversed or non-numeric amount or points range and a reversed date range with its message. */
	@Test
	public void transLineViewAnswersBadRanges() throws Exception {
		line(SALE, "1000000001", "10", 5, 0, "0");
		CMViewPart view = open("transLine");
		// Each refused query answers exactly one message and leaves the table as it was.
		assertEquals("交易金额区间截止应大于起始", rejected(view, "queryTranAmtStartText", "10", "queryTranAmtEndText", "5"));
		assertEquals("交易金额区间输入有误", rejected(view, "queryTranAmtStartText", "a"));
		// Equal bounds are accepted and match the 10 line.
		assertEquals(1, query(view, "queryTranAmtStartText", "10", "queryTranAmtEndText", "10"));
		assertEquals("积分区间截止应大于起始", rejected(view, "queryAcquireRewardsStart", "6", "queryAcquireRewardsEnd", "5"));
		// Points must be whole numbers, so 1.5 is refused.
		assertEquals("积分区间输入有误", rejected(view, "queryAcquireRewardsStart", "1.5"));
		// Clears the 1.5 left from before, then sets a start date of tomorrow against the end date
		// as the view holds it.
		assertEquals("交易时间截止应大于起始", rejected(view, "queryAcquireRewardsStart", "",
				"startDateTxt", LocalDate.now().plusDays(1).toString()));
	}

	/** Base buttons: 修改/删除 without a checked row say so, a declined delete keeps the row, a second initOperateGroup adds nothing. */
	@Test
	public void baseButtonsAskForRowsAndAreMadeOnce() throws Exception {
		String id = line(SALE, "1000000001", "10", 5, 0, "0");
		CMViewPart view = open("transLine");
		// Running the command again reactivates the same view and adds no buttons.
		int buttons = Ui.find(composite(view), Button.class).size();
		Ui.command("transLine");
		assertSame(view, Ui.page().getActivePart());
		assertEquals(buttons, Ui.find(composite(view), Button.class).size());

		assertEquals("请选择要修改的记录", answered("确定", () -> Ui.press(composite(view), "修改")));
		assertEquals("请选择要删除的记录", answered("确定", () -> Ui.press(composite(view), "删除")));
		// A declined delete must leave the checked row in place.
		table(view).getItem(index(view, id)).setChecked(true);
		assertEquals("确认删除所选的1条记录?", answered("取消", () -> Ui.press(composite(view), "删除")));
		assertEquals(1, rows(view));
	}

	/** TransLineDialog in new mode asks for 进出款 and status, then saves a 会员消费 line with blank amounts as 0 and the time now. */
	@Test
	public void newLineDialogAsksForInOrOutAndStatus() throws Exception {
		CMViewPart view = open("transLine");
		List<String> messages = new ArrayList<String>();
		// Inside the dialog, 提交 is pressed with in/out missing and then with status missing. Each
		// message is answered before the missing field is chosen, and submit() then presses 提交 a
		// last time to save.
		Ui.onShell(shell -> submit(shell, d -> {
			Ui.answer("确定", messages);
			Ui.press(shell, "提交");
			((CMCombo) Ui.field(d, "inOrOutCom")).select(1);
			Ui.answer("确定", messages);
			Ui.press(shell, "提交");
			((CMCombo) Ui.field(d, "statusCom")).select(1);
		}));
		Ui.press(composite(view), "新增");
		assertEquals("[请选择进出款, 请选择交易状态]", Ui.trimmed(messages).toString());
		assertEquals(1, rows(view));
		Object[] saved = DBUtil.queryArray("SELECT trans_code, trans_amt, acquire_rewards, in_or_out, status FROM trans_line").get(0);
		// The blank amount and points are stored as 0.00 and 0.
		assertEquals("[1001, 0.00, 0, 0, 0]", Arrays.toString(saved));
	}

	/**
	 * Saves one line with zero discount and in_or_out "0", and returns the id given by save.
	 */
	private static String line(String code, String card, String amt, int acquire, int cost, String status) {
		TransLine t = new TransLine();
		t.setTransCode(code);
		t.setCardNum(card);
		t.setTransAmt(new BigDecimal(amt));
		t.setDiscount(BigDecimal.ZERO);
		t.setAcquireRewards(acquire);
		t.setCostRewards(cost);
		t.setStatus(status);
		t.setInOrOut("0");
		ServiceFactory.getInstance().getCftTransLineService().save(t);
		return t.getId();
	}

	private static CMViewPart open(String command) throws Exception {
		Ui.command(command);
		return (CMViewPart) Ui.page().getActivePart();
	}

	private static Table table(CMViewPart view) {
		return Ui.field(view, "table");
	}

	private static Composite composite(CMViewPart view) {
		return Ui.field(view, "composite");
	}

	private static int rows(CMViewPart view) {
		return table(view).getItemCount();
	}

	/**
	 * Column 1 holds the id text. Returns -1 when no row shows the id.
	 */
	private static int index(CMViewPart view, String id) {
		TableItem[] items = table(view).getItems();
		for (int i = 0; i < items.length; i++) {
			if (id.equals(items[i].getText(1))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Joins the label texts with single spaces, in the order of the names.
	 */
	private static String labels(CMViewPart view, String... names) {
		StringBuilder b = new StringBuilder();
		for (String name : names) {
			b.append(b.length() > 0 ? " " : "").append(((Label) Ui.field(view, name)).getText());
		}
		return b.toString();
	}

	/**
	 * Row count followed by the page label, for example "20 第1/2页  共21条".
	 */
	private static String page(CMViewPart view) {
		return rows(view) + " " + ((Label) Ui.field(view, "pageLabel")).getText();
	}

	/** Column 4 (amount, or points used) of the first and last row. */
	private static String ends(Table table) {
		int last = table.getItemCount() - 1;
		// Parsed as BigDecimal so that "9.00" yields 9.
		return new BigDecimal(table.getItem(0).getText(4)).intValue() + ".."
				+ new BigDecimal(table.getItem(last).getText(4)).intValue();
	}

	private static int checked(Table table) {
		int n = 0;
		for (TableItem item : table.getItems()) {
			n += item.getChecked() ? 1 : 0;
		}
		return n;
	}

	/** Sets query fields (texts, dates, combo indexes), presses 查询 and returns the rows shown. */
	private static int query(CMViewPart view, Object... fieldsAndValues) {
		// Arguments come in name/value pairs. Combos take an Integer index and text fields a
		// String; any other widget is treated as a DatePickerCombo.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Object widget = Ui.field(view, (String) fieldsAndValues[i]);
			Object value = fieldsAndValues[i + 1];
			if (widget instanceof CMCombo) {
				((CMCombo) widget).select((Integer) value);
			} else if (widget instanceof Text) {
				((Text) widget).setText((String) value);
			} else {
				((DatePickerCombo) widget).setText((String) value);
			}
		}
		Ui.press(composite(view), "查询");
		return rows(view);
	}

	/** Runs a query that must be refused: returns its message; the table keeps what it showed. */
	private static String rejected(CMViewPart view, Object... fieldsAndValues) {
		int before = rows(view);
		// The query runs inside answered(), so the refusal box is answered while 查询 is being
		// handled.
		return answered("确定", () -> assertEquals(before, query(view, fieldsAndValues)));
	}

	/** Runs the action, answers the one message box it opens with the button and returns the message. */
	private static String answered(String button, Runnable action) {
		List<String> messages = new ArrayList<String>();
		Ui.answer(button, messages);
		action.run();
		// Exactly one box must open, or the test fails.
		assertEquals(1, messages.size(), "messages");
		return messages.get(0).trim();
	}

	/** Double-clicks the row and returns the read-only TransLineDialog's title and amount, closing it with 完成. */
	private static String viewRow(CMViewPart view, String id) {
		Table table = table(view);
		table.setSelection(index(view, id));
		// Stays "none" if the double-click opens no dialog.
		String[] seen = { "none" };
		Ui.onShell(shell -> {
			// shell.getData() is the dialog object, whose fields Ui.field reads.
			Text amount = Ui.field(shell.getData(), "transAmtTxt");
			seen[0] = shell.getText() + " " + amount.getText() + (amount.getEditable() ? " editable" : "");
			Ui.press(shell, "完成");
		});
		table.notifyListeners(SWT.MouseDoubleClick, new Event());
		return seen[0];
	}

	/** Adds a line of the type through 新增 and TransLineDialog, every field in sight; it shows in the list. Returns its id. */
	private static String newLine(CMViewPart view, String code) {
		int before = rows(view);
		Ui.onShell(shell -> submit(shell, d -> {
			Control time = Ui.field(d, "tansTime");
			// The bottom of the time field must lie inside its parent's client area.
			assertTrue(time.getBounds().y + time.getBounds().height <= time.getParent().getClientArea().height,
					"交易时间 is cut off");
			((CMCombo) Ui.field(d, "transTypeCombo")).setValue(code);
			((SwipeCardModule) Ui.field(d, "scm")).setText("1000000002");
			((Text) Ui.field(d, "transAmtTxt")).setText("12.34");
			((CMCombo) Ui.field(d, "inOrOutCom")).select(1);
			((CMCombo) Ui.field(d, "statusCom")).select(1);
		}));
		Ui.press(composite(view), "新增");
		// The line is found by the 12.34 amount, so no other line may carry that amount.
		List<Object[]> saved = DBUtil.queryArray("SELECT id, trans_code, account_num, status FROM trans_line WHERE trans_amt = 12.34");
		assertEquals(1, saved.size());
		// The swiped card is stored as the account number with an AC prefix, and status "0" is
		// stored for combo index 1.
		assertEquals(code + " AC1000000002 0", saved.get(0)[1] + " " + saved.get(0)[2] + " " + saved.get(0)[3]);
		String id = saved.get(0)[0].toString();
		assertEquals(before + 1, rows(view));
		assertTrue(index(view, id) >= 0);
		return id;
	}

	private static void modifyAndDelete(CMViewPart view, String id) {
		modify(view, id);
		delete(view, id);
	}

	/** Checks the row and changes its amount through 修改. */
	private static void modify(CMViewPart view, String id) {
		table(view).getItem(index(view, id)).setChecked(true);
		// The change must reach the database as 15.00.
		Ui.onShell(shell -> submit(shell, d -> ((Text) Ui.field(d, "transAmtTxt")).setText("15")));
		Ui.press(composite(view), "修改");
		assertEquals("15.00", DBUtil.queryArray("SELECT trans_amt FROM trans_line WHERE id = ?", Long.valueOf(id)).get(0)[0].toString());
	}

	/** Checks the rows and deletes them through 删除 with confirmation; they are gone from the list when it says so. */
	private static void delete(CMViewPart view, String... ids) {
		int before = rows(view);
		for (String id : ids) {
			table(view).getItem(index(view, id)).setChecked(true);
		}
		List<String> messages = new ArrayList<String>();
		// Row count taken while the success box is open, to show the list is already refreshed by
		// then.
		int[] shown = { -1 };
		// The success box handler is registered inside the confirm handler, so it is in place
		// before the confirm's 确定 leads to it.
		Ui.onShell(confirm -> {
			messages.add(Ui.texts(confirm));
			Ui.onShell(done -> {
				messages.add(Ui.texts(done));
				shown[0] = rows(view);
				Ui.press(done, "确定");
			});
			Ui.press(confirm, "确定");
		});
		Ui.press(composite(view), "删除");
		assertEquals("[确认删除所选的" + ids.length + "条记录?, 删除成功！]", Ui.trimmed(messages).toString());
		// By the time it reports success, the list must already be without the deleted rows.
		assertEquals(before - ids.length, shown[0]);
		for (String id : ids) {
			assertTrue(DBUtil.queryArray("SELECT id FROM trans_line WHERE id = ?", Long.valueOf(id)).isEmpty());
			assertEquals(-1, index(view, id));
		}
		assertEquals(before - ids.length, rows(view));
	}

	/** Fills the edit dialog and presses 提交; a dialog left open is closed so that a fault fails the test instead of hanging it. */
	private static void submit(Shell shell, Consumer<TransLineDialog> fill) {
		try {
			fill.accept((TransLineDialog) shell.getData());
			Ui.press(shell, "提交");
		} finally {
			// Closes the dialog if a press failed to close it.
			if (!shell.isDisposed()) {
				shell.close();
			}
		}
	}
}
