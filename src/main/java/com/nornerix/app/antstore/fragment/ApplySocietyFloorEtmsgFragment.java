/*
 * Applies for a community building shop: ctypeid 2, type 1, with the place id read from sp_config
 * under floor_id.
 */
package com.nornerix.app.antstore.fragment;

/**
 * 申请楼主(社区): 社区楼栋的店
 */
public class ApplySocietyFloorEtmsgFragment extends ApplyEtmsgFragment {

    public interface CallBackValue {
        void changeApple();
    }

    public ApplySocietyFloorEtmsgFragment() {
        ctypeid = 2;
        type = 1;
        placeKey = "floor_id";
    }

    @Override
    protected void changeApple() {
        ((CallBackValue) getActivity()).changeApple();
    }
}
