/*
 * Runs an OpenGL live wallpaper whose engine forwards settings, touch and orientation input to a
 * MyRenderer. Each engine fills in missing preference defaults, builds the renderer, then pushes
 * every stored setting to it by calling its own change handler with a null key. Later single-key
 * changes, including the VisibilityChanged flag written by the settings screen, pass on only the
 * matching value. The renderer field is shared by all callbacks and is cleared on destroy, so
 * every handler checks it first. Packages whose name ends in "free" get a one-day trial that
 * forces scatter mode once it lapses.
 */
package jp.galrimex.bullet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class MyWallpaperService extends GLWallpaperService {

	/**
	 * element motion mode 
	 */
	final static int MODE_SCATTER = 0;	//scatter
	final static int MODE_FALL = 1;		//fall

	final static int MODE_ALL = 2;
	
	/**
	 * background mode
	 */
	final static int BG_MODE_GRADATION = 0;
	final static int BG_MODE_IMAGE = 1;
	final static int BG_MODE_IMAGE_SCROLL = 2;
	/**
	 * Time in milliseconds when first_run was first stored; the trial check in onSurfaceChanged
	 * measures elapsed time from it.
	 */
	long FirstRun;

    @Override
    public Engine onCreateEngine() {

    	// use wallpaper engine
    	MyEngine engine = new MyEngine(this,getResources());
    	return engine;
    }

     
    /**
     * GLEngine inner classes
     */
     class MyEngine extends GLEngine 
    	implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {
    
    		
    	MyRenderer renderer;
    	SharedPreferences pref;
  
		//constructor
		public MyEngine(Context context,Resources res) {

			super();

	    	// Uses the default shared preferences, the same store the settings activity edits, so
	    	// changes made there reach this engine's listener.
	    	pref = PreferenceManager.getDefaultSharedPreferences(context);

	    	
        	// if no key, set preferences initialize values
    		if (! pref.contains("first_run")) {
    				// Each default is written only when its key is absent, so user choices survive
    				// a new engine, and first_run keeps the time of the first engine that found it
    				// missing.
    				pref.edit().putLong("first_run", System.currentTimeMillis()).commit();
        		}
        		if (! pref.contains("mode")) {
        	    	pref.edit().putString("mode", "scatter").commit();
        		}
        		if (! pref.contains("element_count")) {
        	    	pref.edit().putInt("element_count", 50).commit();
        		}
        		if (! pref.contains("element_scale")) {
            		pref.edit().putInt("element_scale", 100).commit();
        		}
        		if (! pref.contains("element_speed")) {
            		pref.edit().putInt("element_speed", 100).commit();
        		}
        		if (! pref.contains("bg_mode")) {
            		pref.edit().putString("bg_mode", "concrete0").commit();
        		}

				if (! pref.contains("gradation0")) {
				    pref.edit().putInt("gradation0", 0xFF000000).commit();
				}
				if (! pref.contains("gradation1")) {
				    pref.edit().putInt("gradation1", 0xFF404040).commit();
				}
				if (! pref.contains("element_blur")) {
				    pref.edit().putBoolean("element_blur", true).commit();
				}
        		FirstRun = pref.getLong("first_run", 0);
        		
        		// create opengl renderer
            renderer = new MyRenderer(res,pref);
            
            //if free version
        		if (IsFreeVersion()) {
        			renderer.SetFreeVersion();
        		}
        		
        		// registration render
            setRenderer(renderer);

            // continuous rendering
            setRenderMode(RENDERMODE_CONTINUOUSLY);

            pref.registerOnSharedPreferenceChangeListener(this);

            // A null key makes the handler apply every setting at once, giving the new renderer
            // the full stored state.
            onSharedPreferenceChanged(pref, null);
		}

		boolean IsFreeVersion() {

  			// Decides by package name alone: any package whose name ends in "free" counts as the
  			// free build.
  			return getPackageName().endsWith("free");
  		}

  
        public void onCreate(SurfaceHolder surfaceHolder) {

            super.onCreate(surfaceHolder);

            // enabled touch event
            setTouchEventsEnabled(true);
        }


        
        //inner class release method
        public void onDestroy() {

      		super.onDestroy();
      		pref.unregisterOnSharedPreferenceChangeListener(this);

    		// The field is cleared after release, so the null checks in the sensor, touch and
    		// preference handlers turn later callbacks into no-ops.
    		if (renderer != null) {
                renderer.release();
    		}
    		renderer = null;
        }

        

        
        public void onSensorChanged(SensorEvent event) {

   			// Only orientation events are used, and values[0], [1] and [2] are passed in that
   			// order.
   			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
   		  		if (renderer != null) {

   					renderer.SetOrientation(event.values[0], event.values[1], event.values[2]);
   				}
   			}
        }

        
        
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
		}

		public void onSurfaceCreated(SurfaceHolder holder) {

			super.onSurfaceCreated(holder);
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);
			// notifier of chenge preferences
			onSharedPreferenceChanged(pref,null);

    			if (IsFreeVersion()) {
    				// Elapsed milliseconds since the first run. The trial ends after one day
    				// (86,400,000 ms), or if the clock reads more than an hour (3,600,000 ms)
    				// before first_run: a clock moved back two hours gives dis = -7,200,000, which
    				// ends it. Writing mode returns this engine to scatter through its listener,
    				// and trial_end locks the mode choice the next time the settings screen is
    				// created.
    				long dis = System.currentTimeMillis() - FirstRun;
    				if (dis >= (24 * 60 * 60 * 1000) || dis < -(60 * 60 * 1000)) {
    	        	    	pref.edit().putString("mode", "scatter").commit();
    	        	    	pref.edit().putBoolean("trial_end", true).commit();
    	        			
    				}   							
   			}
		}
		
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {

			// Pushes all settings again whenever the desired size changes.
			onSharedPreferenceChanged(pref,null);
		}


        public void onTouchEvent(MotionEvent event) {

        	   super.onTouchEvent(event);

        	   if (renderer != null) {

        		   // The raw action code is passed with coordinates truncated to whole pixels.
        		   renderer.TouchEvent(event.getAction(), (int)event.getX(), (int)event.getY());
               }        	
			}

        /**
         * Updates the renderer at once and then stores both colors; the commits also fire
         * onSharedPreferenceChanged, which sets the same gradation values a second time.
         */
        public void SetBgColorFix(SharedPreferences pref,int color0,int color1) {

            renderer.SetGradation0(color0);
            renderer.SetGradation1(color1);

            pref.edit().putInt("gradation0", color0).commit();
            pref.edit().putInt("gradation1", color1).commit();
        }

		//preferences changed event handle method
		public void onSharedPreferenceChanged(SharedPreferences pref, String key) {

      	// Does nothing until the renderer exists.
      	if (renderer != null) {

      		// check whether the living Activity

			if (key != null &&
				key.equals("VisibilityChanged") &&
				pref.contains("VisibilityChanged")) {

                onVisibilityChanged(pref.getBoolean("VisibilityChanged", false));
      		}
      		// element setup
      			if (key == null) {
      				// first_run is pushed only on the full pass.
      				renderer.SetFirstRun(pref.getLong("first_run", 0));
      			}
      			if (key == null || key.equals("mode")) {
      				// Any value other than "fall", including an empty string, maps to
      				// MODE_SCATTER.
      				String str = pref.getString("mode", "");
      				int mode = MODE_SCATTER;
      				if (str.equals("fall")) {
        				mode = MODE_FALL;
                	}
          		renderer.SetMode(mode);
      		}
      			
      			
                if (key == null || key.equals("element_count")) {
                	renderer.SetElementCount(pref.getInt("element_count", 100));
                }

                if (key == null || key.equals("element_scale")) {
                	renderer.SetElementScale(pref.getInt("element_scale", 100));
                }

                if (key == null || key.equals("element_speed")) {
                	renderer.SetElementSpeed(pref.getInt("element_speed", 100));
                }

                if (key == null || key.equals("element_blur")) {
                	renderer.SetElementBlur(pref.getBoolean("element_blur", false));
                }
                
                if (key == null || key.equals("gradation0")) {
                    renderer.SetGradation0(pref.getInt("gradation0", 0xFF000000));
                }

                if (key == null || key.equals("gradation1")) {
                    renderer.SetGradation1(pref.getInt("gradation1", 0xFF000000));
                }

                // On a full pass image_path is applied before bg_mode, so a bg_mode of concrete0
                // then replaces it with the built-in "@concrete0" image.
                if (key == null || key.equals("image_path")) {
                	renderer.SetBGImage(pref.getString("image_path", ""));
                }

                if (key == null || key.equals("bg_mode")) {

                    String str = pref.getString("bg_mode", "");

                    // Names such as "gradation" leave mode at BG_MODE_GRADATION, while an empty
                    // value skips SetBgMode so the renderer keeps its current mode.
                    int mode = BG_MODE_GRADATION;
                    if (str.equals("image")) {
                        renderer.SetBGImage(pref.getString("image_path", ""));
                        mode = BG_MODE_IMAGE;
                    }
                    if (str.equals("image_scroll")) {
                        renderer.SetBGImage(pref.getString("image_path", ""));
                        mode = BG_MODE_IMAGE_SCROLL;
                    }
                    if (str.equals("concrete0") ) {
                        renderer.SetBGImage("@concrete0");
                        mode = BG_MODE_IMAGE;
                    }

                    if (str.length() != 0) {
                        renderer.SetBgMode(mode);
                    }
                }

        	}
		}
  	}  	 	
 
}
