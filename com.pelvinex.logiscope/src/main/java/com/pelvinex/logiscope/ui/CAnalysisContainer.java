/*
 * C analysis settings, adding a dialect combo, a definitions and includes field, and .def and .ign
 * file selectors to the common form. The combo shows a dialect label, while the store holds the
 * dialect option. loadValues maps option to label through a DIALECT_GUI-prefixed key, and
 * performOk maps label back to option through a DIALECT_OPT-prefixed key.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CAnalysisContainer extends AnalysisContainer
{

	protected FileSelector fsDef;
	protected FileSelector fsIgn;
	protected Text txtDefInc;
	protected Combo cbDialects;

	public CAnalysisContainer(ILogiscopePage parent)
	{
		super(parent, LogiscopeUtils.C);
	}

	protected Composite createSpecificContents(Composite parent)
	{
		new Label(parent, SWT.NONE).setText(Messages.CDialectLabel);
		this.cbDialects = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		// Combo items come from the default DIALECTS list, so the choices do not follow
		// project-level values.
		String[] values = this.getValueStore().getDefaultStringListValue(LogiscopeUtils.DIALECTS);
		cbDialects.setItems(values);
		cbDialects.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		new Label(parent, SWT.NONE).setText(Messages.DefinitionAndIncludesLabel);
		this.txtDefInc = new Text(parent, SWT.BORDER);
		txtDefInc.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Each FileSelector adds a label, a text and a button, so the selectors go into a new
		// three-column composite on the outer parent instead of the two-column grid.
		Composite composite = createDefaultComposite(parent.getParent(), 3);
		fsDef = new FileSelector(composite, Messages.DefinitionFileLabel, new String[] { "*.def" });
		fsIgn = new FileSelector(composite, Messages.IgnoreFileLabel, new String[] { "*.ign" });
		return parent;
	}

	@Override
	public void projectLevelSettings(boolean enabled)
	{
		super.projectLevelSettings(enabled);
		this.fsDef.setEnabled(enabled);
		this.fsIgn.setEnabled(enabled);
		this.cbDialects.setEnabled(enabled);
		this.txtDefInc.setEnabled(enabled);
	}

	@Override
	public boolean isValid()
	{
		return super.isValid();
	}

	@Override
	public void loadValues()
	{
		super.loadValues();
		this.txtDefInc.setText(this.getValueStore().getStringValue(LogiscopeUtils.DEFINC));
		this.fsDef.setText(this.getValueStore().getStringValue(LogiscopeUtils.DEFINITION));
		this.fsIgn.setText(this.getValueStore().getStringValue(LogiscopeUtils.IGNORE));

		String dialectValue = this.getValueStore().getStringValue(LogiscopeUtils.DIALECT);

		// A read-only combo ignores text that is not one of its items, so a label missing from the
		// list leaves the combo's previous selection in place.
		cbDialects.setText(this.getValueStore().getStringValue(LogiscopeUtils.DIALECT_GUI + dialectValue));

	}

	@Override
	public boolean performOk()
	{
		super.performOk();

		this.getValueStore().setStringValue(LogiscopeUtils.DEFINC, this.txtDefInc.getText());
		this.getValueStore().setStringValue(LogiscopeUtils.DEFINITION, this.fsDef.getText());
		this.getValueStore().setStringValue(LogiscopeUtils.IGNORE, this.fsIgn.getText());
		String value = cbDialects.getText();

		// The stored value is the option found under DIALECT_OPT plus the shown label, not the
		// label itself.
		this.getValueStore().setStringValue(LogiscopeUtils.DIALECT,
				this.getValueStore().getStringValue(LogiscopeUtils.DIALECT_OPT + value));
		return true;
	}

	@Override
	public void performDefaults()
	{
		super.performDefaults();
		// Selecting the first item first leaves a valid choice if the label set next is not among
		// the items.
		this.cbDialects.select(0);
		this.txtDefInc.setText(this.getValueStore().getDefaultStringValue(LogiscopeUtils.DEFINC));
		this.fsDef.setText(this.getValueStore().getDefaultStringValue(LogiscopeUtils.DEFINITION));
		this.fsIgn.setText(this.getValueStore().getDefaultStringValue(LogiscopeUtils.IGNORE));

		String cdialectValue = this.getValueStore().getDefaultStringValue(LogiscopeUtils.DIALECT);

		cbDialects.setText(this.getValueStore().getStringValue(LogiscopeUtils.DIALECT_GUI + cdialectValue));
	}

}
