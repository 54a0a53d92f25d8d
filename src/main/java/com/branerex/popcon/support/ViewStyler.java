/*
 * Provides view helpers: a color lookup that uses the theme-aware API on Android M and later, a
 * visibility test, and a recursive walk that sets fonts on every TextView under a view group. The
 * default font is created lazily from a static asset path and cached for all instances.
 */
package com.branerex.popcon.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 뷰와 관련된 메서드를 사용하기 위한 클래스
 */
public class ViewStyler {
    private static String fontAssetPath;
    private static Typeface fontTypeface;
    private Placeholder placeholder = new Placeholder();

    @TargetApi(Build.VERSION_CODES.M)
    private int getColorApi23(Context context, int id, Resources.Theme theme){
        return context.getResources().getColor(id, theme);
    }

    private int getColorLegacy(Context context, int id){
        return context.getResources().getColor(id);
    }

    /**
     * context와 함께 getResources().getColor ID를 입력받아 색상을 가져오는 함수
     * @param context   context
     * @param id    getResources().getColor ID
     * @return  color
     */
    public int getColorCompat(Context context, int id){
        // On API 23 and above the color is resolved against the context's current theme; older
        // versions use the call without a theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? this.getColorApi23(context, id, context.getTheme()): this.getColorLegacy(context, id);
    }

    /**
     * view의 getvisibility 체크
     * @param view view
     * @return VISIBLE이면 true
     */
    public boolean isVisible(View view){
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 해당 뷰에 폰트 적용
     * @param view view
     */
    public void applyFonts(View view){

        // The default typeface is built once, and only after a path has been set; until then
        // untagged TextViews keep their font.
        if(fontTypeface==null && fontAssetPath!=null){
            fontTypeface = Typeface.createFromAsset(view.getContext().getAssets(), fontAssetPath);
        }

        // Only view groups are walked, so the passed view itself is never restyled, only its
        // descendants.
        if(view!=null && view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i =0;i<viewGroup.getChildCount();i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    Typeface tempFont = fontTypeface;

                    if(textView.getTag()==null){
                        tempFont = fontTypeface;
                    }else{
                        // A tag names a file under fonts/, e.g. tag "bold.ttf" loads
                        // "fonts/bold.ttf"; this asset is loaded again for every tagged view.
                        tempFont = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + textView.getTag());
                    }

                    if(tempFont!=null) {
                        // Bold views are set again with BOLD style so the new font keeps their
                        // weight.
                        if (textView.getTypeface()!=null && textView.getTypeface().isBold()) {
                            textView.setTypeface(tempFont,Typeface.BOLD);
                        }else {
                            textView.setTypeface(tempFont);
                        }
                    }
                }
                // Recursing on every child reaches nested groups; for a TextView child the call
                // returns after the cache check.
                applyFonts(child);
            }
        }
    }
}
