/*
 * Drives the edition-2 TransactionDetailView in the live workbench as an operator would: filters
 * are typed or picked, combos get a Selection event, and buttons are pressed. Message boxes and
 * dialogs are answered by handlers queued before the press that opens them, because an SWT modal
 * dialog runs its own event loop until it closes. Message texts are gathered in messages and
 * compared through said(). Export also reaches into SWT's internal GTK binding to drive the native
 * folder chooser, which has no SWT shell to answer.
 */
package com.veldanex.transactiondetail.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DateUtil;
import com.veldanex.transactiondetail.view.TransactionDetailView;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3 (edition 2): TransactionDetailView's query, statistics, new inner order, delete, export and receipt. */
public class TransactionDetailViewTest {

	private final CftTransLineService service = ServiceFactory.getInstance().getCftTransLineService();

	/**
	 * Texts of the message boxes answered, in the order they appeared; cleared between phases so
	 * said() covers only the current one.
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

	/** 查询 with every filter set finds the takeout line; statistics count and sum; a reversed range is refused. */
	@Test
	public void queryWithAllFiltersAndStatistics() throws Exception {
		// The takeout line carries a matching value for every filter set below; its status 9
		// counts as none of ok, fail or void.
		TransLine takeout = line(CftMessageType.CASHSALE, "30", "9");
		takeout.setCardNum("1000000001");
		takeout.setOrderSource("2");
		takeout.setOrderNo("W123");
		takeout.setContactMobile("13900001111");
		takeout.setOrderType("1");
		takeout.setSelfStatus("1");
		service.save(takeout);
		// Three more lines, with statuses 0, 1 and 3, that the full filter set must leave out.
		service.save(line(CftMessageType.SALE, "10", "0"));
		service.save(line(CftMessageType.CASHSALE, "20", "1"));
		service.save(line(CftMessageType.SALE, "5", "3"));
		TransactionDetailView view = open();
		assertEquals(4, table(view).getItemCount());
		// Of the four lines, statuses 0, 1 and 3 each add one to one of the ok, fail and void
		// counts, and status 9 adds to none; the sum is 30+10+20+5 = 65.00.
		assertEquals("4 1 1 1 65.00", statistics(view));

		((SwipeCardModule) Ui.field(view, "scm")).setText("1000000001");
		choose(view, "queryTypeCombo", CftMessageType.CASHSALE.getTypeCode());
		choose(view, "queryStatusCombo", "9");
		choose(view, "queryOrderSourceCombo", "2");
		((Text) Ui.field(view, "queryOnlineOrderNoText")).setText("W12");
		((Text) Ui.field(view, "queryOnlineOrderTelText")).setText("0001111");
		// The order number W12 and phone 0001111 set above are only parts of the stored values, so
		// those text filters match on part of a value.
		choose(view, "querySaleSpaceCombo", "2");
		choose(view, "queryOnlineOrderStatusCombo", "1");
		((Text) Ui.field(view, "queryTranAmtStartText")).setText("30");
		((Text) Ui.field(view, "queryTranAmtEndText")).setText("30");
		// A range of 30 to 30 keeps the 30.00 line, so both ends of the amount range are
		// inclusive.
		Ui.press(composite(view), "查询");
		assertEquals(1, table(view).getItemCount());
		assertEquals(takeout.getId(), ((TransLine) table(view).getItem(0).getData()).getId());
		assertEquals("1 0 0 0 30.00", statistics(view));

		((Text) Ui.field(view, "queryTranAmtStartText")).setText("40");
		// Start 40 now exceeds end 30; the refusal box is answered with 确定 and its text recorded.
		Ui.answer("确定", messages);
		Ui.press(composite(view), "查询");
		assertEquals("[交易金额区间截止应大于起始]", said());
		// The refused query leaves the previous one-line result in the table.
		assertEquals(1, table(view).getItemCount());
	}

