/*
 * Builds a rule set picker with two single-selection lists: the available rule sets on top and the
 * chosen ones below, with Add and Remove buttons between them. Add moves the selected entry down.
 * Remove drops it and refills the available list from the default rule set list. After each move
 * the chosen list is written to the store as a Tcl value, and performDefaults is called on the
 * shared RulesContainer, which rebuilds its rule rows. loadValues takes a snapshot of the stored
 * choice; ruleSetsChanged compares against that snapshot and updateRuleSets replaces it.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Lets the user choose the rule sets to apply.
 */

public class RuleSetsContainer extends Container {

	/**
	 * Rule sets in use; its items are what performOk persists and what ruleSetsChanged compares.
	 */
	protected List currentRulesets;
	protected List allRulesets;
	protected Button butAdd;
	protected Button butRem;
	/**
	 * Shared rules view; its performDefaults runs after every add or remove.
	 */
	protected RulesContainer rulesContainer;
	/**
	 * Snapshot of the chosen rule sets. It is null until loadValues runs and ruleSetsChanged
	 * dereferences it, so loadValues or updateRuleSets must be called first.
	 */
	protected String[] projectRuleSets;
	
	public RuleSetsContainer(ILogiscopePage page, int language,
			RulesContainer rulesContainer) {
		super(page, language);
		this.rulesContainer= rulesContainer;
	}

