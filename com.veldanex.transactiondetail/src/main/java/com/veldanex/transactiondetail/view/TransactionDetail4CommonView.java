/*
 * A view listing transactions, with a query panel on the left (card number, status, and a date
 * range defaulting to the first of this month through today) and a checkbox table on the right.
 * The query, new and modify buttons, the table viewer, composite and the obj query map are
 * inherited from CMViewPart. This class fills them in and adds delete, phone takeout and phone
 * reservation buttons. initQuery turns the panel into a map of filters. Each button that opens a
 * dialog reloads the table with initData after the dialog closes, and double-clicking a row opens
 * its detail dialog.
 */
package com.veldanex.transactiondetail.view;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.util.DateUtil;
import com.veldanex.transactiondetail.dialog.InnerOrderDetail4SingleshopDialog;
import com.veldanex.transactiondetail.dialog.TransLineDeleteDialog;
import com.veldanex.transactiondetail.dialog.TransLineDetail4SingleShopDialog;
import com.veldanex.transactiondetail.dialog.TransLineReservationAddDialog;
import com.veldanex.transactiondetail.dialog.TransLineTakeoutAddDialog;
import com.veldanex.transactiondetail.provider.ContentProvider;
import com.veldanex.transactiondetail.provider.TransactionDetail4SingleShopTableLabelProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.ui.part.CMViewPart;

/**
 * 交易明细视图(通用版)
 */
public class TransactionDetail4CommonView extends CMViewPart {

	/**
	 * Typed handle to the transaction service; the constructor also stores it in the inherited
	 * cftBaseService.
	 */
	private CftTransLineService transLineService;

	/**
	 * Card-number input; initQuery reads its text as the cardNum filter.
	 */
	private SwipeCardModule scm;

	private CMCombo queryStatusCombo;

	private DatePickerCombo queryStartDateText;

	private DatePickerCombo queryEndDateText;

	private Button deleteBtn;

	private Button takeoutBtn;

	private Button reservationBtn;

	public TransactionDetail4CommonView() {
		super();
		transLineService = serviceFactory.getCftTransLineService();
		// The inherited cftBaseService refers to the same transaction service object.
		cftBaseService = transLineService;
	}

	@Override
	protected void createComposite(Composite parent) {
		composite = new CMComposite(parent, SWT.CENTER, true);
		// Two columns: the query group on the left and the table filling the rest.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group queryGroup = new Group(composite, SWT.NONE);
		queryGroup.setText("查询");
		queryGroup.setLayout(new GridLayout(3, false));
		GridData queryGroupGD = new GridData(GridData.FILL_VERTICAL);
		// The query panel is held at 260 pixels wide and fills the height.
		queryGroupGD.widthHint = 260;
		queryGroup.setLayoutData(queryGroupGD);

		// 交易卡号
		new Label(queryGroup, SWT.NONE).setText("交易卡号");
		scm = new SwipeCardModule(queryGroup);
		scm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// 交易状态
		new Label(queryGroup, SWT.NONE).setText("交易状态");
		queryStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY, ComboItemList.getTransLineStatus(), true);
		// The first item is preselected; an item with an empty value adds no status filter in
		// initQuery.
		queryStatusCombo.select(0);
		queryStatusCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// 交易时间, 默认本月1日至今天
		Label tranTimeLabel = new Label(queryGroup, SWT.NONE);
		tranTimeLabel.setText("交易时间");
		tranTimeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		// The start date defaults to day 1 of the current month, so on the 17th it shows the 1st
		// of that month. The time of day is dropped by the yyyy-MM-dd format.
		calendar.set(Calendar.DATE, 1);
		queryStartDateText = new DatePickerCombo(queryGroup, SWT.BORDER | SWT.READ_ONLY);
		queryStartDateText.setText(DateUtil.getMemDateFormat(calendar.getTime(), "yyyy-MM-dd"));
		queryStartDateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		Label dateSeparatorLabel = new Label(queryGroup, SWT.NONE);
		dateSeparatorLabel.setText(" - ");
		dateSeparatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		queryEndDateText = new DatePickerCombo(queryGroup, SWT.BORDER | SWT.READ_ONLY);
		// The end date defaults to today, in the same yyyy-MM-dd form that initQuery parses.
		queryEndDateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		queryEndDateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Composite btnComposite = new Composite(queryGroup, SWT.NONE);
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		// Three columns, so the six buttons wrap into two rows of three.
		btnComposite.setLayout(new GridLayout(3, false));
		queryBtn = new CMButton(btnComposite, SWT.NONE, "查询");
		newBtn = new CMButton(btnComposite, SWT.NONE, "新增");
		modifyBtn = new CMButton(btnComposite, SWT.NONE, "修改");
		deleteBtn = new CMButton(btnComposite, SWT.NONE, "删除");
		takeoutBtn = new CMButton(btnComposite, SWT.NONE, "电话外卖");
		reservationBtn = new CMButton(btnComposite, SWT.NONE, "电话订座");

