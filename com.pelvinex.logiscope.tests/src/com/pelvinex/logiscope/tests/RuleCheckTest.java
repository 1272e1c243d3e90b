/*
 * Tests of the rule check and remove actions, driven the way the Project Explorer's popup menu
 * drives their delegates. select shows the explorer, selects the project, and passes the selection
 * to the delegate together with a bare Action whose enabled state the delegate sets. check loads
 * Tcl, runs the rule check, waits until no LogiscopeAntJob remains, then reads the violation
 * markers of the whole project. QuickFixTest reuses cProject, check and marker.
 */
package com.pelvinex.logiscope.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.pelvinex.logiscope.actions.ProjectAction;
import com.pelvinex.logiscope.actions.RchkAction;
import com.pelvinex.logiscope.actions.RemoveAction;
import com.pelvinex.logiscope.utilities.LogiscopeAntJob;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;
import com.pelvinex.logiscope.utilities.ValueStore;

/** Jobs 6, 7 and 10: the popup actions on a project selected in the Project Explorer. */
@Order(3)
public class RuleCheckTest {

	/**
	 * Marker type id; findMarkers also includes its subtypes.
	 */
	static final String VIOLATION = "com.pelvinex.logiscope.violation";

	/** Selects the project in the Project Explorer and asks the delegate, as the popup menu does. */
	static IAction select(ProjectAction delegate, IProject project) throws Exception {
		IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer");
		// A null project gives an empty selection, which the tests use to check that the actions
		// are disabled.
		StructuredSelection selection = project == null ? StructuredSelection.EMPTY : new StructuredSelection(project);
		((CommonNavigator) explorer).selectReveal(selection);
		IAction action = new Action() { };
		// The part is set before the selection, in the same order the workbench uses.
		delegate.setActivePart(action, explorer);
		delegate.selectionChanged(action, selection);
		return action;
	}

	/** Runs the rule check action on the project and waits for its Ant job. */
	static IMarker[] check(IProject project) throws Exception {
		Fixture.loadTcl();
		RchkAction check = new RchkAction();
		IAction action = select(check, project);
		assertTrue(action.isEnabled());
		check.run(action);
		// Polls the job manager with waitUntil, so the test fails after 60 seconds if a Logiscope
		// Ant job never ends.
		Fixture.waitUntil(() -> Job.getJobManager().find(null).length == 0
				|| Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job instanceof LogiscopeAntJob));
		// Depth 2 is IResource.DEPTH_INFINITE, so markers in src/io.c are found too.
		return project.findMarkers(VIOLATION, true, 2);
	}

	static IMarker marker(IMarker[] markers, String file, int line) throws CoreException {
		for (IMarker marker : markers) {
			// Matches on the simple file name; the default 0 for a missing line never equals a
			// real line.
			if (marker.getResource().getName().equals(file) && marker.getAttribute(IMarker.LINE_NUMBER, 0) == line) {
				return marker;
			}
		}
		throw new AssertionError("no marker on " + file + ":" + line);
	}

	static IProject cProject() throws CoreException {
		return Fixture.project("checkc", "main.c", "int main() {\n  goto end;\n  register int r;\nend:\n  return 0;\n}\n",
				"src/io.c", "void f(char *b) {\n\n  gets(b);\n}\n", "notes.txt", "goto x;\n");
	}

	@Test
	@Order(1)
	public void aRuleCheckEndsInViolationMarkersAndRemoveDeletesThem() throws Exception {
		IProject project = cProject();
		IMarker[] markers = check(project);
		// Only goto and gets are flagged; decl_register belongs to the Style rule set, which the
		// default C setup does not include.
		assertEquals(2, markers.length);
		IMarker gotoMarker = marker(markers, "main.c", 2);
		assertEquals("ctrl_goto", gotoMarker.getAttribute(LogiscopeUtils.MNEMONIC));
		assertEquals("c", gotoMarker.getAttribute(LogiscopeUtils.LANGUAGE));
		assertEquals("No goto", gotoMarker.getAttribute(IMarker.MESSAGE));
		assertEquals(IMarker.SEVERITY_ERROR, gotoMarker.getAttribute(IMarker.SEVERITY, -1));
		assertEquals(IMarker.SEVERITY_WARNING, marker(markers, "io.c", 3).getAttribute(IMarker.SEVERITY, -1));
		assertTrue(Fixture.console("Rule check of checkc: 2 violation(s)").contains("[exec] Checking 2 file(s)"));
		// The check writes its results to a "Logiscope" folder in the project, the default
		// directory name.
		assertTrue(project.getFolder("Logiscope").exists());

		RemoveAction remove = new RemoveAction();
		IAction action = select(remove, project);
		assertTrue(action.isEnabled());
		remove.run(action);
		// Remove acts at once: its markers and its folder are gone as soon as run returns.
		assertEquals(0, project.findMarkers(VIOLATION, true, 2).length);
		assertFalse(project.getFolder("Logiscope").exists());
		// With nothing left to remove, Remove is disabled for the project.
		assertFalse(select(new RemoveAction(), project).isEnabled());
	}

	@Test
	@Order(2)
	public void aRuleSetToIgnoreGivesNoMarker() throws Exception {
		ValueStore workspace = new ValueStore(LogiscopeUtils.RULE);
		workspace.setLanguage(LogiscopeUtils.C);
		// The key is RULE_STATE plus the mnemonic; 0 stops fn_gets from giving markers, and
		// finally restores it to 1.
		workspace.setIntValue(LogiscopeUtils.RULE_STATE + "fn_gets", 0);
		try {
			IMarker[] markers = check(cProject());
			assertEquals(1, markers.length);
			assertEquals("ctrl_goto", markers[0].getAttribute(LogiscopeUtils.MNEMONIC));
		} finally {
			workspace.setIntValue(LogiscopeUtils.RULE_STATE + "fn_gets", 1);
		}
	}

	@Test
	@Order(3)
	public void theActionsAreEnabledOnlyForAProjectOfAKnownLanguage() throws Exception {
		Fixture.loadTcl();
		assertFalse(select(new RchkAction(), null).isEnabled());
		// A project holding only README.txt has no known language, so both actions are off.
		assertFalse(select(new RchkAction(), Fixture.project("plain", "README.txt", "goto\n")).isEnabled());
		assertFalse(select(new RemoveAction(), Fixture.project("plain", "README.txt", "goto\n")).isEnabled());
		// One empty Ada file is enough to enable the check.
		assertTrue(select(new RchkAction(), Fixture.project("known", "a.adb", "")).isEnabled());
	}

	@Test
	@Order(4)
	public void aJavaProjectGetsItsOwnBuildAndMarkers() throws Exception {
		IMarker[] markers = check(Fixture.project("checkjava", "src/A.java",
				"class A {\n  void f() {\n    System.out.println(1);\n  }\n}\n"));
		assertEquals(1, markers.length);
		assertEquals("java_sysout", marker(markers, "A.java", 3).getAttribute(LogiscopeUtils.MNEMONIC));
		assertEquals("java", markers[0].getAttribute(LogiscopeUtils.LANGUAGE));
	}
}
