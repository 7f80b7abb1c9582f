/*
 * Abstract list view that links a subclass-built table to paging, sorting and row actions.
 * createPartControl first lets the subclass build its widgets, then adds the button bar below the
 * table. Every load goes through initData, which passes po and the query object obj to
 * cftBaseService and puts po's result into the table viewer. Subclasses supply query, new, modify,
 * delete and statistics through the protected hooks, and the base class reloads after each of
 * them.
 */
package org.eclipse.ui.part;

import com.veldanex.server.common.PageObject;
import com.veldanex.server.service.CftBaseService;
import com.veldanex.server.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 列表视图基类. 子类在 createComposite 中建 composite, queryBtn, tableViewer/table (SWT.CHECK) 和各列, 在 initQuery
 * 中把查询条件放进 obj. 基类负责 查询/新增/修改/删除 按钮 (子类没有建 newBtn/modifyBtn 时由基类建), 全选表头,
 * 表格下方的分页栏, 以及按 po (分页和排序) 从 cftBaseService 加载当前页.
 */
public abstract class CMViewPart extends ViewPart {

	/**
	 * Taken from the ServiceFactory singleton in the constructor.
	 */
	protected ServiceFactory serviceFactory;

	/**
	 * Left null by this class. Until a subclass sets it, initData loads nothing.
	 */
	protected CftBaseService cftBaseService;

	protected Composite composite;

	protected TableViewer tableViewer;

	protected Table table;

	/**
	 * Shared with the sorting columns. It carries the page index and count, the total, the order
	 * key and direction, and the last result.
	 */
	protected PageObject po = new PageObject();

	/** 查询条件 (Map&lt;String,String&gt;), 由 initQuery 设置 */
	protected Object obj;

	protected Button queryBtn;

	protected Button newBtn;

	protected Button modifyBtn;

	protected CMTableColumn allCheckColumn;

	private Button deleteBtn;

	private Button firstBtn;

	private Button prevBtn;

	private Button nextBtn;

	private Button lastBtn;

	private Label pageLabel;

	/**
	 * Makes initOperateGroup build the bar only once, although the method is public and may be
	 * called repeatedly.
	 */
	private boolean operateGroupReady;

	public CMViewPart() {
		serviceFactory = ServiceFactory.getInstance();
	}

	@Override
	public void createPartControl(Composite parent) {
		createComposite(parent);
		initOperateGroup();
	}

	protected abstract void createComposite(Composite parent);

