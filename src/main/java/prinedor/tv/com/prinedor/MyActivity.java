/*
 * Runs a remote-controlled user page: ten side buttons take focus only through D-pad keys, and one
 * bottom container holds four panels (VIP, a 12-cell grid of subscribed videos, a three-tab
 * message list, an update check), of which one is shown at a time. onCreate builds every panel in
 * initView before IsUserLoad either opens the login screen or fetches the user, and results come
 * back as message codes to MyHandler on the main thread. Worker threads fill shared lists from the
 * server, then post a code so the handler redraws. The m_itemEle focus flags and m_bSubFocus
 * decide whether arrow keys move between buttons or inside a panel.
 */
package prinedor.tv.com.prinedor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.View.CustomerToast;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.IsUserLoad;
import prinedor.tv.com.prinedor.common.UpdateManager;

public class MyActivity extends BaseActivity {

	/**
	 * Holds the login state; its m_strOpenID and m_strSessionID are read by every request thread
	 * below, so a user must be loaded before those threads start.
	 */
	public IsUserLoad m_isUserLoad;
	/**
	 * Focus records for the ten side buttons, filled in initView; their index order matters
	 * because changeControlFocus and ShowOrHideUserInfoView switch on it (6 VIP, 7 subscriptions,
	 * 8 messages, 9 update).
	 */
	public ItemFous[] m_itemEle=new ItemFous[10];
	public VideoViewInfo m_MyCollectViewInfo;
	public MyHintItem m_myHintItem;

	public VipView m_vipView;

	public View m_layoutUpdate;
	/**
	 * True while arrow keys are routed into the subscription grid or message list instead of
	 * between buttons; set in changeControlFocus and cleared by ShowUserInfoView(true, ...).
	 */
	public boolean m_bSubFocus=false;
	public LinearLayout m_llBack;

	/**
	 * Values of msg.what that the request threads post and MyHandler switches on; the 1000 and
	 * 1001 codes below are the user-load and system-info results.
	 */
	public static final int m_msgGetShouCangData=0;//获取收藏数据
	public static final int m_msgGetShouCangTuPian=1;//获取收藏数据图片
	public static final int m_msgChangeID=2;//切换
	public static final int m_msgChongZhi=3;
	public static final int m_msgShowChongZhi=4;
	public static final int m_msgGetMsgData=5;//获取提示数据
	public static final int m_msgGetUpdateVer=6;//获取版本
	public static final int m_msgClearData=7;//清空数据
	public static final int m_msgShowLoading=8;//显示等待
	public static final int m_msgCloseLoading=9;//关闭等待

	/** 用户接口消息 */
	public static final int m_nMsgUserLoad =1000;
	/** 获取系统参数 */
	public static final int m_nMsgGetSysInfo =1001;
	/**
	 * Created in onCreate on the main thread, so every handleMessage call, and every view change
	 * it makes, runs there even when the message was sent from a worker thread.
	 */
	public Handler m_handler;

	public TextView m_textUpdateVer;
	public TextView m_textUpdateNewVer;
	public TextView m_btnUpdate;
	/**
	 * Both strings stay null until the update-check callback runs, and ShowUpdateView does nothing
	 * while either is null.
	 */
	public String m_strVerNew;
	public String m_strVer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		// initView runs before the handler exists because every handler case reaches into panel
		// objects that initView creates.
		m_isUserLoad=new IsUserLoad();
		m_isUserLoad.InitDataUserLoad();
		initView();

		// The handler and context are handed to IsUserLoad before any of its request methods run,
		// so it has a target for its results.
		m_handler=new MyHandler();
		((MyHandler) m_handler).m_context=MyActivity.this;
		m_isUserLoad.setContext(MyActivity.this);
		m_isUserLoad.setHandler(m_handler);

		m_isUserLoad.GetSysConInfo();
		// Without stored login data the login screen opens with request code 1, and its answer is
		// handled in onActivityResult; otherwise the user data is fetched straight away.
		if (!m_isUserLoad.readUserLoadData()){
			showUserLoadView();
		}else{
			m_isUserLoad.LinkServerGetUserData();
		}


		TextView v = (TextView) findViewById(R.id.user_info_id);
		v.setFocusable(true);  //这两个属性必须选项，否则，焦点什么的，很难实现。
		v.requestFocus();
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 11 dp at
	 * density 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Grid of 12 cells that the key code treats as two rows of six; m_nPage counts rows scrolled,
	 * so cell k shows data item m_nPage*6 + k, and m_nCheckDataItem is the data index of the
	 * focused cell.
	 */
	public class VideoViewInfo {

		public class VideoViewItem {


			public LinearLayout m_llCheck;
			public LinearLayout m_llBack;
			public TextView m_btnDelete;
			public TextView m_btnCancelDelete;
			public TextView m_textPingFen;
			public TextView  m_textInfo;

			public boolean m_bFocus = false;
			public boolean m_bShowDelete = false;

			/**
			 * Focus is shown only through the check frame's background; clearing it sets no
			 * background at all rather than a normal-state image.
			 */
			public void SetFocus(boolean bFocus) {
				m_bFocus = bFocus;
				if (bFocus) {
					m_llCheck.setBackgroundResource(R.drawable.gridview_selectbg);
				} else {
					m_llCheck.setBackgroundDrawable(null);
				}
			}
		}

		public boolean MoveItem(int nFromItem, int nToItem, int nCheckItem) {
			switch (nCheckItem) {
			default:
				break;
			}
			return true;
		}

		/**
		 * Filled by CreateViewInfo; GetCheckItem, RefList and ClearList index all 12 entries, so
		 * they must run after it.
		 */
		public VideoViewItem[] m_arrItem = new VideoViewItem[12];

		/**
		 * Replaced on the main thread by MyHandler, while the getListImage thread stores
		 * downloaded bitmaps into its elements.
		 */
		public List<VideoViewData> m_arrVideoViewData = new ArrayList<>();

		public int m_nCheckDataItem = 0;
		public int m_nPage = 0;

		public boolean m_bCheckBtnAll = false;

		/**
		 * The clear-all button is a focus stop above the grid; its focus shows only as text colour
		 * (yellow when checked, white otherwise) and is tracked in m_bCheckBtnAll.
		 */
		public void SetDeleteBtnCheck(boolean bCheck) {

			m_bCheckBtnAll = bCheck;
			if(bCheck)
			{
				m_btnAll.setTextColor(0xFFFFDE00);

			}
			else
			{
				m_btnAll.setTextColor(0xFFFFFFFF);
			}

		}

		/**
		 * Returns the first focused cell, or -1 when focus is on the clear button or nowhere; the
		 * key code keeps at most one cell focused, so the first match is the only one.
		 */
		public int GetCheckItem()
		{
			for (int nIndex = 0; nIndex < 12; nIndex++) {
				if (m_arrItem[nIndex].m_bFocus) {
					return nIndex;
				}
			}
			return -1;
		}

