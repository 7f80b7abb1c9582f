/*
 * Drives TransactionDetailView's handling of online, telephone and dine-in orders through its
 * widgets. Orders are saved as TransLine rows, with a ReservationInfo for reservations, and the
 * view is opened by command. Buttons, menu items, combos and double-clicks are then fired, while
 * Ui.onShell and Ui.answer handle each dialog and message box. Results are checked in three
 * places: the stored rows read back through the services, output captured by Ui.printed, and a
 * properties file named by the veldanex.webapp.store system property, read as the record of what
 * the platform was told. The messages list and the view field are per test and shared by the
 * helpers.
 */
package com.veldanex.transactiondetail.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.DiningSale;
import com.veldanex.server.po.ReservationInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.TransLineUtil;
import com.veldanex.transactiondetail.view.TransactionDetailView;

import java.io.File;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3 (online part): deliver, complete and modify online/telephone orders, view a reservation and send its SMS. */
public class OnlineOrderTest {

	private static final String ONLINE = CftOrderSource.online.getTypeCode();

	private static final String PHONE = CftOrderSource.telephone.getTypeCode();

	/**
	 * Text of each answered message box, in the order the boxes opened; the tests index into it.
	 */
	private final List<String> messages = new ArrayList<String>();

	private TransactionDetailView view;

	/**
	 * Set by viewAndSend from the SMS button's visibility.
	 */
	private boolean smsVisible;

	@BeforeEach
	public void reset() {
		Ui.reset();
	}

	@AfterEach
	public void finish() {
		Ui.finish();
	}

	/** 配送 from the button (telephone takeout) and from the right-click menu (online): none chosen is answered, a chosen man is stored and told to the platform. */
	@Test
	public void deliverAssignsTheDeliveryMan() throws Exception {
		TransLine phone = order(PHONE, "1", TransLineUtil.ONLINE_ORDER_STATUS_PREPARING);
		TransLine online = order(ONLINE, "1", TransLineUtil.ONLINE_ORDER_STATUS_PREPARING);
		open();

		// The telephone order is checked and 配送 is fired by button, while the online order below
		// uses the right-click menu.
		row(phone).setChecked(true);
		Ui.onShell(deliver("张三"));
		deliveryButton();
		assertDelivering(phone, "1", "张三 13800000001");

		rightClick(online);
		Ui.onShell(deliver("李四"));
		menu("配送").notifyListeners(SWT.Selection, new Event());
		assertDelivering(online, "2", "李四 13800000002");
		assertEquals("delivering", platform("order." + online.getOrderNo() + ".status"));
		// One message per delivery dialog, from the first 配送 press with no staff chosen.
		assertEquals(2, messages.size());
		assertTrue(messages.stream().allMatch(m -> m.contains("请选择送餐员")), messages.toString());
	}

