/*
 * Main game screen. It restores or creates the level, clock and move count from shared
 * preferences, and sends button clicks and menu items through one dispatcher. The BoardView
 * reports moves, game start and level completion through delegate callbacks. These update the move
 * counter and the records, and open dialogs that chain to the next level, a retry or the end of
 * the world. The clock starts paused. It is unpaused on the first game start of a world, paused at
 * world end, and paused and unpaused around onPause/onResume. State is written back in onDestroy.
 */
package br.com.cyvenor.valet2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.revmob.ads.fullscreen.Fullscreen;

public class CrazyValet extends Activity implements BoardView.BoardViewDelegate, Clock.ClockDelegate {

	private static final int DIALOG_NEXT_LEVEL_ID = 0;
	private static final int DIALOG_WORLD_OVER_ID = 1;
	private static final int DIALOG_RESET_LEVEL_ID = 2;

	private static final int ACTIVITY_LEVEL_PICKER = 0;
	private static final int ACTIVITY_PREFERENCES = 1;

	private static String APPLICATION_ID = "YOUR_REVMOB_APP_ID";
	private Fullscreen fullscreen;

	/**
	 * Static, so one record manager is shared by all instances and reachable through
	 * getRecordManager.
	 */
	private static RecordManager mRecordManager = new RecordManager();

	public static RecordManager getRecordManager() {
		return mRecordManager;
	}

	private SharedPreferences mPrefs;

	private Level mCurrentLevel;
	private Clock mClock;
	private boolean mBeatPrevRecord;
	private int mNumMoves;
	/**
	 * True while the clock is still held by a pause, so gameDidStart must unpause it once.
	 */
	private boolean mClockNotStarted;
	/**
	 * Marks that onPause added a pause, so onResume removes only that one.
	 */
	private boolean mClockPausedByOnPause;
	/**
	 * True from startGame until gameDidStart; meanwhile onCreateOptionsMenu shows no menu.
	 */
	private boolean mMenuLocked;
	
	/**
	 * Countdown of game starts before a fullscreen ad; static, so it persists across activity
	 * instances in the process.
	 */
	private static int mStartsUntilAd = 3;

	public CrazyValet() {
		mClock = new Clock();
		mClockNotStarted = true;
		mClockPausedByOnPause = false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// create preferences if they don't exist yet
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The record manager reads and writes records through the same preferences.
		mRecordManager.setPrefs(mPrefs);

		BoardView boardView = (BoardView) findViewById(R.id.boardView);
		boardView.registerConfigListener(mPrefs);
		boardView.loadConfig(mPrefs);
		boardView.setDelegate(this);
		boardView.setShowGhostCarOnce();

		// see if we have saved a level/clock, if so, restore it
		String savedLevel = mPrefs.getString("savedLevel", "");
		String savedClock = mPrefs.getString("savedClock", "");
		// A fresh start at world 0, level 0 happens unless both saved strings are non-empty.
		if (savedLevel.length() == 0 || savedClock.length() == 0) {
			// start from scratch
			mCurrentLevel = Level.get(0, 0);
			mClock.resetWithMsecs(0);
			prepareNewLevel();
		} else {
			// try to deserialize
			try {
				// If either load throws, the catch below replaces whatever was loaded with a fresh
				// first level and a zeroed clock.
				mCurrentLevel = Level.load(savedLevel);
				mClock.loadSerializedState(savedClock);
				mNumMoves = mPrefs.getInt("savedNumMoves", 0);
			} catch (Serializable.DeserializationError e) {
				Log.e("Crazy Valet",
						String.format("Error loading saved level: %s",
								e.getMessage()));

				mCurrentLevel = Level.get(0, 0);
				mClock.resetWithMsecs(0);
				prepareNewLevel();
			}
		}

		// From here on, each clock tick redraws the clock text through clockUpdated.
		mClock.setDelegate(this);

		/*
		 * Add a click listener to the buttons
		 */
		View.OnClickListener responder = new View.OnClickListener() {
			public void onClick(View v) {
				// Buttons dispatch by view ID through handleAction, the same path options menu
				// items take.
				handleAction(v.getId());
			}
		};

		Button btn = (Button) findViewById(R.id.newGame);
		// A button the layout does not contain is skipped.
		if (btn != null)
			btn.setOnClickListener(responder);

		btn = (Button) findViewById(R.id.reset);
		if (btn != null)
			btn.setOnClickListener(responder);

		btn = (Button) findViewById(R.id.settings);
		if (btn != null)
			btn.setOnClickListener(responder);

		btn = (Button) findViewById(R.id.about);
		if (btn != null)
			btn.setOnClickListener(responder);

	    // The fullscreen ad object must exist before startGame, which may show it.
	    fullscreen = new Fullscreen(APPLICATION_ID, this);
		startGame();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AdSize adSize = AdSize.BANNER;
	    // Banner size follows screen width in pixels; a width of 600 gets IAB_BANNER, and under
	    // 468 gets the standard banner.
	    if (displayMetrics.widthPixels >= 728) {
	        adSize = AdSize.IAB_LEADERBOARD;
	    } else if (displayMetrics.widthPixels >= 468) {
	        adSize = AdSize.IAB_BANNER;
	    }

		// Create the adView.
	    AdView adView = new AdView(this, adSize, "YOUR_ADMOB_PUBLISHER_ID");
	    LinearLayout.LayoutParams adViewParams = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    adViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	    adView.setLayoutParams(adViewParams);
	    
	    LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
	    adLayout.addView(adView);

	    // Initiate a generic request to load it with an ad.
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	}

