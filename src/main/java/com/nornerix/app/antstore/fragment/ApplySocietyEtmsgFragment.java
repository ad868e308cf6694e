/*
 * Applies for a community shop: ctypeid 2, type 2, with the place id read from sp_config under
 * she_id.
 */
package com.nornerix.app.antstore.fragment;

/**
 * 申请社主: 社区的店
 */
public class ApplySocietyEtmsgFragment extends ApplyEtmsgFragment {

    public interface CallBackValue {
        void changeApple();
    }

    public ApplySocietyEtmsgFragment() {
        ctypeid = 2;
        type = 2;
        placeKey = "she_id";
    }

    @Override
    protected void changeApple() {
        ((CallBackValue) getActivity()).changeApple();
    }
}
