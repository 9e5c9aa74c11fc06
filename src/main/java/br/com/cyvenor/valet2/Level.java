package br.com.cyvenor.valet2;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A level of a world: its cars, the VIP first, and its target number of moves. Saved as
 * "world|level|cars", the cars separated by commas in Car's own form.
 */
public class Level implements Serializable {
	/**
	 * The start of each level, one row per world, in the cars' saved form: the VIP, the trucks,
	 * then the cars.
	 */
	private static final String[][] LEVEL_CARS = {
		{
			"2:4:2:5,2:0:4:0,5:4:5:5,3:1:3:2,0:4:1:4",
			"2:3:2:4,0:1:2:1,3:1:3:2,5:0:5:1,4:3:4:4,1:3:1:4",
			"2:4:2:5,5:1:5:3,1:1:3:1,4:1:4:2,1:3:2:3,1:4:1:5,3:3:4:3",
			"2:4:2:5,2:0:4:0,1:1:3:1,0:4:0:5,4:3:5:3,3:2:3:3,3:5:4:5,4:1:4:2",
		},
		{
			"2:4:2:5,2:2:4:2,5:0:5:2,0:0:1:0,3:3:3:4,1:1:1:2,0:4:0:5,4:4:5:4",
			"2:4:2:5,0:1:2:1,2:3:4:3,2:0:3:0,0:2:0:3,1:2:1:3,3:5:4:5,0:0:1:0,3:1:3:2",
			"2:2:2:3,0:3:0:5,3:1:3:3,0:1:2:1,4:1:4:2,1:4:1:5,0:2:1:2,4:5:5:5,4:3:5:3,3:0:4:0",
			"2:4:2:5,0:3:2:3,0:0:2:0,3:2:3:4,4:3:4:4,4:2:5:2,5:3:5:4,3:1:4:1,5:0:5:1,3:5:4:5,0:4:1:4",
		},
	};

	/**
	 * The least number of moves for each level, the VIP's exit included.
	 */
	private static final int[][] LEVEL_MOVES = { { 6, 10, 14, 16 }, { 19, 22, 27, 32 } };

	private int mWorld;
	private int mLevel;
	private ArrayList<Car> mCars = new ArrayList<Car>();

	/**
	 * Returns a new level at its start position.
	 */
	public static Level get(int world, int level) {
		try {
			return load(String.format("%d|%d|%s", world, level, LEVEL_CARS[world][level]));
		} catch (DeserializationError e) {
			throw new IllegalStateException(e);
		}
	}

	public static Level load(String state) throws DeserializationError {
		Level level = new Level();
		level.loadSerializedState(state);
		return level;
	}

	public static int getNumWorlds() {
		return LEVEL_CARS.length;
	}

	public static int getNumLevels(int world) {
		return LEVEL_CARS[world].length;
	}

	public ArrayList<Car> getCars() {
		return mCars;
	}

	public int getWorldNumber() {
		return mWorld;
	}

	public int getLevelNumber() {
		return mLevel;
	}

	public int getNumMoves() {
		return LEVEL_MOVES[mWorld][mLevel];
	}

	public boolean isLastLevelInWorld() {
		return mLevel == getNumLevels(mWorld) - 1;
	}

	public Level nextLevelInWorld() {
		return get(mWorld, mLevel + 1);
	}

	public Level resetLevel() {
		return get(mWorld, mLevel);
	}

	@Override
	public String getSerializedState() {
		String[] cars = new String[mCars.size()];
		for (int i = 0; i < cars.length; i++)
			cars[i] = mCars.get(i).getSerializedState();
		return String.format("%d|%d|%s", mWorld, mLevel, TextUtils.join(",", cars));
	}

	/**
	 * Expects a world and level that exist and at least one car, as written by
	 * getSerializedState.
	 */
	@Override
	public void loadSerializedState(String state) throws DeserializationError {
		String[] tokens = TextUtils.split(state, "\\|");
		if (tokens.length != 3)
			throw new DeserializationError();

		try {
			mWorld = Integer.parseInt(tokens[0]);
			mLevel = Integer.parseInt(tokens[1]);
			if (mWorld < 0 || mWorld >= getNumWorlds() || mLevel < 0 || mLevel >= getNumLevels(mWorld))
				throw new DeserializationError();
		} catch (NumberFormatException e) {
			throw new DeserializationError(e);
		}

		mCars.clear();
		for (String car : TextUtils.split(tokens[2], ",")) {
			Car c = new Car();
			c.loadSerializedState(car);
			mCars.add(c);
		}
		if (mCars.isEmpty())
			throw new DeserializationError();
	}
}
