/*
 * An Activity that lets the user pick an image file from device storage and returns its path to
 * the caller as a result. In folder state a background thread recursively scans primary external
 * storage and mounted removable volumes for folders that hold images, and shows one grid cell per
 * folder, drawn from that folder's newest image. In image state the grid lists one directory's
 * subfolders and images. Grid thumbnails are queued by the adapter in LoadList, decoded by a
 * long-running loader thread, and handed to a main-thread Handler that shows them and stores them
 * in a static ring-buffer cache. The last browsed directory is kept in shared preferences and
 * reopened on the next launch.
 */
package jp.galrimex.lwlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class FileManager extends Activity implements View.OnClickListener ,
													AdapterView.OnItemClickListener{

	/**
	 * Type codes stored in FILE_PARAM.Type; DataComparator puts FOLDER_UP ahead of everything and
	 * otherwise sorts lower codes first, so folders come before images.
	 */
	static final int	FILE_TYPE_FOLDER		=0;
	static final int	FILE_TYPE_FOLDER_UP		=1;
	static final int	FILE_TYPE_IMAGE			=2;
	
	/**
	 * Pixels taken off each column's share of the screen width to give ImageWidth, the edge of
	 * each square thumbnail.
	 */
	static final int IMAGE_SPACING						=20;
	
	/**
	 * Message codes for ImageSearchHandler: the first restarts the search, the second installs a
	 * fresh adapter and closes the progress dialog.
	 */
	static final int SEARCH_HANDLER_CRATE_THREAD		=0;
	static final int SEARCH_HANDLER_END_SEARCH			=1;
	
	static final int SEARCH_MODE_ALL_IMAGE				=0;
	static final int SEARCH_MODE_IMAGE_FOLDER			=1;
	static final int SEARCH_MODE_ALL_FOLDER				=2;
	
	/**
	 * State sets whether the toolbar is shown and what the back key does: in STATE_IMAGE the
	 * toolbar is visible and back returns to the folder search.
	 */
	static final int STATE_FOLDER	=0;
	static final int STATE_IMAGE	=1;
	
	private GridView gridView;
	/**
	 * Taken from the launching intent and returned unchanged in the result intent.
	 */
	private String RequestCode = null;
	/**
	 * The list the grid shows; the adapter reads it on every call. It is set by CreateFileList on
	 * the UI thread or by ExecSearch on the search thread, and is null while a search runs, which
	 * keeps the loader thread idle.
	 */
	private ArrayList<FILE_PARAM> FileList=null;
	private ArrayList<FILE_PARAM> SearchFileList=null;
	/**
	 * Static, so it outlives this activity; once built, later searches reuse it without rescanning
	 * or showing the progress dialog.
	 */
	private static ArrayList<IMAGE_FOLDER> ImageFolderList=null;
	private ProgressDialog progressDialog = null;
	private int State;
	private int ImageWidth;
	/**
	 * Polled by the recursive scanners so they return early; set by the dialog's cancel button and
	 * cleared at the start of each search.
	 */
	private static Boolean CancelSearch =false;
	
	static final int CACHE_COUNT_MAX=200;
	/**
	 * Budget of 10 MiB for cached thumbnails; onCreate divides it by the bytes of one ARGB
	 * thumbnail to get CacheCount.
	 */
	static final int CACHE_SIZE=(1024*1024*10);
	/**
	 * Static ring buffer shared by every instance: CacheCount is the number of slots in use and
	 * CacheIndex is the next slot to overwrite.
	 */
	static Thumbnail[] Cache	= new FileManager.Thumbnail[CACHE_COUNT_MAX];
	static int CacheCount=0;
	static	int	 CacheIndex=0;

	/**
	 * The adapter appends requests on the UI thread and the loader thread removes them from the
	 * head; getView locks the list while it scans it.
	 */
	private List<LOAD_PARAM> LoadList = Collections.synchronizedList(new ArrayList<LOAD_PARAM>());
	boolean EndThread = false;
	/**
	 * LoadingImageView is the view the loader is decoding for; the LoadImage fields hold a
	 * finished result until the handler takes it, and a non-null LoadImageView makes the loader
	 * wait; frameBitmap is the placeholder shown while a load is pending.
	 */
	ImageView LoadingImageView = null;
	ImageView LoadImageView = null;
	String LoadImagePath;
	Bitmap LoadImageBitmap;
	Bitmap LoadingImageBitmap;
	Bitmap frameBitmap;

	/**
	 * A folder that directly contains images; ImagePath and ImageDate describe its newest image by
	 * lastModified.
	 */
	class IMAGE_FOLDER{
		String	Path;
		String	ImagePath;
		long	ImageDate;
	}

	/**
	 * One grid cell; for folder cells made from the search, Path is the newest image file, so the
	 * loader can decode it and CreateFileList turns it back into its directory.
	 */
	class FILE_PARAM{
		String	Path;
		String	Name;
		int		Index;
		int		Type;
		long	Date;
		void SetParam(String path,String name,int index,int type,long date){
			Path	=path;
			Name	=name;
			Index	=index;
			Type	=type;
			Date	=date;
		}
	}



	/**
	 * A pending thumbnail request pairing a file path with the view that should receive it.
	 */
	class LOAD_PARAM{
		String	Path;
		ImageView imageView;
		LOAD_PARAM(String path,ImageView image){
			Path		=path;
			imageView	=image;
		}
	}
	
	class Thumbnail{
		public String path;
		public boolean valid=false;
		public Bitmap bitmap;
		void Clear(){
			valid=false;
			bitmap=null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		RequestCode = intent.getStringExtra("request_code");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image);
		
		gridView = (GridView) findViewById(R.id.grid_view);
		int ImageColumn=3;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, a 1080-pixel-wide screen gives 1080/3 - 20 = 340.
		ImageWidth = (metrics.widthPixels/ImageColumn)-IMAGE_SPACING;
		
		// With ImageWidth 340: 10485760 / (340*340*4 = 462400) = 22 slots; the 200 cap only
		// applies once ImageWidth is about 114 or less.
		CacheCount = CACHE_SIZE/(ImageWidth*ImageWidth*4);
		if(CacheCount>CACHE_COUNT_MAX)
			CacheCount=CACHE_COUNT_MAX;

		gridView.setNumColumns(ImageColumn);
		gridView.setOnItemClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);

		// The loader is started before any list exists and idles until FileList is non-null.
		CreateLoadImageThread();
	
		// A saved path opens that directory straight away; with none, the folder search runs.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if(pref.contains("image_manager_path")){
			CreateFileList(pref.getString("image_manager_path", ""));
		}else
			CreateSearchThread();
		
	}

	@Override
	protected void onDestroy(){
		// ends the image load thread
		EndThread=true;
		super.onDestroy();
	}

	void Refresh(){
		LinearLayout toolbar = (LinearLayout)findViewById(R.id.toolbar);
		toolbar.setVisibility(State==STATE_IMAGE?View.VISIBLE:View.GONE);
	}

	void SetState(int state){
		State=state;
		Refresh();
	}
	
	/*
	 * バックキーイベント処理
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean ret = true;
		
		if( (keyCode==KeyEvent.KEYCODE_BACK)&&(State==STATE_IMAGE) ){
			/* バックキーが押されたら戻る */
			CreateSearchThread();
		}
		else
			ret =super.onKeyDown(keyCode,event);
		
		return	ret;	
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there; any
	 * exception while installing the adapter or dismissing the dialog is swallowed.
	 */
	private Handler ImageSearchHandler = new Handler(){   
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SEARCH_HANDLER_CRATE_THREAD:
				CreateSearchThread();
				break;
			case SEARCH_HANDLER_END_SEARCH:
				try{
					gridView.setAdapter(new ImageAdapter(FileManager.this));
					if (progressDialog!= null){
						progressDialog.dismiss();
						progressDialog=null;
					}
				}catch(Exception e){}
				break;
			}
		}
	};	
	
	/*
	 * 検索スレッド作成
	 */
	void CreateSearchThread(){
        // The dialog is only shown while ImageFolderList is still null, that is on the first
        // search; later calls reuse the stored list.
        SetState(STATE_FOLDER);	
		if( ImageFolderList==null ){
			String Title;
			String Cancel;
			if( Locale.getDefault().equals(Locale.JAPAN)){
				Title	="画像データを探しています...\n(内蔵ストレージ、SDカード)";
				Cancel	="キャンセル";
			}else{
				Title	="Image Search...\n(Storage, SD card)";
				Cancel	="Cancel";
			}
			/* プログレスダイヤログを表示し画像を検索する */
			progressDialog =new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(Title);
			progressDialog.setCancelable(true);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Cancel,new DialogInterface.OnClickListener(){
				// Stops the scanners, then shows the root directory; the search thread still posts
				// END_SEARCH, but with CancelSearch set it leaves this FileList in place.
				public void onClick(DialogInterface dialog, int which){
					CancelSearch=true;
					CreateFileList("/");
					TextView name = (TextView)findViewById(R.id.directory);
					name.setText("/");
				}
			});
			progressDialog.show();
		}
		CancelSearch=false;
		new Thread(new Runnable(){
			@Override
			public void run(){
				ExecSearch();
			}
		}).start();
	}
	
	/*
	 * 画像を検索
	 */
	void ExecSearch(){
		
		// Runs on the search thread; clearing FileList and the pending loads empties the grid and
		// idles the loader until the result is ready.
		if(FileList!=null)
			FileList.clear();
		FileList=null;
		if(LoadList!=null)
			LoadList.clear();
		
		SearchFileList	= new ArrayList<FILE_PARAM>();
		CreateImageFolderList();
		CreateImageFolder();
		if(CancelSearch==false){
			Collections.sort(SearchFileList,new DataComparator());
			FileList=SearchFileList;
		}
		// The handler installs a new adapter and closes the dialog, and it does so after a cancel
		// as well.
		ImageSearchHandler.sendEmptyMessage(SEARCH_HANDLER_END_SEARCH);
		
	}
	
    /**
     * Uses reflection for getVolumeList, getPath and isRemovable on the storage service; adds only
     * removable volumes that appear in /proc/mounts. Returns false on any reflection failure so
     * GetStorageList falls back to the fstab parser, though paths added before the failure stay in
     * the list.
     */
    public static boolean GetStorageListFromStorageManager(List<String> list,Context context){
        try {
            StorageManager sm=(StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");
            Object[] getStorageList = (Object[])getVolumeList.invoke(sm);
            for(Object storage:getStorageList){
                Method getPath = storage.getClass().getDeclaredMethod("getPath");
                Method isRemovable = storage.getClass().getDeclaredMethod("isRemovable");
                String path=(String)getPath.invoke(storage);
                boolean removable=(Boolean)isRemovable.invoke(storage);

                if(removable==true){
                	//リムーバブルストレージ
                	if(isMounted(path))
                		list.add(path);
                }
            }
            return true;
        }catch(ClassCastException e){
            return false;
        }catch (NoSuchMethodException e) {
            return false;
        }catch (InvocationTargetException e) {
            return false;
        }catch (IllegalAccessException e) {
            return false;
        }
    }
    
    /**
     * Reads vold.fstab lines starting with dev_mount or fuse_mount and takes the third
     * space-separated token as the mount point, e.g. "dev_mount sdcard /mnt/sdcard auto" gives
     * "/mnt/sdcard". Duplicates and unmounted paths are skipped, and the primary storage is
     * removed when it is not removable because CreateImageFolderList scans it separately.
     */
    private boolean GetStorageListFromSystemFile(List<String> list){
        try {
            File vold_fstab = new File("/system/etc/vold.fstab");
            Scanner scanner = new Scanner(new FileInputStream(vold_fstab));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                    String path=line.replaceAll("\t", " ").split(" ")[2];
                    if (list.contains(path) == false && FileManager.isMounted(path) == true){
                        list.add(path);
                    }
                }
            } 
            scanner.close();
        } catch (FileNotFoundException e) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            if (Environment.isExternalStorageRemovable() == false) {
                list.remove(Environment.getExternalStorageDirectory().getPath());
            }
        }
        return true;
    }
    
    /**
     * A plain substring test against each /proc/mounts line, so "/mnt/sd" also counts as mounted
     * when "/mnt/sdcard" is listed; a missing /proc/mounts becomes a RuntimeException.
     */
    static boolean isMounted(String path){
        boolean mounted = false;
        Scanner scanner = null;
        try {
            File mounts = new File("/proc/mounts");
            scanner = new Scanner(new FileInputStream(mounts));
            while (scanner.hasNextLine()) {
                if(scanner.nextLine().contains(path)){
                    mounted = true;
                    break;
                }
            }
        }catch (FileNotFoundException e){
            throw new RuntimeException(e);
        }finally{
            if(scanner != null){
                scanner.close();
            }
        }
        return mounted; 
    }
    
    private boolean GetStorageList(List<String> list){
        // Short-circuits: the system file is only read when the reflection path returns false.
        return GetStorageListFromStorageManager(list,this) || GetStorageListFromSystemFile(list);
    }
	
	/*
	 * 内蔵ストレージ、SDカードからイメージフォルダを検索
	 */
	void CreateImageFolderList(){
		// Builds the static list once: primary storage first, then each extra volume, then sorted
		// newest image first.
		if(ImageFolderList==null){
            List<String> list = new ArrayList<String>();
			
			ImageFolderList	= new ArrayList<IMAGE_FOLDER>();
			
			/* 内蔵ストレージを検索 */
			SearchImageFolder(Environment.getExternalStorageDirectory().getPath());

			if ( GetStorageList(list)) {
				for (int i = 0 ; i < list.size() ; i++) {
					SearchImageFolder(list.get(i));
				}
			}	
			
			Collections.sort(ImageFolderList,new ImageFolderComparator());
		}
		
	}
	
	/**
	 * Adds one FOLDER cell per found folder, named by the last path segment, e.g.
	 * "/storage/emulated/0/DCIM/Camera" becomes "Camera"; a path ending in '/' keeps its full
	 * text.
	 */
	void CreateImageFolder(){
		for(int i=0;i<ImageFolderList.size();i++){
			FILE_PARAM	item	= new FILE_PARAM();
			IMAGE_FOLDER folder = ImageFolderList.get(i);
			
			String name = folder.Path;
			
			int index = name.lastIndexOf('/');
			if((index != -1)&&(index < (name.length() - 1))) {
				name= name.substring(index + 1);
			}

			item.SetParam(
					folder.ImagePath,
					name,
					0,
					FILE_TYPE_FOLDER,
					folder.ImageDate
					);
			SearchFileList.add(item);
		}
	}
	
	/*
	 * ディレクトリを再帰検索し画像を含むフォルダを取得
	 */
	void SearchImageFolder(String path){
		// Depth-first scan that skips hidden directories (names starting with '.') and unreadable
		// entries. A folder is added at its first image, and later images replace its ImagePath
		// only when newer. The result order depends on listFiles, so the caller sorts afterwards.
		File files[] = (new File(path)).listFiles();
		Boolean bAddFolder=false;
		IMAGE_FOLDER folder=null;
		
		if(CancelSearch){
			return;
		}
		/* ファイルの存在チェックを行う */
		if(files != null){
		
			for(File file : files){
				if(CancelSearch){
					return;
				}
				if(	file.canRead() 	) {
					if(file.isDirectory()){
						/* 隠しフォルダ以外を再帰検索 */
						if( file.getName().charAt(0)!='.'){
							SearchImageFolder(path+"/"+file.getName());
						}
					}else if( IsImage(file.getName()) ){
						if(bAddFolder==false){
							folder=new IMAGE_FOLDER();
							folder.Path			=path;
							folder.ImagePath	=file.getPath();
							folder.ImageDate	=file.lastModified();
							ImageFolderList.add(folder);
							bAddFolder=true;
						}else{
							if(file.lastModified()>folder.ImageDate){
								folder.ImagePath=file.getPath();
								folder.ImageDate=file.lastModified();
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * ディレクトリを検索しイメージだけを取得
	 */
	void ImageSearch(String path){
		File files[] = (new File(path)).listFiles();
		int	index = 0;
		
		if(CancelSearch){
			return;
		}

		/* ファイルの存在チェックを行う */
		if(files != null){
		
			for(File file : files){
				if(CancelSearch){
					return;
				}
				if(	file.canRead() 			&&
					!file.isDirectory()		) {
					/* 拡張子を確認し画像ファイルのみを取り込む */
					if(	IsImage(file.getName())		) {
						FILE_PARAM	item	= new FILE_PARAM();

						/* 検索されたファイルと登録するファイルの情報を同期させる */
						item.SetParam(
								path+"/"+file.getName(),
								file.getName(),
								index,
								FILE_TYPE_IMAGE,
								file.lastModified()
								);
						
						/* 取得したファイル情報をリストに追加 */
						SearchFileList.add(item);
						
						/* ありすとに設定済みとする */
						index++;
					}
				}
				
			}
		}
	}

	/*
	 * 指定フォルダの制作を行う
	 */
	ArrayList<FILE_PARAM> CreateDirFileList(String path){
		// Lists one directory: visible subfolders and image files, each tagged with its listing
		// position in Index.
		File files[] = (new File(path)).listFiles();
		int	index = 0;
		ArrayList<FILE_PARAM> FileList = new ArrayList<FILE_PARAM>();
		
		// Turns root into an empty prefix so children become "/name" rather than "//name".
		if( path.equals("/") ){
			path="";
		}
		
		/* ファイルの存在チェックを行う */
		if(files != null){
		
			for(File file : files){
				if(	file.canRead() 	) {
					/* 拡張子を確認し画像ファイルのみを取り込む */
					if(file.isDirectory()){
						/* フォルダパラメータを生成 */
						if( file.getName().charAt(0)!='.' ){
							FILE_PARAM	item	= new FILE_PARAM();
							item.SetParam(
									path+"/"+file.getName(),
									file.getName(),
									index,
									FILE_TYPE_FOLDER,
									0
									);
							
							/* 取得したファイル情報をリストに追加 */
							FileList.add(item);
							index++;
						}
					}else if( IsImage(file.getName()) ){
						FILE_PARAM	item	= new FILE_PARAM();
						
						/* 検索されたファイルと登録するファイルの情報を同期させる */
						item.SetParam(
								path+"/"+file.getName(),
								file.getName(),
								index,
								FILE_TYPE_IMAGE,
								file.lastModified()
								);
						
						/* 取得したファイル情報をリストに追加 */
						FileList.add(item);
						
						index++;
					}
				}
			}
		}
		
		// Result order: folders first, then images newest first.
		Collections.sort(FileList,new DataComparator());
		return	FileList;
	}
	
	/**
	 * Primary external storage when it is mounted and exists, otherwise the filesystem root.
	 */
	String GetDefaultPath(){
		File sd_file = Environment.getExternalStorageDirectory();
		if(	Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
			String path				= sd_file.getPath();
			if(	IsExistsFile( path ) ){
				/* SDカードのデフォルトフォルダをサムネイル一覧に設定 */
				return	path;
			}
		}

		return	"/";
	}

    /*
     * ファイルが存在するとtrueを返します。
     */
    public boolean IsExistsFile(String path){
    	File file = new File(path);
    	return file.exists();
    }
	
	/*
	 * アイテムクリックイベント処理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String path;
		TextView name;
		
		switch(FileList.get(position).Type){
		case FILE_TYPE_FOLDER:
			/* ファイルを選択した場合は選択フォルダを表示し中のファイルをリストアップする */
			path = FileList.get(position).Path;
			/* 選択ファイルのファイル名を取得 */
			name = (TextView)findViewById(R.id.directory);
			name.setText(path);

			CreateFileList(path);
			break;
			
		case FILE_TYPE_IMAGE:
			/* ファイルを選択した場合はファイル選択フェーズを終了する */
			Intent intent = new Intent();
			intent.putExtra("request_code", RequestCode);
			intent.putExtra("Path", FileList.get(position).Path);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}
	
	@Override
	public void onClick(View view){
		if (view.getId() == R.id.back){
			CreateSearchThread();
        }
	}

	/*
	 * ファイルリストを作成
	 */
	void CreateFileList(String path){
		// Enters image state, saves the path, then falls back from a file to its parent directory
		// or to the default path.
		File			dir	=null;
		SetState(STATE_IMAGE);	
		
		/* ディレクトリをプリファレンスに保存 */
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The path is saved before it is normalised, so a folder cell's image path is stored as is
		// and is normalised again on the next launch, e.g. "/sdcard/DCIM/a.jpg" becomes
		// "/sdcard/DCIM".
		pref.edit().putString("image_manager_path", path).commit();
		
		dir	= (new File(path));
		
		if ( dir.exists() ) {
			if ( !dir.isDirectory() ) {
				int index = path.lastIndexOf('/');
				if((index != -1)) {
					path= path.substring(0, index);
				}else{
					path=GetDefaultPath();
				}
			}
		}else{
			path=GetDefaultPath();
		}
		
		FileList=CreateDirFileList(path);
		/* 読み込んだフォルダをダイヤログに表示 */
		TextView name = (TextView)findViewById(R.id.directory);
		name.setText(path);
		
		gridView.setAdapter(new ImageAdapter(this));
	}
	
	/*
	 * 画像ロードスレッド制作
	 */
	public void CreateLoadImageThread(){  
		
		// The loop runs until onDestroy sets EndThread; it checks the flag between requests and
		// while waiting.
		EndThread=false;
		  
		new Thread(new Runnable(){
			  
			@Override  
			public void run() {  
			    /* スレッドを永続実行し必要な時に画像ロードを実行します */	  
				while(EndThread==false){
					if( (LoadList.size()>0)&&(FileList!=null) ){
						try{
							// getView may remove entries between the size check and this call, in
							// which case the IndexOutOfBoundsException below is caught.
							LOAD_PARAM	param = LoadList.remove(0);
							
							if(param !=null){
								String Path=param.Path;
								LoadingImageView=param.imageView;
								
								/* 画像の回転を確認するためにExif情報を取得 */
								int orientation = Exif.GetOrientation(Path);
								
								/* 画像のサイズを読み込み */
								BitmapFactory.Options option = new BitmapFactory.Options();
								option.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(Path,option);
								
								/* 指定サイズになるように画像を圧縮読み込み */
								int F_sx=option.outWidth /ImageWidth;
								F_sx++;
								
								int F_sy=option.outHeight  /ImageWidth;
								F_sy++;
								
								int magnification = Math.max(F_sx, F_sy);
								
								option.inSampleSize = magnification;
								option.inJustDecodeBounds = false;
								
								try{
									LoadingImageBitmap = BitmapFactory.decodeFile(Path,option);
									if( (orientation==ExifInterface.ORIENTATION_ROTATE_90) ||
										(orientation==ExifInterface.ORIENTATION_ROTATE_180) ||
										(orientation==ExifInterface.ORIENTATION_ROTATE_270)
									) {
										/* Exifで回転している場合は読み込み画像を回転 */
										Matrix matrix = new Matrix();
										if(orientation==ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate( 90);
										if(orientation==ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
										// A 270-degree orientation is applied as -90.
										if(orientation==ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(-90);
									
										LoadingImageBitmap = Bitmap.createBitmap(	LoadingImageBitmap,
																					0,0,
																					LoadingImageBitmap.getWidth(),
																					LoadingImageBitmap.getHeight(),
																					matrix, 
																					true
																				);
									}
								}catch(OutOfMemoryError e) { 
									// A failed decode leaves a null bitmap, which the handler
									// still caches and sets.
									LoadingImageBitmap = null;
								}
								
								/* 前の画像がある場合はロード完了まで待機 */
								while(LoadImageView!=null && EndThread==false){
									try{
										Thread.sleep(10);
									}catch(InterruptedException e){}									
								}
				
								/* 次画像にロードした情報を引き渡し処理完了を通知 */
								LoadImagePath	=Path;
								// If getView cleared LoadingImageView because the view was
								// recycled, this is null and the handler drops the result without
								// caching it.
								LoadImageView	=LoadingImageView;
								LoadImageBitmap=LoadingImageBitmap;
								handler.sendEmptyMessage(0);
							}
						}catch(IndexOutOfBoundsException e){
							/* 画像がリストから削除された場合例外が発生する	*/
						}
					}else{
						/* 画像のロードが無い場合はスレッドに100mS制限を掛ける */
						try{
							// With no work, the loop polls every 100 ms.
							Thread.sleep(100);
						}catch(InterruptedException e){}									
					}
				}
			}
		}).start();
	}  

	/**
	 * Overwrites the oldest slot: with CacheCount 22 the slots fill 0 to 21 and the next entry
	 * replaces slot 0.
	 */
	void SetCache(Bitmap bitmap,String path){
		if(Cache[CacheIndex]==null){
			Cache[CacheIndex]=new Thumbnail();
			if(Cache[CacheIndex]==null){
				return;			/* 動作をしないのでハングするよりはマシですね */
			}
		}
		Cache[CacheIndex].valid	= true;
		Cache[CacheIndex].path	= path;
		Cache[CacheIndex].bitmap= bitmap;
		
		CacheIndex++;
		if(CacheIndex>=CacheCount)
			CacheIndex=0;
	}
	
	/**
	 * Linear scan of the active slots; the first match wins, and a cached null bitmap reads the
	 * same as a miss.
	 */
	Bitmap GetCache(String path){
		for(int i=0;i<CacheCount;i++){
			if(Cache[i]!=null){
				if( (Cache[i].valid) && (path.equals(Cache[i].path)) )
					return Cache[i].bitmap;
			}
		}
		return null;
	}
	
	/*
	 * ロード完了した画像をキャッシュに登録しビューに設定
	 */
	private Handler handler = new Handler(){   
		// Runs on the main thread: caches and shows the result, then clears LoadImageView so the
		// loader can hand over its next one.
		public void handleMessage(Message msg){
			if(EndThread==false){
				if( LoadImageView!=null ){
					SetCache(LoadImageBitmap,LoadImagePath);
					LoadImageView.setImageBitmap(LoadImageBitmap);
					LoadImageView=null;
				}
			}
		}
	};
	
	/**
	 * Reads the outer FileList on each call, so replacing that list needs a new adapter or a
	 * refresh to show it.
	 */
	public class ImageAdapter	extends	BaseAdapter {
		
		private LayoutInflater inflater;
		
		public ImageAdapter(Context context) {
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return (FileList==null?0:FileList.size());
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FILE_PARAM	item	= null;

			int size;
			int index;
			
			if(FileList!=null){
				if( position<FileList.size())
					item	= FileList.get(position);
			}
			
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.file_grid, parent, false);
				// New cells get an ImageWidth square size on the view with id layout; recycled
				// cells keep theirs.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ImageWidth,ImageWidth);

				holder.Image	=(ImageView)convertView.findViewById(R.id.image);
				holder.Name		=(TextView)convertView.findViewById(R.id.name);

				holder.Name.setText((item!=null) ? item.Name:"");
				
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.layout);
				layout.setLayoutParams(layoutParams);
				
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.Name.setText((item!=null) ? item.Name:"");

			}
			
			if(item!=null){
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// Images show only the thumbnail; folders also show their name.
				holder.Name.setVisibility(
						(  item.Type==FILE_TYPE_IMAGE )?
							View.GONE:
							View.VISIBLE);
				
				/* スクロールを繰り返すと必ず前のイメージが消されないことが発生する */
				/* 現在の一覧と同じか同じ物下物があれば削除する */
				synchronized(LoadList){
				try{		/* リストからイメージを削除する */
					size		=LoadList.size();
					index		=0;
					
					// The list is held while it is scanned, so the loader and search threads can't
					// change it meanwhile. At most one pending request for this recycled view
					// is dropped, so the view does not later receive the image of its previous
					// position.
					while( index<size ){
						// Restarts the scan from the head if the list length changed.
						if(size!=LoadList.size()){
							index=0;
							size=LoadList.size();
						}
						if( LoadList.get(index)==null ){
							break;
						}
						if(	LoadList.get(index).imageView==holder.Image	){
							LoadList.remove(index);
							break;
						}
						index++;
					}
				}catch(IndexOutOfBoundsException e){
					/* 画像がリストから削除された場合例外が発生する	*/
				}
				}
				// If the loader is decoding for this recycled view, clearing it means that result
				// is dropped rather than shown in this cell.
				if(holder.Image==LoadingImageView)
					LoadingImageView=null;
				
				switch(item.Type){
				case FILE_TYPE_IMAGE:
				case FILE_TYPE_FOLDER:
					// Folder cells from the search carry an image path here, so both types go
					// through the same cache and loader.
					Bitmap bitmap = GetCache(item.Path);
					/* キャッシュに登録された画像があれば割り当て */
					if( bitmap!=null ){
						/* 同じ場合はタスクを追加しない */
						holder.Image.setImageBitmap(bitmap);
					}else{
						// On a cache miss, the placeholder is shown until the loader delivers the
						// bitmap.
						holder.Image.setImageBitmap(frameBitmap);
						LoadList.add( new LOAD_PARAM(item.Path,holder.Image)	);
					}

					break;
				}
			}

			return convertView;
		}
		

	}
	
	/* ====================================================================== 
	 * データコンペア処理
	 * ====================================================================== */ 
	static class DataComparator	implements Comparator<FILE_PARAM> {
		/**
		 * Order: FOLDER_UP first, then lower Type before higher (folders before images), then
		 * newer Date first. For equal dates the higher Index comes first; equal Index gives 0.
		 */
		@Override
		public int compare(FILE_PARAM left, FILE_PARAM right) {
			// Worked case: two images with dates 200 (left) and 100 (right) have differing dates
			// and 200 <= 100 is false, so ret stays -1 and the newer one sorts first.
			int ret = -1;
			/* 戻りアイテムを先頭にする */
			if ( left.Type == FILE_TYPE_FOLDER_UP ){
				/* 左のみ戻り空白行の時 */
			} else if ( right.Type == FILE_TYPE_FOLDER_UP ){
				/* 右のみ戻り空白行の時 */
				ret = 1;
			} else {
				/* 左右：その他 */
				if( left.Type == right.Type ){
					/* データの日付比較 */
					if( left.Date == right.Date ){
						/* インデックス比較 */
						if ( left.Index < right.Index ){
							ret = 1;
						} else if ( left.Index == right.Index ){
							ret = 0;
						}
					} else if ( left.Date <= right.Date ){
						ret = 1;
					}
				} else {
					/* 種別で比較 */
					if( left.Type > right.Type ){
						ret = 1;
					}
				}
			}
			
			return ret;
		}			
	}
	
	/**
	 * Newest ImageDate first; equal dates give 0.
	 */
	static class ImageFolderComparator	implements Comparator<IMAGE_FOLDER> {
		@Override
		public int compare(IMAGE_FOLDER left, IMAGE_FOLDER right) {
			// For example, left 5000 and right 3000: the difference is positive, so -1 puts left
			// first.
			int ret = 1;
			/* 新しい日付を先にする */
			if( (left.ImageDate-right.ImageDate)>0 ){
				ret = -1;
			} else if( left.ImageDate==right.ImageDate ){
				ret = 0;
			}
			return ret;
		}			
	}
	
	/* ====================================================================== 
	 * 表示ビューホルダ定義
	 * ====================================================================== */ 
	static class ViewHolder {
		/**
		 * Found once per inflated cell and stored in its tag, so recycled cells skip findViewById.
		 */
		ImageView	Image;
		TextView	Name;
	}				
	
	
	/**
	 * Matches the text after the last dot, ignoring case: "photo.JPG" and ".png" pass, while
	 * "name." and a name with no dot fail.
	 */
	static boolean IsImage(String url){
		String Extension;
		int idx = url.lastIndexOf('.');
		/* 拡張子を取得 */
		if((idx != -1)&&(idx < (url.length() - 1))) {
			Extension= url.substring(idx + 1);
			Extension=Extension.toLowerCase();
			return
				Extension.equals("jpg")	||
				Extension.equals("jpeg")	||
				Extension.equals("png")	||
				Extension.equals("bmp")	||
				Extension.equals("gif");
		}
		return false;
	}

}
