/*
 * A Dialog themed with prompt_dialog, plus a Builder that holds the views, texts, link address and
 * button callbacks for a prompt. The Builder's nested listeners turn plain view clicks into
 * DialogInterface callbacks or open linkUrl in a viewer. The title, message, cancel and update
 * views and the autoDismiss flag are static, so every PromptDialog shares one copy and the latest
 * setter call wins.
 */
package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.traffic.InnerScrollView;

public class PromptDialog extends Dialog {
    public PromptDialog(Context context) {
        super(context, R.style.prompt_dialog);
    }

    /**
     * Static: a value stored by one dialog stays visible to every other instance until it is
     * replaced.
     */
    private static TextView messageView;
    private static TextView titleView;

    public static TextView getMessageView() {
		return messageView;
	}
	
	/**
	 * Each static setter returns the value it was given, so the call can be used inline in an
	 * expression.
	 */
	public static TextView setMessageView(TextView messageView) {
		PromptDialog.messageView = messageView;
		return messageView;
	}
	
	/**
	 * Starts false and changes only through setAutoDismiss.
	 */
	private static boolean autoDismiss = false;
    
    public static boolean setAutoDismiss( boolean autoDismiss) {
		PromptDialog.autoDismiss = autoDismiss;
		return autoDismiss;
	}

	public static TextView getTitleView() {
		return titleView;
	}
	
	public static TextView setTitleView(TextView titleView) {
		PromptDialog.titleView = titleView;
		return titleView;
	}

	private static TextView cancelButton;
	private static TextView updateButton;

	public static TextView getCancelButton() {
		return cancelButton;
	}

	public static TextView setCancelButton(TextView cancelButton) {
		PromptDialog.cancelButton = cancelButton;
		return cancelButton;
	}

	public static TextView getUpdateButton() {
		return updateButton;
	}

	public static TextView setUpdateButton(TextView updateButton) {
		PromptDialog.updateButton = updateButton;
		return updateButton;
	}

	/**
	 * Fields are public and filled directly; nothing in the Builder checks that a text or listener
	 * has been set.
	 */
	public static final class Builder {
        public Context context;

        public TextView titleView;
        public TextView messageView;
        public TextView linkView;
        public TextView positiveButton;
        public TextView negativeButton;
        public TextView sizeView;
        public TextView timeView;
        public ScrollView scrollView;
        public InnerScrollView contentScrollView;

        public String message;					//主内容
        public String title;					//标题
        public String neutralText;				//中立按钮
        public String positiveText;				//正面按钮
        public String negativeText;				//负面按钮
        public String cancelText;
        public String sizeText;
        public String timeText;
        /**
         * Parsed with Uri.parse when the link is clicked, so it must be non-null by then.
         */
        public String linkUrl;

        /**
         * Called by PositiveClickListener and NegativeClickListener with the owning dialog and
         * BUTTON_POSITIVE or BUTTON_NEGATIVE as the which argument.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder( Context context ) {
            this.context = context;
        }

        public static final class LinkClickListener
                implements View.OnClickListener {
            /**
             * Holds the Builder rather than a copy of linkUrl, so the address read at click time
             * is the Builder's current one.
             */
            final PromptDialog.Builder builder;

            public LinkClickListener(PromptDialog.Builder builder) {
                this.builder = builder;
            }

            @Override
            public void onClick(View v) {
                // Opens linkUrl (the update's download address) in any app that handles ACTION_VIEW.
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri linkUri = Uri.parse(builder.linkUrl);
                intent.setData(linkUri);
                builder.context.startActivity(intent);
            }
        }

        public static final class PositiveClickListener
                implements View.OnClickListener {
            final PromptDialog.Builder builder;
            /**
             * The dialog is passed to positiveListener so the callback can dismiss or inspect the
             * dialog that was clicked.
             */
            final PromptDialog dialog;

            public PositiveClickListener(PromptDialog.Builder builder, PromptDialog dialog) {
                this.builder = builder;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // positiveListener must be set before this click.
                builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }

        /**
         * Mirrors PositiveClickListener for the negative button.
         */
        public static final class NegativeClickListener implements View.OnClickListener {
            final PromptDialog.Builder builder;
            final PromptDialog dialog;

            public NegativeClickListener(PromptDialog.Builder builder, PromptDialog dialog) {
                this.builder = builder;
                this.dialog = dialog;
            }

            @Override
            public void onClick( View v) {
                // negativeListener must be set before this click.
                builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }
}
