/*
 * Rule checker settings for one language, usable both as a workspace preference page and as a
 * project property page. Three tabs (analysis, rule sets and rules) are each built by a container
 * that shares this page's value store and language; the rule sets container holds the rules
 * container so the two can be kept in step. On a project page, a check box switches between
 * project-specific and workspace settings, and every container is told which mode applies. On the
 * workspace page, settings are always treated as specific. OK stores the project flag and writes
 * container values only in specific mode.
 */
package com.pelvinex.logiscope.preferences;

import com.pelvinex.logiscope.LogiscopePlugin;
import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.ui.AdaAnalysisContainer;
import com.pelvinex.logiscope.ui.AnalysisContainer;
import com.pelvinex.logiscope.ui.CAnalysisContainer;
import com.pelvinex.logiscope.ui.CppAnalysisContainer;
import com.pelvinex.logiscope.ui.ILogiscopePage;
import com.pelvinex.logiscope.ui.JavaAnalysisContainer;
import com.pelvinex.logiscope.ui.PrefPropLinkArea;
import com.pelvinex.logiscope.ui.RuleSetsContainer;
import com.pelvinex.logiscope.ui.RulesContainer;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;
import com.pelvinex.logiscope.utilities.ValueStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;

public class RuleCheckerPreferencePage extends PropertyPage
    implements IWorkbenchPreferencePage, ILogiscopePage {
	
	protected RulesContainer rulesContainer;
	protected RuleSetsContainer ruleSetsContainer;
	protected AnalysisContainer analysisContainer;
	
	/**
	 * True on the workspace page; on a project page it follows the stored flag and then the check
	 * box.
	 */
	protected boolean specific;
	protected Composite foldersComposite;
    protected Button specificCheck;
    protected TabFolder tabFolder;
    protected ValueStore valueStore;
    /**
     * One of the LogiscopeUtils language constants, set through setLanguage; it decides which
     * analysis container is built.
     */
    protected int language;
    /**
     * Captured once in the constructor; every other method returns early or skips its work when it
     * is false.
     */
    protected boolean tclLoaded;
    
    /**
     * Create the preference page
     */
    public RuleCheckerPreferencePage() {
    	tclLoaded = LogiscopePlugin.getDefault().tclLoaded();
    	if (tclLoaded) {
    		valueStore = new ValueStore(LogiscopeUtils.RULE);
        } else {
        	setMessage(Messages.NeedConfiguration, IMessageProvider.WARNING);
        }
    }

    protected Control createContents(Composite parent) {
    	if (!tclLoaded) {
    		Label msgLabel = new Label(parent, SWT.NONE);
       	msgLabel.setText(Messages.NotConfigured);
       		return msgLabel;
       	}

    	// getElement is non-null only on a project property page, where setElement has run before
    	// the contents are created.
    	if (getElement() != null) {
    		createElementContents(parent);
    	} else
    		specific = true;
    	
    	foldersComposite = new Composite(parent, SWT.NONE);
    	GridLayout foldersLayout = new GridLayout();
    	foldersLayout.marginHeight = foldersLayout.marginLeft = 0;
    	foldersComposite.setLayout(foldersLayout);
    	
    	// A temporary GC measures the parent's font so the tab folder's size can be given in
    	// characters; it is disposed at once to release the graphics resource.
    	GC gc = new GC(parent);
    	gc.setFont(parent.getFont());
    	FontMetrics fontMetrics = gc.getFontMetrics();
    	gc.dispose();

    	tabFolder = new TabFolder(foldersComposite, SWT.NONE);

    	GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true);
    	// The hints ask for about 20 character rows and 20 average character widths; fill and grab
    	// let the folder grow beyond that.
    	gData.heightHint = Dialog.convertHeightInCharsToPixels(fontMetrics, 20);
    	gData.widthHint = Dialog.convertWidthInCharsToPixels(fontMetrics, 20);
    	tabFolder.setLayoutData(gData);

    	tabFolder.addSelectionListener(new SelectionListener() {
    		public void widgetSelected(SelectionEvent event) {
    			// Index 2 is the rules tab. If the rule sets changed, the rules are reset to
    			// defaults first; updateRuleSets runs on every switch to that tab, whether or not
    			// anything changed.
    			if (tabFolder.getSelectionIndex() == 2) {
    				if (ruleSetsContainer.ruleSetsChanged()){
    					rulesContainer.performDefaults();
    				}
    				ruleSetsContainer.updateRuleSets();
    			}
    		}

    		public void widgetDefaultSelected(SelectionEvent event) {
    		}
    	});

    	TabItem item = new TabItem(tabFolder, SWT.NONE);
    	item.setText(Messages.AnalysisLabel);
    	
    	// language is set through setLanguage before this runs. A language other than these four
    	// gets the plain analysis container, the results directory alone.
    	switch (language) {
    	case LogiscopeUtils.CPP: 
    		analysisContainer = new CppAnalysisContainer(this);
    		break;
    	case LogiscopeUtils.C: 
    		analysisContainer = new CAnalysisContainer(this);
    		break;
    	case LogiscopeUtils.JAVA: 
    		analysisContainer = new JavaAnalysisContainer(this);
    		break;
    	case LogiscopeUtils.ADA:
    		analysisContainer = new AdaAnalysisContainer(this);
    		break;
    	default:
    		analysisContainer = new AnalysisContainer(this, language);
    	}
    	item.setControl(analysisContainer.createContents(tabFolder));
    	
    	item = new TabItem(tabFolder, SWT.NONE);
    	item.setText(Messages.RuleSetLabel);
    	
    	// The rules container is created before the rule sets container because the latter takes
    	// it as a constructor argument, even though the rules tab is added last.
    	rulesContainer = new RulesContainer(this, language);
    	ruleSetsContainer = new RuleSetsContainer(this, language, rulesContainer);
    	item.setControl(ruleSetsContainer.createContents(tabFolder));

    	item = new TabItem(tabFolder, SWT.NONE);
    	item.setText(Messages.RulesLabel);
    	
    	item.setControl(rulesContainer.createContents(tabFolder));
    	
    	// Values are loaded only after all three containers have built their controls, and the
    	// mode is applied after that.
    	loadValues();
    	projectLevelSettings(specific);
    	return foldersComposite;
    }
    
    protected void createElementContents(Composite parent) {
    	Composite composite = createDefaultComposite(parent, 2);
        specificCheck = new Button(composite, SWT.CHECK);
        specificCheck.setText(Messages.UseProjectSpecificSettings);
        // The flag is read through a value store whose project was set in setElement, and
        // SetProjectLoadSettings gets the same flag here and on every toggle.
        specific = getValueStore().getBooleanValue(LogiscopeUtils.SPECIFIC);
        getValueStore().SetProjectLoadSettings(specific);
        specificCheck.setSelection(specific);
        GridData gData = new GridData();
        specificCheck.setLayoutData(gData);
        
        specificCheck.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                specific = specificCheck.getSelection();
                // Toggling changes only the mode and the containers' state; nothing is stored
                // until OK.
                getValueStore().SetProjectLoadSettings(specific);
				projectLevelSettings(specific);
            }
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        // The link opens the workspace rule checker page for this page's language.
        PrefPropLinkArea link = new
        	PrefPropLinkArea(composite, SWT.NONE,
        			"com.pelvinex.logiscope.preferences.rchk."
						+ LogiscopeUtils.getStringLanguage(language), 
		 Messages.WorkspaceSettingsLink);
        
     }

	/**
	 * Builds a composite with the given number of columns that fills its parent horizontally and
	 * vertically.
	 */
	protected Composite createDefaultComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		return composite;
	}
     
    /**
     * Forwards the mode to the three containers in the same order that loadValues uses.
     */
    protected void projectLevelSettings(boolean specific) {
		analysisContainer.projectLevelSettings(specific);
		ruleSetsContainer.projectLevelSettings(specific);
		rulesContainer.projectLevelSettings(specific);
    }
    
    /**
     * valueStore must be non-null, so this may only be called when Tcl was loaded; setElement
     * checks that first.
     */
    public void setLanguage(int lang) {
    	language=lang;
    	valueStore.setLanguage(lang);
    }

    public void init(IWorkbench workbench) {
    }
    
    /**
     * The page is valid only when all three containers are valid; without Tcl it never blocks.
     */
    public boolean isValid() {
    	if (!tclLoaded) {
    		return true;
    	}
    	return rulesContainer.isValid() && ruleSetsContainer.isValid() &&
    		   analysisContainer.isValid(); 
    }
    
    public void loadValues() {
    	analysisContainer.loadValues();
    	ruleSetsContainer.loadValues();
    	rulesContainer.loadValues();
    }

    public boolean performOk() {
    	if (!tclLoaded) {
    		return true;
    	}

    	// The specific flag is a project setting, stored only on a project's page; container
    	// values are written only when it is true.
    	if (getElement() != null)
    		getValueStore().setBooleanValue(LogiscopeUtils.SPECIFIC, specific);
    	
    	if (!specific) {
    		return true;
    	}
    	
    	// The && chain short-circuits: if the rules container returns false, the rule sets and
    	// analysis containers are not saved and the page reports failure.
    	return rulesContainer.performOk() && ruleSetsContainer.performOk() &&
    		analysisContainer.performOk();
    }
    
    protected void performDefaults() {
    	if (!tclLoaded) {
    		return;
    	}

    	// Defaults apply only to the visible tab; the rule sets and rules tabs both reset both
    	// containers to keep them in step, and any other index, such as -1 with no selection, does
    	// nothing.
    	switch (tabFolder.getSelectionIndex()) {
    	case 0: //analysis
    		analysisContainer.performDefaults();
    		break;
    	case 1: //rulesets
    	    ruleSetsContainer.performDefaults();
    	    rulesContainer.performDefaults();
    	    break;
    	case 2: //rules
    		  ruleSetsContainer.performDefaults();
      	      rulesContainer.performDefaults();
    		break;
    	}
    }
    
   public void setElement(IAdaptable element){
    	super.setElement(element);
    	if (!tclLoaded) {
    		return;
    	}

        // The project's language is set before the project is given to the store, so the store has
        // both before the contents are built.
        IProject prj = element.getAdapter(IProject.class);
        setLanguage(LogiscopeUtils.getProjectLanguage(prj));
        valueStore.setProject(prj);
    }

	public ValueStore getValueStore() {
		return valueStore;
	}

}