	private void prepareNewLevel() {
		// Only the move counter is reset; callers follow this with startGame to redraw and restart
		// the board.
		mNumMoves = 0;
	}

	/*
	 * Start game should only be called on these following situations (1) when
	 * starting a new game (2) when resetting a level (3) when going into the
	 * next level in the world (4) when going into the next world
	 */
	private void startGame() {
		// initialize the display
		updateDisplayLevel();
		updateDisplayClock();
		updateDisplayMoves();
		updateDisplayRecord();

		// The menu stays hidden until the board reports the game has started.
		mMenuLocked = true;

		// start the board
		BoardView boardView = (BoardView) findViewById(R.id.boardView);
		boardView.startGame(mCurrentLevel);
		Log.e("DEB", "Level " + mStartsUntilAd);
		// Starting from 3, the counter reaches 0 on the fourth start, which shows the ad and
		// resets it, so an ad appears on every fourth start.
		if (mStartsUntilAd == 0) {
			fullscreen.show();
			mStartsUntilAd = 3;
		}
		else {
			mStartsUntilAd--;
		}
	}

	private void updateDisplayClock() {
		// update the display
		TextView tv = (TextView) findViewById(R.id.clockTextView);
		tv.setText(mClock.getTimeString());
	}

	private void updateDisplayLevel() {
		// update the display
		TextView tv = (TextView) findViewById(R.id.levelTextView);
		// World and level are stored zero-based and shown one-based: world 0, level 2 displays as
		// 1 and 3.
		tv.setText(String.format(getString(R.string.level_format),
				mCurrentLevel.getWorldNumber() + 1,
				mCurrentLevel.getLevelNumber() + 1));
	}

	private void updateDisplayRecord() {
		// update the display
		TextView tv = (TextView) findViewById(R.id.recordTextView);
		int recordMoves = mRecordManager.getRecordMovesForLevel(mCurrentLevel);
		// -1 means no record yet and is shown as "-".
		String s = recordMoves == -1 ? "-" : Integer.toString(recordMoves);
		tv.setText(String.format(getString(R.string.record_format), s));
	}

	private void updateDisplayMoves() {
		// update the display
		TextView tv = (TextView) findViewById(R.id.movesTextView);
		tv.setText(String.format("%d/%d", mNumMoves,
				mCurrentLevel.getNumMoves()));

		// change color
		if (mNumMoves <= mCurrentLevel.getNumMoves()) {
			tv.setTextColor(Color.rgb(153, 204, 51));
		} else {
			tv.setTextColor(Color.rgb(255, 102, 0));
		}
	}

	/*
	 * BoardViewDelegate
	 */
	@Override
	public void userDidMove(int moves) {
		// A single callback may report several moves, added to the running count.
		mNumMoves += moves;
		updateDisplayMoves();
	}

	@Override
	public void gameDidStart() {
		// The clock is unpaused only once per world, so its time keeps running across the levels
		// of that world.
		if (mClockNotStarted) {
			mClock.unpause();
			mClockNotStarted = false;
		}

		// unlock the options menu once the game has started
		mMenuLocked = false;
		// Rebuilds the options menu so onCreateOptionsMenu sees the unlocked flag.
		invalidateOptionsMenu();
	}

	@Override
	public void userDidBeatLevel() {
		// check if we got a record
		mBeatPrevRecord = false;
		int prevRecord = mRecordManager.getRecordMovesForLevel(mCurrentLevel);

		// A record needs no previous record or strictly fewer moves; a tie is not a record.
		// mBeatPrevRecord is set only when an existing record is replaced.
		if (prevRecord == -1 || mNumMoves < prevRecord) {
			mRecordManager.setRecordMovesForLevel(mCurrentLevel, mNumMoves);
			updateDisplayRecord();

			// we have beaten a previous record
			if (prevRecord != -1) {
				mBeatPrevRecord = true;
			}
		}

		// The cached dialog is removed first so onCreateDialog rebuilds it with the current moves
		// and record.
		showDynamicDialog(DIALOG_NEXT_LEVEL_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_NEXT_LEVEL_ID:
			builder.setTitle(R.string.good_job);

			// Reaching the target takes priority over beating a previous record in the message.
			if (mNumMoves <= mCurrentLevel.getNumMoves()) {
				builder.setMessage(R.string.beat_level);
			} else if (mBeatPrevRecord) {
				builder.setMessage(R.string.beat_prev_record);
			} else {
				builder.setMessage(R.string.beat_nothing);
			}

			builder.setCancelable(false);

			// go to another level
			builder.setPositiveButton(R.string.button_continue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// At world end the clock is paused and marked not started, so the next
							// world's first start unpauses it again.
							if (mCurrentLevel.isLastLevelInWorld()) {
								mClock.pause();
								mClockNotStarted = true;

								showDynamicDialog(DIALOG_WORLD_OVER_ID);
							} else {
								mCurrentLevel = mCurrentLevel
										.nextLevelInWorld();

								prepareNewLevel();
								startGame();
							}
						}
					});

