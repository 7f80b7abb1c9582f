/*
 * Static helpers that open JFace message boxes with Chinese button labels and route every kind of
 * message through one private open method.
 */
package org.eclipse.jface.dialogs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 中文按钮的提示框. parent 可为 null: 这时用当前活动窗口作父窗口.
 */
public class MsgDialog {

	private MsgDialog() {
	}

	public static void openInformation(Shell parent, String title, String message) {
		open(MessageDialog.INFORMATION, parent, title, message, new String[] { "确定" });
	}

	public static void openWarning(Shell parent, String title, String message) {
		open(MessageDialog.WARNING, parent, title, message, new String[] { "确定" });
	}

	/** 点 "确定" 返回 true, "取消" 或关闭窗口返回 false */
	public static boolean openConfirm(Shell parent, String title, String message) {
		return open(MessageDialog.CONFIRM, parent, title, message, new String[] { "确定", "取消" }) == 0;
	}

	private static int open(int kind, Shell parent, String title, String message, String[] buttons) {
		// A parent that is disposed gets the same treatment as a null one, so a box asked for by a
		// closed window still finds an owner.
		if (parent == null || parent.isDisposed()) {
			parent = Display.getDefault().getActiveShell();
		}
		// The last argument makes button 0 (确定) the default. open returns the index of the pressed
		// button, which openConfirm compares with 0.
		return new MessageDialog(parent, title, null, message, kind, buttons, 0).open();
	}
}
