/*
 * Shows a read-only view of one stored transaction line and, for purchases, the items bought. The
 * constructor reloads the line by id through the transaction line service. createDialogArea builds
 * a grid of non-editable label/text pairs and adds an item table only when the line carries both
 * item ids and counts, then calls initValues. initValues fills every field from the reloaded line
 * and turns each item id into a table row through the product service. The dialog's single button
 * closes it without saving anything.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.ArrayListTableLabelProvider;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CftBundleUtil;
import com.veldanex.server.util.CftConstants;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.TransLineUtil;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class TransLineDetail4SingleShopDialog extends CMDialog {

	/**
	 * Holds the copy reloaded in the constructor. The caller's object is used only for its id, so
	 * any unsaved changes on it are not shown here.
	 */
	private TransLine transLine;

	private ServiceFactory serviceFactory;

	private CftProductService productService;

	private CftTransLineService transLineService;

	private Composite container;

	private Text cardNumText;

	private Text transTypeText;

	private Text orgTransAmtText;

	private Text transAmtText;

	private Text costRewardsText;

	private Text acquireRewardsText;

	private Text transTimeText;

	private Text transStatusText;

	private Text selfStatusText;

	private Text deliveryInfoText;

	private Text deliveryStaffText;

	// 已支付
	private Text alreadyPayAmtText;

	private TableViewer tableViewer;

	private Table table;

	/**
	 * Set to true in createDialogArea only when the item table is built. initValues uses it to
	 * decide whether tableViewer exists, so it must be set before initValues runs.
	 */
	private boolean showDetail;

	public TransLineDetail4SingleShopDialog(Shell parent, TransLine transLine) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		serviceFactory = ServiceFactory.getInstance();
		productService = serviceFactory.getCftProductService();
		transLineService = serviceFactory.getCftTransLineService();
		// Reloading by id makes the dialog display what is stored, not what the caller holds in
		// memory.
		this.transLine = transLineService.getById(transLine.getId());
		showDetail = false;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("交易明细详情");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		Group baseInfoGroup = new Group(container, SWT.NONE);
		baseInfoGroup.setText("基础信息");
		baseInfoGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four columns place two label/text pairs on each row, so fields appear left to right in
		// the order they are created below.
		GridLayout baseInfoLayout = new GridLayout(4, false);
		baseInfoGroup.setLayout(baseInfoLayout);

		// 交易卡号
		Label cardNumLable = new Label(baseInfoGroup, SWT.NONE);
		cardNumLable.setText("交易卡号");
		cardNumText = new Text(baseInfoGroup, SWT.BORDER);
		cardNumText.setEditable(false);
		cardNumText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 交易类型
		Label tranTypeLabel = new Label(baseInfoGroup, SWT.NONE);
		tranTypeLabel.setText("交易类型");
		transTypeText = new Text(baseInfoGroup, SWT.BORDER);
		transTypeText.setEditable(false);
		transTypeText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 交易状态
		Label transStatusLabel = new Label(baseInfoGroup, SWT.NONE);
		transStatusLabel.setText("交易状态");
		transStatusText = new Text(baseInfoGroup, SWT.BORDER);
		transStatusText.setEditable(false);
		transStatusText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 自身配送状态
		Label selfStatusLabel = new Label(baseInfoGroup, SWT.NONE);
		selfStatusLabel.setText("配送状态");
		selfStatusText = new Text(baseInfoGroup, SWT.BORDER);
		selfStatusText.setEditable(false);
		selfStatusText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 配送信息
		Label deliveryInfoLabel = new Label(baseInfoGroup, SWT.NONE);
		deliveryInfoLabel.setText("配送信息");
		deliveryInfoText = new Text(baseInfoGroup, SWT.BORDER);
		deliveryInfoText.setEditable(false);
		deliveryInfoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 配送员
		Label deliveryStaffLabel = new Label(baseInfoGroup, SWT.NONE);
		deliveryStaffLabel.setText("配送员");
		deliveryStaffText = new Text(baseInfoGroup, SWT.BORDER);
		deliveryStaffText.setEditable(false);
		deliveryStaffText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Invisible SWT controls still occupy their grid cells, so the pairs created after these
		// keep the same positions whether or not the staff plugin is present.
		if (!CftBundleUtil.haveStaffPlugin()) {// 没有员工插件时，隐藏配送员
			deliveryStaffLabel.setVisible(false);
			deliveryStaffText.setVisible(false);
		}

		// 原交易金额
		Label orgTransAmtLabel = new Label(baseInfoGroup, SWT.NONE);
		orgTransAmtLabel.setText("原交易金额");
		orgTransAmtText = new Text(baseInfoGroup, SWT.BORDER);
		orgTransAmtText.setEditable(false);
		orgTransAmtText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 交易金额
		Label transAmtLabel = new Label(baseInfoGroup, SWT.NONE);
		transAmtLabel.setText("交易金额");
		transAmtText = new Text(baseInfoGroup, SWT.BORDER);
		transAmtText.setEditable(false);
		transAmtText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 已支付
		Label alreadyPayAmtLabel = new Label(baseInfoGroup, SWT.NONE);
		alreadyPayAmtLabel.setText("已支付金额");
		alreadyPayAmtText = new Text(baseInfoGroup, SWT.BORDER);
		alreadyPayAmtText.setEditable(false);
		alreadyPayAmtText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 使用积分
		Label costRewardsLabel = new Label(baseInfoGroup, SWT.NONE);
		costRewardsLabel.setText("使用积分");
		costRewardsText = new Text(baseInfoGroup, SWT.BORDER);
		costRewardsText.setEditable(false);
		costRewardsText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 获得积分
		Label acquireRewardsLabel = new Label(baseInfoGroup, SWT.NONE);
		acquireRewardsLabel.setText("获得积分");
		acquireRewardsText = new Text(baseInfoGroup, SWT.BORDER);
		acquireRewardsText.setEditable(false);
		acquireRewardsText.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 交易时间
		Label transTimeLabel = new Label(baseInfoGroup, SWT.NONE);
		transTimeLabel.setText("交易时间");
		transTimeText = new Text(baseInfoGroup, SWT.BORDER);
		transTimeText.setEditable(false);
		transTimeText.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Both strings are required because ids and counts are parallel ';'-separated lists that
		// initValues reads together.
		if (StringUtils.isNotEmpty(transLine.getBuyCommId()) && StringUtils.isNotEmpty(transLine.getBuyCommCount())) {// 购物交易有明细
			showDetail = true;
			Group detailGroup = new Group(container, SWT.NONE);
			detailGroup.setText("消费明细");
			GridData detailGroupGD = new GridData(GridData.FILL_BOTH);
			// Asks the layout for about 180 pixels of table height, so the item list has room
			// however many rows it holds.
			detailGroupGD.heightHint = 180;
			detailGroup.setLayoutData(detailGroupGD);
			GridLayout detailGridLayout = new GridLayout(1, false);
			detailGroup.setLayout(detailGridLayout);

			tableViewer = new TableViewer(detailGroup, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
			table = tableViewer.getTable();
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			table.setLayoutData(new GridData(GridData.FILL_BOTH));
			// The five columns match, in the same order, the five-element rows built in
			// initValues: id, name, price, count and unit.
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "商品名称");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "商品价格");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "购买数量");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "数量单位");
			tableViewer.setLabelProvider(new ArrayListTableLabelProvider());
			tableViewer.setContentProvider(new ContentProvider());
		}
		// Runs only after every widget exists, because it writes into each text field and, when
		// showDetail is true, into tableViewer.
		initValues();
		return container;
	}

	private void initValues() {
		// SWT's Text.setText rejects null, so a missing card number is shown as an empty string.
		cardNumText.setText(transLine.getCardNum() == null ? "" : transLine.getCardNum());
		transTypeText.setText(CftMessageType.getTypeNameByCode(transLine.getTransCode()));
		// Missing original and transaction amounts are shown as "0" rather than left blank.
		orgTransAmtText.setText(transLine.getOrgPrice() != null ? transLine.getOrgPrice().toString() : "0");
		transAmtText.setText(transLine.getTransAmt() != null ? transLine.getTransAmt().toString() : "0");
		costRewardsText.setText(transLine.getCostRewards() + "");
		acquireRewardsText.setText(transLine.getAcquireRewards() + "");
		transTimeText.setText(DateUtil.getDefaultDateFormat(transLine.getTransTime()));
		transStatusText.setText(TransLineUtil.getTransStatusByCode(transLine.getStatus()));
		selfStatusText.setText(CftConstants.getSiningShopDeliveryStatusByCode(transLine.getSelfStatus()));
		// Same null guard as the card number, for the delivery description.
		deliveryInfoText.setText(transLine.getDesc() == null ? "" : transLine.getDesc());
		StaffInfo staff = transLine.getStaff();
		// Without a staff record the staff field stays empty.
		if (staff != null) {
			deliveryStaffText.setText(staff.getName());
		}
		// The paid amount is rounded away from zero to two places, so 12.341 shows as 12.35. A
		// null amount leaves the field blank.
		if (transLine.getHavePayAmt() != null) {
			alreadyPayAmtText.setText(transLine.getHavePayAmt().setScale(2, BigDecimal.ROUND_UP).toString());
		}
		if (showDetail) {
			// For example, ids "c1;c2" with counts "2;1" give two rows: c1 bought 2 and c2 bought
			// 1. Entries are paired by position.
			String[] buyCommIds = transLine.getBuyCommId().split(";");
			String[] buyCommCounts = transLine.getBuyCommCount().split(";");

			List<String[]> tableData = new ArrayList<String[]>();
			// When the two lists differ in length, no input is set and the table stays empty.
			if (buyCommIds != null && buyCommIds.length > 0 && buyCommIds.length == buyCommCounts.length) {
				for (int i = 0; i < buyCommIds.length; i++) {
					String commId = buyCommIds[i];
					// Ids the product service cannot resolve are skipped. Because the same index i
					// reads both arrays, the remaining counts stay paired with their own ids.
					Commondity comm = productService.getCommById(commId);
					if (comm != null) {
						String buyCount = buyCommCounts[i];
						// The unit column falls back to "个" when the product has no unit set.
						tableData.add(new String[] { commId, comm.getName(), comm.getPrice().toString(),
								buyCount, comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName() });
					}
				}
				tableViewer.setInput(tableData);
			}
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only a cancel-id button is created, so closing the dialog never reaches okPressed and
		// nothing is saved.
		createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
	}

	/**
	 * The width is fixed at 550 pixels. The height is whatever the superclass computes from the
	 * content, so it is taller when the item table is present.
	 */
	protected Point getInitialSize() {
		return new Point(550, super.getInitialSize().y);
	}

}
