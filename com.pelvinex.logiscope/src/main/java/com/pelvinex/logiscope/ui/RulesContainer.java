/*
 * Shows the rules as a scrollable two-column grid. Each row has a severity combo (index 0 ignore,
 * 1 warning, 2 error) and an expandable titled with the rule name that holds its description.
 * loadValues throws away all rows and rebuilds them from the stored rule list. perform walks the
 * combo and expandable pairs to save states to the store or restore them from it. updateScroll
 * resets the scrolled area's minimum size when the body is resized or a row expands.
 * createContents must run first, because every other method uses rulesComposite.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Shows the rules of the current rule sets with their state.
 */
public class RulesContainer extends Container {

	/**
	 * Body of the scrolled area, set in createContents. Its children alternate Combo then
	 * ExpandableComposite, one pair per rule.
	 */
	protected Composite rulesComposite;

	/**
	 * Creates a <code>RulesContainer</code> with the given page.
	 * 
	 * @param page
	 * @param language
	 */
	public RulesContainer(ILogiscopePage page, int language) {
		super(page, language);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelvinex.logiscope.ui.Container#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Composite createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);

		ScrolledPageContent scrolledPageContent = new ScrolledPageContent(
				composite, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite body = scrolledPageContent.getBody();

		// Two columns put each rule's combo and expandable on the same row.
		GridLayout gl = new GridLayout(2, false);
		body.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledPageContent.setLayoutData(gd);

		// A resized body changes the content size, so the scroll minimums are recomputed.
		body.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}

			public void controlResized(ControlEvent e) {
				updateScroll();
			}

		});

		rulesComposite = body;

		return composite;
	}

	/**
	 * Adds the expandable with given title and text.
	 * 
	 * @param title
	 * @param text
	 * @param defaultState
	 */
	public void addExpandable(String title, String text, int defaultState) {
		// The combo index is the rule state, following the item order: a defaultState of 2 shows
		// the error label.
		Combo severityCombo = new Combo(rulesComposite, SWT.BORDER | SWT.READ_ONLY);
		severityCombo.setItems(new String[] { Messages.RuleIgnoreLabel,
				Messages.RuleWarningLabel, Messages.RuleErrorLabel });

		severityCombo.select(defaultState);

		GridData gdSeverityCombo = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false,
				1, 1);
		severityCombo.setLayoutData(gdSeverityCombo);

		// Created after the combo so it directly follows it among the body's children; perform
		// reads the rule name from that next child.
		ExpandableComposite expandableComposite = new ExpandableComposite(
				rulesComposite, SWT.NONE, ExpandableComposite.TWISTIE
						| ExpandableComposite.CLIENT_INDENT);
		expandableComposite.setText(title);
		expandableComposite.setExpanded(false);
		expandableComposite.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT));

		GridData gdExpandableComposite = new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1);
		expandableComposite.setLayoutData(gdExpandableComposite);

		Composite clientComposite = new Composite(expandableComposite,
				SWT.NONE);
		clientComposite.setFont(rulesComposite.getFont());
		GridLayout clientLayout = new GridLayout(1, false);
		clientComposite.setLayout(clientLayout);

		Label descriptionLabel = new Label(clientComposite, SWT.WRAP);
		descriptionLabel.setText(text);
		expandableComposite.setClient(clientComposite);

		// Expanding or collapsing changes the content height, so the scroll minimums must follow.
		expandableComposite.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent expansionevent) {
				updateScroll();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelvinex.logiscope.ui.Container#loadValues()
	 */
	public void loadValues() {
		// Disposes every existing row so the rows are rebuilt from the current rule list.
		Control[] children = rulesComposite.getChildren();
		if (children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}
		}
		if (rulesComposite.getChildren().length == 0) {
			// For a rule R1 the description is read from the default value under RULE_DESCRIPTION
			// + "R1" and the state from the current value under RULE_STATE + "R1".
			String[] rules = getValueStore().getStringListValue(
					LogiscopeUtils.CURRENT_RULES);
			for (int i = 0; i < rules.length; i++) {
				String rule = rules[i];
				String text = getValueStore().getDefaultStringValue(
						LogiscopeUtils.RULE_DESCRIPTION + rule);
				int defaultState = getValueStore().getIntValue(
						LogiscopeUtils.RULE_STATE + rule);
				addExpandable(rules[i], text, defaultState);
			}
		} else {
			perform(false, false);
		}
		// New rows change the content size, so the scroll area is recomputed after the rebuild.
		updateScroll();
	}

	/**
	 * Updates the layout.
	 */
	protected void updateScroll() {
		Composite c = rulesComposite;
		// Climbs from the body to the enclosing ScrolledComposite; ScrolledPageContent is one
		// through SharedScrolledComposite.
		while (!(c instanceof ScrolledComposite)) {
			c = c.getParent();
		}
		ScrolledComposite scrolledComp = (ScrolledComposite) c;
		// Uses the content's natural size as the minimum, so scrollbars appear whenever the
		// viewport is smaller.
		Point p = scrolledComp.getContent().computeSize(SWT.DEFAULT,
				SWT.DEFAULT);
		// update minimum height and width of the scrolled area
		scrolledComp.setMinHeight(p.y);
		scrolledComp.setMinWidth(p.x);

		// Flushes cached sizes and lays out all descendants so the new rows and minimums take
		// effect.
		c.layout(true, true);
	}

	/**
	 * When okOrCancel is true, each combo's index is stored as the rule state. Otherwise each
	 * combo is set from the stored state, either the default value (defaults true) or the current
	 * one.
	 */
	protected void perform(boolean okOrCancel, boolean defaults) {
		Control[] rulesChildren = rulesComposite.getChildren();
		for (int i = 0; i < rulesChildren.length; i++) {
			if (rulesChildren[i] instanceof Combo) {
				Combo combo = (Combo) rulesChildren[i];
				// Relies on the child at i + 1 being the expandable created with this combo, whose
				// title is the rule name.
				String rule = ((ExpandableComposite) rulesChildren[i + 1])
						.getText();
				if (okOrCancel) {
					getValueStore().setIntValue(
							LogiscopeUtils.RULE_STATE + rule,
							combo.getSelectionIndex());
				} else {
					if (defaults) {
						int state = getValueStore().getDefaultIntValue(
								LogiscopeUtils.RULE_STATE + rule);
						combo.select(state);
					} else {
						int state = getValueStore().getIntValue(
								LogiscopeUtils.RULE_STATE + rule);
						combo.select(state);
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelvinex.logiscope.ui.Container#performOk()
	 */
	public boolean performOk() {
		// Saves every combo's index as the state of its rule.
		super.performOk();
		perform(true, false);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelvinex.logiscope.ui.Container#performDefaults()
	 */
	public void performDefaults() {
		super.performDefaults();
		// Order matters: loadValues rebuilds the rows with their current states, then perform
		// overwrites each combo with the default state. The other order would leave the rebuilt
		// rows showing the stored states.
		loadValues();
		perform(false, true);
	}

	/**
	 * Only the severity combos are switched; the expandables stay usable so descriptions can still
	 * be read.
	 */
	public void projectLevelSettings(boolean enable) {
		Control[] rulesChildren = rulesComposite.getChildren();
		for (int i = 0; i < rulesChildren.length; i++) {
			if (rulesChildren[i] instanceof Combo) {
				Combo combo = (Combo) rulesChildren[i];
				combo.setEnabled(enable);
			}
		}
	}

}