	/** 新增 opens InnerOrderDetailDialog; products chosen in CommonChooseProductDialog (one chosen again counts one more) make a saved cash order. */
	@Test
	public void newInnerOrderWithChosenProducts() throws Exception {
		TransactionDetailView view = open();
		// Handler for InnerOrderDetailDialog, queued before 新增 opens it.
		Ui.onShell(dialog -> {
			DatePickerCombo date = Ui.find(dialog, DatePickerCombo.class).get(0);
			Ui.press(Ui.find(date, Button.class).get(0));
			// The date popup is its own shell, so it is found among the display's shells by its
			// title and visibility.
			for (Shell popup : Display.getCurrent().getShells()) {
				if ("选择日期".equals(popup.getText()) && popup.isVisible()) {
					Ui.press(popup, "确定");
				}
			}
			// 1001, 1005 and then 1005 again give counts 1 and 2. At the receipt test's unit
			// prices of 28.00 and 5.00 that makes 28 + 2 × 5 = 38.00.
			choose(dialog, "1001", "1005");
			choose(dialog, "1005");
			Ui.press(dialog, "完成");
		});
		Ui.press(composite(view), "新增");

		assertEquals(1, table(view).getItemCount());
		TransLine saved = (TransLine) table(view).getItem(0).getData();
		assertEquals(CftMessageType.CASHSALE.getTypeCode(), saved.getTransCode());
		assertEquals("1001;1005;", saved.getBuyCommId());
		assertEquals("1;2;", saved.getBuyCommCount());
		assertEquals(new BigDecimal("38.00"), saved.getTransAmt());
		assertEquals(new BigDecimal("38.00"), saved.getHavePayAmt());
		// The new order is saved with status 0, order source 1 and the signed-in admin as
		// operator.
		assertEquals("0 1 admin", saved.getStatus() + " " + saved.getOrderSource() + " "
				+ saved.getOperator().getUserId());
	}

	/** 删除 on a checked line asks for a reason in TransLineDeleteDialog, then the line leaves the list. */
	@Test
	public void deleteWithReason() throws Exception {
		TransLine gone = line(CftMessageType.SALE, "10", "0");
		service.save(gone);
		service.save(line(CftMessageType.SALE, "20", "0"));
		TransactionDetailView view = open();
		// Only the line to delete is checked; the other one stays unchecked.
		for (TableItem item : table(view).getItems()) {
			item.setChecked(((TransLine) item.getData()).getId().equals(gone.getId()));
		}
		Ui.onShell(dialog -> {
			// The first 确认 with an empty reason is refused and that box is answered; then the
			// reason is typed, and the second 确认 deletes, with its success box answered too.
			Ui.answer("确定", messages);
			Ui.press(dialog, "确认");
			Ui.find(dialog, Text.class).get(0).setText("录错了");
			Ui.answer("确定", messages);
			Ui.press(dialog, "确认");
		});
		Ui.press(composite(view), "删除");

		assertEquals("[请输入删除原因, 删除成功！]", said());
		assertEquals(1, table(view).getItemCount());
		assertEquals("录错了", DBUtil.queryArray(
				"SELECT delete_reason FROM trans_line WHERE id = ?", Long.valueOf(gone.getId())).get(0)[0]);
	}

