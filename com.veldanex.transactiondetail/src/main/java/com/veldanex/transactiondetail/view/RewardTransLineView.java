/*
 * Builds an SWT view for browsing reward-sale transaction lines, with a query panel and a
 * statistics panel on the left and a checkable table on the right. initQuery turns the query
 * inputs into a map and stores it in the inherited obj field. fillOther then reads that map back
 * to run summary queries through the transaction line service and fill the statistics labels. A
 * double click, or the pop-up menu's view item, opens the selected row in TransLineDialog, and the
 * new, modify and delete hooks act on the rows passed to them.
 */
package com.veldanex.transactiondetail.view;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.provider.CardContentProposalProvider;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.transactiondetail.dialog.TransLineDialog;
import com.veldanex.transactiondetail.provider.ContentProvider;
import com.veldanex.transactiondetail.provider.RewardTransLineTableLabelProvider;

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

public class RewardTransLineView extends CMViewPart {
	
	private Text queryNameTxt;

	private Text queryCostRewardsStartText;
	
	private Text queryCostRewardsEndText;
	
	private CMCombo queryStatusCombo;
	
	private Label transCountValueLabel;

	private Label okTransCountValueLabel;
	
	private Label failTransCountValueLabel; 
	
	private Label costRewardsValueLabel;
	
	private Menu rightMouseMenu;
	
	/**
	 * 构造函数
	 */
	public RewardTransLineView() {
		// fillOther casts cftBaseService to CftTransLineService, so it relies on this assignment
		// to call getSumArray.
		cftBaseService = serviceFactory.getCftTransLineService();
	}

