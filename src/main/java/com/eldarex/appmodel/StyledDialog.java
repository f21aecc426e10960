/*
 * A Dialog built with the app's NewDialog style; setCancelable only passes the flag through to
 * Dialog.
 */
package com.eldarex.appmodel;

import android.app.Dialog;
import android.content.Context;

import com.cyleren.ffy.R;

public class StyledDialog extends Dialog{



public StyledDialog(Context context) {
        super(context, R.style.NewDialog);
        
      }

@Override
public void setCancelable(boolean flag) {
	super.setCancelable(flag);
}
	    
}
