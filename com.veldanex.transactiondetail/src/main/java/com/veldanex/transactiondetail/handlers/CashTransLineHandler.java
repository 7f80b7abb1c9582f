/*
 * Opens or activates the cash transaction line view when its command runs, then calls
 * initOperateGroup and show on it in that order. A PartInitException from the workbench is printed
 * and swallowed, so the command ends normally with a null result.
 */
package com.veldanex.transactiondetail.handlers;

import com.veldanex.transactiondetail.view.CashTransLineView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CashTransLineHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// The view id passed is the class's fully qualified name, and the returned part is
			// cast to that same class.
			CashTransLineView view = (CashTransLineView) page.showView(CashTransLineView.class.getName());
			view.initOperateGroup();
			view.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}

}
