/*
 * Loads item rows from R.raw.item once into a lazily created singleton keyed by item id, and
 * answers lookups and collection-progress questions about them. loadConfig parses twenty columns
 * per row into an immutable _Item, and each per-id getter reads one field of a stored row. The
 * progress methods walk every item and ask PrefDAO whether its id is saved. isNewItem also asks
 * whether the item was shown in the zukan, so the answers reflect the preferences at the time of
 * the call.
 */
package com.norreto.game.db.csv;

import android.content.Context;
import android.util.SparseArray;

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.lib.CSVReader;

import java.io.IOException;
import java.util.List;

public class ItemCSV extends AbstractCSV {
	private static ItemCSV sInstance = null;

	private SparseArray<_Item> mMap = new SparseArray<_Item>();

	/**
	 * Only the first call's Context reaches loadConfig; later calls return the cached instance and
	 * ignore their argument.
	 */
	public static ItemCSV getInstance(Context cl) {
		if (sInstance == null) {
			sInstance = new ItemCSV(cl);
		}
		return sInstance;
	}

	private ItemCSV(Context cl) {
		loadConfig(cl);
	}

	public _Item get(int id) {
		// Returns null for an unknown id.
		return mMap.get(id, null);
	}

	public SparseArray<_Item> getAll() {
		return mMap;
	}

	/**
	 * Collects the items whose appear area equals areaId, keyed 0, 1, 2 and so on in ascending
	 * item-id order rather than by item id, e.g. items 4 and 9 in the area become keys 0 and 1.
	 */
	public SparseArray<_Item> getAreaItem(final int areaId) {
		SparseArray<_Item> rtn = new SparseArray<_Item>();
		for (int i = 0; i < mMap.size(); i++) {
			_Item item = mMap.valueAt(i);
			if (item.getAppearArea() == areaId) {
				rtn.put(rtn.size(), item);
			}
		}
		return rtn;
	}

	public _Item getLast() {
		// Takes the highest item id, because SparseArray keeps its keys sorted; at least one row
		// must have been loaded.
		int key = mMap.keyAt(mMap.size() - 1);
		return mMap.get(key, null);
	}

	/**
	 * These per-id getters need an id that was loaded, because for an unknown id get returns null
	 * and the call throws NullPointerException.
	 */
	public String getItemName(int itemId) {
		return mMap.get(itemId, null).getItemName();
	}

	public int getType(int itemId) {
		return mMap.get(itemId, null).getType();
	}

	public int getAppearArea(int itemId) {
		return mMap.get(itemId, null).getAppearArea();
	}

	public int getRare(int itemId) {
		return mMap.get(itemId, null).getRare();
	}

	public String getDescription(int itemId) {
		return mMap.get(itemId, null).getDescription();
	}

	/**
	 * Returns true as soon as one item is saved but not yet shown in the zukan according to
	 * PrefDAO, and false when no item is, including when the map is empty.
	 */
	public boolean isNewItem(Context context) {
		boolean rtn = false;
		for (int i = 0; i < mMap.size(); i++) {
			_Item item = mMap.valueAt(i);
			if (PrefDAO.isSavedItem(context, item.getItemId()) == true
					&& PrefDAO.isShowZukanItem(context, item.getItemId()) == false) {
				rtn = true;
				break;
			} else {
				rtn = false;
			}
		}
		return rtn;
	}

	/**
	 * Percentage of items saved, truncated toward zero: 3 of 8 gives 37.5, which is returned as
	 * 37. An empty map divides 0 by 0 into NaN, and the int cast turns that into 0.
	 */
	public int getCompPer(final Context context) {
		int compNum = 0;
		for (int i = 0; i < mMap.size(); i++) {
			_Item item = mMap.valueAt(i);
			if (PrefDAO.isSavedItem(context, item.getItemId()) == true) {
				compNum++;
			}
		}
		int comper = (int) (((float) compNum / (float) mMap.size()) * 100f) ;
		return comper;
	}
	
	/**
	 * True only when every item is saved; an empty map counts as complete.
	 */
	public boolean isComplete(final Context context) {
		boolean rtn = true;
		for (int i = 0; i < mMap.size(); i++) {
			_Item item = mMap.valueAt(i);
			if (PrefDAO.isSavedItem(context, item.getItemId()) == false) {
				rtn = false;
				break;
			}
		}
		return rtn;
	}

