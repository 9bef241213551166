package com.elnotra.icontrolweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * Splash activity: on first run shows the welcome screen; otherwise either opens the server menu
 * (no stored URL) or goes straight to IControlApp and finishes.
 */
public class icSplashScreen extends Activity {
	
	/** activity technical members **/
	private boolean doLog = false;
    /**
     * Passed as the request code to startActivityForResult; it stays 0.
     */
    private int requestCode = 0;
    
    private String initurl;

    /** UI helper members **/
    private boolean serverMenuOpen = false;		// Track Custom Server Menu open status
    private boolean serverMenuShown = false;	// Track Custom Server Menu open status
    
    /* reference to the options menu, kept so it can be triggered programmatically. */
    private Menu theMenu;
    
    /**
     * All preference helpers use the private "icPrefsFile" store, so they share state with each
     * other and with the reset in onCreate.
     */
    private int getPreference(String Key, int Default) throws Exception{
    	return (getSharedPreferences("icPrefsFile", MODE_PRIVATE)).getInt(Key, Default);    	
    }
    
    private String getPreference(String Key, String Default) throws Exception{
    	return (getSharedPreferences("icPrefsFile", MODE_PRIVATE)).getString(Key, Default);    	
    }
    
    /**
     * commit() writes synchronously, so a value saved here can be read back at once.
     */
    private void savePreference(String Key, String Value) throws Exception{
    	SharedPreferences.Editor editor = getSharedPreferences
    	("icPrefsFile", MODE_PRIVATE).edit();
	    editor.putString(Key, Value);
	    editor.commit();
    }
    
    private void savePreference(String Key, int Value) throws Exception{
    	SharedPreferences.Editor editor = getSharedPreferences
    	("icPrefsFile", MODE_PRIVATE).edit();
	    editor.putInt(Key, Value);
	    editor.commit();        	
    }
    