			// Retry is offered only when the level was solved above its target move count.
			if (mNumMoves > mCurrentLevel.getNumMoves()) {
				// try again
				builder.setNegativeButton(R.string.button_retry,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mCurrentLevel = mCurrentLevel.resetLevel();

								prepareNewLevel();
								startGame();
							}
						});
			}

			dialog = builder.create();
			break;

		case DIALOG_WORLD_OVER_ID:
			builder.setTitle(R.string.congratulations);

			long prevRecord = mRecordManager
					.getRecordTimeForWorld(mCurrentLevel);
			// No world time record is kept when the clock is disabled or the time is not strictly
			// better than an existing record; otherwise the time is saved.
			if (!mClock.getEnabled()
					|| (prevRecord != -1 && mClock.getTime() >= prevRecord)) {
				builder.setMessage(R.string.beat_world_norecord);
			} else {
				builder.setMessage(String.format(
						getString(R.string.beat_world_record_format),
						mClock.getTimeString()));

				mRecordManager.setRecordTimeForWorld(mCurrentLevel,
						mClock.getTime());
			}

			builder.setCancelable(false);

			// play it again!
			builder.setPositiveButton(R.string.button_play_again,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Replays the same world from its first level with a zeroed, enabled
							// clock; the clock stays paused until gameDidStart.
							mCurrentLevel = Level.get(
									mCurrentLevel.getWorldNumber(), 0);
							mClock.resetWithMsecs(0);
							mClock.setEnabled(true);

							prepareNewLevel();
							startGame();
						}
					});

			dialog = builder.create();
			break;

		case DIALOG_RESET_LEVEL_ID:
			builder.setTitle(R.string.confirmation);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.ask_reset);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mCurrentLevel = mCurrentLevel.resetLevel();

							prepareNewLevel();
							startGame();
						}
					});

			builder.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			dialog = builder.create();
			break;

		default:
			dialog = null;
			assert false;
			break;
		}

		return dialog;
	}

	private void showDynamicDialog(int id) {
		try {
			// removeDialog throws for an ID never shown; that case is ignored.
			removeDialog(id);
		} catch (Exception e) {
			// ignore if id is not a dialog yet
		}

		showDialog(id);
	}

	/*
	 * ClockDelegate
	 */
	@Override
	public void clockUpdated(Clock sender) {
		updateDisplayClock();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Missing extras fall back to world 0 or level 0.
		if (requestCode == ACTIVITY_LEVEL_PICKER && resultCode == RESULT_OK) {
			int newWorld = data.getIntExtra("newWorld", 0);
			int newLevel = data.getIntExtra("newLevel", 0);

			mCurrentLevel = Level.get(newWorld, newLevel);
			mClock.pause();
			mClockNotStarted = true;
			mClock.resetWithMsecs(0);
			// The clock runs only when play starts at a world's first level, so a world time
			// always covers the whole world.
			mClock.setEnabled(newLevel == 0);
			BoardView boardView = (BoardView) findViewById(R.id.boardView);
			boardView.setShowGhostCarOnce();
			prepareNewLevel();
			startGame();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mClock.pause();
		// Pairs with onResume, which removes only this pause.
		mClockPausedByOnPause = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mClockPausedByOnPause) {
			mClock.unpause();
			mClockPausedByOnPause = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// save the current game state
		SharedPreferences.Editor editor = mPrefs.edit();
		// Read back in onCreate under the same keys.
		editor.putString("savedLevel", mCurrentLevel.getSerializedState());
		editor.putString("savedClock", mClock.getSerializedState());
		editor.putInt("savedNumMoves", mNumMoves);
		editor.commit();
	}

	/*
	 * Options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu from showing while locked.
		if (mMenuLocked) {
			return false;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Returns true when the ID was handled, letting onOptionsItemSelected fall back to the
	 * superclass otherwise.
	 */
	private boolean handleAction(int id) {
		boolean ret = true;

		switch (id) {
		case R.id.newGame:
			// start level picker activity
			Intent intent = new Intent(this, LevelPicker.class);
			intent.putExtra("currentWorld", mCurrentLevel.getWorldNumber());
			intent.putExtra("currentLevel", mCurrentLevel.getLevelNumber());
			startActivityForResult(intent, ACTIVITY_LEVEL_PICKER);
			break;

		case R.id.reset:
			// Uses the cached dialog because its content never changes.
			showDialog(DIALOG_RESET_LEVEL_ID);
			break;

		case R.id.settings:
			startActivityForResult(new Intent(this, Preferences.class), ACTIVITY_PREFERENCES);
			break;

		case R.id.about:
			startActivity(new Intent(this, About.class));
			break;

		default:
			ret = false;
			break;
		}

		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleAction(item.getItemId()) || super.onOptionsItemSelected(item);
	}
}
