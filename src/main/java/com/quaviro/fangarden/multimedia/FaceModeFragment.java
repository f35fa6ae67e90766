/*
 * Inflates the face selector layout and, once its view exists, points its FaceModeSelectView's
 * listener at the host activity.
 */
package com.quaviro.fangarden.multimedia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.view.FaceModeSelectView;

/**
 * 表情选择面板，选中或删除的表情交给宿主Activity(需实现FaceModeSelectView.FaceModeListener)
 */
public class FaceModeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_face_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FaceModeSelectView faceView = (FaceModeSelectView) view.findViewById(R.id.ll_face_view);
        // The cast throws ClassCastException when the activity doesn't implement the listener, so
        // a wrong host fails at view creation.
        faceView.setFaceListener((FaceModeSelectView.FaceModeListener) getActivity());
    }
}
