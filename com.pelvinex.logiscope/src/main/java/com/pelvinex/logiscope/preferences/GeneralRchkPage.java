/*
 * Preference page for rule checker options that apply to all languages. Three check boxes
 * (relaxation, HTML frames and linked files) are read from and written to a value store set to all
 * languages. Below them is one link per language known to the plug-in, each opening that
 * language's rule checker page. When Tcl is not loaded at construction, the page shows only a
 * warning and a label, and OK and defaults do nothing. The flag is captured once in the
 * constructor, so loading Tcl while the page is open does not change it.
 */
package com.pelvinex.logiscope.preferences;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;
import com.pelvinex.logiscope.utilities.ValueStore;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class GeneralRchkPage extends PreferencePage 
    implements IWorkbenchPreferencePage {
	
	/**
	 * These boxes exist only after createContents has run with Tcl loaded; performOk and
	 * performDefaults rely on the tclLoaded guard so they never touch them otherwise.
	 */
	protected Button relaxCheck, frameCheck, linkedCheck;
    /**
     * Null when Tcl was not loaded at construction.
     */
    protected ValueStore valueStore;
	protected boolean tclLoaded;
	
    /**
     * Create the preference page
     */
    public GeneralRchkPage() {
        tclLoaded = LogiscopePlugin.getDefault().tclLoaded();
        if (tclLoaded) {
        	setDescription(Messages.RuleCheckerSettings);
            valueStore = new ValueStore(LogiscopeUtils.RULE);
            // These options are read and written for all languages, not with a project language.
            valueStore.setLanguage(LogiscopeUtils.ALL);
        } else {
            setMessage(Messages.NeedConfiguration, IMessageProvider.WARNING);
        }
    }

     protected Control createContents(Composite parent) {
     	// Without Tcl there is no value store to read, so only the not-configured label is shown
     	// and returned.
     	if (!tclLoaded) {
     		Label msgLabel = new Label(parent, SWT.NONE);
        	msgLabel.setText(Messages.NotConfigured);
     		return msgLabel;
     	}

        Composite generals = new Composite(parent, SWT.NONE);
        generals.setLayoutData(new GridData());
        generals.setLayout(new GridLayout());
        
        relaxCheck = new Button(generals, SWT.CHECK);
        relaxCheck.setText(Messages.AllowRelaxation);
        relaxCheck.setSelection(valueStore.getBooleanValue(LogiscopeUtils.RELAX));
        GridData gData = new GridData();
        relaxCheck.setLayoutData(gData);

        frameCheck = new Button(generals, SWT.CHECK);
        frameCheck.setText(Messages.UseHtmlFrame);
        frameCheck.setSelection(valueStore.getBooleanValue(LogiscopeUtils.FRAME));
        gData = new GridData();
        frameCheck.setLayoutData(gData);

        linkedCheck = new Button(generals, SWT.CHECK);
        linkedCheck.setText(Messages.AddLinkedFiles);
        linkedCheck.setSelection(valueStore.getBooleanValue(LogiscopeUtils.LINKED));
        gData = new GridData();
        linkedCheck.setLayoutData(gData);
        
        // The first label is an empty spacer; the variable is then reassigned to a second label
        // that carries the heading.
        Label tmp = new Label(parent, SWT.NONE);
        tmp = new Label(parent, SWT.NONE);
        tmp.setText(Messages.LanguageSpecificSettings);
        Composite languages = new Composite(parent, SWT.NONE);
        languages.setLayoutData(new GridData());
        languages.setLayout(new GridLayout());
        
        // Each link id is the rchk prefix followed by the normalized language name, so each link
        // opens the page registered under that id.
        for (int i=0; i<LogiscopePlugin.getDefault().languages.length; i++) {
        	String language = LogiscopePlugin.getDefault().languages[i];
        	PreferenceLinkArea link = new
        		PreferenceLinkArea(languages,
        						   SWT.NONE, 
        						   "com.pelvinex.logiscope.preferences.rchk."
								   		+ LogiscopeUtils.normalizeLanguage(language), 
				   Messages.RuleCheckerConfigureLink, 
				   (IWorkbenchPreferenceContainer)getContainer(),
                                   null);
        	gData = new GridData(GridData.FILL_HORIZONTAL);
        	link.getControl().setLayoutData(gData);
        }
        // Returns the languages composite rather than a single page root; the check boxes and
        // labels are still children of parent.
        return languages;
     }
     
    public void init(IWorkbench workbench) {
    }

    /**
     * Values are written straight to the store from the current check box states.
     */
    public boolean performOk() {
    	if (!tclLoaded) {
    		return true;
    	}

    	valueStore.setBooleanValue(LogiscopeUtils.RELAX, relaxCheck.getSelection());
        valueStore.setBooleanValue(LogiscopeUtils.FRAME, frameCheck.getSelection());
        valueStore.setBooleanValue(LogiscopeUtils.LINKED, linkedCheck.getSelection());

        return true; 
    }
    
    /**
     * Only the check boxes are reset to the store's defaults; nothing is stored until OK.
     */
    protected void performDefaults() {
    	if (!tclLoaded) {
    		return;
    	}

    	relaxCheck.setSelection(valueStore.getDefaultBooleanValue(LogiscopeUtils.RELAX));
        frameCheck.setSelection(valueStore.getDefaultBooleanValue(LogiscopeUtils.FRAME));
        linkedCheck.setSelection(valueStore.getDefaultBooleanValue(LogiscopeUtils.LINKED));
    }
    
}
