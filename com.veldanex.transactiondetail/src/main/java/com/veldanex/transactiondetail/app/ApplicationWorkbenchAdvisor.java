/*
 * Sets Perspective.ID as the starting perspective. Before each window opens, it titles the window
 * with the signed-in operator's user id, sizes it to 1280 by 800, and hides the cool bar and
 * status line.
 */
package com.veldanex.transactiondetail.app;

import com.veldanex.server.common.Global;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens one window with the transaction perspective; its title names the signed-in operator.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public void preWindowOpen() {
				IWorkbenchWindowConfigurer windowConfigurer = getWindowConfigurer();
				// Assumes a current operator exists; Application.start checks for one before the
				// workbench runs.
				windowConfigurer.setTitle("交易明细 - " + Global.getInstance().getCurrentOperator().getUserId());
				windowConfigurer.setInitialSize(new Point(1280, 800));
				windowConfigurer.setShowCoolBar(false);
				windowConfigurer.setShowStatusLine(false);
			}
		};
	}
}
