/*
 * Shows one stored transaction in an editable dialog and writes the edits back when the user
 * presses OK. createDialogArea always builds a read-only base group. It then adds up to four
 * optional groups, picked from the transaction's order type, its order source and whether it has a
 * dining sale, and each sets a flag. initValues fills every group and attaches the remaining
 * listeners. The product and table choosers report back through buildDataCallback. okPressed
 * checks the flagged groups, updates the reservation, dining sale and transaction records through
 * the service layer, and refreshes the dining view.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.DiningPlace;
import com.veldanex.server.po.DiningSale;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.po.ReservationInfo;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.ArrayListTableLabelProvider;
import com.veldanex.server.service.CftDiningSaleService;
import com.veldanex.server.service.CftDiningTableService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftReservationService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.PrintUtil;
import com.veldanex.server.util.TransLineUtil;
import com.veldanex.server.util.UIUtil;
import com.veldanex.transaction.dialog.CommonChooseProductDialog;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a single transaction. It also acts as the BuildDataCallback for the product chooser (type
 * 0) and the dining table chooser (type 1), so both can push their picks back into this dialog's
 * widgets.
 */
public class TransLineDetailEditDialog extends CMDialog implements BuildDataCallback {
	/**
	 * The record being edited, reloaded by id in the constructor. okPressed changes its fields and
	 * passes it to updateTransLine.
	 */
	private TransLine transLine;
	private ServiceFactory serviceFactory;
	private CftTransLineService transLineService;
	private CftDiningSaleService diningSaleService;
	private CftDiningTableService diningTableService;
	private CftProductService productService;
	private CftReservationService reservationService;
	private Text cardNumText;
	private Text transTypeText;
	private Text orgTransAmtText;
	private Text transAmtText;
	private Text costRewardsText;
	private Text acquireRewardsText;
	private Text transTimeText;
	private Text transStatusText;
	// 消费交易分组
	private TableViewer tableViewer;
	private Table table;
	/**
	 * Column property names; the cell modifier compares against these strings. Each row is a
	 * String[] in this column order: index 0 is the blank checkbox cell, then 1 id, 2 name, 3
	 * price, 4 count and 5 unit.
	 */
	private String[] columnArray;
	private Button chooseProductBtn;
	private Button deleteProductBtn;
	// 就餐交易分组
	private CMCombo diningPlaceCombo;
	private CMCombo diningTableCombo;
	private Text diningCustomerNumText;
	private Text diningStartTimeText;
	// 外卖交易分组
	private Text onlineOrderNoText;
	private Text onlineOrderTypeText;
	private Text onlineCustomerNameText;
	private Text onlineCustomerTelText;
	private Text onlineCustomerAddressText;
	private CMCombo onlineOrderStatusCombo;
	private CMCombo onlineStaffCombo;
	// 订座交易分组
	private Text reservationOrderNoText;
	private Text reservationOrderTypeText;
	private Text reservationCustomerNameText;
	private Text reservationCustomerTelText;
	private Text reservationCustomerNumText;
	private DateTime dateDT;
	private DateTime timeDT;
	private Text reservationTableConditionText;
	private Text reservationCreateTimeText;
	private CMCombo reservationStatusCombo;
	private Button chooseTableBtn;
	private Text reservationTableText;
	private Button reservationTableClearBtn;
	// 是否展示消费信息分组，默认为不展示
	private boolean showDetail;
	// 是否展示就餐信息分组，默认为不展示
	private boolean showDining;
	// 是否展示外卖交易分组，默认为不展示
	private boolean isTakeoutOrder;
	// 是否展示订座交易分组，默认为不展示
	private boolean isReservationOrder;
	//订座中选择的餐桌
	private String selectDiningTable="";
	
