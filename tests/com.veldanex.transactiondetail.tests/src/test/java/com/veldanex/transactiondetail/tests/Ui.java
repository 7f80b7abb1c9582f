package com.veldanex.transactiondetail.tests;

import com.veldanex.server.util.DBUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchPlugin;

/** Drives the running workbench from the tests: commands, modal dialogs, widgets and a clean database. */
final class Ui {

	private Ui() {
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs a menu command as the menu does, e.g. "transLine". */
	static void command(String name) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.veldanex.transactiondetail.command." + name, null);
	}

	/** Answers still waiting belong to this generation; reset() cancels them. */
	private static int generation;

	/** What went wrong first inside a dialog action of the running test. */
	private static Throwable failure;

	/** Settings the running test changed, with the values they had before. */
	private static final Map<String, String> settings = new HashMap<String, String>();

	/** Closes every view and empties the transaction tables. */
	static void reset() {
		// A timer left by an earlier test sees a different generation and does nothing.
		generation++;
		failure = null;
		for (IViewReference ref : page().getViewReferences()) {
			page().hideView(ref);
		}
		DBUtil.update("DELETE FROM reservation_info");
		DBUtil.update("DELETE FROM trans_line");
		DBUtil.update("DELETE FROM dining_sale");
	}

	/** Puts back the settings the test changed; fails the test if one of its dialog actions failed. */
	static void finish() {
		generation++;
		for (Map.Entry<String, String> e : settings.entrySet()) {
			setting(e.getKey(), e.getValue());
		}
		settings.clear();
		Throwable last = failure;
		failure = null;
		if (last != null) {
			throw new AssertionError("a dialog action failed", last);
		}
	}

	/** Changes a setting until the test ends: a system property, or o2oMerchantId in the workbench preferences. */
	static void set(String name, String value) {
		IPreferenceStore prefs = WorkbenchPlugin.getDefault().getPreferenceStore();
		if (!settings.containsKey(name)) {
			// Only the first change records the old value, so several changes in one test still
			// restore the original. A null value clears the property again.
			settings.put(name, name.equals("o2oMerchantId") ? prefs.getString(name) : System.getProperty(name));
		}
		setting(name, value);
	}

	private static void setting(String name, String value) {
		if (name.equals("o2oMerchantId")) {
			WorkbenchPlugin.getDefault().getPreferenceStore().setValue(name, value);
		} else if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}

	/**
	 * Runs the action on the next shell that opens (a modal dialog or message box), while the code
	 * under test waits in that shell's event loop.
	 */
	static void onShell(Consumer<Shell> action) {
		Display display = Display.getCurrent();
		// Shells open before the call are remembered, so only a newly opened shell is acted on.
		Set<Shell> before = new HashSet<Shell>(Arrays.asList(display.getShells()));
		int scheduled = generation;
		// Retries every 50 ms for up to 200 tries, about 10 seconds. After that the action is
		// never run.
		display.timerExec(50, new Runnable() {
			int tries;

			public void run() {
				if (scheduled != generation) {
					return;
				}
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible()) {
						try {
							action.accept(shell);
						} catch (Throwable e) {
							// the workbench would swallow it and leave the dialog open: keep it, close the dialog
							failure = failure == null ? e : failure;
							// Closing the shell lets the code waiting in its event loop return.
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						// Only the first new visible shell is handled.
						return;
					}
				}
				if (++tries < 200) {
					display.timerExec(50, this);
				}
			}
		});
	}

	/** Answers the next message box with the button and records its text. */
	static void answer(String button, List<String> messages) {
		onShell(shell -> {
			messages.add(texts(shell));
			press(shell, button);
		});
	}

	/** Runs the action and gives the text it appended to the printer port (veldanex.printer). */
	static String printed(Runnable action) throws IOException {
		File printer = new File(System.getProperty("veldanex.printer"));
		// A missing file has length 0. Only text appended after this point is returned.
		long before = printer.length();
		action.run();
		byte[] port = printer.exists() ? Files.readAllBytes(printer.toPath()) : new byte[0];
		return new String(port, (int) before, port.length - (int) before, StandardCharsets.UTF_8);
	}

	/** All label texts of a shell, one string. */
	static String texts(Composite root) {
		StringBuilder b = new StringBuilder();
		for (Label label : find(root, Label.class)) {
			b.append(label.getText()).append('\n');
		}
		return b.toString();
	}

	static void press(Composite root, String text) {
		for (Button button : find(root, Button.class)) {
			// Mnemonic markers are removed before comparing. mouseUp compares the raw text.
			if (text.equals(button.getText().replace("&", ""))) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + root);
	}

	static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the button that reacts to the mouse button's release (the order dialogs' product buttons, 配送). */
	static void mouseUp(Composite root, String text) {
		for (Button button : find(root, Button.class)) {
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.MouseUp, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + root);
	}

	/** The messages without the blanks around them. */
	static List<String> trimmed(List<String> texts) {
		List<String> result = new ArrayList<String>();
		for (String text : texts) {
			result.add(text.trim());
		}
		return result;
	}

	static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				// The search is depth-first in child order, which fixes what find(...).get(0)
				// returns.
				result.addAll(find((Composite) child, type));
			}
		}
		return result;
	}

	/** A (private) field of the view or dialog under test. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// Superclasses are searched too, since getDeclaredField sees only the fields a class
		// itself declares.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
