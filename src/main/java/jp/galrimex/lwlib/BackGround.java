/*
 * Draws one of several OpenGL ES 1.0 backgrounds each frame, chosen by Mode: a two-colour gradient
 * strip, a still image scaled to cover the screen, an image sized to twice the screen width that
 * scrolls with ScrollRate, or four layered translucent wave strips. The setters record screen
 * size, colours, image path and mode. Changing the path or mode sets LoadFlag, so the next Draw
 * calls Load to load the texture and SetBgWidth to recompute the drawn size. Update advances the
 * shared GradationTimer that moves the gradient and waves, and Init must supply Resources before
 * an '@' path is loaded.
 */
package jp.galrimex.lwlib;

import android.content.res.Resources;
import android.media.ExifInterface;
import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL10;

public class BackGround {
	public final static int BG_MODE_GRADATION=0;
	public final static int BG_MODE_IMAGE=1;
	public final static int BG_MODE_IMAGE_SCROLL=2;
	public final static int BG_MODE_WAVE=3;
	public final static int BG_MODE_APP=100;
	
	/**
	 * Each strip has this many columns with two vertices per column, so 20 vertices spread across
	 * the screen width in steps of ScreenWidth/9.
	 */
	final static int GRADATION_JOINT_COUNT=10;
	private Resources Resource;
	
	private GLVertexBuffer VertexGradation=new GLVertexBuffer();
	private GLVertexBuffer VertexImage=new GLVertexBuffer();	
	private GLVertexBuffer VertexWave0=new GLVertexBuffer();
	private GLVertexBuffer VertexWave1=new GLVertexBuffer();	
	private GLVertexBuffer VertexWave2=new GLVertexBuffer();
	
	private int ScreenWidth;
	private int ScreenHeight;
	private int BgWidth;
	private int BgHeight;
	
	private float ScrollRate;	
	private float GradationTimer=0;
	private int[] GradationColor=new int[2];
	private String ImagePath;	
	private int ImageOrientation=0;
	/**
	 * Starts at -1 so the first SetMode call with any real mode differs and sets LoadFlag.
	 */
	private int Mode=-1;
	private boolean LoadFlag;
	
	public BackGround(){
		// Sized for the two SetVertex calls per column made in Draw and DrawWave.
		VertexGradation.CreateVertex(GLES10.GL_TRIANGLE_STRIP, GRADATION_JOINT_COUNT*2,false);
		VertexGradation.CreateColor(false);	
		
		VertexWave0.CreateVertex(GLES10.GL_TRIANGLE_STRIP, GRADATION_JOINT_COUNT*2,false);
		VertexWave0.CreateColor(false);		
		
		VertexWave1.CreateVertex(GLES10.GL_TRIANGLE_STRIP, GRADATION_JOINT_COUNT*2,false);
		VertexWave1.CreateColor(false);	
		
		VertexWave2.CreateVertex(GLES10.GL_TRIANGLE_STRIP, GRADATION_JOINT_COUNT*2,false);
		VertexWave2.CreateColor(false);		
	}
	
	int GetMode(){
		return Mode;
	}

	String GetImagePath(){
		return ImagePath;
	}
	
	public void Init(GL10 gl,Resources r){
		Resource=r;
	}

	public void SetGradationColor(int index,int color){
		if(index==0)GradationColor[0]=color;
		if(index==1)GradationColor[1]=color;	}

	public void SetImagePath(String path){
		// Compares references, so a different String object with the same text still sets LoadFlag
		// and reloads the image.
		if(ImagePath!=path){
			ImagePath=path;
			LoadFlag=true;
		}
	}

	public void SetWidth(int w,int h){
		ScreenWidth=w;
		ScreenHeight=h;
	    SetBgWidth();
	}

	public void SetScroll(float scroll){
		ScrollRate=scroll;
	}	
	
	public void SetMode(int mode){
		if(Mode!=mode){
			Mode=mode;
			LoadFlag=true;
		}
	}	
	
