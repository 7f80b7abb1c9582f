/*
 * Opens or activates the reward transaction line view when its command runs, then initializes its
 * operation group before showing it. A PartInitException is printed rather than rethrown, and the
 * result is always null when the method returns.
 */
package com.veldanex.transactiondetail.handlers;

import com.veldanex.transactiondetail.view.RewardTransLineView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RewardTransLineHandler extends AbstractHandler{

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		try {
			// The id is the class name, so the cast holds for the part registered under that id.
			RewardTransLineView view = (RewardTransLineView) page.showView(RewardTransLineView.class.getName());
			view.initOperateGroup();
			view.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
