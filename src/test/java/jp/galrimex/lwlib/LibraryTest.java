/*
 * Drives BackGround and Graphics directly, without the engine, using Host's recording GL.
 * BackGround gets its mode, colours, image path and scroll through setters, and each Draw is
 * checked by its last recorded calls. Graphics is checked pixel by pixel after each colour
 * operation on the 64-pixel bg00 image.
 */
package jp.galrimex.lwlib;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import jp.galrimex.bullet.Host;
import jp.galrimex.bullet.Pictures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void backGroundDrawsGradationImageScrollAndWave() throws Exception {
		Host host = new Host();
		GL10 gl = host.gl();
		BackGround bg = new BackGround();
		bg.Init(gl, RuntimeEnvironment.getApplication().getResources());
		bg.SetMode(BackGround.BG_MODE_GRADATION);
		bg.SetGradationColor(0, 0x00336699);
		// The 480x800 target that every fitted size below is computed against.
		bg.SetWidth(480, 800);
		bg.Draw(gl);
		assertArrayEquals(new Object[] {0x99 / 255f, 0x66 / 255f, 0x33 / 255f, 0f}, host.last("glClearColor"));
		// The gradation is one triangle strip of 20 vertices.
		assertArrayEquals(new Object[] {GL10.GL_TRIANGLE_STRIP, 0, 20}, host.last("glDrawArrays"));

		// loaded on the first draw and stood up by EXIF 6: 100x200 fitted to the width
		File file = Pictures.write(folder.newFile("turned.jpg"), 200, 100, 0x00ff00, 6);
		bg.SetMode(BackGround.BG_MODE_IMAGE);
		bg.SetImagePath(file.getPath());
		bg.Draw(gl);
		assertArrayEquals(new Object[] {480f, 960f, 1f}, host.last("glScalef"));

		bg.SetMode(BackGround.BG_MODE_IMAGE_SCROLL);
		// Scroll doubles the fitted width to 960x1920. That is centred vertically at -560 and
		// shifted by 0.5 of the 480 overhang, -240.
		bg.SetScroll(0.5f);
		bg.Draw(gl);
		assertArrayEquals(new Object[] {960f, 1920f, 1f}, host.last("glScalef"));
		assertArrayEquals(new Object[] {-240f, -560f, 0f}, host.last("glTranslatef"));

		// a resource after the turned file draws unturned: 128x64 covering 480x800
		bg.SetMode(BackGround.BG_MODE_IMAGE);
		// An @ prefix followed by a resource id names a drawable instead of a file.
		bg.SetImagePath("@" + jp.galrimex.bullet.R.drawable.free);
		bg.Draw(gl);
		assertArrayEquals(new Object[] {1600f, 800f, 1f}, host.last("glScalef"));

		bg.SetMode(BackGround.BG_MODE_WAVE);
		// Cleared so the count covers only this draw: the wave takes four glDrawArrays calls.
		host.calls.clear();
		bg.Draw(gl);
		assertEquals(4, host.calls.stream().filter(c -> c[0].equals("glDrawArrays")).count());
	}

	@Test
	public void graphicsLoadsChangesAndGivesBackPixels() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Graphics g = new Graphics();
		g.Load(res, jp.galrimex.bullet.R.drawable.bg00);
		assertEquals(64, g.Width);
		assertEquals(0xFF7A7A78, g.GetBitmap().getPixel(0, 0));

		// colours come in as 0xAABBGGRR: this keeps red alone
		g.Apply(0xFF0000FF);
		// Read back as ARGB: red 0x7A stays, while green and blue drop to 0.
		assertEquals(0xFF7A0000, g.GetBitmap().getPixel(0, 0));
		// Adds 0x10 to red only: 0x7A + 0x10 = 0x8A.
		g.Add(0xFF000010);
		assertEquals(0xFF8A0000, g.GetBitmap().getPixel(0, 0));

		// White at the top to black at the bottom: row 0 is unchanged and row 63 ends with red
		// below 0x08.
		g.Gradation(0xFFFFFFFF, 0xFF000000);
		Bitmap bitmap = g.GetBitmap();
		assertEquals(0xFF8A0000, bitmap.getPixel(0, 0));
		assertTrue((bitmap.getPixel(0, 63) >> 16 & 0xff) < 0x08);

		Graphics grey = new Graphics();
		grey.Load(res, jp.galrimex.bullet.R.drawable.bg00);
		// Blending in the untouched copy brings row 10 back to the original pixel.
		g.Blend(grey);
		assertEquals(0xFF7A7A78, g.GetBitmap().getPixel(0, 10));
	}
}
