/*
 * A toast with a custom layout, placed at the bottom and 10 pixels up. Its text setters write into
 * the inflated message view, because a toast with a custom view has no default text view to set.
 */
package com.branerex.popcon.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branerex.popcon.R;
import com.branerex.popcon.support.ViewStyler;

public class MessageToast extends Toast{

    private ViewStyler helper;
    private TextView messageView;

    public MessageToast(Context context) {
        super(context);

        if(helper == null){
            helper = new ViewStyler();
        }

        View view = View.inflate(context, R.layout.layout_common_toast , null);
        messageView = (TextView) view.findViewById(R.id.toast_message);
        setGravity(Gravity.BOTTOM, 0, 10);


        setView(view);
    }

    /**
     * Sets the text from a string resource and shows it at once with the default duration.
     */
    public void showMessage(int messageId) {
        messageView.setText(messageId);
        show();
    }

    @Override
    public void setText(int resId) {
        messageView.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        messageView.setText(s);
    }
}
