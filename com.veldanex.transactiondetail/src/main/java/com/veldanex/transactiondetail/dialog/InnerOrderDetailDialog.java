/*
 * Shows, creates or edits an internal-source sales transaction (TransLine) together with its
 * purchased items. Each table row is a String array of blank check cell, commodity id, name,
 * price, buy count and unit. The viewer's input list is the state that is shared by adding rows
 * through CommonChooseProductDialog (which calls back buildDataCallback), deleting checked rows,
 * editing the buy count and recomputing the total in refreshTransInfo. On OK the rows are joined
 * into semicolon-separated id and count strings, written into the TransLine and saved through the
 * transaction-line service. In view mode the date picker is disabled, the add and delete buttons
 * are hidden and OK closes without saving.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.Global;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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
 * Implements BuildDataCallback so the product chooser opened from this dialog can hand the chosen
 * commodities back to it.
 */
public class InnerOrderDetailDialog extends CMDialog implements BuildDataCallback {

	/**
	 * Null means a new transaction; okPressed then creates the object before filling it.
	 */
	private TransLine transLine;

	private boolean isView;

	/**
	 * Holds the suffix for warning titles: "新增" when no transaction was passed in, "修改" otherwise.
	 */
	private String msgTitle;

	private ServiceFactory serviceFactory;
	private CftTransLineService transLineService;
	private CftProductService productService;

	/*
	 * 基础信息组
	 */
	private Text orderSourceText;

	/**
	 * Holds the running total as text; okPressed parses it back into BigDecimal for the amount
	 * fields.
	 */
	private Text transAmtText;

	private DatePickerCombo transTimeCombo;

	private Text transStatusText;// 状态

	/*
	 * 明细信息组
	 */
	private TableViewer tableViewer;
	private Table table;
	/**
	 * Column property names for the cell modifier; index 4, "购买数量", is the only editable property.
	 */
	private String[] columnArray;

	private Button chooseProductBtn;

	private Button deleteProductBtn;

	public InnerOrderDetailDialog(Shell shell, TransLine trans, boolean isView) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		this.transLine = trans;
		this.isView = isView;

		serviceFactory = ServiceFactory.getInstance();
		transLineService = serviceFactory.getCftTransLineService();
		productService = serviceFactory.getCftProductService();

		if (trans == null) {
			msgTitle = "新增";
		} else {
			msgTitle = "修改";
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("交易明细详情");

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);

		// 基础信息
		Group baseInfoGroup = new Group(container, SWT.NONE);
		baseInfoGroup.setText("基础信息");
		baseInfoGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout baseInfoLayout = new GridLayout(4, false);
		baseInfoGroup.setLayout(baseInfoLayout);
		// A single GridData instance is shared by both read-only text fields of the first row.
		GridData baseInfoGD = new GridData(GridData.FILL_HORIZONTAL);

		/*
		 * 第一行
		 */
		// 订单来源
		Label orderSourceLabel = new Label(baseInfoGroup, SWT.NONE);
		orderSourceLabel.setText("订单来源");
		orderSourceText = new Text(baseInfoGroup, SWT.BORDER);
		orderSourceText.setEditable(false);
		orderSourceText.setLayoutData(baseInfoGD);
		// 交易金额
		Label transAmtLabel = new Label(baseInfoGroup, SWT.NONE);
		transAmtLabel.setText("交易金额");
		transAmtText = new Text(baseInfoGroup, SWT.BORDER);
		transAmtText.setEditable(false);
		transAmtText.setLayoutData(baseInfoGD);

		/*
		 * 第二行
		 */

