/*
 * Provides the dialog for entering or editing one sales transaction line by hand, with a form of
 * combos and text fields above a checkbox table of bought products. The constructor takes an
 * existing TransLine or null, createDialogArea builds the widgets, and initValues then fills them
 * from that TransLine. Table rows are String arrays kept in the viewer's input list, which the
 * quantity cell modifier, the delete button, buildDataCallback (fed by CommonChooseProductDialog)
 * and refreshTransInfo all read or change. refreshTransInfo recomputes the amount field as price
 * times quantity summed over the rows. okPressed validates the form, writes the values into a
 * TransLine, saves it through the transaction-line service and closes the dialog.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.Global;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.message.CftOrderSource;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.ArrayListTableLabelProvider;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CftStaffInfoService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CftBundleUtil;
import com.veldanex.server.util.DateUtil;
import com.veldanex.transaction.dialog.CommonChooseProductDialog;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 后台交易明细录入、编辑弹出框
 *
 */
public class InnerOrderDetail4SingleshopDialog extends CMDialog implements BuildDataCallback {
	
	/**
	 * Record being edited, or null when the dialog adds a new one; okPressed creates it in that
	 * case before filling and saving it.
	 */
	private TransLine transLine;
	
	/**
	 * Set once in the constructor from whether a TransLine was passed, and appended to every
	 * warning title shown by okPressed.
	 */
	private String msgTitle;
	
	private ServiceFactory serviceFactory;
	
	private CftTransLineService transLineService;
	
	private CftProductService productService;
	
	private CftStaffInfoService staffInfoService;
	
	private CMCombo saleTransTypeCombo;
	
	/** 会员卡号的刷卡node */
	private SwipeCardModule scm;
	
	/** 交易状态 */
	private CMCombo orderStatusCombo;
	
	/** 配送信息面板 */
	private Composite deliveryInfoComp;
	
	/** 自身状态 */
	private CMCombo selfStatusCombo;
	
	/** 配送信息 */
	private Text deliveryInfoText;
	
	/** 配送员 */
	private CMCombo deliveryStaffCombo;
	
	/** 交易金额 */
	private Text transAmtText;
	
	/** 交易时间 */
	private DatePickerCombo transTimeCombo;
	
	/**
	 * Viewer over the product table; its input is a List of six-element String rows: index 0 blank
	 * for the check column, 1 the commodity id, 2 the name, 3 the price, 4 the bought quantity and
	 * 5 the unit name.
	 */
	private TableViewer tableViewer;

	/** 数据表格面板 */
	private Table table;

	/** 表列名称 */
	private String[] columnArray;
	
	private Button chooseProductBtn;
	
	private Button deleteProductBtn;
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public InnerOrderDetail4SingleshopDialog(Shell parentShell, TransLine transLine) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.transLine = transLine;
		this.serviceFactory = ServiceFactory.getInstance();
		this.transLineService = serviceFactory.getCftTransLineService();
		this.productService = serviceFactory.getCftProductService();
		this.staffInfoService = serviceFactory.getCftStaffInfoService();
		// A null transLine puts the dialog in add mode; it also decides whether initValues loads
		// any stored values.
		if (transLine == null) {
			msgTitle = "新增";
		} else {
			msgTitle = "修改";
		}
		
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("交易明细详情");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		
		Group baseInfoGroup = new Group(container, SWT.NONE);
		baseInfoGroup.setText("基础信息");
		baseInfoGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout baseInfoLayout = new GridLayout(4, false);
		baseInfoGroup.setLayout(baseInfoLayout);
		
		GridData baseInfoGD = new GridData(GridData.FILL_HORIZONTAL);
		
