/*
 * Shows saved records as a list sorted from highest to lowest score. onCreate builds the rows
 * through fillData, which reads the records map held by the GameConfig singleton, sorts its
 * entries with ScoreComparator and turns each into a two-key row map that SimpleAdapter binds to
 * the row layout.
 */
package com.welnenia.sokoban.activitys1;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welnenia.sokoban.keep.GameConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ScoresList extends ListActivity {
	static final String[] COUNTRIES = new String[] { "Level 1", "Mission 2",
			"Mission 3", "Mission 4", "Mission 5", "Mission 6", "Mission 7",
			"Mission 8", "Mission 9", "Mission 10" };
	private List<Entry> sbl;
	private GameConfig gc = GameConfig.getInstance();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<HashMap<String, String>> items = fillData();
		// Each row's "name" value goes into R.id.level and its "score" value into R.id.score,
		// matched by position in the two arrays.
		SimpleAdapter sadp = new SimpleAdapter(this, items, R.layout.list_row,
				new String[] { "name", "score" }, new int[] { R.id.level,
						R.id.score });
		setListAdapter(sadp);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

	}

	private List<HashMap<String, String>> fillData() {
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// This is GameConfig's own map, which initRecords creates, so that call must come before
		// this screen opens.
		Map<String, String> records = gc.getRecordsMap();
		if (records.size() > 0) {
			ScoreComparator scomp = new ScoreComparator();
			sbl = new ArrayList<Entry>(records.entrySet());
			// Entries are copied into a list because a HashMap keeps no order. After sorting, the
			// highest score comes first.
			Collections.sort(sbl, scomp);
			for (Entry entry : sbl) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("name", (String) entry.getKey());
				m.put("score", (String) entry.getValue());
				items.add(m);
			}
		} else {
			// With no records, one placeholder row is shown, so the list is never empty.
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("name", "empty");
			m.put("score", "");
			items.add(m);
		}
		return items;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * 比较器类，按分数从高到低排序
	 */
	@SuppressWarnings("unchecked")
	private class ScoreComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// Scores are stored as strings and parsed here, so a non-numeric value throws
			// NumberFormatException. Returning 1 when score1 is smaller puts larger scores first:
			// 30 sorts before 12.
			int score1 = Integer.parseInt((String) ((Entry) o1).getValue());
			int score2 = Integer.parseInt((String) ((Entry) o2).getValue());
			if (score1 < score2)
				return 1;
			else if (score1 > score2)
				return -1;
			else
				return 0;
		}

	}
}
