/*
 * Builds a single-choice list of every level of every world, each with its stored move record. It
 * checks and scrolls to the level passed in "currentWorld" and "currentLevel", and returns the
 * clicked level to the caller. mLevels and the shown names are filled in the same order, so a list
 * position indexes both.
 */
package br.com.cyvenor.valet2;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists every level of every world with its move record. Choosing one returns its world and
 * level in the extras "newWorld" and "newLevel".
 */
public class LevelPicker extends ListActivity {
	private ArrayList<Level> mLevels = new ArrayList<Level>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int currentWorld = getIntent().getIntExtra("currentWorld", 0);
		int currentLevel = getIntent().getIntExtra("currentLevel", 0);
		// Stays 0 when the passed level is not found, so the first row is checked.
		int current = 0;

		ArrayList<String> names = new ArrayList<String>();
		for (int w = 0; w < Level.getNumWorlds(); w++) {
			for (int l = 0; l < Level.getNumLevels(w); l++) {
				Level level = Level.get(w, l);
				int recordMoves = CrazyValet.getRecordManager().getRecordMovesForLevel(level);
				// The record manager gives -1 for a level with no record, shown as a dash.
				String record = recordMoves == -1 ? "-" : Integer.toString(recordMoves);
				if (w == currentWorld && l == currentLevel)
					current = mLevels.size();
				mLevels.add(level);
				// Shown numbers are 1-based: world 0, level 0 reads as 1-1.
				names.add(String.format(getString(R.string.level_format), w + 1, l + 1) + "   "
						+ String.format(getString(R.string.record_format), record));
			}
		}

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setItemChecked(current, true);
		setSelection(current);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra("newWorld", mLevels.get(position).getWorldNumber());
		data.putExtra("newLevel", mLevels.get(position).getLevelNumber());
		setResult(RESULT_OK, data);
		finish();
	}
}
