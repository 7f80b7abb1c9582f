/*
 * Shows an online order's customer details and item list in a resizable dialog, either as a detail
 * view (flag 1) with a "prepare" button or as a delivery step (flag 2) that also asks for a
 * delivery staff member. The constructor gets the staff service and an order synch service from
 * the cftcard.webapp bundle. createDialogArea and createButtonsForButtonBar both branch on the
 * same flag, so any other flag gives no title, no staff picker and only a cancel button. On OK,
 * delivery mode checks the chosen staff and sends the assignment through the synch service. Both
 * modes then pass the staff, or null in detail mode, to the callback and close.
 */
package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DialogCallBack;
import com.veldanex.server.po.StaffInfo;
import com.veldanex.server.service.CftStaffInfoService;
import com.veldanex.server.service.ISynchService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.TransLineUtil;
import com.veldanex.transactiondetail.vo.Order;
import com.veldanex.transactiondetail.vo.OrderItem;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class OnlineOrderDeliveryDialog extends CMDialog {

	/**
	 * Receives a one-element array holding the chosen StaffInfo, or null in detail mode, once OK
	 * passes its checks.
	 */
	private DialogCallBack callBack;
	/**
	 * Created only when openFlag is 2, and okPressed reads it only in that mode.
	 */
	private CMCombo staffCombo;
	private Text orderInfoText;

	private Order order;

	/**
	 * Stays null if the service lookup throws InvalidSyntaxException; only delivery-mode OK uses
	 * it.
	 */
	private ISynchService synchService;

	private CftStaffInfoService staffInfoService;

	// 表明当前是详情(1)还是配送(2)流程
	private int openFlag;

	public OnlineOrderDeliveryDialog(Shell parent,
			DialogCallBack<String> callBack, Order order, int flag) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.callBack = callBack;
		this.order = order;
		staffInfoService = ServiceFactory.getInstance().getCftStaffInfoService();
		openFlag=flag;
		try {
			Collection<ServiceReference<ISynchService>> serviceCollection;
			// The filter selects ISynchService registrations whose name property is orderSynch,
			// and the next statement resolves the first returned reference to the service object.
			serviceCollection = Platform.getBundle("cftcard.webapp")
					.getBundleContext().getServiceReferences(
							ISynchService.class, "(name=orderSynch)");
			synchService = Platform.getBundle("cftcard.webapp")
					.getBundleContext()
					.getService(serviceCollection.iterator().next());
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
		}

	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		// The window title follows the mode, and createButtonsForButtonBar and okPressed check the
		// same flag values.
		if (openFlag==1){
			container.getShell().setText("网上订单详情");
		}else if (openFlag==2){
			container.getShell().setText("配送");
		}
		
		container.setLayout(new GridLayout());

		Group customerInfoGroup = new Group(container, SWT.NONE);
		customerInfoGroup.setText("客户信息");
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		customerInfoGroup.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		// Four columns hold label, field, label, field, so name and phone share the first row.
		gridLayout.numColumns = 4;
		gridLayout.horizontalSpacing = 30;
		customerInfoGroup.setLayout(gridLayout);

		new CLabel(customerInfoGroup, SWT.NONE).setText("姓名：");
		Text nameText = new Text(customerInfoGroup, SWT.READ_ONLY | SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText(order.getCustomerName());

		new CLabel(customerInfoGroup, SWT.NONE).setText("电话：");
		Text mobileText = new Text(customerInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		mobileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mobileText.setText(order.getCustomerMobile());

		new CLabel(customerInfoGroup, SWT.NONE).setText("地址：");
		Text addressText = new Text(customerInfoGroup, SWT.READ_ONLY
				| SWT.BORDER);
		GridData addressGd = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning 3 columns puts the address field after its label and fills the rest of the
		// second row.
		addressGd.horizontalSpan = 3;
		addressText.setLayoutData(addressGd);
		addressText.setText(order.getCustomerAddress());

		Group detailGroup = new Group(container, SWT.NONE);
		detailGroup.setText("餐品信息");
		detailGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		detailGroup.setLayout(new GridLayout());

		orderInfoText = new Text(detailGroup, SWT.BORDER | SWT.WRAP
				| SWT.READ_ONLY | SWT.MULTI);
		orderInfoText.setLayoutData(new GridData(GridData.FILL_BOTH));
		orderInfoText.setText(buildText(order));

		// The staff picker exists only in delivery mode.
		if (openFlag==2){
			Composite staffComp = new Composite(container, SWT.NONE);
			staffComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			staffComp.setLayout(new GridLayout(2, false));

			CLabel staffLabel = new CLabel(staffComp, SWT.NONE);
			staffLabel.setText("请选择送餐员");

			// Read-only, so only staff entries from the shared combo list can be chosen.
			staffCombo = new CMCombo(staffComp, SWT.READ_ONLY,
					ComboItemList.getStaffInfo(), false);

		}
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (openFlag==1){
			Button button= createButton(parent, IDialogConstants.OK_ID, "准备", true);
			// Prepare is enabled only while the order status equals the create-status constant; in
			// any later status the button is disabled.
			if(!order.getOrderStatus().equals(TransLineUtil.ONLINE_ORDER_STATUS_CREATE)){
				button.setEnabled(false);
			}
		}else if(openFlag==2){
			createButton(parent, IDialogConstants.OK_ID, "配送", true);
		}
		
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	public boolean close() {
		return super.close();
	}

	protected void okPressed() {
		StaffInfo staff = null;
		if (openFlag==2){
			// The selected item's value is the staff id. An empty id means nobody is chosen, so
			// the dialog prompts, refocuses the combo and stays open.
			String staffId = staffCombo.getComboItem().getValue();
			if (StringUtils.isEmpty(staffId)) {
				MsgDialog.openInformation(null, "输入提示", "请选择送餐员");
				staffCombo.forceFocus();
				return;
			}
			staff = staffInfoService.getStaffInfoById(staffId);

			// The chosen staff record needs a mobile number before assignment, so an empty one
			// keeps the dialog open until the staff info is edited.
			if (StringUtils.isEmpty(staff.getMobile())) {
				MsgDialog.openInformation(null, "提示", "该员工手机号为空, 请先编辑员工信息");
				return;
			}
			// 发送信息给送餐员
			try {
				// The synch call gets the command name, the staff object and the order number.
				// Exceptions are only printed, so a failed send still reaches the callback and
				// close.
				synchService.synch4BundleOSGI(new Object[] { "assignDeliveryMan",
						staff, order.getOrderNo() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The OK return code is set here because the method closes directly instead of calling
		// super.okPressed.
		setReturnCode(OK);
		callBack.execute(new Object[] { staff });

		close();
	}

	protected Point getInitialSize() {
		return new Point(600, 400);
	}

	/**
	 * Centres the dialog over the active workbench window: a window at x=100 with width 1000 gives
	 * x = 100 + (1000 - 600) / 2 = 300.
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		int x = shell.getLocation().x
				+ (shell.getBounds().width - this.getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - this.getInitialSize().y) / 2;
		return new Point(x, y);
	}

	/**
	 * Writes one line per item as name(quantity份)/price元, then a blank line and the order total.
	 * For example, an item named Rice with quantity 2 and price 10 gives "Rice(2份)/10元".
	 */
	private String buildText(Order order) {
		StringBuffer sb = new StringBuffer();
		for (OrderItem orderItem : order.getOrderItemList()) {
			sb.append(orderItem.getName());
			sb.append("(").append(orderItem.getQuantity()).append("份)/");
			sb.append(orderItem.getPrice()).append("元").append("\n");
		}
		sb.append("\n总金额: ").append(order.getTotalPrice()).append(" 元\n\n");

		return sb.toString();
	}

}
