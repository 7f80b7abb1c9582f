/*
 * Shows recharge records in a table of array rows, where element 0 of each row is the TransLine; a
 * query and statistics panel sits on the left. initQuery builds a filter map from card number,
 * card use and the amount and reward ranges, and stores it in the inherited obj field. fillOther
 * passes that map to CftChargeLineService.getSumArray to fill the count and sum labels.
 * Double-click and the "查看" popup item open the row's TransLine with the dialog's third argument
 * true. initNew and initModify pass false. The card-number field gets a content-proposal popup.
 */
package com.veldanex.transactiondetail.view;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.CardContentProposalProvider;
import com.veldanex.server.service.CftChargeLineService;
import com.veldanex.transactiondetail.dialog.TransLineDialog;
import com.veldanex.transactiondetail.provider.ChargeLineTableLabelProvider;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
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

public class ChargeLineView extends CMViewPart {
	
	/**
	 * Card-number filter, sent as cardNum when non-empty; buildAutoCompleteField attaches
	 * proposals to it.
	 */
	private Text queryNameTxt;
	
	/**
	 * Card use filter; the selected item's value is sent as cardUseType when non-empty.
	 */
	private CMCombo queryCardUseTypeCombo;
	private Text queryTranAmtStartText;
	private Text queryTranAmtEndText;
	/**
	 * Reward range bounds, sent as rewardStart and rewardEnd when non-empty, with no number check
	 * here.
	 */
	private Text queryRewardStartText;
	private Text queryRewardEndText;
	
	/**
	 * Statistics value labels, written only by fillOther from the single getSumArray row.
	 */
	private Label transCountValueLabel;
	private Label transAmtCountValueLabel;
	private Label acquireRewardsValueLabel;
	
	/**
	 * Popup menu attached to the table; it holds the single view item.
	 */
	private Menu rightMouseMenu;
	
	public ChargeLineView() {
		// fillOther casts this inherited service to CftChargeLineService, so the factory must keep
		// returning that type.
		cftBaseService = serviceFactory.getCftChargeLineService();
	}
	
	/**
	 * 创建界面
	 */
	public void createComposite(Composite parent) {
		composite = new CMComposite(parent, SWT.CENTER, true);
		// Two columns: the left panel is fixed at a 250-pixel width hint, and the table takes the
		// rest.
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
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(gridData);
		
		// 充值卡号
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		// The card-number text and the use-type combo take this GridData and a copy, each spanning 2
		// of the 3 columns after its label.
		queryGroupGridData.horizontalSpan = 2;
		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("充值卡号");
		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(queryGroupGridData);
		// The proposals argument is passed as null; the popup's content comes from the provider
		// built inside the method.
		buildAutoCompleteField(queryNameTxt, null);
		
		// 卡用途
		Label queryUseTypeLabel = new Label(queryGroup, SWT.NONE);
		queryUseTypeLabel.setText("卡用途");
		ComboItem[] cardUseTypeItems = ComboItemList.getCardUses();
		queryCardUseTypeCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardUseTypeItems, true);
		// The first item is selected at start; a cardUseType filter is added only when the chosen
		// item's value is non-empty.
		queryCardUseTypeCombo.select(0);
		queryCardUseTypeCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		
		// 充值金额区间
		queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		// Both range labels take this span-3 GridData (the second a copy) so that each sits on its own
		// row above its start/end pair.
		queryGroupGridData.horizontalSpan = 3;
		Label queryTranAmtLabel = new Label(queryGroup, SWT.NONE);
		queryTranAmtLabel.setText("充值金额区间");
		queryTranAmtLabel.setLayoutData(queryGroupGridData);
		queryTranAmtStartText = new Text(queryGroup, SWT.BORDER);
		Label tranAmtSeparatorLabel = new Label(queryGroup, SWT.NONE);
		tranAmtSeparatorLabel.setText(" - ");
		queryTranAmtEndText = new Text(queryGroup, SWT.BORDER);
		
		// 赠送积分区间
		Label queryRewardLabel = new Label(queryGroup, SWT.NONE);
		queryRewardLabel.setText("赠送积分区间");
		queryRewardLabel.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		queryRewardStartText = new Text(queryGroup, SWT.BORDER);
		Label rewardSeparatorLabel = new Label(queryGroup, SWT.NONE);
		rewardSeparatorLabel.setText(" - ");
		queryRewardEndText = new Text(queryGroup, SWT.BORDER);
		
		// Assigned to the inherited queryBtn field; no listener for it is added in this class.
		queryBtn = new CMButton(queryGroup, SWT.NONE, "查询");
		
		// 统计查询
		Group statisGroup = new Group(dataCom, SWT.NONE);
		statisGroup.setText("统计明细：");
		GridLayout statisGridLayout = new GridLayout();
		statisGridLayout.numColumns = 2;
		statisGroup.setLayout(statisGridLayout);
		statisGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label transCountLabel = new Label(statisGroup, SWT.NONE);
		transCountLabel.setText("总交易个数：");
		// This GridData goes to the count label, while the two sum labels get copies of it.
		GridData valueGd = new GridData(GridData.FILL_HORIZONTAL);
		transCountValueLabel = new Label(statisGroup, SWT.NONE);
		transCountValueLabel.setLayoutData(valueGd);
		