	public void SetBgWidth(){
		switch(Mode){
		case BG_MODE_GRADATION:
			BgWidth=ScreenWidth;
			BgHeight=ScreenHeight;
			break;
		case BG_MODE_IMAGE:
		case BG_MODE_IMAGE_SCROLL:
			int w;
			int h;
			// EXIF orientations 6 and 8 are rotated by 90 degrees
			if(ImageOrientation==ExifInterface.ORIENTATION_ROTATE_90 || ImageOrientation==ExifInterface.ORIENTATION_ROTATE_270){
				w=VertexImage.TexHeight;
				h=VertexImage.TexWidth;
			}else{
				w=VertexImage.TexWidth;
				h=VertexImage.TexHeight;
			}
			
			// Skips scaling while the screen or texture size is unknown, which avoids dividing by
			// zero and keeps the previous BgWidth and BgHeight.
			if(ScreenWidth==0 || ScreenHeight==0 || w==0 || h==0)break;
			float EnlargeRate;
			// Scales so the image covers the target area. For a 1080x1920 screen and a 1000x1000
			// image, 1.78 < 1.0 is false, so the rate is 1920/1000 = 1.92 and the image is drawn
			// at 1920x1920. In scroll mode the target is 2160x1920, the test is true, and the rate
			// is 2160/1000 = 2.16.
			if(Mode==BG_MODE_IMAGE){
				if(((float)ScreenHeight/(float)ScreenWidth)<(float)h/(float)w){
					EnlargeRate=(float)ScreenWidth/w;
				}else{
					EnlargeRate=(float)ScreenHeight/h;
				}				
			}else{
				if(((float)ScreenHeight/(float)(ScreenWidth*2))<(float)h/(float)w){
					EnlargeRate=(float)(ScreenWidth*2)/w;
				}else{
					EnlargeRate=(float)ScreenHeight/h;
				}				
			}
			BgWidth=(int)((float)w*EnlargeRate);
			BgHeight=(int)((float)h*EnlargeRate);
			break;
		}		
	}
	
	public boolean Load(GL10 gl){
		boolean Ret=false;
		switch(Mode){
		case BG_MODE_GRADATION:
			Ret=true;
			break;
		case BG_MODE_IMAGE:
		case BG_MODE_IMAGE_SCROLL:
			gl.glClearColor(0f,0f,0f,0f);
			ImageOrientation=0;
			
			if(ImagePath!=null && ImagePath.length()!=0){
				// a path starting with '@' names a resource id
				if(ImagePath.charAt(0)=='@'){
					VertexImage.Load(gl,Resource,Integer.parseInt(ImagePath.substring(1)));				
				}else{
					System.gc();
					if(VertexImage.Load(gl,ImagePath)){
						ImageOrientation=Exif.GetOrientation(ImagePath);
						VertexImage.CreateST(false);
						Ret=true;
					}
				}
			}
			break;
		default:
			Ret=true;
			break;	
		}
		// Runs after loading because the texture size is only known now.
		SetBgWidth();
		return Ret;
	}
	
	/**
	 * In each column, y0 swings up to 10% of screen height around ScreenHeight*hp, and y1 sits
	 * 30–100% of WaveHeight below it. One edge takes Alpha0 and the other keeps alpha 0, since
	 * Color is masked to its low 24 bits; Order picks which edge is which. A sine of -1 gives
	 * Alpha0 = 255, and a sine of 1 gives 51.
	 */
	public void DrawWave(
		GLVertexBuffer Vertex,float hp,float dp,float speed,boolean Order)
	{		
		int Color=GradationColor[1]&0xffffff;
		float WaveHeight=ScreenHeight*0.1f;
		for(int n=0;n<GRADATION_JOINT_COUNT;n++){
			float WaveAlphaParam=
				(float)Math.sin(
					GradationTimer*speed*0.8f+n*dp*0.75);
			WaveAlphaParam=(-1f*WaveAlphaParam+1f)*0.5f;
			int Alpha0=(int)(255*(0.2f+WaveAlphaParam*0.8f));
			
			int Color0;
			int Color1;
			if(Order){
				Color0=(Alpha0<<24)|Color;
				Color1=Color;
			}else{
				Color0=Color;
				Color1=(Alpha0<<24)|Color;
			}
			
			float WaveParam=(float)Math.sin(GradationTimer*speed+n*dp);
			float WaveRate=(-1f*WaveParam+1f)*0.5f;
			
			int x=(int)(ScreenWidth*(n/(float)(GRADATION_JOINT_COUNT-1)));
			
			int y0=(int)(ScreenHeight*hp-ScreenHeight*0.1f*WaveParam);
			Vertex.SetVertex(x,y0,0);
			Vertex.SetColor(Color0);
			
			float y1=y0-(0.7f*WaveRate+0.3f)*WaveHeight;
			Vertex.SetVertex(x,y1,0);					
			Vertex.SetColor(Color1);					
		}		
	}
	
