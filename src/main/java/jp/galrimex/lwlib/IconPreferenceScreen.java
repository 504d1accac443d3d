/*
 * A preference row that puts an icon to the left of the standard row view and can open a link when
 * clicked, with the inherited dialog turned off by an empty onClick. The two-argument constructor
 * reads unnamespaced "icon" and "url" attributes. onCreateView wraps the row in a horizontal
 * layout with an image view when an icon resource or drawable exists, and resolves the resource
 * into Icon. onBindView, which the preference framework runs after onCreateView, then copies Icon
 * into that image view.
 */
package jp.galrimex.lwlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPreferenceScreen extends DialogPreference implements Preference.OnPreferenceClickListener {

	/**
	 * -1 means no icon resource; only the two-argument constructor ever sets it.
	 */
	private int Resources = -1;
	private String URL;
	private Drawable Icon;
	private Context mContext;

	public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		Resources = attrs.getAttributeResourceValue(null, "icon", -1);
		URL = attrs.getAttributeValue(null, "url");
	}
	
	// The dialog is never opened
	@Override
	public void onClick() {
	}

    @Override 
    public void onBindView(View view) { 
        super.onBindView(view); 
        // mImageView is only non-null when onCreateView built the icon wrapper, so rows without an
        // icon skip this step.
        if (mImageView != null && Icon != null) mImageView.setImageDrawable(Icon); 
    }
    
    @Override 
    public void setIcon(int resid) { 
        Icon = mContext.getResources().getDrawable(resid); 
        notifyChanged(); 
    }
    
    @Override 
    public void setIcon(Drawable drawable) { 
        // Stores and refreshes only on a real change: null over null, or a drawable equal to the
        // current one, leaves Icon alone and skips notifyChanged.
        if (drawable == null && null != Icon || null != drawable && !drawable.equals(Icon)) { 
            Icon = drawable; 
            notifyChanged(); 
        } 
    }
    
    @Override 
    public Drawable getIcon() { 
            return Icon; 
    }
    
	private ImageView mImageView;

	@Override
	public  View onCreateView ( ViewGroup parent ){
		View org_layout =  super.onCreateView(parent );
		// The click listener is registered only when a url attribute was given, so rows without
		// one are not handled by onPreferenceClick.
		if( URL != null ) setOnPreferenceClickListener(this);
		
		//Iconリソース値を取得
		boolean useIcon = (Resources != -1) || (Icon != null);
		if (useIcon) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER);
			mImageView = new ImageView(mContext); 

			LinearLayout.LayoutParams parm;
			
			// Fixed 60x60 pixel image with a 16 pixel left margin and 10 pixel top and bottom
			// margins; the original row then fills the remaining width.
			parm = new LinearLayout.LayoutParams(60, 60);
			parm.setMargins(16,10,0,10);
			layout.addView(mImageView, parm);
			
			parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(org_layout, parm);
			org_layout = layout;
			// Loaded after the wrapper is built; because this runs before onBindView, the resource
			// icon replaces any drawable given earlier through setIcon.
			if( Resources != -1 ) Icon = mContext.getResources().getDrawable(Resources);
		}
		return org_layout;
	}
    
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (URL == null) return false;
		Uri uri = Uri.parse( URL );
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(it);
		// Returning true marks the click as handled after the link is handed to the system viewer.
		return true;
	}
}
