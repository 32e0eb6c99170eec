package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A dialog on one of the SDK's warning layouts. The layout holds a positive button (id btn_ok), optionally a
 * negative one (btn_cancel) and a text view (message) for a message given in code.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private final String layoutName;
		private final String message;
		View positiveButton;
		View negativeButton;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface dialog;

		/** The plain prompt (layout sl_tt_warn). */
		public Builder(Context context) {
			// An empty message keeps the layout's own text.
			this(context, "R.layout.sl_tt_warn", "");
		}

		/** layoutName is "R.layout.name"; message, when not empty, replaces the layout's text. */
		public Builder(Context context, String layoutName, String message) {
			this.context = context;
			this.layoutName = layoutName;
			this.message = message;
		}

		/**
		 * Sets both listeners; null for one leaves that button without a click listener.
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
			this.positiveButtonClickListener = positive;
			this.negativeButtonClickListener = negative;
			return this;
		}

		/** The dialog for the server's warnings. */
		public CustomDialog createCommon() {
			CustomDialog d = build();
			// Both builds make the same dialog; they differ only in the listener classes given to
			// the buttons.
			bind(new PositiveButtonListener(this), new NegativeButtonListener(this));
			return d;
		}

		/** The plain prompt. */
		public Dialog create() {
			CustomDialog d = build();
			bind(new PositiveDismissListener(this), new NegativeDismissListener(this));
			return d;
		}

		private CustomDialog build() {
			// Style and layout are looked up by name, so both must exist in the app's resources.
			CustomDialog d = new CustomDialog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
			View layout = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, layoutName), null);
			d.setContentView(layout);
			// Not cancelable: back and outside taps leave it open, so it closes through code or a
			// button's listener.
			d.setCancelable(false);
			positiveButton = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
			negativeButton = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
			View text = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.message"));
			// Set only when the view exists and is a TextView; a layout without one keeps its own
			// text.
			if (!TextUtils.isEmpty(message) && text instanceof TextView) {
				((TextView) text).setText(message);
			}
			// Kept on the builder, so build must run before bind.
			dialog = d;
			return d;
		}

		private void bind(View.OnClickListener positive, View.OnClickListener negative) {
			// A button gets a listener only when the layout has it and its listener was set;
			// otherwise taps on it do nothing.
			if (positiveButton != null && positiveButtonClickListener != null) {
				positiveButton.setOnClickListener(positive);
			}
			if (negativeButton != null && negativeButtonClickListener != null) {
				negativeButton.setOnClickListener(negative);
			}
		}
	}
}
