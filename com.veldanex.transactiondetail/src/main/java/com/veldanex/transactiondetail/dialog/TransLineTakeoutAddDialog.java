/*
 * Builds a dialog for entering a telephone takeout order: a checkbox table of chosen products with
 * editable quantities, plus the customer's name, phone, address and delivery date and time. The
 * table's input list of String rows is the shared state between the parts.
 * CommonChooseProductDialog sends picked products back through buildDataCallback, which merges
 * them into that list. The delete button rebuilds the list from the remaining rows. The cell
 * modifier edits quantities in place. okPressed reads the list to build the id and count strings
 * and the total, checks the contact fields and the delivery time, then saves the TransLine.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.ArrayListTableLabelProvider;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DateUtil;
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
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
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

public class TransLineTakeoutAddDialog extends CMDialog implements BuildDataCallback{

	/**
	 * Built empty in the constructor and filled only in okPressed, right before it is saved.
	 */
	private TransLine transLine;
	private ServiceFactory serviceFactory;
	private CftTransLineService transLineService;
	private CftProductService productService;

	private TableViewer tableViewer;
	private Table table;
	/**
	 * Column properties in display order; a row's String[] uses the same indexes: 0 blank checkbox
	 * cell, 1 product id, 2 name, 3 price, 4 quantity, 5 unit name.
	 */
	private String[] columnArray;
	//操作按钮
	private Button chooseProductBtn;
	private Button deleteProductBtn;
	//外卖订单
	private Text takeoutCustomerNameText;
	private Text takeoutCustomerTelText;
	private Text takeoutCustomerAddressText;
	private DateTime dateDT;
	private DateTime timeDT;
	
	/**
	 * Defaults to an empty map so initValues can read it when the one-argument constructor is
	 * used; the two-argument constructor replaces it with the caller's map.
	 */
	private Map<String,String> initData = new HashMap<String,String>();

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public TransLineTakeoutAddDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		transLine = new TransLine();
		serviceFactory = ServiceFactory.getInstance();
		transLineService = serviceFactory.getCftTransLineService();
		productService = serviceFactory.getCftProductService();
	}

	public TransLineTakeoutAddDialog(Shell parentShell,Map<String,String> initData) {
		this(parentShell);
		this.initData = initData;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("交易明细详情");
		GridLayout gl_container = new GridLayout();
		gl_container.numColumns = 1;
		container.setLayout(gl_container);

		Group detailGroup = new Group(container, SWT.NONE);
		detailGroup.setText("消费明细");
		detailGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout detailGridLayout = new GridLayout(2, false);
		detailGroup.setLayout(detailGridLayout);
		chooseProductBtn = new CMButton(detailGroup, SWT.NONE,"新增");
		
		deleteProductBtn = new CMButton(detailGroup,SWT.NONE,"删除");
		
		table = new Table(detailGroup, SWT.FULL_SELECTION | SWT.MULTI | SWT.CHECK |SWT.BORDER );
		tableViewer = new CheckboxTableViewer(table);
		table.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// Fixes every row's height at 20 pixels by overriding the measured height.
		table.addListener(SWT.MeasureItem, new Listener() {  
            public void handleEvent(Event event) {  
                event.height = 20;  
            }  
        });
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.addMouseListener(new MouseAdapterForTable(tableViewer){
		});
		GridData tableGD = new GridData(GridData.FILL_BOTH);
		tableGD.horizontalSpan = 2;
		table.setLayoutData(tableGD);
		//新建一列
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		// Width 0 hides the id column while keeping row[1] in each row for lookups and saving.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "商品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "商品价格");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "购买数量");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "数量单位");

		tableViewer.setLabelProvider(new ArrayListTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		this.columnArray = new String[]{"全选","ID","商品名称","商品价格","购买数量","数量单位"};
		// One slot per column, but only the quantity column (index 4) gets an editor; the others
		// stay null.
		CellEditor[] editors = new CellEditor[table.getColumnCount()];
		//添加文本编辑器
		editors[4] = new TextCellEditor(table);

		tableViewer.setColumnProperties(columnArray);
		tableViewer.setCellEditors(editors);

		tableViewer.setCellModifier(new ICellModifier() {

			@Override
			public boolean canModify(Object element, String property){
				if(property.equals("购买数量")){ 
					return true;
				}else{
					return false;
				}
			}

			@Override
			public Object getValue(Object element, String property) {
				String[] commArray = (String[])element;
				if(property.equals("购买数量")){ 
					return commArray[4];
				}else{
					return null;
				}
			}

			@Override
			public void modify(Object element, String property, Object value){//修改
				if(property.equals("购买数量") && StringUtils.isNotEmpty(value.toString())){
					TableItem tableItem = (TableItem)element;
					String[] saleDetail = (String[])tableItem.getData();
					String modifyCommId = saleDetail[1]; //要修改数量的商品id
					Commondity comm = productService.getCommById(modifyCommId);
					boolean canPoint = false;
					//验证数量格式
					if("1".equals(comm.getUnitCanUsePoint())){
						canPoint = true;
					}
					boolean formatRight = (canPoint && value.toString().matches("^\\d+(\\.\\d{1,2})?$"))
							|| (!canPoint && value.toString().matches("^[1-9]\\d*$"));
					// Input in the wrong format is dropped without a message; the refresh below
					// shows the old quantity again.
					if(formatRight){//验证是否整数或两位小数
						saleDetail[4] = value.toString();
					}
					tableItem.setData(saleDetail);
					tableViewer.refresh();
				}
			}

		});
		
		//选择商品按钮
		chooseProductBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				openChooseCommDialog();
			}
		});
		
		deleteProductBtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				Object[] selectedRows = ctv.getCheckedElements(); //所有选中的行
				if(selectedRows.length==0){
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
					return;
				}
				if(!MsgDialog.openConfirm(deleteProductBtn.getShell(),"确认删除","您确认要删除所选记录吗?")){
					return;
				}
				try{

					// After the checked rows are removed from the viewer, the input is rebuilt
					// from the rows still shown. This keeps getInput, which buildDataCallback and
					// okPressed read, in step with the table.
					tableViewer.remove(selectedRows);
					TableItem[] itemArray = table.getItems();
					List<String[]> dataList = new ArrayList<String[]>();
					for(TableItem item:itemArray){
						dataList.add((String[])item.getData());
					}
					tableViewer.setInput(dataList);
					tableViewer.refresh();
					MsgDialog.openInformation(null, "删除提示", "删除成功！");
				}catch(Exception ex){
					ex.printStackTrace();
					MsgDialog.openInformation(null, "删除提示", "删除失败！");
				}

			}
		});

		//外卖订单详情
		Group takeoutGroup = new Group(container, SWT.NONE);
		takeoutGroup.setText("外卖订单");
		takeoutGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout takeoutLayout = new GridLayout(4, false);
		takeoutGroup.setLayout(takeoutLayout);
		GridData takeoutGD = new GridData(GridData.FILL_HORIZONTAL);
		Label takeoutCustomerNameLabel = new Label(takeoutGroup, SWT.NONE);
		takeoutCustomerNameLabel.setText("客人姓名");
		takeoutCustomerNameText = new Text(takeoutGroup, SWT.BORDER);
		takeoutCustomerNameText.setLayoutData(takeoutGD);
		Label takeoutCustomerTelLabel = new Label(takeoutGroup, SWT.NONE);
		takeoutCustomerTelLabel.setText("客人电话");
		takeoutCustomerTelText = new Text(takeoutGroup, SWT.BORDER);
		takeoutCustomerTelText.setLayoutData(GridDataFactory.copyData(takeoutGD));
		Label takeoutCustomerAddressLabel = new Label(takeoutGroup, SWT.NONE);
		takeoutCustomerAddressLabel.setText("客人地址");
		takeoutCustomerAddressText = new Text(takeoutGroup, SWT.BORDER);
		GridData takeout3GD = new GridData(GridData.FILL_HORIZONTAL);
		takeout3GD.horizontalSpan=3;
		takeoutCustomerAddressText.setLayoutData(takeout3GD);
		Label takeoutSendTimeLabel = new Label(takeoutGroup, SWT.NONE);
		takeoutSendTimeLabel.setText("送餐时间");
		Composite timeComposite = new Composite(takeoutGroup, SWT.NONE);
		timeComposite.setLayout(new GridLayout(2,false));
		GridData timeCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
		timeCompositeGD.horizontalSpan = 3;
		timeComposite.setLayoutData(timeCompositeGD);
		dateDT = new DateTime(timeComposite, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
		dateDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeDT = new DateTime(timeComposite,SWT.BORDER | SWT.TIME);
		timeDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Runs last, after all Text fields exist, because it writes into them.
		initValues();
		return container;
	}

	private void initValues() {
		// Only the "userName" and "phoneNumber" keys are read; empty or absent values leave the
		// fields blank.
		if(StringUtils.isNotEmpty(initData.get("userName"))){
			takeoutCustomerNameText.setText(initData.get("userName"));
		}
		if(StringUtils.isNotEmpty(initData.get("phoneNumber"))){
			takeoutCustomerTelText.setText(initData.get("phoneNumber"));
		}
	}

	/**
	 * 跳转到选择商品
	 * */
	private void openChooseCommDialog() {
		// Passes this dialog as the callback, so the products chosen there come back through
		// buildDataCallback.
		CommonChooseProductDialog chooseDialog = new CommonChooseProductDialog(
				getShell(),this);

		chooseDialog.open();
	}
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "完成",
				true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(450, 500);
	}

	@Override
	public void buildDataCallback(int type, Object obj) {
		List<Commondity> commList = (List<Commondity>)obj;
		List<String[]> nowDataList = (List<String[]>)tableViewer.getInput(); //现有数据
		List<String[]> resultList = (List<String[]>)tableViewer.getInput();
		if(resultList==null){
			resultList = new ArrayList<String[]>();
		}
		for(Commondity comm:commList){
			String commId = comm.getId();
			boolean haveSale = false;
			if(nowDataList!=null && nowDataList.size()>0){
				for(int i=0;i<nowDataList.size();i++){
					String[] nowData = nowDataList.get(i);
					// A product already in the table gets its quantity raised by one instead of a
					// new row. BigDecimal keeps any decimal part, so "2.50" becomes "3.50". Every
					// row with a matching id is raised.
					if(nowData[1].equals(commId)){
						haveSale = true;
						//存在就加1
						nowData[4] = new BigDecimal(nowData[4]).add(BigDecimal.ONE).toString();
						resultList.set(i, nowData);
					}
				}
			}
			if(!haveSale){
				// A new row starts at quantity "1". The unit name falls back to "个" when the
				// product has no unit.
				resultList.add(new String[]{"",commId,comm.getName(),comm.getPrice().toString(),"1",comm.getCommondityUnit()==null?"个":comm.getCommondityUnit().getName()});
			}
		}
		tableViewer.setInput(resultList);
		tableViewer.refresh();
	}
	
	@Override
	protected void okPressed() {
		// Read before validation, so the id and count strings and the amounts are set on transLine
		// even when a check below returns and keeps the dialog open.
		List<String[]> commList = (List<String[]>)tableViewer.getInput();
		String newBuyCommId = "";
		String newBuyCommCount = "";
		if(commList!=null){
			for(String[] commData:commList){
				// Each id and each quantity is followed by ";", so both strings end with a
				// separator. Rows A with quantity 2 and B with quantity 1 give "A;B;" and "2;1;",
				// and an empty table gives two empty strings.
				newBuyCommId += commData[1] + ";";
				newBuyCommCount += commData[4] + ";";
			}
		}
		transLine.setBuyCommId(newBuyCommId);
		transLine.setBuyCommCount(newBuyCommCount);
		BigDecimal totalAmt = BigDecimal.ZERO;
		if(commList != null){
			for(int i=0;i<commList.size();i++){
				String[] rowData = commList.get(i);
				// Price times quantity, summed over all rows. For example 12.50×2 plus 3×1 gives
				// 28.00. The same total is used as both the transaction amount and the original
				// price.
				totalAmt = totalAmt.add(new BigDecimal(rowData[3]).multiply(new BigDecimal(rowData[4])));
			}
		}
		transLine.setTransAmt(totalAmt);
		transLine.setOrgPrice(totalAmt);
		
		//联系信息
		String name = takeoutCustomerNameText.getText();
		// Each failed check shows a message and returns before super.okPressed, so the dialog
		// stays open with its data.
		if(StringUtils.isEmpty(name)){
			MsgDialog.openInformation(null, "输入提示", "客户姓名不能为空");
			takeoutCustomerNameText.forceFocus();
			return;
		}
		String tel = takeoutCustomerTelText.getText();
		if(StringUtils.isEmpty(tel)){
			MsgDialog.openInformation(null, "输入提示", "客户电话不能为空");
			takeoutCustomerTelText.forceFocus();
			return;
		}
		String address = takeoutCustomerAddressText.getText();
		if(StringUtils.isEmpty(address)){
			MsgDialog.openInformation(null, "输入提示", "客人地址不能为空");
			takeoutCustomerAddressText.forceFocus();
			return;
		}
		// DateTime.getMonth and GregorianCalendar both count months from 0, so the month value can
		// be passed straight through. The date and time come from the two separate widgets.
		Calendar sendTime = new GregorianCalendar(dateDT.getYear(), dateDT.getMonth(), dateDT.getDay(), timeDT.getHours(), timeDT.getMinutes(), timeDT.getSeconds());
		Calendar nowTime = new GregorianCalendar();
		nowTime.setTime(new Date());
		// Calendar.compareTo returns 1 only when sendTime is after now. Any delivery time equal to
		// or earlier than the current time is rejected.
		if(sendTime.compareTo(nowTime)!=1){
			MsgDialog.openInformation(null, "输入提示", "送餐时间不能早于当前时间");
			return;
		}

		// The order number is the current time formatted down to milliseconds, padded to four
		// digits by the "SSSS" field.
		transLine.setOrderNo(new SimpleDateFormat("yyMMddHHmmssSSSS").format(new Date()));
		transLine.setTransCode(CftMessageType.CASHSALE.getTypeCode());
		transLine.setOrderSource(CftOrderSource.telephone.getTypeCode());
		transLine.setOrderType("1");
		transLine.setContactName(name);
		transLine.setContactMobile(tel);
		transLine.setContactAddr(address);
		transLine.setStatus("9");
		transLine.setSelfStatus(TransLineUtil.ONLINE_ORDER_STATUS_CREATE);
		transLine.setDiningTime(DateUtil.getDefaultDateFormat(sendTime.getTime()));
		transLine.setTransTime(new Date());
		// All fields are filled in before the service calls. The dialog closes only after save and
		// updateTransLine return.
		transLineService.save(transLine);
		transLineService.updateTransLine(transLine);
		super.okPressed();

	}
}
