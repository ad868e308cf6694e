/*
 * Shows the application notes; its next button asks the host activity, through
 * CallBackValue.changeEtmsg, to move on to the form step.
 */
package com.nornerix.app.antstore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornerix.app.antstore.R;

/**
 * 申请第一步: 了解申请须知
 */
public class ApplyShuxiFragment extends Fragment {

    public interface CallBackValue {
        void changeEtmsg();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_shuxi, container, false);
        // The host activity must implement this nested CallBackValue, otherwise the click throws
        // ClassCastException.
        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallBackValue) getActivity()).changeEtmsg();
            }
        });
        return view;
    }
}
