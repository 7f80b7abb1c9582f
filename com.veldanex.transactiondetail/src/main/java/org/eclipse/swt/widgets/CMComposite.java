package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

/**
 * 面板. whiteBackground 为 true 时为白色背景, 没有自己背景的子控件沿用它. 调用方传入的 SWT.CENTER 与
 * SWT.EMBEDDED 是同一位, 面板不作嵌入用, 故去掉该位.
 */
public class CMComposite extends Composite {

	public CMComposite(Composite parent, int style, boolean whiteBackground) {
		// Other style bits pass through unchanged, so SWT.BORDER | SWT.CENTER becomes SWT.BORDER.
		super(parent, style & ~SWT.EMBEDDED);
		if (whiteBackground) {
			setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
