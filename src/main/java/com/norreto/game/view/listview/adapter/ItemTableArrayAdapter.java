/*
 * Builds the rows of a list of items that can be sent to training. For each position it reads the
 * item record from ItemCSV and the player's level from PrefDAO, then shows a thumbnail, the name,
 * stats scaled by that level, the lifespan and the training cost. The select button starts
 * training. It creates an ItemData with a creation time and an end time and hands it to
 * PrefDAO.setMyroomData. Money is taken only when that call accepts the data, and then the owning
 * ItemTableView is told to refresh its count.
 */
package com.norreto.game.view.listview.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.db.data.ItemData;
import com.norreto.game.view.myroom.ItemTableView;
import com.norreto.lib.Util;
import com.norreto.lib.view.AdapterBase;

import java.util.Date;
import java.util.List;

/**
 * Each entry in mItems is an item id, not a position in a table, and getView resolves it through
 * ItemCSV.
 */
public class ItemTableArrayAdapter extends AdapterBase<Integer> {
	/**
	 * The click handler calls updateCountLabel on this view, so the owner must set it before any
	 * row's button is tapped.
	 */
	public ItemTableView mView = null;

	/**
	 * Decodes the row background and both button states once, in RGB_565, into the base-class
	 * bitmap cache keyed by drawable id, so rows reuse them.
	 */
	public ItemTableArrayAdapter(Context context, int textViewResourceId, List<Integer> objects) {
		super(context, textViewResourceId, objects);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_item_cell, opt);
		// The background decoded from bg_item_cell is stored under the bg_item_cell1 key, because
		// that is the key getView reads.
		mBitmapList.put(R.drawable.bg_item_cell1, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_select, opt);
		mBitmapList.put(R.drawable.btn_select, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_select_highlighted, opt);
		mBitmapList.put(R.drawable.btn_select_highlighted, bm);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity act = (Activity)mContext;
		View v = convertView;
		// Recycled rows keep their inflated layout, so every field below is reset on each call and
		// no stale values remain.
		if (v == null) {
			v = mInflater.inflate(R.layout.listview_item_table_list, null);
		}
		int id = mItems.get(position);
		ItemCSV._Item s = ItemCSV.getInstance(mContext).get(id);
		final int itemId = s.getItemId();
		String title = s.getItemName();
		float lifespan = s.getLifeSpan();
		final int trainPoint = s.getTrainPoint();

		// Stats and cost all scale with this level. With a level of 0, the HP and attack figures
		// and the cost shown are all 0.
		final int lv = PrefDAO.getCharaLv(mContext, itemId);
		int rare = s.getHp() * lv;
		int atk = s.getAtkPoint() * lv;

		ItemCSV.getInstance(mContext).getType(itemId);

		//背景
		Bitmap bm = mBitmapList.get(R.drawable.bg_item_cell1);
		ImageView background = (ImageView)v.findViewById(R.id.background_listview);
		background.setImageBitmap(bm);
		Util.setImageSize(act, background, 640, 160);
		// A recycled ImageView comes back for many positions, so the contains check keeps it in
		// the shared list only once.
		if (!mImageViewList.contains(background)) {
			mImageViewList.add(background);
		}
		//画像
		String fileName = "img_item" + String.format("%1$02d", itemId) + "_" + String.valueOf(1);
		int resId = mContext.getResources().getIdentifier(fileName, "drawable", mContext.getPackageName());
		Bitmap bm1 = mBitmapList.get(resId);
		// Item thumbnails are decoded lazily on first use and then cached by resource id next to
		// the preloaded bitmaps.
		if (bm1 == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			bm1 = BitmapFactory.decodeResource(mContext.getResources(), resId, opt);
			mBitmapList.put(resId, bm1);
		}
		ImageView img = (ImageView)v.findViewById(R.id.item_image);
		img.setImageBitmap(bm1);
		Util.setImageSize(act, img, 120, 120);
		Util.setPosition(act, img, 20, 20);
		if (!mImageViewList.contains(img)) {
			mImageViewList.add(img);
		}

		//名称
		TextView label = (TextView)v.findViewById(R.id.title_label);
		label.setText("Lv." + String.valueOf(lv) + " " + title);
		Util.setImageSize(act, label, 312, 40);
		Util.setPosition(act, label, 154, 20);

