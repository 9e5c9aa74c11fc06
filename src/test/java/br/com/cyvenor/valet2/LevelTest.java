package br.com.cyvenor.valet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The levels as the game walks them: next and last level follow the data, each level is a fresh
 * board that can be played, and a level with moved cars survives its saved form.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	@Test
	public void nextAndLastLevelFollowTheData() {
		for (int w = 0; w < Level.getNumWorlds(); w++) {
			Level level = Level.get(w, 0);
			for (int l = 0; l < Level.getNumLevels(w) - 1; l++) {
				assertFalse(level.isLastLevelInWorld());
				level = level.nextLevelInWorld();
				assertEquals(w, level.getWorldNumber());
				assertEquals(l + 1, level.getLevelNumber());
			}
			assertTrue(level.isLastLevelInWorld());
		}
		assertEquals(2, Level.getNumWorlds());
	}

	@Test
	public void everyLevelIsAFreshBoardWithTheVipBelowTheExit() {
		for (int w = 0; w < Level.getNumWorlds(); w++) {
			for (int l = 0; l < Level.getNumLevels(w); l++) {
				ArrayList<Car> cars = Level.get(w, l).getCars();
				Car vip = cars.get(0);
				assertTrue(vip.isVertical() && !vip.isTruck() && vip.getStartX() == 2 && vip.getStartY() > 0);
				boolean[][] taken = new boolean[6][6];
				for (Car car : cars) {
					for (int x = car.getStartX(); x <= car.getEndX(); x++) {
						for (int y = car.getStartY(); y <= car.getEndY(); y++) {
							assertFalse(w + "-" + l, taken[x][y]);
							taken[x][y] = true;
						}
					}
				}
				// a level handed out again is not moved by drags on an earlier one
				vip.moveTo(2, 0);
				assertTrue(Level.get(w, l).getCars().get(0).getStartY() > 0);
			}
		}
	}

	@Test
	public void movedCarsSurviveTheSavedForm() throws Exception {
		Level level = Level.get(1, 2);
		level.getCars().get(1).moveTo(0, 0);
		Level loaded = Level.load(level.getSerializedState());
		assertEquals(1, loaded.getWorldNumber());
		assertEquals(2, loaded.getLevelNumber());
		assertEquals(level.getSerializedState(), loaded.getSerializedState());
		assertEquals(0, loaded.getCars().get(1).getStartY());
		assertEquals(2, loaded.getCars().get(1).getEndY());
	}
}
