/*
 * Java analysis settings, made of only the inherited directory field under the Java language code.
 */
package com.pelvinex.logiscope.ui;

import com.pelvinex.logiscope.utilities.LogiscopeUtils;

public class JavaAnalysisContainer extends AnalysisContainer
{

	public JavaAnalysisContainer(ILogiscopePage parent)
	{
		super(parent, LogiscopeUtils.JAVA);
	}

}