	public void createComposite(Composite parent){
		//设置顶部控件区
		composite = new CMComposite(parent, SWT.CENTER, true);
		// There are two columns: the fixed-width query and statistics panel on the left, and the
		// table on the right filling the rest.
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		//查询区
		Composite dataCom = new CMComposite(composite, SWT.NONE, true);
		GridLayout data_GridLayout = new GridLayout();
		data_GridLayout.numColumns = 1;
		dataCom.setLayout(data_GridLayout);
		GridData compGd = new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
		// The left panel is kept at a width of 250 pixels, and its groups stretch horizontally
		// within it.
		compGd.widthHint = 250;
		dataCom.setLayoutData(compGd);
		Group queryGroup = new Group(dataCom,SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		// Each row holds a label and a control spanning the other two columns; the reward range
		// row instead uses all three columns for start, separator and end.
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(gridData);
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		// The card number field and the status combo take this GridData and a copy, each spanning
		// two of the three columns; a fresh one is made below for the three-column label.
		queryGroupGridData.horizontalSpan = 2;
		Label queryLabel = new Label(queryGroup,SWT.NONE);//交易卡号label
		queryLabel.setText("交易卡号");
		queryNameTxt = new Text(queryGroup,SWT.BORDER);//交易卡号input
		queryNameTxt.setLayoutData(queryGroupGridData);
		// Card number entry gets an auto-complete popup; see buildAutoCompleteField.
		buildAutoCompleteField(queryNameTxt, null);
		Label queryStatusLabel = new Label(queryGroup,SWT.NONE);//交易状态label
		queryStatusLabel.setText("交易状态");
		ComboItem[] transLineStatusItems = ComboItemList.getTransLineStatus();
		queryStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY, transLineStatusItems,true);//交易状态下拉框
		// Index 3 is dropped from the items returned by getTransLineStatus, so it cannot be chosen
		// in this view.
		queryStatusCombo.remove(3);
		// The first item is selected by default; initQuery sends its value as the status filter
		// unless that value is empty.
		queryStatusCombo.select(0);
		queryStatusCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		// This label spans all three columns, so the start text, " - " and the end text then fill
		// one row, and the query button wraps to a new row.
		queryGroupGridData.horizontalSpan = 3;
		Label queryCostRewardsLabel = new Label(queryGroup,SWT.NONE);//使用积分区间label
		queryCostRewardsLabel.setText("使用积分区间");
		queryCostRewardsLabel.setLayoutData(queryGroupGridData);
		queryCostRewardsStartText = new Text(queryGroup,SWT.BORDER);//使用积分input(开始)
		Label costRewardsSeparatorLabel = new Label(queryGroup,SWT.NONE);//分隔符label
		costRewardsSeparatorLabel.setText(" - ");
		queryCostRewardsEndText = new Text(queryGroup,SWT.BORDER);//使用积分input(结束)
		queryBtn = new CMButton(queryGroup, SWT.NONE, "查询");//查询按钮
		//统计结果区
		Group statisGroup = new Group(dataCom,SWT.NONE);
		statisGroup.setText("统计明细");
		GridLayout statisGridLayout = new GridLayout();
		statisGridLayout.numColumns = 2;
		statisGroup.setLayout(statisGridLayout);
		statisGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label transCountLabel = new Label(statisGroup,SWT.NONE);//交易总个数label
		transCountLabel.setText("总交易个数：");
		// Each value label gets its own copy of this GridData, because SWT layout data must not be
		// shared between controls.
		GridData valueGd = new GridData(GridData.FILL_HORIZONTAL);
		transCountValueLabel = new Label(statisGroup,SWT.NONE);//交易总个数
		transCountValueLabel.setLayoutData(valueGd);
		Label okTransCountLabel = new Label(statisGroup,SWT.NONE);//成功交易个数label
		okTransCountLabel.setText("成功交易个数：");
		okTransCountValueLabel = new Label(statisGroup,SWT.NONE);//成功交易总数
		okTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		Label failTransCountLabel = new Label(statisGroup,SWT.NONE);//失败交易个数label
		failTransCountLabel.setText("失败交易个数：");
		failTransCountValueLabel = new Label(statisGroup,SWT.NONE);//失败交易总数
		failTransCountValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		Label costRewardsLabel = new Label(statisGroup,SWT.NONE);//使用积分总和label
		costRewardsLabel.setText("使用积分总和：");
		costRewardsValueLabel = new Label(statisGroup,SWT.NONE);//使用积分总和
		costRewardsValueLabel.setLayoutData(GridDataFactory.copyData(valueGd));
		//设置列表区
		tableViewer = new TableViewer(composite, SWT.CHECK|SWT.BORDER|SWT.FULL_SELECTION|SWT.MULTI);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		//定义列表标题
		allCheckColumn = new CMTableColumn(table, SWT.NONE,SWT.CENTER,false, 50,"全选");
		// A width of 0 keeps the ID column hidden.
		new CMTableColumn(table, SWT.NONE,SWT.CENTER,false, 0, "ID");
		new CMTableColumn(table,SWT.NONE,SWT.CENTER,true,130,"交易卡号",po,"t.cardNum",this);
		new CMTableColumn(table,SWT.NONE,SWT.CENTER,true,100,"交易名称",po,"t.transCode",this);
		new CMTableColumn(table,SWT.NONE,SWT.CENTER,true, 90,"使用积分",po,"t.costRewards",this);
		new CMTableColumn(table,SWT.NONE,SWT.CENTER,true,180,"交易时间",po,"t.transTime",this);
		new CMTableColumn(table,SWT.NONE,SWT.CENTER,true,100,"交易状态",po,"t.status",this);
		new CMTableColumn(table,SWT.NONE,SWT.CENTER,true, 80,"操作员",po,"t.operator",this);
		tableViewer.setLabelProvider(new RewardTransLineTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		buildTableListener();
		createMenu();
	}

	private void buildTableListener(){
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {  
			public void mouseDoubleClick(MouseEvent e) {
				// Table elements are Object arrays whose first item is the TransLine; a double
				// click with no selection passes -1 here, and then no row is found.
				Object[] objArray = (Object[])tableViewer.getElementAt(table.getSelectionIndex());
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
	
	private void createMenu(){
		rightMouseMenu = new Menu (composite.getShell(),SWT.POP_UP);
		table.setMenu(rightMouseMenu);
		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// This repeats the double-click handler, so both routes open the same dialog with
				// the same arguments.
				Object[] objArray = (Object[])tableViewer.getElementAt(table.getSelectionIndex());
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
		//新建窗口
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), null, false);
		transLineDialog.open();
	}

	@Override
	protected void initModify(Object[] selectedRows) {
		// Only the first selected row is edited; each row element is an Object array whose item 0
		// is the TransLine.
		TransLine transLine = (TransLine) ((Object[]) selectedRows[0])[0];
		//修改窗口
		TransLineDialog transLineDialog = new TransLineDialog(table.getShell(), transLine, false);
		transLineDialog.open();
	}

	@Override
	protected void initQuery() {
		// Empty inputs are left out of the map, so they do not filter. For example, card "123" and
		// start "10" give {transCode, cardNum=123, costRewardsStart=10}.
		Map<String,String> queryMap = new HashMap<String,String>();
		// The transaction code is always fixed, so this view only lists reward-sale lines.
		queryMap.put("transCode", CftMessageType.REWARDS_SALE.getTypeCode());
		String cardNum = queryNameTxt.getText();//交易卡号
		if (StringUtils.isNotEmpty(cardNum)) {
			queryMap.put("cardNum", cardNum);
		}
		String status = queryStatusCombo.getComboItem().getValue();//交易状态
		if (StringUtils.isNotEmpty(status)) {
			queryMap.put("status", status);
		}
		String costRewardsStart = queryCostRewardsStartText.getText();//使用积分开始
		if (StringUtils.isNotEmpty(costRewardsStart)) {
			queryMap.put("costRewardsStart", costRewardsStart);
		}
		String costRewardsEnd = queryCostRewardsEndText.getText();//使用积分结束
		if (StringUtils.isNotEmpty(costRewardsEnd)) {
			queryMap.put("costRewardsEnd", costRewardsEnd);
		}
		// fillOther reads this map back from obj and changes its status entry in place while it
		// runs.
		this.obj = queryMap;
	}

	@Override
	protected String initDelete(Object[] selectedRows) {
		// Each selected row is removed through the service first and then dropped from the viewer,
		// so the table only loses rows whose service call returned without an exception.
		for (int i = 0; i < selectedRows.length; i++) {
			TransLine transLine = (TransLine) ((Object[]) selectedRows[i])[0];
			cftBaseService.remove(transLine);
			tableViewer.remove(selectedRows[i]);
		}
		return "删除成功！";
	}
	
	@Override
	protected void fillOther(){
		// Item 0 of the single summary row is used as the total count and item 4 as the summed
		// rewards, which show as "0" when null.
		List list = ((CftTransLineService)cftBaseService).getSumArray(obj);//查询所有交易条数及积分和
		if (list != null && list.size() == 1) {
			Object[] objArray = (Object[])list.get(0);
			transCountValueLabel.setText(objArray[0].toString());
			costRewardsValueLabel.setText(objArray[4] != null ? objArray[4].toString() : "0");
		}
		// This cast expects obj to still hold the String map built by initQuery.
		Map<String,String> queryMap = (Map<String, String>) obj;
		String status = queryMap.get("status");
		// With no status filter, the same query is run twice more with status "0" and then "1" to
		// count successful and failed lines separately.
		if (StringUtils.isEmpty(status)) {
			//成功交易个数
			queryMap.put("status", "0");
			obj = queryMap;
			list = ((CftTransLineService)cftBaseService).getSumArray(obj);//查询成功交易条数
			// Unlike the total query, these results are not checked for null or size before
			// get(0).
			okTransCountValueLabel.setText(((Object[])list.get(0))[0].toString());
			//失败交易个数
			queryMap.put("status", "1");
			obj = queryMap;
			list = ((CftTransLineService)cftBaseService).getSumArray(obj);//查询失败交易条数
			failTransCountValueLabel.setText(((Object[])list.get(0))[0].toString());
		}else{
			// With a status filter, only the matching count can be non-zero, and it equals the
			// total. For example, status "1" with 7 lines shows success 0 and fail 7. Any other
			// status leaves both counts at 0.
			okTransCountValueLabel.setText("0");
			failTransCountValueLabel.setText("0");
			if ("0".equals(status)) {
				okTransCountValueLabel.setText(transCountValueLabel.getText());
			}
			if ("1".equals(status)) {
				failTransCountValueLabel.setText(transCountValueLabel.getText());
			}
		}
		// The user's own status is put back so that the map in obj again reflects the query inputs
		// after the extra summary queries.
		queryMap.put("status", status);//还原交易状态
		obj = queryMap;
	}
	
	/**
	 * 自动联想完成
	 * @param field
	 * @param proposals
	 */
	private void buildAutoCompleteField(Text field, String[] proposals) {
		// The provider is given an empty map here.
		Map<String,String> map = new HashMap<String, String>();
		CardContentProposalProvider proposalProvider = new CardContentProposalProvider(map);
		//设置自动完成功能
		ContentProposalAdapter adapter = new ContentProposalAdapter(field, new TextContentAdapter(),proposalProvider, null, null);
		// Keys typed while the popup is open still reach the text field, so typing continues to
		// update the card number.
		adapter.setPropagateKeys(true);
		//设置Proposal窗口的样式：Proposal窗口选择代替已经输入的内容
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}
}
