/*
 * Base fragment that keeps its own reference to the host activity and to its root view. It logs
 * heap usage when the view and the activity are created, and on teardown it recycles the view tree
 * and requests garbage collection. The saved activity lets getSafeActivity return the last known
 * host even when getActivity returns null.
 */
package com.branerex.popcon.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.branerex.popcon.support.ViewRecycler;

public class BaseFragment extends Fragment implements View.OnClickListener{


    private Activity activity;

    private View rootView;

    public BaseFragment() {
        super();
        // Not retained, so the fragment is destroyed and recreated together with its activity on
        // configuration changes.
        setRetainInstance(false);
    }

    /**
     * Used heap is total memory minus free memory in bytes; for example, 64 MB total and 20 MB
     * free give 44 MB. The result is -1 if reading the runtime fails.
     */
    public static long getUsedMemorySize() {

        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;
        try {

            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        this.rootView = view;

        if (getActivity() == null) {
            Log.e("CustomFragment", "onViewCreated - getActivity() is null");
        } else {
            this.activity = getActivity();
        }
        Log.e("CustomFragment", "onViewCreated getUsedMemorySize >>" + getUsedMemorySize());
        super.onViewCreated(view, savedInstanceState);
    }

    public void onBackPressed(){

    }

    /**
     * Falls back to the activity stored in onAttach, onViewCreated or onActivityCreated, which may
     * no longer be attached.
     */
    public Activity getSafeActivity(){
        if(getActivity() != null){
            return getActivity();
        }
        return activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if (getActivity() == null) {
            Log.e("CustomFragment", "onActivityCreated - getActivity() is null");
        } else {
            this.activity = getActivity();
        }
        Log.e("CustomFragment", "onViewCreated getUsedMemorySize >>" + getUsedMemorySize());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Views are recycled only after super.onDestroyView(), and rootView is dropped so they can be collected.
     * The gc calls are only requests.
     */
    @Override
    public void onDestroyView() {
        Log.e("CustomFragment", "onDestroyView");
        super.onDestroyView();

        ViewRecycler.recycle(rootView);
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){

        }
    }

    @Override
    public void onDestroy() {
        Log.e("CustomFragment", "onDestroy");
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }


}
