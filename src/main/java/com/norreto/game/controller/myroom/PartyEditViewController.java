/*
 * Handles the party-edit screen. setup wires the close button and three sort buttons, and destroy
 * clears the same four listeners before the base cleanup. Sort clicks pass keys 1, 2 and 3 to
 * PartyEditView.sortByType. Closing checks the party held in the view's editIds, saves it through
 * PrefDAO and returns to the my-room scene. Every listener reads the fields that setup assigns.
 */
package com.norreto.game.controller.myroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.norreto.busho.R;
import com.norreto.game.db.PrefDAO;
import com.norreto.game.db.Sound;
import com.norreto.game.view.myroom.MyroomViewGroup;
import com.norreto.game.view.myroom.PartyEditView;
import com.norreto.lib.controller.ControllerBase;
import com.norreto.lib.view.IViewGroup;
import com.norreto.lib.view.ViewBase;

public class PartyEditViewController extends ControllerBase
{
		@Override
		public void setup(Activity act, IViewGroup parent, ViewBase view)
		{
				mActivity = act;
				mParent = parent;
				mView = view;

				setupCloseButton();
				setupSort1Button();
				setupSort2Button();
				setupSort3Button();
		}

		@Override
		public void destroy()
		{
				releaseCloseButton();
				releaseSort1Button();
				releaseSort2Button();
				releaseSort3Button();

				super.destroy();
		}

		/**
		 * Only plays the sound and switches scene; it saves nothing, so a caller that needs the
		 * party stored must call setPartyIds first, as the close listener does.
		 */
		public void close()
		{
				Sound.seBtnNegative.start();
				((MyroomViewGroup) mParent).changeToView(MyroomViewGroup.SCENE_MYROOM, mView);
		}

		private void setupCloseButton()
		{
				View v = mActivity.findViewById(R.id.party_edit_close_button);
				v.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								// Counts the filled slots among the first five entries of editIds,
								// where an id above zero counts as a member. editIds must hold at
								// least five entries or get throws. For example, ids 4, 0, 9, 0, 2
								// give a count of 3, which passes.
								int count = 0;
								for (int i = 0; i < 5; i++)
								{
										int _id = ((PartyEditView) mView).editIds.get(i);
										if (_id > 0)
										{
												count++;
										}
								}

								// Fewer than three members blocks closing with an error dialog;
								// nothing is saved and the player stays on this screen.
								if (count < 3)
								{
										Sound.seBtnError.start();

										AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

										builder.setTitle("请选择3人以上");

										builder.setNegativeButton("OK", null);

										AlertDialog alert = builder.create();
										alert.show();
								}
								else
								{
										// The whole editIds list is stored, empty slots included,
										// before close switches the scene.
										PrefDAO.setPartyIds(mActivity, ((PartyEditView) mView).editIds);
										close();
								}
						}
				});
		}

		private void releaseCloseButton()
		{
				View v = mActivity.findViewById(R.id.party_edit_close_button);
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

								((PartyEditView) mView).sortByType(1);
						}
				});
		}

		private void releaseSort1Button()
		{
				// Released the same way as the close button: a missing view is skipped and
				// exceptions are ignored.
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

								((PartyEditView) mView).sortByType(2);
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

								((PartyEditView) mView).sortByType(3);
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
}
