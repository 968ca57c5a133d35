/*
 * Base for the app's screens: create builds a screen on the activity, and destroy marks it
 * finished.
 */
package com.zenteren.states;

import com.zenteren.MinesweeperActivity;

public abstract class BaseState {

	public boolean destroyed=false;
	public void destroy() { destroyed=true; }
	
	public abstract void create(MinesweeperActivity context);
	public abstract String getScreenName();
	
}
