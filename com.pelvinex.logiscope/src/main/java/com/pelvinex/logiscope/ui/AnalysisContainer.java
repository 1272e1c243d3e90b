/*
 * Builds the analysis settings form shared by all languages: a wrapping explanation and a
 * directory text field in a two-column grid. It then calls a hook that subclasses use to add
 * language fields. The directory text moves between the field and the page's ValueStore under
 * DIRECTORY_NAME. createContents must run before loadValues, performOk, performDefaults or
 * projectLevelSettings, since each of them uses the text field built there.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AnalysisContainer extends Container {

	/**
	 * Null until createCommonContents runs.
	 */
	protected Text txtRep;

	public AnalysisContainer(ILogiscopePage parent, int language) {
		super(parent, language);
	}

	public Composite createContents(Composite parent) {
		Composite composite = createDefaultComposite(parent, 1);
		// The hook receives the inner two-column composite, so subclasses add label and control
		// pairs to the same grid.
		createSpecificContents(createCommonContents(composite));
		return composite;
	}

	protected Composite createCommonContents(Composite parent) {
		Composite composite = createDefaultComposite(parent, 2);

		Label label = new Label(composite, SWT.WRAP);

		label.setText(Messages.LogiscopeDirectoryExplanation);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// Spanning both columns lets the explanation take a full row above the label and text
		// pair.
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		new Label(composite, SWT.NONE).setText(Messages.LogiscopeDirectoryLabel);
		txtRep = new Text(composite, SWT.BORDER);
		txtRep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		label = new Label(composite, SWT.WRAP);

		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		return composite;
	}

	protected Composite createSpecificContents(Composite parent) {
		return parent;
	}

	protected Composite createDefaultComposite(Composite parent, int numColumns) {
		// Every composite made here fills horizontally and spaces its rows 10 pixels apart.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	public void projectLevelSettings(boolean enabled) {
		txtRep.setEnabled(enabled);
	}

	public boolean isValid() {
		return super.isValid();
	}

	public boolean performOk() {
		super.performOk();
		// The text is stored as typed, empty string included.
		this.getValueStore().setStringValue(LogiscopeUtils.DIRECTORY_NAME, txtRep.getText());
		return true;
	}

	public void performDefaults() {
		super.performDefaults();
		String value = this.getValueStore().getDefaultStringValue(LogiscopeUtils.DIRECTORY_NAME);
		txtRep.setText(value);
	}

	public void loadValues() {
		txtRep.setText(this.getValueStore().getStringValue(LogiscopeUtils.DIRECTORY_NAME));

	}
}