		// 交易时间
		Label transTimeLabel = new Label(baseInfoGroup, SWT.NONE);
		transTimeLabel.setText("交易时间");
		// The date text uses the yyyy-MM-dd format; initValues writes it and okPressed parses it
		// the same way.
		transTimeCombo = new DatePickerCombo(baseInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		transTimeCombo.setEnabled(!isView);
		GridData transTimeGD = new GridData(GridData.FILL_HORIZONTAL);
		transTimeGD.horizontalSpan = 3;
		transTimeCombo.setLayoutData(transTimeGD);

		/*
		 * 明细信息组
		 */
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
		chooseProductBtn.setVisible(!isView);

		deleteProductBtn = new CMButton(detailGroup, SWT.NONE);
		deleteProductBtn.setText("删除");
		deleteProductBtn.setLayoutData(new GridData());
		deleteProductBtn.setVisible(!isView);

		table = new Table(detailGroup, SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		// The viewer is a CheckboxTableViewer over the SWT.CHECK table; the delete handler casts
		// tableViewer back to this type to read the checked rows.
		tableViewer = new CheckboxTableViewer(table);

		table.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				// Every row is measured at a fixed 20 pixels high.
				event.height = 20; // 设置行高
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
		// create TableColumns
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "商品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "商品价格");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "购买数量");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "数量单位");

		tableViewer.setLabelProvider(new ArrayListTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		columnArray = new String[] { "全选", "ID", "商品名称", "商品价格", "购买数量", "数量单位" };

		// 使单元格可编辑 Create the cell editors
		CellEditor[] editors = new CellEditor[table.getColumnCount()];

		// Column 4 : buy count (Text Field)
		editors[4] = new TextCellEditor(table);
		tableViewer.setColumnProperties(columnArray);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				if (property.equals("购买数量")) {
					return true;
				} else {
					return false;
				}
			}

			public Object getValue(Object element, String property) {
				String[] commArray = (String[]) element;
				if (property.equals("购买数量")) {
					// The element here is the row String[]; the editor starts from the count
					// string at index 4.
					return commArray[4];
				} else {
					return null;
				}
			}

			public void modify(Object element, String property, Object value) {

				// JFace passes the TableItem rather than the row to modify, hence the cast and
				// getData. An empty entry is ignored.
				if (property.equals(columnArray[4]) && StringUtils.isNotEmpty(value.toString())) {

					TableItem tableItem = (TableItem) element;
					String[] saleDetail = (String[]) tableItem.getData();

					String modifyCommId = saleDetail[1];
					Commondity comm = productService.getCommById(modifyCommId);
					boolean canPoint = false;
					// A unit flag of "1" allows decimal counts for this commodity.
					if ("1".equals(comm.getUnitCanUsePoint())) {
						canPoint = true;
					}

					// With decimals allowed, "2.5" or "3" match but "2.555" does not. Otherwise
					// only positive integers without a leading zero match, so "3" is accepted and
					// "0" or "03" are rejected. A rejected value keeps the old count, but the
					// refresh and total update still run.
					boolean formatRight = (canPoint && value.toString().matches("^\\d+(\\.\\d{1,2})?$"))
							|| (!canPoint && value.toString().matches("^[1-9]\\d*$"));

					if (formatRight) {
						saleDetail[4] = value.toString();
					}

					tableItem.setData(saleDetail);
					tableViewer.refresh();
					refreshTransInfo();
				}
			}
		});

		initValues();

