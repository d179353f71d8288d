package privarel.matrixlivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Settings screen bound to the matrixsettings file. Changing a preference enables or disables the
 * ones that depend on it, and the wallpaper checkbox opens an image picker. Export and import use
 * a plain text file on external storage.
 */
public class MatrixWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	// variabili per il salvataggio delle preference
	SharedPreferences Prefs;
	
	// variabili per il menu
	private static final int SELECT_PICTURE = 1;
	private CheckBoxPreference Wallpaper;	
	private SeekBarPreference WallpaperOpacity;
	private CheckBoxPreference WallpaperCodeColor;
	private CheckBoxPreference ShowTouch;
	private SeekBarPreference MaxTouch;
	
	private Context mContext = null;
	/**
	 * While true, the change listener ignores every key. Values written by an import then never
	 * open the picker or clear the wallpaper path. Only an import sets it, and the screen closes
	 * right after.
	 */
	private boolean FromImport = false;
	
	private AdView adView = null;

	
	@Override
	protected void onCreate(Bundle icicle)
	{
		// tema scuro sugli schermi non extra large
		if (Utility.getScreenLayout(this) < Configuration.SCREENLAYOUT_SIZE_XLARGE)
		 {
		     // The theme is set before super.onCreate so it applies to the views built afterwards.
		     // Extra large screens keep the default theme.
		     setTheme(android.R.style.Theme_Black);
		 }
		
		super.onCreate(icicle);
        
        mContext = this;
		
		// assegniamo il nome al file di configurazione delle preference
		getPreferenceManager().setSharedPreferencesName("matrixsettings");
		
		setContentView(R.layout.settings);
		// Inflated after the file name is set, so every preference reads and writes matrixsettings
		// rather than the default file.
		addPreferencesFromResource(R.xml.matrix_settings);
		
		// inseriamo la propaganda
		LinearLayout layout = findViewById(R.id.settings_layout);
		
        // creamo la view dell'AdMob
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The ad size follows the screen class: extra large gets a leaderboard, large a full
        // banner, and anything else a standard banner.
        if (Utility.getScreenLayout(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
        	adView.setAdSize(AdSize.LEADERBOARD);
        }
        else if (Utility.getScreenLayout(this) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
	        adView.setAdSize(AdSize.FULL_BANNER);
        } else {
	        adView.setAdSize(AdSize.BANNER);
        }
        adView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// aggiungiamo la view al layout
        layout.addView(adView);

        // facciamo la richiesta di caricamento
		AdRequest adR = new AdRequest.Builder()
			.addKeyword("matrix")
			.addKeyword("code")
			.addKeyword("live wallpaper")
			.addKeyword("rain")
			.addKeyword("movie")
		    .build();
		
		if (adView != null && adR != null)
			adView.loadAd(adR);
		
        // inizializiamo i controlli
		Wallpaper = (CheckBoxPreference) this.getPreferenceScreen().findPreference("wallpaper");
		// These keys must exist in matrix_settings with these types. A missing key leaves the
		// field null, and onResume then fails on it.
		WallpaperOpacity = (SeekBarPreference) this.getPreferenceScreen().findPreference("wallpaperopacity");
		WallpaperCodeColor = (CheckBoxPreference) this.getPreferenceScreen().findPreference("wallpapercodecolor");
		ShowTouch = (CheckBoxPreference) this.getPreferenceScreen().findPreference("showtouch");
		MaxTouch = (SeekBarPreference) this.getPreferenceScreen().findPreference("maxtouch");
		
		// registriamo i gestori dei click sulle preference
		Preference aboutPref = findPreference("about");
		aboutPref.setOnPreferenceClickListener(this);
		Preference exportPref = findPreference("exportprefs");
		exportPref.setOnPreferenceClickListener(this);
		Preference importPref = findPreference("importprefs");
		importPref.setOnPreferenceClickListener(this);
		Preference resetPref = findPreference("reset");
		resetPref.setOnPreferenceClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// facciamo il refresh delle preference
		if (Prefs == null)
			Prefs = this.getSharedPreferences("matrixsettings", MODE_PRIVATE);

		// lanciamo il refresh delle preference
		Wallpaper.setSummary(Prefs.getString("wallpaperpath", ""));
		// Opacity and code colour only matter over an image, so they follow the wallpaper flag.
		WallpaperOpacity.setEnabled(Prefs.getBoolean("wallpaper", false));
		WallpaperCodeColor.setEnabled(Prefs.getBoolean("wallpaper", false));
		ShowTouch.setEnabled(Prefs.getBoolean("touchmatrix", true));
		// Max touch needs both touchmatrix and showtouch on. Both default to true here, the same
		// as in the change listener.
		if (Prefs.getBoolean("touchmatrix", true))
		{
			MaxTouch.setEnabled(Prefs.getBoolean("showtouch", true));
		} else {
			MaxTouch.setEnabled(false);
		}
		
		// registriamo il cambio di preference
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	
	/**
	 * The listener is registered in onResume and removed here, so it only runs while the screen is
	 * visible. This toast also appears when the image picker covers the screen.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// tolta l'opzione del cambio preference
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
		// Mostro un messaggio con i dati salvati
		Toast.makeText(this, getResources().getString(R.string.setting_saved), Toast.LENGTH_LONG).show();

	}
	
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (adView != null)
	    	adView.destroy();
	}
	
	
	/**
	 * Turning the wallpaper on opens the picker, whose result arrives in onActivityResult. Turning
	 * it off clears the stored path and disables the controls that depend on it. A clear() notifies
	 * with a null key, which is passed over.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Se rendo visibile il wallpaper nel salvataggio sono di selezionare un file, quindi creo un nuovo intent per la selezione di un'immagine
		if (!FromImport && key != null)
		{
			if (key.equals("wallpaper"))
			{
				if (sharedPreferences.getBoolean("wallpaper", false))
				{
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.setting_selectwallpaper)), SELECT_PICTURE);
				} else {
					// scrivo il percorso vuoto del wallpaper
					if (Prefs == null)
						Prefs = this.getSharedPreferences("matrixsettings", MODE_PRIVATE);
				    SharedPreferences.Editor editor = Prefs.edit();
				    editor.putString("wallpaperpath", "");
				    // This write changes wallpaperpath, which fires this listener again. That key
				    // has no branch, so nothing recurses.
				    editor.commit();

					// cambio lo stato del file di preference
					Wallpaper.setSummary("");
					WallpaperOpacity.setEnabled(false);
					WallpaperCodeColor.setEnabled(false);
				}
			} else if (key.equals("touchmatrix"))
			{
				// se abilito lo sfioramento, posso andare a modificare le preference relative
				ShowTouch.setEnabled(sharedPreferences.getBoolean("touchmatrix", true));
				if (sharedPreferences.getBoolean("touchmatrix", true))
				{
					MaxTouch.setEnabled(sharedPreferences.getBoolean("showtouch", true));
				} else {
					MaxTouch.setEnabled(false);
				}
			} else if (key.equals("showtouch"))
			{
				// se mostro lo sfioramento, posso andare a modificare il numero massimo di tocchi
				MaxTouch.setEnabled(sharedPreferences.getBoolean("showtouch", true));
			}
		}
	}
	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// aggiungiamo la gestione del click sulle informazioni dell'applicazione
		if (preference.getKey().equals("about"))
		{
			startActivity(new Intent(this, About.class));
		}else if (preference.getKey().equals("reset"))
		{
			AlertDialog.Builder adbReset = new AlertDialog.Builder(mContext);
			adbReset.setTitle(R.string.setting_resetdefault);
			adbReset.setIcon(android.R.drawable.ic_menu_revert);
			adbReset.setMessage(R.string.setting_resetdefault_message);
			adbReset.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ripristiniamo le preference predefinite
					if (Prefs == null)
						Prefs = getSharedPreferences("matrixsettings", MODE_PRIVATE);
					SharedPreferences.Editor editor = Prefs.edit();
					editor.clear();
					editor.commit();
					MatrixWallpaper.reset = true;
					dialog.dismiss();
					// The screen is closed rather than refreshed, because its widgets still show
					// the values from before the clear.
					MatrixWallpaperSettings.this.finish();
				}
			});
			adbReset.setNegativeButton(R.string.no, null);
			adbReset.show();
		}else if (preference.getKey().equalsIgnoreCase("exportprefs"))
		{
			AlertDialog.Builder adbExport = new AlertDialog.Builder(mContext);
			adbExport.setTitle(R.string.setting_exportprefs);
			adbExport.setIcon(android.R.drawable.ic_menu_set_as);
			adbExport.setMessage(R.string.setting_exportprefs_message);
			adbExport.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// prendiamo il percorso della scheda SD
					File AppDir = new File(Environment.getExternalStorageDirectory().toString() + "/TheMatrixLiveWallpaper/");

					// controllo se esiste la cartella dell'applicazione
					if (!AppDir.exists())
						AppDir.mkdir();
					
					// esportiamo le preference
					if (Prefs == null)
						Prefs = getSharedPreferences("matrixsettings", MODE_PRIVATE);
					// Writes to TheMatrixLiveWallpaper/Settings.cfg under external storage, the
					// same path the import reads.
					ExportPrefs(mContext, (AppDir.toString() + "/Settings.cfg"), Prefs, getString(R.string.setting_exportprefs_ok), getString(R.string.setting_exportprefs_error));
					dialog.dismiss();
				}
			});
			adbExport.setNegativeButton(R.string.no, null);
			adbExport.show();
		}else if (preference.getKey().equalsIgnoreCase("importprefs"))
		{
			AlertDialog.Builder adbImport = new AlertDialog.Builder(mContext);
			adbImport.setTitle(R.string.setting_importprefs);
			adbImport.setIcon(android.R.drawable.ic_menu_upload);
			adbImport.setMessage(R.string.setting_importprefs_message);
			adbImport.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// prendiamo il percorso della scheda SD
					String SDCard = Environment.getExternalStorageDirectory().toString();
					
					// diciamo che stiamo importando
					FromImport = true;
					
					// importiamo le preference
					if (Prefs == null)
						Prefs = getSharedPreferences("matrixsettings", MODE_PRIVATE);
					// The file's contents replace the stored values. FromImport mutes the
					// listener, so restored keys cause no side effects.
					ImportPrefs(mContext, SDCard + "/TheMatrixLiveWallpaper/Settings.cfg", Prefs, getString(R.string.setting_importprefs_ok), getString(R.string.setting_importprefs_error));

					// l'importazione resta segnalata fino alla chiusura
					FromImport = true;
					dialog.dismiss();
					MatrixWallpaperSettings.this.finish();
				}
			});
			adbImport.setNegativeButton(R.string.no, null);
			adbImport.show();
		}
		return true;
	}
	
	/** Riceve il risultato della selezione dell'immagine */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		if (resultCode == RESULT_OK)
		{
	    	if (requestCode == SELECT_PICTURE) {
	    		// prendiamo il percorso immagine selezionato
	            String WallpaperPath = getPath(data.getData());
	            
	            //assegnato il percorso immagine al testo di summary
				Wallpaper.setSummary(WallpaperPath);
	
				// scrivo il perscorso del wallpaper
				if (Prefs == null)
					Prefs = this.getSharedPreferences("matrixsettings", MODE_PRIVATE);
			    SharedPreferences.Editor editor = Prefs.edit();
			    editor.putString("wallpaperpath", WallpaperPath);
			    editor.commit();
	    		// The picker only opens after the wallpaper flag turns on, so this normally
	    		// enables both controls.
	    		WallpaperOpacity.setEnabled(Prefs.getBoolean("wallpaper", false));
				WallpaperCodeColor.setEnabled(Prefs.getBoolean("wallpaper", false));
	    	}
		} else if (resultCode == RESULT_CANCELED){
			// abbiamo premuto il tasto indietro
			if (requestCode == SELECT_PICTURE) {
				// No image was chosen, so the checkbox goes back off and the flag is stored as
				// false.
				Wallpaper.setChecked(false);
			}
		}
    }
    
    /**
     * Prende il percorso del file selezionato
     */
    public String getPath(Uri uri) {
    	// selezioniamo i campi interessato del cursor
    	String[] projection = { MediaStore.Images.Media.DATA }; 

    	// creiamo il cursor per la selezione
    	Cursor cursor = managedQuery(uri, projection, null, null, null);

    	// The MediaStore file path is tried first. If the provider returns no cursor, no data
    	// column, no row or no value, the raw URI path is used instead.
    	String selectedImagePath = null;
    	
    	// controllo se abbiamo trovato qualcosa
    	if (cursor != null)
    	{
	      // prendiamo l'indice dei risultati utili inviati
	      int column_index = cursor.getColumnIndex( MediaStore.Images.Media.DATA );
	
	      // attiviamo il movimento sui risultati inviati
	      if (column_index >= 0 && cursor.moveToFirst())
	      {
	    	  // prendiamo il valore del percorso dell'immagine
	    	  selectedImagePath = cursor.getString( column_index );
	      }
    	}

    	// controllo se ho ricevuto il percorso, altrimenti lo prendo dall'uri
    	if (selectedImagePath == null)
    		selectedImagePath = uri.getPath();
    	
    	return selectedImagePath;
    }
	
	
    
	/**
	 * Writes every stored value as one line "key;value;type", where type is the value's simple
	 * class name, e.g. "maxtouch;5;Integer". Returns true only when the file was written and
	 * closed. A null TextOk or TextError suppresses that toast.
	 */
	public boolean ExportPrefs(Context context, String fileSettings, SharedPreferences Prefs, String TextOk, String TextError) 
	{
		boolean ret = false;
		// salvo le preference
		try
        {
        	FileWriter outFile = new FileWriter(fileSettings);
        	PrintWriter out = new PrintWriter(outFile);

        	Map<String, ?> PrefsList = Prefs.getAll();
	        for (String Pref : PrefsList.keySet())
        	{
        		out.println(Pref + ";" + PrefsList.get(Pref).toString() + ";" + PrefsList.get(Pref).getClass().getSimpleName());
        	}

        	out.flush();
        	out.close();
    		outFile.close();
    		ret = true;
	        if (TextOk!=null) 
	        {
				Toast.makeText(context, TextOk + fileSettings, Toast.LENGTH_SHORT).show();
	        }    		
			return ret;
		} catch (Exception ex) {
			if (TextError!=null) 
	        {
				Toast.makeText(context, TextError + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	        }
		}
        return ret;
	}

	/**
	 * Reads lines in the ExportPrefs format. Only Integer, String and Boolean types are restored,
	 * and other types are skipped. If the file is absent, nothing changes and no message is shown.
	 */
	public boolean ImportPrefs(Context context, String fileSettings, SharedPreferences Prefs, String TextOk, String TextError) 
	{
		boolean ret = false;
    	File filePrefs = new File(fileSettings);
    	boolean exists = filePrefs.exists();
		// importiamo le preference
		try
        {
        	if (exists)
        	{
				try (BufferedReader br = new BufferedReader(new FileReader(fileSettings))) {
		        SharedPreferences.Editor editor = Prefs.edit();
				String StrLine;
				String[] StrArray;
				// Stored values are cleared in the same commit as the file's values, so keys
				// missing from the file return to their defaults and a failed import keeps them.
				editor.clear();
				while ((StrLine = br.readLine()) != null)   {
					StrArray = StrLine.split(";");
					// A line with fewer than three fields throws here and is reported through
					// TextError.
					if (StrArray[2].equalsIgnoreCase("integer"))
					{
						// Integer.decode also accepts hex such as "0x1F". A non-numeric value ends
						// the import with the error toast.
						editor.putInt(StrArray[0], Integer.decode(StrArray[1]));
					}else if (StrArray[2].equalsIgnoreCase("string"))
					{
						editor.putString(StrArray[0], StrArray[1]);
					}else if (StrArray[2].equalsIgnoreCase("boolean"))
					{
						editor.putBoolean(StrArray[0], Boolean.parseBoolean(StrArray[1]));
					}
				}
				editor.commit();
    			if (TextOk!=null) 
    		    {
    				Toast.makeText(context, TextOk, Toast.LENGTH_SHORT).show();
    		    }
				}
        	}
		} catch (Exception ex) {
			if (TextError!=null) 
	        {
				Toast.makeText(context, TextError + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	        }
		}
        return ret;
	}	
}
