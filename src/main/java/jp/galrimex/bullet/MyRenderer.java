/*
 * Draws an animated OpenGL ES live wallpaper: a wavy two-colour gradation or a photo background, a
 * layer of falling and scattering sprites cut from one texture atlas, and, in the free edition, a
 * logo that fades in. Settings arrive through the setters and are mostly applied lazily: flags
 * such as BgChange and ChangeBgMode are read later, inside the frame. onSurfaceChanged sets screen
 * size, GL state, projection and buffers. onDrawFrame then loads any pending background, runs
 * fixed-length Update steps for the elapsed time, and draws. onSurfaceChanged must run before the
 * first onDrawFrame, because the sprite arrays are filled in ElementMng.Init.
 */
package jp.galrimex.bullet;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.opengl.GLU;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.galrimex.lwlib.Exif;
import jp.galrimex.lwlib.GLVertexBuffer;
import jp.galrimex.lwlib.Vector;

public class MyRenderer implements GLWallpaperService.Renderer {
	private Resources 	Resource;

	// デフォルト
	private String					BGImage;			// 背景画像パス
	// 設定
	int 							Mode;				// 落下/散乱/両方モード
	/**
	 * Ring-buffer cursor into ElementMng.scatter. SetScatter writes the slot it points at and
	 * advances it, so it also marks the oldest slot. Both the draw order and the glitter
	 * brightness in Element.Draw rely on this.
	 */
	int								ScatterIndex;		// 散乱要素の次の書き込み位置
	boolean							Watermark;			// 透かしを表示する
	/**
	 * Counts Update steps since the last surface change. DrawFree starts fading the logo in once
	 * this passes RESTRAIN_TIME.
	 */
	int								WatermarkTimer;		// ウォーターマークタイマー
	/**
	 * Set by SetBGImage and by DrawBackGround. onDrawFrame clears it after calling LoadBackGround,
	 * because loading needs the frame's GL10.
	 */
	private boolean					BgChange; 			// 背景を変更
	private long					FirstRun;			// 初回起動時刻
	// フラグ
	private boolean 				FreeVersion = false;//フリー版
	private boolean					InitFlag = false;	// 初期化フラグ
	private long					LastTime = 0;		// 前回の時刻
	/**
	 * Milliseconds not yet turned into Update steps. onDrawFrame carries this remainder from frame
	 * to frame.
	 */
	private long					RestTime = 0;		// 残り時間	
	private boolean 				Touch; 				// タッチされている
	/**
	 * Set only on the press edge in TouchEvent. ElementMng.Update clears it.
	 */
	private boolean					TouchTrigger; 		// タッチされたトリガ
	private int 					TouchEventX;		// X座標
	private int 					TouchEventY; 		// Y座標
	// バッファ
	private GLVertexBuffer 			BgGradation = new GLVertexBuffer();		// グラデーション背景
	private GLVertexBuffer			BackGround = new GLVertexBuffer();
	private GLVertexBuffer  		Free = new GLVertexBuffer();			// フリー版ロゴ
	/**
	 * Both entries have alpha forced to 0xff by the setters. Index 0 colours the top of the
	 * gradation and the clear colour; index 1 colours the bottom.
	 */
	private int[]					GradationColor  = new int[2];			// グラデーションカラー
	private int						BgWidth;
	private int						BgHeight;
	private int						BgMode;
	private int						BgOrientation = 0;
	/**
	 * Phase of the gradation's sine wave. It grows by 0.01 per Update step.
	 */
	private float					GradationTimer = 0;
	/**
	 * Lets SetBgMode defer the size recalculation to the next Update step.
	 */
	private boolean					ChangeBgMode = false;
	// 要素管理
	private ElementMng 				elementMng = new ElementMng();		// 要素管理
	private Profiler 				profiler = new Profiler();				// プロファイラ
	// 定数
	static final int MODE_SCATTER = 0;
	static final int MODE_FALL = 1;
	static final int MODE_ALL = 2;
	/**
	 * Number of Update steps the logo stays hidden after a surface change.
	 */
	static final int RESTRAIN_TIME = 120;
	static final float ELEMENT_SIZE_MIN = 50;
	/**
	 * Used as the off-screen margin for respawning falling sprites and for the blur-trail offsets.
	 */
	static final float ELEMENT_SIZE_MAX = 70;
	/**
	 * Columns of the gradation strip. Each column adds a top and a bottom vertex, giving 20
	 * vertices.
	 */
	static final int BG_JOINT_COUNT = 10;	

