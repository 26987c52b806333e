/*
 * Builds each row of the stage list from a stage id. A PrefDAO flag decides whether ids resolve to
 * special or normal stage records. The row shows the title, the description or a note that the
 * stage's general is already a companion, and the stamina cost. Clear and new overlays are shown
 * for normal stages only. Tapping the background hands the record to stageListView.goBattle. Three
 * bitmaps are decoded once in RGB_565 and shared by all rows.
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
import com.norreto.game.db.csv.StageCSV;
import com.norreto.game.view.game.StageListView;
import com.norreto.lib.Util;
import com.norreto.lib.view.AdapterBase;

import java.util.List;

public class StageListAdapter extends AdapterBase<Integer> {

	public StageListAdapter(Context context, int textViewResourceId, List<Integer> objects) {
		super(context, textViewResourceId, objects);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_stage_cell2,opt);
		mBitmapList.put(R.drawable.bg_stage_cell2, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_clear,opt);
		mBitmapList.put(R.drawable.img_clear, bm);
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_new,opt);
		mBitmapList.put(R.drawable.img_new, bm);
	}

	/**
	 * Receives goBattle for tapped rows; stays null until the owner assigns it, and must be set
	 * before any tap.
	 */
	public StageListView stageListView = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity act = (Activity)mContext;

		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.listview_stage_list, null);
		}

		final int id = mItems.get(position);

		StageCSV._Stage s;
		// The same id maps to a different record depending on this flag, through getSp or get.
		boolean isSp = PrefDAO.isSpStage(mContext);
		if(isSp){
			s = StageCSV.getInstance(mContext).getSp(id);
		}else{
			s = StageCSV.getInstance(mContext).get(id);
		}

		final String title = s.title;
		final String desc = s.desc;
		int stamina = s.needStamina;
		// Clear and challenged state are keyed by the record's own id, not by the list position.
		boolean isClear = PrefDAO.isStageClear(mContext, s.id);
		boolean isChallenged = PrefDAO.isStageChallenged(mContext, s.id);
		final int getBushoId = s.getBushoId;

		//背景
		Bitmap bm = mBitmapList.get(R.drawable.bg_stage_cell2);
		ImageView background = (ImageView) view.findViewById(R.id.background_stage_listview);
		background.setImageBitmap(bm);
		Util.setImageSize(act, background, 640, 170);
		if(!mImageViewList.contains(background))mImageViewList.add(background);

		// A final copy lets the anonymous listener capture the record resolved for this row.
		final StageCSV._Stage stage = s;
		//背景タップでバトルへ
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stageListView.goBattle(stage);
			}
		});

		//		label
		TextView label = (TextView)view.findViewById(R.id.stage_title_label);
		label.setText(title);
		Util.setImageSize(act, label, 400, 40);
		Util.setPosition(act, label, 110, 46);

		//		desc label
		label = (TextView)view.findViewById(R.id.stage_desc_label);

		//ステージで入手できる武将を既に仲間にしているなら、その旨を表示
		if(0 < getBushoId && PrefDAO.isSavedItem(mContext, getBushoId)){
			// A getBushoId of 0 or less means the stage grants no general, so the plain
			// description is shown instead.
			label.setText("※已经成为同伴了。");
		}else{
			label.setText(desc);
		}
		Util.setImageSize(act, label, 420, 40);
		Util.setPosition(act, label, 110, 92);

		//		stamina label
		label = (TextView)view.findViewById(R.id.stage_stamina_label);
		// Example: a needStamina of 5 shows as "体力:5".
		label.setText("体力:"+String.valueOf(stamina));
		Util.setImageSize(act, label, 200, 40);
		Util.setPosition(act, label, 360, 50);

		//クリア画像　spはつねに空にする
		bm = mBitmapList.get(R.drawable.img_clear);
		ImageView img = (ImageView) view.findViewById(R.id.stage_list_clear_image);
		img.setImageBitmap(bm);
		// Hidden by sizing the view to 0x0 rather than changing visibility, so a recycled row that
		// showed the overlay is cleared here.
		if(isClear && !isSp){
			Util.setImageSize(act, img, 480, 128);
		}else{
			Util.setImageSize(act, img, 0, 0);
		}
		if(!mImageViewList.contains(img))mImageViewList.add(img);

		//ステージ挑戦したか否か画像　spはつねに空にする
		bm = mBitmapList.get(R.drawable.img_new);
		img = (ImageView) view.findViewById(R.id.stage_list_new_image);
		img.setImageBitmap(bm);

		// The new marker shows only for normal stages never challenged; a stage challenged but not
		// cleared shows neither overlay.
		if(!isChallenged && !isSp){
			Util.setImageSize(act, img, 480, 128);
		}else{
			Util.setImageSize(act, img, 0, 0);
		}
		if(!mImageViewList.contains(img))mImageViewList.add(img);

		return view;
	}

}