	public Composite createContents(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout gl_composite= new GridLayout(1, false);
		composite.setLayout(gl_composite);
		
		Label lblChooseRulesets= new Label(composite, SWT.NONE);
		lblChooseRulesets.setText(Messages.ChooseRuleSetLabel);
		
		GridData gd= new GridData(GridData.FILL_HORIZONTAL, SWT.FILL, true, false);
		allRulesets= new List(composite, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
		
		gd= new GridData(GridData.FILL_BOTH);
		// A one-pixel height hint keeps this list's preferred height from sizing the page, while
		// FILL_BOTH lets it take the space that is left.
		gd.heightHint= 1;
		allRulesets.setLayoutData(gd);
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		// Two equal-width columns put Add and Remove side by side.
		GridLayout gl_composite_1 = new GridLayout(2, true);
		composite_1.setLayout(gl_composite_1);
		GridData gd_composite_1 = new GridData(GridData.FILL_HORIZONTAL);
		composite_1.setLayoutData(gd_composite_1);

		butAdd = new Button(composite_1, SWT.PUSH | SWT.CENTER);
		butAdd.setText(Messages.AddRuleSetButton);
		butAdd.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
					String selected= allRulesets.getSelection()[0];
					if (selected!= null) {
						// Removing the entry and clearing the selection leaves nothing selected in
						// the upper list, so the enable check below turns Add off until the user
						// picks again.
						allRulesets.remove(selected);
						allRulesets.deselectAll();
						// A rule set already chosen is not added twice. Re-select the moved item in
						// the target list so the remove button can act on it straight away.
						if (currentRulesets.indexOf(selected) < 0)
							currentRulesets.add(selected);
						currentRulesets.select(currentRulesets.indexOf(selected));
						butAdd.setEnabled(allRulesets.getSelectionCount()!= 0);
						butRem.setEnabled(currentRulesets.getSelectionCount()!= 0);
						// The chosen list is published to the store before the rules view is
						// reset.
						getValueStore().setTclValue(LogiscopeUtils.CURRENT_RULESETS,
								currentRulesets.getItems());
						rulesContainer.performDefaults();
					}				
				
			}

		});
		
		allRulesets.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {				
					butAdd.setEnabled(allRulesets.getSelectionCount()!= 0);
				
			}
			
		});

		butRem = new Button(composite_1, SWT.PUSH | SWT.CENTER);
		butRem.setText(Messages.RemoveRuleSetButton);
		
		GridData gd_butAdd = new GridData(SWT.TOP, SWT.FILL, true, false, 1, 1);
		butAdd.setLayoutData(gd_butAdd);

		GridData gd_butRem = new GridData(SWT.TOP, SWT.FILL, true, false, 1, 1);
		butRem.setLayoutData(gd_butRem);

		currentRulesets= new List(composite, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
		gd= new GridData(GridData.FILL_BOTH);
		gd.heightHint= 10;
		currentRulesets.setLayoutData(gd);
		currentRulesets.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {					
					butRem.setEnabled(currentRulesets.getSelectionCount()!= 0);
				
			}
			
		});
		
		butRem.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
					String selected= currentRulesets.getSelection()[0];
					if (selected!= null) {
						currentRulesets.remove(selected);
						currentRulesets.deselectAll();
						getValueStore().setTclValue(LogiscopeUtils.CURRENT_RULESETS,
								currentRulesets.getItems());
						String[] rulesets = getValueStore()
								.getDefaultStringListValue(LogiscopeUtils.RULESETS);
						// The available list is refilled from the full default list, not just the
						// removed name, so its original order comes back. It can again show
						// entries that are still chosen, and Add's duplicate check skips those.
						allRulesets.setItems(rulesets);
						// Selecting the removed name lets Add put it back at once; if the name is
						// not among the defaults, nothing is selected and Add stays off.
						for (int i= 0; i<rulesets.length;i++) {
							if (selected.equals(rulesets[i])){
								allRulesets.select(i);
								break;
							}
						}
						butAdd.setEnabled(allRulesets.getSelectionCount()!= 0);
						butRem.setEnabled(currentRulesets.getSelectionCount()!= 0);
						rulesContainer.performDefaults();
					}				
				
			}

		});	


		return composite;		
		
		
	}	
	
	public void projectLevelSettings(boolean enable){
		currentRulesets.setEnabled(enable);
		allRulesets.setEnabled(enable);
		// Each button is on only when the page is enabled and that button's list has a selection.
		butAdd.setEnabled((enable && allRulesets.getSelectionCount()!=0));
		butRem.setEnabled((enable && currentRulesets.getSelectionCount()!=0));
	}
	
	public boolean isValid() {
		return (super.isValid());
	}

	public void loadValues(){
		// The stored choice becomes the baseline for ruleSetsChanged.
		projectRuleSets= getValueStore().getStringListValue(
				LogiscopeUtils.CURRENT_RULESETS);
		currentRulesets.setItems(projectRuleSets);
		// Mirrors the stored choice into the Tcl value, under the same key the add and remove
		// handlers write.
		getValueStore().setTclValue(LogiscopeUtils.CURRENT_RULESETS,
				projectRuleSets);
		String[] rulesets = getValueStore().getDefaultStringListValue(
				LogiscopeUtils.RULESETS);
		allRulesets.setItems(rulesets);
	}
	
	public boolean performOk() {
		super.performOk();
		// Only here is the chosen list persisted as a string list; the handlers set only the Tcl
		// value.
		getValueStore().setStringListValue(LogiscopeUtils.CURRENT_RULESETS,
				currentRulesets.getItems());
		return true; 
	}

	public void performDefaults() {
		super.performDefaults();
		String[] currentrules = getValueStore().getDefaultStringListValue(
				LogiscopeUtils.CURRENT_RULESETS);
		// setItems clears the selection in both lists, so the projectLevelSettings call below
		// turns both buttons off while keeping the lists' enabled state.
		currentRulesets.setItems(currentrules);
		getValueStore().setTclValue(LogiscopeUtils.CURRENT_RULESETS,
				currentrules);
		String[] rulesets = getValueStore().getDefaultStringListValue(
				LogiscopeUtils.RULESETS);
		allRulesets.setItems(rulesets);
		
		boolean enabled = currentRulesets.getEnabled();
		projectLevelSettings(enabled);
	}
	
	public boolean ruleSetsChanged(){
		String[] currentRules= currentRulesets.getItems();
		// The comparison is order-sensitive. With snapshot {a, b} and items {b, a}, the lengths
		// match but the first pair differs, so the result is true.
		if (currentRules.length!= projectRuleSets.length) {
			return true;
		}
		for (int i= 0; i< currentRules.length;i++) {
			if (!currentRules[i].equals(projectRuleSets[i])){
				return true;
			}
		}
		return false;
	}


	public void updateRuleSets() {
		// Makes the current list the new baseline, so ruleSetsChanged reports false until the next
		// edit.
		projectRuleSets=currentRulesets.getItems();
	}

}
