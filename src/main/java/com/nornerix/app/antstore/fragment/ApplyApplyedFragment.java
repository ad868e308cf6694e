/*
 * Shows the submitted, awaiting-review step; its finish button hands control back to the host
 * activity through CallBackValue.next.
 */
package com.nornerix.app.antstore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornerix.app.antstore.R;

/**
 * 申请第三步: 已提交, 等待审核
 */
public class ApplyApplyedFragment extends Fragment {

    public interface CallBackValue {
        void next();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_applyed, container, false);
        // The cast throws ClassCastException on click if the host activity does not implement this
        // fragment's CallBackValue.
        view.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallBackValue) getActivity()).next();
            }
        });
        return view;
    }
}
