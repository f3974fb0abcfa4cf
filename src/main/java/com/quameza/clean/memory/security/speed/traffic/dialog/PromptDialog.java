package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.traffic.InnerScrollView;

public class PromptDialog extends Dialog {
    public PromptDialog(Context context) {
        super(context, R.style.prompt_dialog);
    }

    /**
     * Static, so every PromptDialog shares one title view and one message view, and the last one
     * set wins.
     */
    private static TextView messageView;
    private static TextView titleView;

    public static TextView getMessageView() {
		return messageView;
	}
	
	/**
	 * The static setters return the value passed in.
	 */
	public static TextView setMessageView(TextView messageView) {
		PromptDialog.messageView = messageView;
		return messageView;
	}
	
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

	/**
	 * Holds texts, link, listeners and views for a prompt. Every field is public and starts null.
	 */
	public static final class Builder {
        public Context context;

        public TextView titleView;
        public TextView messageView;
        public TextView linkView;
        public TextView positiveButton;
        public TextView negativeButton;
        public ScrollView scrollView;
        public InnerScrollView contentScrollView;

        public String message;					//主内容
        public String title;					//标题
        public String neutralText;				//中立按钮
        public String positiveText;				//正面按钮
        public String negativeText;				//负面按钮
        public String cancelText;
        /**
         * Opened with ACTION_VIEW when the link view is tapped.
         */
        public String linkUrl;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder( Context context ) {
            this.context = context;
        }
    }
}
