/*
 * Opens one of two transaction detail views, chosen by the edition string CftBundleUtil reports,
 * and runs initOperateGroup then show on whichever view opened. A PartInitException is printed and
 * swallowed, and the handler always returns null.
 */
package com.veldanex.transactiondetail.handlers;

import com.veldanex.server.util.CftBundleUtil;
import com.veldanex.transactiondetail.view.TransactionDetail4CommonView;
import com.veldanex.transactiondetail.view.TransactionDetailView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class TransactionDetailHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// Edition "1" (common) opens TransactionDetail4CommonView and "2" (single shop) opens
		// TransactionDetailView. Any other value, null included since "1".equals(null) is false,
		// opens nothing.
		String version = CftBundleUtil.getCftVersion();
		try {
			if ("1".equals(version)) {// 通用版
				TransactionDetail4CommonView view = (TransactionDetail4CommonView) page
						.showView(TransactionDetail4CommonView.class.getName());
				view.initOperateGroup();
				view.show();
			} else if ("2".equals(version)) { // 单店版
				TransactionDetailView view = (TransactionDetailView) page.showView(TransactionDetailView.class
						.getName());
				view.initOperateGroup();
				view.show();

			}

		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}

}
