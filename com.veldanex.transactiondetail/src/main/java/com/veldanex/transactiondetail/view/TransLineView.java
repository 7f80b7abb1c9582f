/*
 * Shows card sale transaction lines: a left panel of query filters and summary statistics sits
 * beside a checkable, multi-select table of rows. initQuery turns the filter widgets into a string
 * map and stores it in the inherited obj field. fillOther passes that same map to the
 * transaction-line service to fill the statistics labels, and briefly rewrites its status entry to
 * count successful, failed and voided lines. Each table element is an Object[] with the TransLine
 * at index 0. Double-click and the context menu open that line in TransLineDialog, while the new,
 * modify and delete hooks act on it through the dialog or the service.
 */
package com.veldanex.transactiondetail.view;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.CardContentProposalProvider;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.transactiondetail.dialog.TransLineDialog;
import com.veldanex.transactiondetail.provider.ContentProvider;
import com.veldanex.transactiondetail.provider.TransLineTableLabelProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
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

/**
 * The inherited cftBaseService, composite, table, tableViewer, po and obj are shared by every
 * method here; obj carries the query map from initQuery to fillOther.
 */
public class TransLineView extends CMViewPart {

	/**
	 * Card number filter: buildAutoCompleteField gives it proposals, and initQuery sends it as
	 * cardNum only when it is non-empty.
	 */
	private Text queryNameTxt;

	//交易金额区间查询
	private Text queryTranAmtStartText;
	/**
	 * The amount bounds are read as text, and initQuery applies them only when both are filled,
	 * both parse as doubles and the start is not above the end.
	 */
	private Text queryTranAmtEndText;
	
	/**
	 * The selected item's value becomes the status filter; an empty value sends no status, which
	 * makes fillOther count each status separately.
	 */
	private CMCombo queryStatusCombo;//交易状态
	
	//积分区间查询
	private Text queryAcquireRewardsStart;
	/**
	 * Both reward bounds must be filled and must parse as ints, so a value such as 1.5 is
	 * rejected.
	 */
	private Text queryAcquireRewardsEnd;
	
	//统计数字
	private Label transCountValueLabel;
	/**
	 * The success, failure and void counts come from per-status count queries when no status is
	 * chosen, and otherwise from the total count.
	 */
	private Label okTransCountValueLabel;
	private Label failTransCountValueLabel;
	private Label voidTransCountValueLabel;
	/**
	 * The sum labels show the second to fourth values of the service's single sum row, or 0 when a
	 * value is null.
	 */
	private Label transAmtCountValueLabel;
	private Label orgPriceValueLabel;
	private Label acquireRewardsValueLabel;
	
	/**
	 * Both pickers start at today's date, so a query on a fresh view filters to today unless the
	 * user changes them.
	 */
	private DatePickerCombo startDateTxt;
	private DatePickerCombo endDateTxt;
	
	/**
	 * Popup menu attached to the table and built in createMenu.
	 */
	private Menu rightMouseMenu;

	/**
	 * fillOther casts cftBaseService to CftTransLineService, which relies on this assignment.
	 */
	public TransLineView() {
		cftBaseService = serviceFactory.getCftTransLineService();
	}

