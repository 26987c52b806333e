/*
 * Reads the stage_detail and sp_stage_detail raw CSVs into two maps of five-integer rows keyed by
 * row id, built once in a lazily created shared instance. getStageItem and getStageItemSp gather
 * the rows of one stage from their map into a new array keyed from 0.
 */
package com.norreto.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import com.norreto.busho.R;
import com.norreto.lib.CSVReader;

import java.io.IOException;
import java.util.List;

public class StageDetailCSV extends AbstractCSV {
	private static StageDetailCSV sInstance = null;

	private SparseArray<_StageDetail> mMap = new SparseArray<_StageDetail>();
	private SparseArray<_StageDetail> mMapSp = new SparseArray<_StageDetail>();

	private StageDetailCSV(Context context) {
		loadConfig(context);
	}

	public static StageDetailCSV getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new StageDetailCSV(context);
		}
		return sInstance;
	}

	public _StageDetail get(int id) {
		return mMap.get(id, null);
	}

	public SparseArray<_StageDetail> getAll() {
		return mMap;
	}

	/**
	 * Matches come out in ascending row id: rows 4, 7 and 10 for stage 2 land at keys 0, 1 and 2.
	 * No match gives an empty array.
	 */
	public SparseArray<_StageDetail> getStageItem(int stageId) {
		SparseArray<_StageDetail> rtn = new SparseArray<_StageDetail>();
		for (int i = 0; i < mMap.size(); i++) {
			_StageDetail item = mMap.valueAt(i);
			if (item.stageId == stageId) {
				rtn.put(rtn.size(), item);
			}
		}
		return rtn;
	}

	public _StageDetail getSp(int id) {
		return mMapSp.get(id, null);
	}

	public SparseArray<_StageDetail> getAllSp() {
		return mMapSp;
	}

	public SparseArray<_StageDetail> getStageItemSp(int stageId) {
		SparseArray<_StageDetail> rtn = new SparseArray<_StageDetail>();
		for (int i = 0; i < mMapSp.size(); i++) {
			_StageDetail item = mMapSp.valueAt(i);
			if (item.stageId == stageId) {
				rtn.put(rtn.size(), item);
			}
		}
		return rtn;
	}

	@Override
	protected void loadConfig(Context context) {
		List<String[]> list = null;
		try {
			list = CSVReader.read(context, R.raw.stage_detail);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A failed read leaves list null and this map empty.
		int size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			String[] line = list.get(i);
			// A non-numeric column, or a row under five columns, throws out of the constructor,
			// leaving sInstance null so the next getInstance retries.
			_StageDetail s = new _StageDetail(//
					Integer.parseInt(line[0]),// ID
					Integer.parseInt(line[1]),// 戦場ID
					Integer.parseInt(line[2]),// 敵ID
					Integer.parseInt(line[3]),// 登場ターン
					Integer.parseInt(line[4])// レベル
			);

			mMap.put(s.id, s);
		}

		// Cleared so that a failed sp_stage_detail read cannot refill the Sp map from the
		// stage_detail rows.
		list = null;
		try {
			list = CSVReader.read(context, R.raw.sp_stage_detail);
		} catch (IOException e) {
			e.printStackTrace();
		}

		size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			String[] line = list.get(i);
			_StageDetail s = new _StageDetail(//
					Integer.parseInt(line[0]),// ID
					Integer.parseInt(line[1]),// 戦場ID
					Integer.parseInt(line[2]),// 敵ID
					Integer.parseInt(line[3]),// 登場ターン
					Integer.parseInt(line[4])// レベル
			);

			// A repeated id replaces the earlier row.
			mMapSp.put(s.id, s);
		}
	}

	public final class _StageDetail {
		public final int id;
		public final int stageId;
		public final int enemyId;
		public final int appear;
		public final int lv;

		public _StageDetail(int id, int stageId, int enemyId, int appear, int lv) {
			this.id = id;
			this.stageId = stageId;
			this.enemyId = enemyId;
			this.appear = appear;
			this.lv = lv;
		}
	}
}
