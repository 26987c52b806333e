/*
 * Shows a paged grid of items, nine to a page in three rows of three, using fixed layout slots
 * named gallery_list_bg, _image, _new and _label numbered 1 to 9. setup computes the page count
 * and decodes the shared frames into mBitmapList. It then calls createList once to size and place
 * the slots, and setupList to fill them for currentPage. The arrow buttons move currentPage with
 * wrap-around, then call setupList and setPageLabel again. Saved items show their picture, a frame
 * chosen by type and a NEW mark until first opened, and tapping one opens the detail scene through
 * the GalleryViewGroup parent. Other slots show a locked frame and the item's area name.
 */
package com.norreto.game.view.gallery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreto.busho.R;
import com.norreto.game.controller.gallery.GalleryViewController;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.lib.Util;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.AdWebView;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class GalleryView extends ViewBase  {

	/**
	 * Zero-based page index; the label shows it as currentPage + 1.
	 */
	private int currentPage = 0;
  	private int maxPage = 0;
    /**
     * Only items.size() is read here; item ids are taken as list position plus one, not from the
     * array's entries.
     */
    private SparseArray<ItemCSV._Item> items;
    private final int ITEM_PER_COLUMN = 3;
	private final int ITEM_PER_ROW = 3;
	/**
	 * Set in setup to 3 * 3 = 9; createList and setupList both depend on it, so they must run
	 * after that assignment.
	 */
	private int ITEM_PER_PAGE;
	private Resources res;
	private ControllerBase mController;
	private Activity mAct;

	public GalleryView()
	{
        items = ItemCSV.getInstance(mActivity).getAll();
	}
	
	@Override
	public void setup(Activity act, IViewGroup parent, ViewGroup container) {

		mActivity = act;		
		mParent = parent;
		mContainer = container;
		mController = new GalleryViewController();
		
		View.inflate(act, R.layout.gallery, container);
		
		res = act.getResources();
		mAct = act;
		
		ITEM_PER_PAGE = ITEM_PER_COLUMN * ITEM_PER_ROW;

		// The page count is the ceiling of size / 9, with at least one page: 5 items give 1, 18
		// give 2, 20 give 20 / 9 = 2 plus 1 for the remainder, so 3, and an empty list still gives
		// 1.
		if(items.size() < ITEM_PER_PAGE)
		{
			maxPage = 1;
		}
		else
		{
			maxPage = items.size() / ITEM_PER_PAGE;
			if (items.size() % ITEM_PER_PAGE > 0) maxPage++;				
		}
		currentPage = 0;

		Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.header_dictionary);
		mBitmapList.put(R.drawable.header_dictionary, bm);				
		ImageView header = (ImageView)act.findViewById(R.id.header_gallery_title);
		header.setImageBitmap(bm);
		mImageViewList.add(header);
		Util.setPosition(act, header, 0,0);
		Util.setImageSize(act, header, 640, 88);	

		// コンプリート状況ラベル
		TextView label = (TextView)mActivity.findViewById(R.id.gallery_comp_label);
		label.setText(String.valueOf(ItemCSV.getInstance(act).getCompPer(act)));
		Util.setPosition(act, label, 405, 0);
		Util.setImageSize(act, label, 170, 74);
		
		label = (TextView)mActivity.findViewById(R.id.gallery_page_label);
		// setPageLabel looks the label up by id itself; the local reference here is only used for
		// positioning.
		setPageLabel();
		Util.setPosition(act, label, 0,680);
		Util.setImageSize(act, label, 640,80);		

		bm = BitmapFactory.decodeResource(res, R.drawable.bg_dic);
		mBitmapList.put(R.drawable.bg_dic, bm);				
		ImageView background = (ImageView)act.findViewById(R.id.background_gallery);
		background.setImageBitmap(bm);
		mImageViewList.add(background);
		Util.setPosition(act, background, 0,0);
		Util.setImageSize(act, background, 640,860);
		
		bm = BitmapFactory.decodeResource(res, R.drawable.bg_dic960);
		mBitmapList.put(R.drawable.bg_dic960, bm);				
		ImageView dicImage = (ImageView)act.findViewById(R.id.background_gallery_dic_image);
		dicImage.setImageBitmap(bm);
		mImageViewList.add(dicImage);
		Util.setPosition(act, dicImage, 0,0);
		Util.setImageSize(act, dicImage, 640,860);

		// 背景
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		int drawable = R.drawable.bg_dic_list1;
		bm = BitmapFactory.decodeResource(res, drawable, opts);
		mBitmapList.put(drawable, bm);
		drawable = R.drawable.bg_dic_list2;
		bm = BitmapFactory.decodeResource(res, drawable, opts);
		mBitmapList.put(drawable, bm);
		drawable = R.drawable.bg_dic_list3;
		bm = BitmapFactory.decodeResource(res, drawable, opts);
		mBitmapList.put(drawable, bm);
		
		// 背景（未開放）
		BitmapFactory.Options opts2 = new BitmapFactory.Options();
		opts2.inPreferredConfig = Bitmap.Config.RGB_565;
		drawable = R.drawable.bg_dic_unknown;
		bm = BitmapFactory.decodeResource(res, drawable, opts2);
		mBitmapList.put(drawable, bm);
		
		// NEW!
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		drawable = R.drawable.bg_dic_new;
		bm = BitmapFactory.decodeResource(res, drawable, newOpts);
		mBitmapList.put(drawable, bm);

		// Slots are placed once, for page 0; page changes afterwards only refill the same nine
		// positions through setupList.
		createList();
		setupList();

		bm = BitmapFactory.decodeResource(res, R.drawable.btn_left);
		mBitmapList.put(R.drawable.btn_left, bm);		
		ImageView preButton = (ImageView)act.findViewById(R.id.button_gallery_pre);
		preButton.setImageBitmap(bm);
		mImageViewList.add(preButton);
		Util.setPosition(act, preButton, 20,680);
		Util.setImageSize(act, preButton, 80, 80);
		
		preButton.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				Sound.seBtnPositive.start();
				// Going back from the first page wraps to the last: with maxPage 3, page 0 becomes
				// page 2.
				currentPage--;				
				if(currentPage < 0)
				{
					currentPage = maxPage -1;
				}
				setupList();
				setPageLabel();
			}
		});
		
		bm = BitmapFactory.decodeResource(res, R.drawable.btn_right);
		mBitmapList.put(R.drawable.btn_right, bm);		
		ImageView nextButton = (ImageView)act.findViewById(R.id.button_gallery_next);
		nextButton.setImageBitmap(bm);
		mImageViewList.add(nextButton);
		Util.setPosition(act, nextButton, 540,680);
		Util.setImageSize(act, nextButton, 80, 80);
		nextButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				Sound.seBtnPositive.start();
				// Going forward past the last page wraps to page 0.
				currentPage++;				
				if(currentPage >= maxPage)
				{
					currentPage = 0;
				}
				setupList();
				setPageLabel();				
			}
		});
		
        //広告の設置
        AdWebView webview = (AdWebView)act.findViewById(R.id.webview_gallery);
		Util.setupWebView(act, webview, R.string.ad05, 640);
		Util.setImageSize(act, webview, 640, 100);
		Util.setPosition(act, webview, 0,690);

		mController.setup(act, parent, this);
	}
	/**
	 * Delegates to the GalleryViewGroup parent's setNewIcon; it is called right after an item is
	 * marked as seen.
	 */
	public void setNewIcon(){
		((GalleryViewGroup)mParent).setNewIcon();
	}
	@Override
	public void destroy() {
		// Teardown runs once: the controller goes first, then the base class.
		if (!mDestroyed) {
			if (mController != null) {
				mController.destroy();
				mController = null;
			}
			super.destroy();
		}
	}
	private void setPageLabel() {
		TextView label = (TextView)mActivity.findViewById(R.id.gallery_page_label);
		// The label reads one-based page over total, so the second of three pages shows 2 / 3.
		label.setText(String.valueOf(currentPage + 1) + " / " + String.valueOf(maxPage));
	}

	/**
	 * 画像の準備
	 */
	private void createList()
	{
		int posX = 0;
		int posY = 0;
		// Cells are 200x192, and the grid starts at (20, 92). Slot 4, the fifth, has posX 1 and
		// posY 1 and its origin at (220, 284), so the three columns span x from 20 to 620.
		int VIEW_W = 200;
		int VIEW_H = 192;
		
		for(int i = 0; i < this.ITEM_PER_PAGE; i++)
		{
			int index = i + (this.currentPage * this.ITEM_PER_PAGE);
			// Slots past the end of the list are not placed here; setupList hides them.
			if(index < items.size())
			{
				// 背景
				String viewName = "gallery_list_bg" + String.valueOf(i+1);
				// Views are found by name, so the layout must define each name with suffixes 1 to
				// 9.
				int viewId = Util.getId(mAct, viewName, "id");
				ImageView bgView = (ImageView)mAct.findViewById(viewId);
				mImageViewList.add(bgView);				
				Util.setImageSize(mAct, bgView, VIEW_W, VIEW_H);
				Util.setPosition(mAct, bgView, 20+(VIEW_W*posX), 92+(VIEW_H*posY));
				
				// アイテム画像
				String imageName = "gallery_list_image" + String.valueOf(i+1);
				int imageId = Util.getId(mAct, imageName, "id");
				ImageView img = (ImageView)mAct.findViewById(imageId);				
				mImageViewList.add(img);
				Util.setImageSize(mAct, img, 180, 172);
				// The 180x172 picture is inset by 10 on each side of the 200x192 cell.
				Util.setPosition(mAct, img, 20+(VIEW_W*posX) + 10, 92+(VIEW_H*posY) + 10);
				
				// NEWアイコン
				String newimageName = "gallery_list_new" + String.valueOf(i+1);
				int newimageId = Util.getId(mAct, newimageName, "id");
				ImageView newimg = (ImageView)mAct.findViewById(newimageId);				
				mImageViewList.add(newimg);
				// The NEW mark covers the whole cell and always uses the bitmap cached in setup.
				newimg.setImageBitmap(mBitmapList.get(R.drawable.bg_dic_new));				
				Util.setImageSize(mAct, newimg, VIEW_W, VIEW_H);
				Util.setPosition(mAct, newimg, 20+(VIEW_W*posX), 92+(VIEW_H*posY));
		
				// アイテム名称Label
				String labelNameName = "gallery_list_label" + String.valueOf(i+1);
				int labelId = Util.getId(mAct, labelNameName, "id");				
				TextView label = (TextView)mActivity.findViewById(labelId);			
				Util.setImageSize(mAct, label, 180, 172);
				// The label uses the picture's box shifted 60 lower, starting at cell y + 70.
				Util.setPosition(mAct, label, 20+(VIEW_W*posX) + 10,92+(VIEW_H*posY)+10+60);

				// After three cells the column resets and the row advances.
				posX++;
				if(posX >= ITEM_PER_COLUMN)
				{
					posX = 0;
					posY++;
				}
			}			
		}
	}

	private void setupList()
	{
		// Every one of the nine slots is rewritten on each call, so no view keeps state from the
		// previous page.
		for(int i = 0; i < this.ITEM_PER_PAGE; i++)
		{
			int index = i + (this.currentPage * this.ITEM_PER_PAGE);
			
			String viewName = "gallery_list_bg" + String.valueOf(i+1);
			int viewId = Util.getId(mAct, viewName, "id");
			ImageView bgView = (ImageView)mAct.findViewById(viewId);
			
			String imageName = "gallery_list_image" + String.valueOf(i+1);
			int imageId = Util.getId(mAct, imageName, "id");
			ImageView img = (ImageView)mAct.findViewById(imageId);				
			
			String newimageName = "gallery_list_new" + String.valueOf(i+1);
			int newimageId = Util.getId(mAct, newimageName, "id");
			ImageView newimg = (ImageView)mAct.findViewById(newimageId);			
	
			String labelNameName = "gallery_list_label" + String.valueOf(i+1);
			int labelId = Util.getId(mAct, labelNameName, "id");				
			TextView label = (TextView)mActivity.findViewById(labelId);			

			// Positions past the list hide all four views of the slot; on the third page of 20
			// items, only slots 0 and 1, positions 18 and 19, stay visible.
			if(index >= items.size())
			{
				bgView.setVisibility(ImageView.GONE);
				img.setVisibility(ImageView.GONE);
				label.setVisibility(TextView.GONE);
				newimg.setVisibility(ImageView.GONE);
			}
			else
			{
				bgView.setVisibility(ImageView.VISIBLE);				
				label.setVisibility(TextView.VISIBLE);

				ItemCSV csv = ItemCSV.getInstance(mActivity);
								
				// isSavedItem takes the one-based id; only saved items get a tag, a click handler
				// and their picture.
				if(PrefDAO.isSavedItem(mAct, index+1))
				{
					// The tag carries the item id to the click handler and the NEW check below,
					// which read it back through toString and Integer.valueOf.
					bgView.setTag(index+1);					
					
					int type = ItemCSV.getInstance(mActivity).getType(index+1);
					// Type 1 picks bg_dic_list2, type 2 picks bg_dic_list3, and any other value
					// picks bg_dic_list1.
					switch(type)
					{
					case 1:
						bgView.setImageBitmap(mBitmapList.get(R.drawable.bg_dic_list2));
						break;
					case 2:
						bgView.setImageBitmap(mBitmapList.get(R.drawable.bg_dic_list3));
						break;
					default:
						bgView.setImageBitmap(mBitmapList.get(R.drawable.bg_dic_list1));
						break;
					}
					
					// On tap the item is first recorded as seen, so the parent's setNewIcon runs
					// on updated data. Its id is stored in the parent's selectedItemId before
					// changeToView switches to SCENE_DETAIL.
					bgView.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							Sound.seBtnPositive.start();
							PrefDAO.setShowZukanItem(mAct, Integer.valueOf(v.getTag().toString()),true);
							setNewIcon();
							((GalleryViewGroup)mParent).selectedItemId = Integer.valueOf(v.getTag().toString());							
							((GalleryViewGroup)mParent).changeToView(GalleryViewGroup.SCENE_DETAIL, GalleryView.this);
						}
					});

			
	
					// アイテム画像
					String fileName = "img_item"+String.format("%1$02d", index+1) +"_1";
					int resId = res.getIdentifier(fileName, "drawable", mAct.getPackageName());
	
					Bitmap bm = mBitmapList.get(resId);
					if(bm == null)
					{
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						bm = BitmapFactory.decodeResource(mAct.getResources(), resId, opt);
						mBitmapList.put(resId, bm);
					}
					
					img.setImageBitmap(bm);
					img.setVisibility(ImageView.VISIBLE);
					// Saved items show only their picture, so any area text left from a locked
					// item on another page is cleared.
					label.setText("");
					
					// NEWアイコン
					if(PrefDAO.isShowZukanItem(mAct, Integer.valueOf(bgView.getTag().toString()))){
						newimg.setVisibility(ImageView.GONE);
					}else{
						newimg.setVisibility(ImageView.VISIBLE);
					}
	
					
				}
				else
				{
					// Locked slots drop the click handler and the picture, so a slot that held a
					// saved item on another page can neither open it nor show its image.
					bgView.setImageBitmap(mBitmapList.get(R.drawable.bg_dic_unknown));					
					bgView.setOnClickListener(null);

					// 画像削除
					img.setImageBitmap(null);
					img.setVisibility(ImageView.GONE);
					
					// 未開放アイテム
					int areaId = csv.getAppearArea(index+1);
					label.setText("(" + PrefDAO.getAreaName(areaId) + ")");
					newimg.setVisibility(ImageView.GONE);
				}
			}
		}
	}
}
