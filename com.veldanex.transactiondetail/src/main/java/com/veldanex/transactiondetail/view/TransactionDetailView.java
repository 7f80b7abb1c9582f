/*
 * Shows stored transaction lines in a checkbox table beside a tab folder that holds a filter form
 * and a statistics panel. initQuery reads the form into a string map kept in the inherited obj
 * field, and fillOther sends that same map to the transaction line service to fill the totals.
 * Buttons, the double-click handler and the popup menu act on the table: checked rows drive
 * delete, delivery and receipt printing, and the selected row drives the detail dialog and the
 * menu. Export runs initQuery again and writes every matching row to a CSV file. Delivery,
 * completion and delete call initData afterwards to reload the view.
 */
package com.veldanex.transactiondetail.view;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.DialogCallBack;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.common.PageObject;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.DiningPlace;
import com.veldanex.server.po.DiningSale;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CSVExportUtil;
import com.veldanex.server.util.CftConstants;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.PrintUtil;
import com.veldanex.server.util.TransLineUtil;
import com.veldanex.transaction.dialog.CardChargeDialog;
import com.veldanex.transactiondetail.dialog.InnerOrderDetailDialog;
import com.veldanex.transactiondetail.dialog.OnlineOrderDeliveryDialog;
import com.veldanex.transactiondetail.dialog.TransLineDeleteDialog;
import com.veldanex.transactiondetail.dialog.TransLineDetailDialog;
import com.veldanex.transactiondetail.dialog.TransLineDetailEditDialog;
import com.veldanex.transactiondetail.provider.ContentProvider;
import com.veldanex.transactiondetail.provider.TransactionDetailTableLabelProvider;
import com.veldanex.transactiondetail.vo.Order;
import com.veldanex.transactiondetail.vo.OrderItem;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

/**
 * 交易明细视图
 */
public class TransactionDetailView extends CMViewPart {

	/**
	 * The same service instance that the constructor also stores in cftBaseService; here it is
	 * used only to delete a row from the popup menu.
	 */
	private CftTransLineService transLineService;

	/**
	 * Used only by printTrans, to look up each bought commodity's name and price for the receipt
	 * body.
	 */
	private CftProductService productService;

	private Composite parent;

	private TabFolder placeFolder;

	/**
	 * Card number input; initQuery adds its text as the "cardNum" filter only when it is not
	 * empty.
	 */
	private SwipeCardModule scm;

	private CMCombo queryStatusCombo;

	private CMCombo queryTypeCombo;

	private CMCombo queryOrderSourceCombo;
	
	private CMCombo querySaleSpaceCombo;

	/**
	 * The online order number and phone widgets are shown only while the order source combo holds
	 * online or telephone; buildOnlineOrderNoQueryShowOff toggles them.
	 */
	private Label queryOnlineOrderNoLabel;

	private Label queryOnlineOrderTelLabel;
	
	/**
	 * The takeout status label and combo are shown only while the sale space combo holds value
	 * "2"; buildTakeoutStatusQueryShowOff toggles them.
	 */
	private Label queryOnlineOrderStatusLabel;

	private Text queryOnlineOrderNoText;

	private Text queryOnlineOrderTelText;
	
	private CMCombo queryOnlineOrderStatusCombo;

	private DatePickerCombo queryStartDateText;

	private DatePickerCombo queryEndDateText;

	private Text queryTranAmtStartText;

	private Text queryTranAmtEndText;

	/**
	 * The value labels from here down are written only by fillOther, from the sums the service
	 * returns for the current filter map.
	 */
	private CLabel transCountValueLabel;

	private CLabel okTransCountValueLabel;

	private CLabel failTransCountValueLabel;

	private CLabel voidTransCountValueLabel;

	private CLabel transAmtSumValueLabel;

	private CLabel orgPriceSumValueLabel;

	private CLabel acquireRewardsSumValueLabel;

	private CLabel costRewardsSumValueLabel;

	private Button deleteBtn;

	private Button deliveryBtn;

	private Button exportBtn;

	private Button printBtn;

	/**
	 * Popup menu for the table, rebuilt by createMenu each time a menu is requested; the previous
	 * instance is disposed first so menus do not pile up.
	 */
	private Menu rightMouseMenu;

	public TransactionDetailView() {
		super();
		// fillOther casts cftBaseService back to CftTransLineService to call getSumArray, so this
		// field must keep holding that service type.
		cftBaseService = serviceFactory.getCftTransLineService();
		transLineService = serviceFactory.getCftTransLineService();
		productService = serviceFactory.getCftProductService();
	}

