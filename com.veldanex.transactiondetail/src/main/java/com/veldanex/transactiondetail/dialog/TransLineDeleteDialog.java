/*
 * Shows how many transaction lines were selected, requires a non-blank reason and, on confirm,
 * deletes each line through the transaction line service with that reason. The caller passes the
 * selection as an Object array, and each element is cast to TransLine while deleting. A blank
 * reason keeps the dialog open; otherwise it reports success and closes.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.po.TransLine;
import com.veldanex.server.service.CftTransLineService;
import com.veldanex.server.service.ServiceFactory;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 交易删除窗口
 * 
 * Confirms deletion of the selected transaction lines and requires a reason for it.
 */
public class TransLineDeleteDialog extends CMDialog {

	private ServiceFactory serviceFactory;

	private CftTransLineService transLineService;

	/**
	 * Each element must be a TransLine, or the cast in okPressed fails.
	 */
	private Object[] transLineArray;

	private Label countLabel;

	private Text reasonText;

	public TransLineDeleteDialog(Shell parent,
			Object[] selectedTransLineObjects) {
		super(parent);
		this.transLineArray = selectedTransLineObjects;
		serviceFactory = ServiceFactory.getInstance();
		transLineService = serviceFactory.getCftTransLineService();
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.getShell().setText("您确认删除交易记录吗？");

		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(container, SWT.NONE);
		label.setText("交易笔数");

		countLabel = new Label(container, SWT.BORDER);
		countLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label reasonLabel = new Label(container, SWT.NONE);
		reasonLabel.setText("删除原因");

		reasonText = new Text(container, SWT.BORDER | SWT.WRAP
				| SWT.MULTI);
		GridData reasonTextGD = new GridData(GridData.FILL_HORIZONTAL);
		reasonTextGD.heightHint = 50;
		reasonText.setLayoutData(reasonTextGD);
		reasonText.setFocus();

		// Must run after countLabel is created, since initValue writes into it.
		initValue();

		return container;
	}

	private void initValue() {
		// Shows the selection size, for example "3 笔" for three selected lines.
		countLabel.setText(transLineArray.length + " 笔");
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "确认", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	public boolean close() {
		return super.close();
	}

	protected void okPressed() {
		// Trimming makes a whitespace-only reason count as empty, but the untrimmed text is what
		// gets stored.
		if (StringUtils.isEmpty(reasonText.getText().trim())) {
			MsgDialog.openInformation(null, "交易删除", "请输入删除原因");

			reasonText.forceFocus();
			return;
		}

		// Deletes lines in array order, giving each one the same reason text.
		for (int i = 0; i < transLineArray.length; i++) {
			TransLine transLine = (TransLine) transLineArray[i];
			transLineService.deleteTransLine(transLine, reasonText.getText());
		}
		MsgDialog.openInformation(null, "删除提示", "删除成功！");
		this.close();
	}

	protected Point getInitialSize() {
		// Fixed 300 by 200 size, which getInitialLocation also uses for centring.
		return new Point(300, 200);
	}

	/**
	 * Centres over the active workbench window using the fixed initial size rather than the passed
	 * argument.
	 */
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