		Label transAmtCountLabel = new Label(statisGroup, SWT.NONE);
		transAmtCountLabel.setText("交易金额总和：");
		transAmtCountValueLabel = new Label(statisGroup, SWT.NONE);
		transAmtCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		
		Label acquireRewardsLabel = new Label(statisGroup, SWT.NONE);
		acquireRewardsLabel.setText("赠送积分总和：");
		acquireRewardsValueLabel = new Label(statisGroup, SWT.NONE);
		acquireRewardsValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		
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
		// 第三列：交易卡号
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, 
				"交易卡号", po, "t.cardNum", this);
		// 第四列：卡用途
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, 
				"卡用途", po, "c.useTypeId", this);
		// 第五列：充值金额
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, 
				"充值金额", po, "t.transAmt", this);
		// 第六列：赠送积分
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, 
				"赠送积分", po, "t.acquireRewards", this);
		// 第七列：充值时间
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, 
				"充值时间", po, "t.transTime", this);
		// 第八列：操作员
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, 
				"操作员", po, "t.operator", this);
		
		// Rows are arrays with the TransLine at index 0, which is what every cast in this class
		// relies on.
		tableViewer.setLabelProvider(new ChargeLineTableLabelProvider());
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
				// Each row is an array. Element 0 is the TransLine passed to the read-only dialog.
				// getSelectionIndex returns -1 when nothing is selected, and then no row is found.
				Object[] objArray = (Object[]) tableViewer.getElementAt(table.getSelectionIndex());
				// 未选中任何行
				if (objArray == null) {
					return;
				}
				TransLine transLine = (TransLine) objArray[0];
				TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, true);
				// The third argument is true on both view paths and false in initNew and
				// initModify.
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
		// setMenu makes the popup appear on a right-click over the table.
		table.setMenu(rightMouseMenu);
		// 查看原始记录
		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Uses the same lookup and null guard as the double-click handler, so both open
				// the same record.
				Object[] objArray = (Object[]) tableViewer.getElementAt(table.getSelectionIndex());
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
	
	protected void initNew() {
		// Opens the dialog with no record and the third argument false.
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), null, false);
		transLineDialog.open();
	}
	
	protected void initModify(Object[] selectedRows) {
		// Only the first selected row is edited, and its element 0 is the record handed to the
		// dialog.
		Object[] transObj = (Object[]) selectedRows[0];
		TransLine transLine = (TransLine) transObj[0];
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, false);
		transLineDialog.open();
	}
	
	protected void initQuery() {
		// Unlike the cash view, no transaction code is fixed here. Only non-empty inputs go in, so
		// all-blank inputs give an empty map.
		Map<String, String> queryMap = new HashMap<String, String>();
		String cardNum = queryNameTxt.getText();
		if (StringUtils.isNotEmpty(cardNum)) {
			queryMap.put("cardNum", cardNum);
		}
		// For example, a non-empty card number and use value with blank ranges give {cardNum,
		// cardUseType}.
		String cardUseType = queryCardUseTypeCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(cardUseType)) {
			queryMap.put("cardUseType", cardUseType);
		}
		String tranAmtStart = queryTranAmtStartText.getText();
		if (StringUtils.isNotEmpty(tranAmtStart)) {
			queryMap.put("tranAmtStart", tranAmtStart);
		}
		String tranAmtEnd = queryTranAmtEndText.getText();
		if (StringUtils.isNotEmpty(tranAmtEnd)) {
			queryMap.put("tranAmtEnd", tranAmtEnd);
		}
		String rewardStart = queryRewardStartText.getText();
		if (StringUtils.isNotEmpty(rewardStart)) {
			queryMap.put("rewardStart", rewardStart);
		}
		String rewardEnd = queryRewardEndText.getText();
		if (StringUtils.isNotEmpty(rewardEnd)) {
			queryMap.put("rewardEnd", rewardEnd);
		}
		
		// fillOther reads the filter back from the inherited obj field.
		obj = queryMap;
	}
	
	protected String initDelete(Object[] selectedRows) {
		for (int i=0; i<selectedRows.length; i++) {
			// 表格行为数组，首元素为交易记录
			Object[] transObj = (Object[]) selectedRows[i];
			TransLine transLine = (TransLine) transObj[0];
			// The service remove runs before the viewer remove. If it throws, that row stays in
			// the table and later rows are not processed.
			cftBaseService.remove(transLine);
			// The row itself is removed, as one element: passed as Object[] it would be taken for
			// a list of elements.
			tableViewer.remove(selectedRows[i]);
		}
		return "删除成功！";
	}
	
	@SuppressWarnings("unchecked")
	protected void fillOther() {
		// 统计
		List list = ((CftChargeLineService) cftBaseService).getSumArray(obj);
		// When the list is null or does not hold exactly one entry, the labels keep their previous
		// text.
		if (list != null && list.size() == 1) {
			Object[] objArray = (Object[]) list.get(0);
			transCountValueLabel.setText(objArray[0].toString());
			// A null sum is shown as "0"; the count at element 0 has no such fallback.
			transAmtCountValueLabel.setText(objArray[1] != null ? objArray[1].toString() : "0");
			acquireRewardsValueLabel.setText(objArray[2] != null ? objArray[2].toString() : "0");
		}
	}
	
	private void buildAutoCompleteField(Text textField, String[] proposals) {
		// The provider is built around a new empty map, and nothing else in this class writes to
		// that map.
		CardContentProposalProvider proposalProvider = new CardContentProposalProvider(new HashMap<String, String>());
		// With both the key stroke and the auto-activation characters null, JFace opens the
		// proposal popup as alphanumeric characters are typed.
		ContentProposalAdapter adapter = new ContentProposalAdapter(
				textField, new TextContentAdapter(), proposalProvider, null, null);
		// Keystrokes still reach the text field while the popup is open.
		adapter.setPropagateKeys(true);
		// An accepted proposal replaces the whole field content instead of being inserted at the
		// cursor.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}


}
