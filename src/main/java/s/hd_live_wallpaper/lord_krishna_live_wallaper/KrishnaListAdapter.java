/*
 * Lets ArrayAdapter reuse or inflate each dialog row and fill its text, then sets that row's image
 * and check mark from its position.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Rows for KrishnaListPreference's dialog: each shows its entry's text and image, and the
 * selected row is checked.
 */
public class KrishnaListAdapter extends ArrayAdapter<CharSequence> {

	private final int[] imageIds;
	private final int selectedIndex;

	public KrishnaListAdapter(Context context, int layoutResId, CharSequence[] entries,
			int[] imageIds, int selectedIndex) {
		// The row layout must hold a CheckedTextView with id text1 and an ImageView with id image.
		super(context, layoutResId, android.R.id.text1, entries);
		this.imageIds = imageIds;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((ImageView) row.findViewById(R.id.image)).setImageResource(imageIds[position]);
		((CheckedTextView) row.findViewById(android.R.id.text1)).setChecked(position == selectedIndex);
		return row;
	}
}
