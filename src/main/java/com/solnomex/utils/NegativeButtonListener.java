/*
 * Click handler for a CustomDialog.Builder's negative button: it makes that button unclickable,
 * then forwards to the builder's negative listener with the builder's dialog and BUTTON_NEGATIVE.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

final class NegativeButtonListener implements OnClickListener {  
      
    final CustomDialog.Builder builder;  
  
    NegativeButtonListener(CustomDialog.Builder builder) {  
        this.builder = builder;  
    }  
  
    @Override  
    public final void onClick(View v) {  
    	builder.negativeButton.setClickable(false);
        builder.negativeButtonClickListener.onClick(builder.dialog, DialogInterface.BUTTON_NEGATIVE);
    }  
}
