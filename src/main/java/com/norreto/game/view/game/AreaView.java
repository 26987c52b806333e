/*
 * Builds the area map screen: the background, a stamina status bar with a text label and gauge,
 * seven island buttons and three icon cells. It also shows a one-time tutorial dialog. Per-area
 * stage thresholds are counted from the stage table into stageBorders, and checkCanGoStage uses
 * them with the saved reachable stage id to show or hide each island. Touch handling goes to an
 * AreaViewController, which destroy releases before the base class cleanup.
 */
package com.norreto.game.view.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreto.busho.MainActivity;
import com.norreto.busho.R;
import com.norreto.game.controller.game.AreaViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.csv.StageCSV;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

import jp.maru.mrd.IconCell;

public class AreaView extends ViewBase
{
	private ControllerBase mController;

	/**
	 * After setup, index k holds 1 plus the number of stages whose area is 1 through k, and index
	 * 0 stays 0.
	 */
	private int[] stageBorders;

	public AreaView()
	{
		stageBorders = new int[7];
		stageBorders[1] = 1;
		stageBorders[2] = 1;
		stageBorders[3] = 1;
		stageBorders[4] = 1;
		stageBorders[5] = 1;
		stageBorders[6] = 1;
	}

	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container)
	{
		mActivity = act;
		mParent = parent;
		mContainer = container;
		mController = new AreaViewController();

		View.inflate(act, R.layout.area, container);

		Resources res = act.getResources();
		int id;
		ImageView imageView;
		Bitmap bm;

		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		// RGB_565 stores no alpha and uses half the memory per pixel of the default ARGB_8888.
		factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// 背景画像
		bm = BitmapFactory.decodeResource(res, R.drawable.bg_game, factoryOptions);
		mBitmapList.put(R.drawable.bg_game, bm);

		imageView = (ImageView) act.findViewById(R.id.bg_area);
		imageView.setImageBitmap(bm);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 640, 960);
		Util.setPosition(act, imageView, 0, 0);

		// ステータスバー
		BitmapFactory.Options factoryOptions2 = new BitmapFactory.Options();
		factoryOptions2.inPreferredConfig = Bitmap.Config.RGB_565;

		bm = BitmapFactory.decodeResource(res, R.drawable.img_area_statusbar, factoryOptions2);
		mBitmapList.put(R.drawable.img_area_statusbar, bm);

		imageView = (ImageView) act.findViewById(R.id.area_status_bg);
		imageView.setImageBitmap(bm);
		mImageViewList.add(imageView);
		Util.setImageSize(act, imageView, 640, 120);
		Util.setPosition(act, imageView, 0, 0);

		// 島の画像位置
		Point[] points = new Point[7];
		points[0] = new Point(0, 432);
		points[1] = new Point(58, 658);
		points[2] = new Point(410, 640);
		points[3] = new Point(224, 474);
		points[4] = new Point(406, 312);
		points[5] = new Point(92, 232);
		points[6] = new Point(320, 172);

		int w = 200;
		int h = w;

		// エリアごとのステージ境界を数える
		SparseArray<StageCSV._Stage> stages = StageCSV.getInstance(mActivity).getAll();
		// Counts are added onto the constructor's base values, so setup must run once per
		// instance. Stage keys must run without gaps from 1 to size, or get returns null and
		// reading areaId fails.
		for (int i = 1; i <= stages.size(); i++)
		{
			StageCSV._Stage stage = stages.get(i);
			int areaId = stage.areaId;
			// The cases fall through, so a stage in area k adds one to every threshold from k to
			// 6. Example: three stages in area 1 and two in area 2 give 4 for area 1 and 6 for
			// area 2 onward. Area ids outside 1 to 6 are not counted.
			switch (areaId)
			{
				case 1:
					stageBorders[1] = stageBorders[1] + 1;
				case 2:
					stageBorders[2] = stageBorders[2] + 1;
				case 3:
					stageBorders[3] = stageBorders[3] + 1;
				case 4:
					stageBorders[4] = stageBorders[4] + 1;
				case 5:
					stageBorders[5] = stageBorders[5] + 1;
				case 6:
					stageBorders[6] = stageBorders[6] + 1;
			}
		}

		int loop = 7;

		// Island 0 loads sp_img_area00 and islands 1 to 6 load img_area01 to img_area06, with
		// default decode options. Each image goes to map_buttonN at points[N], sized 200 square.
		for (int i = 0; i <= loop - 1; i++)
		{
			if (i == 0)
			{
				id = res.getIdentifier("sp_img_area" + "00", "drawable", mActivity.getPackageName());
			} else
			{
				id = res.getIdentifier("img_area" + String.format("%1$02d", i), "drawable", mActivity.getPackageName());
			}

			bm = BitmapFactory.decodeResource(res, id);
			mBitmapList.put(id, bm);

			// 島ボタンの名前
			id = res.getIdentifier("map_button" + String.format("%d", i), "id", mActivity.getPackageName());
			imageView = (ImageView) act.findViewById(id);

			imageView.setImageBitmap(bm);

			mImageViewList.add(imageView);

			Util.setPosition(act, imageView, points[i].x, points[i].y);
			Util.setImageSize(act, imageView, w, h);
		}

		// Visibility is set once the buttons have images. The area 1 button is then given its
		// image again with any color filter cleared.
		checkCanGoStage();

		// エリア1の画像
		bm = BitmapFactory.decodeResource(res, R.drawable.img_area01);
		mBitmapList.put(R.drawable.img_area01, bm);
		imageView = (ImageView) act.findViewById(R.id.map_button1);
		imageView.setImageBitmap(bm);
		imageView.setColorFilter(null);

		// 体力テキスト
		int current = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_STAMINA");
		int max = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_STAMINA_MAX");
		TextView textView = (TextView) act.findViewById(R.id.area_stamina_label);
		textView.setText(String.valueOf(current) + "/" + String.valueOf(max));

		Util.setPosition(act, textView, 120, 0);
		Util.setImageSize(act, textView, 160, 76);

		// 回復時間表示テキスト
		textView = (TextView) act.findViewById(R.id.area_ato_label);
		textView.setText("00:00");

		Util.setPosition(act, textView, 300, 20);
		Util.setImageSize(act, textView, 240, 80);

		// 体力ゲージ背景
		bm = BitmapFactory.decodeResource(res, R.drawable.img_meter1);
		mBitmapList.put(R.drawable.img_meter1, bm);
		imageView = (ImageView) act.findViewById(R.id.area_stamina_gauge);
		imageView.setImageBitmap(bm);
		imageView.setColorFilter(null);
		mImageViewList.add(imageView);

		Util.setPosition(act, imageView, 44, 60);
		Util.setImageSize(act, imageView, 238, 8);

		// 体力ゲージ
		float per = ((float) current) / max;
		Util.setImageSize(act, imageView, (int) (238 * per), 8);

		// アイコンロード
		IconCell iconCell = (IconCell) mActivity.findViewById(R.id.myCell1);
		iconCell.addToIconLoader(((MainActivity) mActivity).myIconLoader);
		iconCell.setTitleColor(Color.WHITE);

		Util.setPosition(act, iconCell, 10, 110);
		Util.setImageSize(act, iconCell, 110, 110);

		iconCell = (IconCell) mActivity.findViewById(R.id.myCell2);
		iconCell.addToIconLoader(((MainActivity) mActivity).myIconLoader);
		iconCell.setTitleColor(Color.WHITE);

		Util.setPosition(act, iconCell, 130, 110);
		Util.setImageSize(act, iconCell, 110, 110);

		iconCell = (IconCell) mActivity.findViewById(R.id.myCell3);
		iconCell.addToIconLoader(((MainActivity) mActivity).myIconLoader);
		iconCell.setTitleColor(Color.WHITE);

		Util.setPosition(act, iconCell, 250, 110);
		Util.setImageSize(act, iconCell, 110, 110);

		// タッチ・センサーイベント処理
		mController.setup(act, parent, this);

		{
			// The flag is saved before the dialog shows, so the hint appears only on the first
			// visit, however the dialog is closed.
			int stageId = 1001;
			boolean isShowTutirial = PrefDAO.isShowTutirial(mActivity, stageId);
			if (!isShowTutirial)
			{
				PrefDAO.setShowTutorial(mActivity, stageId, true);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
				alertDialog.setTitle("学习操作吧");
				alertDialog.setMessage("首先请点击九州！");
				alertDialog.setNegativeButton("OK", null);
				AlertDialog dialog = alertDialog.create();
				dialog.show();
			}
		}
	}

	/**
	 * Button N, for areas 1 to 6, is hidden while the saved id is below stageBorders[N-1]. Button
	 * 1 compares against index 0, which stays 0, so it shows for any non-negative id. Example:
	 * with 4 for area 1, button 2 appears once the id reaches 4.
	 */
	public void checkCanGoStage()
	{
		int canStageId = PrefDAO.getValueWithKey(mActivity, "SAVED_KEY_CURRENT_CAN_GO_STAGE_ID");
		int loop;

		for (int i = 1; i <= 6; i++)
		{
			loop = i;
			int id = mActivity.getResources().getIdentifier("map_button" + String.format("%d", loop), "id", mActivity.getPackageName());
			ImageView btn = (ImageView) this.mActivity.findViewById(id);
			if (canStageId < stageBorders[loop - 1])
			{
				btn.setVisibility(View.GONE);
			} else
			{
				btn.setVisibility(View.VISIBLE);
			}
		}
		// SPステージ
		{
			// The special-stage button follows PrefDAO.canGoSp alone and ignores stage progress.
			boolean canSp = PrefDAO.canGoSp();
			
			int id = mActivity.getResources().getIdentifier("map_button" + String.format("%d", 0), "id", mActivity.getPackageName());
			ImageView btn = (ImageView) this.mActivity.findViewById(id);
			if (!canSp)
			{
				btn.setVisibility(View.GONE);
			} else
			{
				btn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void destroy()
	{
		// The mDestroyed guard makes repeat calls do nothing. The controller is released before
		// the base class destroy runs.
		if (!this.mDestroyed)
		{
			if (mController != null)
			{
				mController.destroy();
				mController = null;
			}

			super.destroy();
		}
	}

}
