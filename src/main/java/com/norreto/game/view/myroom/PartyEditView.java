/*
 * Runs a party-editing screen. setup inflates the layout, decodes bitmaps into the shared
 * mBitmapList cache keyed by resource id, and places every view on a 640-wide design frame through
 * Util. It fills a grid with the ids of characters whose stored level is above zero, then draws
 * five party slots from editIds loaded through PrefDAO. The grid adapter is handed a reference
 * back to this view. onSelected and onDeSelected edit editIds and then redraw the slots with
 * setPartyImage and refresh the grid. isShowDetail, set while the detail overlay is open, makes
 * both of those calls do nothing, and sortByType rebuilds the grid list in one of three orders.
 */
package com.norreto.game.view.myroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norreto.busho.R;
import com.norreto.game.controller.myroom.PartyEditViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.view.listview.adapter.PartyEditListAdapter;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import java.util.ArrayList;
import java.util.List;

public class PartyEditView extends ViewBase {
	/**
	 * Current sort mode: 0 is catalog order, 2 sorts by attack, 3 by defense, and any other
	 * nonzero value by HP. sortByType sets it, and passing the current value again resets it to 0.
	 */
	public int type = 0;
	/**
	 * Five party slots, where 0 marks an empty slot. Every loop indexes 0 to 4 directly, so the
	 * list must hold at least five entries. onDeSelected replaces it with a new list instead of
	 * editing it in place.
	 */
	public ArrayList<Integer> editIds = new ArrayList<Integer>();

	/**
	 * Character ids shown in the grid and passed to the adapter. sortByType replaces this list, so
	 * the adapter must be rebuilt after each sort.
	 */
	private List<Integer> items;
	private Resources res = null;
	/**
	 * True while the detail overlay is visible. onSelected and onDeSelected check it so that taps
	 * do not change the party behind the overlay.
	 */
	private boolean isShowDetail = false;
	private PartyEditListAdapter mAdapter;
	private ControllerBase mController;
	
	//////////////////////////////////////////////////
	// Setup
	//////////////////////////////////////////////////

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;

		mController = new PartyEditViewController();

		View.inflate(act, R.layout.party_edit, container);

		res = act.getResources();

		// Must be loaded before setPartyImage runs near the end of setup, which reads all five
		// entries.
		this.editIds = PrefDAO.getPartyIds(this.mActivity);
		
		int _id;
		Bitmap bm;

		// Header Text
		bm = BitmapFactory.decodeResource(res, R.drawable.header_party);
		// Bitmaps are cached by resource id so that later lookups in setPartyImage and
		// onPlayerDetail reuse them instead of decoding again.
		mBitmapList.put(R.drawable.header_party, bm);
		ImageView iv = (ImageView) act.findViewById(R.id.party_edit_header);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		// Layout uses a 640x960 design frame stacked top to bottom: header 0–88, character
		// background 88–298, grid 298–750, sort buttons 750–790, ad 790–890 and close button
		// 890–960.
		Util.setPosition(act, iv, 0, 0);
		Util.setImageSize(act, iv, 640, 88);

		// Characters BG
		bm = BitmapFactory.decodeResource(res, R.drawable.bg_party);
		mBitmapList.put(R.drawable.bg_party, bm);
		ImageView iv2 = (ImageView) act.findViewById(R.id.party_edit_charas_bg);
		iv2.setImageBitmap(bm);
		iv2.setColorFilter(null);
		this.mImageViewList.add(iv2);
		Util.setPosition(act, iv2, 0, 88);
		Util.setImageSize(act, iv2, 640, 210);