	/** Delivery is refused without a checked row, for a row that is not preparing, for two rows and for a man without mobile; each right-click's menu is that of its row: 配送 or 完成 by status, none for other than online rows. */
	@Test
	public void deliveryRules() throws Exception {
		TransLine created = order(PHONE, "1", TransLineUtil.ONLINE_ORDER_STATUS_CREATE);
		TransLine delivering = order(ONLINE, "1", TransLineUtil.ONLINE_ORDER_STATUS_DELIVERING);
		TransLine preparing = order(ONLINE, "1", TransLineUtil.ONLINE_ORDER_STATUS_PREPARING);
		open();

		// The three presses show three refusals in turn: no checked row, a checked row that is not
		// preparing, then two checked rows.
		Ui.answer("确定", messages);
		deliveryButton();
		row(created).setChecked(true);
		Ui.answer("确定", messages);
		deliveryButton();
		assertTrue(messages.get(0).contains("请选择要配送的网上订单"), messages.toString());
		assertTrue(messages.get(1).contains("不能配送"), messages.toString());
		row(preparing).setChecked(true);
		Ui.answer("确定", messages);
		deliveryButton();
		assertTrue(messages.get(2).contains("只能选择一条"), messages.toString());

		rightClick(delivering);
		assertEquals(List.of("查看", "完成", "删除"), menuTexts());
		// A telephone row gets no menu at all, and the next right-click on an online row builds
		// its menu again.
		rightClick(created);
		assertNull(table().getMenu());
		rightClick(delivering);
		assertEquals(List.of("查看", "完成", "删除"), menuTexts());

		rightClick(preparing);
		assertEquals(List.of("查看", "配送", "删除"), menuTexts());
		// The staff chosen has no mobile. The refusal leaves the dialog open, so it is cancelled.
		Ui.onShell(shell -> {
			select(shell, "王五");
			Ui.answer("确定", messages);
			Ui.press(shell, "配送");
			Ui.press(shell, "取消");
		});
		menu("配送").notifyListeners(SWT.Selection, new Event());
		assertTrue(messages.get(3).contains("手机号为空"), messages.toString());
		// After the refusal, neither the stored status nor the platform record may change.
		assertEquals(TransLineUtil.ONLINE_ORDER_STATUS_PREPARING, stored(preparing).getSelfStatus());
		assertNull(platform("order." + preparing.getOrderNo() + ".deliveryMan"));
	}

	/** 完成 on a delivering online order, confirmed, leaves it signed for, paid, and the platform told. */
	@Test
	public void completeSignsForADeliveringOrder() throws Exception {
		TransLine online = order(ONLINE, "1", TransLineUtil.ONLINE_ORDER_STATUS_DELIVERING);
		open();
		rightClick(online);
		// Confirms the completion question.
		Ui.answer("确定", messages);
		menu("完成").notifyListeners(SWT.Selection, new Event());

		TransLine line = stored(online);
		assertEquals(TransLineUtil.ONLINE_ORDER_STATUS_SIGNED, line.getSelfStatus());
		assertEquals("0", line.getStatus());
		// Paid in full: the amount paid equals the amount.
		assertEquals(0, line.getTransAmt().compareTo(line.getHavePayAmt()));
		assertEquals("signed", platform("order." + online.getOrderNo() + ".status"));
		// The row's TransLine data is updated too, not only the database.
		assertEquals(TransLineUtil.ONLINE_ORDER_STATUS_SIGNED, ((TransLine) row(online).getData()).getSelfStatus());
	}

	/** 修改 of a new online takeout order to 准备中 prints the kitchen bill, tells the platform and refreshes the open DiningView. */
	@Test
	public void modifyToPreparingPrintsTheKitchenBill() throws Exception {
		TransLine online = order(ONLINE, "1", TransLineUtil.ONLINE_ORDER_STATUS_CREATE);
		// The dining view is opened first so that its refresh count can be read afterwards.
		IViewPart dining = Ui.page().showView("com.veldanex.dining.view.DiningView");
		open();

		String bill = Ui.printed(() -> modify(online, shell -> {
			select(shell, "准备中");
			Ui.press(shell, "完成");
		}));

		assertEquals(TransLineUtil.ONLINE_ORDER_STATUS_PREPARING, stored(online).getSelfStatus());
		assertEquals("preparing", platform("order." + online.getOrderNo() + ".status"));
		// The bill lists the order's products with their counts from "1;2;".
		assertTrue(bill.contains("厨房单  网络订单") && bill.contains("宫保鸡丁  x 1") && bill.contains("鱼香肉丝  x 2"), bill);
		// Read by reflection; exactly one refresh is expected.
		assertEquals(1, dining.getClass().getMethod("getRefreshCount").invoke(dining));
	}

