/*
 * Collects a telephone reservation: a table of chosen products with editable quantities, customer
 * contact fields, a dining date and time, an environment note and, when the dining plugin is
 * present, chosen dining tables. The product and table chooser dialogs get this dialog as their
 * callback and hand their picks back through buildDataCallback. Type 0 carries products and
 * rewrites the viewer input; type 1 carries dining tables and sets the table text and id string.
 * okPressed reads the viewer input list and validates the form. It then saves a TransLine, saves a
 * ReservationInfo tied to its id, and updates the TransLine before closing.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.po.ReservationInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.ArrayListTableLabelProvider;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftReservationService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CftBundleUtil;
import com.veldanex.server.util.TransLineUtil;
import com.veldanex.transaction.dialog.CommonChooseProductDialog;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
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
 * Each row in the viewer input is a six-element String array matching columnArray: blank check
 * column, commodity id, name, price, quantity and unit name. buildDataCallback, the cell modifier
 * and okPressed all index rows by these positions.
 */
public class TransLineReservationAddDialog extends CMDialog implements BuildDataCallback{
	
	/**
	 * Order built up across the dialog's life: it is created empty in the constructor, and filled
	 * and saved only in okPressed once validation passes.
	 */
	private TransLine transLine;
	private ServiceFactory serviceFactory;
	private CftTransLineService transLineService;
	private CftReservationService reservationService;
	private CftProductService productService;
	
	private TableViewer tableViewer;
	private Table table;
	private String[] columnArray;
	
	private Button chooseProductBtn;
	private Button deleteProductBtn;
	
	private Text reservationCustomerNameText;
	private Text reservationCustomerTelText;
	private Text reservationCustomerNumText;
	private DateTime dateDT;
	private DateTime timeDT;
	private Text reservationTableConditionText;
	private Button chooseTableBtn;
	private Text reservationTableText;
	private Button reservationTableClearBtn;
	private CMCombo reservationStatusCombo;
	
	
	/**
	 * Read once in the constructor; it decides whether the table chooser, table text and clear
	 * button are created, so those fields stay null without the plugin.
	 */
	private boolean haveDiningPlugin;
	/**
	 * Ids of the chosen dining tables, each followed by a semicolon. It is empty until tables are
	 * chosen and again after the clear button, and is stored as is on the reservation.
	 */
	private String selectDiningTable = "";
	/**
	 * Prefill values read by initValues under the keys userName and phoneNumber; the empty default
	 * leaves both fields blank.
	 */
	private Map<String, String> initData = new HashMap<String, String>();
	
	public TransLineReservationAddDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		transLine = new TransLine();
		serviceFactory = ServiceFactory.getInstance();
		transLineService = serviceFactory.getCftTransLineService();
		reservationService= serviceFactory.getReservationService();
		productService = serviceFactory.getCftProductService();
		
