/*
 * Renders high-score rows for a list: each row shows a country flag, the name with the entry's
 * date, a comment, a time and a rank. The device id read from prefs at construction marks the
 * player's own rows, which get a black background and a white name. getView reuses recycled row
 * views through a ViewHolder kept in the view tag. The adapter shares its backing list with the
 * caller through the entries field. Every row is disabled, so none can be selected or clicked.
 */
package app.highscores;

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

import app.core.MainActivity;
import com.zenteren.HighScoresActivity;
import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HighScoreAdapter extends ArrayAdapter<HighScoreEntry> {

	/**
	 * This is the same list passed to super, so add and insert calls on the adapter also change
	 * it.
	 */
	public ArrayList<HighScoreEntry> entries;
	private Context context;
	private final HighScoresActivity activity;
	private DateFormat dateFormat;
	private String deviceId;

	public HighScoreAdapter(HighScoresActivity activity, Context context, int textViewResourceId, ArrayList<HighScoreEntry> objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		this.entries = objects;
		this.context = context;
		this.dateFormat = DateFormat.getDateInstance();
		// Read once here, so rows are compared against the device id current when the adapter was
		// built.
		this.deviceId = MainActivity.prefs.getDeviceId();
	}

	/**
	 * Builds a resource name like "flag_fi" from the lower-cased country code, which must be
	 * non-null; getIdentifier returns 0 when no such drawable exists, which selects the earth
	 * flag.
	 */
	private Drawable getFlagDrawable(HighScoreEntry entry, ViewHolder viewHolder) {
		int id;
		String key = "flag_" + entry.country.toLowerCase(Locale.ENGLISH);

		id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());

		if (id == 0) {
			id = R.drawable.flag_earth;
			return context.getResources().getDrawable(id);
		} else {
			return context.getResources().getDrawable(id);
		}
	}

	/**
	 * entry.deviceId must be non-null, since equals is called on it.
	 */
	private boolean isOwnEntry(HighScoreEntry entry) {
		return entry.deviceId.equals(deviceId);
	}

	/**
	 * Together with isEnabled returning false, this makes every row non-selectable and
	 * non-clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int i) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		View view = convertView;
		HighScoreEntry entry;

		if (view == null) {
			// We need to inflate a new view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout's own root parameters are not applied against
			// the ListView.
			view = inflater.inflate(R.layout.highscore_item, null);
			viewHolder = new ViewHolder();

			viewHolder.layout = (LinearLayout) view.findViewById(R.id.highscore_item);
			viewHolder.rankView = (TextView) view.findViewById(R.id.rank);
			viewHolder.nameView = (TextView) view.findViewById(R.id.name);
			viewHolder.commentView = (TextView) view.findViewById(R.id.comment);
			viewHolder.timeView = (TextView) view.findViewById(R.id.value);
			viewHolder.flagView = (ImageView) view.findViewById(R.id.flag);

			// The holder stored as the tag lets a recycled view skip the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			// We have a recycled view
			viewHolder = (ViewHolder) view.getTag();
		}

		entry = entries.get(position);

		if (entry != null) {
			String name;
			String comment;
			String date;

			// Both branches set a background, so a recycled row never keeps the colour of the
			// entry it showed before.
			if (isOwnEntry(entry)) {
				viewHolder.layout.setBackgroundColor(Color.argb(255, 0, 0, 0));
			} else {
				viewHolder.layout.setBackgroundColor(Color.argb(255, 230, 230, 230));
			}

			viewHolder.flagView.setImageDrawable(getFlagDrawable(entry, viewHolder));

			date = dateFormat.format(entry.date);
			// The name is wrapped in spaces and followed by the date in parentheses.
			name = " " + entry.name + " (" + date + ") ";
			SpannableString spannable = new SpannableString(name);
			int nameColor = isOwnEntry(entry) ? Color.WHITE : Color.DKGRAY;
			// The split index is name length + 1, so for "Bob" characters 0–4 (" Bob") take the
			// name colour, and everything from index 4 (" (date) ") is shrunk to 0.75 size and
			// drawn light grey.
			spannable.setSpan(new RelativeSizeSpan(0.75f), entry.name.length() + 1, name.length(), 0);
			spannable.setSpan(new ForegroundColorSpan(Color.argb(255, 187, 187, 187)), entry.name.length() + 1, name.length(), 0);
			spannable.setSpan(new ForegroundColorSpan(nameColor), 0, entry.name.length() + 1, 0);

			viewHolder.nameView.setText(spannable);

			comment = entry.comment;
			// A null or empty comment shows the localized no_comment text instead.
			if (comment == null || comment.length() <= 0) {
				comment = context.getString(R.string.no_comment);
			} else {
				comment = entry.comment;
			}
			viewHolder.commentView.setText(" " + comment);

			viewHolder.timeView.setText(entry.getTime());
			// The rank comes from the entry's server position, not the list index, so position 7
			// shows as "7.".
			viewHolder.rankView.setText(Integer.toString(entry.position) + ".");
		}
		return view;
	}


	/**
	 * Caches the child views of a single inflated row.
	 */
	class ViewHolder {
		LinearLayout layout;
		ImageView flagView;
		TextView nameView;
		TextView commentView;
		TextView timeView;
		TextView rankView;
	}
}
