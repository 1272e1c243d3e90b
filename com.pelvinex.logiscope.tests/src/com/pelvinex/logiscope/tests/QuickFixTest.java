/*
 * Tests of the relax quick fix, run in the default text editor on markers that RuleCheckTest's
 * helpers produce. justify opens the marker's file, registers a handler for the justification
 * dialog, then runs the resolution that the marker help registry offers. The handler either types
 * the text and presses OK, or, for a null justification, does nothing, so whenOpen simply closes
 * the dialog. Each test ends by closing all editors without saving.
 */
package com.pelvinex.logiscope.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.pelvinex.logiscope.utilities.LogiscopeUtils;
import com.pelvinex.logiscope.utilities.ValueStore;

/** Jobs 8 and 9: the justify-and-relax quick fix and the marker updater, in a real text editor. */
@Order(4)
public class QuickFixTest {

	@AfterEach
	public void closeEditors() {
		// false means no save prompt, so unsaved edits are dropped and the next test opens a fresh
		// editor.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	static IDocument open(IMarker marker) throws Exception {
		// The marker's resource must be an IFile; the returned document is the live one, so edits
		// the resolution makes show up in document.get().
		ITextEditor editor = (ITextEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				(IFile) marker.getResource(), "org.eclipse.ui.DefaultTextEditor");
		return editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	/** The relax resolution the IDE's registry offers for the marker, or null. */
	static IMarkerResolution relax(IMarker marker) throws Exception {
		for (IMarkerResolution resolution : IDE.getMarkerHelpRegistry().getResolutions(marker)) {
			// The first resolution whose label contains the marker's mnemonic, e.g. "ctrl_goto",
			// is taken as the relax one.
			if (resolution.getLabel().contains(marker.getAttribute(LogiscopeUtils.MNEMONIC).toString())) {
				return resolution;
			}
		}
		return null;
	}

	static String justify(IMarker marker, String justification) throws Exception {
		IDocument document = open(marker);
		// Must be registered before run(), because the dialog opens during run() and the timer
		// fires inside its event loop.
		Fixture.whenOpen("Relaxation of " + marker.getAttribute(LogiscopeUtils.MNEMONIC), shell -> {
			if (justification != null) {
				Fixture.find(shell, Text.class).get(0).setText(justification);
				Fixture.ok(shell);
			}
		});
		relax(marker).run(marker);
		return document.get();
	}

	@Test
	public void justifyAndRelaxInsertsTheCommentAboveTheLine() throws Exception {
		IMarker marker = RuleCheckTest.marker(RuleCheckTest.check(RuleCheckTest.cProject()), "main.c", 2);
		assertFalse(((IMarkerResolution2) relax(marker)).getImage().isDisposed());
		String text = justify(marker, "jumps to the cleanup");
		// The comment gets its own line above the goto, with the same two-space indent; the fixed
		// marker is deleted.
		assertTrue(text.startsWith("int main() {\n  /* >RELAX<ctrl_goto> jumps to the cleanup */\n  goto end;\n"), text);
		assertFalse(marker.exists());

		IMarker javaMarker = RuleCheckTest.check(Fixture.project("fixjava", "A.java",
				"class A {\n\tvoid f() {\n\t\tSystem.err.print(1);\n\t}\n}\n"))[0];
		// For Java the comment uses // and copies the two-tab indent of the flagged line.
		assertTrue(justify(javaMarker, "a tool").contains("\n\t\t// >RELAX<java_sysout> a tool \n\t\tSystem.err"));
	}

	@Test
	public void aCancelledJustificationChangesNothing() throws Exception {
		IMarker marker = RuleCheckTest.marker(RuleCheckTest.check(RuleCheckTest.cProject()), "main.c", 2);
		// The dialog was closed without OK: the text is unchanged and the marker remains.
		assertTrue(justify(marker, null).startsWith("int main() {\n  goto end;\n"));
		assertTrue(marker.exists());
	}

	@Test
	public void noResolutionWhileRelaxationIsOff() throws Exception {
		IMarker marker = RuleCheckTest.marker(RuleCheckTest.check(RuleCheckTest.cProject()), "main.c", 2);
		ValueStore workspace = new ValueStore(LogiscopeUtils.RULE);
		workspace.setLanguage(LogiscopeUtils.C);
		workspace.setBooleanValue(LogiscopeUtils.RELAX, false);
		try {
			assertEquals(null, relax(marker));
		} finally {
			// Turned back on in finally, so later tests still get a resolution.
			workspace.setBooleanValue(LogiscopeUtils.RELAX, true);
		}
	}

	@Test
	public void aMarkerFollowsTheLinesTypedAboveIt() throws Exception {
		IProject project = RuleCheckTest.cProject();
		IMarker marker = RuleCheckTest.marker(RuleCheckTest.check(project), "main.c", 2);
		open(marker).replace(0, 0, "#include <stdio.h>\n\n");
		ITextEditor editor = (ITextEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		editor.doSave(null);
		assertEquals(4, marker.getAttribute(IMarker.LINE_NUMBER, -1));
	}
}
