package com.veldanex.transactiondetail.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class WorkbenchSmokeTest {

	@Test
	public void windowShowsSignedInOperator() {
		assertTrue(PlatformUI.isWorkbenchRunning());
		String title = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText();
		assertTrue(title.endsWith(" - admin"), title);
	}
}
