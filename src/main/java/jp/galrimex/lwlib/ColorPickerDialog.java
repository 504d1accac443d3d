package jp.galrimex.lwlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Colour picker started with the ARGB int extra "SelectedColor". A touch on colorView picks the
 * hue from left to right and the brightness from top to bottom; nColor shows the colour picked.
 * ok returns it as "SelectedColor" with RESULT_OK, ng cancels.
 */
public class ColorPickerDialog extends Activity implements View.OnClickListener, View.OnTouchListener {

	private int SelectedColor;
	private TextView ColorText;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpicker);

		// Hue across, darkening downward: the same mapping onTouch reads back.
		View colorView = findViewById(R.id.colorView);
		colorView.setBackground(new LayerDrawable(new Drawable[]{
			new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
				0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000}),
			new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
				0x00000000, 0xff000000})}));
		colorView.setOnTouchListener(this);

		ColorText = (TextView)findViewById(R.id.nColor);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.ng).setOnClickListener(this);

		SetColor(getIntent().getIntExtra("SelectedColor", 0xff000000));
	}

	void SetColor(int color){
		SelectedColor = color | 0xff000000;
		ColorText.setBackgroundColor(SelectedColor);
		// Dark text on light colours, light text on dark ones.
		int gray = (Color.red(SelectedColor) * 3 + Color.green(SelectedColor) * 6 + Color.blue(SelectedColor)) / 10;
		ColorText.setTextColor(gray > 128 ? 0xff000000 : 0xffffffff);
		ColorText.setText(String.format("#%06X", SelectedColor & 0xffffff));
	}

	@Override
	public boolean onTouch(View view, MotionEvent event){
		float x = Math.max(0f, Math.min(1f, event.getX() / view.getWidth()));
		float y = Math.max(0f, Math.min(1f, event.getY() / view.getHeight()));
		SetColor(Color.HSVToColor(new float[]{x * 360f, 1f, 1f - y}));
		return true;
	}

	@Override
	public void onClick(View view){
		if (view.getId() == R.id.ok){
			Intent intent = new Intent();
			intent.putExtra("SelectedColor", SelectedColor);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
