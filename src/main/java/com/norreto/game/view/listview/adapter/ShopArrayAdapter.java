/*
 * Builds each row of the shop list from a shop record id: background, item image, title,
 * description, price and a buy button. The button's bitmap and click handler depend on whether
 * PrefDAO already records the item as bought. Clicking an unbought item checks money first, then a
 * prerequisite item. If both pass, it deducts the price, marks the item bought, refreshes the
 * money label through mShopView and writes a type-specific setting. Three cell bitmaps are decoded
 * once in the constructor and shared by every row.
 */
package com.norreto.game.view.listview.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ShopCSV;
import com.norreto.game.view.shop.ShopView;
import com.norreto.lib.Util;
import com.norreto.lib.view.AdapterBase;

import java.util.List;

public class ShopArrayAdapter extends AdapterBase<Integer> {
	/**
	 * The owning shop screen; the purchase path calls its setMoneyLabel, so it must be assigned
	 * before any item can be bought.
	 */
	public ShopView mShopView = null;

	public ShopArrayAdapter(Context context, int textViewResourceId, List<Integer> objects) {
		super(context, textViewResourceId, objects);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888, for
		// bitmaps that every row reuses.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_shop_cell,opt);
		mBitmapList.put(R.drawable.bg_shop_cell, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_buy,opt);
		mBitmapList.put(R.drawable.btn_buy, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_sumi,opt);
		mBitmapList.put(R.drawable.btn_sumi, bm);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity act = (Activity)mContext;

		View view = convertView;

		// A non-null convertView is a recycled row of this layout, so every setter below must
		// overwrite what the previous item left in it.
		if (view == null) {
			view = mInflater.inflate(R.layout.listview_shop_list, null);
		}

		// Each list entry is a shop record id resolved through ShopCSV; a needItemId of 0 means
		// the item has no prerequisite.
		final int id = mItems.get(position);

		final ShopCSV._Shop s = ShopCSV.getInstance(mContext).get(id);
		final int itemId = s.getItemId();
		final String title = s.getItemName();
		final String desc = s.getDescription();
		final int price = s.getPrice();
		final int itemType = s.getItemType();
		final int toSetValue = s.getToSetValue();
		final int needItemId = s.getNeedItemId();

		Resources r = mContext.getResources();

		//背景
		Bitmap bm = mBitmapList.get(R.drawable.bg_shop_cell);
		ImageView background = (ImageView) view.findViewById(R.id.shop_background_listview);
		background.setImageBitmap(bm);
		Util.setImageSize(act, background, 640, 160);
		// The contains check keeps a recycled view from being added to the list a second time.
		if(!mImageViewList.contains(background))mImageViewList.add(background);

		//アイテム画像
		ImageView img = (ImageView) view.findViewById(R.id.shop_image);
		img.setImageBitmap(ShopCSV.getInstance(mContext).getShopImage(itemId));
		Util.setImageSize(act, img, 120, 120);
		Util.setPosition(act, img, 20, 20);
		if(!mImageViewList.contains(img))mImageViewList.add(img);

		TextView label = (TextView)view.findViewById(R.id.shop_title_label);
		label.setText(title);

		Util.setPosition(act, label, 156, 18);
		Util.setImageSize(act, label, 260, 40);

		label = (TextView)view.findViewById(R.id.shop_desc_label);
		label.setText(desc);
		Util.setPosition(act, label, 160, 70);
		Util.setImageSize(act, label, 300, 60);

		label = (TextView)view.findViewById(R.id.shop_price_label);
		label.setText(Util.toMoneyFormat(price));
		Util.setPosition(act, label, 470, 19);
		Util.setImageSize(act, label, 150, 40);

		//購入ボタン
		img = (ImageView) view.findViewById(R.id.shop_buy_button);
		Bitmap bm2;
		// The bought state read here only picks the bitmap and handler; each handler reads it
		// again because it can change after the row was bound.
		boolean isSavedItem = PrefDAO.isSavedShopItem(mContext, itemId);
		if(isSavedItem){
			bm2 = mBitmapList.get(R.drawable.btn_sumi);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean isSavedItem = PrefDAO.isSavedShopItem(mContext, itemId);

					if(isSavedItem){
						Toast.makeText(mContext, title + "购入完毕。", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			bm2 = mBitmapList.get(R.drawable.btn_buy);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean isSavedItem = PrefDAO.isSavedShopItem(mContext, itemId);

					// Checks run in order: already bought, then too little money, then missing
					// prerequisite; the purchase happens only when all three pass.
					if(isSavedItem){
						Toast.makeText(mContext, title + "购入完毕。", Toast.LENGTH_SHORT).show();
					}else{
						int currentMoney = PrefDAO.getMoney(mContext);
						// Example: with 500 money and a price of 800 the dialog shows and nothing
						// is saved; with 1000 money the balance becomes 200.
						if(currentMoney < price){
							//お金足りない。

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("钱不够哦。");
							builder.setNegativeButton("关闭", null);
							AlertDialog alert = builder.create();
							alert.show();

							Sound.seBtnError.start();

						}else if(needItemId != 0 && !PrefDAO.isSavedShopItem(mContext, needItemId)){
							// The prerequisite's record is looked up only to put its name in the
							// dialog title.
							ShopCSV._Shop s = ShopCSV.getInstance(mContext).get(needItemId);
							String title = s.getItemName();

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("首先" + title + "要买哦。");
							builder.setNegativeButton("关闭", null);
							AlertDialog alert = builder.create();
							alert.show();
							Sound.seBtnError.start();
						}else{
							Sound.seUp.start();
							// v is the clicked button, and View.findViewById returns the view
							// itself when its id matches, so the button switches to the bought
							// bitmap without rebinding the row.
							ImageView img = (ImageView) v.findViewById(R.id.shop_buy_button);
							Bitmap bm = mBitmapList.get(R.drawable.btn_sumi);
							img.setImageBitmap(bm);

							//お金を減らす。
							currentMoney -= price;
							// The price is subtracted from the balance read at the start of this
							// click and written back.
							PrefDAO.setMoney(mContext, currentMoney);

							//お金表示をリロード
							mShopView.setMoneyLabel();

							// Once marked, later binds and clicks for this id take the
							// already-bought path.
							PrefDAO.setSavedShopItem(mContext, itemId, true);

							// itemType selects which saved setting toSetValue overwrites; a type
							// outside 1 to 6 only records the purchase and the payment.
							switch(itemType){
							// Sets attack to toSetValue and raises the gun level by one, e.g. from
							// 2 to 3.
							case 1:
								//武器購入

								//攻撃力設定
								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_CURRENT_ATK_POINT", toSetValue);
								//兵器Lv+1
								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_GUN_LV", (PrefDAO.getValueWithKey(mContext,  "SAVED_KEY_GUN_LV") + 1));

								break;
							case 2:
								//次のステージへ行くことができる
								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_CURRENT_CAN_GO_STAGE_ID", toSetValue);

								break;
							case 3:

								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_PUZZE_GAUGE_SPEED", toSetValue);

								break;
							case 4:

								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_ITEM_DISPLAY_COUNT_MAX", toSetValue);

								break;
							case 5:

								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_BASE_LV", toSetValue);

								break;
							case 6:

								// Setting both current and maximum stamina also refills stamina to
								// the new cap.
								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_CURRENT_STAMINA", toSetValue);
								PrefDAO.setValueWithKey(mContext, "SAVED_KEY_STAMINA_MAX", toSetValue);

								break;
							}
						}
					}
				}
			});
		}

		// Applied after either branch because the shared button view may still show the other
		// state from a recycled row.
		img.setImageBitmap(bm2);
		Util.setPosition(act, img, 484, 74);
		Util.setImageSize(act, img, 140, 80);
		if(!mImageViewList.contains(img))mImageViewList.add(img);

		return view;
	}
}
