/*
 * Click handler for a CustomDialog.Builder's positive button that leaves the button clickable, so
 * each tap forwards again to the positive listener with the builder's dialog and BUTTON_POSITIVE.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

final class PositiveButtonListener implements OnClickListener {  
      
    final CustomDialog.Builder builder;  
  
    PositiveButtonListener(CustomDialog.Builder builder) {  
        this.builder = builder;  
    }  
  
    @Override  
    public final void onClick(View v) {  
    	builder.positiveButton.setClickable(true);
        builder.positiveButtonClickListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);  
    }  
}