	// チップテクスチャ情報
	// Position(x, y),Size(w, h), Center(x, y);
	int[][] TextureChip = {{50, 6, 29, 121, 63, 98},
						{179, 6, 26, 121, 192, 97},
						{305, 11, 28, 116, 320, 98},
						{431, 11, 31, 116, 446, 98},	
						{555, 15, 34, 112, 573, 100},
						{681, 18, 38, 108, 700, 102},
						{804, 21, 45, 104, 828, 101},
						{928, 25, 51, 98, 955, 104},

						{27, 157, 59, 90, 59, 225},
						{150, 162, 64, 82, 185, 226},
						{274, 166, 73, 72, 312, 227},
						{398, 169, 80, 64, 439, 225},
						{523, 172, 84, 59, 569, 225},
						{645, 175, 95, 49, 698, 222},
						{772, 178, 99, 37, 825, 220},
						{901, 176, 98, 32, 953, 219},
						
						{3, 297, 101, 39, 58, 346},
						{130, 292, 103, 45, 186, 346},
						{259, 285, 104, 55, 314, 344},
						{387, 281, 103, 64, 441, 344},
						{517, 275, 101, 74, 571, 343},
						{648, 272, 98, 82, 699, 342},
						{777, 269, 97, 89, 826, 341},
						{909, 265, 91, 97, 955, 340},
						
						{17, 391, 85, 102, 58, 469},
						{148, 389, 78, 109, 186, 467},
						{280, 387, 73, 115, 317, 466},
						{414, 387, 62, 117, 446, 467},
						{547, 386, 52, 121, 575, 466},
						{678, 387, 45, 121, 703, 464},
						{814, 386, 35, 123, 832, 464},
						{945, 386, 30, 125, 960, 466},
						
						{50, 513, 32, 124, 63, 594},
						{174, 514, 44, 122, 193, 595},
						{298, 514, 53, 121, 322, 594},
						{422, 515, 60, 117, 450, 595},
						{546, 515, 70, 114, 579, 594},
						{670, 516, 80, 111, 708, 592},
						{795, 518, 87, 106, 838, 595},
						{922, 521, 93, 97, 966, 595},						

						{24, 653, 95, 87, 72, 721},
						{151, 656, 99, 80, 200, 722},
						{278, 661, 102, 71, 328, 725},
						{407, 666, 102, 60, 458, 726},
						{535, 666, 102, 58, 585, 727},
						{663, 676, 102, 44, 712, 729},
						{793, 681, 101, 39, 838, 731},
						{921, 687, 98, 31, 966, 731},
						
						{27, 812, 96, 43, 69, 861},
						{158, 813, 95, 50, 200, 863},
						{289, 813, 87, 56, 327, 864},
						{419, 807, 80, 68, 455, 865},
						{550, 804, 75, 78, 582, 865},
						{678, 800, 68, 85, 709, 867},
						{809, 797, 61, 92, 838, 867},
						{940, 794, 55, 98, 964, 868},
						
						{46, 918, 46, 103, 66, 995},
						{175, 913, 43, 111, 193, 996},
						{306, 909, 37, 115, 322, 997},
						{432, 907, 36, 117, 450, 996},
						{559, 904, 37, 122, 576, 997},
						{687, 903, 36, 124, 704, 998},					
						{817, 900, 31, 124, 831, 998},
						{946, 899, 31, 126, 959, 996},
	};

	private int		ScreenWidth;
	private int		ScreenHeight;
	private float 	ScreenRate;

	/**
	 * Keeps only the Resources used to load drawables. All settings come in through the setter
	 * methods below.
	 */
	MyRenderer(Resources res, SharedPreferences pref)
	{
		Resource = res;
	}
	
	public void release() {
	}
	
	/**
	 * モード設定
	 * @param mode モード(0:散乱 1:落下 2:両方)
	 */
	void	SetMode(int mode)
	{
		Mode = mode;
	}

	/**
	 * 要素数設定
	 * @param count 要素数
	 */
	void	SetElementCount(int count)
	{
		// Clamped to 1..ELEMENT_MAX. For example, 0 becomes 1 and 250 becomes 100.
		elementMng.Count = Limit(count, 1, elementMng.GetElementMax());
	}

	/**
	 * 要素のスケールを設定
	 * @param value　倍率(百分率)
	 */
	void	SetElementScale(int value)
	{
		// A percentage turned into a factor, so 150 becomes 1.5. Element.Draw multiplies sprite
		// size by it.
		elementMng.Scale = (float)value / 100;
	}
	
	/**
	 * 要素のスピードを設定
	 * @param value　倍率(百分率)
	 */
	void	SetElementSpeed(int value)
	{
		// Multiplies the per-step fall distance in Element.Update.
		elementMng.Speed = (float)value / 100;
	}

	void	SetElementBlur(boolean value)
	{
		elementMng.Blur = value;
	}

	/**
	 * グラデーション色(1色目)設定
	 * @param color カラーコード(0x000000-0xffffff)
	 */
	void	SetGradation0(int color)
	{
		// The OR makes the colour opaque whatever the caller's top byte holds.
		GradationColor[0] = color | 0xff000000;
	}

	/**
	 * グラデーション色(2色目)設定
	 * @param color カラーコード(0x000000-0xffffff)
	 */
	void	SetGradation1(int color)
	{
		GradationColor[1] = color | 0xff000000;
	}

	/**
	 * 背景画像設定
	 * @param filekey 背景画像パス
	 */
	void	SetBGImage(String filekey)
	{
		BGImage = filekey;
		// The image is not loaded here. onDrawFrame loads it on the next frame.
		BgChange = true;
	}

	/**
	 * 初回起動時刻設定
	 * @param first 初回起動時刻
	 */
	void	SetFirstRun(long first)
	{
		FirstRun = first;
	}

	void	SetFreeVersion()
	{
		FreeVersion = true;
	}

	boolean IsFreeVersion()
	{
		return(FreeVersion);
	}

