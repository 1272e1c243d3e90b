/*
 * Tests of plug-in startup: activation, loading Tcl from an installation directory, the language
 * pages added by that load, and the language detection of projects. The first test needs Tcl not
 * yet loaded, since Fixture.loadTcl does nothing once Tcl is loaded, so it must run before any
 * other test loads it. It points the General page at an empty temporary directory and expects an
 * error dialog and no language pages. Later tests load the real installation from the
 * logiscope.installation property.
 */
package com.pelvinex.logiscope.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

/** Jobs 1, 2 and 10: the plug-in starts, the installation directory loads Tcl, the console. */
@Order(1)
public class StartupTest {

	static List<String> languageNodes() {
		// Searches the workbench's preference nodes for the rule checker's general node and
		// returns the ids of its children, which are the per-language pages.
		for (Object node : PlatformUI.getWorkbench().getPreferenceManager().getElements(0)) {
			IPreferenceNode preferenceNode = (IPreferenceNode) node;
			if (preferenceNode.getId().equals("com.pelvinex.logiscope.preferences.GeneralRchk")) {
				List<String> ids = new ArrayList<>();
				for (IPreferenceNode child : preferenceNode.getSubNodes()) {
					ids.add(child.getId());
				}
				return ids;
			}
		}
		throw new AssertionError("no rule checker settings node");
	}

	@Test
	@Order(1)
	public void aDirectoryWithoutTheInstallationShowsCanNotLoad() throws Exception {
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.pelvinex.logiscope").getState());
		String[] message = new String[1];
		// Registered before OK is pressed, because the error dialog opens during OK; the dialog's
		// second Label holds the message.
		Fixture.whenOpen("Logiscope Plug-in", shell -> message[0] = Fixture.find(shell, Label.class).get(1).getText());
		Fixture.setInstallation(Files.createTempDirectory("empty").toString());
		assertTrue(message[0].startsWith("Can not load Logiscope plugin."), message[0]);
		assertFalse(LogiscopePlugin.getDefault().tclLoaded());
		assertTrue(languageNodes().isEmpty());
	}

	@Test
	@Order(2)
	public void theInstallationLoadsTclAndAddsAPagePerLanguage() {
		Fixture.loadTcl();
		// The languages come in this order: Ada, C, C++, Java.
		assertArrayEquals(new String[] { "Ada", "C", "C++", "Java" }, LogiscopePlugin.getDefault().languages);
		assertEquals(List.of("com.pelvinex.logiscope.preferences.rchk.ada", "com.pelvinex.logiscope.preferences.rchk.c",
				"com.pelvinex.logiscope.preferences.rchk.cpp", "com.pelvinex.logiscope.preferences.rchk.java"),
				languageNodes());
		// Waits until the console names the loaded languages in parentheses.
		assertTrue(Fixture.console("Logiscope rule checker: ").contains("(Ada C C++ Java)"));
	}

	@Test
	@Order(3)
	public void theScriptsNameTheLanguageOfAProject() throws Exception {
		Fixture.loadTcl();
		// A project with a.c, a.h and b.java is taken as C; the console text is shown if the
		// assertion fails.
		assertEquals(LogiscopeUtils.C, LogiscopeUtils.getProjectLanguage(Fixture.project("lc", "a.c", "", "a.h", "", "b.java", "")), Fixture.consoleText());
		assertEquals(LogiscopeUtils.CPP, LogiscopeUtils.getProjectLanguage(Fixture.project("lcpp", "a.cpp", "")));
		assertEquals(LogiscopeUtils.JAVA, LogiscopeUtils.getProjectLanguage(Fixture.project("ljava", "A.java", "")));
		assertEquals(LogiscopeUtils.ADA, LogiscopeUtils.getProjectLanguage(Fixture.project("lada", "a.adb", "")));
		// -1 means no known language.
		assertEquals(-1, LogiscopeUtils.getProjectLanguage(Fixture.project("lnone", "README.txt", "")));
	}
}
