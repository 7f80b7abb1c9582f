package com.veldanex.transactiondetail.dialog;

import com.veldanex.server.po.ReservationInfo;
import com.veldanex.server.service.CftReservationService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Seat reservation dialog; isView distinguishes query mode from editing the reservation, but the
 * dialog area currently only sets the title and a four-column layout.
 */
public class ReservationDialog extends CMDialog {

	private ServiceFactory serviceFactory;

	private CftReservationService reservationService;

	// 预订操作编辑的对象
	private ReservationInfo reservationInfo;

	// 是否是预订查询
	private boolean isView;

	public ReservationDialog(Shell parent, ReservationInfo reservationInfo,
			boolean isView) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		serviceFactory = ServiceFactory.getInstance();
		reservationService = serviceFactory.getReservationService();
		this.reservationInfo = reservationInfo;
		this.isView = isView;
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.getShell().setText("座位预订");

		container.setLayout(new GridLayout(4, false));

		return container;
	}

}
