/*
 * Shows a draggable floating panel over other apps as a system overlay window. onCreate picks the
 * window type by API level and makes the panel full-width in portrait but content-width in
 * landscape. It inflates the layout, gives its background image rounded corners, adds it near the
 * top-left and wires touch and button handlers. A tap or the play button stops the service and
 * launches the app, while the close button just stops it. Each action is tracked with the day
 * value read from AlarmReceiver. onDestroy removes the window, and a configuration change rebuilds
 * it by running destroy and then create.
 */
package in.WordSearch.WordBliss;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import in.mellavo.Constants;
import in.mellavo.common.Track;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PersistentNotifService extends Service {

	public static String trackDay = "";
	private View chatHead;
	private WindowManager windowManager;
	/**
	 * Last orientation reported to onConfigurationChanged, with a flag that records that a change
	 * happened; both are public statics for code outside the service.
	 */
	public static int orientation = 0;
	public static boolean orientationChanged = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("WordBliss", "ChatHead service on bind called");
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		return START_NOT_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Only on API 26 and 27 does the service promote itself to the foreground, using a minimal
		// notification on Constants.NOTIFICATION_CHANNEL.
		if (sdkVersion >= 26 && sdkVersion <= 27){
            startForeground(1, new Notification.Builder(this,Constants.NOTIFICATION_CHANNEL).setAutoCancel(true).build());
        }
        
		Log.i("WordBliss", "ChatHead service on create called");
		int LAYOUT_FLAG;
		// From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older levels use TYPE_PHONE.
		if (sdkVersion >= 26) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
		int windowWidth = WindowManager.LayoutParams.MATCH_PARENT;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x ;
		int height = size.y ;
		// A wider-than-tall display is treated as landscape, so the panel wraps its content
		// instead of spanning the screen.
		if (width > height) {
			windowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		 Log.i("WordBliss", "ChatHead service on create called");
		Cocos2dxActivity.getContext();
	
		chatHead = LayoutInflater.from(this).inflate(AppResources.layout.persistent_notif, null);

		// FLAG_NOT_FOCUSABLE keeps key input going to the app underneath, and TRANSLUCENT allows
		// the rounded corners to show through.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				windowWidth,
				WindowManager.LayoutParams.WRAP_CONTENT,
				LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// params.x and params.y are offsets from the top-left corner, so the panel starts at the
		// left edge, 100 pixels down; the drag handler later moves it by editing these same
		// fields.
		params.gravity = Gravity.TOP | Gravity.LEFT;        
		params.x = 0;
		params.y = 100;
		
		ImageView mSpinnerImage = (ImageView) chatHead.findViewById(AppResources.id.spinner_info);	
		Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), AppResources.drawable.notif_bg);
		
		// Corners are rounded with a radius of 50 pixels; see roundCornerImage.
		Bitmap cropedBitmap = roundCornerImage(originalBitmap, 50);
		mSpinnerImage.setImageBitmap(cropedBitmap);
		
		// The day value is read once per creation and reused by every tracking call below.
		trackDay = AlarmReceiver.getTrackDayValue();
		windowManager.addView(chatHead, params);
		
		 Log.i("WordBliss", "width and height of display is -> " + width + " " + height);
		// Drags are measured in raw screen coordinates against the window position saved at
		// ACTION_DOWN, which keeps the motion steady while the window itself moves.
		chatHead.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// Only a release at exactly the press coordinates counts as a tap. A tap
						// stops the service, opens the app's launch activity and tracks a click.
						if(event.getRawX()==initialTouchX && event.getRawY()==initialTouchY) {
							Context context = v.getContext();
							Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
							if(restartIntent != null) {
								stopSelf();
								startActivity(restartIntent);
								Track.trackCounterNative("local", "click", PersistentNotifService.trackDay, "hint", "", "floating_notif", "", "1", "" );
							}
							else {
								Log.i("WordBliss", "restartIntent is null");
							}
						}else if(event.getRawY()!=initialTouchY) {
							 Track.trackCounterNative("local", "drag", PersistentNotifService.trackDay, "hint", "", "floating_notif", "", "1", "" );
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// For example, with the window at (0, 100) and a press at raw (200, 300),
						// moving to (250, 340) places the window at (50, 140).
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(chatHead, params);
						break;
					default:
						// Other actions, such as cancel, are not consumed.
						return false;
				}
				return true;
			}
		});
		ImageView mProductImage = (ImageView) chatHead.findViewById(AppResources.id.close);
		
		// The close button stops the service, and so removes the overlay, without opening the app.
		mProductImage.setOnClickListener(new View.OnClickListener() { 
			@Override
		    public void onClick(View v) { 
				 stopSelf();
				 Track.trackCounterNative("local", "close", PersistentNotifService.trackDay, "hint", "", "floating_notif", "", "1", "" );
			 }
		 });  
		
		mProductImage = (ImageView) chatHead.findViewById(AppResources.id.play);
		
		// The play button behaves like a tap on the panel: it stops the service, launches the app
		// and tracks a click.
		mProductImage.setOnClickListener(new View.OnClickListener() { 
			@Override
		    public void onClick(View v) { 
				Context context = v.getContext();
				Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if(restartIntent != null) {
					stopSelf();
					startActivity(restartIntent);
					Track.trackCounterNative("local", "click", PersistentNotifService.trackDay, "hint", "", "floating_notif", "", "1", "" );
				}
				else {
					Log.i("WordBliss", "restartIntent is null");
				}
			 }
		 });  
		
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("WordBliss", "ChatHead service on destroy called");
		// The view is removed only if it is still attached to a window, so a second call does not
		// remove it twice.
		if(chatHead != null && chatHead.getWindowToken()!=null) {
            windowManager.removeView(chatHead);
            chatHead = null;
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		Log.i("WordBliss", "screen orientation changed to -> " + newConfig.orientation);
		orientation = newConfig.orientation;
		orientationChanged = true;
		// Running teardown and then creation rebuilds the panel, so the portrait or landscape
		// width is recomputed for the new display size.
		onDestroy();    
		onCreate();
	}	
	
	/**
	 * Returns a copy of raw with rounded corners. It draws an opaque rounded rectangle onto a
	 * transparent ARGB canvas of the same size, then draws raw with SRC_IN, which keeps raw's
	 * pixels only where the rectangle was drawn.
	 */
	public Bitmap roundCornerImage(Bitmap raw,float roundPx){
		int width = raw.getWidth();
        int height = raw.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final int color = Color.parseColor("#000000");
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source only where the destination is opaque; the transparent corners
        // therefore stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(raw, rect, rect, paint);
        return output;

	}
	
}