	/**
	 * 背景描画モードを設定
	 * @param mode 背景描画モード
	 */
	void	SetBgMode(int mode)
	{
		BgMode = mode;
		ChangeBgMode = true;
	}

	void	SetOrientation(float x, float y, float z) 
	{
	}

	void	TouchEvent(int Event, int x, int y)	// タッチイベント
	{
		TouchEventX = x;
		TouchEventY = y;
		if (Event == MotionEvent.ACTION_DOWN)	// 押された
		{
			// A repeated ACTION_DOWN while still held does not fire again. Only a press after
			// ACTION_UP does.
			if (Touch == false)
			{
				TouchTrigger = true;
			}
			Touch = true;
		}
		if (Event == MotionEvent.ACTION_UP)
		{
			Touch = false;
		}
	}

	/**
	 * Advances the scene by one fixed step. onDrawFrame calls this a variable number of times per
	 * frame.
	 */
	public void Update()
	{
		if (ChangeBgMode == true)
		{
			SetBgWidth();
			ChangeBgMode = false;
		}
		GradationTimer += 0.01f;
		WatermarkTimer++;
		elementMng.Update();
	}

	void DrawBackGround(GL10 gl)
	{
		// Both image modes need a loaded texture. While it is 0, no background is drawn and
		// BgChange asks onDrawFrame to load it on the next frame.
		if ((BgMode == MyWallpaperService.BG_MODE_IMAGE || BgMode == MyWallpaperService.BG_MODE_IMAGE_SCROLL) && BackGround.Texture == 0)
		{
			// 背景テクスチャが未ロードなら再度ロードする
			BgChange = true;
			return;
		}

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		switch (BgMode)
		{
		case MyWallpaperService.BG_MODE_GRADATION: 
			int Color0 = (GradationColor[0] | 0xff000000);
			int Color1 = (GradationColor[1] | 0xff000000);
			for (int i = 0; i < BG_JOINT_COUNT; i++)
			{
				// r runs from 0 to 1 across the columns. With width 480, i=0 gives x 0 and i=9
				// gives x 480.
				float r = (float)i / (float)(BG_JOINT_COUNT - 1);
				int x = (int)(ScreenWidth * r);
				// The top edge swings between 0.4 and 0.8 of the height. Height 800 gives 480 ±
				// 160.
				BgGradation.SetVertex(
					x,
					(ScreenHeight * 0.6f) - (ScreenHeight * 0.2f) * (float)Math.sin(GradationTimer + (float)i * 0.2f),
					0.0f);
				BgGradation.SetColor(Color0);
				// Each bottom vertex sits at y 0 with the second colour. Alternating top and
				// bottom vertices forms the triangle strip.
				BgGradation.SetVertex(
					x,
					0, 0);
				BgGradation.SetColor(Color1);
			}
			BgGradation.Draw(gl);
			break;
		case MyWallpaperService.BG_MODE_IMAGE:
			// Texture coordinates are picked from the EXIF orientation that LoadBackGround stored.
			BackGround.SetST(Exif.GetOrientationST(BgOrientation));
			// Centred on the screen. BgWidth and BgHeight may exceed the screen, so the overflow
			// is cut off equally on both sides.
			BackGround.Draw(gl,(ScreenWidth - BgWidth) / 2,(ScreenHeight - BgHeight) / 2, BgWidth, BgHeight);
			break;
		case MyWallpaperService.BG_MODE_IMAGE_SCROLL:
			BackGround.SetST(Exif.GetOrientationST(BgOrientation));
			// In scroll mode the image is fitted to twice the screen width and scrolled by the
			// home-screen offset. Example: width 480 and BgWidth 960 give x 0 at offset 0 and x
			// -480 at offset 1.
			BackGround.Draw(gl,(ScreenWidth * 2 - BgWidth) / 2 - (int)(ScreenWidth * LastOffsetX),(ScreenHeight - BgHeight) / 2, BgWidth, BgHeight);
			break;
		}	
	}

	public void DrawFree(GL10 gl)
	{
		// The logo needs the free edition, an expired trial, and more than RESTRAIN_TIME steps
		// since the last surface change.
		if (IsFreeVersion() == true && Watermark == true && WatermarkTimer > RESTRAIN_TIME)
		{
			// A linear ramp over 60 steps. WatermarkTimer 150 gives (30/60)*255 = 127.
			int Alpha = (int)((WatermarkTimer - RESTRAIN_TIME) / 60.0f * 255.0f);
			if (Alpha >= 255)
			{
				Alpha = 255;
			}
			for (int i = 0; i < 4; i++)
			{
				// The same faded white is written four times into the logo's colour array.
				Free.SetColor(Alpha << 24 | 0xffffff);
			}
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			int Width = 0, Height = 0;
			// Portrait uses a third of the width, landscape two thirds of the height. On 480x800
			// the logo is 160x80.
			if (ScreenWidth <= ScreenHeight)
			{
				Width = ScreenWidth / 3;
			}
			else
			{
				Width = (ScreenHeight / 3) * 2;
			}
			Height = Width / 2;
			// With the projection's y axis pointing up, this places the logo at the left, 50
			// pixels below the top edge. On 480x800 that is y 670.
			Free.Draw(gl, 0, ScreenHeight - Height - 50, Width, Height);
		}
	}

