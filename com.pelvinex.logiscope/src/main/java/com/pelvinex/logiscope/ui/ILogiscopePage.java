/*
 * The page contract the settings containers rely on, giving them the page's element and
 * ValueStore.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.utilities.ValueStore;

import org.eclipse.core.runtime.IAdaptable;

public interface ILogiscopePage
{
	public void setLanguage(int language);

	public IAdaptable getElement();

	public ValueStore getValueStore();

}
