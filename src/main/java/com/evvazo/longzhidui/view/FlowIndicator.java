package com.evvazo.longzhidui.view;

/**
 * Indicator that follows a ViewFlow, getting switch callbacks plus scroll positions through
 * onScrolled.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
	/**
	 * Set the current ViewFlow. This method is used to gain callbacks on the ViewFlow
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);
	
	/*
	 * The same as in OnScrollListener. Scrollable implementations, like the
	 * ViewFlow is, should give updates in their scrolling-position by calling
	 * this method.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
	
}
