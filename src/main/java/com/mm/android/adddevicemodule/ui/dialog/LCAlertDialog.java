/*
 * Alert dialog filled in by Builder, which writes texts and listeners straight into the one
 * instance create returns. onCreateView inflates the layout and binds four text views through
 * bind: a null text hides its view, and only the two buttons get click handlers. Any dismissal
 * also reaches the optional dismiss listener.
 */
package com.mm.android.adddevicemodule.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talberel.base.BaseDialogFragment;
import com.mm.android.lc.adddevicemodule.R;

/**
 * Title, message and up to two buttons. A button calls its listener, if any, and then closes the
 * dialog.
 */
public class LCAlertDialog extends BaseDialogFragment {
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mConfirmText;
    private CharSequence mCancelText;
    private OnClickListener mConfirmListener;
    private OnClickListener mCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public interface OnClickListener {
        void onClick(LCAlertDialog dialog, int which, boolean checked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the window's own title bar; the layout's title view shows mTitle
        // instead.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lc_alert, container, false);
        bind((TextView) view.findViewById(R.id.tv_alert_title), mTitle, null, 0);
        bind((TextView) view.findViewById(R.id.tv_alert_message), mMessage, null, 0);
        bind((TextView) view.findViewById(R.id.tv_alert_confirm), mConfirmText, mConfirmListener, DialogInterface.BUTTON_POSITIVE);
        bind((TextView) view.findViewById(R.id.tv_alert_cancel), mCancelText, mCancelListener, DialogInterface.BUTTON_NEGATIVE);
        return view;
    }

    private void bind(TextView view, CharSequence text, final OnClickListener listener, final int which) {
        // GONE takes no space, so a title, message or button left unset in Builder leaves no gap.
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        // which is 0 for title and message, which get no handler; buttons pass BUTTON_POSITIVE
        // (-1) or BUTTON_NEGATIVE (-2).
        if (which != 0) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // checked is always false from this dialog.
                        listener.onClick(LCAlertDialog.this, which, false);
                    }
                    // dismiss follows the listener call in the same click, so a listener cannot
                    // keep the dialog open.
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached on every dismissal, not only from button clicks.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * One dialog per Builder: calling create twice returns the same instance.
         */
        private final LCAlertDialog mDialog = new LCAlertDialog();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int resId) {
            mDialog.mTitle = mContext.getText(resId);
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getText(resId));
        }

        /**
         * Takes text built at run time, where setMessage(int) reads a resource.
         */
        public Builder setMessage(CharSequence message) {
            mDialog.mMessage = message;
            return this;
        }

        /**
         * Setting the text is what shows the button; the listener may be null.
         */
        public Builder setConfirmButton(int resId, OnClickListener listener) {
            mDialog.mConfirmText = mContext.getText(resId);
            mDialog.mConfirmListener = listener;
            return this;
        }

        public Builder setCancelButton(int resId, OnClickListener listener) {
            mDialog.mCancelText = mContext.getText(resId);
            mDialog.mCancelListener = listener;
            return this;
        }

        public Builder setOnDismissLisenter(DialogInterface.OnDismissListener listener) {
            mDialog.mOnDismissListener = listener;
            return this;
        }

        public LCAlertDialog create() {
            return mDialog;
        }
    }
}
