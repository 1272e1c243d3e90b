/*
 * Tests of the rule checker settings pages. Each test opens a preference or property dialog
 * without blocking, changes widgets as a user would, presses OK, and checks what ValueStore or the
 * project's persistent properties then hold. It then often reopens the page to check that the
 * widgets show the stored values. Helpers find widgets by position: tab 1 of a language page holds
 * the rule set lists, and tab 2 holds one expandable section and one state combo per rule.
 * BeforeAll loads Tcl, because the language pages exist only once it is loaded.
 */
package com.pelvinex.logiscope.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeProject;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;
import com.pelvinex.logiscope.utilities.ValueStore;

/** Jobs 3, 4 and 5: the rule checker settings pages, in the preference and property dialogs. */
@Order(2)
public class SettingsTest {

	/**
	 * A language code is appended, e.g. PAGE + "c" or PAGE + "cpp".
	 */
	static final String PAGE = "com.pelvinex.logiscope.preferences.rchk.";

	@BeforeAll
	public static void loadTcl() {
		Fixture.loadTcl();
	}

	static ValueStore workspace(int language) {
		// A workspace-level store for the rule checker, switched to one language, used to read
		// back what a dialog stored.
		ValueStore store = new ValueStore(LogiscopeUtils.RULE);
		store.setLanguage(language);
		return store;
	}

