/*
 * Shows and hides one non-cancelable progress spinner dialog. It is kept in a static field, so
 * every LoadingHelper shares it, and a dismiss from any instance closes a spinner another instance
 * opened.
 */
package com.eldarex.appmodel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingHelper {

	public static StyledDialog dialog;
	
	public void dismissDialog(){
		 // Any exception from dismissing is swallowed, so the call never throws.
		 try {
			 if (dialog!=null)
		        if(dialog.isShowing()) {
		            dialog.dismiss();
		        }
		    } catch (Exception e) {
		        return;
		    }
	}
	
public void showDialog(Context context){
		
		// A new dialog is built only when none exists or the last one is no longer showing; a
		// spinner already on screen is left as it is.
		if(dialog==null){
			
			 
				dialog = new StyledDialog(context);
			  	dialog.setCancelable(false);
			  	ProgressBar pb=new ProgressBar(context);
			  	pb.setBackgroundColor(context.getResources().getColor(android.R.color.black));
			  	dialog.addContentView(pb,
		                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		                        ViewGroup.LayoutParams.WRAP_CONTENT));
			  	dialog.show();
			  	
			
		} else {
			
			if(!dialog.isShowing()){
				
				 
				dialog = new StyledDialog(context);
			  	dialog.setCancelable(false);
			  	ProgressBar pb=new ProgressBar(context);
			  	pb.setBackgroundColor(context.getResources().getColor(android.R.color.black));
			  	dialog.addContentView(pb,
		                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		                        ViewGroup.LayoutParams.WRAP_CONTENT));
			  	dialog.show();
			  	
			} 
				
			}
		
			
		}
}
