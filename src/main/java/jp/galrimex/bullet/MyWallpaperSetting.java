/*
 * Builds the wallpaper settings screen and keeps it in step with the shared preferences the
 * wallpaper engine listens to. onCreate loads one of two layouts. If the package name ends in
 * "free", most entries open a purchase dialog, the mode list does too once the trial has ended,
 * and an ad is shown; otherwise the image and gradation entries start a file manager or color
 * picker activity. Their results come back through onActivityResult and are stored as preferences,
 * and the change listener reacts to those writes by refreshing icons and switching the background
 * list. Lifecycle callbacks write VisibilityChanged for the engine.
 */
package jp.galrimex.bullet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.galrimex.lwlib.IconPreferenceScreen;
import jp.galrimex.lwlib.MainView;

/**
 * Shared Preferences Settings Classes
 * 
 * PreferenceActivity codes
 */
public class MyWallpaperSetting extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the file
	 * manager result apart from the two color picker results.
	 */
	private static final int ACTION_GRADATION0 = 1;
	private static final int ACTION_GRADATION1 = 2;
	private static final int ACTION_SELECT_IMAGE = 3;

	boolean IsFreeVersion() {

		return getPackageName().endsWith("free");
	}
	
	/**
	 * Replaces the click behaviour of the entry with this key by the purchase dialog; a key the
	 * loaded layout lacks is skipped.
	 */
	void OpenPurchase(String key) {
		//クリック時にパーチェス画面を開くように設定
		Preference pref = getPreferenceScreen().findPreference(key);

		if (pref != null) {
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					OpenPurchase();
					// For the two list keys, any list dialog opened by the click is closed so only
					// the purchase dialog remains.
					if (preference.getKey().equals("bg_mode") || preference.getKey().equals("mode")) {
						// 開いたリストのダイアログを閉じる
						Dialog dialog = ((ListPreference)preference).getDialog();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					return true;
				}
			});
			//ウィジットのレイアウトを解除
			getPreferenceScreen().findPreference(key).setWidgetLayoutResource(0);
		}
	}

	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//リソースのセットを行う。
		setContentView(R.layout.preference);


		//SharedPreferencesの内容変更を検知するためのリスナーを登録
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		//アイコンを変更するものをここで指定
		String icon_key[] = new String[] {
			"gradation0",
			"gradation1",
		};
		
		// Built once and attached only in the paid branch, to the two gradation entries.
		PreferenceClickListener click = new PreferenceClickListener();

		
		// Free build: the listed keys always open the purchase dialog, while mode stays usable
		// until the engine's trial check has written trial_end.
		if(IsFreeVersion()){
			addPreferencesFromResource(R.xml.setting_free);  
		
			//常にオープンパーチェスを呼び出すべきものをここで並べる。
			String key[] = new String[] {
					"element_count",
					"element_scale",
					"element_speed",
					"bg_mode",
					"gradation0",
					"gradation1",
					"image_path",
					"element_blur"
			};
			
			//上記のキーにパーチェス動作を設定する
			for (int i=0; i < key.length; i++) {
					OpenPurchase(key[i]);
			}
				
			
			//終了処理
			if (getPreferenceManager().getSharedPreferences().getBoolean("trial_end", false)) {
				//free版の終了処理
				OpenPurchase("mode");
			}
			
			//アイコンを変える設定
			for (int i=0; i < icon_key.length; i++) {
				// Icons still show the stored colors, with 0 used if a gradation key was never
				// written.
				int color = getPreferenceManager().getSharedPreferences().getInt(icon_key[i],0);
				SetIcon(icon_key[i], color);				
			}
			
			OpenAd();			
		}
		else {
			// Paid build: image_path opens the file manager and borrows the widget layout of the
			// mode entry, and the gradation entries open the color picker through the shared click
			// listener.
			addPreferencesFromResource(R.xml.setting);
			
			//クリックリスナーの設定
			getPreferenceScreen().findPreference("image_path").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					OpenFileManager();
					return true;
				}
			});
			//ウィジットのレイアウトを設定
			int layout = getPreferenceScreen().findPreference("mode").getWidgetLayoutResource();
			getPreferenceScreen().findPreference("image_path").setWidgetLayoutResource(layout);
			
			for (int i=0; i < icon_key.length; i++) {
				//クリックリスナー設定
				getPreferenceScreen().findPreference(icon_key[i]).setOnPreferenceClickListener(click);
				//アイコン設定
				int color = getPreferenceManager().getSharedPreferences().getInt(icon_key[i],0);
				SetIcon(icon_key[i], color);
			}
			
			//サマリー表示のみの設定
			SetListPreferenceSummary("mode");
		}
		// Runs in both builds; SetListPreferenceSummary skips a key the layout lacks.
		SetListPreferenceSummary("bg_mode");
	}

	
	/**
	 * パーチェス画面の表示
	 */
	void OpenPurchase() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setIcon(R.drawable.thumbnail);
		alertDialogBuilder.setTitle(R.string.purchase_title);
		alertDialogBuilder.setMessage(R.string.purchase);

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.menu_cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// The positive button starts an ACTION_VIEW intent on a market details URI for the paid
		// package; cancel only closes the dialog.
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.menu_purchase),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//アンドロイドマーケットをオープン
				Uri uri = Uri.parse("market://details?id=" + "jp.galrimex.bullet_paid");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
	}

	
	/**
	 * 広告の表示
	 */
	void OpenAd() {
		//リニアレイアウトをリソースIDから取り出す。
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.layout);
			
		// AD_IDをとり出す
		PackageManager myPackageManager = getApplicationContext().getPackageManager(); 
		ActivityInfo myActInfo;
		try {
			// The ad id is read from the AD_ID meta-data of this activity's manifest entry;
			// without meta-data, or if the activity cannot be found, no ad is opened.
			myActInfo = myPackageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			if (myActInfo != null) {
				if (myActInfo.metaData != null) {
					String msg = myActInfo.metaData.getString("AD_ID");

					MainView.OpenAd(this, linearlayout, msg,0);
				}			
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}


	 protected void SetListPreferenceSummary(String key) {

	        // preferencesの値をとりだす。
	        ListPreference list = (ListPreference)getPreferenceScreen().findPreference(key);
	        
	        if (list != null) {

	        	SetSummary(list);
	        	// The change listener keeps the summary in step with later choices.
	        	list.setOnPreferenceChangeListener(defalutSummaryListener);

	        }
	    }


	    public void SetVisibilityChanged(boolean flag) {

	        // Removing the key before writing it makes every call count as a change, so the
	        // engine's listener fires even when the flag is the same as before.
	        getPreferenceManager().getSharedPreferences().edit().remove("VisibilityChanged").commit();
	        getPreferenceManager().getSharedPreferences().edit().putBoolean("VisibilityChanged", flag).commit();
	    }
	    

	    /**
	     * The engine treats the flag as its visibility: true while this screen is resumed, false
	     * once it pauses, and back to true on stop and destroy.
	     */
	    public void onResume() {
	        super.onResume();
	        SetVisibilityChanged(true);
	    }

	    public void onPause() {
	        super.onPause();
	        SetVisibilityChanged(false);
	    }



	protected void onDestroy() {

		super.onDestroy();

		// release listner
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// The listener is unregistered first, so this last write reaches the engine but not this
		// activity.
		SetVisibilityChanged(true);
	}


	public void onStop() {

		super.onStop();

		SetVisibilityChanged(true); 
	}



	void SetBgColor(SharedPreferences pref,String mode) {

		// Writes mode into the bg_color list only when it differs from the stored value.
		if (! pref.getString("bg_color","").equals(mode)) {
			ListPreference list = (ListPreference)getPreferenceScreen().findPreference("bg_color");
		    	list.setValue(mode);
		}
	}
	
	//ファイルマネージャーの起動
	void OpenFileManager() {

		Intent intent = new Intent();
		// Starts the file manager activity inside this package; its result arrives in
		// onActivityResult under ACTION_SELECT_IMAGE.
		intent.setClassName(getPackageName(),"jp.galrimex.lwlib.FileManager");
		startActivityForResult(intent, ACTION_SELECT_IMAGE);
	}
	
	
	/**
	 * BG_MODE_GRADATION means gradation and any other value means image. The early return keeps
	 * image_scroll when an image is chosen: BG_MODE_IMAGE with "image_scroll" stored returns at
	 * once. Otherwise setValue writes bg_mode, which fires both preference listeners again.
	 */
	void SetBgMode(SharedPreferences pref,int mode) {

		String mode_str = pref.getString("bg_mode","");
		
		// if no change
		if ((mode == MyWallpaperService.BG_MODE_GRADATION && mode_str.equals("gradation")) ||
			(mode == MyWallpaperService.BG_MODE_IMAGE && (mode_str.equals("image") || mode_str.equals("image_scroll")))) {
			return;
		}
		
		ListPreference list = (ListPreference)getPreferenceScreen().findPreference("bg_mode");
		if (mode == MyWallpaperService.BG_MODE_GRADATION) {
			list.setValue("gradation");
		} else {
			list.setValue("image");
		}

	    SetSummary(list);

	}



	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
	    
		if (key != null) {
			// Choosing image or image_scroll with no stored path opens the file manager at once,
			// so the image background has a file to show.
			if (key.equals("bg_mode")) {
				String mode = pref.getString("bg_mode", "");
				if ((mode.equals("image") || mode.equals("image_scroll")) &&
					pref.getString("image_path", "").length() == 0) {
					//ファイルマネージャーの起動
					OpenFileManager();
				}
			}
			
		    // A newly stored path switches the list to image; the bg_mode write this causes finds
		    // a non-empty path, so the file manager is not opened again.
		    if (key.equals("image_path")) {
		    	SetBgMode(pref,MyWallpaperService.BG_MODE_IMAGE);
		    }
		    
			if (key.equals("gradation0")) {
				// Refreshes the icon and switches the list to gradation; the 0xFFFFFF fallback
				// applies only if the key was removed.
				int color = pref.getInt("gradation0", 0xFFFFFF);
				SetIcon("gradation0",color);
			    SetBgMode(pref,MyWallpaperService.BG_MODE_GRADATION);
		    }

		    if (key.equals("gradation1")) {
			    	int color = pref.getInt("gradation1", 0xFFFFFF);
			    	SetIcon("gradation1",color);
			    	SetBgMode(pref,MyWallpaperService.BG_MODE_GRADATION);
		    }
		  }
   }
	
	public void onActivityResult(int requestCode,int resultCode, Intent intent) {

		// Cancelled or failed results are ignored, so the stored preferences stay as they were.
		if (resultCode == RESULT_OK) {

			Bundle bundle = intent.getExtras();
			
		    switch(requestCode) {
		    case ACTION_SELECT_IMAGE:
		    		//イメージあり(FileManagerからのresult)
		    	    if (bundle != null) {
		    	    	// Storing the path fires onSharedPreferenceChanged, which switches the
		    	    	// background list to image.
		    	    	getPreferenceManager().getSharedPreferences().edit()
		    	    	.putString("image_path",bundle.getString("Path")).commit();
		    	    }
		    	break;
		    case ACTION_GRADATION0:
		    case ACTION_GRADATION1:
		    	    //色チェンジあり(ColorPickerDialogからのresultだけ検出)
		    	    int color = 0;
		    	    if (bundle != null) {
		    	    	// Exchanges the low and high color bytes and drops the top byte, the same
		    	    	// conversion OpenColorPickerDialog applies before sending, so the two undo
		    	    	// each other: 0xFF112233 becomes 0x00332211.
		    	    	color = bundle.getInt("SelectedColor");
		    	    	
		    	    	//色変換
		    	        int r = (color >> 16) & 0xFF;
		    	        int g = (color >> 8) & 0xFF;
		    	        int b = color & 0xFF;
		    	        color = (b << 16) | (g << 8) | r;
		    	        
		    	    	//preferenceの書き換え
		    	    	if (requestCode == ACTION_GRADATION0) {
		    	    		// The commit also fires onSharedPreferenceChanged, which sets the icon
		    	    		// again and switches the list to gradation.
		    	    		getPreferenceManager().getSharedPreferences().edit()
		    	    		.putInt("gradation0", color).commit();
		    	    		
	    	    			//アイコン色チェンジ
						    SetIcon("gradation0",color);
		    	    	}else{
		    	    		getPreferenceManager().getSharedPreferences().edit()
		    	    		.putInt("gradation1", color).commit();
		    	    		
	    	    			//アイコン色チェンジ
						    SetIcon("gradation1",color);
		    	    	}
		    	    }
		    	    
		    	break;
		    }
		}
	}

	//カラーピッカーダイアログのOPEN
	public boolean OpenColorPickerDialog(String key,int requestCode) {

		//カラーデータをパッケージ外に渡してダイアログを開く
		int color = getPreferenceManager().getSharedPreferences().getInt(key,0);
		
		//色反転の必要があり
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // This swap is its own inverse: a stored 0x00332211 is sent as 0x112233, and a picker
        // result of 0x112233 is stored back as 0x00332211.
        color = (b << 16) | (g << 8) | r;
        
		//カラーダイアログを開く
    		Intent intent = new Intent();
		intent.setClassName(getPackageName(),"jp.galrimex.lwlib.ColorPickerDialog");
		intent.putExtra("SelectedColor", color);
		
	    startActivityForResult(intent,requestCode);
	     
	    // Returning true marks the click as handled.
	    return true;
	}

    /**
     * Reads the stream into memory in 1024-byte chunks until read returns 0 or -1, closing the
     * stream on both the normal and the failure path; any exception is rethrown after the cleanup.
     */
    public static byte[] file2data(InputStream fin) throws Exception {

        byte[] buffer = new byte[1024];
        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();
            int size = 0;
            while (true) {
                size = fin.read(buffer);
                if (size <= 0) {
                    fin.close();
                    out.close();
                    return(out.toByteArray());
                }
                out.write(buffer,0,size);
            }
        }
        catch (Exception e) {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception ignore) {
            }
            throw e;
        }
    }

	    
	//アイコンのカラーチェンジ処理
	public void SetIcon(String key,int color) {

        // Loads the icon resource, overwrites the bytes at offsets 54 to 57 with bits 16-23, 8-15
        // and 0-7 of color and then a zero, and decodes the result; for 0x00332211 the bytes
        // become 0x33, 0x22, 0x11, 0.
        try {
            //バイナリで画像データを読み込む
            // 1.画像リソースを取得する
            InputStream is = this.getResources().openRawResource(R.drawable.color_icon);
            //画像データを取得する
            byte[] buff = file2data(is);
            //色データをセットする
            byte b1 = (byte)((color >> 16) & 0xFF);
            byte g1 = (byte)((color >> 8) & 0xFF);
            byte r1 = (byte)(color & 0xFF);

            buff[54] = b1;
            buff[55] = g1;
            buff[56] = r1;
            buff[57] = 0;			//ABGR の A

            //ビットマップに変換
            Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);

            //ドロアブルに変換
            Drawable drawable = new BitmapDrawable(bitmap);
            //プリファレンスアイコンにセットする
            PreferenceScreen screen = getPreferenceScreen();
            // Any failure, such as a failed read or a key that is not an IconPreferenceScreen, is
            // swallowed and leaves the old icon.
            IconPreferenceScreen preference = (IconPreferenceScreen)screen.findPreference(key);
            preference.setIcon(drawable);
        }
        catch(Exception e) {
        	//do ignore
        }
	}

    
	void SetSummary(ListPreference list) {
		// カレントインデックスからラベル名を取り出してサマリーを再設定
		int listId = list.findIndexOfValue(list.getValue());
		CharSequence[] entries = list.getEntries();
		list.setSummary(entries[listId]);
	}


	//プリファレンスが押されたときの処理
	public class PreferenceClickListener implements Preference.OnPreferenceClickListener {
		
		public boolean onPreferenceClick(Preference pref) {
			// In the free build every click opens the purchase dialog; in the paid build the two
			// gradation keys open the color picker and any other key is reported as handled
			// without action.
			boolean ret = true;
			
			//有料版の起動か無料版の起動かチェック
			if (IsFreeVersion()) {
				//Pro版のパーチェス画面を開く
				OpenPurchase();
			} else {
				//有料版の操作処理
				if (pref.getKey().equals("gradation0")) {
					//色選択アクティベーション
					ret = OpenColorPickerDialog("gradation0", ACTION_GRADATION0);
				} else if (pref.getKey().equals("gradation1")) {
					//色選択アクティベーション
					ret = OpenColorPickerDialog("gradation1", ACTION_GRADATION1);
				}
			}
			return ret;
		}
	}	
		
	Preference.OnPreferenceChangeListener defalutSummaryListener = new Preference.OnPreferenceChangeListener() {
		 //プリファレンスが変更された時のイベントリスナー
	    public boolean onPreferenceChange(Preference pref, Object newValue) {
	        // リストビューが変更された際のイベント処理
	        // （サマリーに、ListPreferenceのタイトルだけでなく、Entriesのタイトルが表示されるようにする）

	        ListPreference listpref = (ListPreference)pref;
	        // onPreferenceChange runs before the new value is stored, so the index comes from
	        // newValue rather than getValue; returning true lets the change be saved.
	        int listId = listpref.findIndexOfValue((String)newValue);
	        CharSequence[] entries = listpref.getEntries();
	        pref.setSummary(entries[listId]);
	        
	        return true;
	    }
	};
}
