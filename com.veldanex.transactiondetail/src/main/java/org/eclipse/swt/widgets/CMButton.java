/*
 * A Button whose text constructors attach a fresh GridData, so callers can size it in a GridLayout
 * without building the layout data themselves.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.layout.GridData;

/**
 * 按钮. 带文本的构造方法设置一个新的 GridData 作为布局数据 (调用方会取出来修改).
 */
public class CMButton extends Button {

	public CMButton(Composite parent, int style) {
		super(parent, style);
	}

	public CMButton(Composite parent, int style, String text) {
		super(parent, style);
		setText(text);
		setLayoutData(new GridData());
	}

	public CMButton(Composite parent, int style, String text, int width, int height) {
		this(parent, style, text);
		// The cast holds only because the three-argument constructor has just set a GridData. With
		// width 80 and height 30, the hints become 80 and 30.
		GridData gd = (GridData) getLayoutData();
		gd.widthHint = width;
		gd.heightHint = height;
	}

	@Override
	protected void checkSubclass() {
	}
}