		//レア
		label = (TextView)v.findViewById(R.id.item_tabel_rare_label);
		label.setText(String.valueOf(rare));
		Util.setImageSize(act, label, 180, 50);
		Util.setPosition(act, label, 214, 62);

		//攻撃
		label = (TextView)v.findViewById(R.id.item_tabel_atk_label);
		label.setText(String.valueOf(atk));
		Util.setImageSize(act, label, 180, 50);

		Util.setPosition(act, label, 372, 62);

		//寿命
		label = (TextView)v.findViewById(R.id.lifespan_label);
		label.setText(String.valueOf((int)lifespan) + " min");
		Util.setImageSize(act, label, 180, 50);
		Util.setPosition(act, label, 256, 92);

		//ボタン
		if (PrefDAO.isInMyRoomData(mContext, itemId)) {
			bm = mBitmapList.get(R.drawable.btn_select_highlighted);
		} else {
			bm = mBitmapList.get(R.drawable.btn_select);
		}

		ImageView img1 = (ImageView)v.findViewById(R.id.add_button);
		img1.setImageBitmap(bm);
		Util.setPosition(act, img1, 470, 60);
		Util.setImageSize(act, img1, 140, 80);
		if (!mImageViewList.contains(img1)) {
			mImageViewList.add(img1);
		}
		img1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An item that is already training cannot be started twice. It gets the error
				// sound and a dialog whose positive button opens the ad_recommend string as a URI
				// in a view intent.
				if (PrefDAO.isInMyRoomData(mContext, itemId)) {

					Sound.seBtnError.start();
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("在训练中哦。");
					builder.setMessage("等到训练结束吧！");
					builder.setPositiveButton("消磨时间", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Sound.seBtnPositive.start();
							Uri uri = Uri.parse(mContext.getString(R.string.ad_recommend));
					        Intent i = new Intent(Intent.ACTION_VIEW, uri);
					        mContext.startActivity(i);
						}
					});
					builder.setNegativeButton("关闭", null);
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					int currentMoney = PrefDAO.getMoney(mContext);
					// Cost is the level times the item's training points. For example, level 3
					// with 50 points costs 150, the same number the count label shows.
					int cost = lv * trainPoint;
					if (currentMoney < cost) {
						Sound.seBtnError.start();
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("钱不够哦。");
						builder.setNegativeButton("关闭", null);
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// 残り時間の設定
						Long currentTimeStamp = new Date().getTime();
						ItemCSV._Item item = ItemCSV.getInstance(mContext).get(itemId);
						ItemData data = new ItemData();
						data.setItemId(itemId);
						data.setCreateTime(currentTimeStamp);
						// Lifespan is truncated to whole minutes before converting to
						// milliseconds. A lifespan of 30.7 gives 30 × 60 × 1000 = 1,800,000 ms
						// after the start. The 1000L keeps the multiplication in long.
						data.setDeadTime (currentTimeStamp + ((int)item.getLifeSpan() * 60 * 1000L));
						data.setRare(item.getRare());
						data.setSize(item.getSize());
						data.setSpeed(item.getSpeed());
						// Money is deducted only after setMyroomData accepts the data. When it
						// returns false, the player keeps their money and gets the dialog about
						// having no free land.
						if (PrefDAO.setMyroomData(mContext, data)) {
							Sound.seStart.start();
							PrefDAO.setMoney(mContext, currentMoney - cost);
							mView.updateCountLabel();
						} else {
							Sound.seBtnError.start();
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("有好多土地哦。");
							builder.setMessage("等待训练结束或者中止训练吧。\n※商店可以扩张土地。");
							builder.setNegativeButton("关闭", null);
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			}
		});
		
		// カウント
		label = (TextView)v.findViewById(R.id.count_label);
		// Shows the same lv × trainPoint value that the click handler charges, formatted by
		// Util.toMoneyFormat.
		label.setText(Util.toMoneyFormat(lv*trainPoint));
		Util.setImageSize(act, label, 130, 40);
		Util.setPosition(act, label, 500, 20);
		
		return v;
	}

}