		// Characters Frame
		for (int i=0; i<5; i++) {
			// View and drawable ids are looked up by built names, so i=0 resolves
			// "party_edit_charas_frm1" and "frm_skill1". The five frames each take 128 px, exactly
			// filling the 640 width.
			_id = res.getIdentifier("party_edit_charas_frm" + String.valueOf(i+1), "id", mActivity.getPackageName());
			iv = (ImageView) act.findViewById(_id);
			_id = res.getIdentifier("frm_skill" + String.valueOf(i+1), "drawable", mActivity.getPackageName());
			bm = BitmapFactory.decodeResource(res, _id);
			mBitmapList.put(_id, bm);
			iv.setImageBitmap(bm);

			Util.setPosition(mActivity, iv, i*128, 114);
			Util.setImageSize(mActivity, iv, 128, 60);
		}

		for (int i=0; i<5; i++) {
			_id = res.getIdentifier("party_edit_charas_skill" + String.valueOf(i+1), "id", mActivity.getPackageName());
			iv = (ImageView) act.findViewById(_id);

			// Each skill icon sits at the right edge of its frame. For i=1 the x is 1*128+88=216,
			// and with a width of 40 it ends at 256, the frame's right edge.
			Util.setPosition(mActivity, iv, i*128+88, 134);
			Util.setImageSize(mActivity, iv, 40, 40);
		}

		// Party Edit Grid List Adapter ------------------------------------------------------------------
		
		SparseArray<ItemCSV._Item> list = ItemCSV.getInstance(mActivity).getAll();
		int size = list.size();
		
		this.items = new ArrayList<Integer>();
		// Only characters with a stored level above zero enter the grid, in the SparseArray's key
		// order. That same order is the starting point sortByType uses.
		for(int i=0; i<size; i++){
			int key = list.keyAt(i);
			int id = list.get(key).getItemId();
			if(PrefDAO.getCharaLv(mActivity, id) > 0){
				this.items.add(list.get(key).getItemId());
			}
		}

		this.mAdapter = new PartyEditListAdapter(mActivity, R.layout.listview_party_edit_list, this.items);
		// The adapter gets a reference back to this view rather than a listener interface.
		this.mAdapter.mView = this;
		GridView gv = (GridView) mActivity.findViewById(R.id.party_edit_grid);
		gv.setAdapter(this.mAdapter);
		Util.setImageSize(act, gv, 640, 452);
		Util.setPosition(act, gv, 0, 298);

		// AD --------------------------------------------------------------------------
		AdWebView adw = (AdWebView) act.findViewById(R.id.webview_party_edit);
		Util.setupWebView(act, adw, R.string.ad03, 640);
		Util.setImageSize(act, adw, 640, 100);
		Util.setPosition(act, adw, 0, 790);
		