	/** In 修改 of a takeout order an empty customer name is refused, 已签收 needs confirming, and saving while preparing prints nothing again. */
	@Test
	public void modifyTakeoutRules() throws Exception {
		TransLine delivering = order(ONLINE, "1", TransLineUtil.ONLINE_ORDER_STATUS_DELIVERING);
		TransLine preparing = order(PHONE, "1", TransLineUtil.ONLINE_ORDER_STATUS_PREPARING);
		open();

		modify(delivering, shell -> {
			// The name field is found by the contact name that order() stores.
			Text name = Ui.find(shell, Text.class).stream().filter(t -> "赵六".equals(t.getText())).findFirst().get();
			name.setText("");
			Ui.answer("确定", messages);
			Ui.press(shell, "完成");
			name.setText("钱七");
			select(shell, "已签收");
			// The signed-for change is first declined and then confirmed, which gives messages 1
			// and 2.
			Ui.answer("取消", messages);
			Ui.press(shell, "完成");
			Ui.answer("确定", messages);
			Ui.press(shell, "完成");
		});
		assertTrue(messages.get(0).contains("客户姓名不能为空"), messages.toString());
		assertTrue(messages.get(1).contains("确认修改为已签收"), messages.toString());
		TransLine signed = stored(delivering);
		assertEquals(TransLineUtil.ONLINE_ORDER_STATUS_SIGNED, signed.getSelfStatus());
		assertEquals("钱七", signed.getContactName());
		assertEquals("signed", platform("order." + delivering.getOrderNo() + ".status"));

		// Saving a preparing order unchanged prints nothing.
		assertEquals("", Ui.printed(() -> modify(preparing, shell -> Ui.press(shell, "完成"))));
	}

	/** 修改 of an online reservation: a product added, a table chosen and 已到店 leave it paid and the platform told. */
	@Test
	public void modifyReservationAddsProductAndTable() throws Exception {
		TransLine online = reservation(ONLINE);
		open();

		modify(online, shell -> {
			// Handler for the product chooser that 新增 opens; it checks one more product by the
			// name in column 2.
			Ui.onShell(chooser -> {
				Table products = Ui.find(chooser, Table.class).get(0);
				Arrays.stream(products.getItems()).filter(i -> "凉拌黄瓜".equals(i.getText(2))).findFirst().get()
						.setChecked(true);
				Ui.press(chooser, "确定");
			});
			Ui.mouseUp(shell, "新增");
			// Handler for the table chooser; it checks the first table and presses the chooser's
			// last button.
			Ui.onShell(chooser -> {
				Ui.find(chooser, Table.class).get(0).getItem(0).setChecked(true);
				List<Button> ok = Ui.find(chooser, Button.class);
				Ui.press(ok.get(ok.size() - 1));
			});
			Ui.press(shell, "选择餐桌");
			select(shell, "已到店");
			Ui.press(shell, "完成");
		});

		TransLine line = stored(online);
		assertEquals("1001;1002;1003;", line.getBuyCommId());
		assertEquals("1;2;1;", line.getBuyCommCount());
		// The added product raises the amount from 80 to 92.
		assertEquals(0, new BigDecimal("92").compareTo(line.getTransAmt()));
		assertEquals("0", line.getStatus());
		assertEquals(0, line.getTransAmt().compareTo(line.getHavePayAmt()));
		ReservationInfo ri = ServiceFactory.getInstance().getReservationService().getReservationInfoByTransLineId(online.getId());
		// The reservation is stored with status "2" and table "101;".
		assertEquals("2", ri.getStatus());
		assertEquals("101;", ri.getDiningTableId());
		assertEquals("reservationArrived", platform("order." + online.getOrderNo() + ".status"));
	}

