package com.brivovo.app.flashlight;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget. WidgetService draws the icon and sets the tap intent, so an update only
 * hands the widget to the service in its off state.
 */
public class FlashlightWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// No widget ids are passed, so one start of the service covers every widget of this
		// update.
		Intent service = new Intent(context, WidgetService.class);
		service.putExtra(WidgetService.CMD_LED_FLASHLIGHT_TURNED_OFF, true);
		context.startService(service);
	}
}
