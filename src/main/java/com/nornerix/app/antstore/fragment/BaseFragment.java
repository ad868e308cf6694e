/*
 * Gives list fragments a loading dialog and paging fields that their load and scroll code share,
 * plus a no-op item-click handler to override.
 */
package com.nornerix.app.antstore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nornerix.app.antstore.listener.OnItemChildViewClickListener;
import com.nornerix.app.antstore.view.LoadingDialog;

/**
 * 列表页Fragment的基类: 加载框和分页状态
 */
public class BaseFragment extends Fragment implements OnItemChildViewClickListener {
    /**
     * Created in onCreate, so it is null before then.
     */
    protected LoadingDialog dialog;
    protected int page = 1;
    protected boolean REFRESHABLE = true;
    /**
     * Last visible row position, written by scroll listeners and compared with the item count.
     */
    protected int LAST_VISIABLE_IETM_INDEX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onItemChildViewClickListener(int id, int position) {
    }
}
