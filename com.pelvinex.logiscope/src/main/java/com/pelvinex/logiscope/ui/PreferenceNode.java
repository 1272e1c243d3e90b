package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.LogiscopePlugin;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference node for one language's page: the page class is created through the plug-in's bundle,
 * which JFace's node cannot see, and gets the language code.
 */
public class PreferenceNode extends org.eclipse.jface.preference.PreferenceNode
{
	protected String className;
	protected int language;

	public PreferenceNode(String id, String label, ImageDescriptor image, String className, int language)
	{
		super(id, label, image, className);
		this.className = className;
		this.language = language;
	}

	public void createPage()
	{
		try
		{
			IPreferencePage page = (IPreferencePage) LogiscopePlugin.getDefault().getBundle().loadClass(className)
					.getDeclaredConstructor().newInstance();
			// A page that isn't an ILogiscopePage gets no language, and one that isn't an
			// IWorkbenchPreferencePage is not initialised.
			if (page instanceof ILogiscopePage)
			{
				((ILogiscopePage) page).setLanguage(language);
			}
			if (page instanceof IWorkbenchPreferencePage)
			{
				((IWorkbenchPreferencePage) page).init(PlatformUI.getWorkbench());
			}
			// The title always comes from this node's label, whatever the page class sets.
			page.setTitle(getLabelText());
			setPage(page);
		}
		catch (Exception e)
		{
			// If loading or construction fails, no page is set and the error is only logged.
			LogiscopePlugin.output(e.toString());
		}
	}
}
