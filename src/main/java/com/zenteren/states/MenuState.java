/*
 * Builds the main menu from the layout that the activity's ads helper supplies. The Continue
 * button is shown only when a saved game exists, and a banner ad is loaded into the ads container.
 */
package com.zenteren.states;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenteren.MinesweeperActivity;
import com.zenteren.R;
import com.zenteren.utils.Utils;

public class MenuState extends BaseState {

	@Override
	public void create(MinesweeperActivity context) {
		context.setContentView(context.adsHelper.GetMenuLayout());
		
		if(context.hasSavedGame()) {
			Button bt=(Button)context.findViewById(R.id.Continue);
			bt.setVisibility(View.VISIBLE);
		}
		
		Utils.initBannerAd(context, (LinearLayout)context.findViewById(R.id.ads), "ca-app-pub-0000000000000000/0000000000", "Main menu");
	}
		
	/**
	 * Only the first call reaches the base step, so later calls do nothing.
	 */
	@Override
	public void destroy() {
		if(destroyed) return;
		super.destroy();
	}

	@Override
	public String getScreenName() {
		return "Menu";
	}

}
