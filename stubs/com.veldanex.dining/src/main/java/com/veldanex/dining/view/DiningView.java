// Stand-in for the dining plug-in's view (com.veldanex.dining.view.DiningView), which shows the
// dining places and tables. This one only shows how often it was asked to reload its data
// (UIUtil.refreshView(id, UIUtil.REFRESH_DATA) calls refresh()).
package com.veldanex.dining.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class DiningView extends ViewPart {

	public static final String ID = "com.veldanex.dining.view.DiningView";

	private Label label;

	private int refreshCount;

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText("餐饮管理(替身视图)");
	}

	@Override
	public void setFocus() {
		label.setFocus();
	}

	/** 重新加载数据 */
	public void refresh() {
		refreshCount++;
		if (label != null && !label.isDisposed()) {
			label.setText("餐饮管理(替身视图) 已刷新 " + refreshCount + " 次");
		}
	}

	public int getRefreshCount() {
		return refreshCount;
	}
}