		// ソートボタン
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_rare_on);
		mBitmapList.put(R.drawable.btn_sort_rare_on, bm);
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_rare);
		mBitmapList.put(R.drawable.btn_sort_rare, bm);
		
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_life_on);
		mBitmapList.put(R.drawable.btn_sort_life_on, bm);
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_life);
		mBitmapList.put(R.drawable.btn_sort_life, bm);
		
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_guard);
		mBitmapList.put(R.drawable.btn_sort_guard, bm);
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_sort_guard_on);
		mBitmapList.put(R.drawable.btn_sort_guard_on, bm);

		bm = mBitmapList.get(R.drawable.btn_sort_rare_on);
		iv = (ImageView) act.findViewById(R.id.sort1_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		Util.setPosition(act, iv, 4, 750);
		Util.setImageSize(act, iv, 212, 40);
		
		bm = mBitmapList.get(R.drawable.btn_sort_life_on);
		iv = (ImageView) act.findViewById(R.id.sort2_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		Util.setPosition(act, iv, 212, 750);
		Util.setImageSize(act, iv, 212, 40);
		
		bm = mBitmapList.get(R.drawable.btn_sort_guard_on);
		iv = (ImageView) act.findViewById(R.id.sort3_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		Util.setPosition(act, iv, 424, 750);
		Util.setImageSize(act, iv, 212, 40);

		// Close button
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_close);
		mBitmapList.put(R.drawable.btn_close, bm);
		iv = (ImageView) act.findViewById(R.id.party_edit_close_button);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		Util.setPosition(act, iv, 0, 890);
		Util.setImageSize(act, iv, 640, 70);

		// Slots are drawn here, after editIds and the slot views are ready and before the detail
		// overlay views are set up.
		setPartyImage();

		
		// 詳細欄 ////////////////////////////////
		// Detail Container
		RelativeLayout rl_detail = (RelativeLayout) mActivity.findViewById(R.id.container_party_edit_detail);
		Util.setPosition(mActivity, rl_detail, 0, 0);
		Util.setImageSize(mActivity, rl_detail, 640, 960);
		// The detail overlay covers the whole 640x960 frame and stays hidden until onPlayerDetail
		// shows it.
		rl_detail.setVisibility(View.GONE);

		// Detail base
		View detail_base = mActivity.findViewById(R.id.party_edit_detail_base);
		Util.setPosition(mActivity, detail_base, 0, 0);
		Util.setImageSize(mActivity, detail_base, 640, 960);

		// The full-screen base behind the detail panel acts as a close area: any tap outside the
		// panel's own views dismisses the overlay with the negative sound.
		detail_base.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.seBtnNegative.start();
				onDetailClose();
			}
		});

		// Detail BG
		bm = BitmapFactory.decodeResource(res, R.drawable.img_status_detail);
		mBitmapList.put(R.drawable.img_status_detail, bm);
		iv = (ImageView) act.findViewById(R.id.party_edit_detail_bg);
		iv.setImageBitmap(bm);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		Util.setPosition(act, iv, 0, 140);
		Util.setImageSize(act, iv, 640, 680);
		
		iv = (ImageView) act.findViewById(R.id.party_edit_detail_thumb);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		Util.setPosition(act, iv, 50, 270);
		Util.setImageSize(act, iv, 300, 300);

		TextView tv;

		// Name
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_name);
		Util.setPosition(act, tv, 40, 216);
		Util.setImageSize(act, tv, 420, 44);
		 
		// 等级
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_lv);
		Util.setPosition(act, tv, 452, 292);
		Util.setImageSize(act, tv, 240, 44);

		// 生命点
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_hp);
		Util.setPosition(act, tv, 452, 362);
		Util.setImageSize(act, tv, 240, 44);

		// 武勇
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_atk);
		Util.setPosition(act, tv, 452, 432);
		Util.setImageSize(act, tv, 240, 44);

		// 防御力
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_def);
		Util.setPosition(act, tv, 452, 505);
		Util.setImageSize(act, tv, 240, 44);

		// 攻撃範囲
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_atk_range);
		Util.setPosition(act, tv, 120, 614);
		Util.setImageSize(act, tv, 240, 32);

		// 攻撃速度
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_speed);
		Util.setPosition(act, tv, 300, 614);
		Util.setImageSize(act, tv, 240, 32);

		// 攻撃間隔
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_atk_duration);
		Util.setPosition(act, tv, 480, 614);
		Util.setImageSize(act, tv, 240, 32);
		
		// Skill
		iv = (ImageView) act.findViewById(R.id.party_edit_detail_skill_icon);
		iv.setColorFilter(null);
		this.mImageViewList.add(iv);
		Util.setPosition(act, iv, 58, 704);
		Util.setImageSize(act, iv, 32, 32);
		
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_skill_desc);
		Util.setPosition(act, tv, 96, 700);
		Util.setImageSize(act, tv, 240, 44);
		
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_skill_need_turn);
		Util.setPosition(act, tv, 450, 700);
		Util.setImageSize(act, tv, 240, 44);

		// The controller is set up last, once every view it may look up has been inflated and
		// positioned.
		mController.setup(act, parent, this);
	}

	/**
	 * Shows the overlay filled with one character's stats. It sets isShowDetail first so that grid
	 * taps are ignored until onDetailClose clears it.
	 */
	public void onPlayerDetail(int itemId) {
		this.isShowDetail = true;

		Sound.seBtnPositive.start();

		RelativeLayout rl_detail = (RelativeLayout) mActivity.findViewById(R.id.container_party_edit_detail);
		rl_detail.setVisibility(View.VISIBLE);

		ItemCSV._Item item = ItemCSV.getInstance(mActivity).get(itemId);
		int lv = PrefDAO.getCharaLv(mActivity, itemId);
		String name = item.getItemName();
		// HP, attack and defense scale linearly with the stored level; a base HP of 120 at level 3
		// shows 360. Speed and wait duration are not scaled.
		int hp = item.getHp() * lv;
		int atk = item.getAtkPoint() * lv;
		int def = item.getDefense() * lv;
		int speed = item.getBattleSpeed();
		int duration = item.getTaikiDuration();
		
		int SKILL = item.getSkill();
		int TURN = item.getNeedSkillTurn();
		int shape = item.getAtkRange();

		// Only skill codes 1, 2 and 6 get a description and a turn count. Every other code keeps
		// the default "无" text and an empty turn string.
		String skill = "无";
		String turnStr = "";
		switch (SKILL) {
		case 1:
			skill = "将掉落改为1色";
			turnStr = String.valueOf(TURN);
			break;
		case 2:
			skill = "恢复城池的HP";
			turnStr = String.valueOf(TURN);
			break;
		case 6:
			skill = "攻击全体敌人";
			turnStr = String.valueOf(TURN);
			break;
		}
		
		// Thumb Image
		ImageView chara_image = (ImageView) mActivity.findViewById(R.id.party_edit_detail_thumb);
		// The name pads the id to at least two digits, so itemId 7 resolves "img_item07_1" and 123
		// resolves "img_item123_1".
		int _id = mActivity.getResources().getIdentifier("img_item" + String.format("%1$02d", itemId) + "_" + String.valueOf(1), "drawable",
				mActivity.getPackageName());
		Bitmap bm = mBitmapList.get(_id);
		if (bm == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			bm = BitmapFactory.decodeResource(mActivity.getResources(), _id, opt);
			// Decoded as RGB_565, which has no alpha, and scaled to 300x300 to match the thumb
			// view sized in setup. It is cached so that reopening the same character skips
			// decoding.
			bm = Bitmap.createScaledBitmap(bm, 300, 300, true);
			mBitmapList.put(_id, bm);
		}
		if (bm != null)
			chara_image.setImageBitmap(bm);

		TextView tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_name);
		tv.setText(name);

		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_lv);
		tv.setText(String.valueOf(lv));

		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_hp);
		tv.setText(String.valueOf(hp));

		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_atk);
		tv.setText(String.valueOf(atk));

		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_def);
		tv.setText(String.valueOf(def));

		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_atk_range);
		// Attack range labels are set only for codes 0, 1 and 2: near, middle and far.
		switch(shape){
		case 0: tv.setText("近"); break;
		case 1: tv.setText("中"); break;
		case 2: tv.setText("远"); break;
		}
		
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_speed);
		// Speed bands are below 5, 5 to 9 and 10 to 14; for example, a speed of 7 shows "快".
		if(speed < 5) tv.setText("慢");
		else if(speed < 10) tv.setText("快");
		else if(speed < 15) tv.setText("超快");
		
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_atk_duration);
		// A shorter wait shows a higher rating: 30 or less, 31 to 60, then 61 to 998. A duration
		// of 45 therefore shows "高".
		if(duration <= 30) tv.setText("超高");
		else if(duration <=60) tv.setText("高");
		else if(duration < 999) tv.setText("低");
		
		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_skill_desc);
		tv.setText(skill);

		tv = (TextView) mActivity.findViewById(R.id.party_edit_detail_skill_need_turn);
		tv.setText(turnStr);
		
		ImageView iv = (ImageView) mActivity.findViewById(R.id.party_edit_detail_skill_icon);
		// Skill code 0 hides the icon. Any other code loads "icon_skill" plus the code, scaled to
		// the 32x32 icon view.
		if(SKILL == 0) iv.setVisibility(View.GONE);
		else{
			iv.setVisibility(View.VISIBLE);
			int id = res.getIdentifier("icon_skill" + String.valueOf(SKILL), "drawable", mActivity.getPackageName());
			Bitmap bithoge = mBitmapList.get(id);
			if (bithoge == null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				bithoge = BitmapFactory.decodeResource(mActivity.getResources(), id, opt);
				bithoge = Bitmap.createScaledBitmap(bithoge, 32, 32, true);
				mBitmapList.put(id, bithoge);
			}
			if (bithoge != null)
				iv.setImageBitmap(bithoge);
		}
	}

	/**
	 * Called from the full-screen base's click handler. Clearing the flag re-enables slot edits
	 * from the grid.
	 */
	public void onDetailClose() {
		this.isShowDetail = false;

		RelativeLayout rl_detail = (RelativeLayout) mActivity.findViewById(R.id.container_party_edit_detail);
		rl_detail.setVisibility(View.GONE);
	}

	/**
	 * Whether the given character is among the five party slots.
	 */
	public boolean isInEditParty(int id) {
		// Checks exactly indices 0 to 4. Because empty slots hold 0, passing 0 returns true
		// whenever any slot is empty.
		boolean hasInList = false;
		for (int i = 0; i < 5; i++) {
			int targetId = this.editIds.get(i);
			if (targetId == id) {
				hasInList = true;
				break;
			}
		}

		return hasInList;
	}

	/////////////////////////////////////////////
	// Interaction
	/////////////////////////////////////////////

	private void setPartyImage() {
		// Redraws all five slots from editIds. Each slot's views are found by name with suffix i+1
		// and re-positioned on every call. A slot holding 0 hides its thumb and icon and blanks
		// its text.
		for (int i = 0; i < 5; i++) {
			int itemId = this.editIds.get(i);
			ItemCSV._Item _item = ItemCSV.getInstance(mActivity).get(itemId);
			int lv = PrefDAO.getCharaLv(mActivity, itemId);
			int _id = res.getIdentifier("party_edit_charas_thumb" + String.valueOf(i + 1), "id", mActivity.getPackageName());
			ImageView thumb = (ImageView) mActivity.findViewById(_id);
			Util.setPosition(mActivity, thumb, i*128, 114);
			Util.setImageSize(mActivity, thumb, 128, 60);

			_id = res.getIdentifier("party_edit_charas_skill" + String.valueOf(i + 1),
				"id", mActivity.getPackageName());
			ImageView icon = (ImageView) mActivity.findViewById(_id);

			_id = res.getIdentifier("party_edit_char_status" + String.valueOf(i + 1), "id", mActivity.getPackageName());
			TextView lv_status = (TextView) mActivity.findViewById(_id);
			Util.setPosition(mActivity, lv_status, i*128+42, 176);
			Util.setImageSize(mActivity, lv_status, 128, 180);
			
			_id = res.getIdentifier("party_edit_char_name" + String.valueOf(i + 1), "id", mActivity.getPackageName());
			TextView charaName = (TextView) mActivity.findViewById(_id);
			Util.setPosition(mActivity, charaName, i*128, 91);
			Util.setImageSize(mActivity, charaName, 128, 20);

			if (itemId != 0) {
				// display image
				_id = res.getIdentifier("img_skill"+ String.format("%1$02d", itemId), "drawable", mActivity.getPackageName());
				Bitmap thumbBm = mBitmapList.get(_id);
				if (thumbBm == null) {
					thumbBm = BitmapFactory.decodeResource(res, _id);
					mBitmapList.put(_id, thumbBm);
				}
				thumb.setImageBitmap(thumbBm);

				// lv
				thumb.setVisibility(View.VISIBLE);
				// Four lines: level, then HP, attack and defense, each multiplied by level. Level
				// 2 with base 50/30/20 gives "2\n100\n60\n40".
				lv_status.setText(String.valueOf(lv)
						+"\n"+String.valueOf(_item.getHp() * lv)
						+"\n"+String.valueOf(_item.getAtkPoint()*lv)
						+"\n"+String.valueOf(_item.getDefense()*lv)
				);
				charaName.setText(_item.getItemName());
				if(_item.getSkill() > 0){
					int id = res.getIdentifier("icon_skill" + String.valueOf(_item.getSkill()), "drawable", mActivity.getPackageName());
					Bitmap bithoge = mBitmapList.get(id);
					if (bithoge == null) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						bithoge = BitmapFactory.decodeResource(mActivity.getResources(), id, opt);
						// Slot skill icons are scaled to 40x40, matching the skill views sized in
						// setup.
						bithoge = Bitmap.createScaledBitmap(bithoge, 40, 40, true);
						mBitmapList.put(id, bithoge);
					}
					if (bithoge != null)
						icon.setImageBitmap(bithoge);
					icon.setVisibility(View.VISIBLE);
				}else icon.setVisibility(View.GONE);
			} else {
				thumb.setVisibility(View.GONE);
				lv_status.setText("");
				charaName.setText("");
				icon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts itemId into the first slot holding 0. For example, [4,9,0,0,0] plus 12 gives
	 * [4,9,12,0,0].
	 */
	public void onSelected(int itemId) {
		if (!this.isShowDetail) {
			Sound.seBtnPositive.start();
			boolean isSet = false;
			for (int i = 0; i < 5; i++) {
				int tempId = editIds.get(i);
				if (tempId == 0) {
					editIds.set(i, itemId);
					isSet = true;
					break;
				}
			}

			// All five slots are taken: a dialog tells the player to tap a chosen character to
			// remove it, and nothing is redrawn.
			if(!isSet){
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("无法继续选择了。");
				builder.setMessage("点击选择中的武将将他们移出部队。");
				builder.setNegativeButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();
				Sound.seBtnError.start();
				return;
			}

			// Both the slots and the grid are refreshed so that both show the new membership.
			setPartyImage();
			this.mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the first slot matching itemId, then packs the remaining ids to the front.
	 * Deselecting 9 from [4,9,12,0,0] gives [4,0,12,0,0], then [4,12], then [4,12,0,0,0] after
	 * padding.
	 */
	public void onDeSelected(int itemId) {
		if (!this.isShowDetail) {
			Sound.seDown.start();
			boolean isResetted = false;
			for (int i = 0; i < 5; i++) {
				int tempId = editIds.get(i);
				if (tempId == itemId) {
					editIds.set(i, 0);
					isResetted = true;
					break;
				}
			}

			//残っているIDを前に詰める
			ArrayList<Integer> tempIds = new ArrayList<Integer>();
			// Keeping only nonzero ids preserves their relative order, so the party stays
			// contiguous from slot 0.
			for (int i = 0; i < 5; i++) {
				int tempId = editIds.get(i);
				if (tempId != 0) tempIds.add(tempId);
			}
			
			
			//0で埋める
			for (int i = 0; i < 5; i++) {
				if(tempIds.size() == 0) tempIds.add(0);
				else if(tempIds.size() <= i) tempIds.add(0);
			}
			
			// The padded list always has five entries, so the loops elsewhere that read indices 0
			// to 4 stay in range.
			this.editIds = tempIds;

			// No slot matched: the event is logged and the screen is left as it was.
			if (!isResetted) {
				Log.v("TEST", "ERROR!!  没能找到选择的目标:" + String.valueOf(itemId));
				return;
			}

			setPartyImage();
			this.mAdapter.notifyDataSetChanged();
		}
	}

	public void sortByType(int type) {
		// Clearing empties the list the current adapter still holds. The adapter is replaced at
		// the end of this method.
		this.items.clear();
		this.items = new ArrayList<Integer>();
		
		SparseArray<ItemCSV._Item> list = ItemCSV.getInstance(mActivity).getAll();
		int size = list.size();

		List<Integer> temp_items = new ArrayList<Integer>();
		// The candidate list is rebuilt from the catalog on every call, so each sort starts from
		// key order rather than from the previous sort.
		for(int i=0; i<size; i++){
			int key = list.keyAt(i);
			int id = list.get(key).getItemId();
			if(PrefDAO.getCharaLv(mActivity, id) > 0){
				temp_items.add(list.get(key).getItemId());
			}
		}
		
		ImageView iv1 = (ImageView) mActivity.findViewById(R.id.sort1_button);
		ImageView iv2 = (ImageView) mActivity.findViewById(R.id.sort2_button);
		ImageView iv3 = (ImageView) mActivity.findViewById(R.id.sort3_button);
		// Tapping the active sort again turns sorting off and restores catalog order with all
		// three buttons showing "_on".
		if(this.type == type) this.type = 0;
		else this.type = type;
		
		if(this.type == 0){
			iv1.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_rare_on));
			iv2.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_life_on));
			iv3.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_guard_on));
			this.items = temp_items;
		}else{
			
			int savedItemSize = temp_items.size();
			// Insertion sort: each id goes before the first entry already placed with a lower
			// rank. Ties stay in catalog order because equal ranks do not stop the scan. With
			// ranks [300,200], inserting 250 scans past 300 and stops at 200, giving
			// [300,250,200].
			for(int i=0; i<savedItemSize; i++){
				int id = temp_items.get(i);
				ItemCSV._Item item = ItemCSV.getInstance(mActivity).get(id);
				int currentLv = PrefDAO.getCharaLv(mActivity, item.getItemId());
				float currentRank = 0;
				boolean isDesc = true;
				
				//ソートキーのセット（下のfor文のswitchと対応）
				switch(this.type){
					default:
						currentRank = item.getHp() * currentLv;
						iv1.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_rare));
						iv2.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_life_on));
						iv3.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_guard_on));
						isDesc = true;
						break;
					case 2:
						currentRank = item.getAtkPoint()*currentLv;
						iv1.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_rare_on));
						iv2.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_life));
						iv3.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_guard_on));
						isDesc = true;
						break;
					case 3:
						currentRank = item.getDefense()*currentLv;
						iv1.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_rare_on));
						iv2.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_life_on));
						iv3.setImageBitmap(mBitmapList.get(R.drawable.btn_sort_guard));
						isDesc = true;
						break;
				}

				// 比較する！！！
				int insertIndex = 0;
				for(int j = 0; j < this.items.size(); j++){
					int _id = this.items.get(j);
					ItemCSV._Item _item = ItemCSV.getInstance(mActivity).get(_id);
					int _lv = PrefDAO.getCharaLv(mActivity, _item.getItemId());
					float _rank = 0;
					switch(this.type){
						default:
							_rank = _item.getHp() * _lv;
							break;
						case 2:
							_rank = _item.getAtkPoint()*_lv;
							break;
						case 3:
							_rank = _item.getDefense()*_lv;
							break;
					}
					
					if(isDesc){
						if(currentRank > _rank) break;
					}else{
						if(currentRank < _rank) break;
					}
					insertIndex++;
				}
				this.items.add(insertIndex, id);
			}
			
		}
		
		// A new adapter is needed because this.items now refers to a different list object than
		// the one the old adapter was built with.
		this.mAdapter = new PartyEditListAdapter(mActivity, R.layout.listview_party_edit_list, this.items);
		this.mAdapter.mView = this;
		GridView gv = (GridView) mActivity.findViewById(R.id.party_edit_grid);
		gv.setAdapter(this.mAdapter);
		this.mAdapter.notifyDataSetChanged();
	}
}