	/**
	 * Builds a two-column layout: a left column 250 pixels wide holding the query and statistics
	 * groups, and the table filling the rest; the listeners and menu are added last because they
	 * need the table.
	 */
	public void createComposite(Composite parent) {
		composite = new CMComposite(parent, SWT.CENTER, true);
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite dataCom = new CMComposite(composite, SWT.NONE,
				true);
		GridLayout data_GridLayout = new GridLayout();
		data_GridLayout.numColumns = 1;
		dataCom.setLayout(data_GridLayout);
		GridData compGd = new GridData(GridData.FILL_VERTICAL);
		compGd.widthHint = 250;
		dataCom.setLayoutData(compGd);

		// 查询条件面板
		Group queryGroup = new Group(dataCom, SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 310;
		queryGroup.setLayoutData(gridData);

		// The card-number text and the status combo take this GridData and a copy, and each spans
		// two of the three query columns. Later rows get a new instance because they span all
		// three.
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 2;

		// 交易卡号
		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("交易卡号");
		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(queryGroupGridData);
		buildAutoCompleteField(queryNameTxt,null);

		// 状态下拉框
		Label queryStatusLabel = new Label(queryGroup, SWT.NONE);
		queryStatusLabel.setText("交易状态");
		ComboItem[] transLineStatusItems = ComboItemList.getTransLineStatus();
		queryStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY,
				transLineStatusItems, true);
		// Selecting index 0 gives the combo a defined item, so getComboItem in initQuery has a
		// value even before the user picks one.
		queryStatusCombo.select(0);
		queryStatusCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		
		//交易金额区间
		queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		// The range label spans the whole row, so the start text, the separator and the end text
		// share the next row of three cells.
		queryGroupGridData.horizontalSpan = 3;
		Label queryTranAmtLabel = new Label(queryGroup, SWT.NONE);
		queryTranAmtLabel.setText("交易金额区间");
		queryTranAmtLabel.setLayoutData(queryGroupGridData);
		queryTranAmtStartText = new Text(queryGroup, SWT.BORDER);
		Label tranAmtSeparatorLabel = new Label(queryGroup, SWT.NONE);
		tranAmtSeparatorLabel.setText(" - ");
		queryTranAmtEndText = new Text(queryGroup, SWT.BORDER);
		
		//获取积分区间
		Label queryAcquireRewardLabel = new Label(queryGroup, SWT.NONE);
		queryAcquireRewardLabel.setText("获得积分区间");
		queryAcquireRewardLabel.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		queryAcquireRewardsStart = new Text(queryGroup, SWT.BORDER);
		Label rewardsSeparatorLabel = new Label(queryGroup, SWT.NONE);
		rewardsSeparatorLabel.setText(" - ");
		queryAcquireRewardsEnd = new Text(queryGroup, SWT.BORDER);
		
		//交易时间区间
		Label tranTimeLabel = new Label(queryGroup, SWT.NONE);
		tranTimeLabel.setText("交易时间");
		// Each date picker and the separator take a full-width copy of this data, so they stack on
		// separate rows.
		queryGroupGridData = new GridData(GridData.FILL_BOTH);
		queryGroupGridData.horizontalSpan = 3;
		tranTimeLabel.setLayoutData(queryGroupGridData);
		startDateTxt = new DatePickerCombo(queryGroup, SWT.BORDER | SWT.READ_ONLY);
		// Dates are written in the same yyyy-MM-dd pattern that initQuery parses.
		startDateTxt.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		startDateTxt.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		
		Label dateSeparatorLabel = new Label(queryGroup, SWT.NONE);
		dateSeparatorLabel.setText(" - ");
		dateSeparatorLabel.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		
		endDateTxt = new DatePickerCombo(queryGroup, SWT.BORDER | SWT.READ_ONLY);
		endDateTxt.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		endDateTxt.setLayoutData(GridDataFactory.copyData(queryGroupGridData));

		// 查询按钮
		queryBtn = new CMButton(queryGroup, SWT.NONE, "查询");
		
		//统计明细面板
		Group statisGroup = new Group(dataCom, SWT.NONE);
		statisGroup.setText("统计明细：");
		GridLayout statisGridLayout = new GridLayout();
		statisGridLayout.numColumns = 2;
		statisGroup.setLayout(statisGridLayout);
		statisGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label transCountLabel = new Label(statisGroup, SWT.NONE);
		transCountLabel.setText("总交易个数：");
		// Every value label in the two-column statistics group takes valueGd or a copy of it.
		GridData valueGd = new GridData(GridData.FILL_HORIZONTAL);
		transCountValueLabel = new Label(statisGroup, SWT.NONE);
		transCountValueLabel.setLayoutData(valueGd);
		Label okTransCountLabel = new Label(statisGroup, SWT.NONE);
		okTransCountLabel.setText("成功交易个数：");
		okTransCountValueLabel = new Label(statisGroup, SWT.NONE);
		okTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		Label failTransCountLabel = new Label(statisGroup, SWT.NONE);
		failTransCountLabel.setText("失败交易个数：");
		failTransCountValueLabel = new Label(statisGroup, SWT.NONE);
		failTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		Label voidTransCountLabel = new Label(statisGroup, SWT.NONE);
		voidTransCountLabel.setText("撤销交易个数：");
		voidTransCountValueLabel = new Label(statisGroup, SWT.NONE);
		voidTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		Label transAmtCountLabel = new Label(statisGroup, SWT.NONE);
		transAmtCountLabel.setText("交易金额总和：");
		transAmtCountValueLabel = new Label(statisGroup, SWT.NONE);
		transAmtCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		Label orgPriceLabel = new Label(statisGroup, SWT.NONE);
		orgPriceLabel.setText("原价格总和：");
		orgPriceValueLabel = new Label(statisGroup, SWT.NONE);
		orgPriceValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		Label acquireRewardsLabel = new Label(statisGroup, SWT.NONE);
		acquireRewardsLabel.setText("获得积分总和：");
		acquireRewardsValueLabel = new Label(statisGroup, SWT.NONE);
		acquireRewardsValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));

		
		// 数据列表
		tableViewer = new TableViewer(composite, SWT.CHECK | SWT.MULTI
				| SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 第一列选择列
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50,
				"全选");

		// 第二列ID列
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		
		// From here on each column passes a property path, the shared po and this view; the ID
		// column above and the detail column below have width 0, which hides them.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "交易卡号", po,"t.cardNum",
				this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易名称", po,
				"transCode", this);

		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "交易金额", po,
				"t.transAmt", this);

		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 60, "原价格", po,
				"t.orgPrice", this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 70, "获得积分", po,
				"t.acquireRewards", this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "交易时间", po,
				"t.transTime", this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "交易状态", po,
				"t.status", this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0, "交易明细", po,
				"t.desc", this);
		
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "操作员", po,
				"t.operator", this);

		tableViewer.setLabelProvider(new TransLineTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		// 设置事件监听
		buildTableListener();
		// 设置右键菜单
		createMenu();
	}

	/**
	 * A double-click opens the clicked row's TransLine in a TransLineDialog with its flag set to
	 * true, the same call the view menu item makes.
	 */
	private void buildTableListener() {
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			public void mouseDoubleClick(MouseEvent e) {
				// With no selection the index is -1, and getElementAt returns null for an
				// out-of-range index, so the null check ends the handler.
				int selectionIndex = table.getSelectionIndex();
				Object[] objArray = (Object[]) tableViewer
						.getElementAt(selectionIndex);
				// 未选中任何行
				if (objArray == null) {
					return;
				}

				// Each table element is an Object[] whose first slot holds the TransLine.
				TransLine transLine = (TransLine) objArray[0];
				TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, true);
				transLineDialog.open();
			}
		});
	}

	/**
	 * 创建右键菜单
	 */
	private void createMenu() {
		// The menu belongs to the view's shell but is set only on the table.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);

		// 创建查看菜单项
		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Same selection lookup and null check as the double-click handler.
				int selectionIndex = table.getSelectionIndex();
				Object[] objArray = (Object[]) tableViewer
						.getElementAt(selectionIndex);
				// 未选中任何行
				if (objArray == null) {
					return;
				}

				TransLine transLine = (TransLine) objArray[0];
				TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, true);
				transLineDialog.open();
			}
		});

	}

	@Override
	protected void initNew() {
		// Unlike the view actions, new and modify pass false as the dialog's flag, and initNew
		// passes no line at all.
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), null, false);
		transLineDialog.open();
	}
	
	@Override
	protected void initModify(Object[] selectedRows) {
		// Only the first selected row is opened; any other selected rows are ignored.
		Object[] transObj = (Object[])selectedRows[0];
		TransLine transLine = (TransLine)transObj[0];
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, false);
		transLineDialog.open();

	}

	/**
	 * Validates the filter widgets and replaces obj with a new map only if every check passes; an
	 * early return on bad input leaves obj at its previous value. The transaction code is always
	 * fixed to the sale type.
	 */
	protected void initQuery() {
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("transCode",  CftMessageType.SALE.getTypeCode());
		
		String cardNum = queryNameTxt.getText();
		if(StringUtils.isNotEmpty(cardNum)) {
			queryMap.put("cardNum", cardNum);
		}
		
		String tranAmtStart = queryTranAmtStartText.getText();
		String tranAmtEnd = queryTranAmtEndText.getText();
		// A range applies only when both ends are filled, and a single filled end is silently
		// ignored. Parsing checks only validity and order, and the original strings go into the
		// map. Example: 100 and 50 show the order message, 50 and 50 pass, and abc shows the input
		// warning.
		if(StringUtils.isNotEmpty(tranAmtStart) && StringUtils.isNotEmpty(tranAmtEnd)) {
			try {
				Double dTranAmtStart = Double.valueOf(tranAmtStart);
				Double dTranAmtEnd = Double.valueOf(tranAmtEnd);
				if(dTranAmtStart > dTranAmtEnd) {
					MsgDialog.openInformation(null, "交易金额区间提示", "交易金额区间截止应大于起始");
					return;
				}
			} catch (Exception e) {
				MsgDialog.openWarning(null, "交易金额区间提示", "交易金额区间输入有误");
				return;
			}
			queryMap.put("tranAmtStart", tranAmtStart);
			queryMap.put("tranAmtEnd", tranAmtEnd);
		}
		
		
		// An empty item value leaves status out of the map, and fillOther treats that as all
		// statuses.
		String status = queryStatusCombo.getComboItem().getValue();
		if(StringUtils.isNotEmpty(status)) {
			queryMap.put("status", status);
		}
		
		String acquireRewardsStart = queryAcquireRewardsStart.getText();
		String acquireRewardsEnd = queryAcquireRewardsEnd.getText();
		if(StringUtils.isNotEmpty(acquireRewardsStart) 
				&& StringUtils.isNotEmpty(acquireRewardsEnd)) {
			try {
				// Integer parsing rejects decimals, so a range of 10 to 20.5 shows the input
				// warning.
				int iAcquireRewardsStart = Integer.valueOf(acquireRewardsStart);
				int iAcquireRewardsEnd = Integer.valueOf(acquireRewardsEnd);
				if(iAcquireRewardsStart > iAcquireRewardsEnd) {
					MsgDialog.openInformation(null, "积分区间提示", "积分区间截止应大于起始");
					return;
				}
			}  catch (Exception e) {
				MsgDialog.openWarning(null, "积分区间提示", "积分区间输入有误");
				return;
			}
			queryMap.put("acquireRewardsStart", acquireRewardsStart);
			queryMap.put("acquireRewardsEnd", acquireRewardsEnd);
		}
		
		
		String startDate = startDateTxt.getText();
		String endDate = endDateTxt.getText();
		// Uses the same pattern the pickers are filled with; a start after the end is rejected,
		// while equal dates pass.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if(StringUtils.isNotEmpty(startDate) 
				&& StringUtils.isNotEmpty(endDate)) {
			try {
				Date dStartDate = sdf.parse(startDate);
				Date dEndDate = sdf.parse(endDate);
				if(dStartDate.after(dEndDate)) {
					MsgDialog.openInformation(null, "交易时间提示", "交易时间截止应大于起始");
					return;
				}
				
			}  catch (Exception e) {
				MsgDialog.openWarning(null, "交易时间提示", "交易时间输入有误");
				return;
			}
			queryMap.put("startDate", startDate);
			queryMap.put("endDate", endDate);
		}
		// obj is assigned only here, after every check has passed.
		obj = queryMap;
	}
	
	@SuppressWarnings("rawtypes")
    @Override
	protected String initDelete(Object[] selectedRows) {
		// Each row is removed through the service before it leaves the viewer, so if remove
		// throws, that row stays visible and later rows are not processed.
		for (int i = 0; i < selectedRows.length; i++) {
			// Each element is an Object[] holding the TransLine at index 0.
			TransLine transLine = (TransLine) ((Object[]) selectedRows[i])[0];
			cftBaseService.remove(transLine);
			tableViewer.remove(selectedRows[i]);
		}
		return "删除成功！" ;
	}

	@SuppressWarnings("rawtypes")
    @Override
	protected void fillOther() {
		// getSumArray is expected to return one row of count, amount sum, original price sum and
		// reward sum; a result of any other size leaves those labels unchanged.
		List list = ((CftTransLineService)cftBaseService).getSumArray(obj);
		if(list != null && list.size() == 1) {
			Object[] objArray = (Object[])list.get(0);
			// The count is read without a null check, while null sums show 0.
			transCountValueLabel.setText(objArray[0].toString());
			transAmtCountValueLabel.setText(objArray[1] != null ? objArray[1].toString() : "0");
			orgPriceValueLabel.setText(objArray[2] != null ? objArray[2].toString() : "0");
			acquireRewardsValueLabel.setText(objArray[3] != null ? objArray[3].toString() : "0");
		}
		
		// queryMap is the same object as obj, so putting a status here changes the query the view
		// holds.
		Map<String, String> queryMap = (Map<String, String>)obj;
		String status = queryMap.get("status");
		//交易状态为全部时，获取成功、失败和撤销交易的数目
		if(StringUtils.isEmpty(status)) {
			// Runs three more sum queries with status 0, 1 and 3 and takes the first value of each
			// result for the success, failure and void labels.
			queryMap.put("status", "0");
			obj = queryMap;
			list = ((CftTransLineService)cftBaseService).getSumArray(obj);
			okTransCountValueLabel.setText(((Object[])list.get(0))[0].toString());
			
			queryMap.put("status", "1");
			obj = queryMap;
			list = ((CftTransLineService)cftBaseService).getSumArray(obj);
			failTransCountValueLabel.setText(((Object[])list.get(0))[0].toString());
			
			queryMap.put("status", "3");
			obj = queryMap;
			list = ((CftTransLineService)cftBaseService).getSumArray(obj);
			voidTransCountValueLabel.setText(((Object[])list.get(0))[0].toString());
			
			// Puts back the status value read above, so later uses of obj see the user's original
			// filter.
			queryMap.put("status", status);
			obj = queryMap;
		} else {
			//交易状态为特定时，成功、失败、撤销交易个数分别赋值
			okTransCountValueLabel.setText("0");
			failTransCountValueLabel.setText("0");
			voidTransCountValueLabel.setText("0");
			// Only the label matching the chosen status gets the total count; for example, status
			// 1 with 12 rows shows 12 failed, 0 success and 0 void. Any other status leaves all
			// three at 0.
			if("0".equals(status)) {
				okTransCountValueLabel.setText(transCountValueLabel.getText());
			}
			if("1".equals(status)) {
				failTransCountValueLabel.setText(transCountValueLabel.getText());
			}
			if("3".equals(status)) {
				voidTransCountValueLabel.setText(transCountValueLabel.getText());
			}
		}
		
	}

	/**
	 * 自动联想查询
	 * 
	 * @param textField
	 */
	private void buildAutoCompleteField(final Text textField,String[] proposals) {

		// The provider is built from an empty map; with neither a key stroke nor activation
		// characters, JFace opens proposals when alphanumeric characters are typed.
		CardContentProposalProvider proposalProvider = new CardContentProposalProvider(new HashMap<String, Object>());
		ContentProposalAdapter adapter = new ContentProposalAdapter(textField,
				new TextContentAdapter(), proposalProvider, null, null);
		// Keys typed while the popup is open still reach the text field, and an accepted proposal
		// replaces the whole field text.
		adapter.setPropagateKeys(true);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}
}
