/*
 * Builds the grid cells used to pick members for a party being edited. Each cell shows an item's
 * thumbnail and a caption chosen by the owning PartyEditView's type field, either the name or a
 * stat scaled by the player's level. A tap toggles membership through the view's onSelected and
 * onDeSelected calls. A long press asks the view for details. The selected overlay is drawn from
 * the view's isInEditParty answer at bind time, so mView must be set before any row is bound.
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

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.view.myroom.PartyEditView;
import com.norreto.lib.Util;
import com.norreto.lib.view.AdapterBase;

import java.util.List;

public class PartyEditListAdapter extends AdapterBase<Integer>{
	/**
	 * Read during getView for the caption mode and selection state and inside the click handlers,
	 * so it must not be null when the list is shown.
	 */
	public PartyEditView mView = null;

	/**
	 * Preloads the cell background and the img_new bitmap into the base-class cache keyed by
	 * drawable id.
	 */
	public PartyEditListAdapter(Context context, int textViewResourceId, List<Integer> objects) {
		super(context, textViewResourceId, objects);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_dic_list1, opt);
		mBitmapList.put(R.drawable.bg_dic_list1, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_new, opt);
		mBitmapList.put(R.drawable.img_new, bm);
	}

	/**
	 * Each entry in mItems is an item id, which is resolved through ItemCSV for every bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity act = (Activity)mContext;
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.listview_party_edit_list, null);
		}
		int id = mItems.get(position);
		ItemCSV._Item item = ItemCSV.getInstance(mContext).get(id);
		final int itemId = item.getItemId();
		String title = item.getItemName();

		// The stats below are the base values times the stored level. For example, base attack 12
		// at level 4 shows 48.
		int lv = PrefDAO.getCharaLv(mContext, itemId);
		int hp = item.getHp() *lv;
		int atk = item.getAtkPoint()*lv;
		int defense = item.getDefense()*lv;
		
		//背景
		Bitmap bm = mBitmapList.get(R.drawable.bg_dic_list1);
		ImageView background = (ImageView)v.findViewById(R.id.background_party_edit_listview);
		background.setImageBitmap(bm);
		Util.setImageSize(act, background, 128, 128);
		if (!mImageViewList.contains(background)) {
			mImageViewList.add(background);
		}
		// The handler decides between selecting and deselecting at click time, so a tap always
		// flips the current state rather than the state seen when the cell was drawn.
		background.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mView.isInEditParty(itemId)) {
					mView.onDeSelected(itemId);
				} else {
					mView.onSelected(itemId);
				}
				
			}
		});
		// Returns false, so the long press is reported as not consumed.
		background.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
				mView.onPlayerDetail(itemId);
            	return false;
            }
        });
		//名称
		TextView label = (TextView)v.findViewById(R.id.party_edit_list_title_label);
		
		// Type 1, 2 or 3 shows the HP, attack or defense figure. Any other value falls back to the
		// item name.
		switch (mView.type ){
		case 1:
			label.setText("体:"+String.valueOf(hp));
			break;
		case 2:
			label.setText("攻:"+String.valueOf(atk));
			break;
		case 3:
			label.setText("防:"+String.valueOf(defense));
			break;
		default:
			label.setText(title);
			break;
		}

		Util.setImageSize(act, label, 128, 40);
		Util.setPosition(act, label, 0, 88);

		//画像
		int _id = act.getResources().getIdentifier(
				"img_item" + String.format("%1$02d", itemId) + "_" + String.valueOf(1),
				"drawable", act.getPackageName());
		
		// The cache is only read here, so an item thumbnail not already in mBitmapList is decoded
		// and scaled to 128×128 on this bind.
		Bitmap bm1 = mBitmapList.get(_id);
		if(bm1 == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap original = BitmapFactory.decodeResource(act.getResources(), _id, opt);
			bm1 = Bitmap.createScaledBitmap(original, 128, 128, true);
		}
		ImageView img = (ImageView)v.findViewById(R.id.party_edit_thumb_image);
		// When no bitmap was obtained, the ImageView keeps whatever it showed before, which may be
		// from a recycled cell.
		if(bm1 != null ){
			img.setImageBitmap(bm1);
		}
		Util.setPosition(act, img, 10, 10);
		Util.setImageSize(act, img, 108, 108);
		if (!mImageViewList.contains(img)) {
			mImageViewList.add(img);
		}
		//選択中
		label = (TextView)v.findViewById(R.id.party_edit_list_selected_label);
		label.setText("选择中");
		Util.setImageSize(act, label, 128, 128);
		Util.setPosition(act, label, 0, 0);
		// Visibility has to be set in both branches, because a recycled cell may carry the overlay
		// from another item.
		if (mView.isInEditParty(itemId)) {
			label.setVisibility(View.VISIBLE);
		} else{
			label.setVisibility(View.GONE);
		}

		
		return v;
	}

}