		haveDiningPlugin = CftBundleUtil.haveDiningPlugin();
	}
	
	/**
	 * Replaces the default map before the dialog area is built, since initValues reads it only
	 * when createDialogArea runs on open.
	 */
	public TransLineReservationAddDialog(Shell parent, Map<String, String> initData) {
		this(parent);
		this.initData = initData;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("交易明细详情");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		
		//消费明细
		Group detailGroup = new Group(container, SWT.NONE);
		detailGroup.setText("消费明细");
		detailGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout detailGridLayout = new GridLayout(2, false);
		detailGroup.setLayout(detailGridLayout);
		
		//增加商品按钮
		chooseProductBtn = new CMButton(detailGroup, SWT.NONE, "新增");
		//删除按钮
		deleteProductBtn = new CMButton(detailGroup, SWT.NONE, "删除");
				
		// tableViewer
		table = new Table(detailGroup, SWT.MULTI | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer = new CheckboxTableViewer(table);
		table.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// Fixes every row's height at 20 pixels.
		table.addListener (SWT.MeasureItem, new Listener() {
			public void handleEvent (Event event) {
				event.height = 20;
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.addMouseListener(new MouseAdapterForTable(tableViewer){});
		GridData tableGD = new GridData(GridData.FILL_BOTH);
		tableGD.horizontalSpan = 2;
		table.setLayoutData(tableGD);
	
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		// Zero width keeps the commodity id column hidden while the id stays at element index 1.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "商品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "商品价格");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "购买数量");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "数量单位");

		tableViewer.setLabelProvider(new ArrayListTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		
		// These names serve as column properties, so the cell modifier matches the literal 购买数量 to
		// find the quantity column.
		columnArray = new String[]{"全选","ID","商品名称","商品价格","购买数量","数量单位"};
		CellEditor[] editors = new CellEditor[table.getColumnCount()];
		// Only the quantity column gets an editor; the null entries leave the other columns
		// read-only.
		editors[4] = new TextCellEditor(table);
		
		tableViewer.setColumnProperties(columnArray);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new ICellModifier() {
			
			@Override
			public void modify(Object element, String property, Object value) {
				// JFace passes the TableItem rather than the row array here, so the array is
				// fetched from its data. Empty input is ignored and keeps the old quantity.
				if(property.equals("购买数量") && StringUtils.isNotEmpty(value.toString())){
					TableItem tableItem = (TableItem) element;
					String[] saleDetail = (String[])tableItem.getData();
					String modifyCommId = saleDetail[1];
					
					// The commodity is looked up again by the row's id to learn whether its unit
					// allows decimals.
					Commondity comm = productService.getCommById(modifyCommId);
					boolean canPoint = false;
					if("1".equals(comm.getUnitCanUsePoint())){//整数判断，保留两位小数
						canPoint = true;
					}
					// Decimal units accept a non-negative number with at most two decimals, e.g.
					// 2.5 or 0, while 2.505 fails. Other units need a positive integer without a
					// leading zero, so 3 passes but 03, 0 and 1.5 fail. A failing value is dropped
					// without a message and the previous quantity stays.
					boolean formatRight = (canPoint && value.toString().matches("^\\d+(\\.\\d{1,2})?$")) ||
							(!canPoint && value.toString().matches("^[1-9]\\d*$"));
					if(formatRight){
						saleDetail[4] = value.toString();
					}
					
					tableItem.setData(saleDetail);
					tableViewer.refresh();
				}
			}
			
			@Override
			public Object getValue(Object element, String property) {
				// Here the element is the row array itself, and index 4 holds the quantity shown
				// in the editor.
				String[] commArray = (String[]) element;
				if(property.equals("购买数量")){
					return commArray[4];
				}else{
					return null;
				}
			}
			
			@Override
			public boolean canModify(Object element, String property) {
				if(property.equals("购买数量")){
					return true;
				}else{
					return false;
				}
			}
		});
		
		chooseProductBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				openChooseCommDialog();
			}
		});
		
		deleteProductBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// This reads the checked rows of the table. The rows left after removal
				// are then read back from the widget items so that the viewer input list matches
				// what is shown, because okPressed sums over the input list.
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				Object[] selectedRows = ctv.getCheckedElements();//单选和多选都能获取到
				if(selectedRows.length == 0){
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
					return;
				}
				if(!MsgDialog.openConfirm(deleteProductBtn.getShell(), "确认删除", "您确认要删除所选记录吗?")){
					return;
				}
				
				try {
					tableViewer.remove(selectedRows);
					TableItem[] itemArray = table.getItems();
					List<String[]> dataList = new ArrayList<String[]>();
					for(TableItem item : itemArray){
						dataList.add((String[])item.getData());
					}
					tableViewer.setInput(dataList);
					tableViewer.refresh();
					MsgDialog.openInformation(null, "删除提示", "删除成功！");
				} catch (Exception ex) {
					ex.printStackTrace();
					MsgDialog.openInformation(null, "删除提示", "删除失败！");
				}
			}
		});
		
		//预订订单
		Group reservationGroup = new Group(container, SWT.NONE);
		reservationGroup.setText("订座订单");
		reservationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout reservationLayout = new GridLayout(4, false);
		reservationGroup.setLayout(reservationLayout);
		GridData reservationGD = new GridData(GridData.FILL_HORIZONTAL);
			
		Label reservationCustomerNameLabel = new Label(reservationGroup,SWT.NONE);
		reservationCustomerNameLabel.setText("客人姓名");
		reservationCustomerNameText = new Text(reservationGroup, SWT.BORDER);
		reservationCustomerNameText.setLayoutData(reservationGD);
			
		Label reservationCustomerTelLabel = new Label(reservationGroup,SWT.NONE);
		reservationCustomerTelLabel.setText("客人电话");
		reservationCustomerTelText = new Text(reservationGroup, SWT.BORDER);
		reservationCustomerTelText.setLayoutData(reservationGD);
			
		Label reservationCustomerNumLabel = new Label(reservationGroup,SWT.NONE);
		reservationCustomerNumLabel.setText("客人数量");
		reservationCustomerNumText = new Text(reservationGroup, SWT.BORDER);
		reservationCustomerNumText.setLayoutData(reservationGD);
		
		Label reservationStatusLabel = new Label(reservationGroup, SWT.NONE);
		reservationStatusLabel.setText("预订状态");
		// Read-only and disabled, so the status saved in okPressed is whatever item the combo
		// holds when the dialog opens.
		reservationStatusCombo = new CMCombo(reservationGroup, SWT.READ_ONLY, ComboItemList.getReservationStatus(), false);
		reservationStatusCombo.setLayoutData(reservationGD);
		reservationStatusCombo.setEnabled(false);
			
		Label reservationDiningTimeLabel = new Label(reservationGroup, SWT.NONE);
		reservationDiningTimeLabel.setText("预计就餐时间");
			
		Composite timeComposite = new Composite(reservationGroup, SWT.NONE);
		timeComposite.setLayout(new GridLayout(2, false));
		GridData timeCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
		timeCompositeGD.horizontalSpan = 3;
		timeComposite.setLayoutData(timeCompositeGD);
		// The date and time pickers are combined in okPressed into the dining time. DateTime
		// months are zero-based, like GregorianCalendar's.
		dateDT = new DateTime (timeComposite, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		dateDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeDT = new DateTime (timeComposite, SWT.TIME | SWT.BORDER);
		timeDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		Label reservationTableConditionLabel = new Label(reservationGroup, SWT.NONE);
		reservationTableConditionLabel.setText("就餐环境要求");
		reservationTableConditionText = new Text(reservationGroup, SWT.BORDER);
		GridData reservation3GD = new GridData(GridData.FILL_HORIZONTAL);
		reservation3GD.horizontalSpan = 3;
		reservationTableConditionText.setLayoutData(reservation3GD);
		
		if(haveDiningPlugin){
			Composite tableComposite = new Composite(reservationGroup, SWT.NONE);
			GridData tableCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
			tableCompositeGD.horizontalSpan = 4;
			tableComposite.setLayoutData(tableCompositeGD);
			tableComposite.setLayout(new GridLayout(3, false));
			chooseTableBtn = new CMButton(tableComposite, SWT.NONE, "选择餐桌", 71, 25);
			chooseTableBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openChooseDiningTableDialog();
				}
			});
			reservationTableText = new Text(tableComposite, SWT.BORDER);
			reservationTableText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			reservationTableClearBtn = new CMButton(tableComposite, SWT.NONE, "清空");
			reservationTableClearBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Clearing resets both the shown names and the id string, so the reservation
					// is then stored with no table.
					selectDiningTable = "";
					reservationTableText.setText("");
				}
			});
		}
		initValues();
		return container;
	}
	
	private void initValues(){
		if(StringUtils.isNotEmpty(initData.get("userName"))){
			reservationCustomerNameText.setText(initData.get("userName"));
		}
		if(StringUtils.isNotEmpty(initData.get("phoneNumber"))){
			reservationCustomerTelText.setText(initData.get("phoneNumber"));
		}
	}
	
	private void openChooseCommDialog(){
		// The chooser gets this dialog as its BuildDataCallback; buildDataCallback treats type 0
		// as a list of products.
		CommonChooseProductDialog chooseDialog = new CommonChooseProductDialog(getShell(), this);
		chooseDialog.open();
	}
	
	private void openChooseDiningTableDialog(){
		// The chooser gets this dialog as its BuildDataCallback; buildDataCallback treats type 1
		// as a list of dining tables.
		ChooseDiningTableDialog dialog = new ChooseDiningTableDialog(getShell(), this);
		dialog.open();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a 完成 button is added, wired to OK_ID, so okPressed is the only way out through the
		// button bar.
		createButton(parent, IDialogConstants.OK_ID,"完成", true);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 500);
	}

	@Override
	public void buildDataCallback(int type, Object obj) {
		// Both lists below are read from the same viewer input, so a product already listed has
		// its quantity raised in place and a new one is appended. For example, picking an item
		// already at quantity 2.5 makes it 3.5. A new item enters with quantity 1 and the unit 个
		// when it has no unit.
		if(type == 0){//选择的商品
			@SuppressWarnings("unchecked")
			List<Commondity> commList = (List<Commondity>)obj;
			@SuppressWarnings("unchecked")
			List<String[]> nowDataList = (List<String[]>)tableViewer.getInput();
			@SuppressWarnings("unchecked")
			List<String[]> resultList = (List<String[]>)tableViewer.getInput();
			// No input yet means an empty table, so a new list is started.
			if(resultList == null){
				resultList = new ArrayList<String[]>();
			}
			
			for(Commondity comm : commList){//已有的商品数量加1，没有的商品加入列表
				String commId = comm.getId();
				
				boolean haveSale = false;
				if(nowDataList != null && nowDataList.size() > 0){
					for(int i = 0; i < nowDataList.size(); i++){
						String[] nowData = nowDataList.get(i);
						if(nowData[1].equals(commId)){
							haveSale = true;
							nowData[4] = new BigDecimal(nowData[4]).add(BigDecimal.ONE).toString();
							resultList.set(i, nowData);
						}
					}
				}
				
				if(!haveSale){
					resultList.add(new String[]{"", commId, comm.getName(), comm.getPrice().toString(), "1",
							comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName()});
				}
			}
			
			tableViewer.setInput(resultList);
			tableViewer.refresh();
			
			
		} else if (type == 1) {//选择的餐桌
			// For tables A (id 7) and B (id 9) in place P, the text becomes 就餐环境_P;A、B and the id
			// string becomes 7;9;. Only the first table's place is named, and the 、 separator is
			// left off after the last name.
			StringBuffer tableId = new StringBuffer();
			StringBuffer sb = new StringBuffer();
			@SuppressWarnings("unchecked")
			List<DiningTable> tableList = (List<DiningTable>) obj;
			if(tableList != null && tableList.size() > 0){
				sb.append("就餐环境_").append(tableList.get(0).getDiningPlace().getName()).append(";");
			}
			for(int i = 0; i < tableList.size(); i++){
				DiningTable diningTable = tableList.get(i);
				sb.append(diningTable.getName()).append(i == tableList.size() - 1 ? "" : "、");
				tableId.append(diningTable.getId()).append(";");
			}
			reservationTableText.setText(sb.toString());
			selectDiningTable = tableId.toString();
		}
		
	}
	
	@Override
	protected void okPressed() {
		//校验
		String newBuyCommId = "";
		String newBuyCommCount = "";
		
		@SuppressWarnings("unchecked")
		List<String[]> commList = (List<String[]>)tableViewer.getInput(); 
		if(commList != null){
			for(String[] commData : commList){
				String commId = commData[1];
				String commCount = commData[4];
				newBuyCommId += commId + ";";
				newBuyCommCount += commCount + ";";
			}
		}
		transLine.setBuyCommId(newBuyCommId);
		transLine.setBuyCommCount(newBuyCommCount);
		

		// The total is the sum of price times quantity over all rows: price 10 with qty 2 plus
		// price 4 with qty 1.5 gives 26.0. These amounts are set on the trans line before
		// validation, so a failed check leaves them set but unsaved, and the next press recomputes
		// them.
		BigDecimal totalAmt = BigDecimal.ZERO;
		if(commList != null){
			for(int i = 0; i < commList.size(); i++){
				String[] rowData = commList.get(i); 
				totalAmt = totalAmt.add(new BigDecimal(rowData[3]).multiply(new BigDecimal(rowData[4])));
			}
		}
		
		transLine.setTransAmt(totalAmt);
		transLine.setOrgPrice(totalAmt);
		
		// The checks run in this order and stop at the first empty field, focusing it so the
		// dialog stays open.
		String name = reservationCustomerNameText.getText();
		if (StringUtils.isEmpty(name)) {
			MsgDialog.openInformation(null, "输入提示", "客户姓名不能为空");
			reservationCustomerNameText.forceFocus();
			return;
		}
		
		String tel = reservationCustomerTelText.getText();
		if (StringUtils.isEmpty(tel)) {
			MsgDialog.openInformation(null, "输入提示", "客户电话不能为空");
			reservationCustomerTelText.forceFocus();
			return;
		}
		
		
		String num = reservationCustomerNumText.getText();
		if (StringUtils.isEmpty(num)) {
			MsgDialog.openInformation(null, "输入提示", "客人数量不能为空");
			reservationCustomerNumText.forceFocus();
			return;
		}
		
		String tableCondition = reservationTableConditionText.getText();
		if (StringUtils.isEmpty(tableCondition)) {
			MsgDialog.openInformation(null, "输入提示", "就餐环境要求不能为空");
			reservationTableConditionText.forceFocus();
			return;
		}
		
		// Year, month and day come from the date picker; hours, minutes and seconds come from the
		// time picker.
		Calendar reservationTime = new GregorianCalendar(dateDT.getYear(), dateDT.getMonth(), dateDT.getDay(), timeDT.getHours(), timeDT.getMinutes(), timeDT.getSeconds());
		Calendar nowTime = new GregorianCalendar();
		nowTime.setTime(new Date());
		// Calendar.compareTo returns -1, 0 or 1, so only a time strictly after now passes and an
		// equal time is rejected too.
		if(reservationTime.compareTo(nowTime) != 1){
			MsgDialog.openInformation(null, "输入提示", "预计就餐时间不能早于当前时间");
			return;
		}
		
		//创建预订单
		transLine.setOrderNo(new SimpleDateFormat("yyMMddHHmmssSSSS").format(new Date()));
		transLine.setTransCode(CftMessageType.CASHSALE.getTypeCode());
		transLine.setSelfStatus(TransLineUtil.ONLINE_ORDER_STATUS_CREATE);
		transLine.setOrderSource(CftOrderSource.telephone.getTypeCode());
		transLine.setOrderType("2");//预订单
		
		transLine.setContactName(name);
		transLine.setContactMobile(tel);
		transLine.setPeopleNum(num);
		

		transLine.setStatus("9");
		transLine.setTransTime(new Date());
		// The trans line is saved before the reservation is built, so transLine.getId() below
		// reads whatever id the save leaves on it.
		transLineService.save(transLine);
		
		//创建预约信息
		ReservationInfo ri = new ReservationInfo();
		ri.setTransLineId(transLine.getId());
		ri.setCreateTime(new Date());	//创建时间
		ri.setDiningTime(reservationTime.getTime());
		ri.setPeopleName(name);
		ri.setPeopleTel(tel);
		ri.setPeopleNum(num);
		ri.setTableCondition(tableCondition);
		// The status comes from the disabled combo's current item.
		ri.setStatus(reservationStatusCombo.getComboItem().getValue());
		ri.setDiningTableId(selectDiningTable); //选择的餐桌id
		reservationService.save(ri);
			
		// The trans line is written again after the reservation save, and super.okPressed then
		// closes the dialog with OK.
		transLineService.updateTransLine(transLine);
		super.okPressed();
	}
	

}
