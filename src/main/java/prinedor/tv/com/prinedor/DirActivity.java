/*
 * Storage chooser for remote-control navigation. Devices from PPeasyService.getAllExternalDevices
 * fill a horizontal row, and a second row holds a seed-path toggle and a clear-cache button.
 * FocusHelper tracks focus as (x, y) grid positions: dispatchKeyEvent turns D-pad keys into grid
 * moves, and getView maps positions back to views. Clicking a device saves its path through
 * SaveCfgHand. A receiver for media mount and unmount events rebuilds the list; it is registered
 * on the application context in onCreate and unregistered in onDestroy.
 */
package prinedor.tv.com.prinedor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import prinedor.tv.com.prinedor.VideoPlay.ExtDeviceInfo;
import prinedor.tv.com.prinedor.VideoPlay.PPeasyService;
import prinedor.tv.com.prinedor.View.CustomerRelativeLayout;
import prinedor.tv.com.prinedor.View.CustomerTextView;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.FocusHelper;
import prinedor.tv.com.prinedor.common.SettingsHelper;
import prinedor.tv.com.prinedor.inf.FocusHelperInterface;
import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

public class DirActivity extends BaseActivity implements FocusHelperInterface {
	private LinearLayout _ll_list;
	private HorizontalScrollView _sv_list;
	private CustomerTextView _ctv_zzlocal;
	private CustomerRelativeLayout _crl_clear;
	/**
	 * Row indices used as the y coordinate in FocusHelper: device list is row 0, buttons are row
	 * 1; DPAD_DOWN uses _focus_clear as the last row.
	 */
	public static final int _focus_list = 0;
	public static final int _focus_clear = 1;

	private TextView _tv_tip;
	/**
	 * Built at field initialisation with both rows; loadList later resizes row 0 to the device
	 * count.
	 */
	FocusHelper _fh = new FocusHelper(new int[] { _focus_list, _focus_clear },
			this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dir);
		initView();
		initData();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// The "file" data scheme is needed for the filter to match media mount intents, which
		// carry a file URI.
		intentFilter.addDataScheme("file");
		intentFilter.setPriority(1000);

