/*
 * Multi-select product picker. The table is filled with every product the product service returns,
 * and the user ticks rows. OK passes the ticked Commondity objects to the caller's callback with
 * code 0 and then closes the dialog. The ticks decide what is returned, not the row highlight. If
 * nothing is ticked, the dialog stays open with a prompt, and Cancel closes it without calling the
 * callback.
 */
package com.veldanex.transaction.dialog;

import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transactiondetail.provider.ContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * 选择商品: 列出所有商品, 勾选后确定, 在 open() 返回前以 buildDataCallback(0, List&lt;Commondity&gt;) 交给调用方.
 */
public class CommonChooseProductDialog extends CMDialog {

	private BuildDataCallback buildDataCallback;

	private CheckboxTableViewer tableViewer;

	public CommonChooseProductDialog(Shell parent, BuildDataCallback buildDataCallback) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.buildDataCallback = buildDataCallback;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("选择要进行消费的产品/服务");
		container.setLayout(new GridLayout());

		Table table = new Table(container, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer = new CheckboxTableViewer(table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.addMouseListener(new MouseAdapterForTable(tableViewer));
		// The column order must match the ProductLabelProvider indexes: 0 is the checkbox column,
		// 1 is ID with width 0, 2 is the name, 3 the price and 4 the unit.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "选择");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 180, "商品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "商品价格");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "数量单位");

		tableViewer.setLabelProvider(new ProductLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		// The input is loaded once, when the dialog area is built; ContentProvider turns the
		// returned list into rows.
		tableViewer.setInput(ServiceFactory.getInstance().getCftProductService().findAll());
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "确定", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	@Override
	protected void okPressed() {
		Object[] checked = tableViewer.getCheckedElements();
		if (checked.length == 0) {
			MsgDialog.openInformation(null, "选择商品", "请选择商品/服务");
			return;
		}
		List<Commondity> commList = new ArrayList<Commondity>();
		for (Object o : checked) {
			// Each checked element is cast to Commondity, so the input list must hold only
			// Commondity objects.
			commList.add((Commondity) o);
		}
		// The callback runs before super.okPressed, while the dialog is still open, so the caller
		// already has the list when open() returns.
		buildDataCallback.buildDataCallback(0, commList);
		super.okPressed();
	}

	/**
	 * Maps columns 1 to 4 to the id, name, price and unit name; column 0 and any other index give
	 * "". A null price shows blank, and a missing unit shows "个".
	 */
	private static class ProductLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object element, int columnIndex) {
			Commondity c = (Commondity) element;
			switch (columnIndex) {
			case 1:
				return c.getId();
			case 2:
				return c.getName();
			case 3:
				return c.getPrice() == null ? "" : c.getPrice().toString();
			case 4:
				return c.getCommondityUnit() == null ? "个" : c.getCommondityUnit().getName();
			default:
				return "";
			}
		}

		/**
		 * No column shows an icon.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
}