	/**
	 * True when no item is saved, including when the map is empty.
	 */
	public boolean isNoItem(final Context context) {
		boolean rtn = true;
		for (int i = 0; i < mMap.size(); i++) {
			_Item item = mMap.valueAt(i);
			if (PrefDAO.isSavedItem(context, item.getItemId()) == true) {
				rtn = false;
				break;
			}
		}
		return rtn;
	}
	@Override
	protected void loadConfig(Context cl) {
		List<String[]> lst = null;
		try {
			lst = CSVReader.read(cl, R.raw.item);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed read leaves lst null and the map empty. Rows need 20 columns: columns 6 to 8
		// parse as floats, columns 1, 2 and 18 stay strings and the rest parse as ints, so a bad
		// value throws out of getInstance. A repeated id replaces the earlier row.
		int size = (lst == null) ? 0 : lst.size();
		for (int i = 0; i < size; i++) {
			String[] strs = lst.get(i);
			_Item info = new _Item(Integer.parseInt(strs[0]), strs[1],
					strs[2], Integer.parseInt(strs[3]),
					Integer.parseInt(strs[4]), Integer.parseInt(strs[5]),
					Float.parseFloat(strs[6]), Float.parseFloat(strs[7]),
					Float.parseFloat(strs[8]), Integer.parseInt(strs[9]),
					Integer.parseInt(strs[10]), Integer.parseInt(strs[11]),
					Integer.parseInt(strs[12]), Integer.parseInt(strs[13]),
					Integer.parseInt(strs[14]), Integer.parseInt(strs[15]),
					Integer.parseInt(strs[16]), Integer.parseInt(strs[17]),
					strs[18], Integer.parseInt(strs[19]));
			mMap.put(info.getItemId(), info);
		}
	}

	/**
	 * Immutable item row; as an inner class, each instance holds a reference to the ItemCSV that
	 * built it.
	 */
	public final class _Item {
		private final int mItemId;
		private final String mItemName;
		private final String mDescription;
		private final int mAppearArea;
		private final int mRare;
		private final int mType;
		private final float mSize;
		private final float mSpeed;
		private final float mLifeSpan;
		private final int mBattleSpeed;
		private final int mHp;
		private final int mAtkPoint;
		private final int mAtkRange;
		private final int mDefense;
		private final int mTaikiDuration;
		private final int mSkill;
		private final int mNeedSkillTurn;
		private final int mAtkType;
		private final String mCityId;
		private final int mTrainPoint;

		public int getItemId() {
			return mItemId;
		}

		public String getItemName() {
			return mItemName;
		}

		public String getDescription() {
			return mDescription;
		}

		public int getAppearArea() {
			return mAppearArea;
		}

		public int getRare() {
			return mRare;
		}

		public int getType() {
			return mType;
		}

		public float getSize() {
			return mSize;
		}

		public float getSpeed() {
			return mSpeed;
		}

		public float getLifeSpan() {
			return mLifeSpan;
		}

		public int getBattleSpeed() {
			return mBattleSpeed;
		}

		public int getHp() {
			return mHp;
		}

		public int getAtkPoint() {
			return mAtkPoint;
		}

		public int getAtkRange() {
			return mAtkRange;
		}

		public int getDefense() {
			return mDefense;
		}

		public int getTaikiDuration() {
			return mTaikiDuration;
		}

		public int getSkill() {
			return mSkill;
		}

		public int getNeedSkillTurn() {
			return mNeedSkillTurn;
		}

		public int getAtkType() {
			return mAtkType;
		}

		public String getCityId() {
			return mCityId;
		}

		public int getTrainPoint() {
			return mTrainPoint;
		}

		public _Item(int itemId, String itemName, String description,
				int appearArea, int rare, int type, float size, float speed,
				float lifeSpan, int targetSpeed, int hp, int atkPoint,
				int atkRange, int defense, int taikiDuration, int skill,
				int needSkillTurn, int atkType, String cityId, int trainPoint) {
			mItemId = itemId;
			mItemName = itemName;
			mDescription = description;
			mAppearArea = appearArea;
			mRare = rare;
			mType = type;
			mSize = size;
			mSpeed = speed;
			mLifeSpan = lifeSpan;
			// The constructor's targetSpeed parameter, which loadConfig takes from column 9, is
			// stored as the battle speed.
			mBattleSpeed = targetSpeed;
			mHp = hp;
			mAtkPoint = atkPoint;
			mAtkRange = atkRange;
			mDefense = defense;
			mTaikiDuration = taikiDuration;
			mSkill = skill;
			mNeedSkillTurn = needSkillTurn;
			mAtkType = atkType;
			mCityId = cityId;
			mTrainPoint = trainPoint;
		}
	}
}
