/*
 * Opens or activates the charge line view from a command, prepares its operation group and then
 * shows it. Failure to open the part is printed and the handler still returns null.
 */
package com.veldanex.transactiondetail.handlers;

import com.veldanex.transactiondetail.view.ChargeLineView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ChargeLineHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			ChargeLineView view = (ChargeLineView) page.showView(ChargeLineView.class.getName());
			// Same init-then-show order as the other transaction handlers in this package.
			view.initOperateGroup();
			view.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