	/** 修改 of an in-progress dine-in order moves it to another table with another number of guests; a bad count is refused. */
	@Test
	public void modifyDineInOrderMovesTable() throws Exception {
		ServiceFactory services = ServiceFactory.getInstance();
		// A dine-in sale at table 101 for 2 guests, linked to an inner order with no order type or
		// status.
		DiningSale sale = new DiningSale();
		sale.setDiningTable(services.getDiningTableService().getDiningTableById("101"));
		sale.setCustomerNum(2);
		sale.setStartTime("2030-01-01 12:00:00");
		services.getDiningSaleService().saveDiningSale(sale);
		TransLine inner = order(CftOrderSource.inner.getTypeCode(), null, null);
		inner.setDiningSaleId(sale.getId());
		services.getCftTransLineService().updateTransLine(inner);
		open();

		modify(inner, shell -> {
			// Choosing a room type and then a room changes the sale's table to 201.
			select(shell, "包间");
			select(shell, "牡丹厅");
			Text guests = Ui.find(shell, Text.class).stream().filter(t -> "2".equals(t.getText())).findFirst().get();
			// A guest count of 0 is refused, then 4 is saved.
			guests.setText("0");
			Ui.answer("确定", messages);
			Ui.press(shell, "完成");
			guests.setText("4");
			Ui.press(shell, "完成");
		});

		assertTrue(messages.get(0).contains("请输入就餐客户人数"), messages.toString());
		DiningSale moved = services.getDiningSaleService().getDiningSaleById(sale.getId());
		assertEquals("201", moved.getDiningTable().getId());
		assertEquals(4, moved.getCustomerNum());
	}

	/** 修改 of an in-progress telephone order without products opens with an empty list, which must be filled before saving. */
	@Test
	public void modifyOrderWithoutProductsAsksForThem() throws Exception {
		TransLine phone = order(PHONE, null, null);
		phone.setBuyCommId(null);
		phone.setBuyCommCount(null);
		ServiceFactory.getInstance().getCftTransLineService().updateTransLine(phone);
		open();

		modify(phone, shell -> {
			Ui.answer("确定", messages);
			Ui.press(shell, "完成");
			// The refusal leaves the dialog open, so it is closed here.
			shell.close();
		});
		assertEquals("[消费商品不能为空!]", Ui.trimmed(messages).toString());
	}

	/** 查看 opens a takeout without contact or delivery time, and a reservation without table wishes, with those fields empty. */
	@Test
	public void viewOrdersWithoutContactOrTableWishes() throws Exception {
		TransLine takeout = order(PHONE, "1", TransLineUtil.ONLINE_ORDER_STATUS_CREATE);
		takeout.setContactName(null);
		takeout.setContactMobile(null);
		takeout.setDiningTime(null);
		ServiceFactory.getInstance().getCftTransLineService().updateTransLine(takeout);
		TransLine reserved = reservation(PHONE);
		DBUtil.update("UPDATE reservation_info SET table_condition = NULL WHERE trans_line_id = ?", reserved.getId());
		open();

		// Read from the detail dialog object. A null field (shown as "-") means that dialog has no
		// such field: the takeout lacks the reservation one and the reservation lacks the three
		// takeout ones.
		String[] fields = { "onlineCustomerNameText", "onlineCustomerTelText", "onlineDeliveryText", "reservationTableConditionText" };
		for (TransLine line : Arrays.asList(takeout, reserved)) {
			Ui.onShell(detail -> {
				for (String field : fields) {
					Text text = Ui.field(detail.getData(), field);
					messages.add(text == null ? "-" : "'" + text.getText() + "'");
				}
				Ui.press(detail, "完成");
			});
			doubleClick(line);
		}
		assertEquals("['', '', '', -, -, -, -, '']", messages.toString());
	}

	/** A new reservation viewed by double-click sends its accepted-SMS through the platform with the merchant id. */
	@Test
	public void viewReservationSendsItsSms() throws Exception {
		TransLine online = reservation(ONLINE);
		// A merchant id must be set for the SMS to be sent.
		Ui.set("o2oMerchantId", "880100000000001");
		open();
		List<String> sms = new ArrayList<String>();
		viewAndSend(online, sms);
		assertTrue(smsVisible);
		assertEquals("13900000009", sms.get(0));
		assertTrue(sms.get(1).startsWith("您的预订座位订单" + online.getOrderNo() + "已受理.请您于"), sms.get(1));
		assertTrue(messages.get(0).contains("发送成功"), messages.toString());
		Properties store = store();
		// sms.count gives the number of the last stored SMS, whose entries are then read.
		String n = store.getProperty("sms.count");
		assertEquals("880100000000001", store.getProperty("sms." + n + ".merchantId"));
		assertEquals("13900000009", store.getProperty("sms." + n + ".mobile"));
		assertEquals(sms.get(1), store.getProperty("sms." + n + ".content"));
	}

