/*
 * Holds an image as a row-major array of ARGB ints, loaded from a raw resource. Operations change
 * every pixel in place: multiplying by a color, adding a color weighted by its alpha, blending by
 * alpha, and tinting with a vertical gradient. The result is returned as a Bitmap. Color values
 * given to the public int methods pass through ChangeColor before use.
 */
package jp.galrimex.lwlib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Graphics {
	
	/**
	 * Pixel index is y*Width + x. The array stays null until Load succeeds, and every operation
	 * returns early while it is null.
	 */
	int Pixel[];
	int Width;
	int Height;
	
	private byte[] file2data(InputStream fin)
	 {
		  byte[] data = null;
		  ByteArrayOutputStream bfor = null;
		  try {
		    bfor = new ByteArrayOutputStream();
		    data = new byte[1024];
		    while(true){
		    	int size = fin.read(data);
		    	if(size <= 0){ break; }
		    	bfor.write(data,0,size);
		    }
		    fin.close();
		    bfor.close();
		    return bfor.toByteArray();
		  } catch(Exception e) {
			  if(fin != null){ try { fin.close(); }catch(Exception e1){} }
			  if(bfor != null){ try { bfor.close(); }catch(Exception e1){} }
			  return null;
		  } 
	 }
	
	/**
	 * Swaps the lowest and third bytes and keeps alpha and green. For example, 0x80112233 becomes
	 * 0x80332211.
	 */
	private static int ChangeColor(int color){
		int R=0,G=0,B=0,A=0;
		R = color & 0xFF;
		G = (color >> 8) & 0xFF;
		B = (color >> 16) & 0xFF;
		A = (color >> 24) & 0xFF;
		return ((A << 24) | (R << 16) | (G << 8) | B );
	}
	//A(8) R(8) G(8) B(8)
	private static int GetR(int color){ int c = (color >> 16) & 0xFF;  if(c < 0){ c += 255; } return c; }
	private static int GetG(int color){ int c = (color >> 8) & 0xFF; if(c < 0){ c += 255; } return c; }
	private static int GetB(int color){ int c = (color >>  0) & 0xFF;  if(c < 0){ c += 255; } return c; }
	private static int GetA(int color){ int c = (color >> 24) & 0xFF; if(c < 0){ c += 255; } return c; }
	private static int SetColor(int r,int g,int b,int a){ return ((a << 24) | (r << 16) | (g << 8) | b ); }
	private static int Clamp(int n,int start,int end)
	{
		if(n < start){ n = start; }else{ if(n > end){ n = end; } }
		return n;
	}
	/**
	 * Adds c1's RGB weighted by c1's alpha, clamps to 255 and keeps c0's alpha. For example, red
	 * 200 plus red 100 at alpha 128 gives 200 + 100*128/255 = 250.
	 */
	private int AddColor(int c0,int c1)
	{
		int a = GetA(c1);
		int r = GetR(c0) + (GetR(c1) * a/255);
		int g = GetG(c0) + (GetG(c1) * a/255);
		int b = GetB(c0) + (GetB(c1) * a/255);
		r = Clamp(r,0,255);
		g = Clamp(g,0,255);
		b = Clamp(b,0,255);
		int c = SetColor(r,g,b,GetA(c0));
		return c;
	}
	
	/**
	 * Linear mix per channel, where blend 0 gives src and 1 gives dest. Alpha is always taken from
	 * src.
	 */
	public static int Blend(int src,int dest,float blend)
	{
		int r = (int)((GetR(dest) - GetR(src)) * blend) + GetR(src);
		int g = (int)((GetG(dest) - GetG(src)) * blend) + GetG(src);
		int b = (int)((GetB(dest) - GetB(src)) * blend) + GetB(src);
		int a = GetA(src);
		r = Clamp(r,0,255);
		g = Clamp(g,0,255);
		b = Clamp(b,0,255);		
		int c = SetColor(r,g,b,a);
		return c;
	}
	
	/**
	 * Per-channel multiply scaled by 255. For example, 200 with 128 gives 100. c0's alpha is kept.
	 */
	private int ApplyColor(int c0,int c1)
	{
		int r = GetR(c1) * GetR(c0)/255;
		int g = GetG(c1) * GetG(c0)/255;
		int b = GetB(c1) * GetB(c0)/255;
		int a = GetA(c0);
		r = Clamp(r,0,255);
		g = Clamp(g,0,255);
		b = Clamp(b,0,255);
		int c = SetColor(r,g,b,a);
		return c;
	}
	private int BlendColor(int c0,int c1)
	{
		// Uses c1's alpha as the mix amount from c0 toward c1.
		int blend = GetA(c1);
		float rate = blend/255.0f;
		return Blend(c0,c1,rate);
	}
	
	//----------------------------------------//
	public void Gradation(int startARGB,int endARGB)
	{
		if(Pixel == null){ return; }
		int sc = ChangeColor(startARGB);
		int ec = ChangeColor(endARGB);
		int c,ix;
		for(int y=0;y<this.Height;y++){
			// Row y uses factor y/Height. The top row gets exactly the start color, and the last
			// row gets (Height-1)/Height, just short of the end color.
			c = Blend(sc,ec,(float)y/Height);
			for(int x=0;x<this.Width;x++){
				ix = y*this.Width+x;
				Pixel[ix] = ApplyColor(Pixel[ix],c);
			}
		}
	}
	public void Add(Graphics g)
	{
		if(Pixel == null){ return; }
		for(int i=0;i<this.Width*this.Height;i++){
			// g must have at least Width*Height pixels. Its pixels are already ARGB, so they skip
			// ChangeColor.
			Pixel[i] = AddColor(Pixel[i],g.Pixel[i]);
		}
	}
	public void Blend(Graphics g)
	{
		if(Pixel == null){ return; }
		for(int i=0;i<this.Width*this.Height;i++){
			Pixel[i] = BlendColor(Pixel[i],g.Pixel[i]);
		}
	}
	public void Add(int argb)
	{
		if(Pixel == null){ return; }
		int arg = ChangeColor(argb);
		for(int i=0;i<this.Width*this.Height;i++){
			Pixel[i] = AddColor(Pixel[i],arg);
		}		
	}
	public void Apply(int argb)
	{
		if(Pixel == null){ return; }
		int arg = ChangeColor(argb);
		for(int i=0;i<this.Width*this.Height;i++){
			Pixel[i] = ApplyColor(Pixel[i],arg);
		}		
	}
	public Bitmap GetBitmap()
	{
		// Builds an ARGB_8888 bitmap from the pixel array, with rows Width ints apart.
		Bitmap b = Bitmap.createBitmap(this.Pixel,this.Width,this.Height,Bitmap.Config.ARGB_8888);
		return b;
	}
	public void Load(Resources res,int res_id)
	{
		Bitmap bitmap = null;
		try
		{
			InputStream in = res.openRawResource(res_id);
			byte[] data = file2data(in);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			this.Width = bitmap.getWidth();
			this.Height = bitmap.getHeight();
			// Replaces the pixel array with the decoded image's pixels. The old one goes first, so a
			// failed allocation leaves none rather than one of another size.
			Pixel = null;
			Pixel = new int[this.Width*this.Height];
			bitmap.getPixels(Pixel, 0, this.Width, 0, 0, this.Width, this.Height);
		} catch (OutOfMemoryError e) { if(bitmap != null){ bitmap.recycle(); }}	
	}
}
