/*
 * C++ analysis settings, adding a dialect combo with a Browse button and a macro definitions field
 * to the common form. Dialects are stored as option values and shown as labels. setDialect does
 * the option-to-label mapping on load and default, and performOk maps the shown label back through
 * a DIALECT_OPT-prefixed key.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.Messages;
import com.pelvinex.logiscope.utilities.LogiscopeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CppAnalysisContainer extends AnalysisContainer
{
	protected Combo cbDialects;
	protected Text txtDefMac;
	protected Button browse;

	public CppAnalysisContainer(ILogiscopePage parent)
	{
		super(parent, LogiscopeUtils.CPP);
	}

	protected Composite createSpecificContents(Composite parent)
	{
		// A three-column grid on the outer parent fits label, combo and Browse in one row. The
		// macro label and text then start the next row.
		Composite composite = createDefaultComposite(parent.getParent(), 3);
		new Label(composite, SWT.NONE).setText(Messages.CppDialectLabel);
		this.cbDialects = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		String[] values = this.getValueStore().getDefaultStringListValue(LogiscopeUtils.DIALECTS);
		cbDialects.setItems(values);
		cbDialects.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.CppDialectBrowse);
		browse.addSelectionListener(
			new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					String dialect = cbDialects.getText();
					FileDialog fdialog = new FileDialog(cbDialects.getShell());
					// The dialog opens on the option value of the currently shown dialect.
					fdialog.setFileName(getValueStore().getStringValue(LogiscopeUtils.DIALECT_OPT + dialect));
					fdialog.setFilterExtensions(new String[] { "*" });
					String filename = fdialog.open();
					if (null != filename)
					{
						// A picked path goes through setDialect, which adds it as a combo item
						// when it has no listed label.
						setDialect(filename);
					}
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{}
			});

		new Label(composite, SWT.NONE).setText(Messages.MacroDefinitionLabel);
		txtDefMac = new Text(composite, SWT.BORDER);
		this.txtDefMac.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		return parent;
	}

	/**
	 * A read-only combo keeps its text unchanged when the value isn't an item, so a dialect with no
	 * listed label, such as a file picked with Browse, is added as a new item and selected, with
	 * itself as tooltip.
	 */
	protected void setDialect(String dialect)
	{
		String value = this.getValueStore().getStringValue(LogiscopeUtils.DIALECT_GUI + dialect);
		cbDialects.setText(value);
		// If the text did not change to the looked-up label, that label is not an item.
		if (!cbDialects.getText().equals(value))
		{
			cbDialects.add(dialect);
			cbDialects.setText(dialect);
			cbDialects.setToolTipText(dialect);
		}
	}

	@Override
	public void loadValues()
	{
		super.loadValues();
		this.txtDefMac.setText(this.getValueStore().getStringValue(LogiscopeUtils.DEFMAC));
		String value = this.getValueStore().getStringValue(LogiscopeUtils.DIALECT);
		this.setDialect(value);
	}

	@Override
	public boolean performOk()
	{
		super.performOk();
		this.getValueStore().setStringValue(LogiscopeUtils.DEFMAC, txtDefMac.getText());
		String value = cbDialects.getText();
		this.getValueStore().setStringValue(LogiscopeUtils.DIALECT,
				this.getValueStore().getStringValue(LogiscopeUtils.DIALECT_OPT + value));
		return true;
	}

	@Override
	public void performDefaults()
	{
		super.performDefaults();
		this.txtDefMac.setText(this.getValueStore().getDefaultStringValue(LogiscopeUtils.DEFMAC));
		String value = this.getValueStore().getDefaultStringValue(LogiscopeUtils.DIALECT);
		this.setDialect(value);
	}

	@Override
	public void projectLevelSettings(boolean enabled)
	{
		super.projectLevelSettings(enabled);
		this.txtDefMac.setEnabled(enabled);
		this.cbDialects.setEnabled(enabled);
		this.browse.setEnabled(enabled);
	}

}
