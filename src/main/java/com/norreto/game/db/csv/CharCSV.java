/*
 * Loads the R.raw.char_data rows into a lazily created singleton, keyed by each row's first
 * column. getInstance builds the instance on its first call, and that runs loadConfig, which
 * parses thirteen columns per row into an immutable _Char. get and getAll then read from that map.
 */
package com.norreto.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import com.norreto.busho.R;
import com.norreto.lib.CSVReader;

import java.io.IOException;
import java.util.List;

public class CharCSV extends AbstractCSV {
	private static CharCSV sInstance = null;

	private SparseArray<_Char> mMap = new SparseArray<_Char>();

	/**
	 * Only the first call's Context reaches loadConfig; later calls return the same instance and
	 * ignore their argument.
	 */
	public static CharCSV getInstance(Context cl) {
		if (sInstance == null) {
			sInstance = new CharCSV(cl);
		}
		return sInstance;
	}

	private CharCSV(Context cl) {
		loadConfig(cl);
	}

	/**
	 * Returns the live map itself, so any change a caller makes is seen by every other user.
	 */
	public SparseArray<_Char> getAll() {
		return mMap;
	}

	public _Char get(int id) {
		// Returns null for an id that no row defined.
		return mMap.get(id, null);
	}

	@Override
	protected void loadConfig(Context cl) {
		List<String[]> lst = null;
		try {
			lst = CSVReader.read(cl, R.raw.char_data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed read leaves lst null and the map empty. Each row needs at least 13 columns, and
		// every column except the second must parse as an int, or the parse throws out of the
		// constructor. A repeated id replaces the earlier row.
		int size = (lst == null) ? 0 : lst.size();
		for (int i = 0; i < size; i++) {
			String[] strs = lst.get(i);
			_Char info = new _Char(Integer.parseInt(strs[0]), strs[1], Integer.parseInt(strs[2]), Integer.parseInt(strs[3]), Integer.parseInt(strs[4]), Integer.parseInt(strs[5]), Integer.parseInt(strs[6]), Integer.parseInt(strs[7]), Integer.parseInt(strs[8]), Integer.parseInt(strs[9]), Integer.parseInt(strs[10]), Integer.parseInt(strs[11]), Integer.parseInt(strs[12]));
			mMap.put(info.getItemId(), info);
		}
	}

	/**
	 * Inner class, so each instance keeps a reference to the CharCSV that built it.
	 */
	public final class _Char {
		private final int mItemId;
		private final String mItemName;
		private final int mSeido;
		private final int mAtk1;
		private final int mAtk2;
		private final int mAtk3;
		private final int mAtk4;
		private final int mAtk5;
		private final int mAtk6;
		private final int mAtk7;
		private final int mAtk8;
		private final int mAtk9;
		private final int mAtk10;

		public int getItemId() {
			return mItemId;
		}

		public String getItemName() {
			return mItemName;
		}

		public int getSeido() {
			return mSeido;
		}

		public int getAtk1() {
			return mAtk1;
		}

		public int getAtk2() {
			return mAtk2;
		}

		public int getAtk3() {
			return mAtk3;
		}

		public int getAtk4() {
			return mAtk4;
		}

		public int getAtk5() {
			return mAtk5;
		}

		public int getAtk6() {
			return mAtk6;
		}

		public int getAtk7() {
			return mAtk7;
		}

		public int getAtk8() {
			return mAtk8;
		}

		public int getAtk9() {
			return mAtk9;
		}

		public int getAtk10() {
			return mAtk10;
		}

		public _Char(int itemId, String itemName, int Seido, int Atk1, int Atk2, int Atk3, int Atk4, int Atk5, int Atk6, int Atk7, int Atk8, int Atk9, int Atk10) {
			mItemId = itemId;
			mItemName = itemName;
			mSeido = Seido;
			mAtk1 = Atk1;
			mAtk2 = Atk2;
			mAtk3 = Atk3;
			mAtk4 = Atk4;
			mAtk5 = Atk5;
			mAtk6 = Atk6;
			mAtk7 = Atk7;
			mAtk8 = Atk8;
			mAtk9 = Atk9;
			mAtk10 = Atk10;
		}
	}
}
