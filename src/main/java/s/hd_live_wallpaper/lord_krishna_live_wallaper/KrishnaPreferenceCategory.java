/*
 * A preference category whose header text is drawn white on a fixed RGB background of 98, 89, 20;
 * the three constructors pass straight to PreferenceCategory.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class KrishnaPreferenceCategory extends PreferenceCategory {

    public KrishnaPreferenceCategory(Context context) {
        super(context);
    }

    public KrishnaPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KrishnaPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The cast requires the parent's category view to be a TextView; any other root view would
        // throw ClassCastException here.
        TextView view = (TextView) super.onCreateView(parent);
        view.setBackgroundColor(Color.rgb(98, 89, 20));
        view.setTextColor(Color.WHITE);
        return view;
    }
}