	public void Draw(GL10 gl)
	{
		// The channels are read low byte first: bits 0–7 as red, 8–15 as green and 16–23 as blue.
		gl.glClearColor((float) (GradationColor[0] >> 0 & 0xff) / 255,
						(float) (GradationColor[0] >> 8 & 0xff) / 255,
						(float) (GradationColor[0] >> 16 & 0xff) / 255,
						0.0f);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Each layer is blended over the ones before it, so the order fixes the stacking:
		// background, sprites, logo.
		DrawBackGround(gl);
		elementMng.Draw(gl);
		DrawFree(gl);
	}

	int GetTime()
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Packs the year, the zero-based month and the day of month as year*1000 + month*100 +
		// day.
		int timer = (year * 1000) + (month * 100) + day;
		return(timer);
	}

	// 最終オフセット
	private float LastOffsetX;
	private boolean LastOffsetValid; 

    @Override 
    public void SetOffsetsChanged(float xOffset, float yOffset, int xPixels, int yPixels) {
    	// Offsets are ignored until onSurfaceChanged has given a width. The stored xOffset drives
    	// the horizontal position in scroll mode.
    	if (ScreenWidth != 0)
    	{
    		if (LastOffsetValid == false)
    		{
    			LastOffsetValid = true;
    		}
	    	LastOffsetX = xOffset;
    	}
    }	

	void LoadBackGround(GL10 gl)
	{
		// Built-in images and failed loads keep orientation 0, so SetBgWidth does not swap their
		// sides.
		BgOrientation = 0;
		if (BgMode == MyWallpaperService.BG_MODE_IMAGE || BgMode == MyWallpaperService.BG_MODE_IMAGE_SCROLL)
		{
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			if (BGImage != null && BGImage.length() != 0 )
			{
				// '@' で始まる場合はビルトイン背景、それ以外はファイルパス
				if (BGImage.charAt(0) == '@')
				{
					BackGround.Load(gl, Resource, R.drawable.bg00);
				}
				else
				{
					if (BackGround.Load(gl, BGImage) == true)
					{
						// EXIF orientation and texture coordinates are set up only after a file
						// loads successfully.
						BgOrientation = Exif.GetOrientation(BGImage);
						BackGround.CreateST(false);
					}
				}
			}
		}
		// Runs in every mode. Outside the image modes, or with no texture size, BgWidth and
		// BgHeight fall back to the screen size.
		SetBgWidth();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (BgChange == true)
		{
			// 背景変更
			LoadBackGround(gl);
			BgChange = false;
		}

		int Frame;
		long Time;

		// Uptime is used so that wall-clock changes do not distort the step count.
		Time = SystemClock.uptimeMillis();
		RestTime += Time - this.LastTime;

		// One step lasts 1000/30 ms, about 33.3 ms. Elapsed time of 50 ms gives one step and a
		// remainder of 16 ms.
		Frame = (int)(RestTime / 33.333332f);
		int OrgFrame = Frame;
		// The cap bounds catch-up work after a stall.
		if (Frame > 10)
		{
			Frame = 10;	// 落ちたら最大10フレーム
		}
		for (int i = 0; i < Frame; i++)
		{
			Update();
		}
		Draw(gl);

		// 端数を次回に持ち越す
		RestTime = (long)(RestTime - OrgFrame * 33.333332f);
		
		this.LastTime = Time;
	}


	/**
	 * Scales the texture to cover the target area while keeping its aspect ratio. The target is
	 * the screen, or twice the screen width in scroll mode, and one side may overflow.
	 */
	void	SetBgWidth()
	{
		BgWidth = ScreenWidth;
		BgHeight = ScreenHeight;
		
		int Width;
		int Height;
		// A 90° or 270° EXIF rotation swaps the texture's sides before the ratios are compared.
		if (BgOrientation == ExifInterface.ORIENTATION_ROTATE_90 || BgOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			Width = BackGround.TexHeight;
			Height = BackGround.TexWidth;
		}
		else
		{
			Width = BackGround.TexWidth;
			Height = BackGround.TexHeight;
		}

		if (BgMode == MyWallpaperService.BG_MODE_IMAGE)
		{
			if (ScreenWidth != 0 && ScreenHeight != 0 && Width != 0 && Height != 0)
			{
				float Rate = (float)ScreenHeight / (float)ScreenWidth;
				float ImageRate = (float)Height / (float)Width;
				float Scale;
				
				// When the image is taller in proportion than the screen, the fit is by width,
				// otherwise by height. A 1000x1000 image on 480x800 gets Scale 0.8, becomes
				// 800x800, and is drawn at x -160.
				if (Rate < ImageRate)
				{
					Scale = (float)ScreenWidth / Width;
				}
				else
				{
					Scale = (float)ScreenHeight / Height;
				}
				BgWidth = (int)(Width * Scale);
				BgHeight = (int)(Height * Scale);
			}	
		}

		if (BgMode == MyWallpaperService.BG_MODE_IMAGE_SCROLL)
		{
			if (ScreenWidth != 0 && ScreenHeight != 0 && Width != 0 && Height != 0)
			{
				// Same as above, but against a double-width target. On 480x800 a 1000x1000 image
				// fits the height and becomes 800x800, which is narrower than 960.
				float Rate = (float)ScreenHeight / (float)(ScreenWidth * 2);
				float ImageRate = (float)Height / (float)Width;
				float Scale;
				
				if (Rate < ImageRate)
				{
					Scale = (float)(ScreenWidth * 2) / Width;
				}
				else
				{
					Scale = (float)ScreenHeight / Height;
				}
				BgWidth = (int)(Width * Scale);
				BgHeight = (int)(Height * Scale);
			}
		}
	}

	// OpenGL初期設定
	void InitGL(GL10 gl)
	{
		// ブレンド設定
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glDisable(GL10.GL_DEPTH_TEST);
	    gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClearDepthf(1.0f);

        gl.glDisable(GL10.GL_CULL_FACE);

        // シェーディングの設定
        gl.glShadeModel(GL10.GL_SMOOTH);

        // 巻き方向の設定
        gl.glFrontFace(GL10.GL_CCW);

        // パラメーターの有効化
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT); 
        
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A zero-sized surface is ignored, so the stored size and the state are left unchanged.
		if (width == 0 && height == 0)
		{
			return;
		}
		boolean Reset = false;
		// Always true on the first real call, since ScreenWidth starts at 0.
		if (width != ScreenWidth || height != ScreenHeight)
		{
			Reset = true;
		}
		
		ScreenWidth = width;
		ScreenHeight = height;
		ScreenRate = (ScreenWidth * ScreenHeight) / 614400.0f;
		if (ScreenRate > 1.0f)
		{
			ScreenRate = 1.0f;
		}

		// One-time setup. It must follow the size assignment above, because ElementMng.Init
		// derives sprite size and scatter positions from ScreenWidth and ScreenHeight.
		if (InitFlag == false)
		{
			InitFlag = true;

			// OpenGL初期化
			InitGL(gl);

			// 要素初期化
			profiler.Init(gl, Resource);
			elementMng.Init(gl, Resource);
			Free.Load(gl, Resource, R.drawable.free);
			Free.CreateColor(false);
			BgGradation.CreateVertex(GLVertexBuffer.TRIANGLE_STRIP, (BG_JOINT_COUNT * 2), false);
			BgGradation.CreateColor(false);
		}
		// フリー版かどうかチェック
		if (IsFreeVersion() == true)
		{
			long EllapseTime = System.currentTimeMillis() - FirstRun;

			// Nothing shown ever sets Watermark back to false.
			if (EllapseTime >= 86400000 || EllapseTime < - 3600000)
			{
				// 初回起動から24時間経過したか、
				// 時刻が初回起動より1時間以上前なら透かしを表示する
				Watermark = true;
			}
		}

		// Restarts the logo fade and the frame timing. Without the LastTime reset, the time spent
		// before this call would turn into catch-up steps.
		WatermarkTimer = 0;
		RestTime = 0;
		LastTime = SystemClock.uptimeMillis();
        LastOffsetValid = false;

		gl.glViewport(0, 0, width, height);//ビューポートの設定

		gl.glMatrixMode(GL10.GL_PROJECTION);//プロジェクションマトリクス
		gl.glLoadIdentity();//行列をリセット
		// One unit per pixel, with the origin at the bottom-left and y pointing up.
		GLU.gluOrtho2D(gl, 0.0f, width, 0.0f, height);//平行投影を設定

		SetBgWidth();
		if (Reset == true)
		{
			// Scatters the falling sprites over the new screen. It comes after Init, which creates
			// the element objects.
			elementMng.Reset();
		}
	}

	// ランダムな整数を取得する( Min 以上 Max 以下 )
	static int	Random(int Min, int Max)
	{
		// Inclusive on both ends; the modulo maps 0..65534 onto the range. Random(0, 1000) takes
		// the value modulo 1001. Max must be at least Min.
		return(Random() % (Max - Min + 1) + Min);
	}
	
	// ランダムな数値を返す
	static float	Random(float Min, float Max)
	{
		Math.random();
		// Returns a value from Min up to, but not including, Max.
		return((float)(Math.random() * (Max - Min)) + Min);
	}

	// rand()互換の乱数
	static int Random()
	{
		Math.random();
		// Returns a value from 0 to 65534.
		return((int)(Math.random() * 65535));
	}

	// 上下限値を丸める
	static int Limit(int Value, int Min, int Max)
	{
		if (Value < Min)
		{
			Value = Min;
		}
		else if (Value > Max)
		{
			Value = Max;
		}
		return(Value);
	}

	// 落下要素
	class ElementMng
	{
		/**
		 * The pools are sized once. Count selects how many of the ELEMENT_MAX falling sprites are
		 * active.
		 */
		static final int ELEMENT_MAX = 100;
		static final int SCATTER_MAX = 500;
		static final int GLITTER_MAX = 50;

		/**
		 * Scatter sprites move only in FALL or BOUND. The pre-filled ones keep the default 0
		 * (STATE_NON), so they stay still.
		 */
		static final int STATE_NON = 0;
		static final int STATE_FALL = 1;
		static final int STATE_BOUND = 2;
		static final int STATE_STOP = 3;

		/**
		 * A fifth of the longer screen side, so 160 on 480x800. It is set only in Init and not
		 * recomputed on later resizes.
		 */
		int 			DefaultSize;

		Element[]		element = new Element[ELEMENT_MAX];
		Element[]		scatter = new Element[SCATTER_MAX];
		GLVertexBuffer 	Vertex = new GLVertexBuffer();
		Vector	 	vector = new Vector();
		int				Count = 0;
		boolean			Blur;
		float			Scale = 1.0f;
		float 			Speed = 1.0f;	// 要素のスピード
		/**
		 * Remaining steps for which a touch keeps pushing scatter sprites.
		 */
		int 			TouchTimer = 0;
		
		// 要素の最大値を取得
		int GetElementMax() 
		{
			return(ELEMENT_MAX);
		}

		void Init(GL10 gl, Resources Resource)
		{
			int ScreenSize = Math.max(ScreenWidth, ScreenHeight);
			DefaultSize = (ScreenSize / 5);
			
			for (int i = 0; i < ELEMENT_MAX; i++)
			{
				element[i] = new Element(i);
			}

			for (int i = 0; i < SCATTER_MAX; i++)
			{
				scatter[i] = new Element(i);
			}

			// Pre-fills every scatter slot at a random still position, so the scatter layer starts
			// out full.
			for (int i = 0; i < SCATTER_MAX; i++)
			{
				int x = Random(0, ScreenWidth);
				int y = Random(0, ScreenHeight);
				scatter[i].Set(x, y);
				scatter[i].Depth = 1.0f;
			}

			// One buffer holds all sprites, so Draw issues a single draw call. Its texture is the
			// atlas that TextureChip describes.
			Vertex.CreateVertex(GLVertexBuffer.TRIANGLE, ((ELEMENT_MAX + SCATTER_MAX) * 2), false);
			Vertex.CreateST(false);
			Vertex.CreateColor(false);
			Vertex.Load(gl, Resource, R.drawable.element00);
		}

		void Reset()
		{
			for (int i = 0; i < ELEMENT_MAX; i++)
			{
				int x = Random(0, ScreenWidth);
				int y = Random(0, ScreenHeight);
				element[i].Set(x, y);
				element[i].Velocity = Random(5.0f, 20.0f);
			}
		}

		void SetScatter()
		{
			int x = Random(0, ScreenWidth);
			int y = Random(0, ScreenHeight);

			// Unit direction from the random point toward the screen centre.
			vector.x = (ScreenWidth / 2) - x;
			vector.y = (ScreenHeight / 2) - y;
			vector.z = 0.0f;
			vector.Normalize();
			
			// Starts 200 pixels farther out along that direction. With speed 20 decaying by 0.98,
			// the ten steps before it stops cover about 183 pixels.
			scatter[ScatterIndex].Set(
				(int)(x - (vector.x * 20.0f) * 10.0f),
				(int)(y - (vector.y * 20.0f) * 10.0f));
			scatter[ScatterIndex].VelocityX = vector.x;
			scatter[ScatterIndex].VelocityY = vector.y;
			scatter[ScatterIndex].Depth = 1.0f;
			scatter[ScatterIndex].State = STATE_FALL;
			scatter[ScatterIndex].Timer = 0;
			scatter[ScatterIndex].Velocity = 20.0f;
			ScatterIndex++;
			// Wraps so the oldest slot is reused.
			if (ScatterIndex >= SCATTER_MAX)
			{
				ScatterIndex = 0;
			}
		}

		/**
		 * Pushes the other scatter sprites within 100 pixels away from the one that just landed,
		 * so landed sprites pile up less.
		 */
		void StopScatter(int Index)
		{
			float x = scatter[Index].X;
			float y = scatter[Index].Y;

			for (int i = 0; i < SCATTER_MAX; i++)
			{
				if (i != Index)
				{
					float dx = scatter[i].X - x;
					float dy = scatter[i].Y - y;
					float len = (float)Math.sqrt(dx * dx + dy * dy);
					// Zero distance is skipped because it has no direction. At distance 40 a
					// sprite moves 6 pixels outward.
					if (len != 0.0f && len < 100.0f)
					{
						scatter[i].X += (dx / len) * (100.0f - len) / 10.0f;
						scatter[i].Y += (dy / len) * (100.0f - len) / 10.0f;
					}
				}
			}
		}

		/**
		 * Pushes scatter sprites within 100 pixels of a point outward, scaled by power.
		 */
		void HitEffect(float x, float y, float power)
		{
			for (int i = 0; i < SCATTER_MAX; i++)
			{
				float dx = scatter[i].X - x;
				float dy = scatter[i].Y - y;
				float len = (float)Math.sqrt(dx * dx + dy * dy);
				if (len != 0.0f && len < 100.0f)
				{
					scatter[i].X += (dx / len) * (100.0f - len) / 10.0f * power;
					scatter[i].Y += (dy / len) * (100.0f - len) / 10.0f * power;
				}
			}
		}

		void Update()
		{
			// Five steps of push follow each fresh press.
			if (TouchTrigger == true)
			{
				TouchTimer = 5;
				TouchTrigger = false;
			}
			if (TouchTimer != 0)
			{
				// Touch Y counts from the top, while GL Y counts from the bottom, so it is
				// flipped.
				HitEffect(TouchEventX, ScreenHeight - TouchEventY, 1.0f);
				TouchTimer--;
			}
			if (Mode == MODE_FALL || Mode == MODE_ALL)
			{
				for (int i = 0; i < Count; i++)
				{
					element[i].Update();
				}
			}

			if (Mode == MODE_SCATTER || Mode == MODE_ALL)
			{
				for (int i = 0; i < SCATTER_MAX; i++)
				{
					scatter[i].UpdateScatter();
				}
			}

			// Spawns with a chance of about Count in 1001 per step. Count 50 gives roughly 5%.
			if (Random(0, 1000) < Count)
			{
				SetScatter();
			}
			TouchTrigger = false;
		}

		void Draw(GL10 gl)
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (Mode == MODE_SCATTER || Mode == MODE_ALL)
			{
				for (int i = 0; i < SCATTER_MAX; i++)
				{
					// Starts at the oldest slot, so the newest scatter sprite is drawn last and
					// ends up on top. With ScatterIndex 3 the order is 3..499, then 0..2.
					int Index = (ScatterIndex + i) % SCATTER_MAX;
					scatter[Index].Draw(Vertex, Scale, true);
				}
			}

			if (Mode == MODE_FALL || Mode == MODE_ALL)
			{
				for (int i = 0; i < Count; i++)
				{
					element[i].Draw(Vertex, Scale, false);
				}
			}
			Vertex.Draw(gl);
		}

		class Element
		{
			/**
			 * Number of animation frames, which is also the number of rows in TextureChip.
			 */
			static final int TEXTURE_INDEX_MAX = 64;

			Element(int index)
			{
				Index = index;
			}

			float 	X;
			float 	Y;
			float 	VelocityX;
			float 	VelocityY;
			boolean	Valid = false;
			float 	Texture; 
			float 	TextureSpeed;
			float 	Rotation;
			float 	Size;
			float 	Depth;
			float 	Velocity;
			int		State;
			int		Index;
			int		Timer;

			/**
			 * Respawns with a random frame, rotation, depth and fall speed, at the size
			 * DefaultSize.
			 */
			public void Set(int x, int y)
			{
				X = x; 
				Y = y;
				VelocityX = 0.0f;
				VelocityY = 0.0f;
				Valid = true;
				Texture = Random(0, 63);
				TextureSpeed = 1.0f;
				Rotation = Random(-3.14f, 3.14f);
				Size = DefaultSize;
				Depth = Random(0.2f, 1.0f);
				Velocity = Random(5.0f, 20.0f);
			}

			public void Update()
			{
				if (Valid == false)
				{
					return;
				}
				Texture += TextureSpeed;
				if (Texture >= TEXTURE_INDEX_MAX)
				{
					Texture = 0.0f;
				}
				// The step distance shrinks with depth. Velocity 10, Depth 0.5 and Speed 1 move
				// the sprite down 5 pixels.
				Y -= (Velocity * Depth * Speed);
				
				// Speed grows every step, so falls accelerate.
				Velocity += 2.0f;

				// 画面下端より落ちたら初期化
				boolean ReSet = false;
				if (Y < (ELEMENT_SIZE_MAX * -1.0f))
				{
					Y = ScreenHeight;
					X = Random(0, ScreenWidth);
					ReSet = true;
				}
				// 画面左端より落ちたら初期化
				if (X < (ELEMENT_SIZE_MAX * -1.0f))
				{
					X = ScreenWidth + ELEMENT_SIZE_MAX;
					Y = Random(0, ScreenHeight);
					ReSet = true;
				}
				// 画面右端より落ちたら初期化
				if (X > (ScreenWidth + ELEMENT_SIZE_MAX))
				{
					X = (ELEMENT_SIZE_MAX * -1.0f);
					Y = Random(0, ScreenHeight);
					ReSet = true;
				}
				// Any exit places the sprite just above the top edge at a random X.
				if (ReSet == true)
				{
					Set(
						Random(0, ScreenWidth),
						(int)(ScreenHeight + DefaultSize * Scale));
				}
			}

			public void UpdateScatter()
			{
				// Sprites in NON or STOP state are neither animated nor moved.
				if (State != STATE_FALL && State != STATE_BOUND)
				{
					return;
				}
				Texture += 1.0f;
				if (Texture >= TEXTURE_INDEX_MAX)
				{
					Texture -= TEXTURE_INDEX_MAX;
				}
				if (Texture < 0)
				{
					Texture += TEXTURE_INDEX_MAX;
				}
				// Moves along the fixed direction. Speed decays by 2% per step.
				X += VelocityX * Velocity;
				Y += VelocityY * Velocity;
				Velocity *= 0.98f;
				Timer++;

				// A bounced sprite stops three steps after the bounce.
				if (State == STATE_BOUND && Timer >= 3)
				{
					elementMng.StopScatter(Index);
					State = STATE_STOP;
				}
				// After ten steps the sprite lands, pushes its neighbours, and either bounces at
				// 30% speed or stops.
				if (State == STATE_FALL && Timer >= 10)
				{
					elementMng.StopScatter(Index);
					if ((int)Texture == 102)
					{
						Timer = 0;
						State = STATE_BOUND;
						Velocity *= 0.3f;
					}
					else
					{
						State = STATE_STOP;
					}
				}
			}

			void Draw(GLVertexBuffer vertex, float x, float y, int Texture, int Alpha, float ScaleEx, boolean Glitter)
			{
				if (!Valid)
				{
					return;
				}
				float Size = this.Size * ScaleEx;
				// Blur-trail calls pass frames up to 4 below the current one. Adding 64 wraps them
				// into range, so frame 1 - 4 becomes 61.
				if (Texture < 0)
				{
					Texture += TEXTURE_INDEX_MAX;
				}
				// Atlas pixel rectangles are turned into 0–1 texture coordinates by dividing by
				// 1024.
				float uvx = TextureChip[Texture][0] / 1024f;
				float uvy = TextureChip[Texture][1] / 1024f;
				float width = TextureChip[Texture][2] / 1024f;
				float height = TextureChip[Texture][3] / 1024f;
				// Six coordinates, one per corner of the two triangles forming the quad.
				vertex.SetST(uvx, uvy + height);
				vertex.SetST(uvx + width, uvy);
				vertex.SetST(uvx, uvy);
				vertex.SetST(uvx, uvy + height);
				vertex.SetST(uvx + width, uvy + height);
				vertex.SetST(uvx + width, uvy);

				int cx = TextureChip[Texture][4];
				int cy = TextureChip[Texture][5];
				// Corners are taken relative to the chip's centre and scaled so 128 atlas pixels
				// span Size. For chip 0 with Size 128, x runs from -13 to 16.
				float x1 = (float)(TextureChip[Texture][0] - cx) * (Size / 128.0f);
				float y1 = (float)(TextureChip[Texture][1] - cy) * (Size / 128.0f);
				float x2 = (float)(TextureChip[Texture][0] + TextureChip[Texture][2] - cx) * (Size / 128.0f);
				float y2 = (float)(TextureChip[Texture][1] + TextureChip[Texture][3] - cy) * (Size / 128.0f);

				// Places the rotated quad at (x, y) in the shared buffer.
				vertex.SetVertexRotChip(x, y, x1, y1, x2, y2, Rotation);
	
				int c;
				if (Glitter)
				{
					// 新しい散乱要素ほど明るくする
					int Alive = (Index + SCATTER_MAX - ScatterIndex) % SCATTER_MAX;
					float f = ((float)Alive / (float)SCATTER_MAX);
					float a = (f * 200 + 55);
					c = (int)a;
					if (c > 255)
					{
						c = 255;
					}
				}
				else
				{
					c = 255;
				}

				// Packs alpha and a grey level into one colour.
				vertex.SetColorRect(Alpha << 24 | c << 16 | c << 8 | c);
			}
			void Draw(GLVertexBuffer vertex, float Scale, boolean Glitter)
			{
				if (Valid == false)
				{
					return;
				}
				
				if (Glitter == false)
				{
					// Draws four earlier animation frames above the sprite, at alphas 32 to 80, as
					// a fading trail.
					if (Blur == true)
					{
						Draw(vertex, X, Y + (ELEMENT_SIZE_MAX / 1.75f), (int)Texture - 4, 32, Scale, Glitter);
						Draw(vertex, X, Y + 30.0f, (int)Texture - 3, 48, Scale, Glitter);
						Draw(vertex, X, Y + (ELEMENT_SIZE_MAX / 3.5f), (int)Texture - 2, 64, Scale, Glitter);
						Draw(vertex, X, Y + (ELEMENT_SIZE_MAX / 7), (int)Texture - 1, 80, Scale, Glitter);
					}
				}
				Draw(vertex, X, Y, (int)Texture, 255, Scale, Glitter);
			}
		}
	}

	// プロファイラクラス
	static class Profiler
	{
		/**
		 * Shows frames per second as two digits drawn from a strip of number glyphs.
		 */
		GLVertexBuffer[] Number = new GLVertexBuffer[2];
		
		int fps = 0;
		int frame = 0;
		long time = SystemClock.uptimeMillis();

		void	Init(GL10 gl, Resources Resource)
		{
			for (int i = 0; i < 2; i++)
			{
				Number[i] = new GLVertexBuffer();
				Number[i].Load(gl, Resource, R.drawable.number);
				Number[i].CreateST(false);
			}
		}

		void	Draw(GL10 gl)
		{
			// FPS計測
			frame++;
			// Counts the frames drawn during each window of at least one second.
			if (SystemClock.uptimeMillis() - time >= 1000)
			{
				fps = frame;
				frame = 0;
				time = SystemClock.uptimeMillis();
			}
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			for (int i = 0; i < 2; i++)
			{
				float x;
				if (i == 0)
				{
					// Only the last two digits are shown, so 123 appears as 23.
					x = (float)((fps / 10) % 10);
				}
				else
				{
					x = (float)((fps / 1) % 10);
				}
				// Each glyph is 0.09375 of the strip wide. Digit 7 starts at s 0.65625.
				x = x * 0.09375f;

		 		float NumberST[] = {
		 				x, 1.0f,
		 				x + 0.09375f, 1.0f,
		 				x, 0.0f,
		 				x + 0.09375f, 0.0f,
		 			};
		 		Number[i].SetST(NumberST);
				// Both digits are 10x20 pixels at the bottom-left: tens at x 10, ones at x 20.
				Number[i].Draw(gl, 10 + (i) * 10, 0, 10, 20);
			}
		}
	}
}
