/*
 * Drives the high-score screen with one tab per difficulty. Each tab switch or filter change
 * rebuilds that tab's list with a fresh adapter and requests a page centered on the locally stored
 * top entry's time. Scrolling to either end of the list requests the neighbouring page above or
 * below the shown rows. The loading flag, shared with HighScoresLoader, keeps a new fetch from
 * starting while one is pending, and lastItemLoaded stops downward paging once a fetch returns
 * nothing. Destroying the state cancels the running loader.
 */
package com.zenteren.states.highscores;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenteren.MinesweeperActivity;
import com.zenteren.R;
import com.zenteren.states.BaseState;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;
import com.zenteren.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import app.game.GameDialogs;
import app.scores.HighScoreRepository;
import players.PlayerNameResolver;

public class HighScoresState extends BaseState {

	MinesweeperActivity context;
	private HighScoreListAdapter listAdapter;
	private ListView scoresList;
	
	private HighScoreListType highScoreListType = HighScoreListType.WEEKLY_TOP;
	
	/**
	 * Time of the locally stored top entry for the current difficulty and list type, used as the
	 * anchor for a list's first fetch; updateFirstItemTime refreshes it on each rebuild.
	 */
	private String firstItemTime = "0000000000";
	public boolean loading = false;
	/**
	 * Country filter copied into every request; filterByCountryCode sets it.
	 */
	private String countryCode = "";
	/**
	 * Set by HighScoresLoader when a downward page comes back empty; reset by updateList.
	 */
	public boolean lastItemLoaded = false;
	HighScoresLoader loader;
	public Difficulty difficulty;
	
	public HighScoresState(Difficulty d, boolean weeklyTop) {
		this.highScoreListType = HighScoreListType.WEEKLY_TOP;
		this.difficulty = d;
	}
	
	@Override
	public void destroy() {
		// Guarded by destroyed, so a second call neither cancels again nor repeats the base
		// teardown.
		if (!destroyed) {
			if (loader != null) {
				loader.cancel(true);
			}
			super.destroy();
		}
	}
	
	@Override
	public void create(MinesweeperActivity activity) {
		context = activity;
		
		activity.setContentView(R.layout.highscores);

        initUI(activity);

        if (activity.adsHelper.showBannerAdOnHighScores()) {
        	Utils.initBannerAd(activity, (LinearLayout)activity.findViewById(R.id.banner_ad_container), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "High scores");
        }
	}