		return container;

	}

	private void initValues() {

		orderSourceText.setText(CftOrderSource.getOrderSourceByCode(CftOrderSource.inner.getTypeCode()));
		transAmtText.setText("0");

		chooseProductBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {

				openChooseCommDialog();

				// Recomputes the total once the chooser's open() call returns.
				refreshTransInfo();

			}
		});

		deleteProductBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				CheckboxTableViewer ctv = (CheckboxTableViewer) tableViewer;
				Object[] selectedRows = ctv.getCheckedElements();
				// With nothing checked, the user is told so and no confirmation is asked.
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
					return;
				}

				if (!MsgDialog.openConfirm(deleteProductBtn.getShell(), "确认删除", "您确认要删除所选记录吗?"))
					return;

				try {
					// After removing the checked rows from the viewer, the input is rebuilt from
					// the remaining table items. This keeps the list that refreshTransInfo and
					// okPressed read in step with what is shown.
					tableViewer.remove(selectedRows);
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

		if (transLine != null) {
			transAmtText.setText(transLine.getTransAmt() != null ? transLine.getTransAmt().toString() : "0");

			transTimeCombo.setText(DateUtil.getStringDateAsFormat(transLine.getTransTime(), "yyyy-MM-dd"));

			// Ids and counts are stored in matching order, for example "a;b;" and "2;1;". split
			// drops the trailing empty piece, so each gives two entries.
			String[] buyCommIds = transLine.getBuyCommId().split(";");
			String[] buyCommCounts = transLine.getBuyCommCount().split(";");

			List<String[]> tableData = new ArrayList<String[]>();

			// Rows are loaded only when both arrays have the same length, and commodities the
			// service does not find are skipped. The stored amount shown above is not recomputed
			// from these rows.
			if (buyCommIds != null && buyCommIds.length > 0 && buyCommIds.length == buyCommCounts.length) {
				for (int i = 0; i < buyCommIds.length; i++) {
					String commId = buyCommIds[i];
					Commondity comm = productService.getCommById(commId);
					if (comm != null) {
						String buyCount = buyCommCounts[i];

						// The unit falls back to "个" when the commodity has none.
						tableData.add(new String[] { "", commId, comm.getName(), comm.getPrice().toString(), buyCount,
								comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName() });
					}
				}

				tableViewer.setInput(tableData);
			}
		}
	}

	private void openChooseCommDialog() {
		CommonChooseProductDialog chooseDialog = new CommonChooseProductDialog(getShell(), this);
		chooseDialog.open();
	}

	private void refreshTransInfo() {
		// The total is the sum of price times count over the input rows. For example, rows 12.50×2
		// and 3×1 give 25.00 + 3 = 28.00. With no rows the field shows 0.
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

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "完成", true);

	}

	@Override
	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	@Override
	public void buildDataCallback(int type, Object obj) {
		// obj is expected to be the chooser's List of Commondity.
		List<Commondity> commList = (List<Commondity>) obj;

		List<String[]> nowDataList = (List<String[]>) tableViewer.getInput();
		// Both variables refer to the same input list object, so set(i, nowData) and add write
		// into the list the viewer already holds. When the input was null, nowDataList stays null
		// for the whole loop, and a commodity chosen twice in one callback yields two rows;
		// otherwise the second occurrence increments the row the first added.
		List<String[]> resultList = (List<String[]>) tableViewer.getInput();

		if (resultList == null) {
			resultList = new ArrayList<String[]>();
		}

		for (Commondity comm : commList) {
			String commId = comm.getId();

			boolean haveSale = false;

			// 检查是否已有产品出现在列表中
			if (nowDataList != null && nowDataList.size() > 0) {
				for (int i = 0; i < nowDataList.size(); i++) {

					String[] nowData = nowDataList.get(i);

					if (nowData[1].equals(commId)) {
						haveSale = true;

						// 在已有产品上再次选购
						nowData[4] = new BigDecimal(nowData[4]).add(BigDecimal.ONE).toString();
						resultList.set(i, nowData);
					}
				}
			}

			// 如果尚未有该商品销售明细记录
			if (!haveSale) {
				// New rows start with a count of "1".
				resultList.add(new String[] { "", commId, comm.getName(), comm.getPrice().toString(), "1",
						comm.getCommondityUnit() == null ? "个" : comm.getCommondityUnit().getName() });
			}

		}

		tableViewer.setInput(resultList);
		tableViewer.refresh();

	}

	@Override
	protected void okPressed() {

		// 查看详情,不做处理
		if (isView) {
			super.okPressed();
			return;
		}

		if (transLine == null) {
			transLine = new TransLine();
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

		// Ids and counts are joined with a trailing semicolon, for example "a;b;" and "2;1;",
		// which is the format initValues splits on load.
		String newBuyCommId = "";
		String newBuyCommCount = "";

		for (String[] commData : commList) {
			newBuyCommId += commData[1] + ";";
			newBuyCommCount += commData[4] + ";";
		}

		transLine.setTransCode(CftMessageType.CASHSALE.getTypeCode());
		transLine.setBuyCommId(newBuyCommId);
		transLine.setBuyCommCount(newBuyCommCount);
		// The transaction amount and the paid amount both come from the displayed total, and the
		// original price copies that amount.
		transLine.setTransAmt(new BigDecimal(transAmtText.getText()));
		transLine.setHavePayAmt(new BigDecimal(transAmtText.getText()));
		transLine.setOrgPrice(transLine.getTransAmt());
		transLine.setStatus("0");
		transLine.setInOrOut("0");
		transLine.setOrderSource(CftOrderSource.inner.getTypeCode());
		transLine.setTransTime(DateUtil.getDateFromStringDate(transTime, "yyyy-MM-dd"));
		transLine.setOperator(Global.getInstance().getCurrentOperator());

		// The same update call is used for both new and existing transactions; the dialog closes
		// only after it returns.
		transLineService.updateTransLine(transLine);

		super.okPressed();
	}

}