	static PreferenceDialog properties(IProject project) {
		// Opens the project's property dialog on the RuleChecker page, without blocking, like
		// preferences().
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(Fixture.shell(), project,
				"com.pelvinex.logiscope.properties.RuleChecker", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static boolean checked(Control page, String label) {
		return Fixture.button(page, label).getSelection();
	}

	/** Shows a tab of a language page as a click on it does. */
	static Control tab(Control page, int index) {
		TabFolder folder = Fixture.find(page, TabFolder.class).get(0);
		// setSelection sends no event, so the Selection listeners are run as a click would run
		// them; the result is the control of that tab.
		folder.setSelection(index);
		folder.notifyListeners(SWT.Selection, null);
		return folder.getItem(index).getControl();
	}

	static List<String> rules(Control page) {
		// The rule mnemonics, read from the section titles on tab 2 in tree order.
		return Fixture.find(tab(page, 2), ExpandableComposite.class).stream().map(ExpandableComposite::getText)
				.collect(Collectors.toList());
	}

	static org.eclipse.swt.widgets.List ruleSets(Control page, int index) {
		// Index 0 is the list of available rule sets and index 1 the list of selected ones.
		return Fixture.find(tab(page, 1), org.eclipse.swt.widgets.List.class).get(index);
	}

	@Test
	@Order(1)
	public void generalOptionsAreStoredForEveryLanguageAndRestored() {
		PreferenceDialog dialog = Fixture.preferences("com.pelvinex.logiscope.preferences.GeneralRchk");
		assertTrue(checked(Fixture.page(dialog), Messages.AllowRelaxation));
		Fixture.press(Fixture.page(dialog), Messages.AllowRelaxation);
		Fixture.press(Fixture.page(dialog), Messages.UseHtmlFrame);
		Fixture.ok(dialog.getShell());
		// The option was set on the general page but is read through the Java store, so it was
		// stored for each language.
		assertTrue(workspace(LogiscopeUtils.JAVA).getBooleanValue(LogiscopeUtils.FRAME));

		dialog = Fixture.preferences("com.pelvinex.logiscope.preferences.GeneralRchk");
		Control page = Fixture.page(dialog);
		assertFalse(checked(page, Messages.AllowRelaxation));
		assertTrue(checked(page, Messages.UseHtmlFrame));
		// Restore Defaults only resets the widgets; the store changes when OK is pressed.
		Fixture.press(page, "Restore Defaults");
		assertTrue(checked(page, Messages.AllowRelaxation));
		assertFalse(checked(page, Messages.UseHtmlFrame));
		Fixture.ok(dialog.getShell());
		assertFalse(workspace(LogiscopeUtils.C).getBooleanValue(LogiscopeUtils.FRAME));
	}

	@Test
	@Order(2)
	public void aLanguagePageStoresRuleSetsAndRuleStates() {
		PreferenceDialog dialog = Fixture.preferences(PAGE + "c");
		Control page = Fixture.page(dialog);
		assertEquals(List.of("ctrl_goto", "fn_gets"), rules(page));
		org.eclipse.swt.widgets.List available = ruleSets(page, 0);
		available.setSelection(available.indexOf("Style"));
		// setSelection sends no event, so the page is notified of the selected "Style" explicitly.
		available.notifyListeners(SWT.Selection, null);
		Fixture.press(page, Messages.AddRuleSetButton);
		// The Style rules are added after the two Basic ones.
		assertEquals(List.of("ctrl_goto", "fn_gets", "decl_register", "fn_printf"), rules(page));
		// Combo 2 belongs to decl_register; the reopened page shows Messages.RuleErrorLabel for
		// item 2, so that item is the error state.
		Fixture.find(tab(page, 2), Combo.class).get(2).select(2);
		Fixture.ok(dialog.getShell());

		dialog = Fixture.preferences(PAGE + "c");
		page = Fixture.page(dialog);
		assertArrayEquals(new String[] { "Basic", "Style" }, ruleSets(page, 1).getItems());
		assertEquals(Messages.RuleErrorLabel, Fixture.find(tab(page, 2), Combo.class).get(2).getText());
		Fixture.press(page, "Restore Defaults");
		assertEquals(List.of("ctrl_goto", "fn_gets"), rules(page));
		// After the restore, fn_gets (combo 1) is back to warning.
		assertEquals(Messages.RuleWarningLabel, Fixture.find(tab(page, 2), Combo.class).get(1).getText());
		Fixture.ok(dialog.getShell());
		// The default stored rule set list is Basic alone.
		assertArrayEquals(new String[] { "Basic" }, workspace(LogiscopeUtils.C).getStringListValue(LogiscopeUtils.CURRENT_RULESETS));
	}

	/** Runs after the workspace C page was stored with OK, so its values must not reach the project. */
	@Test
	@Order(4)
	public void aProjectWithSpecificSettingsStoresThemOnTheProject() throws Exception {
		IProject project = Fixture.project("settings", "a.c", "");
		PreferenceDialog dialog = properties(project);
		Text directory = Fixture.find(Fixture.page(dialog), Text.class).get(0);
		// The directory field stays disabled until project-specific settings are turned on.
		assertFalse(directory.isEnabled());
		Fixture.press(Fixture.page(dialog), Messages.UseProjectSpecificSettings);
		assertTrue(directory.isEnabled());
		directory.setText("checks");
		Fixture.ok(dialog.getShell());
		// Stored as a persistent property with qualifier "Logiscope" and key
		// "rule:<language>:directory".
		assertEquals("checks", project.getPersistentProperty(new QualifiedName("Logiscope", "rule:c:directory")));
		assertEquals("Logiscope", workspace(LogiscopeUtils.C).getStringValue(LogiscopeUtils.DIRECTORY_NAME));
		LogiscopeProject run = new LogiscopeProject(LogiscopeUtils.RULE);
		run.setProject(project);
		// LogiscopeProject resolves the project's own value while the project uses specific
		// settings.
		assertEquals("checks", run.getValueStore().getStringValue(LogiscopeUtils.DIRECTORY_NAME));

		// With "specific" set to "0", setProject must be called again, and it falls back to the
		// workspace value.
		project.setPersistentProperty(new QualifiedName("Logiscope", "rule:c:specific"), "0");
		run.setProject(project);
		assertEquals("Logiscope", run.getValueStore().getStringValue(LogiscopeUtils.DIRECTORY_NAME));
	}

	@Test
	@Order(3)
	public void aDialectLabelAndItsStoredOptionMapBothWays() {
		PreferenceDialog dialog = Fixture.preferences(PAGE + "c");
		Combo dialects = Fixture.find(Fixture.page(dialog), Combo.class).get(0);
		assertEquals("ANSI C", dialects.getText());
		dialects.select(dialects.indexOf("GNU C"));
		Fixture.ok(dialog.getShell());
		// The label "GNU C" is stored as the option "gnu", and the option maps back to the label
		// on reopening.
		assertEquals("gnu", workspace(LogiscopeUtils.C).getStringValue(LogiscopeUtils.DIALECT));
		dialog = Fixture.preferences(PAGE + "c");
		assertEquals("GNU C", Fixture.find(Fixture.page(dialog), Combo.class).get(0).getText());
		// Closed without OK, so nothing is stored.
		dialog.close();

		workspace(LogiscopeUtils.CPP).setStringValue(LogiscopeUtils.DIALECT, "/opt/dialects/embedded.dlg");
		dialog = Fixture.preferences(PAGE + "cpp");
		dialects = Fixture.find(Fixture.page(dialog), Combo.class).get(0);
		// A stored value that matches no label is shown as it is and survives OK unchanged.
		assertEquals("/opt/dialects/embedded.dlg", dialects.getText());
		Fixture.ok(dialog.getShell());
		assertEquals("/opt/dialects/embedded.dlg", workspace(LogiscopeUtils.CPP).getStringValue(LogiscopeUtils.DIALECT));
		dialog = Fixture.preferences(PAGE + "cpp");
		dialects = Fixture.find(Fixture.page(dialog), Combo.class).get(0);
		dialects.select(dialects.indexOf("Visual C++"));
		Fixture.ok(dialog.getShell());
		// "Visual C++" is stored as "msvc".
		assertEquals("msvc", workspace(LogiscopeUtils.CPP).getStringValue(LogiscopeUtils.DIALECT));
	}

	@Test
	@Order(5)
	public void aProjectOfNoKnownLanguageGetsTheResultsDirectoryAlone() throws Exception {
		IProject project = Fixture.project("plain", "readme.txt", "");
		PreferenceDialog dialog = properties(project);
		Control page = Fixture.page(dialog);
		assertEquals("Logiscope", Fixture.find(page, Text.class).get(0).getText());
		// A project of no known language gets no rule sections, only the results directory.
		assertEquals(List.of(), rules(page));
		Fixture.press(page, Messages.UseProjectSpecificSettings);
		Fixture.ok(dialog.getShell());
		assertEquals(Window.OK, dialog.getReturnCode());
		// Its values are stored under the language key "unknown".
		assertEquals("Logiscope", project.getPersistentProperty(new QualifiedName("Logiscope", "rule:unknown:directory")));
	}
}
