/*
 * Renders high-score entries as read-only list rows, reusing inflated rows through a view holder
 * stored in each row's tag. Each row shows the rank, a flag chosen from the entry's country, the
 * name followed by a smaller date, the comment and the time. Rows whose device id matches this
 * device's are drawn white on black instead of dark gray on light gray. HighScoresState creates
 * one adapter per list, and HighScoresLoader fills it through add and insert.
 */
package com.zenteren.states.highscores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

import java.text.DateFormat;
import java.util.ArrayList;

import app.core.MainActivity;

class HighScoreListAdapter extends ArrayAdapter<HighScoreEntry> {

	private final HighScoresState highScoresState;
	/**
	 * The same list handed to the superclass, so the adapter's add and insert calls change it too;
	 * HighScoresState reads its first and last entries to pick paging anchors.
	 */
	ArrayList<HighScoreEntry> items;
	private Context context;
	private DateFormat format; 
	/**
	 * Read once at construction; isOwnScore compares each entry's device id against it.
	 */
	private String deviceId;
	
	public HighScoreListAdapter(HighScoresState highScoresState, Context context, int textViewResourceId,
			ArrayList<HighScoreEntry> scores) {
		super(context, textViewResourceId, scores);
		this.highScoresState = highScoresState;
		this.items = scores;
		this.context = context;
		this.format = DateFormat.getDateInstance();
		this.deviceId = MainActivity.prefs.getDeviceId();
	}
	
	class ViewHolderItem {
		LinearLayout row;
	    TextView rank;
	    TextView name;
	    TextView comment;
	    TextView time;
	    ImageView flag;
	}
	
	/**
	 * Returning false here and in areAllItemsEnabled makes every row non-selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
	    return false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
	 	return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolderItem viewHolder = new ViewHolderItem();
		
		// A new row is inflated and its child views cached in the tag only when there is no view
		// to recycle; a recycled view already carries its holder.
		if (convertView == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
			convertView = vi.inflate(R.layout.highscore_item, null);
			
			viewHolder = new ViewHolderItem();
			viewHolder.row = (LinearLayout) convertView.findViewById(R.id.highscore_item);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
			viewHolder.time = (TextView) convertView.findViewById(R.id.value);
			viewHolder.flag = (ImageView) convertView.findViewById(R.id.flag);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem)convertView.getTag();
		}
		
		HighScoreEntry entry = items.get(position);
		
		if (entry != null) {
			if (isOwnScore(entry)) {
				viewHolder.row.setBackgroundColor(Color.argb(255, 0, 0, 0));
			} else {
				viewHolder.row.setBackgroundColor(Color.argb(255, 230, 230, 230));
			}
			
			viewHolder.flag.setImageDrawable(getFlagIcon(entry, viewHolder));
			
			String date = format.format(entry.date);
	    	String s = " " + entry.name + " (" +  date + ") ";
	    	SpannableString ss1 =  new SpannableString( s );	

	    	int color = isOwnScore(entry) ? Color.WHITE : Color.DKGRAY;
	    	
	    	// With name "Ann", s is " Ann (date) ": the color span covers indices 0 to 4, the
	    	// leading space and the name, and the 0.75 size span covers the rest from index 4.
	    	ss1.setSpan(new RelativeSizeSpan(0.75f), entry.name.length() + 1, s.length(), 0);
	    	ss1.setSpan(new ForegroundColorSpan(color), 0, entry.name.length() + 1, 0);
	    	
	    	viewHolder.name.setText(ss1);
		    
		    // A null or empty comment falls back to the no_comment string.
		    String s1 = (entry.comment != null && entry.comment.length() > 0) ? entry.comment : context.getString(R.string.no_comment);
		    viewHolder.comment.setText(" " + s1);
		    viewHolder.time.setText(entry.getTime());
		    viewHolder.rank.setText(Integer.toString(entry.position) + ".");
		}

		return convertView;
	}


	private boolean isOwnScore(HighScoreEntry entry) {
		return entry.deviceId.equals(deviceId);
	}

	/**
	 * Looks up a drawable named "flag_" plus the lowercased country, so "FI" gives flag_fi;
	 * getIdentifier returns 0 when no such drawable exists, and the earth flag is used instead.
	 */
	private Drawable getFlagIcon(HighScoreEntry entry, ViewHolderItem viewHolder) {
		String imageName = "flag_" + entry.country.toLowerCase();
		int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
		if (id == 0) {
			return context.getResources().getDrawable(R.drawable.flag_earth);
		} else {
			return context.getResources().getDrawable(id);
		}
	}
	

}
