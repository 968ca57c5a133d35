/*
 * Fetches a country code on a worker thread through HttpClient.getCountryCode and, back on the UI
 * thread, writes it into the activity's countryCode field, which HighScoresState reads when
 * building its country filter label.
 */
package com.zenteren.states.highscores;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zenteren.MinesweeperActivity;
import com.zenteren.states.highscores.pisteJaska.HttpClient;

public class CountryResolver extends AsyncTask<String, Void, String> {

	private MinesweeperActivity context;
	private ProgressDialog dialog;
	
	public CountryResolver(MinesweeperActivity context) {
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return HttpClient.getCountryCode(context);
	}

	@Override
    protected void onPostExecute(String countryCode) {
		context.countryCode = countryCode;
    }
	
}
