package com.pelvinex.logiscope.ui;

/**
 * Java analysis page, using language code 3.
 */
public class JavaAnalysisContainer extends AnalysisContainer
{

	public JavaAnalysisContainer(ILogiscopePage parent)
	{
		super(parent, 3);
	}

}
