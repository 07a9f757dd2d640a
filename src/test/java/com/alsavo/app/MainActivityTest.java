/*
 * Robolectric tests of the launcher screen and of the base activity's swipe gesture, each run
 * against a test server started by the rule. They check that the action bar carries the theme
 * colour and title. They check that the chat tab's groups come back after switching tabs, and that
 * destroying the launcher unregisters its chat broadcast receivers. They also check that only a
 * long left-to-right swipe finishes an activity.
 */
package com.alsavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alsavo.app.base.BaseActivity;
import com.alsavo.app.im.IMContext;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.utils.DDScreenUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final TestServer mServer = new TestServer();

	@Test
	public void launcherShowsThemedBarWithTitle() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DDActionBar bar = TestViews.find(activity.getWindow().getDecorView(), DDActionBar.class);
		// The bar's background must be a ColorDrawable holding exactly the configured theme
		// colour; any other drawable type fails the cast.
		assertEquals(DDConfig.menu.getThemeColor(), ((ColorDrawable) bar.getBackground()).getColor());
		assertTrue(TestViews.texts(bar).contains("新闻社区"));
		assertTrue(bar.isShown());
		// The bar is the app's own: the window has no title above it.
		assertFalse(activity.getWindow().hasFeature(android.view.Window.FEATURE_ACTION_BAR));
	}

	@Test
	public void chatPagesStayFilledAcrossTabs() {
		// The method reference calls login once, right here, and then polls that screen's
		// isFinishing until the sign-in answer closes it. The launcher is therefore built in its
		// signed-in state.
		TestServer.await(TestServer.login("xiaoming", "123456")::isFinishing);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View window = controller.get().getWindow().getDecorView();
		TestViews.click(window, "聊天");
		TestServer.await(() -> TestViews.texts(window).contains("摄影爱好者"));
		TestViews.click(window, "新闻");
		// Runs the queued main-looper tasks so the tab switch settles; texts() skips hidden views,
		// so the chat group vanishes once its page is hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestViews.texts(window).contains("要闻"));
		assertFalse(TestViews.texts(window).contains("摄影爱好者"));
		TestViews.click(window, "图片");
		TestViews.click(window, "聊天");
		shadowOf(Looper.getMainLooper()).idle();
		// After two tab switches and back, only idling the looper must bring back both chat tabs
		// and both groups, with no further wait on the server.
		assertTrue(TestViews.texts(window).containsAll(List.of("会话", "群组", "摄影爱好者", "本地生活")));

		// Closing the launcher leaves no receiver of the chat module's behind.
		controller.destroy();
		// Receivers for the group-quit and user-info actions must be gone after destroy.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(IMContext.ACTION_GROUP_QUIT)).isEmpty());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DDConstants.ACTION_USER_INFO)).isEmpty());
	}

	@Test
	public void leftToRightSwipeGoesBack() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// A fifth of the width; with a 320-pixel screen this moves from 10 to 74.
		swipe(activity, 10, 10 + DDScreenUtils.WIDTH / 5);
		assertFalse("a short move is no swipe", activity.isFinishing());
		swipe(activity, DDScreenUtils.WIDTH - 10, 10);
		assertFalse("right to left is no swipe back", activity.isFinishing());
		// Nearly the full width from the left edge; of the three moves, only this one must finish
		// the activity.
		swipe(activity, 10, DDScreenUtils.WIDTH - 10);
		assertTrue(activity.isFinishing());
	}

	private static void swipe(BaseActivity activity, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Down and up 100 ms apart with a 10-pixel vertical drift; no MOVE events are sent, so
		// only these two events judge the gesture.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 210, 0));
	}
}
