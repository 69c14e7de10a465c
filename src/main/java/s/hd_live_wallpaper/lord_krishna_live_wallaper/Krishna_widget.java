/*
 * Updates every placed instance of the home-screen widget with one layout whose image opens
 * KrishnalaunchActivity when tapped; all ids share the same RemoteViews and PendingIntent.
 */
package s.hd_live_wallpaper.lord_krishna_live_wallaper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Krishna_widget extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.krishnawidget);

        Intent anIntent = new Intent(context, KrishnalaunchActivity.class);
        // With request code 0 and no flags, repeated updates get back a matching PendingIntent for
        // this same intent.
        PendingIntent aPendingIntent = PendingIntent.getActivity(context, 0, anIntent, 0);
        views.setOnClickPendingIntent(R.id.image, aPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
