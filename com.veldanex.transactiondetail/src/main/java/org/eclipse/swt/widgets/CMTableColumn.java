/*
 * A table column that can also drive server-side sorting. The sorting constructor listens for
 * header clicks, updates the shared PageObject's order key and direction, marks the column as the
 * table's sort column, and asks the view to reload. Paging and sorting state therefore live in po,
 * which CMViewPart reads when it loads.
 */
package org.eclipse.swt.widgets;

import com.veldanex.server.common.PageObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.part.CMViewPart;

/**
 * 表格列. 宽度为 0 的列隐藏 (不可拖宽) 但保留列序号; resizable 为是否可调整宽度.
 * 带 po/sortKey/view 的列点击表头时按 sortKey 排序: 再次点击同一排序键时切换升降序, 回到第 1 页并重新加载视图.
 */
public class CMTableColumn extends TableColumn {

	public CMTableColumn(Table table, int style, int alignment, boolean resizable, int width, String text) {
		super(table, style);
		setAlignment(alignment);
		setText(text);
		setWidth(width);
		// Width 0 turns off resizing even when resizable is true, so a hidden column cannot be
		// dragged open.
		setResizable(resizable && width > 0);
	}

	public CMTableColumn(Table table, int style, int alignment, boolean resizable, int width, String text,
			final PageObject po, final String sortKey, final CMViewPart view) {
		this(table, style, alignment, resizable, width, text);
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking a new key sorts ascending. Clicking the same key again flips the
				// direction: first click ascending, second descending, third ascending.
				if (sortKey.equals(po.getOrderBy())) {
					po.setAsc(!po.isAsc());
				} else {
					po.setOrderBy(sortKey);
					po.setAsc(true);
				}
				// The page resets to 1 because the old page number refers to the previous
				// ordering.
				po.setPageIndex(1);
				getParent().setSortColumn(CMTableColumn.this);
				getParent().setSortDirection(po.isAsc() ? SWT.UP : SWT.DOWN);
				view.reload();
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}
}
