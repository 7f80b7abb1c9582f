/*
 * Entry point. Without a signed-in operator it does not start and returns exit code 1. Otherwise
 * it creates a display and runs the workbench with ApplicationWorkbenchAdvisor until the workbench
 * closes, mapping a restart request to EXIT_RESTART. stop closes the workbench on the UI thread
 * through syncExec.
 */
package com.veldanex.transactiondetail.app;

import com.veldanex.server.common.Global;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The program's start: runs the workbench until its window is closed. Without a signed-in operator
 * it does not start and exits with 1.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		if (Global.getInstance().getCurrentOperator() == null) {
			System.err.println("No operator is signed in: the program does not start.");
			return Integer.valueOf(1);
		}
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// The display is disposed in a finally block, so it is released even when the
			// workbench run throws.
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
