/*
 * Runs the camera screen on the legacy Camera API. It picks preview and picture sizes, shows
 * frames through CameraPreview and a GL surface, and overlays menus for filters (nine per page),
 * grids, timer settings and effects. The shoot button, volume keys and DelayCountdown ticks drive
 * the `state` field through idle, countdown, shooting and saving, and that field gates clicks and
 * capture callbacks. JPEG data goes to Capture and is saved; a local "callback" broadcast then
 * reports the result and opens the viewer. onCreate binds views and finds cameras, onResume opens
 * the camera and the accelerometer, and onPause releases both.
 */
package com.belmevel.icam;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.belmevel.lib.Capture;

import java.io.File;
import java.util.Date;
import java.util.List;

public class CamActivity extends BaseActivity 
	implements AutoFocusCallback, ErrorCallback, SensorEventListener, OnClickListener, OnTouchListener, OnItemClickListener, OnSeekBarChangeListener, TickListener, ActionCallbacks, PreviewReadyListener {

	/**
	 * Static, so Capture.init runs once per process even when the activity is recreated.
	 */
	static boolean captureInitPending = true;
	/**
	 * Parallel to flashIcons and indexed by flashMode; cycleFlash walks these three in order.
	 */
	static final String[] flashModes = new String[] { Parameters.FLASH_MODE_AUTO, Parameters.FLASH_MODE_ON, Parameters.FLASH_MODE_OFF };
	static final int[] flashIcons = new int[] { R.drawable.flash_auto, R.drawable.flash_on, R.drawable.flash_off };
	
	// views
	Button infoButton, fxButton;
	ImageView focusIcon;
	SeekBar zoomBar;
	ImageView hudView;
	GridView gridsView;
	View timerView;
	SeekBar delaySeekBar, intervalSeekBar;
	TextView delayValueText, intervalValueText, bigText, filterName;
	HorizontalScrollView fxScroll;
	LinearLayout fxItems;
	
	Camera camera;
	SensorManager sensorManager;
	Sensor accelerometer;
	Handler handler;
	
	Camera.Size previewSize;
	boolean flashSupported, autoFocusSupported, continuousFocus;
	/**
	 * flashMode 2 selects FLASH_MODE_OFF by default. maxZoom stays 0 when zoom is unsupported,
	 * which makes the zoom bar do nothing. errorCode is handed to the error dialog and cleared
	 * there.
	 */
	int flashMode = 2, maxZoom, errorCode, cameraId;
	String timerOffText;
	
	boolean menuVisible, focusing, landscape, mirrored;
	/**
	 * menuPage selects a block of nine filters. launchCount comes from userData in onStart.
	 */
	int menuPage, state, launchCount;
	/**
	 * Starts true so that the first onPreviewReady fades the cover out.
	 */
	boolean coverVisible = true, rated;
	
	/**
	 * Counts key-down events, auto-repeats included, so a held volume key triggers only one shot.
	 */
	int volumeKeyPresses = 0;
	View selectedFx;
	View[] menuIndicators;
	TextView[] menuLabels;
	GestureDetector gestureDetector;
	
	/**
	 * Byte size of one NV21 preview frame, set by configureCamera and passed to startPreview.
	 */
	int previewBufferSize;
	String workDir, lastSavePath;
	
	// containers
	RelativeLayout cameraOverlay, menuOverlay, waitOverlay, menuTop, menuBottom;
	FrameLayout previewContainer;
	CameraPreview cameraPreview;
	PreviewSurfaceView glView;
	
	// buttons
	Button shootButton, stopButton, flashButton, switchCamButton, timerButton, bwButton;
	
	Settings settings = Settings.get();
	/**
	 * Only jpegCallback acts on data; the empty shutter and postview callbacks are passed to
	 * takePicture only to fill its arguments.
	 */
	PictureSaver jpegCallback = new PictureSaver();
	EmptyPictureCallback emptyPictureCallback = new EmptyPictureCallback();
	EmptyShutterCallback shutterCallback = new EmptyShutterCallback();
	
	/**
	 * A value of -1 means no camera with that facing was found.
	 */
	int frontCameraId = -1, backCameraId = -1;
	RatioPreviewRenderer processor = new RatioPreviewRenderer();
	DelayCountdown timerController = new DelayCountdown(this);
	FxClickListener fxClickListener = new FxClickListener();
	
	public class EmptyShutterCallback implements ShutterCallback {

		@Override
		public void onShutter() {
		}
	}
	
	public class EmptyPictureCallback implements PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {			
		}
	}
	
	/**
	 * Receives the JPEG from takePicture. It hands the JPEG to Capture with the rotation,
	 * front-camera flag and mirror flag, marks frame 1 on the thumbnail, then starts the save.
	 */
	public class PictureSaver implements PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			
			// With no JPEG, the shot is abandoned: the state goes back to idle and the camera is
			// reopened later on the handler, without showing the cover.
			if (data == null) {
				logError("null_jpeg");
				showToast(R.string.msg_save_error);
				setState(0);
				handler.post(new Runnable() {

					@Override
					public void run() {
						restartCamera(false);
					}					
				});
				return;
			}
			Capture.setJpeg(data, computeRotation(), cameraId == frontCameraId, mirrored);
			updateThumbnail(1);
			savePhoto();
		}
	}
	
	/**
	 * Registered in onCreate for the "callback" action and unregistered in onDestroy. Only message
	 * type 1 (a save result) is handled; any other type is ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			int intArg0 = intent.getIntExtra("intArg0", -1);
			String strArg0 = intent.getStringExtra("strArg0");
			String strArg1 = intent.getStringExtra("strArg1");
			
			switch (type) {
			case 1:
				onSaveResult(intArg0, strArg0, strArg1);
				break;
			}
		}
	};
	
	/**
	 * Configuration is rebuilt on every open, so the support flags are reset first; otherwise
	 * values from the previously used camera would survive a switch. Flash, preview, focus and
	 * picture settings go into one setParameters call, and the parameters are then read again to
	 * pick up the zoom range.
	 */
	private void configureCamera() {
		
		Camera.Parameters params = camera.getParameters();
		
		flashSupported = autoFocusSupported = continuousFocus = false;
		List<String> flashModes = params.getSupportedFlashModes();		
		
		// All three modes are required because cycleFlash rotates through auto, on and off.
		if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_ON) && flashModes.contains(Parameters.FLASH_MODE_OFF) && flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
			
			flashSupported = true;
			params.setFlashMode(CamActivity.flashModes[flashMode]);
		}
		
		// The preview size is chosen first because the picture size is matched to its aspect
		// ratio.
		previewSize = choosePreviewSize(params);
		params.setPreviewSize(previewSize.width, previewSize.height);		
		params.setPreviewFormat(ImageFormat.NV21); 
		
		// set focus mode
		List<String> focusModes = params.getSupportedFocusModes();
		
		if (focusModes != null) {
		
			// Continuous video focus wins over auto. With continuousFocus set, autoFocusNow
			// refuses to run, so captureNow goes straight to takePictureNow.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				autoFocusSupported = continuousFocus = true;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				autoFocusSupported = true;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
		
		// For example, 1280x720 gives 1.777.
		float previewRatio = (float)previewSize.width / previewSize.height;
		Camera.Size size = choosePictureSize(params, previewRatio); 

		params.setPictureSize(size.width, size.height);
		
		camera.setParameters(params);
		
		maxZoom = 0;
		Camera.Parameters params2 = camera.getParameters();
		
		if (params2.isZoomSupported()) {
		
			maxZoom = params2.getMaxZoom();
			camera.setParameters(params2);
		}
		
		// NV21 uses 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1382400 bytes.
		previewBufferSize = (previewSize.width*previewSize.height*ImageFormat.getBitsPerPixel(ImageFormat.NV21))/8;
	}

	/**
	 * Fixed file in the private "work" directory, so each save overwrites the previous preview
	 * image.
	 */
	private String savedPreviewPath() {
		return String.format("%s/%s", this.getDir("work", Context.MODE_PRIVATE).getAbsolutePath(), "saved_preview.jpg");		
	}
	
	/**
	 * Among non-square sizes, picks the tallest whose height fits both the screen's short side and
	 * 1080, taking the smaller area when heights tie. For example, with a 1080x1920 screen and
	 * sizes 1920x1080, 1440x1080 and 1280x720, the first is taken on height, then 1440x1080
	 * replaces it at the same height with a smaller area, and 1280x720 is not taller. The result
	 * is 1440x1080. If nothing qualifies, the tallest size of all is used and the case is logged.
	 */
	private Camera.Size choosePreviewSize(Camera.Parameters params) {
		        
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int screenMinDim = Math.min(metrics.widthPixels, metrics.heightPixels);	 	  		 		
		List<Camera.Size> sizes = params.getSupportedPreviewSizes(); 	  		
		// Size is an inner class of Camera, so these zero-sized placeholders need a camera
		// instance.
		Camera.Size maxSize = camera.new Size(0, 0), bestSize = camera.new Size(0,0);
		int bestArea = Integer.MAX_VALUE;
		 	  		
		for (Camera.Size size : sizes) {
				
			int area = size.width*size.height;	  			
						
			if (size.width != size.height) {
					
				boolean taller = size.height > bestSize.height && size.height <= screenMinDim && size.height <= 1080;
				boolean smallerAtSameHeight = size.height == bestSize.height && area < bestArea;
					
				if (taller || smallerAtSameHeight) {
					bestArea = area;
					bestSize = size;
				}
			}
			
			if (size.height > maxSize.height) {
				maxSize = size;
			}			
		}
		 
		if (bestSize.height == 0) {
			Log.w("CamActivity", "Using max preview size");
			bestSize = maxSize;
			logError("max_size_preview");
		}	
		return bestSize;
	}
	
	/**
	 * Picks the largest-area size no wider than 5000 whose width/height is within 0.1 of the
	 * preview ratio. With aspect 1.333, 4000x3000 (1.333) qualifies and 4000x2250 (1.78) does not.
	 * If none matches, the largest size overall is used.
	 */
	private Camera.Size choosePictureSize(Camera.Parameters params, float aspect) {
		
		List<Camera.Size> sizes = params.getSupportedPictureSizes(); 	  		
		Camera.Size maxSize = camera.new Size(0, 0), bestSize = camera.new Size(0,0);
		
		for (Camera.Size size : sizes) {
			
			float cur = (float)size.width/size.height;
			
			if (size.width*size.height > bestSize.width*bestSize.height && size.width <= 5000 && cur <= aspect + 0.1f && cur >= aspect - 0.1f) {
				bestSize = size;
			}
			
			if (size.width*size.height > maxSize.width*maxSize.height) {
				// The placeholder's fields are overwritten rather than keeping a reference to the
				// list entry.
				maxSize.width = size.width;
				maxSize.height = size.height;
			}
		}
		
		if (bestSize.width == 0) {
			bestSize = maxSize;
		}		
		return bestSize;
	}
	
	void openAlbum() {
		startActivity(new Intent(this, AlbumActivity.class));		
	}
	
	void openExtras() {
		startActivity(new Intent(this, ExtrasActivity.class));		
	}
	
	/**
	 * Called when a preview frame is ready. The first call after an open fades the cover away, and
	 * every call asks the GL view to draw.
	 */
	@Override
	public void onPreviewReady() {

		if (coverVisible) {
			setCoverVisible(false);
		}			
		glView.requestRender();
	}	
	
	/**
	 * Closes every menu, the effects strip included.
	 */
	boolean hideMenus() {
		return dismissMenus(true);
	}
	
	void toggleHud() {
		toggleGrids(!isVisible(gridsView));
	}
	
	void toggleTimer() {
		toggleTimerView(!isVisible(timerView));
	}
	
	void toggleBw() {
		settings.mBw = !settings.mBw;
		settings.sync(true);
		updateTimerButtons();
	}
	
	/**
	 * Delay is held in milliseconds and shown in whole seconds; 0 shows the "off" text.
	 */
	void updateDelayText() {
		delayValueText.setText(settings.mDelay == 0 ? timerOffText : String.format("%d", settings.mDelay/1000));
	}
	
	/**
	 * Intervals below MIN_INTERVAL show as "off"; otherwise seconds with one decimal, so 1500
	 * becomes "1.5".
	 */
	void updateIntervalText() {
		intervalValueText.setText(settings.mInterval < Settings.MIN_INTERVAL ? timerOffText : String.format("%.1f", settings.mInterval/1000.0f));
	}
	
	void syncDelaySeek() {
		// Progress is the delay as a percentage of MAX_DELAY.
		delaySeekBar.setProgress((int)(settings.mDelay*100/Settings.MAX_DELAY));
		updateDelayText();
	}
	
	void syncIntervalSeek() {
		intervalSeekBar.setProgress(settings.mInterval < Settings.MIN_INTERVAL ? 0 : (int)(settings.mInterval*100/Settings.MAX_INTERVAL));
		updateIntervalText();
	}
	
	/**
	 * Progress snaps down to a multiple of 10, so 37 becomes 30 and the delay becomes 30% of
	 * MAX_DELAY. Only the stored value is snapped; the thumb itself is not moved.
	 */
	void onDelayChanged() {		
		int progress = delaySeekBar.getProgress() / 10 * 10;
		settings.mDelay = progress*Settings.MAX_DELAY/100;
		settings.sync(true);		
		updateDelayText();
	}
	
	void onIntervalChanged() {
		// The same snapping as onDelayChanged, applied against MAX_INTERVAL.
		int progress = intervalSeekBar.getProgress() / 10 * 10;
		settings.mInterval = progress*Settings.MAX_INTERVAL/100;
		settings.sync(true);
		updateIntervalText();
	}
	
	/**
	 * The timer button is highlighted when either delay or interval is non-zero.
	 */
	void updateTimerButtons() {
		timerButton.setSelected(settings.mDelay > 0 || settings.mInterval > 0);	
		bwButton.setSelected(settings.mBw);
	}
	
	/**
	 * Skipped while the grid picker is open. Otherwise it shows the current filter's name, holds
	 * it for 2 s, fades it over 0.5 s, and then clears the text and alpha so the label stays
	 * hidden.
	 */
	public void showFilterName() { 

		 if (!isVisible(gridsView)) {

			 filterName.setAlpha(1.0f);
			 filterName.setText(PresetData.cities.get(settings.mFilter).name);

			 Animation anim = new AlphaAnimation(1.0f, 0.0f);
			 anim.setDuration(500);
			 anim.setStartOffset(2000);

			 anim.setAnimationListener(new Animation.AnimationListener() {

				 public void onAnimationStart(Animation animation) {}
				 public void onAnimationRepeat(Animation animation) {}

				 public void onAnimationEnd(Animation animation) {

					 filterName.setText("");
					 filterName.setAlpha(0.0f);
				 }
			 });
			 filterName.startAnimation(anim);
		 }
	 }
	
	void toggleFx() {
		toggleFxView(!isVisible(fxScroll));
	}
	
	/**
	 * Rebuilds the effects strip on each opening. Each item is tagged with its index for
	 * FxClickListener, and the item at settings.mFx starts selected. The cell width comes from the
	 * first inflated item's layout params and is used to scroll once layout is done.
	 */
	void populateFx() {
		
		selectedFx = null;
		fxItems.removeAllViews();
		int itemWidth = 0;
		
		for (int i = 0; i < PresetData.effects.size(); ++i) {
			
			EffectItem item = PresetData.effects.get(i);
			View view = getLayoutInflater().inflate(R.layout.preset_item, fxItems, false);
			
			if (itemWidth == 0) {
				itemWidth = ((LinearLayout.LayoutParams)view.getLayoutParams()).width;
			}
			ImageView imageView = (ImageView)view.findViewById(R.id.preset_image);
			imageView.setImageDrawable(getResources().getDrawable(item.imageRes));
			
			view.setOnClickListener(fxClickListener);
			view.setTag(i);
			
			if (i == settings.mFx) {
				(selectedFx = view).setSelected(true);
			}		
			fxItems.addView(view);
		}		
		ViewTreeObserver observer = fxItems.getViewTreeObserver();
		
		// The scroll is scheduled only when a width was read and the observer can still take
		// listeners.
		if (itemWidth > 0 && observer != null && observer.isAlive()) {
			
			final int cellWidth = itemWidth; 
			
			OnGlobalLayoutListener listener = new OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {					
					// Runs once, after the first layout, and scrolls so one cell shows before the
					// selected effect. Effect 0 clamps to 0.
					fxItems.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int loc = (settings.mFx - 1)*cellWidth;
					fxScroll.scrollTo(Math.max(loc, 0), 0);
				}
			};
			observer.addOnGlobalLayoutListener(listener);
		}
	}
	
	/**
	 * Moves the selection highlight to the tapped item and stores its index tag as the chosen
	 * effect.
	 */
	class FxClickListener implements OnClickListener {	
		
		@Override
		public void onClick(View v) {			
			if (selectedFx != null) {
				selectedFx.setSelected(false);
			}
			v.setSelected(true);
			
			selectedFx = v;
			settings.mFx = (Integer)v.getTag();			
			settings.sync(true);		
		}		
	}
	
	void toggleFilters() {
		toggleFilterMenu(!menuVisible);
	}
	
	/**
	 * Looks up the ten page indicators once and caches them, then highlights only the one matching
	 * menuPage.
	 */
	void updateMenuIndicators() {
		
		if (menuIndicators == null) {
			int[] ids = new int[] {
					R.id.menu_page_indicator_0,
					R.id.menu_page_indicator_1,
					R.id.menu_page_indicator_2,
					R.id.menu_page_indicator_3,
					R.id.menu_page_indicator_4,
					R.id.menu_page_indicator_5,
					R.id.menu_page_indicator_6,
					R.id.menu_page_indicator_7,
					R.id.menu_page_indicator_8,
					R.id.menu_page_indicator_9
			};
			menuIndicators = new View[ids.length];
			
			for (int i = 0; i < ids.length; ++i) {
				menuIndicators[i] = findViewById(ids[i]);
			}
		}
		
		for (int i = 0; i < menuIndicators.length; ++i) {
			menuIndicators[i].setSelected(i == menuPage);
		}
	}
	
	/**
	 * The overlay cells are created on first use, after the preview has a size. Page p labels
	 * filters p*9 to p*9+8; page 2 shows filters 18 to 26.
	 */
	void updateFilterLabels() {
		
		if (menuLabels == null) {
			createFilterOverlays();
		}
		
		for (int i = 0; i < 9; ++i) {
			
			int city = menuPage*9 + i;		
			menuLabels[i].setText(PresetData.cities.get(city).name);
		}
	}
	
	/**
	 * Lays out a 3x3 grid of cells over the preview, with a border of 4% of the width around and
	 * between cells on both axes. For a 1000x1333 preview the border is 40, cells are 280x391, and
	 * the middle column's left margin is 280+80 = 360.
	 */
	void createFilterOverlays() {
		
		int width = cameraPreview.getWidth(), height = cameraPreview.getHeight();
		
		menuLabels = new TextView[9];
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int border = width*4/100;
		int cellWidth = (width - 4*border)/3, cellHeight = (height - 4*border)/3;
		
		for (int i = 0, n = 0; i < 3; ++i) {
			
			for (int j = 0; j < 3; ++j, ++n) {
				
				View view = inflater.inflate(R.layout.menu_filter_overlay, menuOverlay, false);
				LayoutParams lp = (LayoutParams)view.getLayoutParams();
				
				lp.width = cellWidth;
				lp.height = cellHeight;
				lp.leftMargin = j*cellWidth + (j+1)*border;			
				lp.topMargin = i*cellHeight + (i+1)*border;
				view.setLayoutParams(lp);
				
				menuOverlay.addView(view);
			    menuLabels[n] = (TextView)view.findViewById(R.id.name);
			}
		}
	}
	
	@Override
	public void onSwipeLeft() {
		changeMenuPage(1);
	}
	
	@Override
	public void onSwipeRight() {
		changeMenuPage(-1);
	}
	
	/**
	 * Maps a point to one of nine equal thirds of the preview, ignoring the drawn borders. For a
	 * 900x1200 preview, a touch at (450, 900) falls in column 1 and row 2, giving 1+2*3 = 7.
	 * Indexes outside 0..8 give -1.
	 */
	int gridCellAt(int x, int y) {
		
		int width = cameraPreview.getWidth(), height = cameraPreview.getHeight();		
		int cellWidth = width/3, cellHeight = height/3;
		
		int pos = x/cellWidth + (y/cellHeight)*3;		
		return pos < 0 || pos >= 9 ? -1 : pos;
	}
	
	/**
	 * Handles touches on the filter menu. A tap selects a filter only when press and release land
	 * in the same cell and the gesture detector did not take the release as a swipe. It always
	 * returns true so the overlay keeps receiving the rest of the touch sequence.
	 */
	OnTouchListener touchListener = new OnTouchListener() {

		int downIndex = -1; 

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean gestured = gestureDetector.onTouchEvent(event);
			// Coordinates are rounded to the nearest pixel.
			int x = (int)(event.getX() + 0.5f), y = (int)(event.getY() + 0.5f);

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downIndex = gridCellAt(x, y);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP && !gestured) {
				int index = gridCellAt(x, y);

				if (index >= 0 && index == downIndex) {

					// The cell index is offset by the page, so cell 4 on page 1 selects filter 13.
					settings.mFilter = index + 9*menuPage;
					settings.sync(true);
					toggleFilters();

				}
			}
			return true;
		}		
	};
	
	/**
	 * Looks up a button and makes this activity its click listener.
	 */
	Button findButton(int id) {
		Button b = (Button)findViewById(id);
		b.setOnClickListener(this);
		return b;
	}
	
	/**
	 * Called by shoot-button touch and the volume keys. A shot is only accepted when canShoot
	 * allows it. With a delay set, the state moves to 2 and the countdown starts. Otherwise the
	 * state moves to 4 and either a pending sequence resumes or startCapture is posted to the
	 * handler rather than run inside this input callback.
	 */
	void onShootDown() {
		
		shootButton.setPressed(true);
		
		if (canShoot()) {
			
			hideMenus();
			
			if (timerController.hasDelay()) {
				setState(2);
				timerController.start();
				
			} else {
				setState(4);
				
				if (cameraPreview.hasPendingSequence()) {
					cameraPreview.continueSequence();
					
				} else {
					
					handler.post(new Runnable() {

						@Override
						public void run() {
							startCapture();
						}						
					});
				}				
			}
		}
	}
	
	/**
	 * Handles the save result from the receiver. A non-empty message is logged. A non-zero status
	 * shows an error. Status 0 records the path, logs the settings with a front-camera flag, and
	 * opens the viewer on the full and preview images. Either way the saving dialog closes and the
	 * state returns to idle.
	 */
	void onSaveResult(int status, String path, String message) {
				
		if (message.length() != 0) {
			logError(message);
		}
		
		if (status != 0) {
			showToast(R.string.msg_save_error);
			logError("save");
			
		} else {
			
			lastSavePath = path;
			logParamsEvent(settings.track(cameraId == frontCameraId ? 1 : 0));
			openViewer(lastSavePath, savedPreviewPath());
		}
		dismissDialog("saving");
		setState(0);
	}
	
	/**
	 * Frame callbacks are ignored unless the state is 4 (shooting). Each frame plays the shutter
	 * sound and redraws the thumbnail up to count. When lastSub is set the photo is saved;
	 * otherwise when lastFrame is set the state moves to 1, which canShoot still accepts, and
	 * onShootDown then resumes the pending sequence.
	 */
	@Override
	public void onFrameCaptured(int count, boolean lastSub, boolean lastFrame) {
		
		if (state != 4) {
			return;
		}
		Capture.playSound("shutter");
		updateThumbnail(count);
		
		if (lastSub) {
			savePhoto();
			
		} else if (lastFrame) {
			setState(1);
		}		
	}
	
	/**
	 * The countdown may call this off the UI thread, so the work is posted with runOnUiThread. At
	 * zero it starts shooting the same way onShootDown does without a delay; before that it shows
	 * whole seconds left, so 2500 ms shows "2".
	 */
	@Override
	public void onTick(final long millisLeft) {
		
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (millisLeft <= 0) {
					setState(4);
					
					if (cameraPreview.hasPendingSequence()) {
						cameraPreview.continueSequence();
					
					} else {
						startCapture();
					} 
					
				} else {
					showBigText(Long.valueOf(millisLeft/1000).toString());
				}
			}
		});
	}
	
	void onSeekBarTick(SeekBar seek) {
		
		if (seek == intervalSeekBar) {
			onIntervalChanged();
			
		} else if (seek == delaySeekBar) {
			onDelayChanged();
		}
	}
	
	void openViewer(String fullPath, String previewPath) {
		
		Intent intent = new Intent(this, ViewActivity.class);
		Bundle extras = new Bundle();
		extras.putString("fullPath", fullPath);
		extras.putString("previewPath", previewPath);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
	
	void releaseShoot() {
		shootButton.setPressed(false);
	}
	
	/**
	 * True for a back sensor mounted at 270 or a front sensor at 90. computeRotation uses it to
	 * reverse its default angle.
	 */
	boolean isRotationFlipped(int id) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		
		return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && info.orientation == 270 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && info.orientation == 90;
	}
	
	void setFocusing(boolean value) {		
		focusing = value;
		focusIcon.setVisibility(focusing ? View.VISIBLE : View.GONE);
	}
	
	boolean isFocusing() {
		return focusing;
	}
	
	/**
	 * Fits a 3:4 preview in the height left between the top and bottom bars. On a 1080x1920 screen
	 * with bars of 200 and 300, 1420 is left, which is less than 1080*4/3 = 1440, so the preview
	 * becomes 1420 high and 1065 wide. Both overlays are then given the preview's size so grid
	 * cells and menu cells line up with it.
	 */
	@Override
	void onConfigurationChanged() {
		
		 DisplayMetrics metrics = getResources().getDisplayMetrics();
	     int width = metrics.widthPixels, height = metrics.heightPixels;
		
		  LayoutParams preview = (LayoutParams)previewContainer.getLayoutParams();	    
		  LayoutParams top = (LayoutParams)findViewById(R.id.top_container).getLayoutParams();	    
		  LayoutParams bottom = (LayoutParams)findViewById(R.id.bottom_container).getLayoutParams();
		  
		  int previewAvailableHeight = height - top.height - bottom.height;
		        
		  if (previewAvailableHeight >= width*4.0/3) {
		        
		        preview.width = width;
		        preview.height = (int)(preview.width*4.0/3);
		        
		  } else {
		        preview.height = previewAvailableHeight;
		        preview.width = (int)(preview.height*3.0/4);
		  }	        
	      previewContainer.setLayoutParams(preview);
	        	    	
	      LayoutParams cameraOverlayLp = (LayoutParams)cameraOverlay.getLayoutParams();
	      cameraOverlayLp.width = preview.width;
	      cameraOverlayLp.height = preview.height;
	      cameraOverlay.setLayoutParams(cameraOverlayLp);
	      
	      LayoutParams menuOverlayLp = (LayoutParams)menuOverlay.getLayoutParams();
	      menuOverlayLp.width = preview.width;
	      menuOverlayLp.height = preview.height;
	      menuOverlay.setLayoutParams(menuOverlayLp);
	 }
	
	/**
	 * Steps the filter with wraparound: stepping -1 from filter 0 goes to the last one. The
	 * effects strip is left open.
	 */
	void shiftFilter(int step) {
		
		dismissMenus(false);
		settings.mFilter += step;
		
		if (settings.mFilter < 0) {
			
			settings.mFilter = PresetData.cities.size() - 1;
			
		} else if (settings.mFilter >= PresetData.cities.size()) {
			settings.mFilter = 0;
		}
		
		showFilterName();
		settings.sync(true);
	}
	
	/**
	 * Accepts a shot only in state 0 or 1 with at least 5 MB free. Otherwise it shows an error: -3
	 * when storage is not mounted, -2 when it is full.
	 */
	boolean canShoot() {
		
		if (state > 1) {
			return false;
		}
		
		if (StorageUtil.getFreeSpaceMb() < 5.0f) {
			
			if (!StorageUtil.isStorageMounted()) {
				errorCode = -3; // no sdcard error
				
			} else {
				errorCode = -2; // no space error	
			}
			showDialog("error");
			return false;
		}
		return true;
	}
	
	/**
	 * A 1x1 grid takes a single picture; any other grid runs a sequence of rows*columns frames
	 * spaced by the interval, for example four frames for 2x2.
	 */
	void startCapture() {

		Capture.reset();
		AspectRatio ratio = PresetData.aspectRatios.get(settings.mGrid);

		if (ratio.columns == 1 && ratio.rows == 1) {
			captureNow();
		} else {
			cameraPreview.startSequence(settings.mInterval, ratio.rows*ratio.columns);
		}
	}
	
	/**
	 * With notify set, the cover is shown at once and the release and reopen are deferred to the
	 * handler; without it, both run immediately.
	 */
	void restartCamera(boolean notify) {
		
		if (notify) {
			setCoverVisible(true);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					releaseCamera();
					openCamera();
				}				
			});
			
		} else {
			releaseCamera();
			openCamera();
		}		
	}
	
	/**
	 * Parameter failures are logged and the zoom is left unchanged.
	 */
	void setZoom(int value) {
		
		try {
			
			Camera.Parameters params = camera.getParameters();
			
			if (params != null) {
				
				params.setZoom(value);
				camera.setParameters(params);	
			}		
			
		} catch (Exception ex) {
			Log.e("CamActivity", "setZoom", ex);
		}		
	}
	
	/**
	 * The id picks the dialog and doubles as the fragment tag. The saving dialog cannot be
	 * cancelled. The error dialog receives errorCode, which is then cleared. An unknown id shows
	 * nothing.
	 */
	void showDialog(String id) {
		
		DialogFragment dialog = null;
		Bundle args = null;
		
		if (id == "saving") {
			 
			dialog = new SavingDialog();
			dialog.setCancelable(false);
			
		} else if (id == "error") {
			
			dialog = new CaptureErrorDialog();
			args = new Bundle();
			args.putInt("error", errorCode);
			errorCode = 0;
			
		} else if (id == "rate") {			
			dialog = new RateDialogFragment();
			
		} else if (id == "info") {
			dialog = new InfoDialogFragment();			
		} 
		
		if (dialog != null) {
			
			if (args != null) {
				dialog.setArguments(args);
			}
			dialog.show(getFragmentManager(), id);
		}		
	}
	
	/**
	 * Returns whether anything was closed. Passing false leaves the effects strip open, as
	 * shiftFilter does.
	 */
	boolean dismissMenus(boolean fxMenu) {
		
		boolean result = false;
		
		if (isVisible(menuOverlay)) {
			toggleFilterMenu(false);
			result = true;
		} 
		
		if (isVisible(gridsView)) {
			toggleGrids(false);
			result = true;
		}
		
		if (isVisible(timerView)) {
			toggleTimerView(false);
			result = true;
		}
		
		if (fxMenu && isVisible(fxScroll)) {
			toggleFxView(false);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The thumbnail bitmap is created lazily as a square of 40 scaled by the screen density. It is
	 * then redrawn with the current grid and frameIndex, where 0 means no frames shot yet.
	 */
	void updateThumbnail(int frameIndex) {		
		
		BitmapDrawable drawable = (BitmapDrawable)hudView.getDrawable();		
		
		if (drawable == null) {
		
			int densityDpi = getResources().getDisplayMetrics().densityDpi;		
			int thumbSize = StorageUtil.scaleDensity(40, densityDpi);

			drawable = new BitmapDrawable(getResources(), Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888));
			hudView.setImageDrawable(drawable);
		}
		processor.drawRatioGrid(drawable.getBitmap(), PresetData.aspectRatios.get(settings.mGrid), frameIndex, mirrored);
		hudView.invalidate();
	}
	
	/**
	 * A null value hides the text; any other value shows it.
	 */
	void showBigText(String value) {		
		
		if (value == null) {
			
			bigText.setText("");
			bigText.setVisibility(View.GONE);
			
		} else {
			
			bigText.setText(value);
			bigText.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Opening closes the other menus, attaches a fresh adapter and forces the state to idle;
	 * closing detaches the adapter. Because the grid view is still hidden when hideMenus runs,
	 * there is no recursion back into this method.
	 */
	void toggleGrids(boolean value) {
		
		if (value) {
			hideMenus();
			gridsView.setAdapter(new GridAdapter(this));			
			setState(0);
		}
		gridsView.setVisibility(value ? View.VISIBLE : View.GONE);
		
		if (!value) {
			gridsView.setAdapter(null);
		}
	}
	
	/**
	 * Pages wrap around. With 27 filters, maxPage is 27/9-1 = 2, so going forward from page 2
	 * returns to page 0. Integer division leaves filters past the last full page of nine
	 * unreachable from the menu.
	 */
	void changeMenuPage(int dir) {
		
		menuPage += dir;
		int maxPage = PresetData.cities.size()/9 - 1;
		
		if (menuPage < 0) {
			
			menuPage = maxPage;
			
		} else if (menuPage > maxPage) {
			
			menuPage = 0;
		}		
		updateFilterLabels();
		updateMenuIndicators();
		Capture.setMenuPage(menuPage);
	}
	
	/**
	 * Opening loads the seek bars and labels from settings and highlights the button; closing
	 * recomputes the highlight from the stored values.
	 */
	void toggleTimerView(boolean value) {
		
		if (value) {
			hideMenus();
			
			syncDelaySeek();
			syncIntervalSeek();			
		}
		timerView.setVisibility(value ? View.VISIBLE : View.GONE);
		
		if (value) {
			 timerButton.setSelected(true);
		} else {
			updateTimerButtons();
		}
	}
	
	// states: 0 idle, 2 delay countdown, 4 shooting, 5 saving
	void setState(int target) {
		
		// Only the countdown state keeps the stop button and the big digits. Every other target
		// clears the digits and hides stop, unless the next check shows it again.
		if (target == 2) {
			stopButton.setVisibility(View.VISIBLE);
			
		} else {
			showBigText(null);
			stopButton.setVisibility(View.GONE);
		}
		
		// Stop also stays visible while shooting a multi-cell grid with an interval above one
		// second, for example 2x2 at 2000 ms.
		if (target == 4 && settings.mCols*settings.mRows > 1 && settings.mInterval > 1000) {
			stopButton.setVisibility(View.VISIBLE);
		}
		
		// Entering state 0 or 1 cancels any countdown in progress.
		if (target == 0 || target == 1) {
			timerController.stop();
		}
		
		// Idle clears the preview sequence, Capture's frames and the thumbnail. Saving sets
		// FlagHolder, and onResume treats state 5 with that flag cleared as a missed save.
		if (target == 0) {
			
			cameraPreview.reset();
			Capture.reset();
			updateThumbnail(0);
			
		} else if (target == 5) {
			FlagHolder.setEnabled(true);
		}
		state = target;
	}
	
	/**
	 * The strip is filled only while it is shown and emptied when hidden, and the fx button's
	 * highlight tracks its visibility.
	 */
	void toggleFxView(boolean value) {
		
		if (value) {
			hideMenus();	
			populateFx();
		}
		fxScroll.setVisibility(value ? View.VISIBLE : View.GONE);
		
		if (!value) {
			fxItems.removeAllViews();
		}
		fxButton.setSelected(value);
	}
	
	/**
	 * Opening jumps to the page holding the current filter (filter 20 gives page 2), tells
	 * Capture, and refreshes the labels and indicators. The camera overlay and the menu layers are
	 * then swapped.
	 */
	void toggleFilterMenu(boolean value) {
		
		if (value) {
			hideMenus();
			
			menuPage = settings.mFilter/9;
			Capture.setMenuPage(menuPage);
			updateFilterLabels();
			updateMenuIndicators();
		}
		
		cameraOverlay.setVisibility(value ? View.GONE : View.VISIBLE);
		menuOverlay.setVisibility(value ? View.VISIBLE : View.GONE);
		menuTop.setVisibility(value ? View.VISIBLE : View.GONE);
		menuBottom.setVisibility(value ? View.VISIBLE : View.GONE);
		
		menuVisible = value;
		Capture.showMenu(value);
	}	
	
	/**
	 * Showing the cover is instant. Hiding it fades from opaque to clear over 300 ms after a 500
	 * ms pause, and the end listener sets alpha 0 so the cover stays hidden once the animation is
	 * done.
	 */
	public void setCoverVisible(boolean value) {
		
		final View cover = findViewById(R.id.camera_cover);
		coverVisible = value;

		final float from = value ? 0.0f : 1.0f;
		final float to = value ? 1.0f : 0.0f;							
		
		if (value) {
			cover.setAlpha(to);
			
		} else {
			
			cover.setAlpha(from);
			
			Animation anim = new AlphaAnimation(from, to);
			anim.setDuration(300);
			anim.setStartOffset(500);
			
			anim.setAnimationListener(new Animation.AnimationListener() {
			        
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationEnd(Animation animation) {				
					cover.setAlpha(to);
				}
			});
			cover.startAnimation(anim); 
		}
	}
	
	/**
	 * Called from onResume and restartCamera. A failed open or a failed preview start both report
	 * error -10. settings.sync(false) runs before configureCamera, and the layout is recomputed
	 * before the preview starts.
	 */
	void openCamera() {
		
		camera = openCameraDevice();
		
		if (camera == null) {
			errorCode = -10;
			showDialog("error");
			
		} else {
			
			settings.sync(false);
			configureCamera();
			
			camera.setErrorCallback(this);
			updateFlashButton();
			onConfigurationChanged();			
	      		
	        try {	        	
	        	
				Camera.CameraInfo info = new Camera.CameraInfo(); 
				Camera.getCameraInfo(cameraId, info);
				
				cameraPreview.setFrontCamera(cameraId == frontCameraId);
				cameraPreview.setRotation(computeRotation());				 
				// A failed preview start reports the camera as not available.
				cameraPreview.startPreview(camera, previewBufferSize, previewSize);
				
			} catch(Exception ex) {
				Log.e("CamActivity", "Unable to start camera preview", ex);
				errorCode = -10;
				showDialog("error");
			}
		}
	}
	
	int computeRotation() {
		
		// Starts from 270 for the front camera and 90 otherwise, then flips to 360 minus that when
		// isRotationFlipped is true. For example, a back camera whose sensor is at 270 gets 270, and
		// a front camera whose sensor is at 90 gets 90.
		int displayRotation = cameraId == frontCameraId ? 270 : 90, rotation = displayRotation;				
		if (isRotationFlipped(cameraId)) rotation = 360 - displayRotation;
		return rotation;			
	}
	
	/**
	 * Flash is offered only when the camera supports it and the grid is 1x1.
	 */
	void updateFlashButton() {
		
		boolean hidden = !flashSupported || settings.mCols != 1 || settings.mRows != 1;		
		flashButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * Tries autofocus first; once focus starts, onAutoFocus takes the picture. If focus cannot
	 * start, it shoots directly. If both fail, it returns to idle.
	 */
	void captureNow() {
		
		if (!(autoFocusNow() || takePictureNow())) {
			setState(0);
		}			
	}
	
	/**
	 * cameraPreview.prepareCapture runs before takePicture. No raw callback is passed, and the
	 * JPEG arrives in jpegCallback. Any exception returns false so callers can reset the state.
	 */
	boolean takePictureNow() {
		
		try {  
			
			cameraPreview.prepareCapture();
		    camera.takePicture(shutterCallback, null, emptyPictureCallback, jpegCallback);			
			
		} catch (Exception ex) {
			
			Log.e("CamActivity", "takePicture", ex);
			return false;
		}		
		return true;
	}

	/**
	 * Shoots whether or not focus succeeded, but only if the state is still 4. A stop pressed
	 * during focusing therefore cancels the shot.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		
		setFocusing(false);		
		
		if (state == 4 && !takePictureNow()) {
			setState(0);
		}
	}
	
	/**
	 * Refused before the preview is ready, while a focus is already running, when autofocus is
	 * unsupported, or when continuous focus is on.
	 */
	boolean autoFocusNow() {
		
		if (!cameraPreview.isReady() || isFocusing() || !autoFocusSupported || continuousFocus) {
			return false;
		}
		
		try {
			
			camera.autoFocus(this); 
			setFocusing(true);			
			
		} catch (Exception ex) {
			Log.e("CamActivity", "Autofocus failed", ex);
			return false;
		}		
		return true;		
	}
	
	/**
	 * The preview is stopped before the camera is released. With no camera open, this only stops
	 * the preview and shows the cover.
	 */
	void releaseCamera() {
				
		cameraPreview.stopPreview();
		
		setCoverVisible(true);		
		
		if (camera != null) {
			camera.release();
			camera = null;	
		}		
	}
	
	/**
	 * Marks rating as requested before opening the store page, so onResume stops offering the
	 * dialog.
	 */
	void openMarket() {
		
		userData.setRatingRequested(true);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_url))));		
	}
	
	void suppressRating() {
		userData.setRatingRequested(true);
	}
	
	/**
	 * Ignored until the preview is ready. Stop works in any state: during a countdown with a
	 * pending sequence it moves to 1 and keeps the sequence; otherwise it resets to idle. All
	 * other buttons are blocked once the state is above 1.
	 */
	@Override
	public void onClick(View v) {
		
		if (!cameraPreview.isReady()) {
			return;
		}
		int id = v.getId();
		
		if (id == R.id.stop) {
			
			if (state == 2 && cameraPreview.hasPendingSequence()) {
				setState(1);
				
			} else {
				setState(0);					
			}
			
		} else if (state > 1) {
			return;  
			
		} else if (v == cameraPreview) {
			autoFocusNow();
			
		} else if (id == R.id.flash && flashSupported) {
			cycleFlash();
			
		} else if (id == R.id.switch_cam && !coverVisible) {
			
			// Switching is allowed only while the cover is hidden. The choice is saved as
			// settings.mUseBack so the next launch reopens the same camera.
			cameraId = cameraId == frontCameraId ? backCameraId : frontCameraId;
			setFocusing(false);
			restartCamera(true);
			
			settings.mUseBack = cameraId == backCameraId;
			settings.save();
			
		} else if (id == R.id.hud) {
			toggleHud();
			
		} else if (id == R.id.timer) {
			toggleTimer();	
			
		} else if (id == R.id.bw) {
			toggleBw();
			
		} else if (id == R.id.fx) {
			toggleFx();
			
		} else if (id == R.id.filters) {			
			toggleFilters();
			
		} else if (id == R.id.extras) {
			hideMenus();
			openExtras();
			
		} else if (id == R.id.next) {
			shiftFilter(1);
			
		} else if (id == R.id.prev) {
			shiftFilter(-1);
			
		} else if (id == R.id.next_menu_page) {			
			changeMenuPage(1);
			
		} else if (id == R.id.prev_menu_page) {			
			changeMenuPage(-1);
		
		} else if (id == R.id.album) {
			openAlbum();
			
		} else if (id == R.id.info) {
			showDialog("info");
		}		
	}

	/**
	 * Restores camera id, flash mode, menu state, page and shot state; binds the views; finds the
	 * cameras; adds the preview and GL views; and registers the save receiver. The camera itself
	 * is opened in onResume, not here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		if (savedInstanceState != null) {			
			cameraId = savedInstanceState.getInt("camId");			
			flashMode = savedInstanceState.getInt("flashMode");			
			menuVisible = savedInstanceState.getBoolean("isMenu");
			menuPage = savedInstanceState.getInt("menuPage");
			state = savedInstanceState.getInt("state");
		}
		handler = new Handler();		
		workDir = StorageUtil.getAppDirectory(this);
		
		if (captureInitPending) {			
			Capture.init(this.getCamApplication(), getAssets(), workDir);
			captureInitPending = false;
		}		
		Capture.setMenuPage(menuPage);
		Capture.showMenu(menuVisible);
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);		 		  
				
		cameraOverlay = (RelativeLayout)findViewById(R.id.camera_overlay);
		menuOverlay = (RelativeLayout)findViewById(R.id.menu_overlay);
		menuOverlay.setOnTouchListener(touchListener);
		
		waitOverlay = (RelativeLayout)findViewById(R.id.wait_overlay);
		waitOverlay.setOnClickListener(this);
		
		menuTop = (RelativeLayout)findViewById(R.id.menu_top);
		menuTop.setOnClickListener(this);		
		
		menuBottom = (RelativeLayout)findViewById(R.id.menu_bottom);
		menuBottom.setOnClickListener(this);		
		
		shootButton = (Button)findViewById(R.id.shoot);
		shootButton.setOnTouchListener(this);
		
		stopButton = findButton(R.id.stop);
		flashButton = findButton(R.id.flash);
		flashButton.setBackgroundDrawable(getResources().getDrawable(flashIcons[flashMode]));
		switchCamButton = findButton(R.id.switch_cam);
		
		infoButton = findButton(R.id.info);
		focusIcon = (ImageView)findViewById(R.id.focus);
		zoomBar = (SeekBar)findViewById(R.id.zoom);
		zoomBar.setOnSeekBarChangeListener(this);
		
		findButton(R.id.next);
		findButton(R.id.prev);
		findButton(R.id.album);
		findButton(R.id.extras);
		findButton(R.id.fx);
		findButton(R.id.filters);
		findButton(R.id.next_menu_page);
		findButton(R.id.prev_menu_page);
		timerButton = findButton(R.id.timer);
		bwButton = findButton(R.id.bw);
		fxButton = findButton(R.id.fx);
		updateTimerButtons();
		
		hudView = (ImageView)findViewById(R.id.hud);
		hudView.setOnClickListener(this);
		previewContainer = (FrameLayout)findViewById(R.id.preview_container);
		
		gridsView = (GridView)findViewById(R.id.grids_view);
		gridsView.setOnItemClickListener(this);
		
		timerView = findViewById(R.id.timer_view);
		
		bigText = (TextView)findViewById(R.id.big_text);
		filterName = (TextView)findViewById(R.id.filter_name);
		
		delaySeekBar = (SeekBar)findViewById(R.id.timer_delay);
		delaySeekBar.setOnSeekBarChangeListener(this);
		
		intervalSeekBar = (SeekBar)findViewById(R.id.timer_interval);
		intervalSeekBar.setOnSeekBarChangeListener(this);
		
		delayValueText = (TextView)findViewById(R.id.timer_value_delay);
		intervalValueText = (TextView)findViewById(R.id.timer_value_interval);
		timerOffText = getResources().getString(R.string.msg_timer_off);
		
		fxScroll = (HorizontalScrollView)findViewById(R.id.fx_view);
		fxItems = (LinearLayout)findViewById(R.id.fx_items);
		
		// The landscape flag tells whether the display's natural orientation is wide. It only picks
		// which accelerometer axis onSensorChanged reads.
		landscape = isNaturalLandscape();
		findCameras();
		
		if (backCameraId >= 0 && frontCameraId >= 0) {
			switchCamButton.setVisibility(View.VISIBLE);
		}	
		
		// The camera id is chosen fresh on a first launch, or when the restored id matches neither
		// camera: back if preferred and present, else front, else back.
		if (savedInstanceState == null || (cameraId != backCameraId && cameraId != frontCameraId)) {
						
			if (settings.mUseBack && backCameraId >= 0) {
				cameraId = backCameraId;
				
			} else if (frontCameraId >= 0) {
				cameraId = frontCameraId;
				
			} else if (backCameraId >= 0) {
				cameraId = backCameraId;
			}			
		}
		
		if (!StorageUtil.isStorageMounted()) {
			errorCode = -3; // no sdcard error
			showDialog("error");
		}
						
		cameraPreview = new CameraPreview(this, this);
		previewContainer.addView(cameraPreview);
		cameraPreview.setOnClickListener(this);
		
		glView = new PreviewSurfaceView(this, new GlRenderer());				
		previewContainer.addView(glView);	
		
		 LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("callback"));
		
		 gestureDetector = new GestureDetector(this, new SwipeGestureListener(this, this));
		 
		 requestInterstitial();
		 
		 // A restored saving state is kept so onResume can tell whether the save finished.
		 if (state != 5) {
		     setState(0);
		 }
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Errors are logged. Only an error while shooting shows a message and resets to idle.
	 */
	@Override
	public void onError(int error, Camera camera) {
		
		Log.e("CamActivity", String.format("Camera error %d", error));
		
		if (state == 4) {
			showToast(R.string.msg_save_error);
			setState(0);
		}
	}
	
	/**
	 * Stores the chosen grid, updates flash visibility (grids other than 1x1 hide it), resets the
	 * thumbnail and closes the picker.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		settings.mGrid = position;
		
		settings.sync(true);
		updateFlashButton();
		updateThumbnail(0);
		toggleGrids(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Volume keys are consumed. Only the first key-down of a press shoots; auto-repeats only
        // raise the counter.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
              
              if (++volumeKeyPresses == 1) {
              	onShootDown();                   
              }
              return true;
        } else {
              return super.onKeyDown(keyCode, event);
        }
 }

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}
	
       @Override
       public boolean onKeyUp(int keyCode, KeyEvent event) {
             
             // Releasing either volume key releases the shoot button and resets the counter for
             // the next press.
             if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                   
                   if (volumeKeyPresses > 0) {
                         releaseShoot();
                   }
                   volumeKeyPresses = 0;
                   return true;
             } else {
                   return super.onKeyUp(keyCode, event);
             }
       }
	
	/**
	 * Stops accelerometer updates and unloads sounds, then releases the camera and pauses the GL
	 * view. onResume reverses each step.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (accelerometer != null) {
			sensorManager.unregisterListener(this);
		}		
		Capture.unloadSound();		
		releaseCamera();		
		glView.onPause();
	}
	
	/**
	 * Only user changes are handled, and only once the preview is ready. Zoom maps progress as a
	 * percentage of maxZoom: with maxZoom 30, progress 50 gives 15.
	 */
	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {	
		
		if (!fromUser || !cameraPreview.isReady()) {
			return;
		}
		
		if (seek == delaySeekBar || seek == intervalSeekBar) {
			onSeekBarTick(seek);
		}
		
		if (seek == zoomBar && maxZoom > 0) {
			int value = maxZoom*progress/100;
			setZoom(value);
		}
	}
	
	/**
	 * A saving state whose flag was cleared is treated as a missed save, and states other than 0,
	 * 1 and 5 are reset to idle. The camera is then reopened. On every 20th launch, until rating
	 * is requested, the rating dialog shows once per activity instance; otherwise an interstitial
	 * may show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (state == 5 && !FlagHolder.isEnabled()) {
			logError("missed_save");
			Log.w("CamActivity", "missed save");
			dismissDialog("saving");
			setState(0);
		}						
        
		if (state != 0 && state != 1 && state != 5) {
			Log.w("CamActivity", String.format("resumed in state %d", state));
			logError(String.format("state_on_resume_%d", state));
			setState(0);
		}
		setFocusing(false);
		
		openCamera();	
		
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}		
		glView.onResume();
	    Capture.loadSound();
	    
    	// show rating dialog
	    if (!rated && launchCount > 0 && !userData.isRatingRequested() && launchCount % 20 == 0) {
	    	rated = true;
	    	showDialog("rate");
	    } else {
	    	showInterstitialIfReady();
	    }
	}
	
	/**
	 * Saves the same five values under the same keys that onCreate reads back.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {    
          super.onSaveInstanceState(outState);
          
          outState.putInt("camId", cameraId);
          outState.putInt("flashMode", flashMode);          
          outState.putBoolean("isMenu", menuVisible);
          outState.putInt("menuPage", menuPage);
          outState.putInt("state", state);
    }
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}
	
	/**
	 * The natural-landscape flag picks the axis. Mirroring is off only when that axis reads above
	 * 1 and exceeds the other. For a portrait-natural device held upright, y=9.8 and x=0.2 give
	 * mirrored false; tipped so x dominates, it becomes true.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
	
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			
			float x = event.values[0], y = event.values[1], z = event.values[2];
			
			if (landscape) {
				mirrored = !(x > +1.0 && (x > y)); 
				
			} else {
				mirrored = !(y > +1.0 && (y > x));
			}
			cameraPreview.setMirrored(mirrored);
		}
	}
	
	@Override
	public void onStart() {		
		super.onStart();
		
    	// The session count is taken on each start and used by onResume's rating check.
    	launchCount = userData.incrementSession();
 	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seek) {	
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seek) {		
	}
	
	/**
	 * Handles the shoot button: press starts a shot and release clears the pressed look. It does
	 * nothing while the menu is open or the preview is not ready, and returns false so the button
	 * keeps its own touch handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (!cameraPreview.isReady() || menuVisible) {
			return false;
		}
		
		if (v == shootButton) {
			
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					onShootDown();
					break;
				
				case MotionEvent.ACTION_UP:
					releaseShoot();
					break;
			}	
		}
		return false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Returns null when the camera cannot be opened, which openCamera reports as error -10.
	 */
	Camera openCameraDevice() {
		
		Camera cam = null;
		
		try {			
			cam = Camera.open(cameraId);			
						
		} catch (Exception ex) {
			Log.e("CamActivity", "Camera.open", ex);
		}		
		return cam;
	}
	
	/**
	 * Cycles auto, on, off, then back to auto. The icon is updated before the parameters are
	 * applied.
	 */
	void cycleFlash() {
		
		try {
			
			Camera.Parameters params = camera.getParameters();
			
			if (params != null) {
				
				Resources res = getResources();
				
				if (++flashMode >= flashModes.length) {
					flashMode = 0;
				}	
				params.setFlashMode(flashModes[flashMode]);									
				flashButton.setBackgroundDrawable(res.getDrawable(flashIcons[flashMode]));
				camera.setParameters(params);
			}
			
		} catch (Exception ex) {
			Log.e("CamActivity", "setFlashMode", ex);
		}
	}
	
	/**
	 * True when the natural orientation is wide: unrotated with width ≥ height, or rotated a
	 * quarter turn with width ≤ height. A tablet turned 90 degrees showing 1080x1920 counts as
	 * landscape.
	 */
	boolean isNaturalLandscape() {    
		
	    int rotation = getWindowManager().getDefaultDisplay().getRotation();
	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
	    int height = metrics.heightPixels;

	    if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && width >= height) ||
	        ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width <= height)) 
	        return true;
	    else 
	        return false;    
	}
	
	/**
	 * Keeps the first camera of each facing; any later ones are ignored.
	 */
	void findCameras() {
		
		int cameraCount = Camera.getNumberOfCameras();
		
		for (int id = 0; id < cameraCount; ++id) {
			
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId < 0) {
				backCameraId = id;
			}
			
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0) {
				frontCameraId = id;
			}	
		}
	}
		
	/**
	 * Enters the saving state and shows the saving dialog, then saves under a timestamped name in
	 * workDir, passing the larger screen dimension to Capture.save. The dialog and state 5 last
	 * until onSaveResult runs or onResume finds a missed save.
	 */
	void savePhoto() {
		
		setState(5);
		
		showDialog("saving");		
		new File(workDir).mkdirs();
		String timestamp = TimestampFormatHolder.timestampFormat.format(new Date());
		
		String fullPath = String.format("%s/%s.jpg", workDir, timestamp);		
		getDir("work", Context.MODE_PRIVATE).mkdirs();
		DisplayMetrics metrics = getResources().getDisplayMetrics(); 
			
		Capture.save(fullPath, savedPreviewPath(), Math.max(metrics.widthPixels, metrics.heightPixels));
		glView.requestRender();
	}
}
