package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.activity.WelcomeActivity;
import com.obsalio.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private ShopServer shop;

	@Before
	public void setUp() {
		shop = Shop.server();
	}

	@Test
	public void newUserGoesFromWelcomeToMainWithItsTabsFilled() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Shop.pass(3000);
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView home = main.findViewById(R.id.home_xListView);
		Shop.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
	}
}
