/*
 * Shows cash transaction records for the CftMessageType.CASHSALE code: a query and statistics
 * panel on the left and a checkable table on the right. initQuery builds a filter map from the
 * inputs and stores it in the inherited obj field. fillOther later reads that same map to fill the
 * totals, and asks the service again for each status when no status is chosen. Double-clicking a
 * row, or choosing the popup "查看" item, opens the selected TransLine in TransLineDialog with the
 * third argument true. initNew and initModify pass false instead.
 */
package com.veldanex.transactiondetail.view;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftCashTransLineService;
import com.veldanex.transactiondetail.dialog.TransLineDialog;
import com.veldanex.transactiondetail.provider.CashTransLineTableLabelProvider;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

public class CashTransLineView extends CMViewPart {
	
	/**
	 * Lower bound of the amount filter. Its raw text goes into the query map under tranAmtStart
	 * only when non-empty, and no number check is made here.
	 */
	private Text queryTranAmtStartText;
	/**
	 * Upper bound of the amount filter, sent as tranAmtEnd under the same non-empty rule.
	 */
	private Text queryTranAmtEndText;
	/** 交易状态 */
	private CMCombo queryStatusCombo;
	
	/**
	 * Statistics value labels are written only by fillOther. This one holds the row count for the
	 * current filter, and the next three hold the per-status counts derived from it or queried
	 * separately.
	 */
	private Label transCountValueLabel;
	private Label okTransCountValueLabel;
	private Label failTransCountValueLabel;
	private Label voidTransCountValueLabel;
	/**
	 * Sum labels; each shows "0" when the service returns a null sum.
	 */
	private Label transAmtCountValueLabel;
	private Label orgPriceValueLabel;
	
	/**
	 * Popup menu attached to the table; it holds the single view item.
	 */
	private Menu rightMouseMenu;
	
	public CashTransLineView() {
		// The inherited service is set before any widget exists. fillOther casts it to
		// CftCashTransLineService, so the factory must keep returning that type.
		cftBaseService = serviceFactory.getCashTransLineService();
	}
	
