/*
 * Test helpers that open workbench dialogs without blocking, find their widgets by walking the
 * control tree, and fire the same Selection events a click would. whenOpen and waitUntil rely on
 * Display.getCurrent(), so they must run on the UI thread, and they only make progress while that
 * thread's event loop is dispatching. project builds a fresh workspace project from pairs of file
 * path and content. consoleText reads back what the plug-in wrote to its console.
 */
package com.pelvinex.logiscope.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.Messages;

/** Drives the workbench as a user does: dialogs, their widgets, projects and the console. */
public class Fixture {

	/**
	 * Read from a JVM system property, so it is null when the test launch does not set
	 * logiscope.installation.
	 */
	public static final String INSTALLATION = System.getProperty("logiscope.installation");

	/**
	 * Assumes a workbench window is active; getActiveWorkbenchWindow() returns null otherwise.
	 */
	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	static PreferenceDialog preferences(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), pageId, null, null);
		// Without this, open() would run a nested event loop until the dialog closed, and the test
		// could never reach the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static Control page(PreferenceDialog dialog) {
		return ((PreferencePage) dialog.getSelectedPage()).getControl();
	}

	/** Runs on the dialog with this title once it opens, then closes it. */
	static void whenOpen(String title, Consumer<Shell> action) {
		// The check runs from the event loop, so something must keep dispatching events, such as a
		// modal dialog's own loop or waitUntil.
		Display.getCurrent().timerExec(100, () -> {
			for (Shell shell : Display.getCurrent().getShells()) {
				if (title.equals(shell.getText()) && shell.isVisible()) {
					action.accept(shell);
					// The action may already have closed the shell, for example by pressing OK, so
					// close is called only on a shell still alive.
					if (!shell.isDisposed()) {
						shell.close();
					}
					return;
				}
			}
			// No visible shell has that exact title yet, so the check is scheduled again: it polls
			// every 100 ms until such a dialog appears.
			whenOpen(title, action);
		});
	}

	/** Enters the installation directory on the Logiscope page and presses OK. */
	static void setInstallation(String directory) {
		PreferenceDialog dialog = preferences("com.pelvinex.logiscope.preferences.GeneralPreferencePage");
		// Takes the first Text in find order as the directory field.
		find(page(dialog), Text.class).get(0).setText(directory);
		ok(dialog.getShell());
	}

	/** Presses a dialog's OK button, "Apply and Close" in a preference dialog. */
	static void ok(Shell shell) {
		for (Button button : find(shell, Button.class)) {
			// Matches on the button id that JFace dialogs store as widget data, so the label
			// ("OK", "Apply and Close") does not matter; buttons with other or no data are
			// skipped.
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no OK button");
	}

	/** Loads Tcl through the Logiscope page with the installation stand-in, once. */
	static void loadTcl() {
		// Loads only once, so the many tests that call this do not reopen the preference dialog.
		if (!LogiscopePlugin.getDefault().tclLoaded()) {
			setInstallation(INSTALLATION);
		}
		assertTrue(LogiscopePlugin.getDefault().tclLoaded());
	}

	static <T> List<T> find(Control root, Class<T> type) {
		// Depth-first and root first: a Composite holding Text a and then Text b gives [a, b], so
		// get(0) is the first in that order.
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static Button button(Control root, String text) {
		for (Button button : find(root, Button.class)) {
			// Mnemonic ampersands are dropped on both sides, so "&OK" matches "OK"; the first
			// match wins.
			if (button.getText().replace("&", "").equals(text.replace("&", ""))) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** A click: a check box changes its state, and the button's listeners run. */
	static void press(Control root, String text) {
		Button button = button(root, text);
		// notifyListeners does not change a check box's state, so it is toggled first; push
		// buttons only get their listeners run.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, null);
	}

	static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		// Waits at most 60 seconds; the condition is checked only between dispatched events.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// The 50 ms empty timer wakes sleep(), so the condition is checked again even when
				// no other event arrives, as when it waits on a background job.
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}

	static IProject project(String name, String... filesAndContents) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// Forced delete of any older project with this name, so each call starts from only the
			// given files.
			project.delete(true, null);
		}
		project.create(null);
		project.open(null);
		// Arguments come in pairs (path, contents); an odd count throws on filesAndContents[i +
		// 1].
		for (int i = 0; i < filesAndContents.length; i += 2) {
			IFile file = project.getFile(filesAndContents[i]);
			// Only the immediate parent folder is created, so "src/io.c" works but a path two
			// folders deep does not.
			if (!file.getParent().exists()) {
				((IFolder) file.getParent()).create(true, true, null);
			}
			file.create(new ByteArrayInputStream(filesAndContents[i + 1].getBytes()), true, null);
		}
		return project;
	}

	/** The text of the "Logiscope" console, once it holds the expected text. */
	static String console(String expected) {
		waitUntil(() -> consoleText().contains(expected));
		return consoleText();
	}

	static String consoleText() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			// Found by its name; returns "" while no such console exists, so console() keeps
			// waiting.
			if (console.getName().equals(Messages.ConsoleTitle)) {
				return ((MessageConsole) console).getDocument().get();
			}
		}
		return "";
	}
}
