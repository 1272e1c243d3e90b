/*
 * Ada analysis settings, using only the inherited directory field under the Ada language code.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.utilities.LogiscopeUtils;

public class AdaAnalysisContainer extends AnalysisContainer
{

	public AdaAnalysisContainer(ILogiscopePage parent)
	{
		super(parent, LogiscopeUtils.ADA);
	}

}
