/*
 * Builds a dialog from a fixed layout with an optional title, message, custom content and up to
 * two buttons. Each section becomes visible only when its matching setter is called. Setters may
 * be called in any order before show, which calls updateButtons to lay out the buttons from what
 * is visible at that moment and may add a default confirm button. Any button or close click
 * without its own listener goes to onClick, which cancels the dialog.
 */
package com.branerex.popcon.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.popcon.R;
import com.branerex.popcon.support.ViewStyler;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private ViewStyler helper;

    private LinearLayout panel;

    private LinearLayout contentView;
    private LinearLayout bottomContentView;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView messageText;
    private TextView bottomMessageText;

    private LinearLayout buttonLayout;
    private Button positiveButton;
    private Button negativeButton;
    private ImageButton closeButton;
    /**
     * Mirrors setCancelable so that updateButtons can tell whether the dialog can be dismissed
     * without a button.
     */
    private boolean cancelable = true;

    public CommonDialog(Context context){
        super(context, R.style.Custom_Dialog);

        setContentView(R.layout.layout_common_dialog);

        helper = new ViewStyler();

        panel = (LinearLayout) findViewById(R.id.dialog_panel);

        titleLayout = (RelativeLayout) findViewById(R.id.dialog_title_layout);

        titleText = (TextView) findViewById(R.id.dialog_title_text);

        closeButton = (ImageButton) findViewById(R.id.dialog_close_button);
        closeButton.setOnClickListener(this);


        contentView = (LinearLayout) findViewById(R.id.dialog_content_view);
        bottomContentView = (LinearLayout) findViewById(R.id.dialog_bottom_content_view);
        messageText = (TextView) findViewById(R.id.dialog_message_text);
        // Makes the message scrollable by touch when its text is taller than the view.
        messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
        bottomMessageText = (TextView) findViewById(R.id.dialog_bottom_message_text);

        buttonLayout = (LinearLayout) findViewById(R.id.dialog_button_layout);

        positiveButton = (Button) findViewById(R.id.dialog_positive_button);

        negativeButton = (Button) findViewById(R.id.dialog_negative_button);



    }

    /**
     * Shows the button row and hides only the negative button.
     */
    public void hideNegativeButton(){
        buttonLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.GONE);
    }

    public void setMessage(int resId){
        messageText.setText(resId);
        messageText.setVisibility(View.VISIBLE);
    }

    public void setPositiveStyle(int textStyle, int backgroundRes){
        positiveButton.setBackgroundResource(backgroundRes);
        // textStyle is a color resource id, resolved through ViewStyler for the dialog's context.
        positiveButton.setTextColor(helper.getColorCompat(getContext(), textStyle));
    }

    public void setPositiveButton(int resId, View.OnClickListener listener){
        buttonLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(resId);
        positiveButton.setOnClickListener(listener);

        // A null listener falls back to this dialog's onClick, so the button still cancels the
        // dialog.
        if(listener == null){
            positiveButton.setOnClickListener(this);
        }
    }

    /**
     * Custom views go into the bottom section. Type 101 also writes value into the period text,
     * type 100 ignores value, and any other type adds nothing.
     */
    public void addCustomView(int type, String value){
        View customView = null;

        // 100: app update notice, 101: inspection period notice
        switch(type){
            case 100:
                customView = View.inflate(getContext(), R.layout.layout_common_dialog_update_app, null);
                break;
            case 101:
                customView = View.inflate(getContext(), R.layout.layout_common_dialog_inspect_app, null);
                TextView inspectText = (TextView)customView.findViewById(R.id.dialog_inspect_period_text);
                inspectText.setText(value);
                break;
        }
        if(customView == null){
            return;
        }

        bottomContentView.addView(customView);
        helper.applyFonts(customView);
    }

    public void setCloseListener(View.OnClickListener listener){
        closeButton.setOnClickListener(listener);

        if(listener == null){
            closeButton.setOnClickListener(this);
        }
    }

    public void setMessage(CharSequence value){
        messageText.setText(value);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * The layout params are ignored; the view is appended to the content section and gets the
     * shared fonts.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        contentView.addView(view);
        helper.applyFonts(view);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener){
        buttonLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(resId);
        negativeButton.setOnClickListener(listener);
        if(listener == null){
            negativeButton.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // No id is singled out, so every click routed here cancels the dialog.
        switch(v.getId()){

        }
        cancel();
    }

    @Override
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public void setTitle(int resId){
        titleText.setText(resId);
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on each show. When exactly one button is visible, it gets weight 2 out of a weight sum
     * of 3 with no side margins, so it fills two thirds of the row.
     */
    private void updateButtons(){
        if(helper == null){
            helper = new ViewStyler();
        }

        if(positiveButton == null && negativeButton == null){
            return;
        }

        Button button = null;
        if(helper.isVisible(positiveButton) && !helper.isVisible(negativeButton)){
            button = positiveButton;
            buttonLayout.setWeightSum(3);
        }else if(!helper.isVisible(positiveButton) && helper.isVisible(negativeButton)){
            button = negativeButton;
            buttonLayout.setWeightSum(3);
        }else if(!helper.isVisible(positiveButton) && !helper.isVisible(negativeButton) && !cancelable && !helper.isVisible(titleLayout)){
            setPositiveStyle(R.color.color_white, R.drawable.button_point_on);
            setPositiveButton(R.string.confirm, null);
            return;
        }else{
            return;
        }
        LinearLayout.LayoutParams buttonLayoutParam = (LinearLayout.LayoutParams) button.getLayoutParams();
        buttonLayoutParam.rightMargin = 0;
        buttonLayoutParam.leftMargin = 0;
        buttonLayoutParam.weight = 2;
    }

    @Override
    public void show() {
        // Buttons are settled before the dialog appears, so setters called after show do not get
        // this adjustment.
        updateButtons();
        super.show();
    }

}
