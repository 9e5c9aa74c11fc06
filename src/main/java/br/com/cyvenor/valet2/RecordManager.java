package br.com.cyvenor.valet2;

import android.content.SharedPreferences;

/**
 * Keeps the fewest moves per level and the best time per world in the preferences, -1 where there
 * is none.
 */
public class RecordManager {
	private SharedPreferences mPrefs;

	public void setPrefs(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	private static String movesKey(Level level) {
		return String.format("recordMoves_%d_%d", level.getWorldNumber(), level.getLevelNumber());
	}

	private static String timeKey(Level level) {
		return String.format("recordTime_%d", level.getWorldNumber());
	}

	public int getRecordMovesForLevel(Level level) {
		return mPrefs.getInt(movesKey(level), -1);
	}

	public void setRecordMovesForLevel(Level level, int moves) {
		mPrefs.edit().putInt(movesKey(level), moves).commit();
	}

	public long getRecordTimeForWorld(Level level) {
		return mPrefs.getLong(timeKey(level), -1);
	}

	public void setRecordTimeForWorld(Level level, long time) {
		mPrefs.edit().putLong(timeKey(level), time).commit();
	}
}
