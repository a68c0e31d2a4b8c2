/*
 * A progress dialog that copies isShowing() into the isShowing field after each show and dismiss,
 * so callers such as the push receiver can test the field directly; cancel and setTitle only
 * delegate.
 */
package com.velvobex;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomeProgressDialog extends ProgressDialog {
    
  Boolean isShowing = false;
  Context context;
	
	public CustomeProgressDialog(Context context) {
		super(context);
		this.context = context;
		
	}

	@Override
	public void show()
	{
		super.show();
		
		isShowing = isShowing();
		
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
		isShowing = isShowing();
	}
	
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
	}
	
}
