/*
 * A dialog that shows a transaction reloaded by id from the service. On confirmation it sets the
 * status to success, sets the paid amount equal to the top-up amount, saves the record and reports
 * completion. All fields are read-only, so the user can only confirm or cancel.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.TransLineUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 会员卡充值: 显示进行中的充值交易, 确认后完成充值(交易成功, 已付金额 = 充值金额).
 */
public class CardChargeDialog extends CMDialog {

	private CftTransLineService transLineService;

	private TransLine transLine;

	public CardChargeDialog(Shell parent, TransLine transLine) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		transLineService = ServiceFactory.getInstance().getCftTransLineService();
		// 以数据库中的记录为准
		this.transLine = transLineService.getById(transLine.getId());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("会员卡充值");
		container.setLayout(new GridLayout());
		Group group = new Group(container, SWT.NONE);
		group.setText("充值信息");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		addField(group, "会员卡号", transLine.getCardNum());
		// Null amounts and rewards are shown as "0" rather than as an empty field.
		addField(group, "充值金额", transLine.getTransAmt() == null ? "0" : transLine.getTransAmt().toString());
		addField(group, "赠送积分", transLine.getAcquireRewards() == null ? "0" : transLine.getAcquireRewards().toString());
		addField(group, "交易时间", DateUtil.getDefaultDateFormat(transLine.getTransTime()));
		// The status code is shown through TRANS_STATUS. For example, "9" shows as 进行中, and an
		// unknown code shows as an empty field.
		addField(group, "交易状态", TransLineUtil.getTransStatusByCode(transLine.getStatus()));
		return container;
	}

	private void addField(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(value == null ? "" : value);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "确认充值", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	@Override
	protected Point getInitialSize() {
		// The width is fixed at 400 pixels; the height keeps the computed preferred height.
		return new Point(400, super.getInitialSize().y);
	}

	@Override
	protected void okPressed() {
		// "0" is the success code in TransLineUtil.TRANS_STATUS. For example, a transAmt of 100
		// gives a havePayAmt of 100.
		transLine.setStatus("0");
		transLine.setHavePayAmt(transLine.getTransAmt());
		transLineService.updateTransLine(transLine);
		MsgDialog.openInformation(null, "会员卡充值", "充值完成！");
		// The dialog closes with OK only after the save and the message, so if updateTransLine
		// throws, the dialog stays open.
		super.okPressed();
	}
}
