/*
 * Entry activity of a live wallpaper app, which chooses what to open from meta-data on its own
 * activity entry. An ad ID, title and package prefix are read first. If an ad ID is present, a
 * menu dialog offers "set wallpaper" and "settings" and shows a banner. If it is absent, the
 * activity opens settings when this app's wallpaper is already active, otherwise the wallpaper
 * preview. Setting the wallpaper falls through a chain: the direct preview (Jelly Bean and later),
 * the livepicker list activity, the system chooser, and finally a failure alert. Whether the
 * wallpaper is active is always judged by comparing the active wallpaper's package with this app's
 * package.
 */
package jp.galrimex.lwlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

public class MainView extends Activity {
	/**
	 * Class-name prefix for the MyWallpaperSetting and MyWallpaperService classes inside this
	 * app's package.
	 */
	private String PackageName;
	private String Title;
	private Dialog MainMenu;
	/**
	 * A non-null Sid selects the menu dialog and its banner. If the activity info or its meta-data
	 * cannot be read, Sid stays "" and the dialog still opens; only a missing AD_ID key makes it
	 * null.
	 */
	private String Sid;
	
	String Text_jp = 
		"この機種ではライブ壁紙一覧が表示出来ませんでした。\n\n"+
		"お手数ですが\n\n"+
		"[ホーム] > [メニュー] > [壁紙] > [ライブ壁紙]\n\n"+
		"から手動で選択してください。\n";
	
	String Text_en = 
		"In this model could not list the Live wallpaper.\n\n"+
		"Sorry, please select the manual.\n\n" +
		"[Home]> [Menu]> [Wallpaper]> [Live wallpaper]";

	/*
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Sid = "";
		Title = "";
		PackageName = "";
		try {
			//Activityのメタデータから情報を読みだす
			PackageManager pm = getPackageManager();
			// GET_META_DATA is needed, or metaData comes back null.
			ActivityInfo activity = pm.getActivityInfo(this.getComponentName(),PackageManager.GET_META_DATA);
			if ( activity != null  && activity.metaData != null){
				Sid = activity.metaData.getString("AD_ID");
				Title = activity.metaData.getString("TITLE");
				PackageName = activity.metaData.getString("PACKAGE_NAME");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Requested before any content exists, as the window feature API requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if( Sid != null ){
			OpenDialog();
		}
		else if( IsExec() ) {
			OpenSettings();//「設定」メニューから起動
		}
		else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
			OpenSetWallpaper();
		}
		else {
			OpenDialog();
		}
	}

	/**
	 * True only when the active wallpaper is a live wallpaper from this package; getWallpaperInfo
	 * is null for a static wallpaper.
	 */
	boolean IsExec(){
		WallpaperManager wm = (WallpaperManager)getSystemService(WALLPAPER_SERVICE);
		return (wm != null && wm.getWallpaperInfo() != null && 
				wm.getWallpaperInfo().getPackageName() != null  && 
				wm.getWallpaperInfo().getPackageName().equals(getPackageName()));		
	}

	/**
	 * Same check as IsExec.
	 */
	boolean IsRunning(){
		WallpaperManager wm = (WallpaperManager)getSystemService(WALLPAPER_SERVICE);
		return (wm != null && wm.getWallpaperInfo() != null && 
				wm.getWallpaperInfo().getPackageName() != null  && 
				wm.getWallpaperInfo().getPackageName().equals(getPackageName()));		
	}
	
