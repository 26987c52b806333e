/*
 * Reads the shop2 raw CSV into a lazily built shared instance keyed by item id, and decodes one
 * drawable per row. getInstance fills the map through the constructor, then fills a static bitmap
 * array in the map's key order, so array position i belongs to valueAt(i). getShop2Image relies on
 * that pairing.
 */
package com.norreto.game.db.csv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.norreto.busho.R;
import com.norreto.lib.CSVReader;

import java.io.IOException;
import java.util.List;

public class Shop2CSV extends AbstractCSV {
	/**
	 * Set on the first getInstance call and kept from then on, so the Context passed to later
	 * calls is not used.
	 */
	private static Shop2CSV sInstance = null;
	private static Bitmap[] sShopImages = null;

	private SparseArray<_Shop2> mMap = new SparseArray<_Shop2>();

	public static Shop2CSV getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Shop2CSV(context);
			
			//画像ファイルを読み込み
			sShopImages = new Bitmap[sInstance.getAll().size()];
			for (int i = 0; i < sInstance.getAll().size(); i++) {
				_Shop2 shop = sInstance.getAll().valueAt(i);
				// Item id 12 gives the drawable name shop_item12, and getIdentifier returns 0 when
				// no drawable by that name exists.
				String fileName = "shop_item"
						+ String.format("%1$d", shop.mItemId);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores two bytes per pixel and no alpha, which halves memory compared
				// with ARGB_8888.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				int resId = context.getResources().getIdentifier(
				fileName, "drawable", context.getPackageName());
				Bitmap bm = BitmapFactory.decodeResource(
						context.getResources(), resId, opt);
				sShopImages[i] = bm;
			}
		}
		return sInstance;
	}

	private Shop2CSV(Context context) {
		loadConfig(context);
	}
	
	public Bitmap getShop2Image(int itemId){
		// Linear scan that returns the bitmap at the matching map position, or null for an unknown
		// id. This stays correct only while the map is unchanged since getInstance filled the
		// array.
		for (int i = 0; i < sInstance.getAll().size(); i++) {
			_Shop2 shop = sInstance.getAll().valueAt(i);
			if (shop.mItemId == itemId){
				return sShopImages[i];
			}
		}
		return null;
		}

	public SparseArray<_Shop2> getAll() {
		return mMap;
	}

	public _Shop2 get(int id) {
		return mMap.get(id, null);
	}

	@Override
	protected void loadConfig(Context context) {
		List<String[]> list = null;
		try {
			list = CSVReader.read(context, R.raw.shop2);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the read fails, list stays null and the map stays empty instead of throwing.
		int size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			String[] line = list.get(i);
			// A non-numeric integer column, or a row shorter than eight columns, throws out of the
			// constructor. sInstance then stays null, so the next getInstance tries again.
			_Shop2 s = new _Shop2(Integer.parseInt(line[0]),// アイテムID
					line[1],// アイテム名
					Integer.parseInt(line[2]),// アイテムTYPE
					line[3],// 概説
					Integer.parseInt(line[4]),// 価格
					Integer.parseInt(line[5]),// 必要なアイテムID
					Integer.parseInt(line[6]),// 必要ショップアイテムの時に設定される値
					line[7]// 購入後の概説
			);

			// A repeated item id replaces the earlier row.
			mMap.put(s.getItemId(), s);
		}
	}

	public final class _Shop2 {
		private final int mItemId;
		private final String mItemName;
		private final int mItemType;
		private final String mDescription;
		private final int mPrice;
		private final int mNeedItemId;
		private final int mToSetValue;
		
		private final String mDescription2;

		public int getItemId() {
			return mItemId;
		}

		public String getItemName() {
			return mItemName;
		}

		public int getItemType() {
			return mItemType;
		}

		public String getDescription() {
			return mDescription;
		}

		public int getPrice() {
			return mPrice;
		}

		public int getNeedItemId() {
			return mNeedItemId;
		}

		public int getToSetValue() {
			return mToSetValue;
		}
		
		public String getDescription2() {
			return mDescription2;
		}

		public _Shop2(int itemId, String itemName, int itemType,
				String description, int price, int needItemId, int toSetValue, String description2) {
			mItemId = itemId;
			mItemName = itemName;
			mItemType = itemType;
			mDescription = description;
			mPrice = price;
			mNeedItemId = needItemId;
			mToSetValue = toSetValue;
			mDescription2 = description2;
		}
	}
}
