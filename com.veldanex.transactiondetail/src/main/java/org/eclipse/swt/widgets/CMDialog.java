package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.custom.CLabel;

/**
 * 对话框基类 (JFace Dialog). 子类按 JFace 的方式重写 createDialogArea, createButtonsForButtonBar, okPressed 等.
 */
public class CMDialog extends Dialog {

	public CMDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * 查看模式: 把 parent 下的所有输入控件设为只读 (文本框) 或不可用 (其他控件), 标签不变.
	 */
	public void disableChildren(Composite parent) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Text) {
				((Text) control).setEditable(false);
			} else if (control instanceof Label || control instanceof CLabel) {
				continue;
			} else if (control instanceof Composite && !(control instanceof Combo)) {
				disableChildren((Composite) control);
			} else {
				control.setEnabled(false);
			}
		}
	}
}
