/*
 * Drives the main game activity through Robolectric's lifecycle controller and checks what a
 * player would see: texts, car positions, dialogs, started intents, played sounds and drawn
 * pixels. The helpers share the controller, activity and board fields, so start must run before
 * any helper that reads them. Each helper that acts then runs the main looper, so queued work is
 * finished before the asserts. Cars are found by their current cell, and drags reach the board as
 * touch events measured in whole or fractional tiles. Saved games are seeded through the default
 * shared preferences, and restart checks what a fresh instance brings back.
 */
package br.com.cyvenor.valet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the game as a player does: CrazyValet started through its lifecycle, driven by touches
 * on the board, buttons, the menu and dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<CrazyValet> controller;
	private CrazyValet activity;
	private BoardView board;

	@Before
	public void resetAdCounter() {
		// Static fields outlive each activity, so the ad countdown is put back to 3 before every
		// test; otherwise the full-screen ad test would depend on how many starts earlier tests
		// made.
		ReflectionHelpers.setStaticField(CrazyValet.class, "mStartsUntilAd", 3);
	}

	private void start() {
		// setup takes the activity through create, start, postCreate, resume and visible, so its
		// window is attached before the board is looked up.
		controller = Robolectric.buildActivity(CrazyValet.class).setup();
		activity = controller.get();
		board = (BoardView) activity.findViewById(R.id.boardView);
		// Runs whatever setup posted to the main looper before a test reads the screen.
		idle();
	}

	private void restart() {
		// Tears the activity down fully so its leaving code runs; start then builds a new instance
		// that must restore what was saved.
		controller.pause().stop().destroy();
		start();
	}

	/**
	 * idle runs only tasks that are already due and does not move the fake clock; idleFor moves
	 * the clock forward and runs tasks as they come due, which is what advances the game clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int clockSeconds() {
		// Reads the clock text as hours, minutes and seconds, so "00:01:05" gives 0 + 60 + 5 = 65.
		// The untimed "--:--:--" would throw NumberFormatException, so it is called only while the
		// clock runs.
		String[] hms = text(R.id.clockTextView).split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Clicks a button of the most recently shown alert dialog, so it must be called before another
	 * dialog appears.
	 */
	private static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Car views are siblings of the board in its parent layout. A car is matched by its current
	 * top/left cell, so after a move it is found at the new cell; null means no car is there.
	 */
	private CarView car(int x, int y) {
		ViewGroup layout = (ViewGroup) board.getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof CarView && ((CarView) v).getCar().getStartX() == x
					&& ((CarView) v).getCar().getStartY() == y)
				return (CarView) v;
		}
		return null;
	}

	/**
	 * Kept so a drag left held down can later be released at the same spot.
	 */
	private float mLastX, mLastY;

	private void touch(int action, float x, float y) {
		mLastX = x;
		mLastY = y;
		long now = SystemClock.uptimeMillis();
		// The points come from car views in the shared parent layout and are sent to the board as
		// they are, with meta state 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		board.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags the car whose top/left cell is (x, y) by dx, dy tiles; lets go unless release is false. */
	private void drag(int x, int y, float dx, float dy, boolean release) {
		CarView cv = car(x, y);
		// The shorter side of any car is one tile, so this works for horizontal and vertical cars
		// of any length.
		int tile = Math.min(cv.getWidth(), cv.getHeight());
		// Presses the centre of the car's top/left tile, so the touch lands on that car and not on
		// a neighbour.
		float fromX = cv.getLeft() + tile / 2f, fromY = cv.getTop() + tile / 2f;
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// A single move event carries the whole drag, so the board must take a jump of several
		// tiles at once. For example, dx 4 from column 2 asks for column 6, and the car stops at
		// the edge instead.
		touch(MotionEvent.ACTION_MOVE, fromX + dx * tile, fromY + dy * tile);
		if (release)
			touch(MotionEvent.ACTION_UP, fromX + dx * tile, fromY + dy * tile);
		idle();
	}

	private void drag(int x, int y, float dx, float dy) {
		drag(x, y, dx, dy, true);
	}

	/** Level 1-1 in its 6 moves: VIP up 3, the truck right 1, the VIP out (1 + 1). */
	private void solveFirstLevel(int extraMoves) {
		// Each extra move wiggles the car at (5, 4): even i moves it up to row 3, odd i moves it
		// back to row 4. An odd count leaves it one row up, in column 5, out of the VIP's path in
		// column 2.
		for (int i = 0; i < extraMoves; i++)
			drag(5, 4 - i % 2, 0, i % 2 == 0 ? -1 : 1);
		// Moves are counted per tile crossed, so this drag alone adds 3 moves as the VIP stops
		// under the truck on row 0.
		drag(2, 4, 0, -3);
		drag(2, 0, 1, 0);
		drag(2, 1, 0, -1);
	}

	private Menu optionsMenu() {
		// Reads the window's options panel by reflection; passing false only fetches an existing
		// panel, so null means no menu has been prepared yet.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
				ReflectionHelpers.ClassParameter.from(boolean.class, false));
		return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startsOnFirstLevelWithClockRunning() {
		start();
		assertEquals("Level 1-1", text(R.id.levelTextView));
		assertEquals("0/6", text(R.id.movesTextView));
		assertEquals("Record: -", text(R.id.recordTextView));
		assertNotNull(car(2, 4));
		assertTrue(((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		// Two seconds of looper time must move the shown clock by at least one second, which
		// allows for where the tick boundary falls.
		int clock = clockSeconds();
		idleFor(2);
		assertTrue(clockSeconds() >= clock + 1);
	}

	@Test
	public void dragMovesAlongAxisUntilBlockedAndSnaps() {
		start();
		// Read by reflection so Robolectric's shadow can report which sound resources were played.
		SoundPool soundPool = ReflectionHelpers.getField(board, "mSoundPool");

		// the truck on the top row slides right and stops at the edge; the vertical finger
		// movement is ignored
		drag(2, 0, 4, 1);
		assertNotNull(car(3, 0));
		assertEquals("1/6", text(R.id.movesTextView));
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.click));

		// blocked by the truck above, then down to the bottom edge
		drag(3, 1, 0, -1);
		assertNotNull(car(3, 1));
		// The vertical car at column 3, rows 1 to 2, asks to move 5 rows down but stops with its
		// top at row 4, costing 3 moves: 1 + 3 = 4.
		drag(3, 1, 0, 5);
		assertNotNull(car(3, 4));
		assertEquals("4/6", text(R.id.movesTextView));

		// the car follows the finger while dragging and snaps to the nearest cell on release
		CarView cv = car(3, 4);
		int top = cv.getTop();
		// Held at 0.4 of a tile, the top margin follows the finger but stays under half a tile
		// away. On release the car snaps back, and the count is unchanged.
		drag(3, 4, 0, -0.4f, false);
		int dragged = ((RelativeLayout.LayoutParams) cv.getLayoutParams()).topMargin;
		assertTrue(dragged < top && dragged > top - cv.getWidth() / 2);
		touch(MotionEvent.ACTION_UP, mLastX, mLastY);
		idle();
		assertEquals(top, cv.getTop());

		drag(3, 4, 0, -3);
		// At 7 against a target of 6, the moves text takes the colour rgb(255, 102, 0).
		assertEquals("7/6", text(R.id.movesTextView));
		assertEquals(Color.rgb(255, 102, 0), ((TextView) activity.findViewById(R.id.movesTextView)).getCurrentTextColor());
	}

	@Test
	public void beatingLevelRecordsMovesAndContinues() {
		start();
		solveFirstLevel(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.good_job), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.beat_level), dialogMessage());
		// With the target met, no retry is offered and the negative button is gone.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals("6/6", text(R.id.movesTextView));
		assertEquals("Record: 6", text(R.id.recordTextView));

		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Level 1-2", text(R.id.levelTextView));
		assertEquals("0/10", text(R.id.movesTextView));
		assertNotNull(car(0, 1));

		// records are kept across starts
		restart();
		// The restart restored level 1-2, which has no record, so it shows a dash while level 1-1
		// keeps its 6.
		assertEquals("Record: -", text(R.id.recordTextView));
		assertEquals(6, CrazyValet.getRecordManager().getRecordMovesForLevel(Level.get(0, 0)));
	}

	@Test
	public void goodJobDialogTellsTargetRecordOrNeither() {
		start();
		// Solved in 8 moves against a target of 6: this first solve stores 8, yet the message
		// names neither target nor record.
		solveFirstLevel(2);
		assertEquals(activity.getString(R.string.beat_nothing), dialogMessage());
		assertEquals("Record: 8", text(R.id.recordTextView));

		// Retry restarts the same level
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Level 1-1", text(R.id.levelTextView));
		assertEquals("0/6", text(R.id.movesTextView));
		// Another 8 only ties the record, so the message stays the same.
		solveFirstLevel(2);
		assertEquals(activity.getString(R.string.beat_nothing), dialogMessage());
		assertEquals("Record: 8", text(R.id.recordTextView));

		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// 7 beats the stored 8, so the record drops and the message reports a beaten record.
		solveFirstLevel(1);
		assertEquals(activity.getString(R.string.beat_prev_record), dialogMessage());
		assertEquals("Record: 7", text(R.id.recordTextView));

		restart();
		assertEquals("Record: 7", text(R.id.recordTextView));
	}

	/**
	 * Seeds a save of level 1-4 with only a VIP at column 2, rows 1 to 2, and 20 moves made, so
	 * one drag up finishes the world's last level. The tests pass the elapsed time first in the
	 * clock string and 1 in its second field for a clock that is off.
	 */
	private void finishWorld(String savedClock) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("savedLevel", "0|3|2:1:2:2").putString("savedClock", savedClock)
				.putInt("savedNumMoves", 20).commit();
		start();
		assertEquals("Level 1-4", text(R.id.levelTextView));
		drag(2, 1, 0, -1);
		// Positive on the level's dialog goes past the world's last level, which raises the
		// world-end dialog.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.congratulations),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void finishingWorldStoresFasterTimeAndPlaysAgain() {
		// The stored world time is at least the saved 5000, and the message quotes it as formatted
		// by Clock.
		finishWorld("5000|0");
		long time = CrazyValet.getRecordManager().getRecordTimeForWorld(Level.get(0, 0));
		assertTrue(time >= 5000);
		assertEquals(String.format(activity.getString(R.string.beat_world_record_format),
				Clock.getTimeString(time)), dialogMessage());

		// Playing again starts the world over at 1-1 with a fresh clock.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Level 1-1", text(R.id.levelTextView));
		assertEquals("0/6", text(R.id.movesTextView));
		assertTrue(clockSeconds() <= 1);

		// a slower time keeps the record
		restart();
		// 600000 is far above the stored time, so the record stays as it was.
		finishWorld("600000|0");
		assertEquals(activity.getString(R.string.beat_world_norecord), dialogMessage());
		assertEquals(time, CrazyValet.getRecordManager().getRecordTimeForWorld(Level.get(0, 0)));
	}

	@Test
	public void disabledClockSetsNoWorldRecord() {
		// With the clock off, no time is stored and the world record stays -1.
		finishWorld("5000|1");
		assertEquals(activity.getString(R.string.beat_world_norecord), dialogMessage());
		assertEquals(-1, CrazyValet.getRecordManager().getRecordTimeForWorld(Level.get(0, 0)));
	}

	@Test
	public void resetAsksBeforePuttingLevelBack() {
		start();
		// The truck on row 0 moves from column 2 to column 3, one move.
		drag(2, 0, 1, 0);
		click(R.id.reset);
		assertEquals(activity.getString(R.string.ask_reset), dialogMessage());
		// Declining keeps the move and the truck's position.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1/6", text(R.id.movesTextView));
		assertNotNull(car(3, 0));

		click(R.id.reset);
		// Confirming puts the truck back at column 2 and sets the count to zero.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0/6", text(R.id.movesTextView));
		assertNotNull(car(2, 0));
	}

	@Test
	@Config(qualifiers = "w361dp-h640dp")
	public void oddScreenWidthStillSplitsTheBoardInSixTiles() {
		start();
		CarView vip = car(2, 4);
		// The VIP stands in column 2: border + 2 tiles from the left, border + 3 tiles from the right.
		assertEquals(board.getWidth(), vip.getLeft() * 2 + vip.getWidth() * 2);
	}

	/**
	 * Opens the picker through the new-game button, builds it from the intent the game started,
	 * and feeds its result back between pause and resume, as the system would. A negative position
	 * backs out with no result set, so the game gets a cancelled result.
	 */
	private void pick(int position) {
		click(R.id.newGame);
		Intent intent = nextStarted();
		assertEquals(LevelPicker.class.getName(), intent.getComponent().getClassName());
		LevelPicker picker = Robolectric.buildActivity(LevelPicker.class, intent).setup().get();
		ListView list = picker.getListView();
		// 8 rows: 4 levels in each of 2 worlds.
		assertEquals(8, list.getCount());
		if (position >= 0)
			shadowOf(list).performItemClick(position);
		else
			picker.finish();
		// The game is paused before the result arrives and resumed after it, matching the order a
		// returning activity sees.
		controller.pause();
		shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		controller.resume();
		idle();
	}

	@Test
	public void levelPickerStartsChosenLevel() {
		start();
		drag(2, 0, 1, 0);
		// Lets the clock reach 3 seconds, so backing out can be shown to keep it.
		idleFor(3);
		click(R.id.newGame);
		LevelPicker picker = Robolectric.buildActivity(LevelPicker.class, nextStarted()).setup().get();
		// Row 0 is checked because the game passed level 1-1 as current.
		assertEquals(0, picker.getListView().getCheckedItemPosition());
		assertEquals("Level 1-1   Record: -", picker.getListAdapter().getItem(0));

		// backing out changes nothing
		pick(-1);
		assertEquals("1/6", text(R.id.movesTextView));
		assertTrue(clockSeconds() >= 3);

		pick(4);
		assertEquals("Level 2-1", text(R.id.levelTextView));
		assertEquals("0/19", text(R.id.movesTextView));
		assertTrue(clockSeconds() <= 1);
		ViewGroup layout = (ViewGroup) board.getParent();
		assertFalse(layout.getChildAt(layout.getChildCount() - 1) instanceof CarView);

		// timed only from a world's first level
		pick(5);
		assertEquals("Level 2-2", text(R.id.levelTextView));
		assertEquals("0/22", text(R.id.movesTextView));
		// "--:--:--" is the untimed clock text, which clockSeconds cannot parse.
		assertEquals("--:--:--", text(R.id.clockTextView));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsReachTheBoard() {
		start();
		click(R.id.settings);
		Preferences preferences = Robolectric.buildActivity(Preferences.class, nextStarted()).setup().get();
		ListView list = preferences.getListView();
		int middle = board.getWidth() / 2;

		Bitmap grid = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(grid));
		// With the grid on, the pixel at (width / 2, width / 2) is drawn; with it off, the same
		// pixel stays fully transparent.
		assertNotEquals(0, Color.alpha(grid.getPixel(middle, middle)));

		// Clicking the first two preference rows turns off the grid and the sound, and the board
		// picks up the change without a restart.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);

		Bitmap noGrid = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(noGrid));
		assertEquals(0, Color.alpha(noGrid.getPixel(middle, middle)));

		SoundPool soundPool = ReflectionHelpers.getField(board, "mSoundPool");
		drag(2, 0, 1, 0);
		assertEquals("1/6", text(R.id.movesTextView));
		// With the sound off the drag still counts, but no click is played.
		assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.click));

		// the settings are kept
		restart();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("drawGrid", true));
	}

	@Test
	public void aboutShowsTheGame() {
		start();
		click(R.id.about);
		About about = Robolectric.buildActivity(About.class, nextStarted()).setup().get();
		TextView content = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.about_text), content.getText().toString());
	}

	@Test
	public void menuOffersActionsOnlyAfterFadeIn() {
		// While frame callbacks are held back, no options panel exists yet.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(CrazyValet.class).setup();
		activity = controller.get();
		idle();
		assertNull(optionsMenu());

		// Once frames run for a second, the menu appears with 4 items, and its about and reset
		// entries act like the buttons.
		ShadowChoreographer.setPaused(false);
		idleFor(1);
		Menu menu = optionsMenu();
		assertEquals(4, menu.size());
		menu.performIdentifierAction(R.id.about, 0);
		assertEquals(About.class.getName(), nextStarted().getComponent().getClassName());
		menu.performIdentifierAction(R.id.reset, 0);
		idle();
		assertEquals(activity.getString(R.string.ask_reset), dialogMessage());
	}

	@Test
	public void clockStopsWhilePaused() {
		start();
		idleFor(3);
		controller.pause();
		int paused = clockSeconds();
		assertTrue(paused >= 3);
		// While paused, five more looper seconds leave the shown clock unchanged; after resume,
		// two seconds add between 1 and 3, which allows for tick rounding.
		idleFor(5);
		assertEquals(paused, clockSeconds());
		controller.resume();
		idleFor(2);
		assertTrue(clockSeconds() >= paused + 1 && clockSeconds() <= paused + 3);
	}

	@Test
	public void leavingSavesAndNextStartRestores() {
		start();
		drag(2, 0, 1, 0);
		idleFor(3);
		int clock = clockSeconds();
		restart();
		assertNotNull(car(3, 0));
		assertNull(car(2, 0));
		assertEquals("1/6", text(R.id.movesTextView));
		// The restored clock is within one second of its value before the restart, because tearing
		// down and starting again take no fake time.
		assertTrue(clockSeconds() >= clock && clockSeconds() <= clock + 1);
	}

	@Test
	public void unreadableSaveStartsFresh() {
		// Three saves that must be rejected: one without three fields, one with a negative
		// coordinate and one with a coordinate of 6, off the 6 by 6 board. Each must give a fresh
		// 1-1 with a reset clock, despite the saved clock of "9000|0".
		for (String saved : new String[] { "junk", "0|1|2:3:2:4,0:-1:0:0", "0|1|2:3:2:4,5:0:6:0" }) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("savedLevel", saved).putString("savedClock", "9000|0").commit();
			start();
			assertEquals("Level 1-1", text(R.id.levelTextView));
			assertTrue(clockSeconds() <= 1);
			assertNotNull(car(2, 4));
			// Each activity is destroyed so the next pass builds a new one; the save it writes on
			// the way out is overwritten at the top of the loop.
			controller.pause().stop().destroy();
		}
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void bannerFollowsScreenWidth() {
		start();
		// On a wide screen the banner takes height 90, the largest of the banner sizes.
		assertEquals(90, ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0).getHeight());
	}

	@Test
	public void fullScreenAdOnEveryFourthStartSurvivesRecreate() {
		// With the countdown at 3, the first start, two confirmed resets and the recreate make
		// four starts, and the full-screen ad shows on the last one.
		start();
		click(R.id.reset);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		click(R.id.reset);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Taken before the recreate so the ad dialog can be told apart from the earlier reset
		// dialogs.
		Dialog before = ShadowDialog.getLatestDialog();

		controller.recreate();
		idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertNotEquals(before, ad);
		assertTrue(ad.isShowing());
		assertEquals("Level 1-1", ((TextView) controller.get().findViewById(R.id.levelTextView)).getText().toString());
	}
}
