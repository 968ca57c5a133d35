/*
 * Shows high score lists in four tabs, one per preset difficulty, with checkboxes for weekly or
 * all-time lists and for the player's own country. Each tab change runs selectTab, which gives
 * that tab's ListView a new empty adapter and starts a HighScoresLoadTask around the stored top
 * entry's time. Scrolling to the bottom or the top asks for older or newer entries. Changing
 * either checkbox reselects the current tab so the list reloads with the new settings. The load
 * task is cancelled in onStop, and its progress dialog is dismissed in onDestroy.
 */
package com.zenteren;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.util.ArrayList;
import java.util.Locale;

import app.core.MainActivity;

import app.game.GameDialogs;

import app.highscores.HighScoreAdapter;
import app.highscores.HighScoreQuery;
import app.highscores.HighScoresLoadTask;

import app.ads2.AdBanner;
import app.ads2.InsetsPadding;

import app.scores.HighScoreRepository;

import players.PlayerNameResolver;

public class HighScoresActivity extends MainActivity {
	public Difficulty difficulty = Difficulty.BEGINNER;
	private ListView listView;
	private HighScoreAdapter adapter;
	private HighScoreListType listType = HighScoreListType.WEEKLY_TOP;
	/**
	 * Fallback time key used when the repository has no top entry for the chosen list.
	 */
	private String lastSimpledbTime = "0000000000";
	public boolean loading = false;
	/**
	 * Reset on each tab selection; while true, loadOlder asks for nothing more.
	 */
	public boolean lastItemLoaded = false;
	/**
	 * An empty string means no country filter; the country checkbox sets it to
	 * MainActivity.countryCode.
	 */
	private String countryFilter = "";
	// can items be reloaded from this position
	private int lastTopPosition = 0;

	HighScoresLoadTask loadTask;
	
