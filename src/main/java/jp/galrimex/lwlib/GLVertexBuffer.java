/*
 * Keeps the vertex, texture-coordinate and color arrays for one OpenGL ES 1.x draw call, and loads
 * and uploads the texture drawn with them. CreateVertex must run first, because it sets Size, and
 * CreateST and CreateColor size their buffers from Size. Callers then fill the current slot with
 * SetVertex, SetST and SetColor or the six-vertex rect helpers, and call Draw. Draw submits the
 * arrays with glDrawArrays and switches Index between two buffer slots. In frozen mode both slots
 * share one buffer and keep their count, so the same geometry is redrawn each frame.
 */
package jp.galrimex.lwlib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLVertexBuffer 
{

	static final boolean FREEZE = true;
	/**
	 * Bytes in one float or one packed color int. Used to turn vertex counts into byte sizes.
	 */
	static final int FLOAT_SIZE = 4;
	
	/**
	 * These values equal the GL primitive codes GL_POINTS, GL_LINES, GL_TRIANGLES,
	 * GL_TRIANGLE_STRIP and GL_LINE_STRIP. Mode passes them straight to glDrawArrays.
	 */
	public static final int TRIANGLE_POINT = 0;
	public static final int LINE = 1;
	public static final int TRIANGLE = 4;
	public static final int TRIANGLE_STRIP = 5;
	public static final int LINE_STRIP = 3;
	
	/**
	 * Two slots selected by Index. Draw uses the current slot and then flips Index to the other
	 * one.
	 */
	public FloatBuffer[] Vertex;
	public IntBuffer[] Color;
	public FloatBuffer[] ST;
	public boolean Freeze;
	/**
	 * VertexCount counts only the vertices that fit in the buffer. VertexLimit is the capacity set
	 * by CreateVertex, and Draw clamps the count to it.
	 */
	public int VertexCount;
	public int VertexLimit;
	public int Index;
	public int Texture;
	public int Mode;
	/**
	 * Byte size for one component per vertex. Vertex, ST and color buffers use Size times 3, 2 and
	 * 1.
	 */
	public int Size;
	public int TexWidth;
	public int TexHeight;
	/**
	 * Used only by SetVertexRectOrg to turn top-down y values into GL's bottom-up y.
	 */
	public int ScreenHeight;
	
	public GLVertexBuffer()
	{
		Vertex = new FloatBuffer[2];
		ST = new FloatBuffer[2];
		Color = new IntBuffer[2];
		for(int i=0;i<2;i++){
			this.Vertex[i] = null;
			this.ST[i] = null;
			this.Color[i] = null;
		}
		this.VertexCount = 0;
		this.VertexLimit = 0;
		this.Index = 0;
		// -1 until CreateVertex stores a real primitive mode.
		this.Mode = -1; 
	}
	//--------------- 初期化解放処理 ---------------//
	public void SetScreenHeight(int height)
	{
		this.ScreenHeight = height;
	}
	public void Release()
	{
	}
	/**
	 * Only TRIANGLE gives three vertices per item. For example, TRIANGLE with max 2 gives Size =
	 * 2*3*4 = 24, a vertex buffer of 72 bytes (18 floats, 6 vertices) and VertexLimit 6.
	 */
	public void CreateVertex(int mode,int max,boolean freeze)
	{
		this.Mode = mode;
		int perTri = 1;
		if(mode == TRIANGLE_POINT){  perTri = 1; }
		if(mode == TRIANGLE){  perTri = 3; }
		if(mode == TRIANGLE_STRIP){  perTri = 1; }
		if(mode == LINE_STRIP){  perTri = 1; }
		if(mode == LINE){  perTri = 1; }
		this.Size = max * perTri * FLOAT_SIZE;
		this.Vertex[0] = GetBuffer(this.Size*3);
		if(freeze == true){
			// Both slots point at one buffer, so the Index flip in Draw redraws the same data.
			this.Vertex[1] = this.Vertex[0];
		}else{
			this.Vertex[1] = GetBuffer(this.Size*3);
		}
		this.VertexCount = 0;
		this.VertexLimit = max * perTri;
		this.Freeze = freeze;
	}
	public void CreateST(boolean freeze)
	{
		// Size*2 bytes holds two floats per vertex. If this runs before CreateVertex, Size is 0
		// and SetST drops every write.
		this.ST[0] = GetBuffer(this.Size * 2);
		if(freeze == true){
			this.ST[1] = this.ST[0];
		}else{
			this.ST[1] = GetBuffer(this.Size * 2);
		}
	}
	
	public void CreateColor(boolean freeze)
	{
		// One int per vertex. glColorPointer in Draw reads each int as four unsigned bytes.
		this.Color[0] = GetIntBuffer(this.Size * 1);
		if(freeze == true){
			this.Color[1] = this.Color[0];
		}else{
			this.Color[1] = GetIntBuffer(this.Size * 1);
		}
	}
	
	//--------------- 頂点追加 ---------------//
	public void ResetST()
	{
		// Resets position and limit on the current slot only.
		this.ST[Index].clear();
	}
	public void SetST(float x,float y)
	{
		// Writes that would overflow are dropped with no error. The same rule holds in every
		// setter below.
		if(ST[Index].position() + 2 <= ST[Index].limit()){
			ST[Index].put(x);
			ST[Index].put(y);
		}
	}
	public void SetST(float[] st)
	{
		if(ST[Index].position() + st.length <= ST[Index].limit()){
			ST[Index].put(st);
		}
	}
	public void SetColor(int color)
	{	
		// The color array is optional. Without CreateColor, colors are ignored.
		if(Color[Index] == null){ return; }
		if(Color[Index].position() + 1 <= Color[Index].limit()){
			Color[Index].put(color);
		}
	}
	public void SetVertex(Vector v)
	{
		this.SetVertex(v.x,v.y,v.z);
	}
	public void SetVertex(float x,float y,float z)
	{
		if(this.Vertex[Index].position() + 3 <= this.Vertex[Index].limit()){
			this.Vertex[Index].put(x);
			this.Vertex[Index].put(y);
			this.Vertex[Index].put(z);
			// Counted only when the write was stored, so VertexCount tracks the data actually
			// present.
			this.VertexCount++;
		}
	}
	public void SetVertexRectOrg(float center_x,float center_y,float sizew,float sizeh)
	{
		// Flips y, so (center_x, center_y) acts as the quad's top-left corner measured from the
		// screen top. For example, ScreenHeight 800, center_y 100 and sizeh 50 give GL y from 650
		// to 700.
		center_y = this.ScreenHeight - center_y;		
		this.SetVertex(center_x,center_y - sizeh,0);
		this.SetVertex(center_x + sizew,center_y,0);
		this.SetVertex(center_x,center_y,0);
		
		this.SetVertex(center_x,center_y - sizeh,0);
		this.SetVertex(center_x + sizew,center_y - sizeh,0);
		this.SetVertex(center_x + sizew,center_y,0);
	}
	public void SetVertexRect(float x,float y,float Sz,float Sy)
	{	
		// The quad is centered on (x, y), with Sz and Sy as half sizes. The six vertices form two
		// GL_TRIANGLES in the same corner order that SetSTRect writes.
		this.SetVertex(x-Sz,y-Sy,0);
		this.SetVertex(x+Sz,y+Sy,0);
		this.SetVertex(x-Sz,y+Sy,0);
		
		this.SetVertex(x-Sz,y-Sy,0);
		this.SetVertex(x+Sz,y-Sy,0);
		this.SetVertex(x+Sz,y+Sy,0);
	}
	public void SetVertexRotRect(float center_x,float center_y,float sizew,float sizeh,float angle)
	{		
		// Each corner offset (±sizew, ±sizeh) is rotated by angle, in radians, about the center.
		// The corners p0 to p3 go bottom-left, bottom-right, top-right, top-left. They are emitted
		// as triangles p0-p2-p3 and p0-p1-p2 to match SetSTRect.
		float sin = (float)Math.sin(angle);
		float cos = (float)Math.cos(angle);
		float p0_x = center_x + (-sizew * cos) - (-sizeh * sin);
		float p0_y = center_y + (-sizew * sin) + (-sizeh * cos);
		float p1_x = center_x + (sizew * cos) - (-sizeh * sin);
		float p1_y = center_y + (sizew * sin) + (-sizeh * cos);		
		float p2_x = center_x + (sizew * cos) - (sizeh * sin);
		float p2_y = center_y + (sizew * sin) + (sizeh * cos);
		float p3_x = center_x + (-sizew * cos) - (sizeh * sin);
		float p3_y = center_y + (-sizew * sin) + (sizeh * cos);
		this.SetVertex(p0_x,p0_y,0);
		this.SetVertex(p2_x,p2_y,0);
		this.SetVertex(p3_x,p3_y,0);
		this.SetVertex(p0_x,p0_y,0);
		this.SetVertex(p1_x,p1_y,0);
		this.SetVertex(p2_x,p2_y,0);
	}
	public void SetVertexRotChip(float center_x,float center_y,float x0,float y0,float x1,float y1,float angle)
	{
		// Same rotation as SetVertexRotChip's sibling, but the rectangle spans x0..x1 and y0..y1
		// relative to the center, so it may be off-center.
		float sin = (float)Math.sin(angle);
		float cos = (float)Math.cos(angle);
		float p0_x = center_x + (x0 * cos) - (y0 * sin);
		float p0_y = center_y + (x0 * sin) + (y0 * cos);
		float p1_x = center_x + (x1 * cos) - (y0 * sin);
		float p1_y = center_y + (x1 * sin) + (y0 * cos);
		float p2_x = center_x + (x1 * cos) - (y1 * sin);
		float p2_y = center_y + (x1 * sin) + (y1 * cos);
		float p3_x = center_x + (x0 * cos) - (y1 * sin);
		float p3_y = center_y + (x0 * sin) + (y1 * cos);
		this.SetVertex(p0_x,p0_y,0);
		this.SetVertex(p2_x,p2_y,0);
		this.SetVertex(p3_x,p3_y,0);
		this.SetVertex(p0_x,p0_y,0);
		this.SetVertex(p1_x,p1_y,0);
		this.SetVertex(p2_x,p2_y,0);
	}
	public void SetSTRect(float x,float y,float sizex,float sizey)
	{
		// t is flipped against y: the vertex at the bottom of the quad gets y + sizey. This keeps
		// the image upright.
		this.SetST(x,y + sizey);
		this.SetST(x + sizex,y);
		this.SetST(x,y);

		this.SetST(x,y + sizey);
		this.SetST(x + sizex,y + sizey);
		this.SetST(x + sizex,y);			
	}
	public void SetSTRect(int z,int w,int h)
	{
		// z is a row-major cell index in a w by h grid. For example, w=4, h=2, z=5 gives tw=0.25,
		// th=0.5, tx=(5%4)*0.25=0.25 and ty=(5/4)*0.5=0.5.
		float tw = 1.0f/w;
		float th = 1.0f/h;
		float tx = (z%w)*tw;
		float ty = (z/w)*th;

		this.SetST(tx,ty + th);
		this.SetST(tx + tw,ty);
		this.SetST(tx,ty);
		
		this.SetST(tx,ty + th);
		this.SetST(tx + tw,ty + th);
		this.SetST(tx + tw,ty);			
	}
	public void SetSTRectReversal(int z,int w,int h)
	{
		float tw = 1.0f/w;
		float th = 1.0f/h;
		float tx = (z%w)*tw;
		float ty = (z/w)*th;

		// Same cell as SetSTRect, with s swapped between left and right, so the cell is mirrored
		// horizontally.
		this.SetST(tx + tw,ty + th);
		this.SetST(tx,ty);
		this.SetST(tx + tw,ty);
		
		this.SetST(tx + tw,ty + th);
		this.SetST(tx,ty + th);
		this.SetST(tx,ty);		
	}
	public void SetColorRect(int color)
	{
		// Six colors, one per vertex written by the rect helpers.
		for(int i=0;i<6;i++){
			this.SetColor(color);
		}
	}
	//--------------- 頂点追加 ---------------//
	
	
	public void ReleaseTexture(GL10 gl)
	{
		// 0 means no texture. Resetting to 0 prevents a second delete of the same name.
		if(this.Texture != 0){
			int[] tex = new int[1];
			tex[0] = this.Texture;
			gl.glDeleteTextures(1,tex,0);
			this.Texture = 0;
		}
	}
	
	/**
	 * Returns true only after a bitmap was decoded and passed to SetTexture. A failed decode or
	 * OutOfMemoryError returns false, after the old texture has already been deleted.
	 */
	public  boolean Load(GL10 gl,String name)
	{
		if(name == null || name.length() == 0){ return false; }
		
		this.ReleaseTexture(gl);
		Texture = 0;
		
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true; 
		BitmapFactory.decodeFile(name, option);
		option.inSampleSize = 1;
		option.inJustDecodeBounds = false;
		
		try
		{
			bitmap = BitmapFactory.decodeFile(name,option);
			if (bitmap != null){
				this.SetTexture(gl,bitmap,false);
				return true;
			}
		} catch (OutOfMemoryError e) {
			if(bitmap != null){ bitmap.recycle(); }
		}	
		return false;	
	}
	/**
	 * On a null decode or OutOfMemoryError, retries with inSampleSize doubled, trying 1, 2, 4 up
	 * to 512 over ten attempts. For example, failures at 1 and 2 followed by success at 4 load the
	 * image at a quarter of its width and height.
	 */
	public boolean Load2(GL10 gl,String name)
	{
		if(name == null || name.length() == 0){ return false; }
		
		this.ReleaseTexture(gl);
		Texture = 0;
		
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true; 
		BitmapFactory.decodeFile(name, option);
		int scale = 1;
		for(int i=0;i<10;i++){
			option.inSampleSize = scale;
			option.inJustDecodeBounds = false;
			try
			{
				bitmap = BitmapFactory.decodeFile(name,option);
				if (bitmap != null){ 
					this.SetTexture(gl,bitmap,false);
					return true;
				}
			} catch (OutOfMemoryError e) {
				if(bitmap != null){ bitmap.recycle(); }
				bitmap = null;
			}	
			scale *= 2;
		}
		return false;	
	}
	/**
	 * Returns nothing. If decoding yields null, SetTexture does nothing and Texture stays 0.
	 */
	public void Load(GL10 gl,Resources res,int res_id)
	{
		this.ReleaseTexture(gl);
		Bitmap bitmap = null;
		try
		{
			InputStream in = res.openRawResource(res_id);
			byte[] data = file2data(in);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			this.SetTexture(gl,bitmap,false);
		} catch (OutOfMemoryError e) { if(bitmap != null){ bitmap.recycle(); }}	
	}
	/**
	 * Same as Load(gl, res, id), but passes bpp8 true, so the upload first tries the
	 * byte-reordering texImage2D path.
	 */
	public void LoadAlpha(GL10 gl,Resources res,int res_id)
	{
		this.ReleaseTexture(gl);
		Bitmap bitmap = null;
		try
		{
			InputStream in = res.openRawResource(res_id);
			byte[] data = file2data(in);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			this.SetTexture(gl,bitmap,true);
		} catch (OutOfMemoryError e) { if(bitmap != null){ bitmap.recycle(); }}	
	}
	/**
	 * Creates and returns a GL texture name without touching this instance. The bitmap is uploaded
	 * at its own size, with no power-of-two scaling. It returns 0 if memory runs out before
	 * glGenTextures.
	 */
	public static int LoadTexture(GL10 gl,Resources res,int res_id)
	{
		int TexName=0;
		Bitmap bitmap = null;
		try
		{
			InputStream in = res.openRawResource(res_id);
			byte[] data = file2data(in);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			int[] ids = new int[1];
		    gl.glGenTextures(1,ids, 0);
		    TexName = ids[0];
		    
			gl.glBindTexture(GL10.GL_TEXTURE_2D,TexName);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			
			// Falls back to GLUtils when the RGBA copy runs out of memory, as SetTexture does.
			if(texImage2D(gl,bitmap) == false){
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
			
			bitmap.recycle();
		} catch (OutOfMemoryError e) { if(bitmap != null){ bitmap.recycle(); }}	
		return TexName;
	}
	public void SetTexture(GL10 gl,Bitmap bitmap,boolean bpp8)
	{
		if(bitmap != null){
			// Without geometry, builds a frozen unit quad as a 4-vertex strip at (0,0), (1,0),
			// (0,1), (1,1). Draw(gl, x, y, w, h) then scales it to the target size.
			if(this.Vertex[0] == null){
				this.CreateVertex(TRIANGLE_STRIP,4,true);
				this.SetVertex(0,0,0); this.SetVertex(1,0,0);
				this.SetVertex(0,1,0); this.SetVertex(1,1,0);
			}
			if(this.ST[0] == null){
				this.CreateST(true);
				// t runs opposite to y so the bitmap's top row lands at y = 1.
				this.SetST(0,1); this.SetST(1,1);
				this.SetST(0,0); this.SetST(1,0);
			}				
			
			int[] ids = new int[1];
		    gl.glGenTextures(1,ids, 0);
		    this.Texture = ids[0];
		    
			gl.glBindTexture(GL10.GL_TEXTURE_2D,this.Texture);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
						
			// Records the bitmap's size before any scaling.
			this.TexWidth = bitmap.getWidth();
			this.TexHeight = bitmap.getHeight();
			// Rounds each side up to a power of two, with a cap of 2048. For example, 300x100
			// becomes 512x128. The scaled copy replaces the bitmap, and the source is recycled.
			int tw = GetPowerOfTwo(this.TexWidth);
			int th = GetPowerOfTwo(this.TexHeight);
			
			if(tw > 2048){ tw = 2048; }
			if(th > 2048){ th = 2048; }
			if(tw != bitmap.getWidth() || th != bitmap.getHeight()){
				Bitmap b2 = Bitmap.createScaledBitmap(bitmap,tw,th,true);
				bitmap.recycle();
				bitmap = b2;
			}
			boolean b = false;
			if(bpp8){
				b = texImage2D(gl, bitmap);
			}
			if(b == false){
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}		
			// The bitmap passed in is always recycled here, so callers must not use it afterwards.
			bitmap.recycle();
		}
	}
	// Uploads the bitmap as RGBA bytes; returns false when memory runs out
	public static boolean texImage2D(GL10 gl, Bitmap bmp)  
	{  
		// getPixels gives ARGB ints, and each one is rewritten as RGBA. The buffer is not given a
		// byte order, so asIntBuffer writes big-endian: the bytes are R, G, B, A, as GL_RGBA with
		// GL_UNSIGNED_BYTE expects. For example, 0x80FF0000 becomes 0xFF000080.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		ByteBuffer imgBuf = null;
		int[] cols= null;
		try
		{
			imgBuf = ByteBuffer.allocateDirect(width * height * 4);
			cols = new int[width * height];
			IntBuffer buf = imgBuf.asIntBuffer();
			bmp.getPixels(cols, 0, width, 0, 0, width, height);
			for (int i =0; i<width*height ; i++)  
			{  
				int px = cols[i];
				int a = px >> 24 & 0xFF;
				int r = px >> 16 & 0xFF;
				int g = px >> 8 & 0xFF;
				int b = px & 0xFF;
				px = 0;
				px |= (r << 24); 
				px |= (g << 16); 
				px |= (b << 8); 
				px |= (a << 0); 
				cols[i] = px;  
			} 
			buf.put(cols);  
		} catch (OutOfMemoryError e) { return false; }
		gl.glTexImage2D(GL10.GL_TEXTURE_2D,0,GL10.GL_RGBA,width, height,0,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,imgBuf);  
		return true;
	}
	public void BindTexture(GL10 gl)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.Texture);	
	}
	public void Draw(GL10 gl)
	{
		// Binds only when a texture exists. With no ST array, texturing is switched off for this
		// call.
		if(Texture != 0){ this.BindTexture(gl); }
		if(Vertex[Index] == null){ return; }
		
		if(ST[Index] != null){
			this.ST[Index].position(0);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,this.ST[Index]);
		}else{
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		
		// Only the color client state is toggled here. The vertex and texture-coordinate client
		// states are not enabled in this class.
		if(Color[Index] != null){
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			Color[Index].position(0);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE,0,Color[Index]);
		}else{
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		
		Vertex[Index].position(0);
		// Keeps the draw within the buffer's capacity.
		if(VertexCount > VertexLimit){ VertexCount = VertexLimit; }
		gl.glVertexPointer(3,GL10.GL_FLOAT,0,Vertex[Index]);
		gl.glDrawArrays(this.Mode,0,VertexCount);
				
		// Unfrozen buffers restart their count, so the next frame refills the other slot from
		// position 0. Draw has just reset this slot's position for its next turn.
		if(Freeze == false){
			VertexCount = 0;
		}
		// Alternates between slot 0 and slot 1 on every call.
		Index = (Index + 1) % 2;
	}
	public void Draw(GL10 gl,int x,int y,int sizew,int sizeh)
	{
		// Push and pop keep the translate and scale local to this draw.
		gl.glPushMatrix();
		gl.glTranslatef(x,y,0);
		gl.glScalef(sizew,sizeh,1);
		this.Draw(gl);
		gl.glPopMatrix();
	}
	/**
	 * Reads in 1024-byte chunks until read returns 0 or -1. Any exception closes both streams and
	 * returns null.
	 */
	static byte[] file2data(InputStream fin)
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
	
	
	private FloatBuffer GetBuffer(int size)
	{
	    // GL reads direct buffers in native byte order. size is in bytes, so capacity is size/4
	    // floats.
	    ByteBuffer bb = ByteBuffer.allocateDirect(size);
	    bb.order(ByteOrder.nativeOrder());
	    FloatBuffer flBuffer = bb.asFloatBuffer();
	    return flBuffer;
	}
	private IntBuffer GetIntBuffer(int size)
	{
	    // Same as GetBuffer, with size in bytes and capacity size/4 ints.
	    ByteBuffer bb = ByteBuffer.allocateDirect(size);
	    bb.order(ByteOrder.nativeOrder());
	    IntBuffer buffer = bb.asIntBuffer();
	    return buffer;
	}
	/**
	 * Smallest power of two that is at least n, or 1 for n ≤ 1. For example, 100 gives 128.
	 */
	public int GetPowerOfTwo(int n)
	{
		int ret = 1;
		for(;;){
			if(n > ret){
				ret *= 2;
			}else{
				break;
			}
		}
		return ret;
	}
}
