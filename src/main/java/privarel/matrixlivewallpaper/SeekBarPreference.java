/*
 * A dialog preference that edits one integer with a seek bar. The constructor reads the message,
 * suffix, default, minimum and maximum from the XML attributes. Opening the dialog loads the
 * stored value and builds the views. Dragging updates mValue and the large label. A positive close
 * stores mValue and notifies listeners.
 */
package privarel.matrixlivewallpaper;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private SeekBar mSeekBar;
    private TextView mMessageText,mValueText;
    private Context mContext;

    private String mDialogMessage, mSuffix;
    /**
     * Only mValue is initialised here; the other ints are set in the constructor.
     */
    private int mDefault, mMin, mMax,mValue = 0;

    private static final String androidns="http://schemas.android.com/apk/res/android";
    private static final String myappns="http://schemas.android.com/apk/res/privarel.matrixlivewallpaper";

    public SeekBarPreference(Context context, AttributeSet attrs) { 
      super(context,attrs); 
      mContext = context;

      mDialogMessage = attrs.getAttributeValue(androidns,"dialogMessage");
      mSuffix = attrs.getAttributeValue(androidns,"text");
      mDefault = attrs.getAttributeIntValue(androidns,"defaultValue", 0);
      // min comes from the app's own namespace and max from the android one, defaulting to 0 and
      // 100.
      mMin = attrs.getAttributeIntValue(myappns,"min", 0);
      mMax = attrs.getAttributeIntValue(androidns,"max", 100);

      if (mDialogMessage == null)
    	  mDialogMessage = "";

      if (mSuffix == null)
    	  mSuffix = "";

    }

    @Override 
    protected View onCreateDialogView() {
    	// The stored value is reloaded on each opening, so a value dragged in a cancelled dialog
    	// is replaced.
    	if (shouldPersist())
    		mValue = getPersistedInt(mDefault);

        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6,6,6,6);

        mMessageText = new TextView(mContext);
        if (mDialogMessage != null)
        	mMessageText.setText(mDialogMessage);
        layout.addView(mMessageText);

        mValueText = new TextView(mContext);
        mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
        mValueText.setTextSize(32);
        params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mValueText.setText(String.valueOf(mValue)+ mSuffix);
        layout.addView(mValueText, params);

        mSeekBar = new SeekBar(mContext);
        mSeekBar.setPadding(10, 0, 10, 0);
        // The bar runs from 0 to max minus min and is offset by min: with min 10, max 50 and value
        // 30, the bar max is 40 and progress 20.
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mValue - mMin);
        mSeekBar.setOnSeekBarChangeListener(this);
        layout.addView(mSeekBar, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    @Override 
    protected void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
    	// A negative close stores nothing, so the saved value stays as it was.
    	if (positiveResult)
    	{
        	if (shouldPersist())
        		persistInt(mValue);
    		notifyChanged();
    	}
    }
    
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
    	// Progress 40 with min 10 gives mValue 50, shown with the suffix appended.
    	mValue = mMin + value;
    	mValueText.setText(String.valueOf(mValue)+ mSuffix);
    }

    public void onStartTrackingTouch(SeekBar seek) {}
    public void onStopTrackingTouch(SeekBar seek) {}
}
