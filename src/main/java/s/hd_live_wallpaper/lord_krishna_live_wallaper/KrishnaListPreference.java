/*
 * A ListPreference that reads a string array of drawable paths named by an XML attribute and turns
 * each path into a resource id. The constructor resolves the ids once. onPrepareDialogBuilder runs
 * each time the dialog is built. It finds the index of the value stored under the key, defaulting
 * to "1", and hands ids and index to a KrishnaListAdapter.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class KrishnaListPreference extends ListPreference {

    private int[] imageIds;
    private int[] amountIds;

    public KrishnaListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageIds = null;
        amountIds = null;

        // Both entries and amounts read the resource at the last attribute index, so both arrays
        // come from the same string array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KrishnaListPreference);

        String[] entries = context.getResources().getStringArray(
                a.getResourceId(a.getIndexCount() - 1, -1));

        String[] amounts = context.getResources().getStringArray(
                a.getResourceId(a.getIndexCount() - 1, -1));

        imageIds = new int[entries.length];
        amountIds = new int[amounts.length];

        for (int i = 0; i < entries.length; i++) {

            // Keeps the text between the first '/' and the last '.', so "res/drawable/bg1.png"
            // gives "drawable/bg1", which getIdentifier resolves with a null type because the type
            // is in the name; an unknown name yields 0, and a path without '.' makes substring
            // throw.
            String imageUrl = entries[i].substring(entries[i].indexOf('/') + 1,
                    entries[i].lastIndexOf('.'));
            imageIds[i] = context.getResources().getIdentifier(imageUrl, null,
                    context.getPackageName());
        }
        for (int i = 0; i < amounts.length; i++) {

            String imageUrl1 = amounts[i].substring(amounts[i].indexOf('/') + 1,
                    amounts[i].lastIndexOf('.'));
            amountIds[i] = context.getResources().getIdentifier(imageUrl1, null,
                    context.getPackageName());
        }

        // Recycled only after both arrays are read, since getResourceId needs the TypedArray open.
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
        int amount = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));

        KrishnaListAdapter adapter = new KrishnaListAdapter(getContext(), R.layout.krishnalistitem,
                getEntries(), imageIds, index);

        KrishnaListAdapter adapter1 = new KrishnaListAdapter(getContext(),
                R.layout.krishnalistitem_for_amount, getEntries(), amountIds, amount);

        builder.setAdapter(adapter, this);
        // A later setAdapter replaces the earlier one on the builder, so the dialog lists adapter1
        // with amountIds.
        builder.setAdapter(adapter1, this);
        super.onPrepareDialogBuilder(builder);
    }
}
