package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

/**
 * 面板. flag 为 true 时为白色背景, 没有自己背景的子控件沿用它.
 */
public class CMComposite extends Composite {

	public CMComposite(Composite parent, int style, boolean flag) {
		super(parent, style);
		if (flag) {
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