	/**
	 * Lays out a two-column grid: a tab folder about 400 pixels wide on the left and the checkbox
	 * table filling the rest. The listeners are attached last because they refer to the combos,
	 * text fields and delivery button built above.
	 */
	protected void createComposite(Composite parent) {
		this.parent = parent;
		composite = new CMComposite(parent, SWT.CENTER, true);
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		placeFolder = new TabFolder(composite, SWT.NONE);
		placeFolder.setLayout(new GridLayout(1, true));
		GridData pfGD = new GridData(GridData.FILL_BOTH);
		pfGD.widthHint = 400;
		placeFolder.setLayoutData(pfGD);
		TabItem queryTabItem = new TabItem(placeFolder, SWT.NONE);
		queryTabItem.setText("查询");
		Group queryGroup = new Group(placeFolder, SWT.NONE);
		queryGroup.setLayout(new GridLayout(1, true));
		queryGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		{
			Composite queryCom = new CMComposite(queryGroup, SWT.NONE, true);
			GridLayout queryComLayout = new GridLayout();
			queryComLayout.numColumns = 3;
			queryCom.setLayout(queryComLayout);
			queryCom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// In the three-column query grid each label takes one column and this span lets the
			// input fill the other two; every control after the first gets its own copy, because
			// each SWT control needs its own GridData object.
			GridData queryGroupGridData = new GridData(
					GridData.FILL_HORIZONTAL);
			queryGroupGridData.horizontalSpan = 2;
			{
				// 交易卡号 - SwipeCardModule
				Label cardNumLabel = new Label(queryCom, SWT.NONE);
				cardNumLabel.setText("交易卡号");
				scm = new SwipeCardModule(queryCom);
				scm.setLayoutData(queryGroupGridData);
			}
			{
				// 交易类型 - Combo
				Label queryTypeLabel = new Label(queryCom, SWT.NONE);
				queryTypeLabel.setText("交易类型");
				ComboItem[] transTypeItems = ComboItemList.getBaseTransType();
				queryTypeCombo = new CMCombo(queryCom, SWT.READ_ONLY,
						transTypeItems, true);
				// Index 0 is the default choice; initQuery adds a filter only when the chosen
				// item's value is not empty.
				queryTypeCombo.select(0);
				queryTypeCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
			}
			{
				// 交易状态 - Combo
				Label queryStatusLabel = new Label(queryCom, SWT.NONE);
				queryStatusLabel.setText("交易状态");
				ComboItem[] transLineStatusItems = ComboItemList
						.getTransLineStatus();
				queryStatusCombo = new CMCombo(queryCom, SWT.READ_ONLY,
						transLineStatusItems, true);
				queryStatusCombo.select(0);
				queryStatusCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
			}
			{
				// 订单来源 - Combo
				Label queryOrderSourceLabel = new Label(queryCom, SWT.NONE);
				queryOrderSourceLabel.setText("订单来源");
				ComboItem[] orderSourceItems = ComboItemList.getOrderSource();
				queryOrderSourceCombo = new CMCombo(queryCom, SWT.READ_ONLY,
						orderSourceItems, true);
				queryOrderSourceCombo.select(0);
				queryOrderSourceCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
			}
			{
				// 网上单号 - Text
				queryOnlineOrderNoLabel = new Label(queryCom, SWT.NONE);
				queryOnlineOrderNoLabel.setText("网上单号");
				// A GridData is set explicitly because buildOnlineOrderNoQueryShowOff casts
				// getLayoutData() to GridData to set exclude; without one that call would throw.
				queryOnlineOrderNoLabel.setLayoutData(new GridData());
				queryOnlineOrderNoText = new Text(queryCom, SWT.BORDER);
				GridData onlineOrderGd = new GridData(
						GridData.FILL_HORIZONTAL);
				onlineOrderGd.horizontalSpan = 2;
				queryOnlineOrderNoText.setLayoutData(onlineOrderGd);
			}
			{
				// 客户电话 - Text
				queryOnlineOrderTelLabel = new Label(queryCom, SWT.NONE);
				queryOnlineOrderTelLabel.setText("客户电话");
				// Given its own GridData for the same reason as the order number label: the
				// show/hide method sets exclude on it.
				queryOnlineOrderTelLabel.setLayoutData(new GridData());
				queryOnlineOrderTelText = new Text(queryCom, SWT.BORDER);
				GridData onlineOrderTelGd = new GridData(
						GridData.FILL_HORIZONTAL);
				onlineOrderTelGd.horizontalSpan = 2;
				queryOnlineOrderTelText.setLayoutData(onlineOrderTelGd);
			}
			{
				// 消费场所 - Combo
				Label querySaleSpaceLabel = new Label(queryCom, SWT.NONE);
				querySaleSpaceLabel.setText("消费场所");
				ComboItem[] saleSpaceItems = ComboItemList.getSaleSpace();
				querySaleSpaceCombo = new CMCombo(queryCom, SWT.READ_ONLY,
						saleSpaceItems, true);
				querySaleSpaceCombo.select(0);
				querySaleSpaceCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
			}
			{
				// 外卖单状态 - Combo
				queryOnlineOrderStatusLabel = new Label(queryCom, SWT.NONE);
				queryOnlineOrderStatusLabel.setText("外卖状态");
				// Needs its own GridData because buildTakeoutStatusQueryShowOff casts the layout
				// data to set exclude.
				queryOnlineOrderStatusLabel.setLayoutData(new GridData());
				ComboItem[] onlineOrderStatusItems = ComboItemList.getOnlineOrderStatusList(null);
				queryOnlineOrderStatusCombo = new CMCombo(queryCom, SWT.READ_ONLY,
						onlineOrderStatusItems, true);
				queryOnlineOrderStatusCombo.select(0);
				GridData takeoutStatusGd = new GridData(GridData.FILL_HORIZONTAL);
				takeoutStatusGd.horizontalSpan = 2;
				queryOnlineOrderStatusCombo.setLayoutData(takeoutStatusGd);
				
			}
			// From here a span of 3 makes each range label take a whole row, so the start field,
			// the " - " separator and the end field share the next row of three columns.
			queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
			queryGroupGridData.horizontalSpan = 3;
			{
				// 交易金额区间 - Text
				Label queryTranAmtLabel = new Label(queryCom, SWT.NONE);
				queryTranAmtLabel.setText("交易金额区间");
				queryTranAmtLabel.setLayoutData(queryGroupGridData);
				queryTranAmtStartText = new Text(queryCom, SWT.BORDER);
				Label tranAmtSeparatorLabel = new Label(queryCom, SWT.NONE);
				tranAmtSeparatorLabel.setText(" - ");
				queryTranAmtEndText = new Text(queryCom, SWT.BORDER);

				// 交易时间 - DataPicker
				Label tranTimeLabel = new Label(queryCom, SWT.NONE);
				tranTimeLabel.setText("交易时间");
				queryGroupGridData = new GridData(
						GridData.FILL_HORIZONTAL);
				queryGroupGridData.horizontalSpan = 3;
				tranTimeLabel.setLayoutData(queryGroupGridData);
				queryStartDateText = new DatePickerCombo(queryCom,
						SWT.BORDER | SWT.READ_ONLY);

				// The start date defaults to the first day of the current month and the end date
				// to today, so the initial filter covers the month so far.
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(new Date());
				calendar.set(Calendar.DATE, 1);
				queryStartDateText.setText(DateUtil.getMemDateFormat(
						calendar.getTime(), "yyyy-MM-dd"));

				queryStartDateText.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
				Label dateSeparatorLabel = new Label(queryCom, SWT.NONE);
				dateSeparatorLabel.setText(" - ");
				dateSeparatorLabel.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
				queryEndDateText = new DatePickerCombo(queryCom,
						SWT.BORDER | SWT.READ_ONLY);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				queryEndDateText.setText(sdf.format(new Date()));

				queryEndDateText.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
			}
		}
		{
			Composite btnComposite = new Composite(queryGroup, SWT.NONE);
			btnComposite.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			// With four columns the seven buttons wrap: query, new, modify and delete on the first
			// row; delivery, export and print on the second, with print spanning the last two
			// columns.
			btnComposite.setLayout(new GridLayout(4, false));
			queryBtn = new CMButton(btnComposite, SWT.NONE, "查询");
			newBtn = new CMButton(btnComposite, SWT.NONE, "新增");
			modifyBtn = new CMButton(btnComposite, SWT.NONE, "修改");
			deleteBtn = new CMButton(btnComposite, SWT.NONE, "删除");
			deliveryBtn = new CMButton(btnComposite, SWT.NONE, "配送");
			queryTabItem.setControl(queryGroup);
			// Delete works on the checked rows, not on the highlighted row.
			initDeleteLitener(deleteBtn);
			exportBtn = new CMButton(btnComposite, SWT.NONE, "导出", 48, 25);
			exportBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					exportData();
				}
			});
			printBtn = new CMButton(btnComposite, SWT.NONE, "打印小票", 71, 25);
			GridData gd = (GridData) printBtn.getLayoutData();
			gd.horizontalSpan = 2;
			printBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					printTrans();
				}
			});
		}

		TabItem statisTabItem = new TabItem(placeFolder, SWT.NONE);
		statisTabItem.setText("统计明细");
		Group statisGroup = new Group(placeFolder, SWT.NONE);
		statisGroup.setLayout(new GridLayout(1, true));
		statisGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		{
			Composite statisCom = new CMComposite(statisGroup, SWT.NONE, true);
			GridLayout statisComLayout = new GridLayout();
			statisComLayout.numColumns = 2;
			statisCom.setLayout(statisComLayout);
			statisCom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// 统计值标签使用同一布局数据，首个之后各用一份副本
			GridData valueGd = new GridData(
					GridData.FILL_HORIZONTAL);
			{
				Label transCountLabel = new Label(statisCom, SWT.NONE);
				transCountLabel.setText("总交易个数：");
				transCountValueLabel = new CLabel(statisCom, SWT.BORDER);
				transCountValueLabel.setLayoutData(valueGd);
			}
			{
				Label okTransCountLabel = new Label(statisCom, SWT.NONE);
				okTransCountLabel.setText("成功交易个数：");
				okTransCountValueLabel = new CLabel(statisCom, SWT.BORDER);
				okTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
			}
			{
				Label failTransCountLabel = new Label(statisCom, SWT.NONE);
				failTransCountLabel.setText("失败交易个数：");
				failTransCountValueLabel = new CLabel(statisCom, SWT.BORDER);
				failTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
			}
			{
				Label voidTransCountLabel = new Label(statisCom, SWT.NONE);
				voidTransCountLabel.setText("撤销交易个数：");
				voidTransCountValueLabel = new CLabel(statisCom, SWT.BORDER);
				voidTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
			}
			{
				Label orgPriceLabel = new Label(statisCom, SWT.NONE);
				orgPriceLabel.setText("原价格总和：");
				orgPriceSumValueLabel = new CLabel(statisCom, SWT.BORDER);
				orgPriceSumValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
			}
			{
				Label transAmtCountLabel = new Label(statisCom, SWT.NONE);
				transAmtCountLabel.setText("交易金额总和：");
				transAmtSumValueLabel = new CLabel(statisCom, SWT.BORDER);
				transAmtSumValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
			}
			{
				Label costRewardsLabel = new Label(statisCom, SWT.NONE);
				costRewardsLabel.setText("使用积分总和：");
				costRewardsSumValueLabel = new CLabel(statisCom, SWT.BORDER);
				costRewardsSumValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
			}
			{
				Label acquireRewardsLabel = new Label(statisCom, SWT.NONE);
				acquireRewardsLabel.setText("获得积分总和：");
				
				acquireRewardsSumValueLabel = new CLabel(statisCom, SWT.BORDER);
				acquireRewardsSumValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
			}
		}
		statisTabItem.setControl(statisGroup);

		// Check marks select rows for delete, delivery and print, while the highlighted row
		// (selection index) drives double-click and the popup menu.
		tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.CHECK | SWT.BORDER
				| SWT.FULL_SELECTION | SWT.MULTI);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData tableGrid = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(tableGrid);

		// 添加列
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false,
				36, "全选");
		// A width of 0 keeps a column in the table but hides it; the ID, reward and detail columns
		// start hidden this way.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		// The string after po is a field path passed to CMTableColumn together with this view;
		// both status columns pass "t.status".
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "交易卡号",
				po, "t.cardNum", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易类型",
				po, "transCode", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "原金额",
				po, "t.orgPrice", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易金额",
				po, "t.transAmt", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0, "使用积分",
				po, "t.costRewards", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0, "获得积分",
				po, "t.acquireRewards", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 130, "交易时间",
				po, "t.transTime", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, "消费场所",
				po, "t.orderType", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, "订单来源",
				po, "t.orderSource", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "交易状态",
				po, "t.status", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "支付状态",
				po, "t.status", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "操作员",
				po, "t.operator", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0, "交易明细",
				po, "t.desc", this);

		tableViewer
				.setLabelProvider(new TransactionDetailTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		// 表格监听
		buildTableListener();
		// Both optional filter groups start hidden; only the combo selection listeners set up in
		// buildTableListener show them again.
		buildOnlineOrderNoQueryShowOff(false);
		buildTakeoutStatusQueryShowOff(false);
	}

	@Override
	protected void initQuery() {
		// Each filter goes into the map only when its input is not empty. A failed check shows a
		// dialog and returns before obj is assigned, so obj keeps the previous map; exportData
		// relies on this to detect an invalid form.
		Map<String, String> queryMap = new HashMap<String, String>();
		// 交易卡号
		String cardNum = scm.getText();
		if (StringUtils.isNotEmpty(cardNum)) {
			queryMap.put("cardNum", cardNum);
		}

		// 原金额区间
		String orgPriceStart = "";
		String orgPriceEnd = "";
		if (StringUtils.isNotEmpty(orgPriceStart)
				&& StringUtils.isNotEmpty(orgPriceEnd)) {
			try {
				if (Double.valueOf(orgPriceStart) > Double
						.valueOf(orgPriceEnd)) {
					MsgDialog.openInformation(null, "原金额区间提示",
							"原金额区间截止应大于起始");
					return;
				}
			} catch (Exception e) {
				MsgDialog.openWarning(null, "原金额区间提示", "原金额区间输入有误");
				return;
			}
			queryMap.put("orgPriceStart", orgPriceStart);
			queryMap.put("orgPriceEnd", orgPriceEnd);
		}

		// 交易金额区间
		String tranAmtStart = queryTranAmtStartText.getText();
		String tranAmtEnd = queryTranAmtEndText.getText();
		// A range is used only when both ends are filled; one bound alone is ignored without
		// warning.
		if (StringUtils.isNotEmpty(tranAmtStart)
				&& StringUtils.isNotEmpty(tranAmtEnd)) {
			try {
				// Compared as numbers, not strings: for "9" and "10" 9 > 10 is false and the range
				// passes, whereas a string comparison would reject it. Equal bounds are allowed.
				// Non-numeric input such as "abc" throws and lands in the warning below.
				if (Double.valueOf(tranAmtStart) > Double.valueOf(tranAmtEnd)) {
					MsgDialog.openInformation(null, "交易金额区间提示",
							"交易金额区间截止应大于起始");
					return;
				}
			} catch (Exception e) {
				MsgDialog.openWarning(null, "交易金额区间提示", "交易金额区间输入有误");
				return;
			}
			queryMap.put("tranAmtStart", tranAmtStart);
			queryMap.put("tranAmtEnd", tranAmtEnd);
		}

		// 交易类型
		String type = queryTypeCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(type)) {
			queryMap.put("type", type);
		}

		// 交易状态
		String status = queryStatusCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(status)) {
			queryMap.put("status", status);
		}

		// 使用积分
		String costRewardsStart = "";
		String costRewardsEnd = "";
		if (StringUtils.isNotEmpty(costRewardsStart)
				&& StringUtils.isNotEmpty(costRewardsEnd)) {
			try {
				if (Integer.valueOf(costRewardsStart) > Integer
						.valueOf(costRewardsEnd)) {
					MsgDialog.openInformation(null, "使用积分区间提示",
							"积分区间截止应大于起始");
					return;
				}
			} catch (Exception e) {
				MsgDialog.openWarning(null, "使用积分区间提示", "积分区间输入有误");
				return;
			}
			queryMap.put("costRewardsStart", costRewardsStart);
			queryMap.put("costRewardsEnd", costRewardsEnd);
		}

		// 获得积分
		String acquireRewardsStart = "";
		String acquireRewardsEnd = "";
		if (StringUtils.isNotEmpty(acquireRewardsStart)
				&& StringUtils.isNotEmpty(acquireRewardsEnd)) {
			try {
				if (Integer.valueOf(acquireRewardsStart) > Integer
						.valueOf(acquireRewardsEnd)) {
					MsgDialog.openInformation(null, "获得积分区间提示",
							"积分区间截止应大于起始");
					return;
				}
			} catch (Exception e) {
				MsgDialog.openWarning(null, "获得积分区间提示", "积分区间输入有误");
				return;
			}
			queryMap.put("acquireRewardsStart", acquireRewardsStart);
			queryMap.put("acquireRewardsEnd", acquireRewardsEnd);
		}

		// 交易时间
		String startDate = queryStartDateText.getText();
		String endDate = queryEndDateText.getText();
		// Dates use the same yyyy-MM-dd pattern that the pickers are filled with. Only a start
		// after the end is rejected, so a one-day range passes, and both dates must be present for
		// either to be sent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			try {
				if (sdf.parse(startDate).after(sdf.parse(endDate))) {
					MsgDialog.openInformation(null, "交易时间提示", "交易时间截止应大于起始");
					return;
				}
			} catch (Exception e) {
				MsgDialog.openWarning(null, "交易时间提示", "交易时间输入有误");
				return;
			}
			queryMap.put("startDate", startDate);
			queryMap.put("endDate", endDate);
		}

		// 订单来源
		ComboItem selectItem = queryOrderSourceCombo.getComboItem();
		if (selectItem != null) {
			// Inner orders send only their source code. Any other item, including one with an
			// empty value, sends its value as is and also sends the online order number and phone
			// whenever their text fields hold text.
			if (CftOrderSource.inner.getTypeCode().equals(
					selectItem.getValue())) {
				queryMap.put("orderSource", CftOrderSource.inner.getTypeCode());
			} else {
				queryMap.put("orderSource", selectItem.getValue());
				String onlineOrderNo = this.queryOnlineOrderNoText.getText();
				if (StringUtils.isNotEmpty(onlineOrderNo)) {
					queryMap.put("onlineOrderNo", onlineOrderNo);
				}
				String tel = this.queryOnlineOrderTelText.getText();
				if (StringUtils.isNotEmpty(tel)) {
					queryMap.put("tel", tel);
				}
			}
		}
		
		//消费场所
		ComboItem saleSpaceItem = querySaleSpaceCombo.getComboItem();
		if(saleSpaceItem != null){
			// Sale space "2" is sent as orderType "1", the same orderType the delivery button
			// requires, plus the takeout status if one is chosen. Any other non-empty value only
			// sets the "dnxf" marker, and an empty value adds nothing.
			if("2".equals(saleSpaceItem.getValue())){
				queryMap.put("orderType", "1");
				ComboItem onlineOrderStatus = queryOnlineOrderStatusCombo.getComboItem();
				if (onlineOrderStatus != null
						&& StringUtils.isNotEmpty(onlineOrderStatus.getValue())) {
					queryMap.put("onlineOrderStatus", onlineOrderStatus.getValue());
				}
				
			} else if(!StringUtils.isEmpty(saleSpaceItem.getValue())){
				queryMap.put("dnxf", "dnxf");
			}
		}

		// The only place obj is replaced, reached only after every check has passed.
		this.obj = queryMap;
	}

	@Override
	protected void fillOther() {
		// getSumArray returns one row: [0] record count, [1] transaction amount sum, [2] original
		// price sum, [3] acquired reward sum, [4] used reward sum. The labels are updated only
		// when exactly one row comes back, and null sums are shown as "0".
		List<Object[]> list = ((CftTransLineService)this.cftBaseService).getSumArray(this.obj);
		if(list != null && list.size() == 1){
			Object[] objArray = list.get(0);
			transCountValueLabel.setText(objArray[0].toString());
			transAmtSumValueLabel.setText(objArray[1] != null? objArray[1].toString(): "0");
			orgPriceSumValueLabel.setText(objArray[2] != null? objArray[2].toString(): "0");
			acquireRewardsSumValueLabel.setText(objArray[3] != null? objArray[3].toString(): "0");
			costRewardsSumValueLabel.setText(objArray[4] != null? objArray[4].toString(): "0");
		}
		
		Map<String, String> queryMap = (Map<String, String>)this.obj;
		String status = queryMap.get("status");
		// With no status filter, the same map object is requeried three times with status "0", "1"
		// and "3" to get the success, failure and void counts. Afterwards the original value is
		// put back; it is null when the key was absent, so the map then holds "status" mapped to
		// null.
		if(StringUtils.isEmpty(status)){
			queryMap.put("status", "0");
			obj = queryMap;
			list = ((CftTransLineService)this.cftBaseService).getSumArray(this.obj);
			okTransCountValueLabel.setText(list.get(0)[0].toString());
			
			queryMap.put("status", "1");
			obj = queryMap;
			list = ((CftTransLineService)this.cftBaseService).getSumArray(this.obj);
			failTransCountValueLabel.setText(list.get(0)[0].toString());
			
			queryMap.put("status", "3");
			obj = queryMap;
			list = ((CftTransLineService)this.cftBaseService).getSumArray(this.obj);
			voidTransCountValueLabel.setText(list.get(0)[0].toString());
			
			queryMap.put("status", status);
			obj = queryMap;
		} else {
			// With a status filter, the total count already equals the count for that status. For
			// example, status "1" copies the total into the failure label and leaves success and
			// void at "0"; any other status leaves all three at "0".
			okTransCountValueLabel.setText("0");
			failTransCountValueLabel.setText("0");
			voidTransCountValueLabel.setText("0");
			if("0".equals(status)){
				okTransCountValueLabel.setText(transCountValueLabel.getText());
			}
			if("1".equals(status)){
				failTransCountValueLabel.setText(transCountValueLabel.getText());
			}
			if("3".equals(status)){
				voidTransCountValueLabel.setText(transCountValueLabel.getText());
			}
		}
	}

	private void buildTableListener() {
		// Double-click opens the read-only detail dialog for the highlighted row. getElementAt
		// yields null when the selection index is -1, which the check below covers.
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				TransLine transLine = (TransLine) tableViewer.getElementAt(table
						.getSelectionIndex());
				// 未选中任何行
				if (transLine == null) {
					return;
				}
				TransLineDetailDialog dialog = new TransLineDetailDialog(
						parent.getShell(), transLine);
				dialog.open();
			}
		});
		// SWT sends MenuDetect before it shows the table's menu, so the menu is that of the row clicked.
		table.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				createMenu();
			}
		});

		this.queryOrderSourceCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The delivery button is shown for every source except inner. Online and telephone
				// also reveal the order number and phone filters, and every other source hides
				// them.
				deliveryBtn.setVisible(true);
				ComboItem selectItem = queryOrderSourceCombo.getComboItem();
				if (selectItem != null
						&& (CftOrderSource.online.getTypeCode().equals(
								selectItem.getValue()) || CftOrderSource.telephone
								.getTypeCode().equals(selectItem.getValue()))) {
					buildOnlineOrderNoQueryShowOff(true);
				} else {
					if (CftOrderSource.inner.getTypeCode().equals(
							selectItem.getValue())) {
						deliveryBtn.setVisible(false);
					}
					buildOnlineOrderNoQueryShowOff(false);
				}
			}
		});
		
		this.querySaleSpaceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only sale space "2" shows the takeout status filter, matching how initQuery
				// turns "2" into orderType "1".
				ComboItem selectItem = querySaleSpaceCombo.getComboItem();
				if (selectItem != null
						&& "2".equals(selectItem.getValue())) {
					buildTakeoutStatusQueryShowOff(true);
				} else {
					buildTakeoutStatusQueryShowOff(false);
				}
			}
		});

		deliveryBtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				// Delivery needs exactly one checked row, whose orderType is "1" and whose self
				// status is still the preparing status; otherwise a message explains why and
				// nothing is sent.
				Object[] selectedRows = ctv.getCheckedElements();
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "配送提示",
							"请选择要配送的网上订单");
					return;
				}
				if (selectedRows.length > 1) {
					MsgDialog.openInformation(null, "配送提示",
							"只能选择一条订单数据进行配送!");
					return;
				}
				final TransLine transLine = (TransLine) selectedRows[0];
				if (!"1".equals(transLine.getOrderType())
						|| !TransLineUtil.ONLINE_ORDER_STATUS_PREPARING
								.equals(transLine.getSelfStatus())) {
					MsgDialog.openInformation(null, "配送提示",
							"当前订单记录不是网上订单或非'准备中'状态，不能配送!");
					return;
				}

				deliveryOnlineOrder(transLine);
			}

		});

	}

	private void buildOnlineOrderNoQueryShowOff(boolean isShow) {
		// Hiding alone would leave empty cells, so exclude is also set to make GridLayout skip the
		// controls. Then queryCom and its parent group are laid out again so the rows below move
		// up or down.
		queryOnlineOrderNoLabel.setVisible(isShow);
		queryOnlineOrderNoText.setVisible(isShow);
		queryOnlineOrderTelLabel.setVisible(isShow);
		queryOnlineOrderTelText.setVisible(isShow);
		((GridData) queryOnlineOrderNoLabel.getLayoutData()).exclude = !isShow;
		((GridData) queryOnlineOrderNoText.getLayoutData()).exclude = !isShow;
		((GridData) queryOnlineOrderTelLabel.getLayoutData()).exclude = !isShow;
		((GridData) queryOnlineOrderTelText.getLayoutData()).exclude = !isShow;
		queryOnlineOrderNoText.getParent().layout();
		queryOnlineOrderNoText.getParent().getParent().layout();
	}
	
	private void buildTakeoutStatusQueryShowOff(boolean isShow) {
		// Same hide-and-exclude pattern as the online order fields, applied to the takeout status
		// label and combo.
		queryOnlineOrderStatusLabel.setVisible(isShow);
		queryOnlineOrderStatusCombo.setVisible(isShow);
		((GridData) queryOnlineOrderStatusLabel.getLayoutData()).exclude = !isShow;
		((GridData) queryOnlineOrderStatusCombo.getLayoutData()).exclude = !isShow;
		queryOnlineOrderStatusLabel.getParent().layout();
		queryOnlineOrderStatusLabel.getParent().getParent().layout();
	}

	protected void initModify(Object[] selectedRows) {
		try {
			// Only the first of the given rows is edited, and only when its status is "9". Charge
			// transactions open the card charge dialog and every other code opens the generic edit
			// dialog. Exceptions are printed to the console and no message is shown.
			TransLine transLine = (TransLine) selectedRows[0];
			if(!"9".equals(transLine.getStatus())){
				MsgDialog.openInformation(null, "订单修改", "非'进行中'状态的网络订单，不能修改!");
				return;
			}
			if (CftMessageType.CHARGE.getTypeCode()
					.equals(transLine.getTransCode())) {
				CardChargeDialog chargeDialog = new CardChargeDialog(
						parent.getShell(), transLine);
				chargeDialog.open();
			} else {
				TransLineDetailEditDialog dialog = new TransLineDetailEditDialog(
						parent.getShell(), transLine);
				dialog.open();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDeleteLitener(Button deleteButton) {
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				// The checked rows go to the delete dialog, and the table is reloaded after the
				// dialog closes whatever the user chose there.
				Object[] selectedRows = ctv.getCheckedElements();
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
				} else {
					new TransLineDeleteDialog(parent.getShell(), selectedRows)
							.open();
					initData();
				}
			}
		});
	}
 
	/**
	 * The popup menu is rebuilt each time it is asked for, and only online-source rows get one; for any
	 * other row the menu is cleared so no stale menu from an earlier row appears.
	 */
	private void createMenu() {
		// Reads the highlighted row at the moment the menu is requested. Rows from other sources
		// clear the table menu instead of showing one.
		final TransLine transLine = (TransLine) tableViewer.getElementAt(table.getSelectionIndex());
		if (transLine == null || !CftOrderSource.online.getTypeCode().equals(transLine.getOrderSource())) {
			table.setMenu(null);
			return;
		}
		if (rightMouseMenu != null) {
			rightMouseMenu.dispose();
		}
		rightMouseMenu = new Menu(parent.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);
		// "View" is always present and opens the same detail dialog as a double-click, reading the
		// selection again when the item is clicked.
		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransLine transLine = (TransLine) tableViewer.getElementAt(table
						.getSelectionIndex());
				// 未选中任何行
				if (transLine == null) {
					return;
				}
				TransLineDetailDialog dialog = new TransLineDetailDialog(
						parent.getShell(), transLine);
				dialog.open();
			}
		});

		if (CftOrderSource.online.getTypeCode()
				.equals(transLine.getOrderSource())
				&& TransLineUtil.ONLINE_ORDER_STATUS_PREPARING
						.equals(transLine.getSelfStatus())) {
			// "Deliver" is offered only while the order is preparing. It uses the row captured
			// when the menu was built, not the selection at click time.
			MenuItem delivery = new MenuItem(rightMouseMenu, SWT.PUSH);
			delivery.setText("配送");
			delivery.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					deliveryOnlineOrder(transLine);
				}
			});
		}
		if (CftOrderSource.online.getTypeCode()
				.equals(transLine.getOrderSource())
				&& TransLineUtil.ONLINE_ORDER_STATUS_DELIVERING
						.equals(transLine.getSelfStatus())) {
			// "Done" is offered only while the order is delivering. After confirmation it fetches
			// the line again by order number and passes that copy to completeOnlineOrder, then
			// reloads the table.
			MenuItem done = new MenuItem(rightMouseMenu, SWT.PUSH);
			done.setText("完成");
			done.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					TransLine transLine = (TransLine) tableViewer.getElementAt(table
							.getSelectionIndex());
					if(transLine == null){
						return;
					}
					if(MsgDialog.openConfirm(null, "提示", "该订单正在配送中，确认修改为已签收?")){
						TransLine line = ServiceFactory.getInstance().getCftTransLineService().getByOrderNo(
								transLine.getOrderNo());
						ServiceFactory.getInstance().getOnlineOrderService()
								.completeOnlineOrder(line);
						initData();
					}
				}
			});
		}

		// "Delete" is always present for online rows. After confirmation it removes the row
		// highlighted at click time through transLineService and reloads the table.
		MenuItem delete = new MenuItem(rightMouseMenu, SWT.PUSH);
		delete.setText("删除");
		delete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (MsgDialog.openConfirm(null, "提示", "确认删除该订单数据?")){
					TransLine transLine = (TransLine) tableViewer.getElementAt(table
							.getSelectionIndex());
					transLineService.remove(transLine);
					MsgDialog.openConfirm(null, "提示", "删除成功.");
					initData();
				}
				
			}
		});
	}

	/**
	 * Builds an Order view of the line for the delivery dialog. The callback receives the chosen
	 * StaffInfo as its first argument, records the delivery through the online order service and
	 * reloads the table.
	 */
	private void deliveryOnlineOrder(final TransLine transLine) {
		Order order = getOrderFromTransLine(transLine);
		OnlineOrderDeliveryDialog deliveryDialog = new OnlineOrderDeliveryDialog(
				parent.getShell(), new DialogCallBack<String>() {

					@Override
					public String execute(Object... objects) {
						StaffInfo staff = (StaffInfo) objects[0];
						ServiceFactory.getInstance().getOnlineOrderService()
								.deliveryOnlineOrder(transLine, staff);
						initData();
						return null;
					}
				}, order, 2);
		deliveryDialog.open();
	}

	/**
	 * Copies the contact, amount, time and status fields into an Order. Item lines come from two
	 * semicolon-separated lists: with buyCommId "a;b" and buyCommCount "2;1", the i-th returned
	 * commodity is paired with the i-th count, giving quantities 2 and 1.
	 */
	private Order getOrderFromTransLine(TransLine transLine) {
		Order order = new Order();
		order.setCustomerName(transLine.getContactName());
		order.setCustomerMobile(transLine.getContactMobile());
		order.setCustomerAddress(transLine.getContactAddr());
		order.setOrderNo(transLine.getOrderNo());
		order.setTotalPrice(transLine.getTransAmt());
		order.setOrderTime(transLine.getDiningTime());
		order.setOrderStatus(transLine.getStatus());
		List<OrderItem> orderItemList = new ArrayList<OrderItem>();
		List<Commondity> commList = ServiceFactory.getInstance().getCftProductService()
				.getCommByIdArray(transLine.getBuyCommId().split(";"));
		String[] commCountArray = transLine.getBuyCommCount().split(";");
		for (int i = 0; i < commList.size(); i++) {
			OrderItem orderItem = new OrderItem();
			orderItem.setName(commList.get(i).getName());
			orderItem.setPrice(commList.get(i).getPrice());
			orderItem.setQuantity(new BigDecimal(commCountArray[i]));
			orderItemList.add(orderItem);
		}
		order.setOrderItemList(orderItemList);
		return order;
	}
	
	@Override
	protected void initNew() {
		// Opens the inner order dialog with the arguments null and false.
		InnerOrderDetailDialog dialog = new InnerOrderDetailDialog(parent.getShell(), null, false);
		dialog.open();
	}


	private void exportData() {
		// The previous filter map is kept so that, after initQuery runs, an unchanged reference
		// shows that the form was rejected.
		Object query = this.obj;
		initQuery();
		// initQuery keeps the last filters and says why when an input is wrong: nothing is exported
		if (this.obj == query) {
			return;
		}
		// 取得所有数据行
		PageObject pgObj = new PageObject();
		pgObj.setPageIndex(1);
		pgObj.setPageSize(0);
		// The page index and size set on pgObj are handed to the service together with the fresh
		// filter map, and the result list is read back from pgObj.
		this.cftBaseService.findPagerResult(pgObj, this.obj);
		List<Object> objList = (List<Object>) pgObj.getResult();
		
		String[] head = {"交易卡号", "交易类型", "原交易金额", "交易金额", "已支付金额", "使用积分", "获得积分", "配送状态", 
				"配送员", "交易时间", "交易状态", "支付状态", "操作员"};
		List<String[]> rowData = new ArrayList<String[]>();
		for (Object row : objList) {
			// Each row has 13 cells in the same order as head. Amounts are rounded to two places
			// half-up, so 12.345 becomes 12.35; missing card numbers and amounts are written as "
			// - ".
			String[] data = new String[13];
			TransLine t = (TransLine) row;
			
			// 0 - 交易卡号
			data[0] = StringUtils.isEmpty(t.getCardNum())? " - ": t.getCardNum();
			// 1 - 交易类型
			data[1] = CftMessageType.getTypeNameByCode(t.getTransCode());
			// 2 - 原交易金额
			data[2] = t.getOrgPrice() == null? " - ": t.getOrgPrice().setScale(2, RoundingMode.HALF_UP).toString();
			// 3 - 交易金额
			data[3] = t.getTransAmt() == null? " - ": t.getTransAmt().setScale(2, RoundingMode.HALF_UP).toString();
			// 4 - 已支付金额
			data[4] = t.getHavePayAmt() == null? " - ": t.getHavePayAmt().setScale(2, RoundingMode.HALF_UP).toString();
			// 5 - 使用积分
			data[5] = t.getCostRewards() + "";
			// 6 - 获得积分
			data[6] = t.getAcquireRewards() + "";
			// 7 - 配送状态
			data[7] = CftConstants.getSiningShopDeliveryStatusByCode(t.getSelfStatus());
			// 8 - 配送员
			data[8] = t.getStaff() == null? "": t.getStaff().getName();
			// 9 - 交易时间
			data[9] = DateUtil.getDefaultDateFormat(t.getTransTime());
			// 10 -交易状态
			data[10] = TransLineUtil.getTransStatusByCode(t.getStatus());
			// 11 - 支付状态
			String payStatus = "";
			if("0".equals(t.getStatus())){
				payStatus = "已支付";
			}
			// The payment label comes from the paid amount: null or zero gives unpaid, a paid
			// amount equal to the transaction amount gives paid, and anything else gives partly
			// paid. compareTo ignores scale, so 50.00 paid against 50 counts as paid, while 30 of
			// 50 is partly paid.
			if(t.getHavePayAmt() == null || t.getHavePayAmt().compareTo(BigDecimal.ZERO) == 0){
				payStatus = "未支付";
			} else {
				if(t.getTransAmt() != null && t.getHavePayAmt().compareTo(t.getTransAmt()) == 0){
					payStatus = "已支付";
				} else {
					payStatus = "部分支付";
				}
			}
			data[11] = payStatus;
			// 12 - 操作员
			data[12] = t.getOperator() == null? "-": t.getOperator().getUserId();
			rowData.add(data);
		}
		
		try{
			MessageDialog.openInformation(parent.getShell(), "交易数据导出", "请选择导出数据保存路径");
			
			final DirectoryDialog dd = new DirectoryDialog(parent.getShell());
			// DirectoryDialog.open returns null when the user cancels, so nothing is written in
			// that case. The file name carries a yyyyMMddHHmmss timestamp, so each export gets a
			// new file.
			final String saveDir = dd.open();
			if(StringUtils.isNotEmpty(saveDir)){
				CSVExportUtil.export(head, rowData, saveDir + File.separator + "交易数据导出_"
						+ DateUtil.getStringDateAsFormat(new Date(), "yyyyMMddHHmmss") + ".csv");
				MessageDialog.openInformation(parent.getShell(), "交易数据导出", "交易数据导出完成!");
			}
		}catch(Exception e){
			// Any error while choosing the folder or writing the CSV ends with a warning dialog;
			// rows already built are discarded.
			e.printStackTrace();
			MsgDialog.openWarning(parent.getShell(), "交易数据导出", "交易数据导出失败!");
		}
	}

	private void printTrans() {
		CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
		// Printing needs exactly one checked row, and that row must be a sale or cash sale
		// transaction.
		Object[] selectedRows = ctv.getCheckedElements();
		if (selectedRows.length == 0) {
			MsgDialog.openInformation(null, "打印提示", "请选择要打印的记录!");
			return ;
		} else if(selectedRows.length > 1){
			MsgDialog.openInformation(null, "打印提示", "只能选择一行进行打印!");
			return ;
		} else {
			TransLine transLine = (TransLine)selectedRows[0];
			String saleTypeCode = transLine.getTransCode();
			if(!CftMessageType.SALE.getTypeCode().equals(saleTypeCode) && 
					!CftMessageType.CASHSALE.getTypeCode().equals(saleTypeCode)){
				MsgDialog.openInformation(null, "打印提示", "请选择一个消费交易!");
				return ;
			}
			//商品的信息列表
			String listHead = "商品名称         数量 单价";
			List<String> totalInfo = new ArrayList<String>();
			
			List<String> bodyList = new ArrayList<String>();
			// StringUtils.split returns null for a null string, so a line with no bought ids gets
			// an empty body. Body lines are built only when the id and count lists have the same
			// length, and ids whose commodity lookup returns null are skipped.
			String[] buyCommIds = StringUtils.split(transLine.getBuyCommId(), ";");
			String[] buyCommCounts = StringUtils.split(transLine.getBuyCommCount(), ";");
			
			if(buyCommIds != null && buyCommIds.length > 0){
				if(buyCommIds.length == buyCommCounts.length){
					for(int i = 0; i < buyCommIds.length; i++){
						String commId = buyCommIds[i];
						Commondity comm = productService.getCommById(commId);
						if(comm != null){
							String buyCount = buyCommCounts[i];
							// rightPad pads to a total width of 17 minus the name length. A
							// 4-character name is padded to 13 characters (9 spaces), while a name
							// of 9 or more characters gets no padding. The count is padded to 5
							// and the price is rounded to two decimals.
							bodyList.add(StringUtils.rightPad(comm.getName(), 17 - comm.getName().length(), ' ') + 
									StringUtils.rightPad(buyCount, 5, ' ') + comm.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
						}
						
					}
				}
			}
			// Totals print the stored amounts without rounding, and a missing amount prints as
			// "0".
			totalInfo.add("原价总和:  " + (transLine.getOrgPrice() != null? transLine.getOrgPrice().toString(): "0"));
			totalInfo.add("优惠后总和:" + (transLine.getTransAmt() != null? transLine.getTransAmt().toString(): "0"));
			totalInfo.add("获得积分:  " + transLine.getAcquireRewards());
			
			Map<String, Object> printParam = new HashMap<String, Object>();
			printParam.put("saleType", CftMessageType.getTypeNameByCode(saleTypeCode));
			
			String diningSaleId = transLine.getDiningSaleId();
			// When the line is linked to a dining sale, the receipt gets "place name table name";
			// lines without that id print without a table.
			if(StringUtils.isNotEmpty(diningSaleId)){
				DiningSale ds = ServiceFactory.getInstance().getDiningSaleService().getDiningSaleById(diningSaleId);
				if(ds != null){
					DiningTable diningTable = ds.getDiningTable();
					DiningPlace diningPlace = diningTable.getDiningPlace();
					printParam.put("diningTable", diningPlace.getName() + " " + diningTable.getName());
				}
			}
			printParam.put("tableHead", listHead);
			printParam.put("body", bodyList);
			printParam.put("total", totalInfo);
			PrintUtil.printSaleBill(printParam);
		}
	}
}
