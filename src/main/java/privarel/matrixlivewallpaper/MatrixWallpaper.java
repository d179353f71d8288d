/*
 * Animates a live wallpaper of falling character columns, optionally drawn over a user-chosen
 * background image, with a fading trail where the screen is touched. The service creates a
 * MatrixEngine for each wallpaper instance. The engine reads its settings from shared preferences.
 * Any preference change, surface size change or set reset flag rebuilds the paints, the touch
 * bitmap, the background bitmap and the per-column arrays through InitilizeVariables. drawFrame
 * locks the surface, draws the background and columns and then the touch trail, and reposts itself
 * on the handler after the refresh interval while the engine is visible. Columns live in parallel
 * arrays indexed by column, and horizontal home-screen offsets shift both the columns and the
 * background, which are laid out wider than the screen.
 */
package privarel.matrixlivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MatrixWallpaper extends WallpaperService  {

	public static final String  SHARED_PREFS_NAME = "matrixsettings";
	
	/**
	 * Created with the service, so it is bound to that thread's looper; every engine schedules its
	 * frames through it.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * drawFrame checks this at the start, clears it and reloads all settings.
	 */
	public static boolean reset = false;
	    
	@Override
	public void onCreate() {
	   // Called when the view is created.
	   super.onCreate();
	}

	@Override
	public void onDestroy() {
	   super.onDestroy();
	}	
	
	@Override
	public Engine onCreateEngine() {
	    return new MatrixEngine();
	}
	
  
	class MatrixEngine extends Engine 
						 implements SharedPreferences.OnSharedPreferenceChangeListener
	{
      
	    private SharedPreferences mPrefs;
	    
	    /**
	     * Ratio of a 480x800 reference screen to the real one, set in onSurfaceChanged; pixel
	     * sizes are divided by it so they grow on larger screens.
	     */
	    private float DimScale = 1;

	    // Содержит символы
	    private String chars = "0123456789abcdefghilmnopqrstuvzABCDEFGHILMNOPQRT";	    
	    
	    // Для генерации случайных чисел
	    private Random rnd = new Random();
	    
	    // Координаты, в которых было касание экрана
	    private ArrayList<Point> Pts = new ArrayList<Point>();
	    
	    // Была ли нажата и держзатся ли в данный момент кнока
	    private boolean DrawTouch = false;
	    
	    // Иконка, рисующаяся при касании экрана
	    private Drawable drwTouch = getResources().getDrawable(R.drawable.touch);
	    /**
	     * Source pixels for the touch image; drwTouch is only used for its intrinsic width when
	     * this is scaled.
	     */
	    private Bitmap bmpTouch = BitmapFactory.decodeResource(getResources(), R.drawable.touch);
	    /**
	     * Tinted, scaled copy of the touch image, rebuilt by InitilizeVariables and drawn at each
	     * stored touch point.
	     */
	    private Bitmap Touch = null;	       
	    
	    private boolean mVisible;
	    
	    /**
	     * Horizontal shift in pixels from onOffsetsChanged, from 0 up to charsize * moreCols.
	     */
	    private float mOffsetX;
	
	    // Здесь хранятся выбранные символы
	    private String[] texts;
	    
	    // Сохраняет позицию каждой строки выбранных символов
	    private float[] textsPos;
	    
	    // Сохраняет длину каждой строки выбранных символов
	    private int[] textsLen;
	    
	    // Сохраняет скорость каждой строки выбранных символов
	    private int[] Speed;
	    
	    // Ширина и высота экрана
	    private int wdt;
	    private int hgt;
	
	    // Максимальное число символов в столбце на экране
	    private int maxcharsxcol;
	    
	    // Ширина столбца с символами (в пикселах)
	    private int charsize;
	    
	    /**
	     * pCode draws a column's body; pFirstChar redraws its leading character in white.
	     */
	    private Paint pCode;
	    private Paint pFirstChar;
	    
	    /**
	     * Extra columns beyond the screen width, so that scrolling across home screens reveals
	     * more code.
	     */
	    private int moreCols = 6;
	    
	    private Paint pWallpaper = new Paint();
	    /**
	     * Background color and image composed once into one bitmap, placed at WallpaperRect, so
	     * each frame only blits it.
	     */
	    private Bitmap Wallpaper = null;
	    private Rect WallpaperRect = null;
	    
	    MatrixEngine() {
	    	super();
	    }
	
	    /**
	     * Posted by drawFrame to itself to keep the animation loop running.
	     */
	    private final Runnable mDrawMatrix = new Runnable() {
	        public void run() {
	            drawFrame();
	        }
	    };
	
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
		    super.onCreate(surfaceHolder);
		    
		    setTouchEventsEnabled(true);
		    
			// Registering and then calling the listener with a null key loads every setting at
			// once; the key is not used.
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
		    onSharedPreferenceChanged(mPrefs, null);	    
		}
	
		//Setting variables (preferences)
	    private int Prefs_BackColor = 7;
	    private boolean Prefs_Wallpaper = false;
	    private String Prefs_WallpaperPath = "";
	    private int Prefs_WallpaperOpacity = 100;
	    private int Prefs_CodeColor = 0;
	    private boolean Prefs_WallpaperCodeColor = false;
	    private int Prefs_CodeSize = 12;
	    private int Prefs_MaxSpeedInterval = 10;
	    private int Prefs_MinLength = 10;
	    private int Prefs_MaxLength = 50;
	    private boolean Prefs_Antialias = true;
	    private boolean Prefs_Shadow = true;
	    private boolean Prefs_Gradient = true;
	    private boolean Prefs_TouchMatrix = true;
	    private boolean Prefs_ShowTouch = true;
	    private int Prefs_MaxTouch = 5;
	    private int Prefs_RefreshInterval = 40;
	    
	    @Override
	    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	    {
	        // Colors are stored as strings of list indexes and mapped to color values by
	        // SetMyColor; a non-numeric string makes parseInt throw.
	        Prefs_BackColor = SetMyColor( Integer.parseInt(prefs.getString("backcolor", "7")) );		    		    
	        Prefs_Wallpaper = prefs.getBoolean("wallpaper",false);
	        Prefs_WallpaperPath = prefs.getString("wallpaperpath","");
	        Prefs_WallpaperOpacity = prefs.getInt("wallpaperopacity",100);
	        Prefs_CodeColor = SetMyColor( Integer.parseInt(prefs.getString("codecolor", "0")) );
	        Prefs_WallpaperCodeColor = prefs.getBoolean("wallpapercodecolor",false);
	        Prefs_CodeSize = prefs.getInt("codesize",12);
	        Prefs_MaxSpeedInterval = prefs.getInt("codemaxspeed",10);
	        Prefs_MinLength = prefs.getInt("codeminlength",10);
	        Prefs_MaxLength = prefs.getInt("codemaxlength",50);
	        Prefs_Antialias = prefs.getBoolean("antialias",false);
	        Prefs_Shadow = prefs.getBoolean("shadow",false);
	        Prefs_Gradient = prefs.getBoolean("gradient",true);
	        Prefs_TouchMatrix = prefs.getBoolean("touchmatrix",true);
	        Prefs_ShowTouch = prefs.getBoolean("showtouch",true);
	        Prefs_MaxTouch = prefs.getInt("maxtouch",5);
	        Prefs_RefreshInterval = prefs.getInt("refreshinterval",40);
	        
	        // Keeps the maximum above the minimum so that SetColumnCode passes nextInt a positive
	        // bound; min 10 and max 10 become max 11, so every length is 10.
	        if (Prefs_MaxLength <= Prefs_MinLength)
	        	Prefs_MaxLength = Prefs_MinLength + 1;
	        
	        // May run before the surface size is known; with zero width and height there are only
	        // moreCols columns and no background image until onSurfaceChanged rebuilds everything.
	        InitilizeVariables();
	    }	    	    
	    
		@Override
		public void onDestroy() {
		   super.onDestroy();
		   
		   // Without removing the pending callback, a queued frame could still run after the
		   // engine is gone.
		   mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		   mHandler.removeCallbacks(mDrawMatrix);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
		   mVisible = visible;
		   // Becoming visible starts the loop; when hidden the pending frame is dropped, and
		   // drawFrame stops reposting because mVisible is false.
		   if (visible) {
			   drawFrame();
		   } else {
			   mHandler.removeCallbacks(mDrawMatrix);
		   }
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
		       int height)
		{
		   super.onSurfaceChanged(holder, format, width, height);
		   wdt = width;
		   hgt = height;		   		   		   
		   
		   // For a 1080x1920 screen: max(480/1080, 800/1920) = max(0.444, 0.417) = 0.444.
		   DimScale = Math.max(480F / Math.min(width, height), 800F / Math.max(width, height));
		   
		   // Column count and rows per column depend on the size, so everything is rebuilt before
		   // drawing.
		   InitilizeVariables();	   
		   drawFrame();
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
		   super.onSurfaceCreated(holder);
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
		   super.onSurfaceDestroyed(holder);
		   // Clearing mVisible stops drawFrame from reposting itself.
		   mVisible = false;
		   mHandler.removeCallbacks(mDrawMatrix);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
		       float xOffsetStep, float yOffsetStep, int xPixelOffset,
		       int yPixelOffset) 
		{	   
		   // xOffset runs from 0 to 1, so with charsize 25 and 6 extra columns the shift runs from
		   // 0 to 150 px.
		   mOffsetX = charsize * moreCols * xOffset;
		   drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) 
		{			
			// Touch handling only runs when the setting is on; the base engine gets the event
			// either way.
			if (Prefs_TouchMatrix)
			{
				switch (event.getAction()) 
				{			
				case MotionEvent.ACTION_DOWN:
					DrawTouch = true;
					break;				
				case MotionEvent.ACTION_UP:
					DrawTouch = false;					
					break;
				case MotionEvent.ACTION_MOVE:					
					//Limit the number of stored touch points
					while (Pts.size() > Prefs_MaxTouch) 
					{
						Pts.remove(0);
					}
					
					//Add new point
					Pts.add( new Point((int)event.getX(), (int)event.getY()) );
					
					// Looks for the column to reset
					for (int x = 0; x < texts.length; x++) 
					{
						// Column x covers screen x from charsize*x - mOffsetX up to the next
						// column; with charsize 25 and no offset, a touch at x = 110 hits column
						// 4.
						if (event.getX() >= charsize * x - mOffsetX && event.getX() < (x + 1) * charsize - mOffsetX) 
						{
							// The cast applies to getY only, and the integer division turns it
							// into a row: y = 300 with charsize 25 puts the column head at row 12.
							textsPos[x] = (int) event.getY() / charsize;
							break;
						}
					}
					break;				
				}
			}
			
			super.onTouchEvent(event);
		}
		
		//Initilizes variables (called from preferences change)
		void InitilizeVariables()
		{
			//Initialize character paints
			pCode = new Paint();
			pCode.setAntiAlias(Prefs_Antialias);
			pCode.setTextSize(Prefs_CodeSize);		    
			pCode.setTextAlign(Paint.Align.LEFT);            
			pCode.setTypeface( Typeface.createFromAsset(getAssets(), "fonts/code.ttf") );            
			pCode.setColor(Prefs_CodeColor);	           
	    		    
			pFirstChar = new Paint();
			pFirstChar.setAntiAlias(Prefs_Antialias);
			pFirstChar.setTextSize(Prefs_CodeSize);		    
			pFirstChar.setTextAlign(Paint.Align.LEFT);
			pFirstChar.setTypeface( Typeface.createFromAsset(getAssets(), "fonts/code.ttf") );
			pFirstChar.setColor(Color.WHITE);		            
			
			//Initialize touch point
			 try {
				 Paint pTouch = new Paint();
				 // Multiplies the image's RGB by the code color, tinting the touch image to match
				 // the code.
				 pTouch.setColorFilter(new LightingColorFilter(Prefs_CodeColor, 1));
				 
				 // The old bitmap is recycled before it is replaced so that its pixel memory is
				 // freed.
				 if (Touch != null) 
				 {
					 Touch.recycle();
					 Touch  = null;
				 }
				 
				 // Touch image size scales with the screen: 128 / 0.444 gives a 288 px square.
				 Touch= Bitmap.createBitmap((int)(128/DimScale), (int)(128/DimScale), Bitmap.Config.ARGB_8888);
				 
				 Canvas cTouch = new Canvas(Touch);
				 Rect src = new Rect(0,0,drwTouch.getIntrinsicWidth(),drwTouch.getIntrinsicWidth());
				 Rect dst = new Rect(0,0,Touch.getWidth(),Touch.getHeight());
				 // If anything here throws, Touch can stay null, and drawTouchPoint then draws
				 // nothing.
				 cTouch.drawBitmap(bmpTouch, src, dst, pTouch);
			 } catch (Exception ex) {}
		     	        	        
			//Codes width (the background image below is sized with it)
			charsize = (int)(Prefs_CodeSize + (6F/DimScale));
						
			//Initialize bitmap wallpaper
	        if (Prefs_WallpaperOpacity > 0 &&
	        	Prefs_Wallpaper &&
	        	(Prefs_WallpaperPath != null || Prefs_WallpaperPath != "") &&
	        	(new File(Prefs_WallpaperPath)).exists() )
	        {
	        		// The background needs the surface size, so it is only built once width and
	        		// height are known.
	        		if (wdt != 0 && hgt != 0)
	        		{
	    	        	try {	    	        		
	    	        		if (Wallpaper != null)
	    	        		{
	    	        			Wallpaper.recycle();
	    	        			Wallpaper = null;
	    	        		}
	    	        		
	    	        		// decodeFile subsamples large files and returns null when the file
	    	        		// cannot be read; the frame then falls back to the plain background
	    	        		// color.
	    	        		Bitmap WallpaperSrc = decodeFile(Prefs_WallpaperPath);
    	        			if (WallpaperSrc != null) 
    	        			{
    	        				// The image is scaled to cover the screen width plus moreCols
    	        				// columns on each side, centered on the screen, so the rectangle
    	        				// starts left of the screen.
    	        				WallpaperRect = FitImage(WallpaperSrc.getWidth(), 
    	        						 				 WallpaperSrc.getHeight(), 
    	        						 				 wdt + charsize * moreCols * 2,
    	        						 				 hgt, 
    	        						 				 wdt,
    	        						 				 hgt);
    	        				    	        				    	        				    	        			
    	        				Wallpaper = Bitmap.createBitmap(WallpaperRect.width(),WallpaperRect.height(), Bitmap.Config.ARGB_8888);
    	        				Canvas c = new Canvas(Wallpaper);
    	        				
    	        		        Paint p = new Paint();
    	        		        // Maps the 0–100 percent opacity to alpha 0–255; 50 gives 127.
    	        		        p.setAlpha( (int)(2.55F * Prefs_WallpaperOpacity) );
    	        		        if (Prefs_WallpaperCodeColor) p.setColorFilter(new LightingColorFilter(Prefs_CodeColor, 1));		  
    	        		        // The background color goes down first so that a translucent image
    	        		        // blends over it.
    	        		        c.drawColor(Prefs_BackColor);
    	        		        c.drawBitmap(WallpaperSrc,
    	        		        			 new Rect(0,0,WallpaperSrc.getWidth(),WallpaperSrc.getHeight()),
    	        		        			 new Rect(0,0,Wallpaper.getWidth(),Wallpaper.getHeight()),
    	        		        			 p);
    	        		        
	    	        				// Only the composite is kept, so the decoded source is freed.
	    	        				WallpaperSrc.recycle();
    	        			}
    	        			
	    	        	} catch (Exception ex) {
	    	        		// Any failure while building the background shows the error toast, and
	    	        		// the frame may then use the plain color.
	    	        		Toast.makeText(getBaseContext(), getResources().getString(R.string.setting_errorwallpaper), Toast.LENGTH_LONG).show();	    	        		
	    	        	}
	        		}
	        }
	        else
	        {
	        	if (Wallpaper != null)
	        	{
	        		Wallpaper.recycle();
	        		Wallpaper = null;
	        	}
	        }
	        
			if (Prefs_Shadow) 
			{
				// Shadow in the text's own color, offset 2 px, gives a glow.
				pCode.setShadowLayer(2, 2, 2, Prefs_CodeColor);	
				pFirstChar.setShadowLayer(2, 2, 2, Color.WHITE);
		    }
		    else
		    {
		    	pCode.clearShadowLayer();
		    	pFirstChar.clearShadowLayer();
		    }						
			
			// Number of characters per column on display
			maxcharsxcol = hgt / charsize;
			
			// Calculate columns number
			texts = new String[wdt / charsize + moreCols];
			// One column per full charsize across the width plus moreCols; charsize is the text
			// size plus 6/DimScale, so 12 + 13.5 gives 25, and a 1080 px width gives 43 + 6 = 49
			// columns, with maxcharsxcol 1920 / 25 = 76 rows.
			textsPos = new float[texts.length];
	        textsLen = new int[texts.length];
	        Speed = new int[texts.length];
	        
	        // Initialize columns
	        for (int x = 0; x < texts.length; x++) 
	        {
	        	// Every column starts with a new label, length, speed and start offset.
	        	SetColumnCode(x);
	        }			
		}
		
		
		// Creates random characters label
		private String CreateLabel() {
			
			String ret = "";
			int r;
			rnd.setSeed( rnd.nextLong() );
			
			// The label holds a screenful plus the longest tail, so a tail can scroll fully off
			// the bottom; with 76 rows and max length 50 that is 126 characters, each a random
			// symbol with chance 40 in 50 and otherwise a space.
			for (int x = 0; x < maxcharsxcol + Prefs_MaxLength; x++) {
				if (rnd.nextInt(50) < 40) {
						
					r = rnd.nextInt(chars.length());   // picks a random character
					ret += chars.substring(r, r + 1);
				}
				else {				    				
					ret += " "; //spazio	
				}
			}
			
			return ret;
		}
	
		void drawFrame() {
		    if ( reset ) {
		    	reset = false;
		        onSharedPreferenceChanged(mPrefs, null);
		    }
		    
		    final SurfaceHolder holder = getSurfaceHolder();
		    Canvas c = null;
		    try {
		        // lockCanvas can return null while the surface is not ready; that frame is skipped
		        // but the loop still reposts.
		        c = holder.lockCanvas();
		        if (c != null) 
		        {
		            drawCode(c);
		            if (Prefs_ShowTouch) drawTouchPoint(c);
		        }
		    } finally {
		        // The canvas is only posted if it was locked.
		        if (holder != null && c!= null) {
		            try {
		                holder.unlockCanvasAndPost(c);
		            } catch (Exception ex) {
		            }
		         }
		    }
		    // Removing before posting keeps at most one frame queued, even when drawFrame is also
		    // called from offset or surface changes.
		    mHandler.removeCallbacks(mDrawMatrix);
		    if (mVisible) {
		        mHandler.postDelayed(mDrawMatrix, Prefs_RefreshInterval);
		    }
		}
		
		// This function draws the code on screen
		void drawCode(Canvas canvas) {
			
			if (Wallpaper != null)
			{
				// WallpaperRect.left is about -charsize*moreCols, so at offset 0 the image's left
				// edge sits near screen x 0; the image moves at twice the column shift, so at full
				// offset it has panned by its whole extra width of 2 * 150 px.
				canvas.drawBitmap(Wallpaper, 
							(WallpaperRect.left + (charsize * moreCols)) - (mOffsetX * 2),
							WallpaperRect.top,
							pWallpaper);
			}
			else
			{
				canvas.drawColor(Prefs_BackColor);
			}
								    
		    for (int x = 0; x < texts.length; x++) 
		    {
		    	float posX = (charsize * x) - mOffsetX;
		    	float posY = 0;
		    	   
			    // A column with a head at or above 0 is still waiting out its random start delay;
			    // it is only advanced.
			    if (textsPos[x] > 0) 
			    {		           
			        // Interleaved x,y pairs, one per label character, each one row lower: [posX,
			        // 0, posX, 25, posX, 50, …].
			        float[] mPos = new float[texts[x].length() * 2];
			        for (int pos = 0; pos < mPos.length; pos++)
			        {
			        	if (pos % 2 == 0)
			        	{
			        		mPos[pos] = posX;
			        	}
			        	else
			        	{
			        		mPos[pos] = posY;
			        		posY += charsize;
			        	}
			        }
			        	       
			        // Apply gradient
			        if (Prefs_Gradient)
			        {
			        	// Shades from fully transparent five rows above the tail to the code color
			        	// at the head; CLAMP keeps rows above it transparent and the head at full
			        	// color.
			        	Shader textShader=new LinearGradient(0, ((textsPos[x] - textsLen[x]) - 5) * charsize, 0, textsPos[x] * charsize,
				        									0, Prefs_CodeColor, Shader.TileMode.CLAMP);
				        pCode.setShader(textShader);
				    }
			        			        
			        // Draw the character column
			        try {
			        	// If the column went offscreen
				        if (textsPos[x] - textsLen[x] > maxcharsxcol) 
						{
				        	SetColumnCode(x);				            	
						} else if (textsPos[x] > textsLen[x]) {						
				            // Leading spaces keep each drawn character at its own row: head 30.4
				            // with length 10 draws 20 spaces and then characters 20 to 29.
				            canvas.drawPosText(Spaces((int)textsPos[x] - textsLen[x])
				            				   + texts[x].substring((int) textsPos[x] - textsLen[x], (int) textsPos[x]), 
				            				   mPos, pCode);
				            // The head character at index head-1 is redrawn in white at its
				            // position pair in mPos.
				            canvas.drawText(texts[x].substring((int) textsPos[x] - 1, (int) textsPos[x]), mPos[((int) textsPos[x] * 2) - 2], mPos[((int) textsPos[x] * 2) - 1], pFirstChar);
						} else {										
							// The column is still shorter than its length, so everything from the
							// top down to the head is drawn.
							canvas.drawPosText(texts[x].substring(0, (int) textsPos[x]), mPos, pCode);
							canvas.drawText(texts[x].substring((int) textsPos[x] - 1, (int) textsPos[x]), mPos[((int) textsPos[x] * 2) - 2], mPos[((int) textsPos[x] * 2) - 1], pFirstChar);
						}
		
				        // Values 91 to 99 pass, so about 9% of frames change one visible character
				        // per column: it becomes a random symbol (40 in 50) or a space, and the
				        // label keeps its length.
				        if (rnd.nextInt(100) > 90) 
				        {
				        	int rndChar = rnd.nextInt(texts[x].length() - 1);
				        	
				            if (rndChar > 0 && textsPos[x] > rndChar && rndChar > textsPos[x] - textsLen[x]) 
				            {
				            	if (rnd.nextInt(50) < 40) 
				            	{
									int chr = rnd.nextInt(chars.length());
									texts[x] = texts[x].substring(0, rndChar - 1) + chars.substring(chr, chr+1) +
									texts[x].substring(rndChar); 
								} else {
									texts[x] = texts[x].substring(0, rndChar - 1) + " " +
									texts[x].substring(rndChar);
								}
				            }
				        }
			        } catch (Exception ex) {}
			    }
			    // Speed 1 to 9 moves the head 0.2 to 1.8 rows per frame.
			    textsPos[x] = textsPos[x] + (Speed[x] / 5F);
		    }
		}
		
		//Touch point function
		void drawTouchPoint(Canvas c) {
			
			if (Touch != null)
			{
				// Each point centers the touch bitmap on the finger.
				int wdt = Touch.getWidth();
				int hgt = Touch.getHeight();	
				Paint pTouch = new Paint();
				
				for (int x = 0; x < Pts.size(); x++) 
				{	
					// Integer division comes first: with 5 points the step is 51, so the alphas
					// run 0, 51, 102, 153, 204, with the oldest point faintest.
					pTouch.setAlpha( 255 / Pts.size() * x );
					Point pt = Pts.get(x);
					if (pt != null) {
						c.drawBitmap(Touch, pt.x - wdt / 2, pt.y - hgt / 2, pTouch);
					}
				}
				
				// Handles alpha, animating the circle to disappear
				if (Pts.size() > 0 && DrawTouch == false) {
					// Once the finger is up, each frame drops the oldest point until the trail is
					// gone.
					Pts.remove(0);
				}
			}
		}
		
		// Resets the properties of a specific column
		private void SetColumnCode(int x) {	    		
			 texts[x] = CreateLabel();
			 
			 rnd.setSeed( rnd.nextLong() );
			 // Starts 0 to Prefs_MinLength-1 rows above the screen for a staggered entry; nextInt
			 // needs a positive bound, so the minimum length must be at least 1.
			 textsPos[x] = -rnd.nextInt(Prefs_MinLength); //Random offset
			 // Length falls in [min, max-1].
			 textsLen[x] = Prefs_MinLength + rnd.nextInt( Prefs_MaxLength - Prefs_MinLength );
			 Speed[x] = rnd.nextInt(Prefs_MaxSpeedInterval);
			 // A zero speed becomes 1, so every column moves.
			 if (Speed[x] == 0) 
			 {
				 Speed[x] = 1;
			 }
		}
		
		// Converts List Index to Color Value
		private int SetMyColor(int color) {
			// Indexes outside 0–9 fall back to black.
			int ret = Color.BLACK;    		
		    switch (color) {
		    	case 0:
		    		ret = Color.GREEN;
		    		break;
		    	case 1:
		    		ret = Color.BLUE;
		    		break;
		    	case 2:
		    		ret = Color.RED;
		    		break;
		    	case 3:
		    		ret = Color.MAGENTA;
		    		break;
		    	case 4:
		    		ret = Color.YELLOW;
		    		break;
		    	case 5:
		    		ret = Color.WHITE;
		    		break;
		    	case 6:
		    		ret = Color.rgb(255, 160, 0);
		    		break;
		    	case 7:
		    		ret = Color.BLACK;
		    		break;
		    	case 8:
		    		ret = Color.CYAN;
		    		break;
		    	case 9:
		    		ret = Color.GRAY;
		    		break;
		    }
		    return ret;
		}
		
		// Creates a number of spaces for formatting the characters
		private String Spaces(int NumSpaces) {	    		
			// A zero or negative count gives an empty string.
			String ret = "";
			for (int x = 0; x < NumSpaces; x++) {
				ret = ret + " ";
			}
			return ret;
		}
		
		/**
		 * Scales the image, keeping its aspect ratio, until it covers the given space, then
		 * centers it on the screen. A 1000x800 image for a 1380x1920 space takes the second
		 * branch: width 1000*1920/800 = 2400, height 800*2400/1000 = 1920, so the rectangle is
		 * (-660, 0, 1740, 1920) on a 1080x1920 screen. Each branch fits one side and enlarges it
		 * if the other side falls short; integer division truncates.
		 */
		public Rect FitImage(int ImageSizeW, int ImageSizeH, int SpaceSizeW, int SpaceSizeH, int ScreenSizeW, int ScreenSizeH)
		{
			// Computes final Width and Height (NewLarghezza, NewAltezza) 
			// Returns the rectangle at which to place the image in the screen 
		    int NewLarghezza;
		    int NewAltezza;
		    
			if (ImageSizeW>ImageSizeH)
			{ //W>H 
		   		if (SpaceSizeW > SpaceSizeH)
		   		{ //W>H 1
			    	NewAltezza = (((ImageSizeH * SpaceSizeW) / ImageSizeW));
			       	if (NewAltezza < SpaceSizeH) NewAltezza = SpaceSizeH;	
			       	NewLarghezza = (ImageSizeW * NewAltezza)/ImageSizeH;
		    	}
		    	else
		    	{ //W>H 2
		    		NewLarghezza = (ImageSizeW * SpaceSizeH) / ImageSizeH;
		    		if (NewLarghezza < SpaceSizeW) NewLarghezza = SpaceSizeW;
	    			NewAltezza = (ImageSizeH * NewLarghezza)/ImageSizeW;
		    	}		    
		    }
		    else
		    { //W<=H
		    	if (SpaceSizeW>SpaceSizeH)
		    	{ //W<=H 1
		    		NewLarghezza = (ImageSizeW * SpaceSizeH) / ImageSizeH;
		    		if (NewLarghezza < SpaceSizeW) NewLarghezza = SpaceSizeW;
	    			NewAltezza = (ImageSizeH * NewLarghezza)/ImageSizeW;
		    	}
		    	else
		    	{ //W<=H 2
	    			NewAltezza = (((ImageSizeH * SpaceSizeW) / ImageSizeW));
			       	if (NewAltezza < SpaceSizeH) NewAltezza = SpaceSizeH;	
			       	NewLarghezza = (ImageSizeW * NewAltezza)/ImageSizeH;
		    	}
		    }
		    	  
		    // Negative coordinates mean the image spills past the screen edges.
		    Point pt = new Point((ScreenSizeW - NewLarghezza) / 2, (ScreenSizeH - NewAltezza) / 2);
		    return new Rect(pt.x, pt.y, pt.x + NewLarghezza, pt.y + NewAltezza);
		}
				
		//Decodes image and scales it to reduce memory consumption
		private Bitmap decodeFile(String f)
		{
			Bitmap b = null;
					
			try {
				//Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// This first pass reads only the dimensions, without allocating pixels.
				o.inJustDecodeBounds = true;
		
				FileInputStream fis = new FileInputStream(f);
				BitmapFactory.decodeStream(fis, null, o);
				fis.close();
		
				int scale = 1;
				// With DimScale 0.444 the limit is 1800 px.
				int IMAGE_MAX_SIZE = (int) (800F / DimScale); //max image size
				if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
					// Picks the power of two nearest to longest side / limit: a 4000 px side gives
					// ratio 0.45, log base 0.5 of that is 1.15, which rounds to 1, so scale is 2
					// and the image decodes at about 2000 px.
					scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				}
		
				//Decode bitmap with inSampleSize set
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, o2);
				fis.close();
			} catch (FileNotFoundException e) 
			{
				
			} catch (IOException e)
			{
				
			}
			// Null when the file cannot be opened or read.
			return b;
		}
	 }
}
