/*
 * Opens or activates the transaction line view from a command, initializes its operation group and
 * shows it. An open failure is printed and swallowed, and null is returned.
 */
package com.veldanex.transactiondetail.handlers;

import com.veldanex.transactiondetail.view.TransLineView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class TransLineHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// showView returns the existing view if one is open, otherwise it creates it.
			TransLineView view = (TransLineView) page.showView(TransLineView.class.getName());
			view.initOperateGroup();
			view.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