	/** 导出 writes every line matching the filters, with the 13 columns, to a CSV in the folder chosen. */
	@Test
	public void exportWritesAllMatchingRows() throws Exception {
		// Card sale of 10 from 12, paid 5, earning 5, with staff id 1, whose name the export shows
		// in the staff column.
		TransLine sale = line(CftMessageType.SALE, "10", "0");
		sale.setCardNum("1000000001");
		sale.setOrgPrice(new BigDecimal("12"));
		sale.setHavePayAmt(new BigDecimal("5"));
		sale.setCostRewards(0);
		sale.setAcquireRewards(5);
		StaffInfo staff = new StaffInfo();
		staff.setId("1");
		sale.setStaff(staff);
		service.save(sale);
		TransLine cash = line(CftMessageType.CASHSALE, "20", "0");
		cash.setHavePayAmt(new BigDecimal("20"));
		cash.setCostRewards(0);
		cash.setAcquireRewards(2);
		service.save(cash);
		// Status 1, so the status 0 filter chosen below keeps it out of the file.
		service.save(line(CftMessageType.CASHSALE, "30", "1"));
		TransactionDetailView view = open();
		choose(view, "queryStatusCombo", "0");
		// A new temporary folder, so the export must be the only file in it.
		File dir = Files.createTempDirectory("export").toFile();

		// exportThere answers the first box: it starts polling for the folder chooser, then
		// presses the box's default button, which opens the chooser. Once the folder is set, the
		// completion box's text is recorded and its default button pressed.
		Consumer<Shell> exportThere = ask -> {
			chooseFolder(dir, () -> Ui.onShell(done -> {
				messages.add(Ui.texts(done));
				Ui.press(done.getDefaultButton());
			}));
			Ui.press(ask.getDefaultButton());
		};
		Ui.onShell(exportThere);
		Ui.press(composite(view), "导出");

		assertEquals("[交易数据导出完成!]", said());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		// Fixed prefix, fourteen digits and .csv.
		assertTrue(files[0].getName().matches("交易数据导出_\\d{14}\\.csv"));
		// Times are read back from the saved lines, since save set them, to build the expected
		// rows.
		String time = DateUtil.getDefaultDateFormat(service.getById(sale.getId()).getTransTime());
		String cashTime = DateUtil.getDefaultDateFormat(service.getById(cash.getId()).getTransTime());
		// The file is UTF-8 with a byte order mark before the 13-column header. The card-less cash
		// line shows a quoted " - " with empty delivery and staff; the sale paid 5 of 10 shows
		// 部分支付, and the cash line paid in full shows 已支付.
		assertEquals(Arrays.asList("\uFEFF交易卡号,交易类型,原交易金额,交易金额,已支付金额,使用积分,获得积分,配送状态,配送员,交易时间,交易状态,支付状态,操作员",
				"\" - \",现金消费,20.00,20.00,20.00,0,2,,," + cashTime + ",成功,已支付,admin",
				"1000000001,会员消费,12.00,10.00,5.00,0,5,,张三," + time + ",成功,部分支付,admin"),
				Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8));

