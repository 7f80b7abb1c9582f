/*
 * Lets the user enter a new transaction line, edit an existing one, or view one read-only,
 * depending on the line and isView flag passed to the constructor. createDialogArea builds a
 * two-column grid of labeled inputs, fills them through initValues, and disables every child in
 * view mode. createButtonsForButtonBar offers either a single close button or submit and cancel.
 * okPressed validates the combo selections and numeric text, copies the inputs onto the given line
 * or a new one, and saves it through the transaction line service before closing.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class TransLineDialog extends CMDialog {
	private ServiceFactory serviceFactory;

	private CftTransLineService transLineService;

	private CftAccountService accountService;

	private CMCombo transTypeCombo; // 交易类型

	private SwipeCardModule scm;

	private Text transAmtTxt; // 交易金额

	private Text costRewardTxt; // 使用积分

	private Text discountTxt; // 折扣

	private Text acquireRewardsTxt; // 获得积分

	private Text accountTxt; // 账号

	private CMCombo inOrOutCom; // 进出款

	private Text storeNoTxt; // 门店号

	private CMCombo statusCom; // 状态

	private DatePickerCombo tansTime; // 交易时间

	private TransLine transLine;

	Map<String, String> queryMap;
	
	IPreferenceStore store;

	/**
	 * When true the dialog only displays: the title may be set, all controls are disabled, and no
	 * submit button exists.
	 */
	private boolean isView;

	/**
	 * transLine may be null, which means a new line is created on submit. A non-null line is
	 * filled into the fields and later changed in place.
	 */
	public TransLineDialog(Shell parent, TransLine transLine, boolean isView) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.transLine = transLine;
		serviceFactory = ServiceFactory.getInstance();
		transLineService = serviceFactory.getCftTransLineService();
		accountService = serviceFactory.getCftAccountService();
		this.isView = isView;
		store = WorkbenchPlugin.getDefault().getPreferenceStore();
		queryMap = new HashMap<String, String>();
		queryMap.put("status", "0");
		queryMap.put("expire", "expire");
		queryMap.put("cardType", "虚拟卡");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		if (isView) {// 查看
			// Only sale and charge codes set a title here. Any other code in view mode leaves the
			// shell title as the superclass set it.
			if (CftMessageType.SALE.getTypeCode().equals(transLine.getTransCode())) {// 消费
				container.getShell().setText("交易金额" + transLine.getTransAmt() + "元 -- 消费明细查看");
			} else if (CftMessageType.CHARGE.getTypeCode().equals(transLine.getTransCode())) {// 充值
				container.getShell().setText("充值金额" + transLine.getTransAmt() + "元 -- 充值明细查看");
			}
		}

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		// The fields after the first take copies of this GridData: a layout caches sizes in it.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		CLabel transCodeLabel = new CLabel(container, SWT.NONE);
		transCodeLabel.setText("交易类型");
		transTypeCombo = new CMCombo(container, SWT.BORDER,
				ComboItemList.getTransactionList(), false);
		transTypeCombo.setLayoutData(gridData);

		CLabel cardNumLabel = new CLabel(container, SWT.NONE);
		cardNumLabel.setText("交易卡号");
		// The card number typed or swiped here is later used both as the line's card number and as
		// the key for the account lookup.
		scm = new SwipeCardModule(container);
		scm.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		CLabel transAmtLabel = new CLabel(container, SWT.NONE);
		transAmtLabel.setText("交易金额");
		transAmtTxt = new Text(container, SWT.BORDER);
		transAmtTxt.setLayoutData(GridDataFactory.copyData(gridData));

		CLabel costRewardLabel = new CLabel(container, SWT.NONE);
		costRewardLabel.setText("使用积分");
		costRewardTxt = new Text(container, SWT.BORDER);
		costRewardTxt.setLayoutData(GridDataFactory.copyData(gridData));

		CLabel discountLabel = new CLabel(container, SWT.NONE);
		discountLabel.setText("折扣");
		discountTxt = new Text(container, SWT.BORDER);
		discountTxt.setLayoutData(GridDataFactory.copyData(gridData));

		CLabel acquireRewardsLabel = new CLabel(container, SWT.NONE);
		acquireRewardsLabel.setText("获得积分");
		acquireRewardsTxt = new Text(container, SWT.BORDER);
		acquireRewardsTxt.setLayoutData(GridDataFactory.copyData(gridData));

		CLabel inOrOutLabel = new CLabel(container, SWT.NONE);
		inOrOutLabel.setText("进出款");
		inOrOutCom = new CMCombo(container, SWT.NONE,
				ComboItemList.getTransLineInOrOutItem(), false);
		inOrOutCom.setLayoutData(GridDataFactory.copyData(gridData));

		CLabel statusLabel = new CLabel(container, SWT.NONE);
		statusLabel.setText("状态");
		statusCom = new CMCombo(container, SWT.NONE,
				ComboItemList.getTransLineStatus(), false);
		statusCom.setLayoutData(GridDataFactory.copyData(gridData));

		CLabel tansTimeLabel = new CLabel(container, SWT.NONE);
		tansTimeLabel.setText("交易时间");
		tansTime = new DatePickerCombo(container, SWT.BORDER
				| SWT.READ_ONLY);
		tansTime.setLayoutData(GridDataFactory.copyData(gridData));

		// Values are filled in before disableChildren so that view mode still shows the line's
		// data.
		initValues();
		if (isView) {// 不允许编辑
			disableChildren(container);
		}
		return container;
	}

	/**
	 * 重写父类在该方法中创建按钮
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// View mode creates only a cancel-id button, so okPressed and its save cannot be reached.
		if (isView) {
			createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
		} else {
			createButton(parent, IDialogConstants.OK_ID, "提交", true);
			createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
		}
	}

	@Override
	protected void okPressed() {
		// Checks run in the order the fields appear on screen. The first missing selection shows a
		// notice, moves focus to that combo and returns without saving.
		ComboItem transCodeComboItem = transTypeCombo.getComboItem();
		if (transCodeComboItem == null || StringUtils.isEmpty(transCodeComboItem.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请选择交易类型");
			transTypeCombo.forceFocus();
			return;
		}

		String transAmt = transAmtTxt.getText();
		String discount = discountTxt.getText();
		String rewards = acquireRewardsTxt.getText();
		String costRewards = costRewardTxt.getText();
		// The account is looked up from the card text before the remaining checks. When nothing
		// matches, the saved account number becomes an empty string.
		AccountInfo accountInfo = accountService.getAccountInfo(scm.getText());

		ComboItem inOrOutComboItem = inOrOutCom.getComboItem();
		if (inOrOutComboItem == null || StringUtils.isEmpty(inOrOutComboItem.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请选择进出款");
			inOrOutCom.forceFocus();
			return;
		}

		ComboItem statusComboItem = statusCom.getComboItem();
		if (statusComboItem == null || StringUtils.isEmpty(statusComboItem.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请选择交易状态");
			statusCom.forceFocus();
			return;
		}

		// Blank fields count as zero; amounts and the discount take numbers, rewards whole numbers.
		String number = "\\s*|-?\\d+(\\.\\d+)?";
		// Capping integers at nine digits keeps parseInt in range: 999999999 is below 2147483647,
		// so parsing the reward fields cannot overflow.
		String wholeNumber = "\\s*|-?\\d{1,9}";
		if (!transAmt.matches(number) || !discount.matches(number)
				|| !rewards.matches(wholeNumber) || !costRewards.matches(wholeNumber)) {
			MsgDialog.openInformation(null, "输入提示", "交易金额和折扣请输入数字，积分请输入整数");
			return;
		}

		Date transTime = tansTime.getDate();
		// A null line means a new entry. Otherwise the passed object itself is modified, so the
		// caller's instance carries the new values after submit.
		if (transLine == null) {
			transLine = new TransLine();
		}
		transLine.setTransCode(transCodeComboItem.getValue());
		// Blank amount fields are saved as zero.
		if (transAmt != null && !transAmt.trim().equals("")) {
			// The text has already passed the number pattern, so the BigDecimal constructor
			// receives a plain decimal such as "12.50".
			transLine.setTransAmt(new BigDecimal(transAmt));
		} else {
			transLine.setTransAmt(BigDecimal.ZERO);
		}
		if (discount != null && !discount.trim().equals("")) {
			transLine.setDiscount(new BigDecimal(discount));
		} else {
			transLine.setDiscount(BigDecimal.ZERO);
		}

		if (rewards != null && !rewards.trim().equals("")) {
			transLine.setAcquireRewards(Integer.parseInt(rewards));
		} else {
			transLine.setAcquireRewards(0);
		}
		
		if (costRewards != null && !costRewards.trim().equals("")) {
			transLine.setCostRewards(Integer.parseInt(costRewards));
		} else {
			transLine.setCostRewards(0);
		}

		// The card text is stored even when no account was found for it.
		transLine.setCardNum(scm.getText());
		transLine.setAccountNum(accountInfo != null ? accountInfo.getAccountNo() : "");
		transLine.setInOrOut(inOrOutComboItem.getValue());
		transLine.setStatus(statusComboItem.getValue());
		transLine.setTransTime(transTime);
		// The save happens before super.okPressed, so the dialog closes with OK only after
		// saveOrUpdate returns.
		transLineService.saveOrUpdate(transLine);
		super.okPressed();
	}

	private void initValues() {
		// With a null line, every field keeps its empty default so a new entry can be typed in.
		if (transLine != null) {
			transTypeCombo.setValue(transLine.getTransCode());
			transAmtTxt.setText(transLine.getTransAmt().toString());
			costRewardTxt.setText(transLine.getCostRewards()+"");
			discountTxt.setText(transLine.getDiscount() + "");
			acquireRewardsTxt.setText(transLine.getAcquireRewards() + "");
			scm.setText(transLine.getCardNum());
			inOrOutCom.setValue(transLine.getInOrOut());
			statusCom.setValue(transLine.getStatus());
			tansTime.setDate(transLine.getTransTime());

			// For an existing line the type, card, direction and status are locked, leaving only
			// amounts, rewards, discount and time editable.
			transTypeCombo.setEnabled(false);
			scm.setEnabled(false);
			inOrOutCom.setEnabled(false);
			statusCom.setEnabled(false);
		}
	}

	/**
	 * The size is fixed at 300 by 440 pixels. getInitialLocation reads the same size to center the
	 * dialog.
	 */
	protected Point getInitialSize() {
		return new Point(300, 440);
	}

	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Centers the dialog on the active workbench window. A window at x 100 and 1000 wide gives
		// 100 + (1000 - 300) / 2 = 450. Integer division drops the odd pixel when the difference
		// is odd.
		int x = shell.getLocation().x	+ (shell.getBounds().width - getInitialSize().x) / 2; // 对话框位置居中
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
	}
}
