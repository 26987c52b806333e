/*
 * Reads two CSV resources, stage and sp_stage, which share the same fifteen-column layout, into
 * two separate maps keyed by stage id, built once in a lazily created shared instance. The plain
 * and Sp accessors mirror each other: get and getSp look up one row, getAll and getAllSp hand out
 * the live maps, and getAreaItem and getAreaItemSp copy out the rows of one area.
 */
package com.norreto.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import com.norreto.busho.R;
import com.norreto.lib.CSVReader;

import java.io.IOException;
import java.util.List;

public class StageCSV extends AbstractCSV {
	/**
	 * Only the Context of the first getInstance call is used. Later calls return this object
	 * unchanged.
	 */
	private static StageCSV sInstance = null;

	private SparseArray<_Stage> mMap = new SparseArray<_Stage>();
	private SparseArray<_Stage> mMapSp = new SparseArray<_Stage>();

	private StageCSV(Context context) {
		loadConfig(context);
	}

	public static StageCSV getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new StageCSV(context);
		}
		return sInstance;
	}

	public _Stage get(int id) {
		return mMap.get(id, null);
	}

	public SparseArray<_Stage> getAll() {
		return mMap;
	}

	/**
	 * Walks mMap in ascending stage id and re-keys the matches from 0. Stages 3, 5 and 9 in area 2
	 * come back under keys 0, 1 and 2. No match gives an empty array, never null.
	 */
	public SparseArray<_Stage> getAreaItem(int areaId) {
		SparseArray<_Stage> rtn = new SparseArray<StageCSV._Stage>();
		for (int i = 0; i < mMap.size(); i++) {
			_Stage item = mMap.valueAt(i);
			if (item.areaId == areaId) {
				rtn.put(rtn.size(), item);
			}
		}
		return rtn;
	}

	public _Stage getSp(int id) {
		return mMapSp.get(id, null);
	}

	public SparseArray<_Stage> getAllSp() {
		return mMapSp;
	}

	/**
	 * Same filtering and re-keying as getAreaItem, but over the Sp rows.
	 */
	public SparseArray<_Stage> getAreaItemSp(int areaId) {
		SparseArray<_Stage> rtn = new SparseArray<StageCSV._Stage>();
		for (int i = 0; i < mMapSp.size(); i++) {
			_Stage item = mMapSp.valueAt(i);
			if (item.areaId == areaId) {
				rtn.put(rtn.size(), item);
			}
		}
		return rtn;
	}

	@Override
	protected void loadConfig(Context context) {
		List<String[]> list = null;
		try {
			list = CSVReader.read(context, R.raw.stage);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A failed read leaves list null, so this map stays empty and loading still goes on to the
		// Sp file.
		int size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			String[] line = list.get(i);
			// Every integer column goes through parseInt. A bad value, or a row under fifteen
			// columns, throws out of the constructor, so sInstance stays null and the next
			// getInstance retries.
			_Stage s = new _Stage(//
					Integer.parseInt(line[0]),// 戦場id
					line[1],// 戦場名
					line[2],// 戦場概説
					Integer.parseInt(line[3]),// 章ID
					Integer.parseInt(line[4]),// 必要行動力
					Integer.parseInt(line[5]),// 武将ゲット確率（％）
					Integer.parseInt(line[6]),// 行動パターン
					Integer.parseInt(line[7]),// 背景
					Integer.parseInt(line[8]),// BGM
					Integer.parseInt(line[9]),// 基礎HP
					Integer.parseInt(line[10]),// 斜め討ちに掛かるか
					Integer.parseInt(line[11]),// 基地番号
					Integer.parseInt(line[12]),// 攻略後に手に入る武将
					Integer.parseInt(line[13]),// 獲得金額
					Integer.parseInt(line[14])// マップの幅
			);

			// A repeated id replaces the earlier row.
			mMap.put(s.id, s);
		}

		// Reset so that a failed sp_stage read leaves the Sp map empty, instead of refilling it
		// from the stage rows still held in list.
		list = null;
		try {
			list = CSVReader.read(context, R.raw.sp_stage);
		} catch (IOException e) {
			e.printStackTrace();
		}

		size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			String[] line = list.get(i);
			_Stage s = new _Stage(//
					Integer.parseInt(line[0]),// 戦場id
					line[1],// 戦場名
					line[2],// 戦場概説
					Integer.parseInt(line[3]),// 章ID
					Integer.parseInt(line[4]),// 必要行動力
					Integer.parseInt(line[5]),// 武将ゲット確率（％）
					Integer.parseInt(line[6]),// 行動パターン
					Integer.parseInt(line[7]),// 背景
					Integer.parseInt(line[8]),// BGM
					Integer.parseInt(line[9]),// 基礎HP
					Integer.parseInt(line[10]),// 斜め討ちに掛かるか
					Integer.parseInt(line[11]),// 基地番号
					Integer.parseInt(line[12]),// 攻略後に手に入る武将
					Integer.parseInt(line[13]),// 獲得金額
					Integer.parseInt(line[14])// マップの幅
			);

			// Ids are kept apart from mMap, so the same id can name one stage in each map.
			mMapSp.put(s.id, s);
		}
	}

	/**
	 * Immutable row with public final fields. As a non-static inner class, each instance keeps a
	 * reference to the StageCSV that built it.
	 */
	public final class _Stage {
		public final int id;
		public final String title;
		public final String desc;
		public final int areaId;
		public final int needStamina;
		public final int getBushoPer;
		public final int puzzleType;
		public final int bgId;
		public final int bgmId;
		public final int baseHp;
		public final int isDiagonal;
		public final int baseId;
		public final int getBushoId;
		public final int getMoney;
		public final int fieldWidth;

		public _Stage(int id, String title, String desc, int areaId,
				int needStamina, int getBushoPer, int puzzleType, int bgId,
				int bgmId, int baseHp, int isDiagonal, int baseId,
				int getBushoId, int getMoney, int fieldWidth) {
			this.id = id;
			this.title = title;
			this.desc = desc;
			this.areaId = areaId;
			this.needStamina = needStamina;
			this.getBushoPer = getBushoPer;
			this.puzzleType = puzzleType;
			this.bgId = bgId;
			this.bgmId = bgmId;
			this.baseHp = baseHp;
			this.isDiagonal = isDiagonal;
			this.baseId = baseId;
			this.getBushoId = getBushoId;
			this.getMoney = getMoney;
			this.fieldWidth = fieldWidth;
		}
	}
}