		// a reversed range is refused, and then nothing is exported
		((Text) Ui.field(view, "queryTranAmtStartText")).setText("40");
		((Text) Ui.field(view, "queryTranAmtEndText")).setText("30");
		messages.clear();
		// When the refusal box shows, its text is recorded and exportThere is queued for any later
		// box; said() holding only the refusal shows no export completed.
		Ui.onShell(refused -> {
			messages.add(Ui.texts(refused));
			Ui.onShell(exportThere);
			Ui.press(refused.getDefaultButton());
		});
		Ui.press(composite(view), "导出");
		assertEquals("[交易金额区间截止应大于起始]", said());
		files[0].delete();
		dir.delete();
	}

	/** 打印小票 prints the checked sale's items and totals to the printer port; other transactions are refused. */
	@Test
	public void printReceiptOfCheckedSale() throws Exception {
		// Two of 1001 at 28.00 and one of 1005 at 5.00: 61 original, 55 charged, 6 rewards earned.
		TransLine sale = line(CftMessageType.SALE, "55", "0");
		sale.setOrgPrice(new BigDecimal("61"));
		sale.setAcquireRewards(6);
		sale.setBuyCommId("1001;1005;");
		sale.setBuyCommCount("2;1;");
		service.save(sale);
		TransLine charge = line(CftMessageType.CHARGE, "100", "0");
		service.save(charge);
		// as TransLineDialog enters it: no products, no original price
		TransLine byHand = line(CftMessageType.CASHSALE, "80.00", "0");
		byHand.setOrgPrice(null);
		byHand.setAcquireRewards(0);
		service.save(byHand);
		TransactionDetailView view = open();
		Ui.answer("确定", messages);
		// A charge is not a sale, so the print is refused and nothing reaches the printer port.
		assertEquals("", print(view, charge));
		assertEquals("[请选择一个消费交易!]", said());

		String receipt = print(view, sale);
		for (String line : new String[] { "消费小票  会员消费", "商品名称         数量 单价",
				"宫保鸡丁         2    28.00", "可乐             1    5.00", "原价总和:  61.00", "优惠后总和:55.00",
				"获得积分:  6" }) {
			assertTrue(receipt.contains(line + "\n"), receipt);
		}

		// With no products and no original price, the item section is empty and the original total
		// prints as 0, beside a charged total of 80.00.
		receipt = print(view, byHand);
		assertTrue(receipt.startsWith("================================\n消费小票  现金消费\n"), receipt);
		assertTrue(receipt.contains("商品名称         数量 单价\n--------------------------------\n原价总和:  0\n优惠后总和:80.00\n获得积分:  0\n"), receipt);
	}

	/** Checks only that line, presses 打印小票 and gives what was added to the printer port. */
	private String print(TransactionDetailView view, TransLine line) throws Exception {
		// Exactly one checked line, so the print acts on that line alone.
		for (TableItem item : table(view).getItems()) {
			item.setChecked(((TransLine) item.getData()).getId().equals(line.getId()));
		}
		return Ui.printed(() -> Ui.press(composite(view), "打印小票"));
	}

	private String said() {
		return Ui.trimmed(messages).toString();
	}

	/** 新增 in the order dialog, then the products of those ids checked in CommonChooseProductDialog and 确定. */
	private static void choose(Shell dialog, String... ids) {
		// Queued before the 新增 in the order dialog that opens the chooser; each call adds the
		// listed ids once more to the order.
		Ui.onShell(chooser -> {
			for (TableItem item : Ui.find(chooser, Table.class).get(0).getItems()) {
				item.setChecked(Arrays.asList(ids).contains(((Commondity) item.getData()).getId()));
			}
			Ui.press(chooser, "确定");
		});
		Ui.mouseUp(dialog, "新增");
	}

	private static TransLine line(CftMessageType type, String amt, String status) {
		TransLine t = new TransLine();
		t.setTransCode(type.getTypeCode());
		t.setTransAmt(new BigDecimal(amt));
		t.setOrgPrice(new BigDecimal(amt));
		t.setStatus(status);
		return t;
	}

	private static TransactionDetailView open() throws Exception {
		Ui.command("transactionDetail");
		return (TransactionDetailView) Ui.page().getActivePart();
	}

	private static Composite composite(TransactionDetailView view) {
		return Ui.field(view, "composite");
	}

	private static Table table(TransactionDetailView view) {
		return Ui.field(view, "table");
	}

	/** Selects the value in the view's combo as a person would. */
	private static void choose(TransactionDetailView view, String combo, String value) {
		CMCombo c = Ui.field(view, combo);
		c.setValue(value);
		// A Selection event follows setValue so the view's selection listener runs, as on a user's
		// choice.
		c.notifyListeners(SWT.Selection, new Event());
	}

	/** Total, ok, fail and void counts, then the amount sum, as the 统计明细 tab shows them. */
	private static String statistics(TransactionDetailView view) {
		String s = "";
		for (String label : new String[] { "transCountValueLabel", "okTransCountValueLabel",
				"failTransCountValueLabel", "voidTransCountValueLabel", "transAmtSumValueLabel" }) {
			s += (s.isEmpty() ? "" : " ") + ((CLabel) Ui.field(view, label)).getText();
		}
		return s;
	}

	/**
	 * Chooses dir in the native GTK folder chooser that DirectoryDialog runs (no SWT shell); once the chooser
	 * holds it, runs next and answers the chooser as its accept button does (as its cancel button if it never does).
	 */
	private static void chooseFolder(File dir, Runnable next) {
		Display display = Display.getCurrent();
		// The chooser opens only once the caller presses the button that starts it, so this timer
		// polls for it every 100 ms.
		display.timerExec(100, new Runnable() {
			// Polls made so far: at most 200, about 20 seconds.
			int tries;
			// The chooser's GTK pointer, 0 until found, so its folder is set just once.
			long chooser;

			public void run() {
				if (chooser == 0 && (chooser = fileChooser()) != 0) {
					// GTK needs a NUL-terminated UTF-8 C string, so the path is copied with a
					// trailing 0 into g_malloc memory, handed over, then freed.
					byte[] path = (dir.getAbsolutePath() + "\0").getBytes(StandardCharsets.UTF_8);
					long p = (Long) gtk("gtk.OS", "g_malloc", (long) path.length);
					gtk("C", "memmove", p, path, (long) path.length);
					gtk("gtk3.GTK3", "gtk_file_chooser_set_current_folder", chooser, p);
					gtk("gtk.OS", "g_free", p);
				}
				// gtk_file_chooser_get_filename returns a newly allocated string or 0;
				// string(chosen, true) frees it after reading.
				long chosen = chooser == 0 ? 0 : (Long) gtk("gtk3.GTK3", "gtk_file_chooser_get_filename", chooser);
				if (chosen != 0 && dir.getAbsolutePath().equals(string(chosen, true))) {
					// next runs before the response so its handler for the box that follows the
					// export is already queued.
					next.run();
					// -3 is the accept response the chooser's accept button gives, so the dialog
					// returns the folder.
					gtk("gtk.OS", "g_signal_emit_by_name", chooser, "response\0".getBytes(), -3L);
				} else if (++tries < 200) {
					// Not there yet: poll again in 100 ms.
					display.timerExec(100, this);
				} else if (chooser != 0) {
					// After 200 polls a found chooser gets -6, the cancel response, so the dialog
					// closes; if no chooser was ever found, nothing is sent.
					gtk("gtk.OS", "g_signal_emit_by_name", chooser, "response\0".getBytes(), -6L);
				}
			}
		});
	}

	/** The visible GtkFileChooserDialog among GTK's top-level windows, or 0. */
	private static long fileChooser() {
		// Only the list itself is freed, in finally, so it is freed on the early return too.
		long list = (Long) gtk("gtk.GTK", "gtk_window_list_toplevels");
		try {
			for (int i = 0; i < (Integer) gtk("gtk.OS", "g_list_length", list); i++) {
				long window = (Long) gtk("gtk.OS", "g_list_nth_data", list, i);
				// The type name belongs to GLib's type system, so it is read without freeing.
				if ("GtkFileChooserDialog".equals(string((Long) gtk("gtk.OS", "G_OBJECT_TYPE_NAME", window), false))
						&& (Boolean) gtk("gtk.GTK", "gtk_widget_get_visible", window)) {
					return window;
				}
			}
			return 0;
		} finally {
			gtk("gtk.OS", "g_list_free", list);
		}
	}

	/** The C string at pointer, freed after if free. */
	private static String string(long pointer, boolean free) {
		// strlen gives the byte count without the NUL, and memmove copies those bytes into the
		// Java array.
		byte[] bytes = new byte[(Integer) gtk("C", "strlen", pointer)];
		gtk("C", "memmove", bytes, pointer, (long) bytes.length);
		if (free) {
			gtk("gtk.OS", "g_free", pointer);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Calls SWT's GTK binding org.eclipse.swt.internal.&lt;cls&gt;.&lt;name&gt;(args). */
	private static Object gtk(String cls, String name, Object... args) {
		try {
			// Overloads are told apart by argument count and runtime types: long and int
			// parameters accept Long and Integer boxes, and other parameters need an instance of
			// the declared type. So memmove(long, byte[], long) copies into C memory and
			// memmove(byte[], long, long) out of it.
			for (Method m : Class.forName("org.eclipse.swt.internal." + cls).getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				boolean fits = m.getName().equals(name) && types.length == args.length;
				for (int i = 0; fits && i < types.length; i++) {
					Class<?> t = types[i] == long.class ? Long.class : types[i] == int.class ? Integer.class : types[i];
					fits = t.isInstance(args[i]);
				}
				if (fits) {
					// The first fitting public method is invoked as static; a primitive result
					// comes back boxed.
					return m.invoke(null, args);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// No public method of that name takes these arguments.
		throw new IllegalArgumentException(name);
	}
}
