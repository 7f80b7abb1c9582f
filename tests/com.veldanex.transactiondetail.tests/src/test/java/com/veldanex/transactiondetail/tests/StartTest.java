/*
 * Checks the workbench as a signed-in operator sees it: the window title, which entries the 交易
 * menu offers to the admin and clerk users, which view class each command id activates, and that
 * starting the application with no current operator returns exit code 1. Every test shares one
 * running workbench and the global current operator.
 */
package com.veldanex.transactiondetail.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldanex.server.common.Global;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transactiondetail.app.Application;
import com.veldanex.transactiondetail.view.CashTransLineView;
import com.veldanex.transactiondetail.view.ChargeLineView;
import com.veldanex.transactiondetail.view.RewardTransLineView;
import com.veldanex.transactiondetail.view.TransLineView;
import com.veldanex.transactiondetail.view.TransactionDetail4CommonView;
import com.veldanex.transactiondetail.view.TransactionDetailView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 1: the window opens signed in; the menu offers the lists the operator may open; each command opens its view. */
public class StartTest {

	@BeforeEach
	public void clean() {
		Ui.reset();
	}

	/**
	 * Runs after every test because tests replace the global operator with clerk or null; signing
	 * admin back in gives the next test the admin title and menu it expects.
	 */
	@AfterEach
	public void signInAdmin() throws Exception {
		signIn("admin");
		Ui.finish();
	}

	@Test
	public void menuOffersTheListsTheOperatorsFunctionsAllow() throws Exception {
		assertTrue(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText().endsWith(" - admin"));
		// Admin sees five entries, and the clerk list below lacks only 现金交易明细, so that entry is
		// the one tied to the operator's functions.
		assertEquals(List.of("交易明细", "现金交易明细", "积分兑换记录", "充值记录", "交易详情"), menuEntries());

		// signIn also fires the provider's change, so the menu is evaluated again for clerk before
		// it is read.
		signIn("clerk");
		assertEquals(List.of("交易明细", "积分兑换记录", "充值记录", "交易详情"), menuEntries());
	}

	@Test
	public void eachCommandOpensItsView() throws Exception {
		Ui.command("transLine");
		assertTrue(Ui.page().getActivePart() instanceof TransLineView);
		Ui.command("cashTransLine");
		assertTrue(Ui.page().getActivePart() instanceof CashTransLineView);
		Ui.command("rewardTransLine");
		assertTrue(Ui.page().getActivePart() instanceof RewardTransLineView);
		Ui.command("chargeLine");
		assertTrue(Ui.page().getActivePart() instanceof ChargeLineView);
		Ui.command("transactionDetail");
		assertTrue(Ui.page().getActivePart() instanceof TransactionDetailView);
		// With the edition property at 1, the same transactionDetail command activates
		// TransactionDetail4CommonView instead of TransactionDetailView.
		Ui.set("veldanex.edition", "1");
		Ui.command("transactionDetail");
		assertTrue(Ui.page().getActivePart() instanceof TransactionDetail4CommonView);
	}

	/** Without a signed-in operator (the sign-in refused an unknown user) the program does not start: exit code 1. */
	@Test
	public void noSignedInOperatorStopsTheStart() throws Exception {
		Global.getInstance().setCurrentOperator(null);
		assertEquals(Integer.valueOf(1), new Application().start(null));
		// The refused start returns its code without closing the workbench, so later tests still
		// find it running.
		assertTrue(PlatformUI.isWorkbenchRunning());
	}

	/** Signs the operator in and lets the menu provider publish that operator's functions, as a sign-in does. */
	static void signIn(String userId) throws Exception {
		Global.getInstance().setCurrentOperator(ServiceFactory.findOperatorByUserId(userId));
		// Looked up by the source name transLine.visible; the cast requires that provider to
		// extend AbstractSourceProvider, or a ClassCastException ends the call.
		AbstractSourceProvider provider = (AbstractSourceProvider) PlatformUI.getWorkbench()
				.getService(ISourceProviderService.class).getSourceProvider("transLine.visible");
		// fireSourceChanged is protected, so it is reached by reflection and fired with the
		// WORKBENCH priority and the provider's whole current state.
		Method fire = AbstractSourceProvider.class.getDeclaredMethod("fireSourceChanged", int.class, Map.class);
		fire.setAccessible(true);
		fire.invoke(provider, ISources.WORKBENCH, provider.getCurrentState());
	}

	private static List<String> menuEntries() {
		Menu bar = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
		for (MenuItem top : bar.getItems()) {
			// Mnemonic markers (&) are stripped so the label compares the same whichever letter is
			// underlined.
			if ("交易".equals(top.getText().replace("&", ""))) {
				Menu menu = top.getMenu();
				// Contributed items are filled in when a menu is shown, so a Show event goes out
				// before the items are read and a Hide event after.
				menu.notifyListeners(SWT.Show, new Event());
				List<String> entries = new ArrayList<String>();
				for (MenuItem item : menu.getItems()) {
					entries.add(item.getText().replace("&", ""));
				}
				menu.notifyListeners(SWT.Hide, new Event());
				return entries;
			}
		}
		// The menu bar has no top-level item titled 交易.
		throw new AssertionError("no 交易 menu");
	}
}
