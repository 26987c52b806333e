/*
 * Shows the detail page for one item. setup reads the name, appearing area, rarity and description
 * of selectedItemId from the ItemCSV singleton. It lays them out with the item picture, an ad web
 * view and a close button, then hands the screen to a GalleryDetailViewController. selectedItemId
 * must be set before setup, since every lookup and the picture file name come from it. destroy
 * releases the controller before the base view.
 */
package com.norreto.game.view.gallery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norreto.busho.R;
import com.norreto.game.controller.gallery.GalleryDetailViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class GalleryDetailView extends ViewBase {

	/**
	 * One-based item id, assigned by the owner before setup; if nobody sets it, the default 0 is
	 * used as is.
	 */
	public int selectedItemId;
	private ControllerBase mController;	
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {
		mActivity = act;
		mParent = parent;
		mContainer = container;
		// The controller is created first but set up only at the end, after every view it might
		// look up has been inflated and placed.
		mController = new GalleryDetailViewController();
		
		View.inflate(act, R.layout.gallery_detail, container);
		
		Resources res = act.getResources();
		ItemCSV.getInstance(mActivity).getType(this.selectedItemId);		

		// 詳細画面背景
		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.img_dic_detail);
		mBitmapList.put(R.drawable.img_dic_detail, bm);

		ImageView bg = (ImageView)act.findViewById(R.id.bg_gallery_detail);
		bg.setImageBitmap(bm);
		mImageViewList.add(bg);
		Util.setPosition(act, bg, 0, 0);
		Util.setImageSize(act, bg, 640,680);

		// アイテム名ラベル
		TextView label = (TextView)mActivity.findViewById(R.id.gallery_detail_name_label);
		label.setText(String.valueOf(ItemCSV.getInstance(act).getItemName(this.selectedItemId)));
		Util.setPosition(act, label, 68, 46);
		Util.setImageSize(act, label, 500, 52);

		// 登場エリアラベル
		label = (TextView)mActivity.findViewById(R.id.gallery_appear_are_label);
		int areaId = ItemCSV.getInstance(act).getAppearArea(this.selectedItemId);
		// The numeric area id from the item table becomes display text through
		// PrefDAO.getAreaName.
		label.setText(PrefDAO.getAreaName(areaId));
		Util.setPosition(act, label, 400, 164);
		Util.setImageSize(act, label, 240, 40);

		// レアリティラベル
		label = (TextView)mActivity.findViewById(R.id.gallery_detail_rare_label);
		int rare = ItemCSV.getInstance(act).getRare(this.selectedItemId);
		Util.setPosition(act, label, 400, 306);
		Util.setImageSize(act, label, 140, 40);
		label.setText(String.valueOf(rare));
		
		// 説明用scroll
		ScrollView scroll = (ScrollView)mActivity.findViewById(R.id.gallery_detail_scroll);
		Util.setPosition(act, scroll, 68, 460);
		Util.setImageSize(act, scroll, 504, 150);
				
		// 説明ラベル
		label = (TextView)mActivity.findViewById(R.id.gallery_detail_description);
		String des = ItemCSV.getInstance(act).getDescription(this.selectedItemId);
		label.setText(des);

		// アイテム画像
		String fileName = "img_item"+String.format("%1$02d", this.selectedItemId) + "_1";
		int resId = res.getIdentifier(fileName, "drawable", mActivity.getPackageName());

		// A bitmap already cached in mBitmapList under that resource id is reused; otherwise it is
		// decoded as RGB_565 and cached.
		bm = mBitmapList.get(resId);
		if(bm == null)
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			bm = BitmapFactory.decodeResource(mActivity.getResources(), resId, opt);
			mBitmapList.put(resId, bm);
		}
		
		ImageView detailImage = (ImageView)act.findViewById(R.id.gallery_detail_image);
		detailImage.setImageBitmap(bm);
		mImageViewList.add(detailImage);
		Util.setPosition(act, detailImage, 40, 80);		
		Util.setImageSize(act, detailImage, 360, 360);
		
        //広告の設置
        AdWebView webview = (AdWebView)act.findViewById(R.id.webview_gallery_detail);        		
		Util.setupWebView(act, webview, R.string.ad06, 640);
		Util.setImageSize(act, webview, 640, 100);
		// The ad is 100 high at y=690, so it ends at 790, where the close button below starts.
		Util.setPosition(act, webview, 0,690);
		
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_close);
		mBitmapList.put(R.drawable.btn_close, bm);				
		ImageView closeButton = (ImageView)act.findViewById(R.id.detail_close_button);
		closeButton.setImageBitmap(bm);
		closeButton.setColorFilter(null);		
		mImageViewList.add(closeButton);
		Util.setPosition(act, closeButton, 0,790);
		Util.setImageSize(act, closeButton, 640, 70);

		mController.setup(act, parent, this);
		
	}
	
	@Override
	public void destroy() {
		// mDestroyed keeps teardown from running twice; the controller is destroyed and cleared
		// before super.destroy runs.
		if (!mDestroyed) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}			
			super.destroy();
		}
	}
}