	/** The SMS is refused without a merchant id and when longer than 70 characters; nothing reaches the platform. */
	@Test
	public void smsRules() throws Exception {
		TransLine online = reservation(ONLINE);
		Ui.set("o2oMerchantId", "");
		open();
		// The count before the attempts; it must not change.
		String before = store().getProperty("sms.count");
		viewAndSend(online, new ArrayList<String>());
		assertTrue(messages.get(0).contains("商户尚未注册"), messages.toString());

		Ui.set("o2oMerchantId", "880100000000001");
		messages.clear();
		Ui.onShell(detail -> {
			Ui.onShell(dialog -> {
				// Text 1 is the content field, filled with 71 characters, one over the limit.
				Ui.find(dialog, Text.class).get(1).setText("短".repeat(71));
				Ui.answer("确定", messages);
				Ui.press(dialog, "发送");
				Ui.press(dialog, "取消");
			});
			Ui.press(detail, "发送确认受理短信");
			Ui.press(detail, "完成");
		});
		doubleClick(online);
		assertTrue(messages.get(0).contains("最多可输入70个字符"), messages.toString());
		assertEquals(before, store().getProperty("sms.count"));
	}

	/** Double-clicks the row, presses the SMS button, notes phone and text, presses 发送 and answers the message; 取消 if the dialog stays. */
	private void viewAndSend(TransLine line, List<String> sms) {
		// The SMS dialog handler is nested in the detail handler so that it is registered before
		// the SMS button is pressed.
		Ui.onShell(detail -> {
			Button smsButton = Ui.find(detail, Button.class).stream()
					.filter(b -> "发送确认受理短信".equals(b.getText())).findFirst().get();
			smsVisible = smsButton.getVisible();
			Ui.onShell(dialog -> {
				List<Text> texts = Ui.find(dialog, Text.class);
				// Text 0 is the mobile and text 1 the content.
				sms.add(texts.get(0).getText());
				sms.add(texts.get(1).getText());
				Ui.answer("确定", messages);
				Ui.press(dialog, "发送");
				// A refused send leaves the dialog open.
				if (!dialog.isDisposed()) {
					Ui.press(dialog, "取消");
				}
			});
			Ui.press(smsButton);
			Ui.press(detail, "完成");
		});
		doubleClick(line);
	}

	/**
	 * Saves a SALE line with status "9", an order number made unique by nanoTime, two products
	 * (counts 1 and 2), an amount of 80.00 and nothing paid.
	 */
	private static TransLine order(String source, String type, String selfStatus) {
		TransLine t = new TransLine();
		t.setTransCode(CftMessageType.SALE.getTypeCode());
		t.setOrderSource(source);
		t.setOrderType(type);
		t.setSelfStatus(selfStatus);
		t.setStatus("9");
		t.setOrderNo("N" + System.nanoTime());
		t.setContactName("赵六");
		t.setContactMobile("13900000009");
		t.setContactAddr("长安街1号");
		t.setDiningTime("2030-01-01 12:00:00");
		t.setBuyCommId("1001;1002;");
		t.setBuyCommCount("1;2;");
		t.setOrgPrice(new BigDecimal("80.00"));
		t.setTransAmt(new BigDecimal("80.00"));
		t.setHavePayAmt(BigDecimal.ZERO);
		t.setAcquireRewards(0);
		t.setCostRewards(0);
		ServiceFactory.getInstance().getCftTransLineService().save(t);
		return t;
	}

