/*
 * Shows the about screen with a title icon, the version text from Utility and a banner ad pinned
 * to the bottom of the layout. onCreate builds the ad view and starts loading it, and onDestroy
 * releases it.
 */
package privarel.matrixlivewallpaper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class About extends Activity {

	public static final String AdMobID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow(); 
		// Window features must be requested before setContentView, and the icon drawable can only
		// be set once the content exists, so these three calls must stay in this order.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		TextView text = findViewById(R.id.Version);
		text.setText( "Version " + Utility.getVersionName(this) );
		
		RelativeLayout rl = findViewById(R.id.about_layout);

		adView = new AdView(this);
	    adView.setAdUnitId(AdMobID);
	    
	    // The ad size follows the screen-size class: extra large gets a leaderboard, large a full
	    // banner, and every other size the standard banner.
	    if (Utility.getScreenLayout(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
	    {
	    	adView.setAdSize(AdSize.LEADERBOARD);
	    }
	    else if (Utility.getScreenLayout(this) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
	    {
	    	adView.setAdSize(AdSize.FULL_BANNER);
	    }
	    else
	    {
	    	adView.setAdSize(AdSize.BANNER);
	    }
	     
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Full width, wrap height and alignment to the parent's bottom keep the ad below the rest
		// of the layout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    rl.addView(adView,lp);
	    
	    // Initiate a generic request to load it with an Ad
	    AdRequest adR = new AdRequest.Builder()	    
		    .addKeyword("matrix")
		    .addKeyword("code")
		    .addKeyword("live wallpaper")
		    .addKeyword("rain")
		    .addKeyword("movie")
		    .build();
	    		     
	    if (adView != null && adR != null)
	    {
	    	adView.loadAd(adR);
	    }		
	}
  
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}  
	
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the ad view when the activity ends.
        if (adView != null) {
	    	adView.destroy();
        }
    }
	
}
