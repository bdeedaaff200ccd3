/*
 * Holds game-wide state in one eagerly created instance shared through getInstance. Records live
 * in a String map that initRecords rebuilds from a flat "key:value-" string and getRecordsString
 * writes back to that form. initRecords must run first, since only it creates the map.
 */
package com.welnenia.sokoban.keep;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GameConfig {
	private static GameConfig gc = new GameConfig();
	public float audioVolume = 0f;
	
	public GameDataCatch gdc;
	public int score = 0;
	public int currentMission = 0;
	public boolean allMissionsFinished = false;

	public static GameConfig getInstance() {
		return gc;
	}

	public void saveDataCatch(GameDataCatch gdc) {
		this.gdc = gdc;
	}

	public GameDataCatch getDataCatch() {
		GameDataCatch tem = gdc;
		// Clearing the field makes the snapshot a one-time hand-off: a second call returns null
		// until saveDataCatch runs again.
		gdc = null;
		return tem;
	}

	public void initRecords(String data) {
		records = new HashMap<String, String>();
		Log.w("initRecords", data);
		// The map stays empty when data is null or lacks either separator. For example,
		// "L1:40-L2:35-" gives two entries.
		if (data == null || data.indexOf('-') == -1 || data.indexOf(':') == -1)
			return;

		String[] uDatas = data.split("-");
		Log.w("initRecords", "uDatas.length=" + uDatas.length);
		for (String udata : uDatas) {
			String[] kv = udata.split(":");
			records.put(kv[0], kv[1]);
			Log.w("initRecords", "put" + kv[0] + ":" + kv[1]);
		}
	}

	public void addRecord(String key, String value) {
		records.put(key, value);
	}

	public String getRecordsString() {
		if (records.size() > 0) {
			StringBuilder sbu = new StringBuilder();
			for (Object key : records.keySet()) {
				sbu.append(key);
				sbu.append(':');
				sbu.append(records.get(key));
				// Every entry ends with '-', which initRecords accepts because String.split drops
				// the trailing empty piece.
				sbu.append('-');
			}
			Log.w("getRecordsString", sbu.toString());
			return sbu.toString();
		} else {
			Log.w("getRecordsString", "");
			return "";
		}
	}

	public Map<String, String> records;

	public Map<String, String> getRecordsMap() {
		return records;
	}
}