		// Registered on the application context, so it must be unregistered from that same
		// context, as onDestroy does.
		getApplicationContext().registerReceiver(_usbDiskReceiver, intentFilter);
	}

	public void initView() {
		_ctv_zzlocal = (CustomerTextView) findViewById(R.id.ctv_zzlocal);
		_ll_list = (LinearLayout) findViewById(R.id.ll_list);
		_sv_list = (HorizontalScrollView) findViewById(R.id.sv_list);
		_crl_clear = (CustomerRelativeLayout) findViewById(R.id.crl_clear);
		
		_tv_tip=(TextView)findViewById(R.id.tv_tip);
		
		_ctv_zzlocal.setOnClickListener(new View.OnClickListener() {

			// 在本机缓存与外接存储之间切换种子路径
			@Override
			public void onClick(View v) {
				SettingsHelper sh = new SettingsHelper(DirActivity.this);
				String tip = "";
				// Toggles settings slot 6. If it is missing or _sv1 is empty, _sv1 becomes the
				// cache directory path with a trailing slash; otherwise it is reset to "".
				// Example: the first click stores "<cacheDir>/", and a second click stores "".
				SettingsHelper.Settings s = sh.getValue(6);

				if (s == null || TextUtils.isEmpty(s._sv1)) {
					s = sh.getNewSettings(6);
					s._sv1 = getCacheDir().toString() + "/";
					tip = "已设置种子路径为本机缓存";
				} else {
					s._sv1 = "";
					tip = "已设置种子路径为外接存储";
				}

					// Saved in both branches, so each click persists the new state.
					sh.setValue(s);

				toast(tip);
			}
		});
		_ctv_zzlocal.setOnSelectInterface(new OnTextViewSelectInterface() {
			
			@Override
			public void OnUnSelect(View view) {
			}
			
			@Override
			public void OnSelect(View view) {
			}
			
			@Override
			public void OnUnFocus(View view) {
				view.clearAnimation();
			}
			
			@Override
			public void OnFocus(View view) {
				
				// Uses the shared scale animation from Common on focus; OnUnFocus clears it.
				view.startAnimation(Common.getInstance().getSa());
				
			}
		});
		_crl_clear.setOnSelectInterface(new OnTextViewSelectInterface() {

			@Override
			public void OnUnSelect(View view) {
			}
			
			@Override
			public void OnSelect(View view) {
			}
			
			@Override
			public void OnUnFocus(View view) {
				view.clearAnimation();
				view.findViewById(R.id.iv_btn_focus).setVisibility(View.GONE);
			}
			
			@Override
			public void OnFocus(View view) {
				view.findViewById(R.id.iv_btn_focus).setVisibility(View.VISIBLE);
				view.startAnimation(Common.getInstance().getSa());
			}
		});
		_crl_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is rebuilt after clearing so the device sizes are read again.
				PPeasyService.ClearCache();
				toast(getResources().getString(R.string.clearfinish));
				loadList();
			}
		});
	}

	public void initData() {
		loadList();
	}
	public void clearSelect() {
		// Hides the selection mark on every device item so that, after OnSelect, only one item
		// shows it.
		for (int i = 0; i < _ll_list.getChildCount(); i++) {
			View v = _ll_list.getChildAt(i);
			v.findViewById(R.id.iv_select)
					.setVisibility(View.GONE);
		}
	}

	public void loadList() {
		// The list is rebuilt from scratch on each call, and the focus map's row 0 is resized to
		// the new device count before items are added.
		_ll_list.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final List<ExtDeviceInfo> list = PPeasyService.getAllExternalDevices();
		_fh.refreshMap(list.size(), _focus_list);
		for (int i = 0; i < list.size(); i++) {
			// A device whose name contains "无写入权限" (no write permission) makes the tip visible,
			// showing the cache directory.
			if(list.get(i).Name.indexOf("无写入权限")>-1){
				_tv_tip.setText(String.format(getResources().getString(R.string.dir_tip), PPeasyService._dir_cache));
				_tv_tip.setVisibility(View.VISIBLE);
			}
			// Copied into a final local so the listeners below can capture this item's position.
			final int index = i;
			CustomerRelativeLayout v = (CustomerRelativeLayout) inflater
					.inflate(R.layout.item_dir, _ll_list, false);
			v.setFocusable(true);
			TextView tv_used = (TextView) v.findViewById(R.id.tv_used);
			TextView tv_all = (TextView) v.findViewById(R.id.tv_all);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_used.setText(String.format(
					getResources().getString(R.string.nameused),
					list.get(i).CanSize));
			tv_all.setText(String.format(
					getResources().getString(R.string.nameall),
					list.get(i).AllSize));
			tv_name.setText(list.get(i).Name);

			v.setOnSelectInterface(new OnTextViewSelectInterface() {
				
				@Override
				public void OnUnSelect(View view) {
				}
				
				@Override
				public void OnSelect(View view) {
					clearSelect();
					view.findViewById(R.id.iv_select).setVisibility(View.VISIBLE);
				}
				
				@Override
				public void OnUnFocus(View view) {

					view.clearAnimation();
					view.findViewById(R.id.iv_focus).setVisibility(View.GONE);
				}
				
				@Override
				public void OnFocus(View view) {
					view.startAnimation(Common.getInstance().getSa());
					view.findViewById(R.id.iv_focus).setVisibility(View.VISIBLE);
					// The first item scrolls the row back to its start; any other item scrolls so
					// that its left edge is at the row's start.
					if(index==0){
						_sv_list.smoothScrollTo(0, 0);
					}else{
						_sv_list.smoothScrollTo(view.getLeft(), 0);
					}
				}
			});
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					((OnSelectFireInterface)v).fireSelect();
				        
						// Stores the chosen device's path as the cache location, then confirms
						// with a toast.
						PPeasyService.SaveCfgHand(list.get(index).Path);	
						//list 存储目录	
						toast(getResources().getString(R.string.cachereset));	

				}
			});
			_ll_list.addView(v);
			// The device flagged IsDefault is preselected while the list is built.
			if (list.get(i).IsDefault)
				((OnSelectFireInterface) v).fireSelect();
		}
		// After each rebuild, focus goes to the first device, grid position (0, 0).
		_fh.nextFocus(0, _focus_list);
	}

	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are handled here; key-up events and unlisted keys go to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int curRow;
			FocusHelper.FocusObj curObj = _fh.getCurIndex();
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Enter and D-pad centre click the focused view, if any.
				View v = (View) _fh.getCurView();
				if (v != null)
					v.performClick();
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				curRow = curObj.getX() - 1;
				// Left stops at x = 0; the key is still consumed.
				if (curRow < 0)
					return true;
				_fh.nextFocus(curRow, curObj.getY());
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				curRow = curObj.getX() + 1;
				// Right is refused only when the new x is greater than getRowCount for the current
				// row.
				if (curRow > _fh.getRowCount(curObj.getY()))
					return true;
				_fh.nextFocus(curRow, curObj.getY());
				return true;

			case KeyEvent.KEYCODE_DPAD_UP:
				curRow = curObj.getY() - 1;
				if (curRow < 0)
					return true;

				// Moving up or down changes y and takes the target x from _fh.getViewRow for the
				// new row.
				_fh.nextFocus(_fh.getViewRow(curRow), curRow);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				curRow = curObj.getY() + 1;
				// Down is blocked below row _focus_clear (1), the last row.
				if (curRow > _focus_clear)
					return true;

				_fh.nextFocus(_fh.getViewRow(curRow), curRow);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public OnSelectFireInterface getView(int x, int y) {

		// Row 0 returns the x-th device view. In row 1, x = 0 returns the seed toggle and any
		// other x returns the clear button. Other rows return null.
		switch (y) {
		case _focus_list:
			return (OnSelectFireInterface)_ll_list.getChildAt(x);
		case _focus_clear:
			
			return x == 0 ? _ctv_zzlocal : _crl_clear;
		}
		return null;
	}

	@Override
	public FocusHelper getFh() {		
		return _fh;
	}


	/**
	 * USB 广播器
	 */
	//接收广播器
	private USBDiskReceiver _usbDiskReceiver = new USBDiskReceiver();

	//USB设备数据接收器
	public class USBDiskReceiver extends BroadcastReceiver {

		public SharedPreferences cacheSp;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Events with an empty path are ignored; mount and unmount both rebuild the device
			// list.
			String p = intent.getData().getPath();
			if (!TextUtils.isEmpty(p)) {
				if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {

					// 卸载
					loadList();
				}

				if(Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

					// 插上
					loadList();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate on the application context.
		getApplicationContext().unregisterReceiver(_usbDiskReceiver);
	}

}