		// 勾选的行才是删除、修改的对象
		tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The column order must follow what the label provider expects. Columns with a t.-prefixed
		// field name also receive po and this; the 配送状态, 支付状态 and 交易明细 columns do not.
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 36, "全选");
		// The ID column has width 0.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "交易卡号", po, "t.cardNum", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易类型", po, "t.transCode", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "原金额", po, "t.orgPrice", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易金额", po, "t.transAmt", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, "使用积分", po, "t.costRewards", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, "获得积分", po, "t.acquireRewards", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 130, "交易时间", po, "t.transTime", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易状态", po, "t.status", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "配送状态");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "支付状态");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "操作员", po, "t.operator", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "交易明细");

		tableViewer.setLabelProvider(new TransactionDetail4SingleShopTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		buildListener();
	}

	private void buildListener() {
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Uses the highlighted row, not the ticked rows. With nothing selected the index
				// is -1, getElementAt returns null, and no dialog opens.
				TransLine transLine = (TransLine) tableViewer.getElementAt(table.getSelectionIndex());
				if (transLine != null) {
					new TransLineDetail4SingleShopDialog(composite.getShell(), transLine).open();
				}
			}
		});
		deleteBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete works on the ticked rows; if none are ticked, a prompt is shown and no
				// dialog opens.
				Object[] selectedRows = ((CheckboxTableViewer) tableViewer).getCheckedElements();
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
					return;
				}
				new TransLineDeleteDialog(composite.getShell(), selectedRows).open();
				// initData runs after open() returns, reloading the table whether or not anything
				// was deleted.
				initData();
			}
		});
		takeoutBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new TransLineTakeoutAddDialog(composite.getShell()).open();
				// The table is reloaded after the takeout dialog closes, however it was closed.
				initData();
			}
		});
		reservationBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new TransLineReservationAddDialog(composite.getShell()).open();
				// The table is reloaded after the reservation dialog closes, however it was
				// closed.
				initData();
			}
		});
	}

	@Override
	protected void initQuery() {
		// Only non-empty filters go into the map; an empty map carries no filter from this panel.
		Map<String, String> queryMap = new HashMap<String, String>();
		String cardNum = scm.getText();
		if (StringUtils.isNotEmpty(cardNum)) {
			queryMap.put("cardNum", cardNum);
		}
		// With no combo item selected, status is null and no status key is added.
		String status = queryStatusCombo.getComboItem() == null ? null : queryStatusCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(status)) {
			queryMap.put("status", status);
		}
		String startDate = queryStartDateText.getText();
		String endDate = queryEndDateText.getText();
		// Dates are used only when both are filled; a single date on its own is ignored.
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Equal dates pass. A start on the 10th with an end on the 9th is rejected, while
				// the 10th to the 10th is accepted.
				if (sdf.parse(startDate).after(sdf.parse(endDate))) {
					MsgDialog.openInformation(null, "交易时间提示", "交易时间截止应大于起始");
					// Returning here leaves this.obj unchanged, so the previous query map stays in
					// place.
					return;
				}
			} catch (Exception e) {
				// If either date fails to parse, a warning is shown and obj is likewise left
				// unchanged.
				MsgDialog.openWarning(null, "交易时间提示", "交易时间输入有误");
				return;
			}
			queryMap.put("startDate", startDate);
			queryMap.put("endDate", endDate);
		}
		// The new map replaces obj only when every check has passed.
		this.obj = queryMap;
	}

	@Override
	protected void initNew() {
		new InnerOrderDetail4SingleshopDialog(composite.getShell(), null).open();
	}

	/**
	 * 修改窗口按消费商品编辑(读 buyCommId), 没有商品的交易(如充值)不能由它修改.
	 */
	@Override
	protected void initModify(Object[] selectedRows) {
		// Only the first selected row is edited. It is reloaded by id, so the dialog works on the
		// stored record rather than the table's copy.
		TransLine transLine = transLineService.getById(((TransLine) selectedRows[0]).getId());
		// A record that no longer exists is rejected with the same message as a transaction with
		// no products.
		if (transLine == null || StringUtils.isEmpty(transLine.getBuyCommId())) {
			MsgDialog.openInformation(null, "订单修改", "该交易没有消费商品，不能修改!");
			return;
		}
		new InnerOrderDetail4SingleshopDialog(composite.getShell(), transLine).open();
	}
}
