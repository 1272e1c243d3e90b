/*
 * Base for the language settings panels. It holds the language code and the owning page.
 * Subclasses build their widgets and read and write settings through the page's ValueStore. By
 * default every panel is valid, OK succeeds and defaults do nothing.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.utilities.ValueStore;

import org.eclipse.swt.widgets.Composite;

public abstract class Container
{
	protected int language;
	protected ILogiscopePage page;

	public Container(ILogiscopePage parent, int language)
	{
		this.language = language;
		this.page = parent;
	}

	public abstract Composite createContents(Composite parent);

	public abstract void projectLevelSettings(boolean enabled);

	public abstract void loadValues();

	public boolean isValid()
	{
		return true;
	}

	public boolean performOk()
	{
		return true;
	}

	public void performDefaults()
	{}

	protected ValueStore getValueStore()
	{
		// Fetched from the page on each call rather than cached.
		return page.getValueStore();
	}

	protected ILogiscopePage getParent()
	{
		return page;
	}
}
