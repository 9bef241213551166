/*
 * A progress dialog that passes options-menu creation and preparation to its owner activity and
 * reroutes the back key. When the owner is IControlApp, the key is replayed on the owner's
 * onKeyDown through the UI thread; any other owner is finished with result code 2. Other keys get
 * the default ProgressDialog handling.
 */
package com.elnotra.icontrolweb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

public class icDialog extends ProgressDialog {
	/**
	 * These fields hold the last key and event so the posted runnable can read them after
	 * onKeyDown returns.
	 */
	private int mKeyCode = 0;
	private KeyEvent mEvent = null;
	private Activity mActivity = null;
	
	public icDialog(Context context, int theme) {
		super(context, theme);
		
	}

	public icDialog(Context context) {
		super(context);
	}

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu)
	 {
		 return getOwnerActivity().onCreateOptionsMenu(menu);	    	
	 }
	 
	 
		@Override
		public boolean onPrepareOptionsMenu(Menu menu)
		{
			return getOwnerActivity().onPrepareOptionsMenu(menu);
		}
   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// get activity that owns this dialog
		Activity theActivity = getOwnerActivity();
		this.mKeyCode = keyCode;
		this.mEvent = event;
		
		// send back press to owner
		if ((keyCode == KeyEvent.KEYCODE_BACK) && theActivity != null) {
			if (IControlApp.doLog) Log.d("icapp", "Back button pressed in icDialog.");
			if (theActivity.getLocalClassName().equals("IControlApp")) {
				try {
					if (IControlApp.doLog) Log.d("icapp", "Creating runnable.");
					this.mKeyCode = keyCode;
					this.mEvent = event;
					this.mActivity = getOwnerActivity(); 
					// The runnable reads the fields, not locals, so it uses whatever key and event
					// were stored when it runs.
					getOwnerActivity().runOnUiThread(new Runnable(){
						public void run() {
							try {
								if (IControlApp.doLog) Log.d("icapp", "Calling activities onKeyDown.");
								mActivity.onKeyDown(mKeyCode, mEvent);
							} catch (Exception e) {
								Log.e("icapp", "Activity's onKeyDown threw exception.", e);
							}
						}
					});
					// Returning true consumes the key, so the dialog's own back handling, which
					// would cancel it, never runs.
					ret = true;
				} catch (Exception e) {
					Log.e("icapp", "Exception on back button call when dialog displayed", e);
					ret = true;
				}
			} else {
				// close activity
				theActivity.setResult(2);
				theActivity.finish();
				ret = true;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
}
