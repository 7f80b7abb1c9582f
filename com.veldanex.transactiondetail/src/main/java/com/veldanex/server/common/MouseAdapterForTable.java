/*
 * Mouse handler for check-box tables. A left-click on a row's body toggles that row's check, and
 * clicks on the check box or on editable cells are left alone.
 */
package com.veldanex.server.common;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 带复选框的表格的鼠标处理: 左键单击一行 (复选框以外的地方) 切换该行的勾选状态, 使"选中一行"与"勾选一行"一致;
 * 点在复选框上由表格自己处理, 点在可编辑的单元格上不切换. 子类可重写 mouseDoubleClick 等, 重写 mouseDown 时应调用 super.
 */
public class MouseAdapterForTable extends MouseAdapter {

	protected final TableViewer tableViewer;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		Table table = tableViewer.getTable();
		if (e.button != 1 || (table.getStyle() & SWT.CHECK) == 0) {
			return;
		}
		Point pt = new Point(e.x, e.y);
		TableItem item = table.getItem(pt);
		// The check box sits left of column 0's bounds, so a click there is left to the table.
		// item is null when the point is below the last row.
		if (item == null || e.x < item.getBounds(0).x) {
			return;
		}
		CellEditor[] editors = tableViewer.getCellEditors();
		if (editors != null) {
			for (int i = 0; i < table.getColumnCount() && i < editors.length; i++) {
				// Any column with a cell editor whose cell contains the point cancels the toggle,
				// so editing a cell does not change the check.
				if (editors[i] != null && item.getBounds(i).contains(pt)) {
					return;
				}
			}
		}
		item.setChecked(!item.getChecked());
	}
}
