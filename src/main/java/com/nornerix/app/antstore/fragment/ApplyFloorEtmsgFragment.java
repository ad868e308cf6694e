/*
 * Applies for a campus floor shop: ctypeid 1, type 1, with the place id read from sp_config under
 * floor_id.
 */
package com.nornerix.app.antstore.fragment;

/**
 * 申请层主: 校园楼层的店
 */
public class ApplyFloorEtmsgFragment extends ApplyEtmsgFragment {

    public interface CallBackValue {
        void changeApple();
    }

    public ApplyFloorEtmsgFragment() {
        ctypeid = 1;
        type = 1;
        placeKey = "floor_id";
    }

    @Override
    protected void changeApple() {
        ((CallBackValue) getActivity()).changeApple();
    }
}