		Label saleTypeLable = new Label(baseInfoGroup, SWT.NONE);
		saleTypeLable.setText("消费方式");
		ComboItem[] saleTransTypeComboItem = ComboItemList.getSaleTransType();
		saleTransTypeCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, saleTransTypeComboItem, true);
		// Starts on the first item; in edit mode initValues may move it to the stored transaction
		// code.
		saleTransTypeCombo.select(0);
		saleTransTypeCombo.setLayoutData(baseInfoGD);
		
		//会员卡号
		Label cardNoLabel = new Label(baseInfoGroup, SWT.NONE);
		cardNoLabel.setText("卡号");
		scm = new SwipeCardModule(baseInfoGroup);
		scm.setLayoutData(baseInfoGD);
		
		Label orderStatusLabel = new Label(baseInfoGroup, SWT.NONE);
		orderStatusLabel.setText("交易状态");
		ComboItem[] transLineStatusComboItem = ComboItemList.getTransLineStatusOnlySuccessAndIng();
		orderStatusCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, transLineStatusComboItem, true);
		orderStatusCombo.select(0);
		orderStatusCombo.setLayoutData(baseInfoGD);
		
		Label selfStatusLabel = new Label(baseInfoGroup, SWT.NONE);
		selfStatusLabel.setText("配送状态");
		ComboItem[] orderSelfStatusItems = ComboItemList.getOrderSelfStatus4SingleShop();
		selfStatusCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, orderSelfStatusItems, true);
		selfStatusCombo.setLayoutData(baseInfoGD);
		// Self status starts on the second item, unlike the other combos, which start on the
		// first.
		selfStatusCombo.select(1);
		
		// The delivery panel shows only while order status is "9" and self status is "2"; the same
		// test sits in the order-status listener, so whichever combo changes, the panel is
		// re-evaluated.
		selfStatusCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (orderStatusCombo.getComboItem() != null && selfStatusCombo.getComboItem() != null
						&& "9".equals(orderStatusCombo.getComboItem().getValue())
						&& "2".equals(selfStatusCombo.getComboItem().getValue())) {
					showDeliveryInfoComp(true);
				} else {
					showDeliveryInfoComp(false);
				}
			}
		});
		
		orderStatusCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ComboItem item = orderStatusCombo.getComboItem();
				// Order status "0" pins self status to "3" and locks that combo; okPressed applies
				// the same rule when saving, so the stored value matches what the locked combo
				// shows.
				if (item != null && StringUtils.isNotEmpty(item.getValue()) && "0".equals(item.getValue())) {
					selfStatusCombo.setValue("3");
					selfStatusCombo.setEnabled(false);
				} else {
					selfStatusCombo.setEnabled(true);
				}
				
				if (orderStatusCombo.getComboItem() != null && selfStatusCombo.getComboItem() != null
						&& "9".equals(orderStatusCombo.getComboItem().getValue())
						&& "2".equals(selfStatusCombo.getComboItem().getValue())) {
					showDeliveryInfoComp(true);
				} else {
					showDeliveryInfoComp(false);
				}
			}
		});
		
		// Spans all four columns of the base group so it sits on its own row, and starts hidden
		// until showDeliveryInfoComp decides otherwise.
		deliveryInfoComp = new Composite(baseInfoGroup, SWT.NONE);
		GridData deliveryInfoCompGD = new GridData(GridData.FILL_HORIZONTAL);
		deliveryInfoCompGD.horizontalSpan = 4;
		deliveryInfoComp.setLayoutData(deliveryInfoCompGD);
		
		deliveryInfoComp.setLayout(new GridLayout(4, false));
		
		deliveryInfoComp.setVisible(false);		
		
			Label deliveryInfoLabel = new Label(deliveryInfoComp, SWT.NONE);
			deliveryInfoLabel.setText("配送信息");
			deliveryInfoText = new Text(deliveryInfoComp, SWT.BORDER);
			deliveryInfoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Label deliveryStaffLabel = new Label(deliveryInfoComp, SWT.NONE);
			deliveryStaffLabel.setText("配送员");
			deliveryStaffCombo = new CMCombo(deliveryInfoComp, SWT.READ_ONLY, ComboItemList.getStaffInfo(), false);
			
			// Without the staff plugin the staff label and combo are only hidden, so the combo
			// still exists and okPressed can read it safely.
			if (!CftBundleUtil.haveStaffPlugin()) {
				deliveryStaffLabel.setVisible(false);
				deliveryStaffCombo.setVisible(false);
			}
		
		
		Label transAmtLabel = new Label(baseInfoGroup, SWT.NONE);
		transAmtLabel.setText("交易金额");
		transAmtText = new Text(baseInfoGroup, SWT.BORDER);
		// Not editable because refreshTransInfo derives the amount from the table rows; okPressed
		// parses this text as the amount to store.
		transAmtText.setEditable(false);
		transAmtText.setLayoutData(baseInfoGD);
		
		Label transTimeLabel = new Label(baseInfoGroup, SWT.NONE);
		transTimeLabel.setText("交易时间");
		transTimeCombo = new DatePickerCombo(baseInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		transTimeCombo.setLayoutData(baseInfoGD);
		
		Group detailGroup = new Group(container, SWT.NONE);
		detailGroup.setText("消费明细");
		GridData detailGroupGD = new GridData(GridData.FILL_BOTH);
		detailGroupGD.heightHint = 250;
		detailGroup.setLayoutData(detailGroupGD);
		GridLayout detailGridLayout = new GridLayout(2, false);
		detailGroup.setLayout(detailGridLayout);
		
		chooseProductBtn = new CMButton(detailGroup, SWT.NONE);
		chooseProductBtn.setText("新增");
		chooseProductBtn.setLayoutData(new GridData());
		deleteProductBtn = new CMButton(detailGroup, SWT.NONE);
		deleteProductBtn.setText("删除");
		deleteProductBtn.setLayoutData(new GridData());
		
		// SWT.CHECK gives each row a check box, which the delete button reads through
		// CheckboxTableViewer.getCheckedElements.
		table = new Table(detailGroup, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer = new CheckboxTableViewer(table);
		
		table.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// Forces every row to a height of 20 pixels.
		table.addListener(SWT.MeasureItem, new Listener() {
            public void handleEvent(Event event) {
                // 表格高度
                event.height = 20;
            }
        });
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
		});
		
		GridData tableGD = new GridData(GridData.FILL_BOTH);
		tableGD.horizontalSpan = 2;
		tableGD.heightHint = 200;
		table.setLayoutData(tableGD);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		// Zero width hides the commodity id column, while the id at row index 1 stays available to
		// the cell modifier and okPressed.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "商品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "商品价格");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "购买数量");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "数量单位");
		
		tableViewer.setLabelProvider(new ArrayListTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider()); 
		
		// 设置可修改列明
		columnArray = new String[] {"全选", "ID", "商品名称", "商品价格", "购买数量", "数量单位"};
		
		// One editor slot per column, but only the quantity column (index 4) gets a text editor,
		// so no other column can be edited in place. The property names set from columnArray must
		// match the strings the cell modifier compares against.
		CellEditor[] editors = new CellEditor[table.getColumnCount()];  
        editors[4] = new TextCellEditor(table);  
		
		tableViewer.setColumnProperties(columnArray);  
        tableViewer.setCellEditors(editors);
        
     // 单元格的修改器  
        tableViewer.setCellModifier(new ICellModifier() {  
            public boolean canModify(Object element, String property) {  
               if (property.equals("购买数量")) {  
                   return true;  
               }  
               return false;  
            }  
            // Receives the row array itself and hands back the quantity string at index 4 as the
            // editor's starting text.
            public Object getValue(Object element, String property) {  
                String[] commArray = (String[]) element;
	    		   if(property.equals("购买数量")){  
	    		       return commArray[4];  
	    		   } 
	    		   return null;  
            }  
            // Unlike getValue, modify receives the TableItem, so the row array is fetched from its
            // data. An empty entry is ignored and changes nothing.
            public void modify(Object element, String property, Object value) {
            	if (property.equals("购买数量") && StringUtils.isNotEmpty(value.toString())) {
	            	TableItem tableItem = (TableItem) element;
	            	String[] saleDetail = (String[]) tableItem.getData();
	            	String modifyCommId = saleDetail[1];
	            	
	            	Commondity comm = productService.getCommById(modifyCommId);
	            	boolean canPoint = false;
	            	// Commodity flag "1" allows a fractional quantity for this product.
	            	if ("1".equals(comm.getUnitCanUsePoint())) {
	            		canPoint = true;
	            	}
	            	// With fractions allowed, a number with up to two decimals passes: "2", "2.5"
	            	// and "2.50" pass, "2.505" and ".5" fail. Otherwise only a positive integer
	            	// without a leading zero passes: "3" passes, "0" and "03" fail. A failing
	            	// value leaves the old quantity, but the table and total still refresh.
	            	boolean formatRight = (canPoint && value.toString().matches("^\\d+(\\.\\d{1,2})?$"))
	            				|| (!canPoint && value.toString().matches("^[1-9]\\d*$"));
	            	if (formatRight) {
	            		saleDetail[4] = value.toString();
	            	}
	            	
	            	tableItem.setData(saleDetail);  
	                tableViewer.refresh();
	                // Recomputes the transaction amount after every edit so the read-only amount
	                // field follows the quantities.
	                refreshTransInfo();
            	}
            	
            }
        });
		
		initValues();
		
		return container;
	}
	
	/**
	 * Runs at the end of createDialogArea once every widget exists; it wires both buttons and, in
	 * edit mode, loads the stored record into the form and the table.
	 */
	private void initValues() {
		transAmtText.setText("0");
		
		chooseProductBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// refreshTransInfo runs once open() returns, picking up any rows that
				// buildDataCallback added while the chooser was shown.
				openChooseCommDialog();
				refreshTransInfo();
			}
		});
		
		deleteProductBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				Object[] selectedRows = ctv.getCheckedElements();  
	            
				// Nothing checked means nothing to delete, so the user is told and the handler
				// stops before asking for confirmation.
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
					return;
				}
				
				if (!MsgDialog.openConfirm(deleteProductBtn.getShell(), "确认删除", "您确认要删除所选记录吗?")) {
					return;
				}
				
				try {
					// After the checked rows are removed from the viewer, the input list is
					// rebuilt from the data of the remaining TableItems, so getInput, read by
					// refreshTransInfo and okPressed, no longer holds the deleted rows.
					tableViewer.remove(selectedRows);
	            	
	            	TableItem[] itemArray = table.getItems();
	            	List<String[]> dataList = new ArrayList<String[]>();
	            	for (TableItem item : itemArray) {
			    		String[] row = (String[]) item.getData();
			    		dataList.add(row);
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
		
		if (transLine != null) {
			ComboItem[] saleTransTypeComboItem = ComboItemList.getSaleTransType();
			// The loop does not stop at the first match, so if several items share the stored
			// value the last one is selected; with no match the default selection stays.
			for (int i = 0; i < saleTransTypeComboItem.length; i++) {
				ComboItem item = saleTransTypeComboItem[i];
				if (item.getValue().equals(transLine.getTransCode())) {
					saleTransTypeCombo.select(i);
				}
			}
			
			scm.setText(transLine.getCardNum());
			
			ComboItem[] transLineStatusItems = ComboItemList.getTransLineStatusOnlySuccessAndIng();
			for (int i = 0; i < transLineStatusItems.length; i++) {
				ComboItem item = transLineStatusItems[i];
				if (item.getValue().equals(transLine.getStatus())) {
					orderStatusCombo.select(i);
				}
			}
			
			ComboItem[] orderSelfStatusItems = ComboItemList.getOrderSelfStatus4SingleShop();
			for (int i = 0; i < orderSelfStatusItems.length; i++) {
				ComboItem item = orderSelfStatusItems[i];
				if (item.getValue().equals(transLine.getSelfStatus())) {
					selfStatusCombo.select(i);
				}
			}
			
			// A null stored amount shows as "0", the same as in add mode.
			transAmtText.setText(transLine.getTransAmt() == null ? "0" : transLine.getTransAmt().toString());
			
			transTimeCombo.setText(DateUtil.getStringDateAsFormat(transLine.getTransTime(), "yyyy-MM-dd"));
			
			// Ids and counts are parallel ";"-separated lists in the form okPressed writes; split
			// drops the trailing empty piece, so "101;102;" yields two ids.
			String[] buyCommIds = transLine.getBuyCommId().split(";");
			String[] buyCommCounts = transLine.getBuyCommCount().split(";");
			List<String[]> tableData = new ArrayList<String[]>();
			
			// When the two lists differ in length no input is set, so the table stays empty and
			// okPressed will refuse to save until products are added.
			if (buyCommIds != null && buyCommIds.length > 0 && buyCommIds.length == buyCommCounts.length) {
				for (int i = 0; i < buyCommIds.length; i++) {
					String commId = buyCommIds[i];
					Commondity comm = productService.getCommById(commId);
					
					// Products the service no longer finds are left out, so their ids and counts
					// are not written back on the next save.
					if (comm != null) {
						String buyCount = buyCommCounts[i];
						tableData.add(new String[] {"", commId, comm.getName(), comm.getPrice().toString(),
								buyCount, comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName()});
					}
				}
				tableViewer.setInput(tableData); 
			}
			
			
			// The description field doubles as the delivery information text.
			deliveryInfoText.setText(transLine.getDesc() == null ? "" : transLine.getDesc());
			
			// The stored staff member is matched by id against the combo items only when the staff
			// plugin is present.
			if (CftBundleUtil.haveStaffPlugin() && transLine.getStaff() != null) {
				StaffInfo staff = transLine.getStaff();
				ComboItem[] staffItem = ComboItemList.getStaffInfo();
				for (int i = 0; i < staffItem.length; i++) {
					ComboItem item = staffItem[i];
					if (item.getValue().equals(staff.getId())) {
						deliveryStaffCombo.select(i);
					}
				}
			}
			
			// Applies the same status pair test as the two combo listeners, using the stored
			// values.
			if ("9".equals(transLine.getStatus()) && "2".equals(transLine.getSelfStatus())) {
				showDeliveryInfoComp(true);
			} else {
				showDeliveryInfoComp(false);
			}
		} else {
			showDeliveryInfoComp(false);
		}
	}
	
	/**
	 * Excluding the panel from the grid layout while hidden keeps it from leaving a blank gap;
	 * both the group and its container are laid out again so the dialog reflows.
	 */
	private void showDeliveryInfoComp(boolean isShow) {
		((GridData) deliveryInfoComp.getLayoutData()).exclude = !isShow;
		deliveryInfoComp.setVisible(isShow);
		deliveryInfoComp.getParent().layout();
		deliveryInfoComp.getParent().getParent().layout();
	}
	
	/**
	 * Passes this dialog as the BuildDataCallback, so the chooser reports the selected products
	 * through buildDataCallback.
	 */
	private void openChooseCommDialog() {
		CommonChooseProductDialog chooseDialog = new CommonChooseProductDialog(getShell(), this);
		chooseDialog.open();
	}
	
	/**
	 * Sums price times quantity over every row and shows the total; with no rows it shows "0".
	 * Example: rows "12.50" x "2" and "3.00" x "1" give 25.00 + 3.00 = "28.00".
	 */
	private void refreshTransInfo() {
		List<String[]> dataList = (List<String[]>) tableViewer.getInput();
		BigDecimal totalAmt = BigDecimal.ZERO;
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				String[] rowData = dataList.get(i);
				totalAmt = totalAmt.add(new BigDecimal(rowData[3]).multiply(new BigDecimal(rowData[4])));
			}
			transAmtText.setText(totalAmt.toString());
		} else {
			transAmtText.setText("0");
		}
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a single OK button labelled "完成" is created, which leads to okPressed.
		createButton(parent, IDialogConstants.OK_ID, "完成", true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Keeps the default width but fixes the starting height at 520 pixels.
		return new Point(super.getInitialSize().x, 520);
	}

	/**
	 * Receives the products picked in the chooser. Each product either raises the quantity of an
	 * existing row with the same id by one ("2" becomes "3", "1.5" becomes "2.5") or is appended
	 * with quantity "1". When the input exists, nowDataList and resultList are the same list, so
	 * rows change in place and a product repeated later in commList finds the row appended for it
	 * earlier. With no input, each repeat gets its own row. The amount is not recomputed here.
	 */
	@Override
	public void buildDataCallback(int type, Object obj) {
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
						nowData[4] = (new BigDecimal(nowData[4]).add(BigDecimal.ONE)).toString();
						resultList.set(i, nowData);
					}
				}
			}
			
			if (!haveSale) {
				resultList.add(new String[] {"", commId, comm.getName(), comm.getPrice().toString(),
							"1", comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName()});
			}
		}
		
		tableViewer.setInput(resultList); 
		tableViewer.refresh();
	}
	
	/**
	 * Checks the fields in order and stops at the first failure with a warning, moving focus to
	 * that field where one exists and returning so the dialog stays open.
	 */
	@Override
	protected void okPressed() {
		if (transLine == null) {
			transLine = new TransLine();
		}
		
		ComboItem saleTransTypeComboItem = saleTransTypeCombo.getComboItem();
		if (saleTransTypeComboItem == null || StringUtils.isEmpty(saleTransTypeComboItem.getValue())) {
			MsgDialog.openWarning(null, "消费交易" + msgTitle, "请选择消费方式!");
			saleTransTypeCombo.setFocus();
			return;
		}
		
		//会员消费判断会员卡号为空
		if ((CftMessageType.SALE.getTypeCode().equals(saleTransTypeComboItem.getValue())
				|| CftMessageType.REWARDS_SALE.getTypeCode().equals(saleTransTypeComboItem.getValue()))
				&& StringUtils.isEmpty(scm.getText())) {
			// A card number is required only for the SALE and REWARDS_SALE transaction types.
			MsgDialog.openWarning(null, "消费交易" + msgTitle, "请填写消费卡号!");
			scm.setFocus();
			return;
		}
		
		ComboItem orderStatusComboItem = orderStatusCombo.getComboItem();
		if (orderStatusComboItem == null || StringUtils.isEmpty(orderStatusComboItem.getValue())) {
			MsgDialog.openWarning(null, "消费交易" + msgTitle, "请选择交易状态!");
			orderStatusCombo.setFocus();
			return;
		}
		
		ComboItem selfStatusComboItem = selfStatusCombo.getComboItem();
		if (selfStatusComboItem == null || StringUtils.isEmpty(selfStatusComboItem.getValue())) {
			MsgDialog.openWarning(null, "消费交易" + msgTitle, "请选择配送状态!");
			selfStatusCombo.setFocus();
			return;
		}
		
		String transTime = transTimeCombo.getText();
		if (StringUtils.isEmpty(transTime)) {
			MsgDialog.openWarning(null, "消费交易" + msgTitle, "请选择消费时间!");
			return;
		}
		
		List<String[]> commList = (List<String[]>) tableViewer.getInput();
		if (commList == null || commList.size() == 0) {
			MsgDialog.openWarning(null, "消费交易" + msgTitle, "消费商品不能为空!");
			return;
		}
		
		// Ids and quantities are each joined with a trailing ";": rows 101 with quantity 2 and 102
		// with 1.5 give "101;102;" and "2;1.5;", the form initValues splits back apart.
		String newBuyCommId = "";
		String newBuyCommCount = "";
		
		for (String[] commData : commList) {
			newBuyCommId += commData[1] + ";";
			newBuyCommCount += commData[4] + ";";
		}
		
		transLine.setTransCode(saleTransTypeComboItem.getValue());
		transLine.setCardNum(scm.getText());
		transLine.setBuyCommId(newBuyCommId);
		transLine.setBuyCommCount(newBuyCommCount);
		// Amount, paid amount and original price all come from the displayed total; inOrOut "0"
		// and the inner order source are fixed for every line saved here, and the operator comes
		// from the global session.
		transLine.setTransAmt(new BigDecimal(transAmtText.getText()));
		transLine.setHavePayAmt(new BigDecimal(transAmtText.getText()));
		transLine.setOrgPrice(transLine.getTransAmt());
		transLine.setInOrOut("0");
		transLine.setOrderSource(CftOrderSource.inner.getTypeCode());
		transLine.setTransTime(DateUtil.getDateFromStringDate(transTime, "yyyy-MM-dd"));
		transLine.setOperator(Global.getInstance().getCurrentOperator());
		transLine.setStatus(orderStatusCombo.getComboItem().getValue());
		transLine.setDesc(deliveryInfoText.getText());
		
		// Staff is replaced only when one is selected, so an edited record keeps its existing
		// staff otherwise.
		if (deliveryStaffCombo.getComboItem() != null 
				&& StringUtils.isNotEmpty(deliveryStaffCombo.getComboItem().getValue())) {
			String staffId = deliveryStaffCombo.getComboItem().getValue();
			StaffInfo staff = staffInfoService.getStaffInfoById(staffId);
			transLine.setStaff(staff);
		}
		
		// Mirrors the order-status listener: status "0" always stores self status "3", whatever
		// the combo shows.
		if ("0".equals(transLine.getStatus())) {
			transLine.setSelfStatus("3");
		} else {
			transLine.setSelfStatus(selfStatusCombo.getComboItem().getValue());
		}
		
		// The line is saved before super.okPressed closes the dialog with the OK return code.
		transLineService.updateTransLine(transLine);
		super.okPressed();
	}
	
}
