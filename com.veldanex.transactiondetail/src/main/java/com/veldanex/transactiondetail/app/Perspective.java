package com.veldanex.transactiondetail.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * The only perspective: no editor area; the opened views share one folder.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.veldanex.transactiondetail.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		// Laid out against the hidden editor area; 0.95 gives the folder nearly the whole page.
		IPlaceholderFolderLayout folder = layout.createPlaceholderFolder("views", IPageLayout.TOP, 0.95f,
				layout.getEditorArea());
		// "*" lets a view with any id open into this folder.
		folder.addPlaceholder("*");
	}
}
