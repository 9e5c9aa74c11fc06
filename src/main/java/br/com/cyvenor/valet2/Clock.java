package br.com.cyvenor.valet2;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Counts elapsed milliseconds while running and ticks every 200 ms on the Handler of the creating
 * thread.
 */
public class Clock implements Runnable, Serializable {
	private final int mInterval = 200; // in ms

	private Handler mHandler;
	private long mCounter;
	private long mLastTime;
	private int mPauseCount; // starts paused
	private boolean mDisabled;

	private ClockDelegate mDelegate;

	public static interface ClockDelegate {
		void clockUpdated(Clock sender);
	}

	public Clock() {
		mHandler = new Handler();
		// Starting at 1 keeps the clock idle until the first unpause.
		mPauseCount = 1;
		mDisabled = false;
		mDelegate = null;
	}

	/**
	 * Returns a HH:MM:SS formatted string for the given number of miliseconds.
	 * 
	 * @param time
	 *            Number of miliseconds (elapsed time) to format.
	 * @return Formatted time.
	 */
	public static String getTimeString(long time) {
		// Example: 3723000 ms gives "01:02:03". Hours are not wrapped, so they can exceed two
		// digits.
		int secs = (int) ((time / 1000) % 60);
		int mins = (int) ((time / 1000 / 60) % 60);
		int hours = (int) (time / 1000 / 3600);
		return String.format("%02d:%02d:%02d", hours, mins, secs);
	}

	public void run() {
		long now = SystemClock.uptimeMillis();
		// Adds real time since the last tick rather than the interval, so a late tick loses no
		// time.
		mCounter += now - mLastTime;

		// Clearing first keeps at most one tick pending.
		mHandler.removeCallbacks(this);
		mHandler.postAtTime(this, now + mInterval);

		mLastTime = now;

		if (mDelegate != null) {
			mDelegate.clockUpdated(this);
		}
	}

	/**
	 * Stops the clock updates and resets the counter to zero.
	 * 
	 * @param msecs
	 *            Currently ignored; the counter is always reset to zero.
	 */
	public void resetWithMsecs(long msecs) {
		mHandler.removeCallbacks(this);
		mCounter = 0;
	}

	/**
	 * Pauses the clock.
	 * 
	 * Every pause call must be paired with an unpause call or the clock will
	 * never start.
	 */
	public void pause() {
		// Only the first of nested pauses stops the ticks; the others only raise the count.
		if (mPauseCount++ == 0) {
			mHandler.removeCallbacks(this);
		}
	}

	/**
	 * Unpauses the clock.
	 */
	public void unpause() {
		if (--mPauseCount == 0 && !mDisabled) {
			// Restarting from now keeps paused time out of the counter.
			mLastTime = SystemClock.uptimeMillis();
			mHandler.postDelayed(this, mInterval);
		}
	}

	/**
	 * Enable or disable the clock.
	 */
	public void setEnabled(boolean enabled) {
		// True only when the state actually changes; otherwise nothing happens.
		if (mDisabled == enabled) {
			mDisabled = !enabled;

			if (mDisabled) {
				mHandler.removeCallbacks(this);
			} else if (mPauseCount == 0) {
				mLastTime = SystemClock.uptimeMillis();
				mHandler.postDelayed(this, mInterval);
			}
		}
	}

	public String getTimeString() {
		return mDisabled ? "--:--:--" : getTimeString(mCounter);
	}

	public void setDelegate(ClockDelegate delegate) {
		mDelegate = delegate;
	}

	public long getTime() {
		return mCounter;
	}

	public boolean getEnabled() {
		return !mDisabled;
	}

	/*
	 * Serialization
	 */
	@Override
	public String getSerializedState() {
		// Example: "65000|0". The pause count is not saved.
		return String.format("%d|%d", mCounter, mDisabled ? 1 : 0);
	}

	@Override
	public void loadSerializedState(String state)
			throws DeserializationError {
		// The separator is a regular expression, so the pipe is escaped.
		String[] tokens = TextUtils.split(state, "\\|");
		if (tokens.length != 2) {
			throw new DeserializationError();
		}

		try {
			mCounter = Long.parseLong(tokens[0]);
			mDisabled = Integer.parseInt(tokens[1]) == 1;
		} catch (Exception e) {
			throw new DeserializationError(e);
		}
	}
}