	public int Draw(GL10 gl){
		// Modes at or above BG_MODE_APP draw nothing here and hand the mode back to the caller.
		if(Mode>=BG_MODE_APP){
			return Mode;
		}
		
		// A texture id of 0 makes each frame retry the load until a texture exists.
		if((Mode==BG_MODE_IMAGE || Mode==BG_MODE_IMAGE_SCROLL) && VertexImage.Texture==0){
			LoadFlag=true;
		}
		
		if(LoadFlag){
			Load(gl);
			LoadFlag=false;		
		}
		
		gl.glBlendFunc(
			GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);		
		
		switch(Mode){
		case BG_MODE_GRADATION:		
			// The clear colour reads bits 0–7 as red, 8–15 as green and 16–23 as blue, so 0x0000ff
			// clears to pure red.
			int Color0=0xff000000|GradationColor[0];
			int Color1=0xff000000|GradationColor[1];
			for(int n=0;n<GRADATION_JOINT_COUNT;n++){
				int x=(int)(ScreenWidth*(n/(float)(GRADATION_JOINT_COUNT-1)));
				float y=
					ScreenHeight*0.6f-ScreenHeight*0.2f*(float)Math.sin(GradationTimer+n*0.2f);
				VertexGradation.SetVertex(x,y,0);
				VertexGradation.SetColor(Color0);
				
				VertexGradation.SetVertex(x,0,0);					
				VertexGradation.SetColor(Color1);					
			}
			
			gl.glClearColor(
					(float)((GradationColor[0]>>0)&0xff)/255f,
					(float)((GradationColor[0]>>8)&0xff)/255f,
					(float)((GradationColor[0]>>16)&0xff)/255f,
					0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			VertexGradation.Draw(gl);
			break;	
		case BG_MODE_IMAGE:
			gl.glClearColor(0f,0f,0f,0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			if(VertexImage.Texture==0)return(0x00000000);
			VertexImage.SetST(Exif.GetOrientationST(ImageOrientation));
			VertexImage.Draw(
				gl,(ScreenWidth-BgWidth)/2,(ScreenHeight-BgHeight)/2,BgWidth,BgHeight);
			break;
		case BG_MODE_IMAGE_SCROLL:
			gl.glClearColor(0f,0f,0f,0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			if(VertexImage.Texture==0)return(0x00000000);
			VertexImage.SetST(Exif.GetOrientationST(ImageOrientation));
			// With ScreenWidth 1080 and BgWidth 2160, x is 0 at ScrollRate 0 and -540 at 0.5.
			VertexImage.Draw(
				gl,(ScreenWidth*2-BgWidth)/2-(int)(ScrollRate*ScreenWidth),(ScreenHeight-BgHeight)/2,BgWidth,BgHeight);
			break;
		case BG_MODE_WAVE:
			// VertexGradation is reused for the first wave. The strips draw in this order, so
			// later ones blend over earlier ones.
			DrawWave(VertexGradation,0.6f,0.35f,0.8f,true);
			DrawWave(VertexWave0,0.5f,0.25f,0.5f,false);
			DrawWave(VertexWave1,0.45f,0.31f,0.4f,false);
			DrawWave(VertexWave2,0.4f,0.27f,0.2f,true);
			gl.glClearColor(
					(float)((GradationColor[0]>>0)&0xff)/255f,
					(float)((GradationColor[0]>>8)&0xff)/255f,
					(float)((GradationColor[0]>>16)&0xff)/255f,
					0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);			
			VertexGradation.Draw(gl);
			VertexWave0.Draw(gl);
			VertexWave1.Draw(gl);
			VertexWave2.Draw(gl);
			break;
		}
		
		return 0;
	}

	/**
	 * Draw never calls this, so the animation only advances when the caller calls it, by 0.01
	 * radians of phase each time.
	 */
	public void Update(){
		GradationTimer+=0.01f;
	}
}
