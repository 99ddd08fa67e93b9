/*
 * Places a flashlight widget on an emulated home screen, taps its power image, runs the services
 * the tap started, then reads the widget's image and counter text. The WidgetHost shadow makes
 * provider-wide and partial updates land on the placed widget's view, so the test sees what a home
 * screen would show. The service controller is kept across taps so a test can reach the running
 * service and shorten its countdown through secondsLeft. A tap switches the torch only once the
 * licence is accepted and a torch is given.
 */
package com.brivovo.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget: its provider, its tap, its icon and its timer. */
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest extends AppTestBase {
	/**
	 * A home screen as Android keeps one: a provider-wide update replaces what the provider's
	 * widgets show, as when the home screen draws them anew, and a partial update adds to it.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends a provider-wide update to every widget id of the provider; with views
			// recreated on each update, this replaces what each widget shows.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			for (int id : ids) {
				// Applies the partial views onto each widget's existing view instead of replacing
				// it.
				views.reapply(app(), getViewFor(id));
			}
		}
	}

	private ServiceController<WidgetService> service;
	private int widgetId;

	private View widget() {
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
	}

	private void placeWidget() {
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app()));
		// Full updates rebuild the widget's views, so an old image or text cannot outlive them.
		host.setAlwaysRecreateViewsDuringUpdate(true);
		widgetId = host.createWidget(FlashlightWidgetProvider.class, R.layout.flashlight_appwidget_layout);
		// The controller is kept so later steps can reach the running service's fields.
		service = runStartedServices(WidgetService.class, service);
	}

	private void tap() {
		widget().findViewById(R.id.imgWidgetPower).performClick();
		// Runs the click's queued work before the services it started are run.
		idle();
		service = runStartedServices(WidgetService.class, service);
	}

	private int icon() {
		return imageOf(widget(), R.id.imgWidgetPower);
	}

	private String counter() {
		return ((TextView) widget().findViewById(R.id.txtWidgetCounter)).getText().toString();
	}

	@Test
	public void tapTogglesTheTorch() {
		giveTorch();
		acceptLicenceAndLeave();
		placeWidget();
		assertEquals(R.drawable.widget_poweroff, icon());

		tap();
		assertEquals("torch", flashMode());
		assertEquals(R.drawable.widget_poweron, icon());
		// Without the widget timer the counter stays empty.
		assertEquals("", counter());

		tap();
		assertEquals("off", flashMode());
		assertEquals(R.drawable.widget_poweroff, icon());
	}

	@Test
	public void beforeTheLicenceIsAcceptedATapOnlyToasts() {
		giveTorch();
		placeWidget();
		// With no licence accepted, the tap only toasts and the torch stays off.
		tap();
		assertEquals("Flashlight Plus license not yet accepted.", ShadowToast.getTextOfLatestToast());
		assertEquals("off", flashMode());
	}

	@Test
	public void withoutATorchATapOpensTheApp() {
		// No giveTorch here, so the tap starts ActFlashlight instead.
		acceptLicenceAndLeave();
		placeWidget();
		tap();
		Intent opened = shadowOf((Application) app()).getNextStartedActivity();
		assertEquals(ActFlashlight.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void widgetTimerRunsTheSetMinutesAndTurnsTheTorchOff() throws Exception {
		giveTorch();
		acceptLicenceAndLeave();
		SettingsContainer sc = settings();
		sc.bWidgetTimerEnable = true;
		sc.iWidgetTimer = 3;
		save(sc);
		placeWidget();

		tap();
		assertEquals(R.drawable.widget_powerflash, icon());
		assertEquals("3 min", counter());

		// Cuts the three minutes to 2 seconds; 2.4 s of real time lets the countdown reach zero,
		// turn the torch off and stop the service.
		service.get().secondsLeft = 2;
		waitReal(2400);

		assertEquals("off", flashMode());
		assertEquals(R.drawable.widget_poweroff, icon());
		assertEquals("", counter());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void counterShowsSecondsMinutesOrHours() throws Exception {
		giveTorch();
		acceptLicenceAndLeave();
		SettingsContainer sc = settings();
		sc.bWidgetTimerEnable = true;
		save(sc);
		placeWidget();
		tap();

		// one or two ticks of the countdown may pass while waiting
		long[] left = { 46, 126, 3726 };
		// 46 seconds shows as seconds, 126 as whole minutes, and 3726 (1 h 2 min 6 s) as 1:02.
		String[] shown = { "4[45] sec", "2 min", "1:02" };
		for (int i = 0; i < left.length; i++) {
			service.get().secondsLeft = left[i];
			waitReal(1100);
			assertTrue(counter(), counter().matches(shown[i]));
		}
	}
}