	/**
	 * 建操作按钮和分页栏并挂上事件. 每次用命令打开视图都会调用, 只在第一次起作用.
	 */
	public void initOperateGroup() {
		// With no table yet, the method returns without setting the flag, so a later call can
		// still build the bar.
		if (operateGroupReady || table == null || table.isDisposed()) {
			return;
		}
		operateGroupReady = true;
		Composite parent = table.getParent();
		// The bar is added to the table's own parent. Under a GridLayout it spans every column, so
		// it sits on a row of its own beneath the table.
		Composite bar = new Composite(parent, SWT.NONE);
		if (parent.getLayout() instanceof GridLayout) {
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
			bar.setLayoutData(gd);
		}
		// The default new, modify and delete buttons appear only when the subclass built neither
		// newBtn nor modifyBtn. If it built either one, no delete button exists.
		if (newBtn == null && modifyBtn == null) {
			newBtn = new CMButton(bar, SWT.NONE, "新增");
			modifyBtn = new CMButton(bar, SWT.NONE, "修改");
			deleteBtn = new CMButton(bar, SWT.NONE, "删除");
			deleteBtn.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					Object[] rows = getCheckedRows();
					if (rows.length == 0) {
						MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
						return;
					}
					if (!MsgDialog.openConfirm(null, "删除提示", "确认删除所选的" + rows.length + "条记录?")) {
						return;
					}
					// After a delete, initData reloads the same page. Any non-empty message from
					// initDelete is shown first.
					String message = initDelete(rows);
					if (message != null && message.length() > 0) {
						MsgDialog.openInformation(null, "删除提示", message);
					}
					initData();
				}
			});
		}
		// FILL_HORIZONTAL also grabs the spare width, so this empty label pushes the paging
		// buttons to the right.
		new Label(bar, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		firstBtn = new CMButton(bar, SWT.NONE, "首页");
		prevBtn = new CMButton(bar, SWT.NONE, "上一页");
		nextBtn = new CMButton(bar, SWT.NONE, "下一页");
		lastBtn = new CMButton(bar, SWT.NONE, "末页");
		pageLabel = new Label(bar, SWT.NONE);
		// This line comes after every child is created, so the column count equals the child count
		// and all controls share one row.
		bar.setLayout(new GridLayout(bar.getChildren().length, false));

		Listener pager = new Listener() {
			public void handleEvent(Event e) {
				// On page 1 of 5, 上一页 gives 0 and is clamped to 1, and 末页 gives 5. When the page
				// count is 0, min gives 0 and max lifts it to 1.
				int index = e.widget == firstBtn ? 1 : e.widget == prevBtn ? po.getPageIndex() - 1
						: e.widget == nextBtn ? po.getPageIndex() + 1 : po.getPageCount();
				po.setPageIndex(Math.max(1, Math.min(index, po.getPageCount())));
				initData();
			}
		};
		firstBtn.addListener(SWT.Selection, pager);
		prevBtn.addListener(SWT.Selection, pager);
		nextBtn.addListener(SWT.Selection, pager);
		lastBtn.addListener(SWT.Selection, pager);
		if (queryBtn != null) {
			queryBtn.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					show();
				}
			});
		}
		if (newBtn != null) {
			newBtn.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					initNew();
					initData();
				}
			});
		}
		if (modifyBtn != null) {
			modifyBtn.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					Object[] rows = getCheckedRows();
					if (rows.length == 0) {
						MsgDialog.openInformation(null, "修改提示", "请选择要修改的记录");
						return;
					}
					initModify(rows);
					initData();
				}
			});
		}
		if (allCheckColumn != null) {
			allCheckColumn.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					TableItem[] items = table.getItems();
					// An empty table counts as not all checked, and the loops do nothing.
					// Otherwise a fully checked table is unchecked, and any partly checked table
					// becomes fully checked.
					boolean allChecked = items.length > 0;
					for (TableItem item : items) {
						allChecked &= item.getChecked();
					}
					for (TableItem item : items) {
						item.setChecked(!allChecked);
					}
				}
			});
		}
		// Shows the label and button states before any query has run.
		updatePager();
		parent.layout(true, true);
	}

	/** 按当前界面条件从第 1 页查询 */
	public void show() {
		// If initQuery rejects the input and keeps the old obj, the previous conditions are loaded
		// again from page 1.
		initQuery();
		po.setPageIndex(1);
		initData();
	}

	/** 按当前条件、页码和排序重新加载 (表头排序用) */
	public void reload() {
		initData();
	}

	/**
	 * 加载 po 的当前页 (页码越界由服务拉回): 查询结果放进表格, 更新分页栏, 再由 fillOther 填统计. 还没有查询条件 (obj 为 null) 时不加载.
	 */
	protected void initData() {
		// Nothing has been queried while obj is null, so opening the view shows an empty table
		// until 查询 is pressed.
		if (obj == null || cftBaseService == null || table == null || table.isDisposed()) {
			return;
		}
		// The service fills po's result and counts, which the next lines read.
		cftBaseService.findPagerResult(po, obj);
		tableViewer.setInput(po.getResult());
		updatePager();
		fillOther();
	}

	private void updatePager() {
		if (pageLabel == null || pageLabel.isDisposed()) {
			return;
		}
		int index = po.getPageIndex();
		int count = po.getPageCount();
		// For page 2 of 5 with 48 rows, the label reads "第2/5页  共48条".
		pageLabel.setText("第" + index + "/" + count + "页  共" + po.getTotalCount() + "条");
		// On page 1 of 1 all four buttons are disabled. On the last page only 首页 and 上一页 stay
		// enabled.
		firstBtn.setEnabled(index > 1);
		prevBtn.setEnabled(index > 1);
		nextBtn.setEnabled(index < count);
		lastBtn.setEnabled(index < count);
		// The parent is laid out again because the label's text width changes.
		pageLabel.getParent().layout();
	}

	/** 勾选的行 (表格元素) */
	private Object[] getCheckedRows() {
		// Collects each checked item's data, which for a TableViewer is the row's element.
		List<Object> rows = new ArrayList<Object>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				rows.add(item.getData());
			}
		}
		return rows.toArray();
	}

	/** 把查询条件放进 obj; 条件不合法时提示并保留原来的 obj */
	protected void initQuery() {
	}

	protected void initNew() {
	}

	/** @param selectedRows 勾选的行, 至少一行 */
	protected void initModify(Object[] selectedRows) {
	}

	/** 删除勾选的行, 返回要提示的信息; 有基类删除按钮的视图都重写它 */
	protected String initDelete(Object[] selectedRows) {
		return null;
	}

	/** 每次加载后填写统计等其他内容 */
	protected void fillOther() {
	}

	@Override
	public void setFocus() {
		// Focus falls back to the composite when there is no live table.
		if (table != null && !table.isDisposed()) {
			table.setFocus();
		} else if (composite != null && !composite.isDisposed()) {
			composite.setFocus();
		}
	}
}
