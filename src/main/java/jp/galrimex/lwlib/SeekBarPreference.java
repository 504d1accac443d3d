/*
 * A dialog preference that edits an integer stored under its key in the default SharedPreferences,
 * using a SeekBar. Bar progress runs from 0 to max - ValueMin, and the stored value is ValueMin +
 * progress. ValueMin takes the "min" attribute only when it is negative; a non-negative min is
 * kept as LimitMin instead, a floor the bar snaps up to. The dialog can show the progress as hours
 * ("time") or as the stored number ("draw"), and offers a Default button. The value is written
 * only when the dialog closes positively.
 */
package jp.galrimex.lwlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Created by onCreateDialogView and read back in onDialogClosed.
     */
    private SeekBar seekBar;
    private TextView Text;
    
    private int ValueMin = 0;
    private int ValueMax = 100;
    private int LimitMin = 0;
    private int valueDefault = 50;
    private boolean valueTime = false;
    private boolean valueDraw = false;
    private Context context;
    
    private static final int LAYOUT_PADDING = 10; 
    
	/**
	 * Static, so it is shared by every instance; each constructor reassigns it to the default
	 * preferences.
	 */
	private static SharedPreferences preference=null;

	/**
	 * Time mode shows the raw progress as hours, with 0 as "none"/"Invalid". Draw mode shows
	 * ValueMin + progress and, running second, overrides time mode when both are set. With neither
	 * flag set, the text is left unchanged.
	 */
	void SetTimeText( int seekBarProgress ) {
		if( valueTime ){
			if (Locale.getDefault().equals(Locale.JAPAN) ){
				if( seekBarProgress == 0 ){
					Text.setText("なし");
				} else {
					Text.setText(seekBarProgress+"時間");
				}
			}
			else {
				if( seekBarProgress == 0 ){
					Text.setText("Invalid");
				}
				else if( seekBarProgress == 1 ){
					Text.setText(seekBarProgress+" hour");
				}
				else {
					Text.setText(seekBarProgress+" hours");
				}
			}
		}
		if( valueDraw ){
			Text.setText( ("" + (ValueMin + seekBarProgress)) );
		}
	}

    public SeekBarPreference(Context cont,AttributeSet attrs)
    {
        super(cont, attrs);
        context = cont;
        
        ValueMin = 0;
        LimitMin = attrs.getAttributeIntValue(null, "min", 0);
        ValueMax = attrs.getAttributeIntValue(null, "max", 100);
        // Example: min -10, max 10 gives ValueMin -10 and a bar from 0 to 20. Min 5 leaves
        // ValueMin 0 and a bar from 0 to 100 with a floor at 5.
        if( LimitMin < 0 ) ValueMin = LimitMin;
        valueDefault = attrs.getAttributeIntValue(null, "default", 50);
        valueTime = attrs.getAttributeBooleanValue(null, "time", false); 
        valueDraw = attrs.getAttributeBooleanValue(null, "draw", false); 
 
        preference = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    @Override
    protected View onCreateDialogView()
    {
    	LinearLayout.LayoutParams params; 
    	
    	LinearLayout layout = new LinearLayout(context);
    	layout.setPadding(LAYOUT_PADDING, LAYOUT_PADDING, LAYOUT_PADDING, LAYOUT_PADDING); 
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.setGravity(Gravity.RIGHT);

        seekBar = new SeekBar(context);
        Text = new TextView(context);
        Text.setTextSize(30);
        Text.setTextColor(Color.rgb(0xff, 0xff, 0xff));

        //Valueを初期値に戻すボタンを作る
        Button button = new Button(context);
		if (Locale.getDefault().equals(Locale.JAPAN) ){
			button.setText("デフォルト");
		}
		else {
			button.setText("Default");
		}
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
    		{
            	//デフォルトの値に戻す
            	seekBar.setProgress( valueDefault - ValueMin );
            }
        });

        // The time and draw branches build the same row, with the weighted text on the left and
        // the button on the right.
        if( valueTime ){
        	LinearLayout layout2 = new LinearLayout(context);
        	layout2.setPadding(LAYOUT_PADDING, LAYOUT_PADDING, LAYOUT_PADDING, LAYOUT_PADDING); 
        	layout2.setOrientation(LinearLayout.HORIZONTAL);

        	params = new LinearLayout.LayoutParams(
	      			LinearLayout.LayoutParams.WRAP_CONTENT,
	      			LinearLayout.LayoutParams.FILL_PARENT);
	      	params.weight = 1;
	      	params.gravity = Gravity.RIGHT;
        	layout2.addView(Text, params);
        	
        	layout2.addView(button,
        		new LinearLayout.LayoutParams( 
        		  	      			LinearLayout.LayoutParams.WRAP_CONTENT,
        		  	      			LinearLayout.LayoutParams.WRAP_CONTENT
        	));
	      	layout.addView( layout2, new LinearLayout.LayoutParams(
  	      			LinearLayout.LayoutParams.FILL_PARENT,
  	      			LinearLayout.LayoutParams.WRAP_CONTENT
  	      	));
        }
        else if( valueDraw ){
        	LinearLayout layout2 = new LinearLayout(context);
        	layout2.setPadding(LAYOUT_PADDING, LAYOUT_PADDING, LAYOUT_PADDING, LAYOUT_PADDING); 
        	layout2.setOrientation(LinearLayout.HORIZONTAL);

        	params = new LinearLayout.LayoutParams(
	      			LinearLayout.LayoutParams.WRAP_CONTENT,
	      			LinearLayout.LayoutParams.FILL_PARENT);
	      	params.weight = 1;
	      	params.gravity = Gravity.RIGHT;
        	layout2.addView(Text, params);
        	
        	layout2.addView(button,
        		new LinearLayout.LayoutParams( 
        		  	      			LinearLayout.LayoutParams.WRAP_CONTENT,
        		  	      			LinearLayout.LayoutParams.WRAP_CONTENT
        	));

	      	layout.addView( layout2, new LinearLayout.LayoutParams(
  	      			LinearLayout.LayoutParams.FILL_PARENT,
  	      			LinearLayout.LayoutParams.WRAP_CONTENT
  	      	));
        }
        else {
        	// 右寄せ
        	layout.addView(button,
                new LinearLayout.LayoutParams( 
  	      			LinearLayout.LayoutParams.WRAP_CONTENT,
  	      			LinearLayout.LayoutParams.WRAP_CONTENT
                ));
        }

        //イベントの取得
        seekBar.setOnSeekBarChangeListener(this);
      	// The listener is registered first, so the initial setProgress passes through the LimitMin
      	// floor whenever it moves the bar.
      	int value = LoadValue();
        
    	// The maximum is set before the progress, so a stored position above the default maximum
    	// of 100 is not clipped.
    	seekBar.setMax(ValueMax - ValueMin);
     	seekBar.setProgress(value);

	    SetTimeText( value );

      	layout.addView(seekBar,new LinearLayout.LayoutParams(
      			LinearLayout.LayoutParams.FILL_PARENT,
      			LinearLayout.LayoutParams.WRAP_CONTENT));

    	return layout;
    }

    @Override
    protected void onBindDialogView(View v)
    {
        super.onBindDialogView(v);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // 値を保存
        if(positiveResult)
        {
            // A negative result discards the bar position and keeps the stored value.
            setValue(seekBar.getProgress());
        }
        super.onDialogClosed(positiveResult);
    }
    // SeekBarの値の変化
    @Override
    public void onProgressChanged(SeekBar seekbar,int progress,boolean fromUser)
    {
    	if( progress < LimitMin ){
    		// Snapping up calls this method again once, with LimitMin. A negative min never
    		// triggers this, because progress is never below 0.
    		seekbar.setProgress(LimitMin);
    		progress = LimitMin;
    	}
	    SetTimeText( progress );
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekbar){
    }
    
    private void setValue(int value)
	{ 	
        SharedPreferences.Editor edit = preference.edit();
        // Converts back from bar position, e.g. progress 7 with ValueMin -10 stores -3.
        edit.putInt(getKey(),ValueMin + value);
        // commit writes synchronously before the dialog finishes closing.
        edit.commit();

        // 保存した値を表示テキストに設定
	    SetTimeText( value );
    }

    private int LoadValue(){
	    // The default is used when nothing is stored yet. Subtracting ValueMin turns it into a bar
	    // position, e.g. stored -3 with ValueMin -10 gives 7.
	    int value = preference.getInt(getKey(),valueDefault);
	    return value - ValueMin;
    }
}
