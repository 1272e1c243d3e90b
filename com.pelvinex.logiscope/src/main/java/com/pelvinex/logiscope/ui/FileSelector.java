/*
 * Builds a labelled path field with a Browse button as three consecutive cells of the parent, so
 * the parent grid should have three columns. Browse opens a file dialog on the current text,
 * filtered by the given extensions, and writes the chosen path back. Cancelling leaves the field
 * unchanged.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileSelector
{

	protected Text text;
	protected Button browse;
	protected String[] extensions;

	public FileSelector(Composite parent, String label, String[] extensions)
	{
		// Kept for the dialog filter, for example { "*.def" }.
		this.extensions = extensions;
		new Label(parent, SWT.NONE).setText(label);
		this.text = new Text(parent, SWT.BORDER);
		text.setText("");
		text.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		browse = new Button(parent, SWT.PUSH);
		browse.setText(Messages.FileSelectorBrowse);
		browse.addSelectionListener(
			new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					FileDialog fdialog = new FileDialog(text.getShell());
					fdialog.setFileName(text.getText());
					fdialog.setFilterExtensions(FileSelector.this.extensions);
					String filename = fdialog.open();
					// The dialog returns null when cancelled.
					if (null != filename)
					{
						text.setText(filename);
					}
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{}
			});
	}

	public void setText(String value)
	{
		text.setText(value);
	}

	public String getText()
	{
		return text.getText();
	}

	public void setEnabled(boolean enabled)
	{
		// The button is disabled with the text, so a disabled field cannot be filled through
		// Browse.
		text.setEnabled(enabled);
		browse.setEnabled(enabled);
	}

}