	private static TransLine reservation(String source) {
		// Order type "2", a dining time 86400000 ms (24 hours) ahead, no table, and status "0".
		TransLine t = order(source, "2", TransLineUtil.ONLINE_ORDER_STATUS_CREATE);
		ReservationInfo ri = new ReservationInfo();
		ri.setTransLineId(t.getId());
		ri.setCreateTime(new Date());
		ri.setDiningTime(new Date(System.currentTimeMillis() + 86400000L));
		ri.setPeopleName("赵六");
		ri.setPeopleTel("13900000009");
		ri.setPeopleNum("4");
		ri.setTableCondition("靠窗");
		ri.setDiningTableId("");
		ri.setStatus("0");
		ServiceFactory.getInstance().getReservationService().save(ri);
		return t;
	}

	private void open() throws Exception {
		Ui.command("transactionDetail");
		view = (TransactionDetailView) Ui.page().getActivePart();
	}

	private Table table() {
		return Ui.field(view, "table");
	}

	private TableItem row(TransLine line) {
		for (TableItem item : table().getItems()) {
			// Matched by the id of the TransLine held as the item's data.
			if (line.getId().equals(((TransLine) item.getData()).getId())) {
				return item;
			}
		}
		throw new AssertionError("no row " + line.getOrderNo());
	}

	private static TransLine stored(TransLine line) {
		return ServiceFactory.getInstance().getCftTransLineService().getById(line.getId());
	}

	private void deliveryButton() {
		((Button) Ui.field(view, "deliveryBtn")).notifyListeners(SWT.MouseUp, new Event());
	}

	/** Selects the row and asks for the table's menu, as SWT does before it shows the menu. */
	private void rightClick(TransLine line) {
		table().setSelection(row(line));
		// MenuDetect lets the view build or drop the menu for the selected row.
		table().notifyListeners(SWT.MenuDetect, new Event());
	}

	private void doubleClick(TransLine line) {
		table().setSelection(row(line));
		Event e = new Event();
		// Button 1 marks a left double-click.
		e.button = 1;
		table().notifyListeners(SWT.MouseDoubleClick, e);
	}

	private void modify(TransLine line, Consumer<Shell> action) {
		// Unchecks every row, so the modify button sees only this one.
		for (TableItem item : table().getItems()) {
			item.setChecked(false);
		}
		row(line).setChecked(true);
		Ui.onShell(action);
		Ui.press((Button) Ui.field(view, "modifyBtn"));
	}

	private List<String> menuTexts() {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : table().getMenu().getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	private MenuItem menu(String text) {
		return Arrays.stream(table().getMenu().getItems()).filter(i -> text.equals(i.getText())).findFirst().get();
	}

	/** In the delivery dialog: 配送 with none chosen (answered), then the man chosen and 配送. */
	private Consumer<Shell> deliver(String man) {
		return shell -> {
			Ui.answer("确定", messages);
			Ui.press(shell, "配送");
			select(shell, man);
			Ui.press(shell, "配送");
		};
	}

	private static void select(Composite shell, String item) {
		for (Combo combo : Ui.find(shell, Combo.class)) {
			if (combo.indexOf(item) >= 0) {
				// Programmatic select sends no event in SWT, so Selection is fired to run the
				// view's listener.
				combo.select(combo.indexOf(item));
				// Only the first combo that holds the item is used.
				combo.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no combo item " + item);
	}

	private void assertDelivering(TransLine line, String staffId, String info) throws Exception {
		TransLine stored = stored(line);
		assertEquals(TransLineUtil.ONLINE_ORDER_STATUS_DELIVERING, stored.getSelfStatus());
		assertEquals(staffId, stored.getStaff().getId());
		assertEquals(staffId, platform("order." + line.getOrderNo() + ".deliveryMan"));
		assertEquals(info, platform("order." + line.getOrderNo() + ".deliveryManInfo"));
	}

	private static String platform(String key) throws Exception {
		return store().getProperty(key);
	}

	private static Properties store() throws Exception {
		Properties store = new Properties();
		File file = new File(System.getProperty("veldanex.webapp.store"));
		// With no file, the store is empty and every key reads as null.
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				store.load(reader);
			}
		}
		return store;
	}
}
