/*
 * Lets the user pick dining tables for one dining place and hands the checked ones back through a
 * callback. The constructor keeps the callback and gets the dining-table service from the
 * ServiceFactory singleton. createDialogArea builds a place combo, a confirm button and a
 * checkable table, then loads the tables for the preselected place. After that, the button reloads
 * the table for whichever place is selected. On OK the checked rows go to the callback with type 1
 * before the dialog closes, and the dialog opens centred on the active workbench window.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.interfaces.BuildDataCallback;
import com.veldanex.server.po.DiningTable;
import com.veldanex.server.service.CftDiningTableService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transactiondetail.provider.ContentProvider;
import com.veldanex.transactiondetail.provider.DiningTableTableLabelProvider;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class ChooseDiningTableDialog extends CMDialog {

	private BuildDataCallback callback;
	private ServiceFactory serviceFactory;
	private CftDiningTableService diningTableService;

	private CMCombo placeCombo;
	private Button placeBtn;

	private TableViewer tableViewer;
	private Table table;

	public ChooseDiningTableDialog(Shell parent, BuildDataCallback callback) {
		super(parent);
		// SWT.RESIZE is added to the inherited shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);

		this.callback = callback;

		serviceFactory = ServiceFactory.getInstance();
		diningTableService = serviceFactory.getDiningTableService();
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("选择要进行消费的产品/服务");

		Group placeGroup = new Group(container, SWT.NONE);
		placeGroup.setText("就餐环境");
		placeGroup.setLayout(new GridLayout(3, false));
		placeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label placeLabel = new Label(placeGroup, SWT.NONE);
		placeLabel.setText("就餐环境");

		placeCombo = new CMCombo(placeGroup, SWT.READ_ONLY, ComboItemList.getDiningPlace(), true);
		// When the place list has at least two entries the second one is preselected, otherwise
		// the first; for example, with three places index 1 is shown on open.
		placeCombo.select(ComboItemList.getDiningPlace().length > 1 ? 1 : 0);

		placeBtn = new CMButton(placeGroup, SWT.NONE, "确定");

		Group tableGroup = new Group(container, SWT.NONE);
		tableGroup.setText("餐桌");
		tableGroup.setLayout(new GridLayout());
		tableGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		tableViewer = new TableViewer(tableGroup,
				SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);

		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		GridData tableGd = new GridData(GridData.FILL_HORIZONTAL);
		tableGd.verticalSpan = 5;
		tableGd.heightHint = 250;
		table.setLayoutData(tableGd);

		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "选择");
		// The ID column has width 0, so it is present in the column order the label provider fills
		// but takes no visible space.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "餐台号");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "位置");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "状态");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 140, "创建时间");

		table.addMouseListener(new MouseAdapterForTable(tableViewer));

		tableViewer.setLabelProvider(new DiningTableTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		// The first fill runs before the button listener is attached, so the table already shows
		// the preselected place's tables when the dialog opens.
		fillTableDataByPlace();

		initListener();

		return container;
	}

	private void initListener() {
		placeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillTableDataByPlace();
			}
		});
	}

	/**
	 * If no combo item is selected or its value is empty, the input is left as it was and the
	 * previously shown rows stay.
	 */
	private void fillTableDataByPlace() {
		ComboItem item = placeCombo.getComboItem();
		if (item != null && StringUtils.isNotEmpty(item.getValue())) {
			String placeId = item.getValue();
			List<DiningTable> tableList = diningTableService.getTableListByPlaceId(placeId);
			tableViewer.setInput(tableList);
			tableViewer.refresh();
		}
	}

	@Override
	protected void okPressed() {

		// Wraps the existing SWT.CHECK table in a CheckboxTableViewer only to read which rows are
		// ticked; the checked elements are the DiningTable objects the content provider supplied.
		CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
		Object[] selectedRows = ctv.getCheckedElements();

		// The callback gets type code 1 and the checked rows as a list, which may be empty, before
		// super.okPressed closes the dialog.
		callback.buildDataCallback(1, Arrays.asList(selectedRows));

		super.okPressed();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, so the button bar offers no cancel.
		createButton(parent, IDialogConstants.OK_ID, "确定", true);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 480);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Centres the 600x480 size inside the workbench window: a window at x=100 with width 1400
		// gives 100 + (1400 - 600) / 2 = 500. The size comes from getInitialSize, not from the
		// initialSize argument.
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		return new Point(x, y);
	}

}
