package jp.galrimex.lwlib;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF orientation of an image file and gives the texture coordinates that draw the
 * image upright on GLVertexBuffer's 4-vertex strip (0,0),(1,0),(0,1),(1,1).
 */
public class Exif {

	// t runs opposite to y, as GLVertexBuffer.SetTexture sets it
	static final float[] ST_NORMAL	= {0,1, 1,1, 0,0, 1,0};
	// 3: half turn, 6: quarter turn clockwise, 8: quarter turn counter-clockwise
	static final float[] ST_180		= {1,0, 0,0, 1,1, 0,1};
	static final float[] ST_90		= {1,1, 1,0, 0,1, 0,0};
	static final float[] ST_270		= {0,0, 0,1, 1,0, 1,1};

	/**
	 * The EXIF orientation tag (1-8), or 0 when the file has none or cannot be read.
	 */
	public static int GetOrientation(String path){
		try{
			return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		}catch(IOException e){
			return 0;
		}
	}

	/**
	 * The shared coordinate table for that orientation; callers only read it.
	 */
	public static float[] GetOrientationST(int orientation){
		switch(orientation){
		case ExifInterface.ORIENTATION_ROTATE_180:	return ST_180;
		case ExifInterface.ORIENTATION_ROTATE_90:	return ST_90;
		case ExifInterface.ORIENTATION_ROTATE_270:	return ST_270;
		}
		return ST_NORMAL;
	}
}
