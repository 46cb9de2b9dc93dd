/*
 * The host context comes from onAttach and the title views from onCreateView. Their getters return
 * null before those callbacks, and also when the layout lacks the ids. onViewCreated then hands
 * the finished view to the subclass hooks. loadData is a public empty hook that this class never
 * calls itself.
 */
package com.fentatec.animal.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.fentatec.animal.R;

/**
 * Base of the app's fragments: inflates the layout, finds the common title (layout_title) and runs
 * bindViews, initData, setupListeners, in that order.
 */
public abstract class BaseFragment extends Fragment {

    private Context mContext;
    private Activity mActivity;
    private View titleLayout;
    private TextView titleText;
    private ImageView rightButton;

    protected abstract int getLayoutId();

    protected void bindViews(View view) {
    }

    protected void initData() {
    }

    protected void setupListeners() {
    }

    public void loadData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast assumes the host is an Activity; any other context throws ClassCastException
        // here.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view two parents.
        View view = inflater.inflate(getLayoutId(), container, false);
        titleLayout = view.findViewById(R.id.rl_title);
        titleText = view.findViewById(R.id.tv_title);
        rightButton = view.findViewById(R.id.iv_title_right);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initData();
        setupListeners();
    }

    public Context getMContext() {
        return mContext;
    }

    public Activity getMActivity() {
        return mActivity;
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    /**
     * A null message is dropped without a toast.
     */
    public void showMessage(String msg) {
        if (msg != null) {
            ToastUtils.showShort(msg);
        }
    }
}
