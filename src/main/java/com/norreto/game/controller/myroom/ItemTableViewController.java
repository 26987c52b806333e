/*
 * Drives the item-table screen of the my-room scene. setup stores the activity, parent group and
 * view, preloads the sort-button bitmaps and wires click listeners on the trash, close and three
 * sort buttons. It then shows either a no-item dialog or a one-time tutorial. Sort clicks swap the
 * button images and ask ItemTableView to reorder, trash clears the stored my-room data and
 * refreshes the count label, and close returns to SCENE_MYROOM. destroy unhooks the same five
 * listeners before the base cleanup, so setup and destroy must stay paired.
 */
package com.norreto.game.controller.myroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.db.csv.ItemCSV;
import com.norreto.game.view.myroom.ItemTableView;
import com.norreto.game.view.myroom.MyroomViewGroup;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class ItemTableViewController extends ControllerBase
{
		@Override
		public void setup(Activity act, IViewGroup parent, ViewBase view)
		{
				mActivity = act;
				mParent = parent;
				mView = view;

				// Each sort button has two bitmaps, decoded once here and kept in fields so
				// changeSortImage can swap them on every click without decoding again; they must
				// be loaded before any sort listener can fire.
				s1On
						= BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_no_on);
				s1Off
						= BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_no);
				s2On
						= BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_rare_on);
				s2Off
						= BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_rare);
				s3On
						= BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_life_on);
				s3Off
						= BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.btn_sort_life);

				// The buttons are looked up in the activity's current layout, so the item-table
				// layout must already be shown when setup runs.
				setupTrashButton();
				setupCloseButton();
				setupSort1Button();
				setupSort2Button();
				setupSort3Button();

				// With no items the screen has nothing to show, so this dialog's OK sends the
				// player straight back to the my-room scene; otherwise the tutorial branch runs.
				boolean isNoitem = ItemCSV.getInstance(mActivity).isNoItem(mActivity);
				if (isNoitem)
				{
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("好像还没有巨人。");
						builder.setMessage("按下左下的「探索」按钮\n抓捕巨人吧！");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
										Sound.seBtnNegative.start();
										((MyroomViewGroup) mParent).changeToView(
												MyroomViewGroup.SCENE_MYROOM, mView);
								}
						});

						AlertDialog alert = builder.create();
						alert.show();

				}
				else
				{
						// Tutorial slot 4 is marked as shown before the dialog opens, so it
						// appears at most once even if the player leaves without tapping OK.
						boolean isShow = PrefDAO.isShowTutirial(mActivity, 4);
						if (!isShow)
						{
								PrefDAO.setShowTutorial(mActivity, 4, true);

								AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
								builder.setTitle("提升训练等级吧。");
								builder.setMessage("提升等级的话，\n武将属性也会提升哦！");
								builder.setNegativeButton("OK", null);

								AlertDialog alert = builder.create();
								alert.show();
						}
				}
		}

		@Override
		public void destroy()
		{
				// Listeners are cleared before super.destroy because the anonymous listener
				// classes hold a reference to this controller and, through it, to the activity.
				releaseTrashButton();
				releaseCloseButton();
				releaseSort1Button();
				releaseSort2Button();
				releaseSort3Button();

				super.destroy();
		}

		private void setupCloseButton()
		{
				View v = mActivity.findViewById(R.id.close_button);
				v.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								// The scene change happens first. The dialog after it appears only
								// when at least one my-room entry is stored and tutorial slot 5
								// has not been shown, and the flag is set before showing so it
								// does not repeat.
								Sound.seBtnNegative.start();
								((MyroomViewGroup) mParent).changeToView(MyroomViewGroup.SCENE_MYROOM,
										mView);

								int count = PrefDAO.getMyroomData(mActivity).size();
								boolean isShow = PrefDAO.isShowTutirial(mActivity, 5);
								if (!isShow && count > 0)
								{
										PrefDAO.setShowTutorial(mActivity, 5, true);

										AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
										builder.setTitle("训练开始！");
										builder.setMessage("等到训练结束吧！");
										builder.setPositiveButton("消磨时间",
												new DialogInterface.OnClickListener()
												{
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
																Sound.seBtnPositive.start();
																// Opens the URL held in the ad_recommend string
																// resource with whatever app handles ACTION_VIEW.
																Uri uri = Uri.parse(mActivity.getString(R.string.ad_recommend));
																Intent i = new Intent(Intent.ACTION_VIEW, uri);
																mActivity.startActivity(i);

														}
												});
										builder.setNegativeButton("关闭", null);

										AlertDialog alert = builder.create();
										alert.show();
								}
						}
				});
		}

		private void releaseCloseButton()
		{
				// A missing button is skipped and any exception is swallowed, so destroy can
				// finish even if the layout has changed; the other release methods follow the same
				// pattern.
				View v = mActivity.findViewById(R.id.close_button);
				if (v != null)
				{
						try
						{
								v.setOnClickListener(null);
						}
						catch (Exception e)
						{
						}
				}
		}

		private void setupTrashButton()
		{
				View v = mActivity.findViewById(R.id.trash_button);
				v.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								Sound.seBtnPositive.start();

								AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

								builder.setMessage("要中止训练吗？");

								builder.setNegativeButton("否", null);

								builder.setPositiveButton("是", new DialogInterface.OnClickListener()
								{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
												// Only the confirm path deletes the stored my-room
												// data, and the count label is refreshed afterwards
												// so it reflects the removal.
												PrefDAO.removeMyroomData(mActivity);

												Toast
														.makeText(mActivity, "训练中止了", Toast.LENGTH_SHORT)
														.show();

												Sound.seDown.start();

												((ItemTableView) mView).updateCountLabel();
										}
								});

								AlertDialog alert = builder.create();
								alert.show();
						}
				});
		}

		private void releaseTrashButton()
		{
				View v = mActivity.findViewById(R.id.trash_button);
				if (v != null)
				{
						try
						{
								v.setOnClickListener(null);
						}
						catch (Exception e)
						{
						}
				}
		}

		private void setupSort1Button()
		{
				View v = mActivity.findViewById(R.id.sort1_button);
				v.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								Sound.seBtnNegative.start();

								// The image swap runs before the reorder, and the same key (1, 2
								// or 3) goes to both changeSortImage and sortByType.
								changeSortImage(1);
								((ItemTableView) mView).sortByType(1);
						}
				});
		}

		private void releaseSort1Button()
		{
				View v = mActivity.findViewById(R.id.sort1_button);
				if (v != null)
				{
						try
						{
								v.setOnClickListener(null);
						}
						catch (Exception e)
						{
						}
				}
		}

		private void setupSort2Button()
		{
				View v = mActivity.findViewById(R.id.sort2_button);
				v.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								Sound.seBtnNegative.start();

								changeSortImage(2);
								((ItemTableView) mView).sortByType(2);
						}
				});
		}

		private void releaseSort2Button()
		{
				View v = mActivity.findViewById(R.id.sort2_button);
				if (v != null)
				{
						try
						{
								v.setOnClickListener(null);
						}
						catch (Exception e)
						{
						}
				}
		}

		private void setupSort3Button()
		{
				View v = mActivity.findViewById(R.id.sort3_button);
				v.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								Sound.seBtnNegative.start();

								changeSortImage(3);
								((ItemTableView) mView).sortByType(3);
						}
				});
		}

		private void releaseSort3Button()
		{
				View v = mActivity.findViewById(R.id.sort3_button);
				if (v != null)
				{
						try
						{
								v.setOnClickListener(null);
						}
						catch (Exception e)
						{
						}
				}
		}

		/**
		 * Shows the Off bitmap on the button for the chosen sort and the On bitmap on the other
		 * two. Any type other than 2 or 3 falls to the default branch and is treated as sort 1;
		 * for example, type 2 gives s1On, s2Off, s3On.
		 */
		private void changeSortImage(int type)
		{
				ImageView s1 = (ImageView) mActivity.findViewById(R.id.sort1_button);
				ImageView s2 = (ImageView) mActivity.findViewById(R.id.sort2_button);
				ImageView s3 = (ImageView) mActivity.findViewById(R.id.sort3_button);

				switch (type)
				{
						default:
								s1.setImageBitmap(s1Off);
								s2.setImageBitmap(s2On);
								s3.setImageBitmap(s3On);
								break;

						case 2:
								s1.setImageBitmap(s1On);
								s2.setImageBitmap(s2Off);
								s3.setImageBitmap(s3On);
								break;

						case 3:
								s1.setImageBitmap(s1On);
								s2.setImageBitmap(s2On);
								s3.setImageBitmap(s3Off);
								break;
				}
		}

		/**
		 * Filled in setup and read by changeSortImage, so changeSortImage must not run before
		 * setup.
		 */
		private Bitmap s1On, s1Off, s2On, s2Off, s3On, s3Off;
}