	private void initUI(final MinesweeperActivity activity) {
		
        CheckBox onlyWeeklyTop = (CheckBox) activity.findViewById(R.id.today);
        
        if (this.highScoreListType == HighScoreListType.WEEKLY_TOP) {
        	onlyWeeklyTop.setChecked(true);
        }
        
        final String currentCountry = PlayerNameResolver.resolve(activity.countryCode);
        
        CheckBox onlyMyCountry = (CheckBox) activity.findViewById(R.id.countrycheck);
        TextView onlyMyCountryLabel = (TextView) activity.findViewById(R.id.location);
        
        if (currentCountry != "Unknown") {
        	onlyMyCountryLabel.setText((Locale.getDefault().getLanguage() != "ko" && Locale.getDefault().getLanguage() != "ja") ? activity.getString(R.string.local) + " " + currentCountry : currentCountry + " " + activity.getString(R.string.local));
        	
        	if (this.countryCode != "") {
        		onlyMyCountry.setChecked(true);
        	}
        } else {
        	onlyMyCountry.setVisibility(View.GONE);
        	onlyMyCountryLabel.setVisibility(View.GONE);
        }
        
        // Tab tags are the Difficulty names, which updateList maps back to a difficulty and a list
        // view.
        TabHost tabHost = (TabHost)activity.findViewById(R.id.tabhost);

        tabHost.setup();

        TabHost.TabSpec spec1 = tabHost.newTabSpec("BEGINNER");
        spec1.setIndicator(activity.getString(R.string.t1));
        spec1.setContent(R.id.tab1data);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("EASY");
        spec2.setIndicator(activity.getString(R.string.t2));
        spec2.setContent(R.id.tab2data);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("INTERMEDIATE");
        spec3.setIndicator(activity.getString(R.string.t3));
        spec3.setContent(R.id.tab3data);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("EXPERT");
        spec4.setIndicator(activity.getString(R.string.t4));
        spec4.setContent(R.id.tab4data);

        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        tabHost.addTab(spec4);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        // Fixes each of the four tab indicators at 33 dp, converted to pixels through the density,
        // for example 66 px at density 2.0.
        for (int i = 0; i <= 3; i++) {
        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (33 * dm.density);
        }
        
        // Relies on Difficulty's ordinals matching the order in which the four tabs were added.
        tabHost.setCurrentTab(this.difficulty.ordinal());

        // The listener is attached only afterwards, so this explicit call loads the initial tab;
        // later switches go through onTabChanged.
        this.updateList(this.difficulty.toString());

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				updateList(tabId);
			}
        });
        
	}

	/**
	 * Falls back to a fixed time string when no local entry exists for that difficulty and type.
	 */
	private void updateFirstItemTime(Difficulty difficulty) {
		HighScoreEntry score = HighScoreRepository.getTopEntry(context, difficulty, this.highScoreListType);
		this.firstItemTime = (score != null) ? score.getSimpledbTime() : "0000000000";
	}
	
	/**
	 * Both filters rebuild the current difficulty's list from scratch with the new setting.
	 */
	public void filterByHighScoreListType(HighScoreListType hslt) {
        this.highScoreListType = hslt;
        this.updateList(difficulty.toString());
	}

	public void filterByCountryCode(String countryCode) {
        this.countryCode = countryCode;
        this.updateList(difficulty.toString());
	}
	
	/**
	 * Rebuilds the list for a tab. It selects the difficulty and its ListView and refreshes the
	 * anchor time. It then replaces the adapter with an empty one, which drops earlier rows,
	 * installs scroll paging and requests the centered first page.
	 */
	private void updateList(String tab) {
		this.lastItemLoaded = false;
		int listId = 0;
		
		if (tab == "BEGINNER") {
			difficulty = Difficulty.BEGINNER;
			listId = R.id.list1;
		} else if (tab == "EASY") {
			difficulty = Difficulty.EASY;
			listId = R.id.list2;
		} else if (tab == "INTERMEDIATE") {
			difficulty = Difficulty.INTERMEDIATE;
			listId = R.id.list3;
		} else {
			difficulty = Difficulty.EXPERT;
			listId = R.id.list4;
		}

		this.updateFirstItemTime(difficulty);
		
		this.scoresList = (ListView) this.context.findViewById(listId);
		this.scoresList.setCacheColorHint(android.R.color.white);
		this.listAdapter = new HighScoreListAdapter(this, this.context, R.layout.highscore_item, new ArrayList<HighScoreEntry>());
		this.scoresList.setAdapter(this.listAdapter);
		
		this.scoresList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// The bottom counts as reached when the last row is visible; for example, rows 10
				// to 17 shown of 18 gives 10 + 8 >= 18.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			    	getItemsToBottomOfList();
			    }
				
				if (firstVisibleItem == 0) {
					getItemsToTopOfList();
				}
			}

			private void getItemsToTopOfList() {
				
				// An upward fetch happens only when the first row sits flush at the top and its
				// rank is above 1; a list starting at rank 1 has nothing above it.
				View v = scoresList.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				
				if (top == 0 && listAdapter != null && listAdapter.items.size() > 0 && listAdapter.items.get(0).position > 1) {
					HighScoreEntry first = listAdapter.items.get(0);
					loadHighScores(new HighScoresBundle(first.getSimpledbTime(), first.position, HighScoresBundle.Load.SMALLER_THAN));
				}
			}

			private void getItemsToBottomOfList() {
				// Anchors on the last row's time and rank; skipped for an empty list or after the
				// end was reached.
				if (listAdapter.items.size() > 0 && !lastItemLoaded) {
					HighScoreEntry last = listAdapter.items.get(listAdapter.items.size() - 1);
					loadHighScores(new HighScoresBundle(last.getSimpledbTime(), last.position, HighScoresBundle.Load.LARGER_THAN));
				}
			}
		});
		
		this.loadHighScores(new HighScoresBundle(this.firstItemTime, HighScoresBundle.Load.SMALLER_AND_LARGER_THAN));
	}
	
	/**
	 * Ignored while a fetch is pending, so repeated scroll callbacks start only one request.
	 * Otherwise it fills the bundle from the current filters, adapter and list view before
	 * starting a new loader.
	 */
	private void loadHighScores(HighScoresBundle bundle) {
		if (!loading) {
			bundle.country = countryCode;
	    	bundle.difficulty = difficulty;
	    	bundle.listAdapter = listAdapter;
	    	bundle.listView = scoresList;
	    	bundle.state = this;
	    	bundle.type = highScoreListType;
	    	// Set here and not only on the worker thread, so a second request in the same scroll
	    	// callback is dropped.
	    	loading = true;
	    	
	    	this.loader = new HighScoresLoader(this.context);
	    	// The dialog receives the loader, and HighScoresLoader dismisses the dialog when done.
	    	bundle.dialog = GameDialogs.createProgressDialog(context, loader);
	    	this.loader.execute(bundle);
		}
	}
	
	@Override
	public String getScreenName() {
		return "HighScores";
	}
}
