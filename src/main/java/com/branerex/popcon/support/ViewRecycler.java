/*
 * Walks a view tree depth-first and releases its references. Each view's background drawable has
 * its callback and the background itself cleared, and each group's children are handled first and
 * then detached.
 */
package com.branerex.popcon.support;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 화면이 사라질 때 뷰 트리를 정리해 메모리에서 해제될 수 있도록 하는 클래스
 */
public class ViewRecycler {

    /**
     * 배경 drawable의 callback과 배경을 지우고, 자식 뷰를 정리한 뒤 떼어냄
     * @param view 정리할 뷰 (null이면 아무것도 하지 않음)
     */
    public static void recycle(View view) {
        if (view == null) {
            return;
        }

        Drawable background = view.getBackground();
        if (background != null) {
            // The drawable's callback points back at the view, so clearing it lets the view be
            // freed even if the drawable outlives it.
            background.setCallback(null);
            view.setBackgroundDrawable(null);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                recycle(viewGroup.getChildAt(i));
            }
            // Children are detached only after the loop, because removing them inside it would
            // shift the indices and skip every other child.
            viewGroup.removeAllViews();
        }
    }
}
