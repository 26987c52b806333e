/*
 * Builds the shop rows for upgradeable entries. Each row reads a Shop2CSV record and the level
 * PrefDAO stores under the record's item id minus 6. Level 0 shows an unlock button with an
 * overlay image, level 10 shows a finished button that does nothing, and levels in between show a
 * level-up button. Buying checks money, deducts the price and writes the new level under the
 * record's toSetValue key. A type 1 record also updates the saved attack and gun-level values, and
 * then the owning ShopView refreshes the money label.
 */
package com.norreto.game.view.listview.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.norreto.game.db.csv.Shop2CSV;
import com.norreto.game.view.shop.ShopView;
import com.norreto.lib.Util;
import com.norreto.lib.view.AdapterBase;

import java.util.List;

public class Shop2ArrayAdapter extends AdapterBase<Integer>{

	/**
	 * Must be set before a purchase is tapped, because both buy handlers call setMoneyLabel2 on
	 * it.
	 */
	public ShopView mShopView;

	/**
	 * Preloads the row background, the three button states and the img_area00 overlay into the
	 * shared bitmap cache.
	 */
	public Shop2ArrayAdapter(Context context, int resourceId, List<Integer> objects) {
		super(context, resourceId, objects);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_shop_cell, opt);
		mBitmapList.put(R.drawable.bg_shop_cell, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_levelup, opt);
		mBitmapList.put(R.drawable.btn_levelup, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_sumi2, opt);
		mBitmapList.put(R.drawable.btn_sumi2, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_unlock, opt);
		mBitmapList.put(R.drawable.btn_unlock, bm);
		
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_area00, opt);
		mBitmapList.put(R.drawable.img_area00, bm);
	}

	
	/**
	 * Every button branch below replaces the click listener, so a recycled row never keeps the
	 * handler of the entry it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity act = (Activity)mContext;
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.listview_shop_list, null);
		}
		int id = mItems.get(position);
		Shop2CSV._Shop2 s = Shop2CSV.getInstance(mContext).get(id);
    	final int itemId = s.getItemId();
    	String title = s.getItemName();
    	String desc = s.getDescription();
    	String desc2 = s.getDescription2();
		int tempprice  = s.getPrice();
		final int itemType =  s.getItemType();
		final int toSetValue =  s.getToSetValue();
		s.getNeedItemId();
		mContext.getResources();
		
		// The level is looked up with the item id shifted down by 6, so shop entry 8 reads the
		// level stored for 2.
		final int lv = PrefDAO.getCharaLv(mContext, itemId - 6);
		int keisu = lv;
		// The multiplier is floored at 1 so that unlocking at level 0 costs the base price instead
		// of 0.
		if (lv == 0) {
			keisu = 1;
		}
		// For example, a base price of 200 costs 200 at level 0 or 1 and 800 at level 4.
		final  int  price = tempprice*keisu;
		
		
		//背景
		Bitmap bm = mBitmapList.get(R.drawable.bg_shop_cell);
		ImageView background = (ImageView)v.findViewById(R.id.shop_background_listview);
		background.setImageBitmap(bm);
		Util.setImageSize(act, background, 640, 160);
		if (!mImageViewList.contains(background)) {
			mImageViewList.add(background);
		}

		//画像
		ImageView img= (ImageView)v.findViewById(R.id.shop_image);
		img.setImageBitmap(Shop2CSV.getInstance(mContext).getShop2Image(itemId));
		Util.setImageSize(act, img, 120, 120);
		Util.setPosition(act, img, 20, 20);
		if (!mImageViewList.contains(img)) {
			mImageViewList.add(img);
		}

		TextView label = (TextView)v.findViewById(R.id.shop_title_label);
		label.setText(title);
		Util.setPosition( act, label, 150, 16);
		Util.setImageSize(act, label, 260, 40);


		label =  (TextView)v.findViewById(R.id.shop_lv_label);
		img= (ImageView)v.findViewById(R.id.shop_image2);
		// Level 10 is treated as the cap. Level 0 puts the img_area00 overlay over the thumbnail.
		// Both other branches clear the overlay, because it may remain from a recycled row.
		if(lv == 10){
			label.setText("Lv.MAX");
			img.setImageBitmap(null);
		} else if (lv ==0){
			label.setText("");
			img.setImageBitmap(mBitmapList.get(R.drawable.img_area00));
			Util.setImageSize(act, img, 120, 120);
			Util.setPosition(act, img, 20, 20);
			if (!mImageViewList.contains(img)) {
				mImageViewList.add(img);
			}
		}else{
			img.setImageBitmap(null);
			label.setText("Lv." + String.valueOf(lv));
		}
		Util.setPosition( act, label, 0, 110);
		Util.setImageSize(act, label, 160, 40);

		label = (TextView)v.findViewById(R.id.shop_desc_label);
		label.setText(desc);
		Util.setPosition(act, label, 160, 60);
		Util.setImageSize(act, label, 300, 80);
		
		label = (TextView)v.findViewById(R.id.shop_desc3_label);
		// Shows the attack value PrefDAO stores under the same shifted id used for the level
		// lookup.
		label.setText(String.valueOf(PrefDAO.getCharAtkPoint(mContext, itemId - 6)));
		Util.setPosition(act, label, 160, 60);
		Util.setImageSize(act, label, 300, 80);
		
		
		label = (TextView)v.findViewById(R.id.shop_desc2_label);
		label.setText(desc2);
		Util.setPosition(act, label, 160, 80);
		Util.setImageSize(act, label, 300, 80);

		label =  (TextView)v.findViewById(R.id.shop_price_label);
		// At the cap no price applies, so a dash replaces the computed one.
		if(lv == 10){
			label.setText("-");
		}else{
			label.setText(Util.toMoneyFormat(price));
		}
		Util.setPosition(act, label, 470, 19);
		Util.setImageSize(act, label, 150, 40);

		Bitmap bm1 ;
		ImageView img1 = (ImageView)v.findViewById(R.id.shop_buy_button);
		// Unlocking writes lv + 1, which is level 1, under toSetValue, not under the shifted id
		// the row's level was read from.
		if (lv == 0) {
			bm1 = mBitmapList.get(R.drawable.btn_unlock);
			img1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int currentMoney = PrefDAO.getMoney(mContext);
					if (currentMoney < price) {
						Toast.makeText(mContext, "钱不够哦。", Toast.LENGTH_SHORT).show();
						Sound.seBtnNegative.start();
					} else {
						Sound.seUp.start();
						currentMoney -= price;
						PrefDAO.setMoney(mContext, currentMoney);
						PrefDAO.setCharaLv(mContext, toSetValue , lv + 1);
						// lv was captured at bind time, so the button waits for the rebuilt list.
						v.setOnClickListener(null);
						mShopView.setMoneyLabel2();
					}
				}
			});
		}else if (lv == 10){
			// The handler is empty but is still set, so a recycled button stops running the
			// purchase handler of its earlier entry.
			bm1 = mBitmapList.get(R.drawable.btn_sumi2);
			img1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				
				}
			});
		}else {
			bm1=mBitmapList.get(R.drawable.btn_levelup);
			// The captured price and level come from bind time. A repeat tap before the list is
			// rebuilt would charge and write the same values again, so the listener is dropped
			// after a purchase.
			img1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int currentMoney = PrefDAO.getMoney(mContext);
					if (currentMoney < price) {
						Toast.makeText(mContext, "钱不够哦。", Toast.LENGTH_SHORT).show();
						Sound.seBtnNegative.start();
					} else {
						Sound.seCorrect4.start();
						currentMoney -= price;
						PrefDAO.setMoney(mContext, currentMoney);
						PrefDAO.setCharaLv(mContext, toSetValue , lv + 1);
						v.setOnClickListener(null);
						// Only item type 1 has extra effects. Other types just change money and
						// level.
						switch(itemType) {
						// 兵器
						case 1:
							// Copies the attack value stored for the new level key into the
							// current attack setting and increments the saved gun level by one.
							PrefDAO.setValueWithKey(mContext, "SAVED_KEY_CURRENT_ATK_POINT", PrefDAO.getCharAtkPoint(mContext, toSetValue));
							PrefDAO.setValueWithKey(mContext, "SAVED_KEY_GUN_LV"
									, PrefDAO.getValueWithKey(mContext, "SAVED_KEY_GUN_LV") + 1);
							break;
						}
						mShopView.setMoneyLabel2();
					}
				}
			});
		}
		img1.setImageBitmap(bm1);
		Util.setPosition(act, img1, 484, 74);
		Util.setImageSize(act, img1, 140, 80);
		if (!mImageViewList.contains(img1)) {
			mImageViewList.add(img1);
		}
		return v;
	}

}
