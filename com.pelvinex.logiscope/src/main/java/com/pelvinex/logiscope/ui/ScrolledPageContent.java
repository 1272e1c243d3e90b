package com.pelvinex.logiscope.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * Scrolled composite holding a single body composite.
 */
public class ScrolledPageContent extends SharedScrolledComposite {

	private FormToolkit fToolkit;

	/**
	 * Creates the scrolled page.
	 * 
	 * @param parent the parent composite
	 */
	public ScrolledPageContent(Composite parent) {
		this(parent, SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * Creates the scrolled page.
	 * 
	 * @param parent the parent composite
	 * @param style the style
	 */
	public ScrolledPageContent(Composite parent, int style) {
		super(parent, style);
		setFont(parent.getFont());
		// Setting the colors to null leaves the toolkit on the platform's default background and
		// foreground.
		FormColors colors = new FormColors(parent.getDisplay());
		colors.setBackground(null);
		colors.setForeground(null);
		fToolkit = new FormToolkit(colors);

		// With both set, the content fills the viewport; the scroll bars appear only once the
		// minimum sizes set by callers are exceeded.
		setExpandHorizontal(true);
		setExpandVertical(true);
		Composite content = new Composite(this, SWT.NONE);
		content.setFont(parent.getFont());
		setContent(content);
	}

	/**
	 * The toolkit owns its colors, so it is disposed together with this widget.
	 */
	public void dispose() {
		fToolkit.dispose();
		super.dispose();
	}

	/*
	 * Adapts the given child to the form toolkit.
	 */
	public void adaptChild(Control child) {
		fToolkit.adapt(child, true, true);
	}

	/**
	 * Returns the body composite of the scrolled form.
	 * 
	 * @return Composite
	 */
	public Composite getBody() {
		return (Composite) getContent();
	}

}
