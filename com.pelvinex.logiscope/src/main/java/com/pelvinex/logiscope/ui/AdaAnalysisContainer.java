package com.pelvinex.logiscope.ui;

/**
 * Ada analysis page, using language code 4.
 */
public class AdaAnalysisContainer extends AnalysisContainer
{

	public AdaAnalysisContainer(ILogiscopePage parent)
	{
		super(parent, 4);
	}

}
