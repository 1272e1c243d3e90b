/*
 * Preference page where the installation directory is chosen and stored in the plug-in's
 * preference store under the path key. When Tcl is already loaded, a link to the rule checker
 * settings page is added below the directory editor. Pressing OK saves the field and then tries to
 * load Tcl. On success the field is refreshed from the store, and any throwable raised while
 * loading is shown in an information dialog.
 */
package com.pelvinex.logiscope.preferences;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class GeneralPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private DirectoryFieldEditor fieldEditor;

    public GeneralPreferencePage() {
        super(GRID);
        setPreferenceStore(LogiscopePlugin.getDefault().getPreferenceStore());
        setDescription(Messages.GeneralLogiscopeSettings);
		initializeDefaults();
        // With the default and apply buttons hidden, OK is the only way to save the path and
        // trigger a Tcl load.
        noDefaultAndApplyButton();
    }

	private void initializeDefaults() {
	}

    public void createFieldEditors() {
        fieldEditor =
        new DirectoryFieldEditor(LogiscopePlugin.P_PATH, 
                                 Messages.LogiscopeInstallationDirectory,
                                 getFieldEditorParent());
        addField(fieldEditor);
        // The link is offered only when Tcl is loaded, because the linked page shows its settings
        // only then; the empty label before it acts as spacing.
        if (LogiscopePlugin.getDefault().tclLoaded()) {
            Label separator = new Label(getFieldEditorParent(), SWT.NONE);
            GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
            gdata.horizontalSpan = 2;
            separator.setLayoutData(gdata);
            PreferenceLinkArea link = new
                PreferenceLinkArea(getFieldEditorParent(),
                                   SWT.NONE, 
                                   "com.pelvinex.logiscope.preferences.GeneralRchk", 
                                   Messages.RuleCheckerSettingsLink, 
                                   (IWorkbenchPreferenceContainer)getContainer(),
                                   null);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            link.getControl().setLayoutData(gd);
        }
    }

    public void init(IWorkbench workbench) {
    }

    /**
     * Returns true in every case, so the dialog closes even when loading fails.
     */
    public boolean performOk() {
        super.performOk();
        boolean res = false;
        try {
            res = LogiscopePlugin.getDefault().loadTcl();
        } catch (Throwable e) {
            MessageDialog.openInformation(getShell(),
                    "Logiscope Plug-in", 
                    "Can not load Logiscope plugin.\n" + "Reason: " + e.toString()); 
        }
        if (res) {
            // After a successful load the stored path is read back into the editor, so the field
            // shows what the store holds at that point.
            fieldEditor.setStringValue(LogiscopePlugin.getDefault().getPreferenceStore().getString(LogiscopePlugin.P_PATH));
        }
        return true;
    }
    
}