    /* activityResult aggregation */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child returning result code 2 closes the splash too, so back navigation does not land
        // on it again.
        if(resultCode == 2) finish();
    }
    
    /** IC APP URL persistence support **/
    private void persistAppURL(String aURL, int aURLServerId) {
    	// Marks the welcome screen as seen, so later launches skip it; the saved URL is read back
    	// from IControlApp.appURL after setAppURL, not from aURL.
    	try {
    		IControlApp.setAppURL(this, aURL);
    		savePreference("seenwelcomescreen", 1); // Welcome saved!
    		savePreference("appURL", IControlApp.appURL);
        	savePreference("appURLServerListId", aURLServerId);
		} catch (Exception e) {
			// Logging follows IControlApp.doLog here, not this activity's debuggable flag.
			if(IControlApp.doLog) 
        		Log.i("icapp","Exception in persistAppURL: " + e.getMessage(), e);
		}        	
    } 

    /** Persists CUSTOM URL User entry **/
    private void persistCustomAppURL(String aURL) {
    	try {
			savePreference("customAppURL", aURL); // Custom URL persisted!
		} catch (Exception e) {
			if(doLog) 
        		Log.i("icapp","Exception in persistCustomAppURL: " + e.getMessage(), e);
		}        	
    }

    /* activity lifecycle construction. */
    @Override
    public void onCreate(Bundle icicle) {        
        super.onCreate(icicle);        
        
        // Logging only happens when the app is built debuggable.
        doLog = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        
        if(doLog)
        	Log.d("icapp", "iControl : in Debug Mode.");
        else
        	Log.d("icapp", "iControl : in Non-Debug Mode.");
        
    	try {
        	// Enable cookie persistence across app run-cycles.
			CookieSyncManager.createInstance(this);
		} catch (Exception Cex) {
			if(doLog)
				Log.e("icapp","Error when creating CookieSyncManager Instance" + Cex.getMessage(), Cex);
		}
        
        /* reset the user storage if no app version has been stored yet */
        try 
        {
			String lastAppVersion = getPreference("lastAppVersion", "");
			String currAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Preferences are wiped only while no version is stored; once stored, later version
			// changes do not clear them.
			if ("".equals(lastAppVersion)) 
			{
				/* clear preferences & update version */
			    SharedPreferences.Editor editor = getSharedPreferences
				  ("icPrefsFile", MODE_PRIVATE).edit();
			    editor.clear();
			    editor.commit();
				
			    // Written after the clear so it survives the wipe.
			    savePreference("lastAppVersion", currAppVersion);				
			}				
		} 
        catch (Exception e) 
        {
        	if(doLog)
				Log.e("icapp","Exception in reading preferences (PREF_LASTAPPVERSION): " + e.getMessage(), e);
		}
        
        /* load boolean config values */
        Resources icResource = getResources();
    	boolean showWelcomeScreen = icResource.getBoolean(R.bool.CONFIG_ENABLE_WELCOME_SCREEN);
    	
        /* see if this was the initial startup ever detection */
        int seenWelcomeScreen = 0;
		try 
		{
			// Lets load preferences and see if this was first time
		    // startup procedure.
		    seenWelcomeScreen = getPreference("seenwelcomescreen", 0);
		    
		    // Empty string means no server chosen yet; several branches below test for exactly "".
		    initurl = getPreference("appURL", "");
		} 
		catch (Exception e) 
		{
			if(doLog)
				Log.e("icapp","Exception in reading preferences (icSplashScreen.onCreate): " + e.getMessage(), e);
		}
		
		// Initial welcome screen or Menu system?
		if(showWelcomeScreen && seenWelcomeScreen == 0)
		{		    
		    // this part handles the welcome screen
		    setContentView(R.layout.welcome_screen);
		    final String learnMoreUrl = getString(R.string.STR_WELCOME_LEARN_MORE_URL);
            // Signin button
		    Button signin = (Button) findViewById(R.id.welcome_signin_button);
		    signin.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// With no URL stored, sign-in opens the server submenu instead of the main
		        	// activity.
		        	if(("".equals(initurl)))
		        	{
			        	openOptionsMenu();
						KeyEvent open_sys_menu_key_event = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_S);
						// Assumes onCreateOptionsMenu already ran and set theMenu after
						// openOptionsMenu.
						theMenu.performShortcut(KeyEvent.KEYCODE_S, open_sys_menu_key_event,Menu.FLAG_PERFORM_NO_CLOSE);
		        	}
		        	else
		        	{
		        		Intent i = new Intent(v.getContext(), IControlApp.class);
		        		startActivityForResult(i, requestCode);
		        	}
		        }
		    });
		    // Learn More button
		    Button learnmore = (Button) findViewById(R.id.welcome_learnmore_button);
		    learnmore.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreUrl));
		    		startActivity(myIntent);			    			
		        }
		    });
		}
		else
		{
			// Show the menu to the user here
	        if(("".equals(initurl)))
	        {
	        	Handler handler = new Handler();
	        	// Delayed 500 ms so the window is ready before the options menu is opened and
	        	// theMenu is set.
	        	handler.postDelayed(new Runnable() {
	        	     @SuppressWarnings("deprecation")
	        	     public void run() {
	        	    	 
	        	    	 try
	        	    	 {
	        	             openOptionsMenu();
	        	             KeyEvent open_sys_menu_key_event = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_S);
	        	             theMenu.performShortcut(KeyEvent.KEYCODE_S, open_sys_menu_key_event,Menu.FLAG_PERFORM_NO_CLOSE);        	    		 
	        	    	 }
	        	    	 catch(Exception ex)
	        	    	 {
	        	    		 Log.e("icapp", "Error on displaying optionMenu: " + ex.getMessage(), ex);
	        	    	 }
	        	     }
	        	}, 500);
	        }
	        else
	        {
	        	// A URL is already stored, so the splash is skipped and removed from the back
	        	// stack.
	        	startActivity(new Intent(getApplicationContext(),IControlApp.class));
	        	finish();
	        }
		}
    }
    
    /* option menu created. */    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	try
    	{
    		/* call auto generator */
    		getMenuInflater().inflate(R.menu.main_menu,menu);

    		/* hide the SERVERS placeholders that have an empty title */
    		SubMenu servers = menu.getItem(0).getSubMenu();
    		// Placeholder server entries with blank titles are hidden so only configured servers
    		// appear.
    		for(int i=0; i<servers.size(); i++)
    		{
    			MenuItem oneServer = servers.getItem(i);
    			
    			// Items with an empty title are not shown in the menu list
    			if("".equals(oneServer.getTitle().toString().trim()))
    				oneServer.setVisible(false);
    		}
            // Stored for the programmatic KEYCODE_S shortcut that opens the server submenu.
            theMenu = menu;
    	}
     	catch(Exception ex)
    	{
    		if(doLog)
    			Log.e("icapp","SplashActivity: Exception in menu setup process (onCreateOptionsMenu): " + ex.getMessage(), ex);
    	}
        // Returns true even on failure so the menu is still shown.
        return true;
    }
 
    /* option menu item selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
        	// Show selected menu id - debug
        	if(doLog)
    			Log.i("icapp","Selected menu item id: " + item.getItemId());
        	
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        	
        	// Check if standard servers assigned
        	if(IControlApp.serverMap.containsKey(item.getItemId()))
        	{
        		// Now get the resource ID value from the map
        		int serverURLID = IControlApp.serverMap.get(item.getItemId());
        		
        		// Now that we have the resource id. lets get the String URL value
        		String selectedServerURL = this.getString(serverURLID);        		
        		// Compares references, so an equal but separate string is still persisted.
        		if(selectedServerURL != initurl)
        			persistAppURL(selectedServerURL, item.getItemId());
        		
        		// Call main activity.
        		startActivity(new Intent(getApplicationContext(),IControlApp.class));
        		// Finishing keeps the splash off the back stack once a server is picked.
        		this.finish();
        		
        		// Cleared.
        		return true;
        	}
        	else
        	{
        		// Perhaps it was a NON standard menu option? Lets see...
        		switch (item.getItemId()) 
        		{
					case R.id.menu_servers_custom:

						// Custom server entry handling
						// set dialog message
						alert.setTitle(getString(R.string.STR_SERVER_URL));
						alert.setMessage(getString(R.string.STR_SERVER_URL_INSTRUCTIONS));

						// Load AppURL and make sure we remove unwanted URL params
						String customURL = getPreference("customAppURL",IControlApp.appURL);
						
						// Strips the web-UI flag in both cases, whether it came after "&" or "?",
						// so the field shows the bare URL; a "?" it opened stays for the parameters after it.
						if(customURL != null && !"".equals(customURL.trim()))
						{
							// Lower-cases the flag first so the removals below match it
							// whatever its case.
							customURL = customURL.replaceAll("__icWKUI__=YES", "__icwkui__=yes");
							customURL = customURL.replaceAll("&__icwkui__=yes", "");
							customURL = customURL.replaceAll("\\?__icwkui__=yes&", "?");
							customURL = customURL.replaceAll("\\?__icwkui__=yes", "");
						}
						else
							customURL = "https://"; // Seed URL
						
						// Set an EditText view to get user input 
						final EditText input = new EditText(this);
						input.setText(customURL);
						alert.setView(input);
						
						alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								// At this point server selection is completed if appropriate
								serverMenuShown = false;
								serverMenuOpen = false;
								   
								// Initialize variables
								String cleanedURL = input.getText().toString().trim();
								   
								// Validate string: ok
								if (cleanedURL.length() > 0 && (cleanedURL != IControlApp.appURL))
								{
									// Persist settings
									persistAppURL(cleanedURL, R.id.menu_servers_custom);
									// Also kept separately so the dialog can prefill the user's
									// own entry next time.
									persistCustomAppURL(cleanedURL);
									// Everything is ok, lets transition to IC
									Intent intent = new Intent(getApplicationContext(),IControlApp.class);
						            startActivity(intent);
						            finish();
								}
							}
						});
						
						alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								// At this point server selection is cancelled
								serverMenuShown = false;
								serverMenuOpen = false;
							}
						});

						// Now finally show actual dialog with params configured
						alert.show();
						// The dialog is asynchronous; the result is handled in the button
						// listeners.
						return true;
						// END -- CUSTOM SERVER OPTION
					default:
						break;
        		}
        	}
        }
        catch(Exception ex)
        {
        	if(doLog)
				Log.e("icapp","Error in onOptionsItemSelected: "+ex.getMessage(), ex);
        }
        // Unknown items and any exception fall through as unhandled.
        return false;
    }

    /* option menu about to open. set item visibility and enablement for the splash screen. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        /* show only the pre-signin group. */
        menu.setGroupVisible(R.id.menu_group_presignin, true);
        // The splash only offers pre-signin entries; signed-in actions are hidden.
        menu.setGroupVisible(R.id.menu_group_signedin, false);
        
        // Item 0 is the servers submenu, which onCreateOptionsMenu also reads by index; items 1 to
        // 3 are hidden by position, so reordering main_menu changes what shows.
        menu.getItem(0).setEnabled(true);

        /* the remaining items are not needed in iControl SplashActivity. */
        menu.getItem(1).setVisible(false);
        menu.getItem(1).setEnabled(false);
        
        menu.getItem(2).setVisible(false);
        menu.getItem(2).setEnabled(false);
        
        menu.getItem(3).setVisible(false);
        menu.getItem(3).setEnabled(false);
        
        /* make sure the url to id map is instantiated at this time */
        IControlApp.CreateServerMap();
        
		//indicate good return.
        return (true);
    }
}
