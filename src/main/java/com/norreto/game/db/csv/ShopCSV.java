/*
 * Reads the shop raw CSV into a lazily built shared instance keyed by item id, and decodes one
 * RGB_565 drawable per row named shop_item plus the id. The static bitmap array is filled in the
 * map's ascending key order, so getShopImage finds an item's map position and returns the bitmap
 * at that same position.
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

public class ShopCSV extends AbstractCSV {
	/**
	 * Built once, so only the Context of the first getInstance call is used to load rows and
	 * images.
	 */
	private static ShopCSV sInstance = null;
	private static Bitmap[] sShopImages = null;

	private SparseArray<_Shop> mMap = new SparseArray<_Shop>();

	public static ShopCSV getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ShopCSV(context);
			
			//画像ファイルを読み込み
			sShopImages = new Bitmap[sInstance.getAll().size()];
			// Positions follow ascending item id: with ids 3 and 8, slot 0 holds shop_item3 and
			// slot 1 holds shop_item8.
			for (int i = 0; i < sInstance.getAll().size(); i++) {
				_Shop shop = sInstance.getAll().valueAt(i);
				String fileName = "shop_item"
						+ String.format("%1$d", shop.mItemId);
				BitmapFactory.Options opt = new BitmapFactory.Options();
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

	private ShopCSV(Context context) {
		loadConfig(context);
	}
	
	public Bitmap getShopImage(int itemId){
		// The scan stops at the first match. An id not in the map returns null, and the index only
		// lines up while the map keeps the rows it had when the array was built.
		for (int i = 0; i < sInstance.getAll().size(); i++) {
			_Shop shop = sInstance.getAll().valueAt(i);
			if (shop.mItemId == itemId){
				return sShopImages[i];
			}
		}
		return null;
		}

	public SparseArray<_Shop> getAll() {
		return mMap;
	}

	public _Shop get(int id) {
		return mMap.get(id, null);
	}

	@Override
	protected void loadConfig(Context context) {
		List<String[]> list = null;
		try {
			list = CSVReader.read(context, R.raw.shop);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A failed read is only printed, so the map ends up empty.
		int size = (list == null) ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			String[] line = list.get(i);
			// Seven columns are required. A bad integer or a short row throws out of the
			// constructor, leaving sInstance null for a retry on the next call.
			_Shop s = new _Shop(Integer.parseInt(line[0]),// アイテムID
					line[1],// アイテム名
					Integer.parseInt(line[2]),// アイテムTYPE
					line[3],// 概説
					Integer.parseInt(line[4]),// 価格
					Integer.parseInt(line[5]),// 必要なアイテムID
					Integer.parseInt(line[6])// 必要ショップアイテムの時に設定される値
			);

			// A repeated item id replaces the earlier row.
			mMap.put(s.getItemId(), s);
		}
	}

	/**
	 * Immutable row whose fields are set once in the constructor.
	 */
	public final class _Shop {
		private final int mItemId;
		private final String mItemName;
		private final int mItemType;
		private final String mDescription;
		private final int mPrice;
		private final int mNeedItemId;
		private final int mToSetValue;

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

		public _Shop(int itemId, String itemName, int itemType,
				String description, int price, int needItemId, int toSetValue) {
			mItemId = itemId;
			mItemName = itemName;
			mItemType = itemType;
			mDescription = description;
			mPrice = price;
			mNeedItemId = needItemId;
			mToSetValue = toSetValue;
		}
	}
}
