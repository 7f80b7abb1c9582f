/*
 * Lets the user review a prefilled phone number, edit a prefilled message and send it as one SMS
 * through the SMS service. The merchant id comes from the workbench preference o2oMerchantId.
 * Sending happens in okPressed after three checks: merchant registration, empty text and a
 * 70-character limit. A failed check keeps the dialog open, but after any send attempt the dialog
 * closes, whether sending succeeded or not.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.service.CftSmsService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CommonCheck;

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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class SMSSimpleDialog extends CMDialog {

	/**
	 * Kept as a field so okPressed can parent the result messages to this dialog's shell.
	 */
	private Composite container;

	private Text telText;
	
	private Text infoText;

	private String merId;
	
	private String telephone;

	private String msg;

	private ServiceFactory serviceFactory;

	private CftSmsService smsService;

	public SMSSimpleDialog(Shell parent,String telephone,String msg) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Read once when the dialog is built, so a later change to the preference does not reach
		// an open dialog.
		merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString("o2oMerchantId");
		this.telephone=telephone;
		this.msg=msg;
		serviceFactory = ServiceFactory.getInstance();
		smsService = serviceFactory.getSmsService();

	}

	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);

		container.getShell().setText("短信群发");

		Group telGroup = new Group(container, SWT.NONE);
		telGroup.setText("接收方手机号");
		telGroup.setLayout(new GridLayout(2, false));
		telGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label telLabel = new Label(telGroup, SWT.NONE);
	    telLabel.setText("接收方手机号");

		// Read-only display; okPressed sends to the telephone field set in the constructor, not to
		// this widget's text.
		telText = new Text(telGroup, SWT.READ_ONLY|SWT.BORDER);
		telText.setText(telephone);
		
	    telText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group infoGroup = new Group(container, SWT.NONE);
		infoGroup.setText("信息");
		infoGroup.setLayout(new GridLayout());
		GridData gdInfoGroup=new GridData(GridData.FILL_HORIZONTAL);
		// A fixed height of 100 gives the wrapping message editor room for several lines.
		gdInfoGroup.heightHint=100;
		infoGroup.setLayoutData(gdInfoGroup);

		infoText = new Text(infoGroup, SWT.BORDER|SWT.WRAP);
		infoText.setLayoutData(new GridData(GridData.FILL_BOTH));
		infoText.setText(msg);
		
		return container;
	}

	protected void okPressed() {
		// An unregistered merchant returns here without sending or closing.
		if (!CommonCheck.merchantRegistered()) {
			return;
		}
		if (infoText.getText().equals("")) {
			MsgDialog.openInformation(null, "提示", "请输入短信内容");
			infoText.setFocus();
			return;
		}
		// The limit counts Java chars, so a 70-character Chinese message passes and a 71-character
		// one is rejected.
		if(infoText.getText().length()>70){
			MsgDialog.openInformation(null, "提示", "短信内容超长，最多可输入70个字符");
			infoText.setFocus();
			return;
		}
		// Only the boolean result picks the message, and both outcomes continue on to close the
		// dialog.
		if (smsService.sendSimpleSms(merId,telephone,infoText.getText())) {
			MsgDialog.openInformation(container.getShell(), "发送短信", "发送成功");
		} else {
			MsgDialog.openInformation(container.getShell(), "发送短信", "发送失败");
		}

		super.okPressed();

	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "发送", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	protected Point getInitialSize() {
		// Width is fixed at 600 while height keeps the default computed size.
		return new Point(600, super.getInitialSize().y);
	}

	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		int x = shell.getLocation().x
				+ (shell.getBounds().width - this.getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - this.getInitialSize().y) / 2;
		return new Point(x, y);
	}

}