	void Message(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Centred horizontally and offset 100 pixels down from the top.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 100);
		toast.show();
	}
		
	/*
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when the preview started by OpenSetWallpaper returns. Grey 0xffa0a0a0 marks the
		// entry that does not apply now: "set wallpaper" is grey once it is active, and "settings"
		// is grey while it is not. Without a menu there is nothing to refresh, so the activity
		// ends.
		if( MainMenu != null ){
			TextView textview;
			textview = (TextView)MainMenu.findViewById(R.id.text0);
			textview.setTextColor( (IsExec() ? 0xffa0a0a0 : 0xff000000) );

			textview = (TextView)MainMenu.findViewById(R.id.text1);
			textview.setTextColor( (!IsExec() ? 0xffa0a0a0 : 0xff000000) );
		}
		else {
			finish();
		}
	}
	
	void OpenDialog(){
		//ダイアログ構築
		MainMenu=new Dialog(this);
		// The layout must contain views text0, text1 and ad, which are looked up below.
		MainMenu.setContentView(R.layout.dialog);//ダイアログに表示するレイアウトを設定
		MainMenu.setTitle(Title);
		MainMenu.show();
		
		// Cancelling the menu finishes the activity, which has no content of its own to fall back
		// to.
		MainMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
				finish();
		    }
		});
		
		TextView textview = (TextView)MainMenu.findViewById(R.id.text0);
		textview.setText(getString(R.string.set_wallpaper));
		// The grey entry stays clickable; the click shows an error message instead of opening the
		// preview.
		if( IsExec() ){
			textview.setTextColor(0xffa0a0a0);
		}
		textview.setClickable(true);
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( IsExec() ){
					Message(getString(R.string.error_set_wallpaper));
				}
				else {
					OpenSetWallpaper();
				}
			}
		});

		textview = (TextView)MainMenu.findViewById(R.id.text1);
		textview.setText(getString(R.string.setting));
		if( !IsExec() ){
			textview.setTextColor(0xffa0a0a0);
		}
		textview.setClickable(true);
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OpenSettings itself falls back to the wallpaper preview when this wallpaper is
				// not active.
				OpenSettings();
			}
		});

		// When the dialog is reached through the last branch of onCreate, Sid is null and no
		// banner is added.
		if( Sid != null ){
			LinearLayout linearLayout = (LinearLayout)MainMenu.findViewById(R.id.ad); 
			OpenAd(this, linearLayout, Sid,0);
		}
	}


	/*
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void OpenSettings(){
		WallpaperManager wm = (WallpaperManager)getSystemService(WALLPAPER_SERVICE);
		if( wm != null && wm.getWallpaperInfo() != null && 
			wm.getWallpaperInfo().getPackageName() != null  && 
			wm.getWallpaperInfo().getPackageName().equals(getPackageName())){
			Intent intent = new Intent(); 
			// The settings class is named from the meta-data prefix, e.g. prefix "a.b" gives
			// "a.b.MyWallpaperSetting" in this app's package; finishing afterwards keeps this
			// launcher out of the back stack.
			intent.setClassName(getPackageName(),PackageName + ".MyWallpaperSetting");
			startActivity(intent); 
			finish();			
		}
		else {
			OpenSetWallpaper();
		}
	}

	void OpenSetWallpaper(){
		// The direct preview of this app's service exists only from Jelly Bean. It is started for
		// a result so that onActivityResult can refresh the menu; any failure drops through to the
		// chooser chain.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			try {
		        Intent intent = new Intent();
		        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
		                new ComponentName(this
		                        .getPackageName(), PackageName + ".MyWallpaperService")); 
		        startActivityForResult(intent, 0);
		        return;
			}catch(Exception e) {
			}
		}
		OpenLiveWallpaperChooser();
	}

	/*
	 * 広告バナーを表示する (width が 0 なら幅いっぱい)
	 */
	public static void OpenAd(Activity context, LinearLayout linearLayout, String sid, int width) {
		// A width of 0 gives a full-width banner; any other value is a width in pixels.
		AdView adView = new AdView(context, AdSize.BANNER, sid);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		adView.setLayoutParams(new LinearLayout.LayoutParams(
				width == 0 ? LinearLayout.LayoutParams.FILL_PARENT : width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(adView);
	}

	/*
	 * ライプ壁紙の選択画面を開く
	 */
	public void OpenLiveWallpaperChooser(){
		// Locked to portrait while the picker is opened.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Short-circuit order: the system chooser is tried only if the list activity could not be
		// started. Either success shows a toast naming Title and ends this activity.
		if( OpenLiveWallPaperList() || OpenLiveWallPaperChoser() ){
			String str;
			// Only an exact ja_JP locale gets Japanese; plain "ja" without a country gets the
			// English text.
			if (Locale.getDefault().equals(Locale.JAPAN) ){
				str = "リストから  \""+Title+"\" を選択してください。";
			}
			else {
				str = "Choose \""+Title+"\" in the list.";
			}
			Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 100);
			toast.show();
			finish();
		}
		else {
			OpenFaild();
		}
	}
	
	boolean OpenLiveWallPaperList(){
		boolean r = false;
		try {
			String clsName = "com.android.wallpaper.livepicker.LiveWallpaperListActivity";
		    Intent intent = new Intent(Intent.ACTION_MAIN);
		    // The package is cut at the last dot, giving "com.android.wallpaper.livepicker" for
		    // this class name.
		    int idx = clsName.lastIndexOf('.');
		    String pkgName = clsName.substring(0, idx);
		    intent.setClassName(pkgName, clsName);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		    r = true;
		}
		catch (ActivityNotFoundException e) {
		}
		// False only when no activity matched; the caller then tries the chooser.
		return r;
	}

	boolean OpenLiveWallPaperChoser(){
		boolean r = false;
		try {
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
			r = true;
		}
		catch (ActivityNotFoundException e) {
		}
		return r;
	}

	void OpenFaild() {
		// Last resort when no picker opened. The alert tells the user the manual path, and its
		// single button finishes the activity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String ok;

		alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
				
		alertDialogBuilder.setTitle("open faild");
		if (Locale.getDefault().equals(Locale.JAPAN) ){
			alertDialogBuilder.setMessage(Text_jp);
			ok = "キャンセル";
		}
		else {
			alertDialogBuilder.setMessage(Text_en);
			ok = "Cancel";
		}
		alertDialogBuilder.setNegativeButton(ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		alertDialogBuilder.setCancelable(false);//戻るキーでのキャンセルは無効
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