	/**
	 * 创建界面
	 */
	public void createComposite(Composite parent) {
		composite = new CMComposite(parent, SWT.CENTER, true);
		// Two columns: the left panel is fixed at a 250-pixel width hint, and the table takes the
		// remaining space in the second column.
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));   
		
		// 左列
		Composite dataCom = new CMComposite(composite, SWT.NONE, true);
		GridLayout data_GridLayout = new GridLayout();
		data_GridLayout.numColumns = 1;
		dataCom.setLayout(data_GridLayout);
		GridData compGd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.FILL_VERTICAL);
		compGd.widthHint = 250;
		dataCom.setLayoutData(compGd);
		
		/** 条件查询 */
		Group queryGroup = new Group(dataCom, SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		// Three columns make each row fit: the status label plus a combo spanning two, then the
		// amount label spanning all three, then start text, " - " separator and end text.
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(gridData);
		
		// 交易状态
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 2;
		Label queryStatusLabel = new Label(queryGroup, SWT.NONE);
		queryStatusLabel.setText("交易状态");
		ComboItem[] transLineStatusItems = ComboItemList.getTransLineStatus();
		queryStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY, transLineStatusItems, true);
		// The first status item is selected at start. initQuery adds a status filter only when the
		// chosen item's value is non-empty, so an empty-valued first item means no status filter.
		queryStatusCombo.select(0);
		queryStatusCombo.setLayoutData(queryGroupGridData);
		
		// 交易金额区间
		queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 3;
		Label queryTranAmtLabel = new Label(queryGroup, SWT.NONE);
		queryTranAmtLabel.setText("交易金额区间");
		queryTranAmtLabel.setLayoutData(queryGroupGridData);
		queryTranAmtStartText = new Text(queryGroup, SWT.BORDER);
		Label tranAmtSeparatorLabel = new Label(queryGroup, SWT.NONE);
		tranAmtSeparatorLabel.setText(" - ");
		queryTranAmtEndText = new Text(queryGroup, SWT.BORDER);
		
		// Assigned to the inherited queryBtn field; no listener for it is added in this class.
		queryBtn = new CMButton(queryGroup, SWT.NONE, "查询");
		
		// 统计查询
		Group statisGroup = new Group(dataCom, SWT.NONE);
		statisGroup.setText("统计明细：");
		GridLayout statisGridLayout = new GridLayout();
		// Two columns pair each caption with the value label after it.
		statisGridLayout.numColumns = 2;
		statisGroup.setLayout(statisGridLayout);
		statisGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label transCountLabel = new Label(statisGroup, SWT.NONE);
		transCountLabel.setText("总交易个数：");
		GridData valueGd = new GridData(GridData.FILL_HORIZONTAL);
		transCountValueLabel = new Label(statisGroup, SWT.NONE);
		transCountValueLabel.setLayoutData(valueGd);
		
		Label okTransCountLabel = new Label(statisGroup, SWT.NONE);
		okTransCountLabel.setText("成功交易个数：");
		okTransCountValueLabel = new Label(statisGroup, SWT.NONE);
		okTransCountValueLabel.setLayoutData(valueGd);
		
		Label failTransCountLabel = new Label(statisGroup, SWT.NONE);
		failTransCountLabel.setText("失败交易个数：");
		failTransCountValueLabel = new Label(statisGroup, SWT.NONE);
		failTransCountValueLabel.setLayoutData(valueGd);
		
		Label voidTransCountLabel = new Label(statisGroup, SWT.NONE);
		voidTransCountLabel.setText("撤销交易个数：");
		voidTransCountValueLabel = new Label(statisGroup, SWT.NONE);
		voidTransCountValueLabel.setLayoutData(valueGd);
		
		Label transAmtCountLabel = new Label(statisGroup, SWT.NONE);
		transAmtCountLabel.setText("交易金额总和：");
		transAmtCountValueLabel = new Label(statisGroup, SWT.NONE);
		transAmtCountValueLabel.setLayoutData(valueGd);
		
		Label orgPriceLabel = new Label(statisGroup, SWT.NONE);
		orgPriceLabel.setText("原价格总和：");
		orgPriceValueLabel = new Label(statisGroup, SWT.NONE);
		orgPriceValueLabel.setLayoutData(valueGd);
		
		// 右列 table
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));  
		
		// 第一列：checkbox
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, 
				"全选");
		// 第二列：id
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, 
				"ID");
		// 第三列：交易账号
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, 
				"交易账号", po, "t.cardNum", this);
		// 第四列：交易名称
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, 
				"交易名称", po, "transCode", this);
		// 第五列：交易金额
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, 
				"交易金额", po, "t.transAmt", this);
		// 第六列：原价格
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, 
				"原价格", po, "t.orgPrice", this);
		// 第七列：交易时间
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, 
				"交易时间", po, "t.transTime", this);
		// 第八列：交易状态
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, 
				"交易状态", po, "t.status", this);
		// 第九列：操作员
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, 
				"操作员", po, "t.operator", this);
		
		// Rows in this view are plain TransLine objects, which is the type every cast in this
		// class assumes.
		tableViewer.setLabelProvider(new CashTransLineTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		
		// 添加监听器
		buildTableListener();
		// 创建右键菜单
		createMenu();
	}
	
	/**
	 * 添加自定义监听器
	 */
	private void buildTableListener() {
		// 双击时查看原始记录
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			public void mouseDoubleClick(MouseEvent e) {
				// The rows here are TransLine objects, unlike ChargeLineView where each row is an
				// array. getSelectionIndex is -1 when nothing is selected, and then no row is found.
				TransLine transLine = (TransLine) tableViewer.getElementAt(table.getSelectionIndex());
				// 未选中任何行
				if (transLine == null) {
					return;
				}
				// The third argument is true on both view paths (double-click and menu) and false
				// in initNew and initModify.
				TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, true);
				transLineDialog.open();
			}
		});
	}
	
	/**
	 * 右键菜单处理
	 */
	private void createMenu() {
		// 菜单域
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		// setMenu makes this popup appear on a right-click anywhere over the table.
		table.setMenu(rightMouseMenu);
		// 查看原始记录
		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Uses the same lookup and null guard as the double-click handler, so both open
				// the same record.
				TransLine transLine = (TransLine) tableViewer.getElementAt(table.getSelectionIndex());
				// 未选中任何行
				if (transLine == null) {
					return;
				}
				TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, true);
				transLineDialog.open();
			}
		});
	}
	
	protected void initNew() {
		// Opens the dialog with no record and the third argument false.
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), null, false);
		transLineDialog.open();
	}
	
	protected void initModify(Object[] selectedRows) {
		// Only the first selected row is edited; any further selected rows are ignored.
		TransLine transLine = (TransLine) selectedRows[0];
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, false);
		transLineDialog.open();
	}
	
	protected void initQuery() {
		Map<String, String> queryMap = new HashMap<String, String>();
		// Every query is limited to the CASHSALE type code, whatever else is entered.
		queryMap.put("transCode", CftMessageType.CASHSALE.getTypeCode());
		String tranAmtStart = queryTranAmtStartText.getText();
		// Blank fields are left out rather than sent empty. For example, start "100" with a blank
		// end gives {transCode, tranAmtStart=100}.
		if (StringUtils.isNotEmpty(tranAmtStart)) {
			queryMap.put("tranAmtStart", tranAmtStart);
		}
		String tranAmtEnd = queryTranAmtEndText.getText();
		if (StringUtils.isNotEmpty(tranAmtEnd)) {
			queryMap.put("tranAmtEnd", tranAmtEnd);
		}
		String status = queryStatusCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(status)) {
			queryMap.put("status", status);
		}
		
		// The map lives in the inherited obj field, where fillOther reads it back and temporarily
		// changes it.
		obj = queryMap;
	}
	
	protected String initDelete(Object[] selectedRows) {
		// Each row is removed through the service first, and only then from the viewer. If a
		// remove call throws, the rows already handled are gone from both and the rest stay.
		for (int i=0; i<selectedRows.length; i++) {
			TransLine transLine = (TransLine) selectedRows[i];
			cftBaseService.remove(transLine);
			tableViewer.remove(transLine);
		}
		return "删除成功！";
	}
	
	@SuppressWarnings("unchecked")
	protected void fillOther() {
		// 统计
		List list = ((CftCashTransLineService) cftBaseService).getSumArray(obj);
		// When the list is null or does not hold exactly one entry, the labels keep their previous
		// text.
		if (list != null && list.size() == 1) {
			Object[] objArray = (Object[]) list.get(0);
			transCountValueLabel.setText(objArray[0].toString());
			transAmtCountValueLabel.setText(objArray[1] != null ? objArray[1].toString() : "0");
			orgPriceValueLabel.setText(objArray[2] != null ? objArray[2].toString() : "0");
		}
		// 查询条件中的交易状态
		Map<String, String> queryMap = (Map) obj;
		String status = queryMap.get("status");
		// With no status filter, the same map is queried three more times with status "0", "1" and
		// "3". The count of each query goes to the success, failure and void label respectively.
		if (StringUtils.isEmpty(status)) {
			// 分别查询成功交易、失败交易、撤销交易个数
			queryMap.put("status", "0");
			obj = queryMap;
			list = ((CftCashTransLineService) cftBaseService).getSumArray(obj);
			okTransCountValueLabel.setText(((Object[]) list.get(0))[0].toString());
			
			queryMap.put("status", "1");
			obj = queryMap;
			list = ((CftCashTransLineService) cftBaseService).getSumArray(obj);
			failTransCountValueLabel.setText(((Object[]) list.get(0))[0].toString());
			
			queryMap.put("status", "3");
			obj = queryMap;
			list = ((CftCashTransLineService) cftBaseService).getSumArray(obj);
			voidTransCountValueLabel.setText(((Object[]) list.get(0))[0].toString());
			// Puts back the status value read before the three queries, so the map left in obj no
			// longer carries "3".
			queryMap.put("status", status);
			obj = queryMap;
		} else {
			// With a status filter, only one bucket can match. All three are reset to "0" and the
			// matching one copies the total; for example, status "1" with a total of 12 shows 0,
			// 12, 0.
			okTransCountValueLabel.setText("0");
			failTransCountValueLabel.setText("0");
			voidTransCountValueLabel.setText("0");
			if ("0".equals(status)) {
				okTransCountValueLabel.setText(transCountValueLabel.getText());
			}
			if ("1".equals(status)) {
				failTransCountValueLabel.setText(transCountValueLabel.getText());
			}
			if ("3".equals(status)) {
				voidTransCountValueLabel.setText(transCountValueLabel.getText());
			}
		}
	}


}
