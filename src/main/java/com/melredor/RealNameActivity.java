/*
 * Form activity for submitting a full name and an ID card number. One button closes it; the other
 * validates the input and starts a background request. All feedback from that request, both toasts
 * and the loading dialog, comes back as messages through postMessage and is applied by the handler
 * on the main thread. The listeners and the handler share the fullName, idCard and loadingDialog
 * fields.
 */
package com.melredor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

public class RealNameActivity extends Activity {

    Button cancelButton;
    Button sureButton;
    EditText nameEdit;
    EditText idCardEdit;
    String fullName;
    String idCard;
    Dialog loadingDialog;
    /**
     * Created while the activity is constructed, so the handler is bound to the main thread's
     * looper and can update views for messages posted from other threads.
     */
    Handler handler = new RealNameHandler(this);

    /**
     * Callable from any thread. The what value selects the handler's action (10 toast, 11 show
     * loading, 12 hide loading, 19 parse the server reply), and obj carries the text.
     */
    final void postMessage(int what, String obj) {
        final Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.layout.ml_real_name"));

        this.cancelButton = (Button) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_btn_cancel"));
        this.sureButton = (Button) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.btn_sure"));
        this.nameEdit = (EditText) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_IDname"));
        this.idCardEdit = (EditText) this.findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_IDcard"));

        this.cancelButton.setOnClickListener(new RealNameCancelListener(this));
        this.sureButton.setOnClickListener(new RealNameSubmitListener(this));
    }

}