		/**
		 * Handles Enter inside the grid: with the clear button checked it asks for confirmation
		 * and then calls ClearUserData; otherwise it opens the player for the focused data item.
		 */
		public void OnCheckItem() {
			if (m_bCheckBtnAll) {
				AlertDialog.Builder builder=new AlertDialog.Builder(MyActivity.this);
				builder.setTitle("清空订阅内容");
				builder.setMessage("是否确定清空？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClearUserData();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
			else
			{
				if (m_nCheckDataItem >= 0) {
					Intent intent = new Intent(MyActivity.this, PlayActivity.class);
					try {
						// The id is passed as an int, so a non-numeric id or an index past the
						// list end is caught here, logged, and no screen opens.
						intent.putExtra("id", Integer.parseInt(m_arrVideoViewData.get(m_nCheckDataItem).m_strID));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}


		/**
		 * Used when fetching subscriptions fails: empties the data and hides every cell, also
		 * removing any focus frame.
		 */
		public void ClearList()
		{
			m_arrVideoViewData.clear();
			for (int nItem = 0; nItem < 12; nItem++) {
				m_arrItem[nItem].m_llBack.setBackgroundDrawable(null);
				m_arrItem[nItem].m_llCheck.setBackgroundDrawable(null);
				m_arrItem[nItem].m_llBack.setVisibility(View.GONE);
			}
		}
		/**
		 * Draws the rows for the current page and hides the rest. With 8 items on page 0, cells
		 * 0-7 are filled and 8-11 hidden; on page 1, start is 6, cells 0-1 show items 6 and 7, and
		 * cells 2-11 are hidden.
		 */
		public void RefList()
		{
			int nCount=m_arrVideoViewData.size();
			int nItem = 0;
			int nLoadItem = 0;
			int nStartItem = m_nPage * 6;
			for (nLoadItem = 0; nLoadItem < 12; nLoadItem++) {
				nItem = nLoadItem + nStartItem;
				if (nItem < nCount) {

					m_arrItem[nLoadItem].m_llBack.setVisibility(View.VISIBLE);

					m_arrItem[nLoadItem].m_textPingFen.setText(m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_strPingFen);
					m_arrItem[nLoadItem].m_textInfo.setText(m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_strName);

					// The bitmap is null until the cover thread has loaded it, or when both of its
					// URLs failed, so the cell then has no background.
					if(m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_bmpBack!=null)
					{
						m_arrItem[nLoadItem].m_llBack.setBackgroundDrawable(new BitmapDrawable(m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_bmpBack));
					}
					else
					{
						m_arrItem[nLoadItem].m_llBack.setBackgroundDrawable(null);
					}
				}
				else
				{
					break;
				}

			}
			// Max with 0 covers a page start past the list end: nLeftCount is negative and all 12
			// cells are hidden.
			int nLeftCount=nCount-nStartItem;
			if (nLeftCount<12) {
				for (nLoadItem = Math.max(nLeftCount, 0); nLoadItem < 12; nLoadItem++)
				{
					m_arrItem[nLoadItem].m_llBack.setBackgroundDrawable(null);
					m_arrItem[nLoadItem].m_llCheck.setBackgroundDrawable(null);
					m_arrItem[nLoadItem].m_llBack.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Moves grid focus for one arrow key and redraws the frames. It returns false only for UP
		 * when the clear button is already checked; changeControlFocus takes that as leaving the
		 * grid. Other keys fall to the final return false.
		 */
		public boolean SetCheckItem(int nKeyCode) {

			int nCheckItemOld=GetCheckItem();
			switch (nKeyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (m_bCheckBtnAll) {
						return true;
					}
					// RIGHT stops at the last column of either row, cells 5 and 11, and at the
					// last data item.
					if (nCheckItemOld == 11||nCheckItemOld == 5){
						return true;
					}
					else
					{
						int nDataCount =m_MyCollectViewInfo.m_arrVideoViewData.size();
						// Focus cannot move right past the final subscription, even when the row
						// has spare cells.
						if(m_nCheckDataItem+1>=nDataCount)
						{
							return true;
						}
						int nItem=nCheckItemOld;
						// The zero-length 1.0 scale with fill-before puts the old cell back to
						// normal size; the focused cell then grows to 1.05 over 300 ms about the
						// same pixel pivot and keeps that size through fillAfter.
						ScaleAnimation ani=new ScaleAnimation(1.0f,1.0f,1.0f,1.0f,145,193);
						ani.setDuration(0);//设置动画持续时间
						ani.setFillBefore(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);

						m_arrItem[nItem].SetFocus(false);
						if(m_nCheckDataItem+1>=nDataCount)
						{
							int nRemain=nDataCount%12;
							nItem=(nRemain!=0)?nRemain-1:11;
							m_nCheckDataItem=nDataCount-1;
						}
						else
						{
							nItem +=1;
							m_nCheckDataItem+=1;
						}

						m_arrItem[nItem].SetFocus(true);
						ani=new ScaleAnimation(1.0f,1.05f,1.0f,1.05f,145,193);
						ani.setDuration(300);//设置动画持续时间
						ani.setFillAfter(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);
					}

					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (m_bCheckBtnAll) {
						return true;
					}
					// LEFT stops at the first column, cells 0 and 6; the cell index and the data
					// index move back together, so the page stays the same.
					if (nCheckItemOld != 0 && nCheckItemOld != 6) {
						int nItem = nCheckItemOld;
						ScaleAnimation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 145, 193);
						ani.setDuration(0);//设置动画持续时间
						ani.setFillBefore(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);
						m_arrItem[nItem].SetFocus(false);
						nItem -= 1;
						m_nCheckDataItem -= 1;

						m_arrItem[nItem].SetFocus(true);

						ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
						ani.setDuration(300);//设置动画持续时间
						ani.setFillAfter(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);
					}
					return true;

				case KeyEvent.KEYCODE_DPAD_DOWN:
					int nDataCount = m_arrVideoViewData.size();
					// With no cell focused, the first DOWN checks the clear button and the next
					// DOWN moves to cell 0 on page 0; an empty list leaves focus where it is.
					if (nCheckItemOld == -1) {
						if (nDataCount == 0) {
							return true;
						}
						if (!m_bCheckBtnAll && nCheckItemOld == -1) {
							SetDeleteBtnCheck(true);
						} else {
							SetDeleteBtnCheck(false);
							m_nCheckDataItem = 0;
							m_nPage = 0;

							m_arrItem[0].SetFocus(true);
							ScaleAnimation ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
							ani.setDuration(300);//设置动画持续时间
							ani.setFillAfter(true);
							m_arrItem[0].m_llCheck.setAnimation(ani);
						}
						return true;
					}
					// From the upper row DOWN goes six items ahead. If that passes the end, focus
					// jumps to the last item when it lies in the lower row: with 10 items and cell
					// 4 focused, 10-5+4 = 9 > 5, so focus goes to cell 9 and item 9. With 5 items,
					// cell 2 gives 5-3+2 = 4, so focus stays.
					if (nCheckItemOld < 6) {
						int nItem = nCheckItemOld;
						ScaleAnimation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 145, 193);
						ani.setDuration(0);//设置动画持续时间
						ani.setFillBefore(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);
						m_arrItem[nItem].SetFocus(false);
						if (m_nCheckDataItem + 6 >= (nDataCount - 1)) {
							if (nDataCount - (m_nCheckDataItem + 1) + nItem > 5) {
								m_nCheckDataItem = m_nCheckDataItem + 6;
								if (m_nCheckDataItem >= nDataCount) {
									m_nCheckDataItem = nDataCount - 1;
								}
								nItem = nDataCount - (m_nPage) * 6 - 1;
							}
							else
							{
								m_arrItem[nItem].SetFocus(true);
								ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
								ani.setDuration(300);//设置动画持续时间
								ani.setFillAfter(true);
								m_arrItem[nItem].m_llCheck.setAnimation(ani);
								return true;
							}
						} else {
							m_nCheckDataItem = m_nCheckDataItem + 6;
							nItem += 6;
						}
						m_arrItem[nItem].SetFocus(true);
						ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
						ani.setDuration(300);//设置动画持续时间
						ani.setFillAfter(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);
					} else {
						int nItem = nCheckItemOld;
						ScaleAnimation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 145, 193);
						ani.setDuration(0);//设置动画持续时间
						ani.setFillBefore(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);
						m_arrItem[nItem].SetFocus(false);
						// When fewer than six items remain, the move goes ahead only if the last
						// item falls beyond the visible lower row; otherwise the same cell is
						// focused again and nothing scrolls.
						if (m_nCheckDataItem + 6 >= (nDataCount - 1)) {
							if (nDataCount - (m_nCheckDataItem + 1) + nItem > 11) {
								m_nPage = m_nPage + 1;
								m_nCheckDataItem = m_nCheckDataItem + 6;

								if (m_nCheckDataItem >= nDataCount) {
									m_nCheckDataItem = nDataCount - 1;
								}
								nItem = nDataCount - (m_nPage) * 6 - 1;
							} else {
								m_arrItem[nItem].SetFocus(true);
								ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
								ani.setDuration(300);//设置动画持续时间
								ani.setFillAfter(true);
								m_arrItem[nItem].m_llCheck.setAnimation(ani);
								return true;
							}
						} else {
							m_nCheckDataItem = m_nCheckDataItem + 6;
							m_nPage = m_nPage + 1;
						}
						m_arrItem[nItem].SetFocus(true);
						ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
						ani.setDuration(300);//设置动画持续时间
						ani.setFillAfter(true);
						m_arrItem[nItem].m_llCheck.setAnimation(ani);
						// A page change needs new covers, so getListImage redraws at once and then
						// loads the missing bitmaps for the new page.
						getListImage();


					}
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					// A top-row cell holding one of the first six items means no row lies above
					// it, so UP first checks the clear button and a second UP returns false to
					// leave the grid.
					if (nCheckItemOld < 6 && m_nCheckDataItem < 6) {
						if (nCheckItemOld >= 0) {
							ScaleAnimation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 145, 193);
							ani.setDuration(0);//设置动画持续时间
							ani.setFillBefore(true);
							m_arrItem[nCheckItemOld].m_llCheck.setAnimation(ani);
							m_arrItem[nCheckItemOld].SetFocus(false);
							m_nPage = 0;
						}
						if (!m_bCheckBtnAll) {
							SetDeleteBtnCheck(true);
							return true;
						} else {
							SetDeleteBtnCheck(false);
							return false;
						}
					} else {
						// From the lower row UP stays on the same page and moves focus six cells
						// up.
						if (nCheckItemOld >= 6) {
							int nItem = nCheckItemOld;

							ScaleAnimation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 145, 193);
							ani.setDuration(0);//设置动画持续时间
							ani.setFillBefore(true);
							m_arrItem[nItem].m_llCheck.setAnimation(ani);
							m_arrItem[nItem].SetFocus(false);


							nItem -= 6;
							m_nCheckDataItem = m_nCheckDataItem - 6;
							RefList();
							m_arrItem[nItem].SetFocus(true);
							ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
							ani.setDuration(300);//设置动画持续时间
							ani.setFillAfter(true);
							m_arrItem[nItem].m_llCheck.setAnimation(ani);
						} else {
							int nItem = nCheckItemOld;

							m_nCheckDataItem = m_nCheckDataItem - 6;
							m_nPage = m_nPage - 1;
							RefList();

							ScaleAnimation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 145, 193);
							ani.setDuration(0);//设置动画持续时间
							ani.setFillBefore(true);
							m_arrItem[nItem].m_llCheck.setAnimation(ani);
							m_arrItem[nItem].SetFocus(false);

							m_arrItem[nItem].SetFocus(true);
							ani = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, 145, 193);
							ani.setDuration(300);//设置动画持续时间
							ani.setFillAfter(true);
							m_arrItem[nItem].m_llCheck.setAnimation(ani);
						}
					}


					return true;
			}
			return false;
		}

		/**
		 * An item of -1 means the focused cell; with no focused cell nothing changes.
		 */
		public void ShowDeleteItem(int nItem, boolean bShow) {
			if (nItem == -1) {
				nItem = GetCheckItem();
			}
			if (nItem == -1) {
				return;
			}
			m_arrItem[nItem].m_bShowDelete = bShow;
			if (bShow) {
				m_arrItem[nItem].m_btnDelete.setVisibility(View.VISIBLE);
				m_arrItem[nItem].m_btnCancelDelete.setVisibility(View.VISIBLE);
			} else {
				m_arrItem[nItem].m_btnDelete.setVisibility(View.GONE);
				m_arrItem[nItem].m_btnCancelDelete.setVisibility(View.GONE);
			}

		}

		public TextView m_btnAll;
		public View m_llParent;

		/**
		 * Binds the 12 cells to the layout ids list1 to list12 in order; the key code treats cells
		 * 0-5 as the first row and 6-11 as the second, so the layout must place them the same way.
		 */
		public void CreateViewInfo(View view) {
			m_llParent=view;
			m_btnAll = (TextView)view.findViewById(R.id.my_collect_clear);
			for (int nIndex = 0; nIndex < 12; nIndex++) {

				m_arrItem[nIndex] = new VideoViewItem();
			}
			m_arrItem[0].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list1);
			m_arrItem[0].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list1_back);
			m_arrItem[0].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list1_title);
			m_arrItem[0].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list1_name);

			m_arrItem[1].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list2);
			m_arrItem[1].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list2_back);
			m_arrItem[1].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list2_title);
			m_arrItem[1].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list2_name);

			m_arrItem[2].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list3);
			m_arrItem[2].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list3_back);
			m_arrItem[2].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list3_title);
			m_arrItem[2].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list3_name);

			m_arrItem[3].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list4);
			m_arrItem[3].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list4_back);
			m_arrItem[3].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list4_title);
			m_arrItem[3].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list4_name);

			m_arrItem[4].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list5);
			m_arrItem[4].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list5_back);
			m_arrItem[4].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list5_title);
			m_arrItem[4].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list5_name);

			m_arrItem[5].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list6);
			m_arrItem[5].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list6_back);
			m_arrItem[5].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list6_title);
			m_arrItem[5].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list6_name);


			m_arrItem[6].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list7);
			m_arrItem[6].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list7_back);
			m_arrItem[6].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list7_title);
			m_arrItem[6].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list7_name);


			m_arrItem[7].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list8);
			m_arrItem[7].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list8_back);
			m_arrItem[7].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list8_title);
			m_arrItem[7].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list8_name);


			m_arrItem[8].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list9);
			m_arrItem[8].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list9_back);
			m_arrItem[8].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list9_title);
			m_arrItem[8].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list9_name);


			m_arrItem[9].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list10);
			m_arrItem[9].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list10_back);
			m_arrItem[9].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list10_title);
			m_arrItem[9].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list10_name);

			m_arrItem[10].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list11);
			m_arrItem[10].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list11_back);
			m_arrItem[10].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list11_title);
			m_arrItem[10].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list11_name);

			m_arrItem[11].m_llCheck = (LinearLayout)view.findViewById(R.id.my_collect_list12);
			m_arrItem[11].m_llBack = (LinearLayout)view.findViewById(R.id.my_collect_list12_back);
			m_arrItem[11].m_textPingFen = (TextView)view.findViewById(R.id.my_collect_list12_title);
			m_arrItem[11].m_textInfo = (TextView)view.findViewById(R.id.my_collect_list12_name);

			m_btnAll = (TextView)view.findViewById(R.id.my_collect_clear);
			m_btnAll.setText("清空");


			// Every cell starts hidden and is shown only once RefList has data for it.
			for (int nIndex = 0; nIndex < 12; nIndex++) {

				m_arrItem[nIndex].m_llBack.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * One subscribed title; m_strImageUrl is tried first and m_strBaseImageUrl is the fallback,
	 * and m_bmpBack is filled by the cover thread and stays null until then.
	 */
	public class VideoViewData {
		public String m_strID;
		public String m_strName;
		public String m_strPingFen;
		public String m_strImageUrl;
		public String m_strBaseImageUrl;
		public Bitmap m_bmpBack;
	}

	/**
	 * A message-tab header whose focus is shown only as text colour, index 0 white and index 1
	 * yellow.
	 */
	public class MyHintTitle {
		public boolean m_bFocus = false;
		public TextView m_text;
		public int[] m_nFocusColor = new int[2];

		public MyHintTitle() {
			m_nFocusColor[0] = 0xFFFFFFFF;
			m_nFocusColor[1] = 0xFFFFDE00;
		}

		void SetFocus(boolean bFocus) {
			m_bFocus = bFocus;
			if (bFocus) {
				m_text.setTextColor(m_nFocusColor[1]);
			} else {
				m_text.setTextColor(m_nFocusColor[0]);
			}
		}

		/**
		 * Builds a bold, shadowed text view in the unfocused colour with the given padding and
		 * size, and adds it to the parent.
		 */
		public void CreateText(LinearLayout llParent, String strText,
							   int nLeft, int nTop, int nRight, int nBottom, int nSize) {

			m_text = new TextView(llParent.getContext());
			m_text.setTextSize(nSize);
			m_text.setTextColor(m_nFocusColor[0]);
			m_text.getPaint().setFakeBoldText(true);
			m_text.setPadding(nLeft, nTop, nRight, nBottom);
			m_text.setCompoundDrawablePadding(5);
			m_text.setText(strText);
			m_text.setShadowLayer(3, 3, 3, 0x88888888);
			llParent.addView(m_text);
		}
	}

	public class MyHintItemInfo {
		String strTitle="";
		String strTime="";

		MyHintItemInfo() {
		}
	}
	/**
	 * Message panel with three tabs, each backed by its own list that getUserMsg fills, and eight
	 * text rows; m_nMyHintTitleItem is the selected tab and m_nItem the focused entry offset, -1
	 * when only the tab is focused.
	 */
	public class MyHintItem {

		public class MyHintItemData {

			public boolean m_bFocus = false;

			public TextView m_text;
			public TextView m_textTime;
			public LinearLayout m_llView;
		}

		public View m_llParent;

		public List<MyHintItemInfo> m_arrInfoTuiJian=new ArrayList<MyHintItemInfo>();
		public List<MyHintItemInfo> m_arrInfoSys=new ArrayList<MyHintItemInfo>();
		public List<MyHintItemInfo> m_arrInfoChongZhi=new ArrayList<MyHintItemInfo>();

		/**
		 * Creates the title and row objects before binding views to them, because the bindings
		 * write into those objects.
		 */
		public void Create(View v) {
			for (int nIndex = 0; nIndex < 3; nIndex++) {
				m_arrHintTitle[nIndex] = new MyHintTitle();
			}
			for (int nIndex = 0; nIndex < 8; nIndex++) {
				m_arrItemData[nIndex] = new MyHintItemData();
			}


			m_llParent=v;
			m_arrHintTitle[0].m_text = (TextView)v.findViewById(R.id.my_msg_title_tuijian);
			m_arrHintTitle[1].m_text = (TextView)v.findViewById(R.id.my_msg_title_sys);
			m_arrHintTitle[2].m_text = (TextView)v.findViewById(R.id.my_msg_title_chongzhi);

			m_arrItemData[0].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back1);
			m_arrItemData[0].m_text = (TextView)v.findViewById(R.id.my_msg_item1);
			m_arrItemData[0].m_textTime = (TextView)v.findViewById(R.id.my_msg_time1);
			m_arrItemData[1].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back2);
			m_arrItemData[1].m_text = (TextView)v.findViewById(R.id.my_msg_item2);
			m_arrItemData[1].m_textTime = (TextView)v.findViewById(R.id.my_msg_time2);
			m_arrItemData[2].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back3);
			m_arrItemData[2].m_text = (TextView)v.findViewById(R.id.my_msg_item3);
			m_arrItemData[2].m_textTime = (TextView)v.findViewById(R.id.my_msg_time3);
			m_arrItemData[3].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back4);
			m_arrItemData[3].m_text = (TextView)v.findViewById(R.id.my_msg_item4);
			m_arrItemData[3].m_textTime = (TextView)v.findViewById(R.id.my_msg_time4);
			m_arrItemData[4].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back5);
			m_arrItemData[4].m_text = (TextView)v.findViewById(R.id.my_msg_item5);
			m_arrItemData[4].m_textTime = (TextView)v.findViewById(R.id.my_msg_time5);
			m_arrItemData[5].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back6);
			m_arrItemData[5].m_text = (TextView)v.findViewById(R.id.my_msg_item6);
			m_arrItemData[5].m_textTime = (TextView)v.findViewById(R.id.my_msg_time6);
			m_arrItemData[6].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back7);
			m_arrItemData[6].m_text = (TextView)v.findViewById(R.id.my_msg_item7);
			m_arrItemData[6].m_textTime = (TextView)v.findViewById(R.id.my_msg_time7);
			m_arrItemData[7].m_llView = (LinearLayout)v.findViewById(R.id.my_msg_back8);
			m_arrItemData[7].m_text = (TextView)v.findViewById(R.id.my_msg_item8);
			m_arrItemData[7].m_textTime = (TextView)v.findViewById(R.id.my_msg_time8);
		}

		/**
		 * Blanks the eight rows and empties all three lists, so a new fetch appends to empty lists
		 * and does not duplicate entries.
		 */
		public void ClearListData()
		{
			for (int nIndex = 0; nIndex < 8; nIndex++) {
				SetText(nIndex,"","");
			}
			m_arrInfoTuiJian.clear();
			m_arrInfoSys.clear();
			m_arrInfoChongZhi.clear();
		}

		public MyHintItem() {
			m_nFocusColor[0] = 0xFFFFFFFF;
			m_nFocusColor[1] = 0xFFFFDE00;
		}

		public void SetText(int nIndex, String strText, String strTime) {
			m_arrItemData[nIndex].m_text.setText(strText);
			m_arrItemData[nIndex].m_textTime.setText(strTime);
		}

		public void ShowItem(int item, boolean bShow) {
			if (bShow) {
				m_arrItemData[item].m_llView.setVisibility(View.VISIBLE);
			} else {
				m_arrItemData[item].m_llView.setVisibility(View.GONE);
			}
		}

		void SetFocus(int nItem, boolean bFocus) {
			m_arrItemData[nItem].m_bFocus = bFocus;
			if (bFocus) {
				m_arrItemData[nItem].m_text.setTextColor(m_nFocusColor[1]);
				m_arrItemData[nItem].m_textTime.setTextColor(m_nFocusColor[1]);
			} else {
				m_arrItemData[nItem].m_text.setTextColor(m_nFocusColor[0]);
				m_arrItemData[nItem].m_textTime.setTextColor(m_nFocusColor[0]);
			}
		}

		public MyHintTitle[] m_arrHintTitle = new MyHintTitle[3];
		public int m_nInfoItem = -1;
		/**
		 * Shows up to eight entries of tab nIndex, starting at the focused entry, so that entry
		 * always sits in row 0 and the list scrolls one entry per key. With 12 entries and m_nItem
		 * 5, rows 0-6 show entries 5-11 and row 7 is blank.
		 */
		public void ShowMyHintInfoItem(int nIndex)
		{
			// No focused entry (-1) is drawn from the first entry.
			int nDataItem=this.m_nItem;
			if(nDataItem<0)
			{
				nDataItem=0;
			}


			int nCount=0;
			switch (nIndex)
			{
				case 0:
					nCount=m_arrInfoTuiJian.size();
					for(int nItem=0;nItem<8;nItem++)
					{
						if(nDataItem<nCount)
						{
							m_myHintItem.SetText(nItem,m_arrInfoTuiJian.get(nDataItem).strTitle,m_arrInfoTuiJian.get(nDataItem).strTime);
							nDataItem++;
						}
						else
						{
							m_myHintItem.SetText(nItem,"","");
						}
					}
					break;
				case 1:
					nCount=m_arrInfoSys.size();
					for(int nItem=0;nItem<8;nItem++)
					{
						if(nDataItem<nCount)
						{
							m_myHintItem.SetText(nItem,m_arrInfoSys.get(nDataItem).strTitle,m_arrInfoSys.get(nDataItem).strTime);
							nDataItem++;
						}
						else
						{
							m_myHintItem.SetText(nItem,"","");
						}
					}
					break;
				case 2:
					nCount=m_arrInfoChongZhi.size();
					for(int nItem=0;nItem<8;nItem++)
					{
						if(nDataItem<nCount)
						{
							m_myHintItem.SetText(nItem,m_arrInfoChongZhi.get(nDataItem).strTitle,m_arrInfoChongZhi.get(nDataItem).strTime);
							nDataItem++;
						}
						else
						{
							m_myHintItem.SetText(nItem,"","");
						}
					}
					break;
			}

		}
		/**
		 * Handles arrows in the message panel. Entering with sub-focus off resets to tab 0 with no
		 * entry; LEFT and RIGHT change tab within 0-2 and drop the entry; UP and DOWN move the
		 * entry. UP above the first entry returns false so the caller leaves the panel.
		 */
		public boolean moveMyHintFocus(int nKeyCode)
		{
			// changeControlFocus calls this before turning m_bSubFocus on, so the entering DOWN
			// only focuses tab 0, and the next DOWN moves to entry 0.
			if (!m_bSubFocus) {
				m_nMyHintTitleItem = 0;
				m_nItem = -1;
			}

			if (nKeyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				m_nMyHintTitleItem--;
				if(m_nMyHintTitleItem<0)
				{
					m_nMyHintTitleItem=0;
				}
				m_nItem = -1;
			}
			else if (nKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				m_nMyHintTitleItem++;
				if(m_nMyHintTitleItem>2)
				{
					m_nMyHintTitleItem=2;
				}
				m_nItem = -1;
			}
			int nTitleCount = m_arrHintTitle.length;
			for (int nIndex = 0; nIndex < nTitleCount; nIndex++) {
				m_arrHintTitle[nIndex].SetFocus( false);
			}
			if(m_nMyHintTitleItem>=0)
			{
				m_arrHintTitle[m_nMyHintTitleItem].SetFocus(true);
			}
			int nCount=0;
			switch (m_nMyHintTitleItem)
			{
				case 0:
					nCount=m_arrInfoTuiJian.size();
					break;
				case 1:
					nCount=m_arrInfoSys.size();
					break;
				case 2:
					nCount=m_arrInfoChongZhi.size();
					break;
			}

			boolean bFlag = true;
			// DOWN stops at the last entry; on an empty tab nCount is 0, so m_nItem becomes -1 and
			// no row is highlighted.
			if (m_bSubFocus) {
				switch (nKeyCode)
				{
					case KeyEvent.KEYCODE_DPAD_UP:
						m_nItem--;
						if (m_nItem < 0) {
							bFlag = false;
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						m_nItem++;
						if (m_nItem >= nCount) {
							m_nItem = nCount-1;
						}
						break;
				}
			}


			// The tab is redrawn before the highlight, and because drawing puts the focused entry
			// in row 0, only row 0 ever needs the focus colour.
			ShowMyHintInfoItem(m_nMyHintTitleItem);


			for (int nIndex = 0; nIndex < 8; nIndex++) {
				SetFocus(nIndex, false);
			}
			if(m_nItem>=0)
			{
				SetFocus(0, true);
			}
			return bFlag;
		}
		public boolean MoveListText(boolean bFlag)
		{
			return true;
		}
		public int m_nMyHintTitleItem = 0;
		int m_nItem = -1;

		public MyHintItemData[] m_arrItemData = new MyHintItemData[8];
		public int[] m_nFocusColor = new int[2];
	}

	/**
	 * One side button: m_nAspectID holds the view ids reached by UP, DOWN, LEFT and RIGHT in that
	 * slot order, and m_nImageID holds the normal and focused backgrounds.
	 */
	public class ItemFous {
		public boolean m_bFocus;
		public int m_nID;
		public View m_openView;
		/**
		 * An id equal to the button's own id makes that key stay put; DOWN on buttons 7-9 pointing
		 * to itself is what changeControlFocus uses to enter their panels.
		 */
		public int[] m_nAspectID = new int[4];
		public int[] m_nImageID = new int[2];

		public void setFocus(boolean bFocus) {
			LinearLayout llView = (LinearLayout) findViewById(m_nID);
			//setBackgroundResource resets the padding, so it is saved and restored
			int nTop = llView.getPaddingTop();
			int nLeft = llView.getPaddingLeft();
			int nRight = llView.getPaddingRight();
			int nBottom = llView.getPaddingBottom();
			if (bFocus) {
				llView.setBackgroundResource(m_nImageID[1]);
			} else {
				llView.setBackgroundResource(m_nImageID[0]);
			}
			llView.setPadding(nLeft, nTop, nRight, nBottom);
			m_bFocus = bFocus;
		}
	}

	/**
	 * Applies worker-thread results on the main thread; m_context is set right after construction
	 * in onCreate and is used for toasts.
	 */
	public class MyHandler extends Handler
	{
		public Context m_context;
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case m_msgGetShouCangData:

					// arg1 is the server code from getUserData; on 1 the list is swapped for the
					// new one, then covers load, and any other code empties the grid.
					if(msg.arg1==1)
					{
						m_MyCollectViewInfo.m_arrVideoViewData.clear();
						m_MyCollectViewInfo.m_arrVideoViewData.addAll((List<VideoViewData>)msg.obj);
						getListImage();
					}
					else
					{
						m_MyCollectViewInfo.ClearList();
					}
					break;
				// Sent when the cover thread finishes, so the grid is redrawn with whichever
				// bitmaps were loaded.
				case m_msgGetShouCangTuPian:

					m_MyCollectViewInfo.RefList();
					break;
				// On success tab 0 is drawn; any other code shows the message text and closes the
				// activity.
				case m_msgGetMsgData:

					if(msg.arg1==1)
					{
						m_myHintItem.ShowMyHintInfoItem(0);
					}
					else
					{
						CustomerToast.showText(m_context,msg.obj.toString(),0);
						MyActivity.this.finish();						return;
					}
					break;
				case m_msgClearData:

					// After a complete clear the subscriptions are fetched again, so the grid
					// shows what the server now holds.
					if(msg.arg1!=1)
					{
						CustomerToast.showText(m_context,msg.obj.toString(),0);
					}
					else
					{
						getUserData();
						CustomerToast.showText(m_context,"订阅内容已全部清空!",0);
					}
					break;
				case m_msgChangeID:
					break;
				case m_msgChongZhi:
					break;
				case m_nMsgUserLoad:
					// On a loaded user, the id, number and VIP and gold expiry rows are filled,
					// and each expiry row with its label is hidden when its text is empty.
					if (msg.arg1==1){
						TextView textUserInfoId = (TextView) findViewById(R.id.user_info_id);
						textUserInfoId.setText(m_isUserLoad.m_strUserID);
						TextView textUserId = (TextView) findViewById(R.id.user_id);
						textUserId.setText(m_isUserLoad.m_userid);
						//vip有效期
						TextView textVipTime = (TextView) findViewById(R.id.user_info_time);
						TextView tv_vipDefault = (TextView) findViewById(R.id.tv_vipDefault);
						textVipTime.setText(m_isUserLoad.m_strTime);
						if (m_isUserLoad.m_strTime.equals("")){
							textVipTime.setVisibility(View.GONE);
							tv_vipDefault.setVisibility(View.GONE);
						}else{
							textVipTime.setVisibility(View.VISIBLE);
							tv_vipDefault.setVisibility(View.VISIBLE);
						}
						TextView textHgTime = (TextView) findViewById(R.id.user_info_hg_time);
						TextView tv_vipgold = (TextView) findViewById(R.id.tv_vipgold);
						textHgTime.setText(m_isUserLoad.m_strHgTime);
						if (m_isUserLoad.m_strHgTime.equals("")) {
							textHgTime.setVisibility(View.GONE);
							tv_vipgold.setVisibility(View.GONE);
						} else {
							textHgTime.setVisibility(View.VISIBLE);
							tv_vipgold.setVisibility(View.VISIBLE);
						}
						//绑定token
						XGPushManager.bindAccount(m_context,m_isUserLoad.m_strOpenID, new XGIOperateCallback() {
							// Both push-binding callbacks pass their data and error code (0 on
							// success) on to postClientInfo.
							@Override
							public void onSuccess(Object data, int flag) {
								Log.i("TPush","+++ register push sucess. flag"+flag);
								postClientInfo(data,0);
							}
							@Override
							public void onFail(Object data, int errCode, String msg) {
								postClientInfo(data,errCode);
							}
						});
						// Messages and subscriptions are fetched only after a user has loaded,
						// because both requests carry the open id and session id.
						getUserMsg();
						getUserData();
					}
					else
					{
						// A failed user load shows the reason and opens the login screen again.
						CustomerToast.showText(m_context,msg.obj.toString(),0);
						showUserLoadView();
					}
					break;
				// A failure to get the system settings closes the activity.
				case m_nMsgGetSysInfo:
					if (msg.arg1!=1)
					{
						CustomerToast.showText(m_context,msg.obj.toString(),0);
						MyActivity.this.finish();
					}
					break;
			}
		}

	}

	/**
	 * Inflates without attaching, then adds the view to the shared bottom container; the four
	 * Create methods all add to that container, and ShowOrHideUserInfoView keeps only one visible.
	 */
	public void CreateVIPView() {
		m_vipView = new VipView();
		LinearLayout llView = (LinearLayout) findViewById(R.id.user_info_bottom);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mv = inflater.inflate(R.layout.item_my_vip, llView, false);
		m_vipView.CreateView(mv);
		llView.addView(mv);
	}

	public class VipView {
		public View m_llParent;

		public void CreateView(View viewParent) {
			m_llParent=viewParent;

		}

	}
	public void CreateMyCollect() {
		m_MyCollectViewInfo = new VideoViewInfo();
		LinearLayout llView = (LinearLayout) findViewById(R.id.user_info_bottom);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mv = inflater.inflate(R.layout.item_my_collect, llView, false);
		m_MyCollectViewInfo.CreateViewInfo(mv);
		llView.addView(mv);
	}

	public void CreateMyHint() {
		m_myHintItem = new MyHintItem();
		LinearLayout llView = (LinearLayout) findViewById(R.id.user_info_bottom);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mv = inflater.inflate(R.layout.item_my_msg, llView, false);
		m_myHintItem.Create(mv);
		llView.addView(mv);
	}

	//获取版本信息
	public String getVersionName()
	{
		// If the package cannot be found, the name stays "1.0".
		PackageManager packageManager = getPackageManager();
		String strVerName="1.0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			strVerName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return strVerName;
	}

	/**
	 * Compares display version strings, set only by the update callback, so it acts only after
	 * that check has finished and found a different string.
	 */
	public void ShowUpdateView()
	{
		if(m_strVer!=null&&m_strVerNew!=null&&!m_strVer.equals(m_strVerNew))
			UpdateManager.checkUpdateInfo(MyActivity.this,2);
	}

	/**
	 * Builds the update panel with the current version and a checking note, and keeps the update
	 * button hidden until the server reports a newer version code.
	 */
	public void CreateUpdate() {
		m_layoutUpdate = new LinearLayout(MyActivity.this);

		LinearLayout llView = (LinearLayout) findViewById(R.id.user_info_bottom);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		m_layoutUpdate = inflater.inflate(R.layout.item_my_update, llView, false);

		llView.addView(m_layoutUpdate);
		m_textUpdateVer = (TextView)m_layoutUpdate.findViewById(R.id.my_update_ver);
		m_textUpdateVer.setText("当前版本：" + getVersionName());
		m_textUpdateNewVer = (TextView)m_layoutUpdate.findViewById(R.id.my_update_ver_new);
		m_textUpdateNewVer.setText("正在检测...");
		m_btnUpdate = (TextView)m_layoutUpdate.findViewById(R.id.my_update_ok);
		m_btnUpdate.setText("更新");

		m_btnUpdate.setVisibility(View.GONE);
		// The callback sets both version strings used by ShowUpdateView. The button appears only
		// when the server's integer "version" is above the local version code, while "showver" is
		// just the text shown. Any JSON failure is shown as up to date.
		new UpdateManager(MyActivity.this, 0, new UpdateManager.OnCheckUpListener() {
			@Override
			public void doGetServerVersion(JSONObject serverVer) {
				m_strVerNew = "";
				m_strVer = getVersionName();
				int nLocalVer = Common.getVersionCode(MyActivity.this);
				try {
					m_strVerNew = serverVer.getString("showver");
					int nNewVer =serverVer.getInt("version");
					if (m_strVerNew == null) {
						m_textUpdateNewVer.setText("当前为最新版本！！！");
					}
					if (nNewVer > nLocalVer) {
						m_textUpdateNewVer.setText("发现新版本：" + m_strVerNew);
						m_btnUpdate.setVisibility(View.VISIBLE);
					} else {
						m_textUpdateNewVer.setText("当前为最新版本！！！");
					}

				} catch (Exception e) {
					m_textUpdateNewVer.setText("当前为最新版本！！！");
					m_btnUpdate.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * All four panels must exist before ShowOrHideUserInfoView runs below, because it hides each
	 * of them.
	 */
	public void initView() {
		CreateVIPView();

		CreateMyCollect();
		CreateMyHint();
		CreateUpdate();
		for (int nIndex = 0; nIndex < 10; nIndex++) {
			m_itemEle[nIndex] = new ItemFous();
		}
		// Slot order is up, down, left, right. From search, DOWN leads to change-user and RIGHT to
		// record, while UP and LEFT point to search itself, so those keys do nothing.
		m_itemEle[0].m_nID = R.id.btn_search;
		m_itemEle[0].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[0].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[0].m_nAspectID[2] = R.id.btn_search;
		m_itemEle[0].m_nAspectID[3] = R.id.btn_record;
		m_itemEle[0].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[0].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[1].m_nID = R.id.btn_record;
		m_itemEle[1].m_nAspectID[0] = R.id.btn_record;
		m_itemEle[1].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[1].m_nAspectID[2] = R.id.btn_search;
		m_itemEle[1].m_nAspectID[3] = R.id.btn_my;
		m_itemEle[1].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[1].m_nImageID[1] = R.drawable.btn_selectbg;


		m_itemEle[2].m_nID = R.id.btn_my;
		m_itemEle[2].m_nAspectID[0] = R.id.btn_my;
		m_itemEle[2].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[2].m_nAspectID[2] = R.id.btn_record;
		m_itemEle[2].m_nAspectID[3] = R.id.btn_vip;
		m_itemEle[2].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[2].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[3].m_nID = R.id.btn_vip;
		m_itemEle[3].m_nAspectID[0] = R.id.btn_my;
		m_itemEle[3].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[3].m_nAspectID[2] = R.id.btn_my;
		m_itemEle[3].m_nAspectID[3] = R.id.btn_vip;
		m_itemEle[3].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[3].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[4].m_nID = R.id.btn_change_user;
		m_itemEle[4].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[4].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[4].m_nAspectID[2] = R.id.btn_change_user;
		m_itemEle[4].m_nAspectID[3] = R.id.btn_cdk_chongzhi;
		m_itemEle[4].m_nImageID[0] = R.drawable.btn_change_id;
		m_itemEle[4].m_nImageID[1] = R.drawable.btn_change_id_select;

		m_itemEle[5].m_nID = R.id.btn_cdk_chongzhi;
		m_itemEle[5].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[5].m_nAspectID[1] = R.id.btn_cdk_chongzhi;
		m_itemEle[5].m_nAspectID[2] = R.id.btn_change_user;
		m_itemEle[5].m_nAspectID[3] = R.id.btn_user_info_my_vip;
		m_itemEle[5].m_nImageID[0] = R.drawable.btn_change_id;
		m_itemEle[5].m_nImageID[1] = R.drawable.btn_change_id_select;

		// Button 6 is set up and focused before entries 7-9 are filled in; this works because
		// setFocus uses only entry 6 and the panel switch does not read m_itemEle.
		m_itemEle[6].m_nID = R.id.btn_user_info_my_vip;
		m_itemEle[6].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[6].m_nAspectID[1] = R.id.btn_user_info_my_vip;
		m_itemEle[6].m_nAspectID[2] = R.id.btn_cdk_chongzhi;
		m_itemEle[6].m_nAspectID[3] = R.id.btn_user_info_my_collect;
		m_itemEle[6].m_nImageID[0] = R.drawable.btn_weixin_l;
		m_itemEle[6].m_nImageID[1] = R.drawable.btn_weixin_s;

		// The VIP button starts focused and its panel starts visible, so getNowControlFocusItem
		// returns 6 from the first key press.
		m_itemEle[6].setFocus(true);
		ShowOrHideUserInfoView(6);

		m_itemEle[7].m_nID = R.id.btn_user_info_my_collect;
		m_itemEle[7].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[7].m_nAspectID[1] = R.id.btn_user_info_my_collect;
		m_itemEle[7].m_nAspectID[2] = R.id.btn_user_info_my_vip;
		m_itemEle[7].m_nAspectID[3] = R.id.bt_user_info_my_hint;
		m_itemEle[7].m_nImageID[0] = R.drawable.btn_my_collect_l;
		m_itemEle[7].m_nImageID[1] = R.drawable.btn_my_collect_s;

		m_itemEle[8].m_nID = R.id.bt_user_info_my_hint;
		m_itemEle[8].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[8].m_nAspectID[1] = R.id.bt_user_info_my_hint;
		m_itemEle[8].m_nAspectID[2] = R.id.btn_user_info_my_collect;
		m_itemEle[8].m_nAspectID[3] = R.id.btn_user_info_update;
		m_itemEle[8].m_nImageID[0] = R.drawable.btn_my_hint_l;
		m_itemEle[8].m_nImageID[1] = R.drawable.btn_my_hint_s;

		m_itemEle[9].m_nID = R.id.btn_user_info_update;
		m_itemEle[9].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[9].m_nAspectID[1] = R.id.btn_user_info_update;
		m_itemEle[9].m_nAspectID[2] = R.id.bt_user_info_my_hint;
		m_itemEle[9].m_nAspectID[3] = R.id.btn_user_info_update;
		m_itemEle[9].m_nImageID[0] = R.drawable.btn_update_l;
		m_itemEle[9].m_nImageID[1] = R.drawable.btn_update_s;
	}

	/**
	 * Showing the user-info area ends sub-focus; hiding it gives the panel in nTag room to take
	 * over. Tags 6-8 get a fill-parent layout, and any other tag keeps its size.
	 */
	public void ShowUserInfoView(boolean bShow, int nTag) {

		LinearLayout llView = (LinearLayout) findViewById(R.id.user_info_view_id);
		LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		if(bShow)
		{
			llView.setVisibility(View.VISIBLE);
			m_bSubFocus=false;
		}
		else
		{
			llView.setVisibility(View.GONE);

		}

		// Only the VIP, subscription and message panels are resized; the update panel keeps its
		// inflated size.
		if(nTag==6)
		{
			m_vipView.m_llParent.setLayoutParams(layout);
		}
		else if(nTag==7)
		{
			m_MyCollectViewInfo.m_llParent.setLayoutParams(layout);
		}
		else if(nTag==8)
		{
			m_myHintItem.m_llParent.setLayoutParams(layout);
		}

		TextView v = (TextView) findViewById(R.id.user_info_id);
		v.setFocusable(true);  //这两个属性必须选项，否则，焦点什么的，很难实现。
		v.requestFocus();
	}

	/**
	 * Handles clicks on four buttons. The record button opens SpecialActivity here, while Enter on
	 * the same button (index 1) opens HistoryActivity.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_search:
				Intent searchIntent = new Intent(MyActivity.this, SearchActivity.class);
				startActivity(searchIntent);
				break;
			case R.id.btn_record:
				Intent specialIntent = new Intent(MyActivity.this, SpecialActivity.class);
				startActivity(specialIntent);
				break;
			case R.id.btn_change_user:
				showUserLoadView();
				break;
			case R.id.btn_cdk_chongzhi:
				showCdkChongZhiView();
				break;
		}

	}

	/**
	 * Every arrow key is used here and never passed on. Center and Enter return the result of
	 * changeControlFocus, and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Inside a panel, BACK returns to the button row and shows the user-info area
				// again; only otherwise does it close the activity.
				if (m_bSubFocus) {

					int nNowItem = getNowControlFocusItem();
					if (nNowItem >= 0) {
						ShowUserInfoView(true,nNowItem);
						return true;
					}
				}
				finish();
			}
			break;
			case KeyEvent.KEYCODE_DPAD_UP:
			{
				changeControlFocus(KeyEvent.KEYCODE_DPAD_UP);
			}
			break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				changeControlFocus(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				changeControlFocus(KeyEvent.KEYCODE_DPAD_LEFT);
			}
			break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				changeControlFocus(KeyEvent.KEYCODE_DPAD_RIGHT);
			}
			break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return changeControlFocus(KeyEvent.KEYCODE_DPAD_CENTER);
			default:
				return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * Returns the first focused button or -1; changeControlFocus clears one flag as it sets
	 * another, so at most one is set.
	 */
	public int getNowControlFocusItem()
	{
		for (int nIndex = 0; nIndex < 10; nIndex++) {
			if (m_itemEle[nIndex].m_bFocus) {
				return nIndex;
			}
		}
		return -1;
	}
	/**
	 * Turns the key into a neighbour slot and finds the button with that view id. It returns -1
	 * for non-arrow keys, for no focused button, or when no entry has that id. The ids in the
	 * table are distinct, so at most one entry matches.
	 */
	public int getNextControlItem(int nNowItem,int nKeyCode)
	{
		int nItem = -1;
		int nCheckItem=-1;
		switch (nKeyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
				nCheckItem = 0;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				nCheckItem = 1;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				nCheckItem = 2;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				nCheckItem = 3;
				break;
		}
		if (nNowItem >= 0 && nCheckItem >= 0 ) {
			int nNextID = m_itemEle[nNowItem].m_nAspectID[nCheckItem];
			if (nNextID >= 0) {
				for (int nIndex = 0; nIndex < 10; nIndex++) {
					if (m_itemEle[nIndex].m_nID == nNextID) {
						nItem = nIndex;
					}
				}
			}
		}
		return nItem;
	}
	/**
	 * Enter acts on the focused button; while m_bSubFocus is true arrows go to the panel;
	 * otherwise arrows move between buttons. It always returns true, so onKeyDown treats these
	 * keys as handled.
	 */
	public boolean changeControlFocus(int nKeyChange)
	{
		if (nKeyChange == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			int nNowItem = getNowControlFocusItem();

			switch (nNowItem)
			{
				case 0:
					Intent searchIntent = new Intent(MyActivity.this, SearchActivity.class);
					startActivity(searchIntent);
					break;
				case 1:
					Intent historyIntent = new Intent(MyActivity.this, HistoryActivity.class);
					startActivity(historyIntent);
					break;
				case 3:
					try {
						// Pays with the pid of the first "ka" entry in the system settings; a
						// missing key or an empty array is caught and logged, and no pay screen
						// opens.
						JSONArray jList = Common.getInstance().getSysCon().getJSONArray("ka");
						Intent payIntent = new Intent();
						payIntent.setClass(MyActivity.this, PayActivity.class);
						payIntent.putExtra("pid",jList.getJSONObject(0).getString("pid"));
						startActivityForResult(payIntent,300);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					showUserLoadView();
					break;
				case 5:
					showCdkChongZhiView();
					break;
				case 7:
					// Enter on the subscription button does nothing while the list is empty,
					// because OnCheckItem would index an empty list.
					if (m_MyCollectViewInfo.m_arrVideoViewData.size() == 0)
					{
						return true;
					}
					m_MyCollectViewInfo.OnCheckItem();
					break;
				case 9:
					ShowUpdateView();
					break;

			}
		}
		else if (m_bSubFocus)
		{
			// Only panels 7 and 8 take arrows; a false result from either means focus left the
			// panel, so the user-info area is shown again and sub-focus ends.
			int nNowItem=getNowControlFocusItem();

			switch (nNowItem)
			{
				case 7:

					if(!m_MyCollectViewInfo.SetCheckItem(nKeyChange))
					{
						ShowUserInfoView(true,nNowItem);
					}
					break;
				case 8:
					if(!m_myHintItem.moveMyHintFocus(nKeyChange))
					{
						ShowUserInfoView(true,nNowItem);
					}

					break;

			}
		}
		else
		{
			// Moving between buttons: LEFT and RIGHT also switch the panel shown to the target's;
			// a target outside 6-9, or -1, hides all four panels.
			int nNowItem=getNowControlFocusItem();
			int nNextItem=getNextControlItem(nNowItem,nKeyChange);
			if(nKeyChange==KeyEvent.KEYCODE_DPAD_LEFT||nKeyChange==KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				ShowOrHideUserInfoView(nNextItem);
			}
			// DOWN on a button whose DOWN neighbour is itself enters its panel: 7 enters the grid
			// unless it is empty, 8 the message list, and 9 runs the update check.
			if ((nNowItem==nNextItem)&&(nKeyChange==KeyEvent.KEYCODE_DPAD_DOWN))
			{

				switch (nNowItem)
				{
					case 7:
					{
						if (m_MyCollectViewInfo.m_arrVideoViewData.size() == 0)
						{
							return true;
						}
						// Sub-focus is turned on before the first grid move, whereas the message
						// panel below is moved before it, so moveMyHintFocus resets to tab 0.
						m_bSubFocus=true;
						ShowUserInfoView(false,7);
						m_MyCollectViewInfo.SetCheckItem(nKeyChange);

					}
					break;
					case 8:
					{
						ShowUserInfoView(false,8);
						m_myHintItem.moveMyHintFocus(nKeyChange);
						m_bSubFocus=true;
					}
					break;
					case 9:
					{
						ShowUpdateView();
					}
					break;
				}
			}
			//若当前控件id与移动后的id不相同，进行效果切换
			if (nNextItem!=-1&&nNowItem!=nNextItem)
			{
				m_itemEle[nNowItem].setFocus(false);
				m_itemEle[nNextItem].setFocus(true);
			}
		}
		return true;
	}
	/**
	 * Hides all four panels and then shows the one for button 6-9; any other index leaves them all
	 * hidden.
	 */
	public void ShowOrHideUserInfoView(int nToItem){
		TextView v = (TextView) findViewById(R.id.user_info_id);
		v.setFocusable(true);  //这两个属性必须选项，否则，焦点什么的，很难实现。
		v.requestFocus();
		m_vipView.m_llParent.setVisibility(View.GONE);
		m_MyCollectViewInfo.m_llParent.setVisibility(View.GONE);
		m_myHintItem.m_llParent.setVisibility(View.GONE);
		m_layoutUpdate.setVisibility(View.GONE);
		switch(nToItem){
			case 6:
				m_vipView.m_llParent.setVisibility(View.VISIBLE);
				break;

			case 7:
				m_MyCollectViewInfo.m_llParent.setVisibility(View.VISIBLE);
				break;
			case 8:
				m_myHintItem.m_llParent.setVisibility(View.VISIBLE);
				break;
			case 9:
				m_layoutUpdate.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * The login and code screens share request code 1, so onActivityResult tells their answers
	 * apart only by the "backString" extra.
	 */
	public void showUserLoadView(){
		Intent changeIntent = new Intent(this, UserLoadActivity.class);
		startActivityForResult(changeIntent,1);
	}
	public void showCdkChongZhiView(){
		Intent changeIntent = new Intent(this, CdkChongZhiActivity.class);
		startActivityForResult(changeIntent,1);
	}
	@Override
	protected void onResume() {
		super.onResume();

		TextView v = (TextView) findViewById(R.id.user_info_id);
		v.setFocusable(true);  //这两个属性必须选项，否则，焦点什么的，很难实现。
		v.requestFocus();
	}

	/**
	 * Reports the push binding: brand, model and MAC are URL-encoded and the token is added as
	 * data.toString(). Any failure, including null data, is caught and logged, and the request is
	 * sent through getHttpJsonString.
	 */
	public void postClientInfo(Object data,int code){
		try {
			String strUrl = "http://sg.example/IFS/DataImport/ClientInfo.aspx?brand=" +
					URLEncoder.encode(Build.BRAND,"utf-8") + "&model=" +
					URLEncoder.encode(Build.MODEL,"utf-8") + "&token=" +
					data.toString() + "&sources=" + Common._app_channel + "&mac=" +
					URLEncoder.encode(Common.getMacAddress(),"utf-8") + "&err=" +code;
			getHttpJsonString(strUrl,true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Focus is parked on the user-id text first; the result then either closes the activity,
	 * returns early, or falls through to fetch the user data again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		TextView v = (TextView) findViewById(R.id.user_info_id);
		v.setFocusable(true);  //这两个属性必须选项，否则，焦点什么的，很难实现。
		v.requestFocus();

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK){
			//获取intent里面的bundle对象
			Bundle bundle=data.getExtras();
			bundle.getInt("back");
			bundle.getString("Out_trade_no").isEmpty();
		}else if(requestCode==1){

			// A screen closed with no result intent leaves the page as it is, without fetching
			// again.
			if (data == null)
			{
				return;
			}
			String strRet=data.getStringExtra("backString");
			if(strRet!=null)
			{
				// indexOf(...)==0 is a prefix test. "user_load_end" closes the page when no valid
				// user id exists (null, empty, or holding the failure text) and otherwise returns
				// without fetching; "user_load_err" always closes it.
				if(strRet.indexOf("user_load_end")==0)
				{
					if(m_isUserLoad.m_strUserID==null||m_isUserLoad.m_strUserID.isEmpty()||m_isUserLoad.m_strUserID.indexOf("获取失败")>=0)
					{
						finish();
					}
					return;
				}
				else if(strRet.indexOf("user_load_ok")==0)
				{

				}
				else if(strRet.indexOf("user_load_err")==0)
				{
					finish();
					return;
				}
			}

		}
		// Reached for "user_load_ok", any other or missing string, and other request codes such as
		// the pay screen's 300, so the user info is fetched again.
		m_isUserLoad.LinkServerGetUserData();
	}


	/**
	 * The lists are cleared on the main thread before the worker starts, so the worker appends the
	 * "ts", "sys" and "pay" arrays to empty lists and then posts the result code.
	 */
	public void getUserMsg()
	{
		m_myHintItem.ClearListData();
		new Thread()
		{
			@Override
			public void run()
			{
				try{
					String url="http://sg.example/IFS/DataGet/PushMsg.ashx?uid="+m_isUserLoad.m_strOpenID+"&sid="+m_isUserLoad.m_strSessionID;
					JSONObject data=Common.getInstance().getHttpJson(url);
					int nCode=data.getInt("code");
					// "data" is read before the code check, so a reply without a data object goes
					// to the catch path, which makes the handler close the page.
					JSONObject jData=data.getJSONObject("data");
					if(nCode==1)
					{
						JSONArray ts = jData.getJSONArray("ts");
						for(int nIndex=0;nIndex< ts.length();nIndex++)
						{
							MyHintItemInfo info=new MyHintItemInfo();
							String strInfo=ts.getJSONObject(nIndex).getString("msgInfo");
							info.strTitle=strInfo;
							strInfo=ts.getJSONObject(nIndex).getString("lDate");
							// Keeps only the text before the first 'T', so YYYY-MM-DDThh:mm
							// becomes YYYY-MM-DD; a value without 'T' gives substring(0, -1),
							// which throws and ends on the failure path.
							strInfo=strInfo.substring(0,strInfo.indexOf("T"));
							info.strTime=strInfo;
							m_myHintItem.m_arrInfoTuiJian.add(info);
						}

						ts = jData.getJSONArray("sys");
						for(int nIndex=0;nIndex< ts.length();nIndex++)
						{
							MyHintItemInfo info=new MyHintItemInfo();
							String strInfo=ts.getJSONObject(nIndex).getString("msgInfo");
							info.strTitle=strInfo;
							strInfo=ts.getJSONObject(nIndex).getString("lDate");
							strInfo=strInfo.substring(0,strInfo.indexOf("T"));
							info.strTime=strInfo;
							m_myHintItem.m_arrInfoSys.add(info);
						}

						ts = jData.getJSONArray("pay");
						for(int nIndex=0;nIndex< ts.length();nIndex++)
						{
							MyHintItemInfo info=new MyHintItemInfo();
							String strInfo=ts.getJSONObject(nIndex).getString("caption");
							info.strTitle=strInfo;
							strInfo=ts.getJSONObject(nIndex).getString("cdate");
							strInfo=strInfo.substring(0,strInfo.indexOf("T"));
							info.strTime=strInfo;
							m_myHintItem.m_arrInfoChongZhi.add(info);
						}
					}
					// arg1 carries the server code, and the handler counts only 1 as success.
					Message msg = Message.obtain();
					msg.what =m_msgGetMsgData;
					msg.obj="ok";
					msg.arg1=nCode;
					m_handler.sendMessage(msg);
				}catch(Exception e)
				{
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = m_msgGetMsgData;
					msg.obj=e.toString();
					msg.arg1=0;
					m_handler.sendMessage(msg);
				}
			}
		}.start();

	}
	/**
	 * Redraws the current page at once with the bitmaps already held, then a worker downloads the
	 * missing covers of the up to 12 visible items and posts a code so the handler redraws again.
	 */
	public void getListImage()
	{
		m_MyCollectViewInfo.RefList();


		new Thread()
		{
			@Override
			public void run()
			{
				try{
					int nCount=m_MyCollectViewInfo.m_arrVideoViewData.size();
					int nLoadItem=0;
					Bitmap bmpTmp=null;
					// The page is read once when the thread starts, so it loads covers for the
					// page that was shown at that moment.
					int nStartItem=m_MyCollectViewInfo.m_nPage*6;
					int nItem=0;
					for(nLoadItem=0;nLoadItem<12;nLoadItem++)
					{
						nItem=nLoadItem+nStartItem;
						if(nItem<nCount)
						{
							// A bitmap already loaded is kept, so pages scrolled back to are not
							// downloaded again; the base URL is tried only when the first URL
							// gives no image.
							if(m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_bmpBack==null)
							{
								bmpTmp=loadBitmap(m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_strImageUrl);
								if(bmpTmp==null)/*加载失败，使用基础图片地址*/
								{
									bmpTmp=loadBitmap(m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_strBaseImageUrl);
								}
								m_MyCollectViewInfo.m_arrVideoViewData.get(nItem).m_bmpBack=bmpTmp;
							}
						}
						else
						{
							break;
						}
					}
					Message msg = Message.obtain();
					msg.what = m_msgGetShouCangTuPian;
					msg.arg1=1;
					m_handler.sendMessage(msg);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}}.start();
	}

	/**
	 * Sends one request per subscribed item carrying its id. The first non-1 code stops the loop
	 * and posts the server's "data" text as the error; an exception posts a fixed failure text;
	 * and if every request succeeds, success is posted.
	 */
	public void ClearUserData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try{

					for(int nDataIndex=0;nDataIndex<m_MyCollectViewInfo.m_arrVideoViewData.size();nDataIndex++)
					{
						// The URL is rebuilt for each item so that only one "v" parameter is sent
						// each time.
						String url="http://sg.example/IFS/DataGet/CusRss.ashx?uid="+m_isUserLoad.m_strOpenID+"&sid="+m_isUserLoad.m_strSessionID;

						url=url+"&v="+m_MyCollectViewInfo.m_arrVideoViewData.get(nDataIndex).m_strID;

						JSONObject data=Common.getInstance().getHttpJson(url);

						int nCode=data.getInt("code");

						if(nCode!=1)
						{
							Message msg = Message.obtain();
							msg.what = m_msgClearData;
							msg.obj=data.getString("data");
							msg.arg1=nCode;
							m_handler.sendMessage(msg);
							return;
						}
					}
					Message msg = Message.obtain();
					msg.what = m_msgClearData;
					msg.arg1=1;
					m_handler.sendMessage(msg);
				}catch(Exception e)
				{
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = m_msgClearData;
					msg.obj="清空失败!";
					msg.arg1=0;
					m_handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Fetches the subscription list and posts it with the server code in arg1; for a code other
	 * than 1 the posted list is empty, and on an exception no list is attached, which the
	 * handler's failure branch does not read.
	 */
	public void getUserData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try{
					String url="http://sg.example/IFS/DataGet/CusRss.ashx?uid="+m_isUserLoad.m_strOpenID+"&sid="+m_isUserLoad.m_strSessionID;
					JSONObject data=Common.getInstance().getHttpJson(url);

					List<VideoViewData> arrData=new ArrayList<>();
					int nCode=data.getInt("code");
					if(nCode==1)
					{
						JSONArray jArrVideo=data.getJSONArray("data");

						for(int nIndex=0;nIndex< jArrVideo.length();nIndex++)
						{
							VideoViewData videoData=new VideoViewData();
							JSONObject jItem=jArrVideo.getJSONObject(nIndex);
							videoData.m_strID=jItem.getString("tvid");
							videoData.m_strName=jItem.getString("name");
							videoData.m_strPingFen=jItem.getString("pingfen");
							videoData.m_strBaseImageUrl=jItem.getString("picbase");
							// The first URL is the image base plus the "piclocal" path, and
							// "picbase" is used as the fallback URL as it stands.
							videoData.m_strImageUrl= Common._url_img+jItem.getString("piclocal");
							videoData.m_bmpBack=null;
							arrData.add(videoData);
						}
					}
					// The list is built off the main thread and handed over whole in msg.obj, so
					// the shown list is replaced in one step by the handler.
					Message msg = Message.obtain();
					msg.what = m_msgGetShouCangData;
					msg.obj=arrData;
					msg.arg1=nCode;
					m_handler.sendMessage(msg);
				}catch(Exception e)
				{
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = m_msgGetShouCangData;
					msg.arg1=0;
					m_handler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Downloads and decodes one image on the calling thread, so it is called only from the cover
	 * worker. It returns null on a malformed URL, an I/O error, or data that BitmapFactory cannot
	 * decode.
	 */
	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
