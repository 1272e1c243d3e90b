package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.Messages;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class provides a link to a preference page. The link shown in this
 * component is a link to the preferences page specified by <code>pageId</code>
 */
public class PrefPropLinkArea
{
	private Link pageLink;

	/**
	 * Construct a PrefPropLinkArea for a given page. It provides a label and a
	 * link for showing this page in a page container.
	 *
	 * @param pageContainer
	 *            the parent composite
	 * @param style
	 *            the link style
	 * @param pageId
	 *            the id of the preferences page to link
	 * @param message
	 *            the message to show in the link
	 */
	public PrefPropLinkArea(Composite pageContainer, int style, final String pageId, String message)
	{
		pageLink = new Link(pageContainer, style);

		IPreferenceNode node = getPreferenceNode(pageId);

		// The message must hold a {0} placeholder for the page label; if no page has this id, a
		// not-found text is shown and the link does nothing.
		String currentMessage = node == null ? Messages.NotFoundLink
				: MessageFormat.format(message, new String[] { node.getLabelText() });

		pageLink.setText(currentMessage);
		if (node != null)
		{
			pageLink.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The dialog shows only the linked page, with no parent shell.
					PreferencesUtil.createPreferenceDialogOn(null, pageId, new String[] { pageId }, null).open();
				}
			});
		}
	}

	/**
	 * Attempts to retrieve the {@link IPreferenceNode} with the id
	 * <code>pageId</code>.
	 *
	 * @param pageId
	 *            the id of the page
	 *
	 * @return an {@link IPreferenceNode} or <code>null</code>
	 */
	private IPreferenceNode getPreferenceNode(String pageId)
	{
		// Walks the whole preference tree in pre-order, so nested pages are found too; the first
		// id match wins.
		List<IPreferenceNode> nodes = PlatformUI.getWorkbench().getPreferenceManager().getElements(
				PreferenceManager.PRE_ORDER);
		Iterator<IPreferenceNode> iter = nodes.iterator();
		while (iter.hasNext())
		{
			IPreferenceNode node = iter.next();
			if (node.getId().equals(pageId))
				return node;
		}
		return null;
	}

	/**
	 * Returns the link control created by this object.
	 *
	 * @return the link created by this object
	 */
	public Control getControl()
	{
		return pageLink;
	}
}