	/**
	 * Gets every service from the ServiceFactory singleton, then loads the transaction by the id
	 * of the object passed in, so the dialog works on the stored record.
	 */
	public TransLineDetailEditDialog(Shell parentShell,TransLine transLine) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		serviceFactory = ServiceFactory.getInstance();
		transLineService = serviceFactory.getCftTransLineService();
		diningSaleService = serviceFactory.getDiningSaleService();
		diningTableService=serviceFactory.getDiningTableService();
		productService = serviceFactory.getCftProductService();
		reservationService=serviceFactory.getReservationService();
		// Only the id of the argument is used; the dialog shows and edits the freshly loaded copy.
		this.transLine = transLineService.getById(transLine.getId());
		showDetail = false;
		showDining = false;
		isTakeoutOrder = false;
		isReservationOrder=false;
	}

	/**
	 * Builds the widgets in a fixed order: the base group first, then the detail, dining, takeout
	 * and reservation groups if they apply. initValues runs last because it fills widgets from
	 * every group.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// 设置标题
		container.getShell().setText("交易明细详情");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		// 基础信息分组
		Group baseInfoGroup = new Group(container, SWT.NONE);
		baseInfoGroup.setText("基础信息");
		baseInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Six columns hold three label and field pairs per row.
		GridLayout baseInfoLayout = new GridLayout(6, false);
		baseInfoGroup.setLayout(baseInfoLayout);
		// 卡号输入框
		Label cardNumLable = new Label(baseInfoGroup, SWT.NONE);
		cardNumLable.setText("交易卡号");
		cardNumText = new Text(baseInfoGroup, SWT.BORDER);
		cardNumText.setEditable(false);
		cardNumText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// 交易类型
		Label tranTypeLabel = new Label(baseInfoGroup, SWT.NONE);
		tranTypeLabel.setText("交易类型");
		transTypeText = new Text(baseInfoGroup, SWT.BORDER);
		transTypeText.setEditable(false);
		transTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// 交易状态
		Label transStatusLabel = new Label(baseInfoGroup, SWT.NONE);
		transStatusLabel.setText("交易状态");
		transStatusText = new Text(baseInfoGroup, SWT.BORDER);
		transStatusText.setEditable(false);
		transStatusText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// 原交易金额
		Label orgTransAmtLabel = new Label(baseInfoGroup, SWT.NONE);
		orgTransAmtLabel.setText("原交易金额");
		orgTransAmtText = new Text(baseInfoGroup, SWT.BORDER);
		orgTransAmtText.setEditable(false);
		orgTransAmtText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// 交易金额
		Label transAmtLabel = new Label(baseInfoGroup, SWT.NONE);
		transAmtLabel.setText("交易金额");
		transAmtText = new Text(baseInfoGroup, SWT.BORDER);
		transAmtText.setEditable(false);
		transAmtText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// 消耗积分
		Label costRewardsLabel = new Label(baseInfoGroup, SWT.NONE);
		costRewardsLabel.setText("使用积分");
		costRewardsText = new Text(baseInfoGroup, SWT.BORDER);
		costRewardsText.setEditable(false);
		costRewardsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// 获得积分
		Label acquireRewardsLabel = new Label(baseInfoGroup, SWT.NONE);
		acquireRewardsLabel.setText("获得积分");
		acquireRewardsText = new Text(baseInfoGroup, SWT.BORDER);
		acquireRewardsText.setEditable(false);
		acquireRewardsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// 交易时间
		Label transTimeLabel = new Label(baseInfoGroup, SWT.NONE);
		transTimeLabel.setText("交易时间");
		transTimeText = new Text(baseInfoGroup, SWT.BORDER);
		transTimeText.setEditable(false);
		GridData timeGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The time field sits in a row with a single label, so it spans the three cells left in
		// that row.
		timeGD.horizontalSpan = 3;
		transTimeText.setLayoutData(timeGD);
		// The detail group is shown when the transaction has both product ids and counts, when it
		// is a type "2" order, or when it did not come from the online source. Shown without ids
		// or counts, it starts with an empty table.
		if ((StringUtils.isNotEmpty(transLine.getBuyCommId()) && StringUtils.isNotEmpty(transLine.getBuyCommCount())) || "2".equals(transLine.getOrderType()) 
				|| !CftOrderSource.online.getTypeCode().equals(transLine.getOrderSource())) {
			// 消费明细
			showDetail = true;
			Group detailGroup = new Group(container, SWT.NONE);
			detailGroup.setText("消费明细");
			GridData detailGroupGD = new GridData(SWT.FILL, SWT.FILL, true, true);
			detailGroupGD.heightHint=180;
			detailGroup.setLayoutData(detailGroupGD);
			GridLayout detailGridLayout = new GridLayout(2, false);
			detailGroup.setLayout(detailGridLayout);
			// 新增商品按钮
			chooseProductBtn = new CMButton(detailGroup, SWT.NONE, "新增");
			// 删除商品按钮
			deleteProductBtn = new CMButton(detailGroup, SWT.NONE, "删除");
			table = new Table(detailGroup,
					SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.CHECK);
			tableViewer = new CheckboxTableViewer(table);
			table.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			table.addListener(SWT.MeasureItem, new Listener() {
				public void handleEvent(Event event) {
					// Fixes every row at 20 pixels high.
					event.height = 20;
				}
			});
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			});
			GridData tableGD = new GridData(SWT.FILL, SWT.FILL, true, true);
			tableGD.horizontalSpan = 2;
			table.setLayoutData(tableGD);
			// 设置列表标题
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
			// A width of 0 hides the id column, but the id is still kept in each row at index 1.
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "商品名称");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "商品价格");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "购买数量");
			new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "数量单位");
			tableViewer.setLabelProvider(new ArrayListTableLabelProvider());
			tableViewer.setContentProvider(new ContentProvider());
			columnArray = new String[] { "全选", "ID", "商品名称", "商品价格", "购买数量", "数量单位" };
			CellEditor[] editors = new CellEditor[table.getColumnCount()];
			// Only the count column (index 4) gets an editor. The other slots stay null, so those
			// cells can't be edited.
			editors[4] = new TextCellEditor(table);
			tableViewer.setColumnProperties(columnArray);
			tableViewer.setCellEditors(editors);
			// Only the "购买数量" (count) property can be edited. getValue receives the row array,
			// while modify receives the TableItem that wraps it.
			tableViewer.setCellModifier(new ICellModifier() {
				public boolean canModify(Object element, String property) {
					if (property.equals("购买数量")) {
						return true;
					}
					return false;
				}

				public Object getValue(Object element, String property) {
					String[] commArray = (String[]) element;
					if (property.equals("购买数量")) {
						return commArray[4];
					}
					return null;
				}

				public void modify(Object element, String property, Object value) {
					// An empty value is ignored. Otherwise the product is looked up again to find
					// out whether its unit allows decimal amounts.
					if (property.equals("购买数量")&&StringUtils.isNotEmpty(value.toString())) {
						TableItem tableItem = (TableItem) element;
						String[] saleDetail = (String[]) tableItem.getData();
						// 商品ID
						String modifyCommId = saleDetail[1];
						Commondity comm = productService.getCommById(modifyCommId);
						boolean canPoint = false;
						if ("1".equals(comm.getUnitCanUsePoint())) {
							canPoint = true;
						}
						// Decimal units accept digits with up to two decimals: "1.5" and "0" pass,
						// "1.555" fails. Other units need a positive integer with no leading zero:
						// "3" passes, "0", "03" and "1.0" fail. A value that fails leaves the old
						// count in place.
						boolean formatRight = (canPoint&&value.toString().matches("^\\d+(\\.\\d{1,2})?$"))||(!canPoint&&value.toString().matches("^[1-9]\\d*$"));
						if(formatRight){
							saleDetail[4] = value.toString();
						}
						// The table and the total are refreshed even when the value is rejected,
						// so the cell shows the old count again.
						tableItem.setData(saleDetail);
						tableViewer.refresh();
						refreshTransInfo();
					}
				}
			});
		}
		// 就餐分组
		String diningSaleId = transLine.getDiningSaleId();
		// The dining group appears only when the transaction has a dining sale id and that sale
		// can still be loaded.
		if (StringUtils.isNotEmpty(diningSaleId) && diningSaleService.getDiningSaleById(diningSaleId) != null) {
			showDining = true;
			Group diningGroup = new Group(container, SWT.NONE);
			diningGroup.setText("就餐信息");
			diningGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout diningInfoLayout = new GridLayout(4, false);
			diningGroup.setLayout(diningInfoLayout);
			// One GridData object is shared by the two text fields in this group.
			GridData diningInfoGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// 用餐区域
			Label diningPlaceLabel = new Label(diningGroup, SWT.NONE);
			diningPlaceLabel.setText("就餐位置");
			diningPlaceCombo = new CMCombo(diningGroup, SWT.READ_ONLY, ComboItemList.getDiningPlace(), true);
			// 用餐餐桌
			Label diningTableLabel = new Label(diningGroup, SWT.NONE);
			diningTableLabel.setText("餐桌名称");
			// The table combo starts empty. initValues fills it with the tables of the current
			// place.
			diningTableCombo = new CMCombo(diningGroup, SWT.READ_ONLY, null, true);
			// 就餐人数
			Label diningCustomerNumLabel = new Label(diningGroup, SWT.NONE);
			diningCustomerNumLabel.setText("顾客人数");
			diningCustomerNumText = new Text(diningGroup, SWT.BORDER);
			// 可以修改
			diningCustomerNumText.setLayoutData(diningInfoGD);
			// 就餐开始时间
			Label diningStartTimeLabel = new Label(diningGroup, SWT.NONE);
			diningStartTimeLabel.setText("就餐开始时间");
			diningStartTimeText = new Text(diningGroup, SWT.BORDER);
			diningStartTimeText.setEditable(false);
			diningStartTimeText.setLayoutData(diningInfoGD);
		}
		if ("1".equals(transLine.getOrderType())) {
			isTakeoutOrder=true;
			// When a takeout order comes from the online source, the add and delete buttons are
			// hidden. Setting exclude to true takes them out of the layout too, so the table moves
			// up into their row.
			if(chooseProductBtn !=null && deleteProductBtn!=null && CftOrderSource.online.getTypeCode().equals(transLine.getOrderSource())){
				chooseProductBtn.setVisible(false);
				deleteProductBtn.setVisible(false);
				((GridData) chooseProductBtn.getLayoutData()).exclude = true;
				((GridData) deleteProductBtn.getLayoutData()).exclude = true;
				deleteProductBtn.getParent().layout();
			}
			//是外卖或前台开单的交易
			Group onlineGroup = new Group(container, SWT.NONE);
			onlineGroup.setText("外卖订单");
			onlineGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout onlineLayout = new GridLayout(6, false);
			onlineGroup.setLayout(onlineLayout);
			// 订单号
			Label onlineOrderNoLabel = new Label(onlineGroup, SWT.NONE);
			onlineOrderNoLabel.setText("订单号");
			onlineOrderNoText = new Text(onlineGroup, SWT.BORDER);
			onlineOrderNoText.setEditable(false);
			onlineOrderNoText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// 订单类型
			Label onlineOrderTypeLabel = new Label(onlineGroup, SWT.NONE);
			onlineOrderTypeLabel.setText("预订类型");
			onlineOrderTypeText = new Text(onlineGroup, SWT.BORDER);
			onlineOrderTypeText.setEditable(false);
			onlineOrderTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// 订单状态
			Label onlineOrderStatusLabel = new Label(onlineGroup, SWT.NONE);
			onlineOrderStatusLabel.setText("订单状态");
			// The list of status choices depends on the order's current status.
			onlineOrderStatusCombo = new CMCombo(onlineGroup, SWT.READ_ONLY, ComboItemList.getOnlineOrderStatusList(transLine.getSelfStatus()), true);
			onlineOrderStatusCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// 客户姓名
			Label onlineCustomerNameLabel = new Label(onlineGroup, SWT.NONE);
			onlineCustomerNameLabel.setText("客人姓名");
			onlineCustomerNameText = new Text(onlineGroup, SWT.BORDER);
			onlineCustomerNameText.setEditable(true);
			onlineCustomerNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// 客户电话
			Label onlineCustomerTelLabel = new Label(onlineGroup, SWT.NONE);
			onlineCustomerTelLabel.setText("客人电话");
			onlineCustomerTelText = new Text(onlineGroup, SWT.BORDER);
			onlineCustomerTelText.setEditable(true);
			onlineCustomerTelText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// 配送人员
			Label onlineStaffLabel = new Label(onlineGroup, SWT.NONE);
			onlineStaffLabel.setText("送餐员");
			onlineStaffCombo = new CMCombo(onlineGroup, SWT.READ_ONLY, ComboItemList.getStaffInfo(),false);
			onlineStaffCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// The courier combo is display only; okPressed never reads it.
			onlineStaffCombo.setEnabled(false);
			// 客户地址
			Label onlineCustomerAddressLabel = new Label(onlineGroup, SWT.NONE);
			onlineCustomerAddressLabel.setText("客人地址");
			onlineCustomerAddressText = new Text(onlineGroup, SWT.BORDER);
			onlineCustomerAddressText.setEditable(true);
			GridData online3GD = new GridData(SWT.FILL, SWT.CENTER, true, false);
			online3GD.horizontalSpan = 5;
			onlineCustomerAddressText.setLayoutData(online3GD);
		}
		// Reservation orders (type "2") also always get the detail group, because the detail
		// condition above matches type "2".
		if ("2".equals(transLine.getOrderType())) {
			isReservationOrder=true;
			Group reservationGroup = new Group(container, SWT.NONE);
			reservationGroup.setText("订座订单");
			reservationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout reservationLayout = new GridLayout(6, false);
			reservationGroup.setLayout(reservationLayout);
			GridData reservationGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// 订单号
			Label reservationOrderNoLabel = new Label(reservationGroup, SWT.NONE);
			reservationOrderNoLabel.setText("订单号");
			reservationOrderNoText = new Text(reservationGroup, SWT.BORDER);
			reservationOrderNoText.setEditable(false);
			reservationOrderNoText.setLayoutData(reservationGD);
			// 预定座位
			Label reservationOrderTypeLabel = new Label(reservationGroup, SWT.NONE);
			reservationOrderTypeLabel.setText("预订座位");
			reservationOrderTypeText = new Text(reservationGroup, SWT.BORDER);
			reservationOrderTypeText.setEditable(false);
			reservationOrderTypeText.setLayoutData(reservationGD);
			// 预订状态
			Label reservationStatusLabel = new Label(reservationGroup, SWT.NONE);
			reservationStatusLabel.setText("预订状态");
			reservationStatusCombo=new CMCombo(reservationGroup, SWT.READ_ONLY, ComboItemList.getReservationStatus(),false);
			reservationStatusCombo.setLayoutData(reservationGD);
			// Starts disabled. initValues enables it only when the reservation status is "0".
			reservationStatusCombo.setEnabled(false);
			// 客人姓名
			Label reservationCustomerNameLabel = new Label(reservationGroup, SWT.NONE);
			reservationCustomerNameLabel.setText("客人姓名");
			reservationCustomerNameText = new Text(reservationGroup, SWT.BORDER);
			reservationCustomerNameText.setLayoutData(reservationGD);
			// 客人电话
			Label reservationCustomerTelLabel = new Label(reservationGroup, SWT.NONE);
			reservationCustomerTelLabel.setText("客人电话");
			reservationCustomerTelText = new Text(reservationGroup, SWT.BORDER);
			reservationCustomerTelText.setLayoutData(reservationGD);
			// 客人数量
			Label reservationCustomerNumLabel = new Label(reservationGroup, SWT.NONE);
			reservationCustomerNumLabel.setText("客人数量");
			reservationCustomerNumText = new Text(reservationGroup, SWT.BORDER);
			reservationCustomerNumText.setLayoutData(reservationGD);
			// A nested five-column composite spans all six columns of the group, so the label, the
			// date and time pickers and the creation time sit on one row.
			Composite timeComposite=new Composite(reservationGroup,SWT.NONE);
			GridData timeCompositeGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
			timeCompositeGD.horizontalSpan=6;
			timeComposite.setLayoutData(timeCompositeGD);
			timeComposite.setLayout(new GridLayout(5, false));
			//预计就餐时间
			Label reservationDiningTimeLabel = new Label(timeComposite, SWT.NONE);
			reservationDiningTimeLabel.setText("预计就餐时间");
			dateDT=new DateTime(timeComposite, SWT.BORDER|SWT.DATE|SWT.DROP_DOWN);
			dateDT.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			timeDT=new DateTime(timeComposite, SWT.BORDER|SWT.TIME);
			timeDT.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			//下单时间
			Label reservationCreateTimeLabel = new Label(timeComposite, SWT.NONE);
			reservationCreateTimeLabel.setText("下单时间");
			reservationCreateTimeText= new Text(timeComposite, SWT.BORDER);
			//不能修改
			reservationCreateTimeText.setEditable(false);
			reservationCreateTimeText.setLayoutData(reservationGD);
			//就餐环境要求
			Label reservationTableConditionLabel = new Label(reservationGroup, SWT.NONE);
			reservationTableConditionLabel.setText("就餐环境要求");
			reservationTableConditionText= new Text(reservationGroup, SWT.BORDER);
			GridData reservation3GD = new GridData(SWT.FILL, SWT.CENTER, true, false);
			reservation3GD.horizontalSpan = 5;
			reservationTableConditionText.setLayoutData(reservation3GD);
			//餐桌信息
			Composite tableComposite=new Composite(reservationGroup,SWT.NONE);
			GridData tableCompositeGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
			tableCompositeGD.horizontalSpan=6;
			tableComposite.setLayoutData(tableCompositeGD);
			tableComposite.setLayout(new GridLayout(3, false));
			chooseTableBtn=new CMButton(tableComposite, SWT.NONE, "选择餐桌",71,25);
			// The chooser calls buildDataCallback with type 1, which fills reservationTableText
			// and selectDiningTable.
			chooseTableBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openChooseDiningTableDialog();
				}
			});
			reservationTableText=new Text(tableComposite, SWT.BORDER);
			reservationTableText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			reservationTableClearBtn=new CMButton(tableComposite, SWT.NONE, "清空");
			reservationTableClearBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Clearing resets both the stored ids and the visible text, so an OK after
					// this saves an empty table id.
					selectDiningTable="";
					reservationTableText.setText("");
				}
			});
		}
		//查询初始化数据
		initValues();
		return container;
	}

	/**
	 * Copies the transaction and its linked records into the widgets built by createDialogArea. It
	 * also adds the listeners for the detail and dining groups, so it must run after every widget
	 * exists.
	 */
	private void initValues() {
		cardNumText.setText(transLine.getCardNum() == null ? "" : transLine.getCardNum());
		transTypeText.setText(CftMessageType.getTypeNameByCode(transLine.getTransCode()));
		orgTransAmtText.setText(transLine.getOrgPrice()!= null ? transLine.getOrgPrice().toString() : "0");
		transAmtText.setText(transLine.getTransAmt()!= null ? transLine.getTransAmt().toString() : "0");
		// Concatenating with "" turns a null value into the text "null" instead of throwing an
		// exception.
		costRewardsText.setText(transLine.getCostRewards()+"");
		acquireRewardsText.setText(transLine.getAcquireRewards()+"");
		transTimeText.setText(DateUtil.getDefaultDateFormat(transLine.getTransTime()));
		transStatusText.setText(TransLineUtil.getTransStatusByCode(transLine.getStatus()));
		if(showDetail){//消费交易信息初始化
			// Ids and counts are parallel lists joined by ";". For example, "12;15;" with "2;1;"
			// gives two rows, because String.split drops the trailing empty item. When the two
			// lists have different lengths the table starts empty.
			String[] buyCommIds=StringUtils.defaultString(transLine.getBuyCommId()).split(";");
			String[] buyCommCounts=StringUtils.defaultString(transLine.getBuyCommCount()).split(";");
			List<String[]> tableData = new ArrayList<String[]>();
			if (buyCommIds != null && buyCommIds.length > 0 && buyCommIds.length==buyCommCounts.length) {
				for (int i=0;i<buyCommIds.length;i++) {
					String commId = buyCommIds[i];
					Commondity comm=productService.getCommById(commId);
					// Ids whose product can no longer be found are left out, so their count is
					// dropped along with them.
					if(comm==null){
						continue;
					}
					String buyCount=buyCommCounts[i];
					// 插入消费明细Table
					tableData
							.add(new String[] { "", commId, comm.getName(), comm.getPrice().toString(), buyCount, comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName() });
				}
			}
			// The input is always set to a list here, even an empty one. refreshTransInfo,
			// buildDataCallback and okPressed all read this list back.
			tableViewer.setInput(tableData);
			// 商品新增按钮点击事件
			chooseProductBtn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// The total is recalculated once open returns, so it reflects anything the
					// chooser added through buildDataCallback.
					openChooseCommDialog();
					refreshTransInfo();
				}
			});
			// 商品删除按钮点击事件
			deleteProductBtn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// 查找选中的记录
					CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
					// Only checked rows are deleted. Rows that are just highlighted are not
					// affected.
					Object[] selectedRows = ctv.getCheckedElements();
					if (selectedRows.length == 0) {
						MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
						return;
					} else if (!MsgDialog.openConfirm(deleteProductBtn.getShell(), "确认删除", "您确认要删除所选记录吗?")) {
						return;
					}
					try {
						tableViewer.remove(selectedRows);
						// tableViewer.remove only removes widget items, not entries in the input
						// list. The list is therefore rebuilt from the remaining items and set
						// again, so the input matches what is shown for the total and for saving.
						TableItem[] itemArray = table.getItems();
						List<String[]> dataList = new ArrayList<String[]>();
						for (TableItem item : itemArray) {
							dataList.add((String[]) item.getData());
						}
						tableViewer.setInput(dataList);
						tableViewer.refresh();
						MsgDialog.openInformation(null, "删除提示", "删除成功！");
						refreshTransInfo();
					} catch (Exception ex) {
						ex.printStackTrace();
						MsgDialog.openInformation(null, "删除提示", "删除失败！");
					}
				}
			});
		}
		if (showDining) {
			// Loads the sale again to reach its table and that table's place, then selects the
			// matching combo entries. There is no break, so if several entries match, the last one
			// is selected.
			DiningSale diningSale = diningSaleService.getDiningSaleById(transLine.getDiningSaleId());
			DiningTable diningTable = diningSale.getDiningTable();
			DiningPlace diningPlace = diningTable.getDiningPlace();
			ComboItem[] diningPlaceItems = ComboItemList.getDiningPlace();
			for (int i = 0; i < diningPlaceItems.length; i++) {
				ComboItem item = diningPlaceItems[i];
				if (item.getValue().equals(diningPlace.getId())) {
					diningPlaceCombo.select(i);
				}
			}
			// The table combo is filled with the tables of the sale's place before the sale's
			// table is looked up in it.
			ComboItem[] diningTableItems = ComboItemList.getDiningTableByPlaceId(diningPlace.getId(), null);
			diningTableCombo.changeItems(diningTableItems);
			for (int i = 0; i < diningTableItems.length; i++) {
				ComboItem item = diningTableItems[i];
				if (item.getValue().equals(diningTable.getId())) {
					diningTableCombo.select(i);
				}
			}
			diningCustomerNumText.setText(diningSale.getCustomerNum()+"");
			diningStartTimeText.setText(diningSale.getStartTime());
			// Choosing another place reloads the table combo with that place's tables and selects
			// the first one, so the old table choice is dropped.
			diningPlaceCombo.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					ComboItem item = diningPlaceCombo.getComboItem();
					if (item != null && StringUtils.isNotEmpty(item.getValue())) {
						diningTableCombo.changeItems(ComboItemList.getDiningTableByPlaceId(item.getValue(), null));
						diningTableCombo.select(0);
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
		}
		if (isTakeoutOrder) {
			onlineOrderNoText.setText(transLine.getOrderNo());
			// Maps order type "1" to "外卖" and "2" to "订台". Any other value shows "-".
			String type = "-";
			if (transLine.getOrderType().equals("1")) {
				type = "外卖";
			} else if (transLine.getOrderType().equals("2")) {
				type = "订台";
			}
			onlineOrderTypeText.setText(type);
			onlineCustomerNameText.setText(StringUtils.trimToEmpty(transLine.getContactName()));
			onlineCustomerTelText.setText(StringUtils.trimToEmpty(transLine.getContactMobile()));
			onlineCustomerAddressText.setText(StringUtils.trimToEmpty(transLine.getContactAddr()));
			String onlineStatus = transLine.getSelfStatus();
			ComboItem[] onlineStatusItems = ComboItemList.getOnlineOrderStatusList(onlineStatus);
			for (int i = 0; i < onlineStatusItems.length; i++) {
				ComboItem item = onlineStatusItems[i];
				if (item.getValue().equals(onlineStatus)) {
					onlineOrderStatusCombo.select(i);
				}
			}
			// When the order is already in the preparing status, the status combo is locked.
			if(TransLineUtil.ONLINE_ORDER_STATUS_PREPARING.equals(transLine.getSelfStatus())){
				onlineOrderStatusCombo.setEnabled(false);
			}
			// The staff combo is left with no selection when the order has no staff assigned.
			StaffInfo staff=transLine.getStaff();
			if(staff!=null){
				ComboItem[] staffItems=ComboItemList.getStaffInfo();
				for(int i=0;i<staffItems.length;i++){
					ComboItem item=staffItems[i];
					if(item.getValue().equals(staff.getId())){
						onlineStaffCombo.select(i);
					}
				}
			}
		}
		if(isReservationOrder){
			reservationOrderNoText.setText(transLine.getOrderNo());
			String type = "-";
			if (transLine.getOrderType().equals("1")) {
				type = "外卖";
			} else if (transLine.getOrderType().equals("2")) {
				type = "订台";
			}
			reservationOrderTypeText.setText(type);
			// Reservation details come from a separate ReservationInfo record that is linked by
			// the transaction id.
			ReservationInfo ri=reservationService.getReservationInfoByTransLineId(transLine.getId());
			reservationCustomerNameText.setText(ri.getPeopleName());
			reservationCustomerTelText.setText(ri.getPeopleTel());
			reservationCustomerNumText.setText(ri.getPeopleNum());
			Calendar diningTime=new GregorianCalendar();
			// Only year, month, day, hour and minute are copied into the pickers; seconds are set
			// to 0.
			diningTime.setTime(ri.getDiningTime());
			// Calendar.MONTH is zero-based, as DateTime expects.
			dateDT.setYear(diningTime.get(Calendar.YEAR));
			dateDT.setMonth(diningTime.get(Calendar.MONTH));
			dateDT.setDay(diningTime.get(Calendar.DAY_OF_MONTH));
			timeDT.setHours(diningTime.get(Calendar.HOUR_OF_DAY));
			timeDT.setMinutes(diningTime.get(Calendar.MINUTE));
			timeDT.setSeconds(0);
			reservationCreateTimeText.setText(DateUtil.getDefaultDateFormat(ri.getCreateTime()));
			reservationTableConditionText.setText(StringUtils.trimToEmpty(ri.getTableCondition()));
			ComboItem[] reservationStatusItems = ComboItemList.getReservationStatus();
			for (int i = 0; i < reservationStatusItems.length; i++) {
				ComboItem item = reservationStatusItems[i];
				if (item.getValue().equals(ri.getStatus())) {
					reservationStatusCombo.select(i);
				}
			}
			// The status can be changed only while the reservation is in status "0".
			if("0".equals(ri.getStatus())){
				reservationStatusCombo.setEnabled(true);
			}
			if(reservationTableText!=null && StringUtils.isNotEmpty(ri.getDiningTableId())){
				// 保留已预订的餐桌，未重新选择时保存不会清空
				selectDiningTable=ri.getDiningTableId();
				StringBuffer sb=null;
				// Builds a label such as "就餐环境_P;餐桌:A、B" from ids "3;7". The place name comes from
				// the first table that still exists, and ids whose table can't be found are
				// skipped.
				String[] tableIdArray=ri.getDiningTableId().split(";");
				for(int i=0;i<tableIdArray.length;i++){
					String tableId=tableIdArray[i];
					DiningTable table=diningTableService.getDiningTableById(tableId);
					// 餐桌已删除
					if(table==null){
						continue;
					}
					if(sb==null){
						sb=new StringBuffer();
						sb.append("就餐环境_").append(table.getDiningPlace().getName()).append(";").append("餐桌:");
					}
					sb.append(table.getName()).append(i==tableIdArray.length-1?"":"、");
					reservationTableText.setText(sb.toString());
				}
			}
		}
	}

	/**
	 * 打开选择商品页面
	 */
	private void openChooseCommDialog() {
		// Passes this dialog as the callback, so the products the user picks come back through
		// buildDataCallback with type 0.
		CommonChooseProductDialog chooseDialog = new CommonChooseProductDialog(getShell(), this);
		chooseDialog.open();
	}

	/**
	 * 打开选择餐桌页面
	 */
	private void openChooseDiningTableDialog() {
		// The table chooser reports back through buildDataCallback with type 1.
		ChooseDiningTableDialog dialog = new ChooseDiningTableDialog(getShell(), this);
		dialog.open();
	}

	// 根据消费明细重新计算交易金额
	private void refreshTransInfo() {
		// This reads the viewer input directly; initValues always sets a list, empty when ids and
		// counts don't line up.
		List<String[]> dataList = (List<String[]>) tableViewer.getInput();
		BigDecimal totalAmt = BigDecimal.ZERO;
		for (int i = 0; i < dataList.size(); i++) {
			String[] rowData = dataList.get(i);
			totalAmt = totalAmt.add(new BigDecimal(rowData[3]).multiply(new BigDecimal(rowData[4])));
		}
		transAmtText.setText(totalAmt.toString());
		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only one button is created: OK, labeled "完成", which runs okPressed.
		createButton(parent, IDialogConstants.OK_ID, "完成", true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// The width is fixed at 550 pixels and the height is whatever the dialog computes by
		// default.
		return new Point(550, super.getInitialSize().y);
	}

	// 选择商品(type 0)或选择餐桌(type 1)后的回调
	@SuppressWarnings("unchecked")
	@Override
	public void buildDataCallback(int type, Object obj) {
		// For type 0, nowDataList and resultList refer to the same input list. A product that is
		// already listed has its count raised by one ("2" becomes "3", "1.5" becomes "2.5"). A new
		// product is appended with count "1".
		if (type == 0) {
			List<Commondity> commList = (List<Commondity>) obj;
			List<String[]> nowDataList = (List<String[]>) tableViewer.getInput();
			List<String[]> resultList = (List<String[]>) tableViewer.getInput();
			if (resultList == null) {
				resultList = new ArrayList<String[]>();
			}
			for (Commondity comm : commList) {
				String commId = comm.getId();
				boolean haveSale = false;
				if (nowDataList != null && nowDataList.size() > 0) {
					for (int i = 0; i < nowDataList.size(); i++) {
						String[] nowData = nowDataList.get(i);
						if (nowData[1].equals(commId)) {
							haveSale = true;
							// 已包含商品，数量+1
							nowData[4] = new BigDecimal(nowData[4]).add(BigDecimal.ONE).toString();
							resultList.set(i, nowData);
						}
					}
				}
				if (!haveSale) {
					// 未包含商品
					resultList
							.add(new String[] {
									"",
									commId,
									comm.getName(),
									comm.getPrice().toString(),
									"1",
									comm.getCommondityUnit() == null ? "个" : comm
											.getCommondityUnit().getName() });
				}
			}
			// The total is not recalculated here. The add button's handler calls refreshTransInfo
			// after the chooser closes.
			tableViewer.setInput(resultList);
			tableViewer.refresh();
		}else if(type==1){
			// For type 1, joins the chosen ids with a trailing ";" (for example "3;7;") and builds
			// the label using the first table's place name. An empty list leaves both the label
			// and the ids empty.
			StringBuffer tableId=new StringBuffer();
			StringBuffer sb=new StringBuffer();
			List<DiningTable> tableList=(List<DiningTable>) obj;
			if(tableList!=null && tableList.size()>0){
				sb.append("就餐环境_").append(tableList.get(0).getDiningPlace().getName()).append(";餐桌:");
			}
			for(int i=0;i<tableList.size();i++){
				DiningTable table=tableList.get(i);
				sb.append(table.getName()).append(i==tableList.size()-1?"":"、");
				tableId.append(table.getId()).append(";");
			}
			reservationTableText.setText(sb.toString());
			selectDiningTable=tableId.toString();
		}
	}

	@Override
	protected void okPressed() {
		// When there is no detail group, an empty list is used, so the loop that joins ids below
		// has nothing to join.
		List<String[]> commList = tableViewer != null ? (List<String[]>) tableViewer.getInput(): new ArrayList<String[]>();
		// An empty product list blocks saving, except for reservation orders.
		if (showDetail && (commList == null || commList.size() == 0) && !isReservationOrder) {
			MsgDialog.openWarning(null, "消费交易修改", "消费商品不能为空!");
			return;
		}
		if (showDining) {
			if(diningPlaceCombo.getComboItem()==null || StringUtils.isEmpty(diningPlaceCombo.getComboItem().getValue())){
				MsgDialog.openWarning(null, "消费交易修改", "请选择就餐位置!");
				return;
			}else if(diningTableCombo.getComboItem()==null || StringUtils.isEmpty(diningTableCombo.getComboItem().getValue())){
				MsgDialog.openWarning(null, "消费交易修改", "请选择餐桌名称!");
				return;
			}
			String customerNum=diningCustomerNumText.getText();
			// The number of guests must be a positive integer with no leading zero.
			if(StringUtils.isEmpty(customerNum) || !customerNum.matches("^[1-9]\\d*$")){
				MsgDialog.openInformation(null, "输入提示", "请输入就餐客户人数，整数类型");
				diningCustomerNumText.forceFocus();
				return;
			}
		}
		// Joins ids and counts with a trailing ";". For example, rows (3, "2") and (5, "1") give
		// "3;5;" and "2;1;", which is the format initValues splits.
		String newBuyCommId = "";
		String newBuyCommCount = "";
		for (String[] commData : commList) {
			newBuyCommId += commData[1] + ";";
			newBuyCommCount += commData[4] + ";";
		}
		transLine.setBuyCommId(newBuyCommId);
		transLine.setBuyCommCount(newBuyCommCount);
		// The saved amount is the text in the amount field: either the stored value or the total
		// most recently computed by refreshTransInfo.
		transLine.setTransAmt(new BigDecimal(transAmtText.getText()));
		if (isTakeoutOrder) {
			String customerName=onlineCustomerNameText.getText();
			if(StringUtils.isEmpty(customerName)){
				MsgDialog.openInformation(null, "输入提示","客户姓名不能为空");
				onlineCustomerNameText.forceFocus();
				return;
			}
			String customerTel=onlineCustomerTelText.getText();
			if(StringUtils.isEmpty(customerTel)){
				MsgDialog.openInformation(null, "输入提示","客户电话不能为空");
				onlineCustomerTelText.forceFocus();
				return;
			}
			String customerAddress=onlineCustomerAddressText.getText();
			if(StringUtils.isEmpty(customerAddress)){
				MsgDialog.openInformation(null, "输入提示","客户地址不能为空");
				onlineCustomerAddressText.forceFocus();
				return;
			}
			transLine.setContactName(customerName);
			transLine.setContactMobile(customerTel);
			transLine.setContactAddr(customerAddress);
			ComboItem selfStatusItem=onlineOrderStatusCombo.getComboItem();
			if(selfStatusItem==null || StringUtils.isEmpty(selfStatusItem.getValue())){
				MsgDialog.openInformation(null, "输入提示","请选择网上订单状态");
				return;
			}else{
				// Asks for confirmation only when the status is changing into signed from another
				// status.
				if(!TransLineUtil.ONLINE_ORDER_STATUS_SIGNED.equals(transLine.getSelfStatus()) && TransLineUtil.ONLINE_ORDER_STATUS_SIGNED.equals(selfStatusItem.getValue())){
					if(!MsgDialog.openConfirm(null, "操作确认", "该订单正在配送中，确认修改为已签收?")){
						return;
					}
				}
				String oldStatus = transLine.getSelfStatus();
				transLine.setSelfStatus(selfStatusItem.getValue());
				// completeOnlineOrder runs whenever signed is the chosen status. Order preparation
				// and the kitchen print run only when the status changes into preparing.
				if(TransLineUtil.ONLINE_ORDER_STATUS_SIGNED.equals(selfStatusItem.getValue())){
					ServiceFactory.getInstance().getOnlineOrderService().completeOnlineOrder(transLine);
				}
				if(!oldStatus.equals(selfStatusItem.getValue()) && TransLineUtil.ONLINE_ORDER_STATUS_PREPARING.equals(selfStatusItem.getValue())){
					printKitchen();
					ServiceFactory.getInstance().getOnlineOrderService().prepareOnlineOrder(transLine);
				}
			}
		}
		if(isReservationOrder){
			String name=reservationCustomerNameText.getText();
			if(StringUtils.isEmpty(name)){
				MsgDialog.openInformation(null, "输入提示","客户姓名不能为空");
				reservationCustomerNameText.forceFocus();
				return;
			}
			String tel=reservationCustomerTelText.getText();
			if(StringUtils.isEmpty(tel)){
				MsgDialog.openInformation(null, "输入提示","客户电话不能为空");
				reservationCustomerTelText.forceFocus();
				return;
			}
			String num=reservationCustomerNumText.getText();
			if(StringUtils.isEmpty(num)){
				MsgDialog.openInformation(null, "输入提示","客人数量不能为空");
				reservationCustomerNumText.forceFocus();
				return;
			}
			String tableCondition=reservationTableConditionText.getText();
			if(StringUtils.isEmpty(tableCondition)){
				MsgDialog.openInformation(null, "输入提示","就餐环境要求不能为空");
				reservationTableConditionText.forceFocus();
				return;
			}
			// DateTime months and GregorianCalendar months both count from zero, so they can be
			// passed through unchanged.
			Calendar reservationTime=new GregorianCalendar(dateDT.getYear(),dateDT.getMonth(),dateDT.getDay(),timeDT.getHours(),timeDT.getMinutes(),timeDT.getSeconds());
			ReservationInfo ri = reservationService.getReservationInfoByTransLineId(transLine.getId());
			ri.setPeopleName(name);
			ri.setPeopleTel(tel);
			ri.setPeopleNum(num);
			ri.setTableCondition(tableCondition);
			ri.setDiningTime(reservationTime.getTime());
			ri.setStatus(reservationStatusCombo.getComboItem().getValue());
			// Stores the table ids kept from initValues or last set by the chooser or the clear
			// button.
			ri.setDiningTableId(selectDiningTable);
			reservationService.save(ri);
			// Reservation status "1" sets the transaction status to "1". Status "2" sets it to "0"
			// and records the whole amount as paid. Online orders also notify the online order
			// service with the same status code.
			if("1".equals(reservationStatusCombo.getComboItem().getValue())){
				transLine.setStatus("1");
				if(CftOrderSource.online.getTypeCode().equals(transLine.getOrderSource())){
					serviceFactory.getOnlineOrderService().preparedOnlineReservationOrde(transLine, "1");
				}
			}
			if("2".equals(reservationStatusCombo.getComboItem().getValue())){
				transLine.setStatus("0");
				transLine.setHavePayAmt(transLine.getTransAmt());
				if(CftOrderSource.online.getTypeCode().equals(transLine.getOrderSource())){
					serviceFactory.getOnlineOrderService().preparedOnlineReservationOrde(transLine, "2");
				}
			}
		}
		
		// The dining sale and the transaction are written only after every check above has passed.
		// The dining views are then refreshed so they show the change.
		if (showDining) {
			String newTableId=diningTableCombo.getComboItem().getValue();
			DiningTable table=diningTableService.getDiningTableById(newTableId);
			String saleId=transLine.getDiningSaleId();
			DiningSale sale=diningSaleService.getDiningSaleById(saleId);
			sale.setDiningTable(table);
			// The text was checked earlier to contain only digits with a non-zero first digit.
			sale.setCustomerNum(Integer.parseInt(diningCustomerNumText.getText()));
			diningSaleService.saveDiningSale(sale);
		}
		transLineService.updateTransLine(transLine); 
		// Reloads the dining view's data and then brings that view to the front, so the change is
		// visible.
		UIUtil.refreshView("com.veldanex.dining.view.DiningView", UIUtil.REFRESH_DATA);
		UIUtil.refreshView("com.veldanex.dining.view.DiningView", UIUtil.BRING_TO_TOP);
		super.okPressed();
	}
	
	/**
	 * Builds the kitchen ticket from the current table rows: the source label, and each item's
	 * count, id, name and product type id. A row whose product lookup throws is left out, and
	 * nothing is printed when the table is empty.
	 */
	private void printKitchen() {
		//单据类型
		Map<String, Object> printParam = new HashMap<String, Object>();
		String orderSource="本地开单";
		if (CftOrderSource.telephone.getTypeCode().equals(transLine.getOrderSource())) {
			orderSource="电话预订";
		}else if (CftOrderSource.online.getTypeCode().equals(transLine.getOrderSource())) {
			orderSource="网络订单";
		}
		printParam.put("orderSource", orderSource);
		List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
		List<String[]> tableViewerData=(List<String[]>) tableViewer.getInput();
		if(tableViewerData!=null && tableViewerData.size()>0){
			for(String[] itemData:tableViewerData){
				try{
					Map<String,String> item=new HashMap<String,String>();
					item.put("commNum", itemData[4]);
					item.put("commId", itemData[1]);
					item.put("commName", itemData[2]);
					item.put("commTypeId",productService.getCommById(itemData[1]).getCommondityType().getId());
					dataList.add(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			return;
		}
		printParam.put("body", dataList);
		//处理订单厨房单打印
		PrintUtil.printKitchenBill(printParam);
	}
}