	private void setupViews(MainActivity activity) {
		CheckBox todayTop = (CheckBox) activity.findViewById(R.id.today);
		if (listType == HighScoreListType.WEEKLY_TOP)
			todayTop.setChecked(true);
		String countryName = PlayerNameResolver.resolve(MainActivity.countryCode);
		CheckBox countryCheckBox = (CheckBox) activity.findViewById(R.id.countrycheck);
		TextView location = (TextView) activity.findViewById(R.id.location);
		// When the country can't be resolved to a name, the country checkbox and the location
		// label are hidden.
		if (countryName != "Unknown") {
			String newLocation;
			// Korean and Japanese put the country name before the word for local.
			if (Locale.getDefault().getLanguage() == "ko"
					|| Locale.getDefault().getLanguage() == "ja")
				newLocation = countryName + " "
						+ activity.getString(R.string.local);
			else
				newLocation = activity.getString(R.string.local) + " "
						+ countryName;
			location.setText(newLocation);
			if (countryFilter != "")
				countryCheckBox.setChecked(true);
		} else {
			countryCheckBox.setVisibility(View.GONE);
			location.setVisibility(View.GONE);
		}

		final TabHost tabhost = (TabHost) activity.findViewById(R.id.tabhost);
		tabhost.setup();
		// Add tabs

		TabHost.TabSpec tab1 = tabhost.newTabSpec("BEGINNER");
		tab1.setIndicator(activity.getString(R.string.t1));
		tab1.setContent(R.id.tab1data);

		TabHost.TabSpec tab2 = tabhost.newTabSpec("EASY");
		tab2.setIndicator(activity.getString(R.string.t2));
		tab2.setContent(R.id.tab2data);

		TabHost.TabSpec tab3 = tabhost.newTabSpec("INTERMEDIATE");
		tab3.setIndicator(activity.getString(R.string.t3));
		tab3.setContent(R.id.tab3data);

		TabHost.TabSpec tab4 = tabhost.newTabSpec("EXPERT");
		tab4.setIndicator(activity.getString(R.string.t4));
		tab4.setContent(R.id.tab4data);

		tabhost.addTab(tab1);
		tabhost.addTab(tab2);
		tabhost.addTab(tab3);
		tabhost.addTab(tab4);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		for (int x = 0; x <= 3; x++) {
			// Converts 33 dp to pixels; at a density of 2.0 each of the four tabs gets 66 pixels.
			tabhost.getTabWidget().getChildAt(x).getLayoutParams().height = (int) (33 * dm.density);
		}

		// Relies on the first four Difficulty ordinals following the tab order, from BEGINNER to
		// EXPERT.
		tabhost.setCurrentTab(difficulty.ordinal());

		TabWidget tabWidget = (TabWidget) tabhost.findViewById(android.R.id.tabs);
		// the German title of the third tab needs smaller text
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildTabViewAt(i);
			v.setPadding(0, 0, 0, 0);

			TextView tabTextView = (TextView) v.findViewById(android.R.id.title);
			if (i == 2)
				if (activity.getResources().getConfiguration().locale.getLanguage().equals("de"))
					tabTextView.setTextSize(9);
				else
					tabTextView.setTextSize(10);
			else
				tabTextView.setTextSize(10);
		}
		// Called directly because the tab was set before the listener existed, so this call makes
		// the first load.
		selectTab(difficulty.toString());
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				selectTab(tabId);
			}
		});
	}
	
	/**
	 * Skipped while loading is true. Otherwise the query is filled with the current filter,
	 * difficulty and list before the task runs.
	 */
	private void loadScores(HighScoreQuery highScoreQuery) {
		if (loading)
			return;
		highScoreQuery.countryCode = countryFilter;
		highScoreQuery.difficulty = difficulty;
		highScoreQuery.adapter = adapter;
		highScoreQuery.listView = listView;
		highScoreQuery.activity = this;
		highScoreQuery.listType = listType;
		loadTask = new HighScoresLoadTask(this);
		highScoreQuery.progressDialog = GameDialogs.createProgressDialog(this,	loadTask);
		loadTask.execute(highScoreQuery);
	}

	private void updateLastTime(Difficulty diff) {
		HighScoreEntry topEntry = HighScoreRepository.getTopEntry(this, diff, listType);
		if (topEntry != null)
			lastSimpledbTime = topEntry.getSimpledbTime();
		else
			lastSimpledbTime = "0000000000";
	}
		
	/**
	 * Any tab id other than the first three falls through to EXPERT. A new adapter means each tab
	 * change starts from an empty list.
	 */
	private void selectTab(String tabId) {
		lastItemLoaded = false;
		int id;
		if (tabId == "BEGINNER") {
			difficulty = Difficulty.BEGINNER;
			id = R.id.list1;
		} else if (tabId == "EASY") {
			difficulty = Difficulty.EASY;
			id = R.id.list2;
		} else if (tabId == "INTERMEDIATE") {
			difficulty = Difficulty.INTERMEDIATE;
			id = R.id.list3;
		} else {
			difficulty = Difficulty.EXPERT;
			id = R.id.list4;
		}
		updateLastTime(difficulty);
		listView = (ListView) findViewById(id);
		adapter = new HighScoreAdapter(this, this,
				R.layout.highscorelistitem, new ArrayList<HighScoreEntry>());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When dropped to near end of the list
				if (firstVisibleItem + visibleItemCount >= totalItemCount)
					loadOlder();
				if (firstVisibleItem == 0)
					// at the top of the list
					loadNewer();
			}

			private void loadNewer() {
				boolean atTop = false;
				View v = listView.getChildAt(0);
				// A top offset of 0 means the first row sits flush with the top edge, not just
				// partly visible.
				int offset = (v == null) ? 0 : v.getTop();
				if (offset == 0)
					atTop = true;
				if (atTop){
					if (adapter != null){
						if(adapter.entries.size() > 0){
							// A position above 1 means better entries exist above the first one
							// shown.
							if(adapter.entries.get(0).position > 1)
								if (lastTopPosition!=adapter.entries.get(0).position)
								{
									lastTopPosition = adapter.entries.get(0).position;
									HighScoreEntry item = adapter.entries.get(0);
									
									// Asks for entries before the current top, using that entry's
									// time and position.
									loadScores(new HighScoreQuery(item.getSimpledbTime(), item.position, HighScoreQuery.RangeMode.SMALLER_THAN));
								}
						}
					}
				}
			}

			private void loadOlder() { 
				// Empty lists skip this, since there is no last entry to continue from.
				if (adapter.entries.size() > 0)
					if (!lastItemLoaded) {
						HighScoreEntry lastItem = adapter.entries
								.get(adapter.entries.size() - 1);
						loadScores(new HighScoreQuery(lastItem.getSimpledbTime(),
								lastItem.position, HighScoreQuery.RangeMode.LARGER_THAN));
					}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		// First load takes entries on both sides of the stored top time.
		loadScores(new HighScoreQuery(lastSimpledbTime,
				HighScoreQuery.RangeMode.SMALLER_AND_LARGER_THAN));
	}

	public void highScoresEventHandler(View v) {
		// Only plain CheckBox instances reach the switch.
		if (v.getClass() == CheckBox.class) {
			CheckBox cbox = (CheckBox) v;
			switch (v.getId()) {
			case R.id.countrycheck:
				if (cbox.isChecked())
					filterByCountryCode(MainActivity.countryCode);
				else
					filterByCountryCode("");
				break;
			case R.id.today:
				if (cbox.isChecked())
					setListType(HighScoreListType.WEEKLY_TOP);
				else
					setListType(HighScoreListType.ALL_TIME_TOP);
				break;
			}
		}
	}
	
	/**
	 * Reselecting the current tab rebuilds its adapter and reloads with the new filter.
	 */
	public void filterByCountryCode(String countryCode) {
		countryFilter = countryCode;
		selectTab(difficulty.toString());
	}
	
	public void setListType(HighScoreListType type) {
		listType = type;
		selectTab(difficulty.toString());
	}
	
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String diff = intent.getStringExtra("DIFFICULTY");
		setContentView(R.layout.highscores);
		// Without the extra, the default BEGINNER tab opens.
		if (diff != null)
			difficulty = Difficulty.valueOf(diff);
		setupViews(this);

		// The banner is loaded only when ads are enabled.
		if (adsHelper.isAdsEnabled()) {
			AdBanner.load(
					HighScoresActivity.this,
					(LinearLayout) findViewById(R.id.banner_ad_container),
					"YOUR_HIGHSCORES_AD_UNIT_ID",
					"High scores");
		}
		InsetsPadding.applyMaxInsets(this);
	}

	
	@Override
	protected void onDestroy() {
		
		// The dialog is dismissed here so it does not outlive the activity.
		if(loadTask != null)
			loadTask.dismissProgress();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops a load still in progress once the screen is no longer visible.
		if(loadTask != null)
			loadTask.cancel(true);
	}
}
