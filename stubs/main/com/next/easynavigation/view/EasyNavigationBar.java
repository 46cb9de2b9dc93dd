// Stand-in for EasyNavigation (not served by the registry): only the members this app calls.
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** A fragment ViewPager above a row of tabs (icon, title, hint dot); a tab click or a swipe selects a page. */
public class EasyNavigationBar extends LinearLayout {
    private final ViewPager viewPager;
    private final LinearLayout navigationLayout;
    private final List<ImageView> imageViewList = new ArrayList<>();
    private final List<TextView> textViewList = new ArrayList<>();
    private final List<View> hintPointList = new ArrayList<>();
    private String[] titleItems = new String[0];
    private int[] normalIconItems;
    private int[] selectIconItems;
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private float iconSize = 20;
    private int tabTextSize = 12;
    private int normalTextColor = Color.GRAY;
    private int selectTextColor = Color.BLACK;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    private int msgPointColor = Color.RED;
    private int hintPointLeft;
    private int hintPointTop;
    private float hintPointSize = 6;
    private boolean canScroll;

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return canScroll && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return canScroll && super.onTouchEvent(ev);
            }
        };
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        navigationLayout = new LinearLayout(context);
        navigationLayout.setBackgroundColor(Color.WHITE);
        addView(navigationLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void build() {
        navigationLayout.removeAllViews();
        imageViewList.clear();
        textViewList.clear();
        hintPointList.clear();
        for (int i = 0; i < titleItems.length; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            tab.setPadding(0, dp(6), 0, dp(4));
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(scaleType);
            column.addView(icon, new LayoutParams(dp(iconSize), dp(iconSize)));
            TextView title = new TextView(getContext());
            title.setText(titleItems[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
            column.addView(title);
            tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            View hintPoint = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(msgPointColor);
            hintPoint.setBackground(dot);
            hintPoint.setTranslationX(dp(iconSize) / 2f + dp(hintPointSize) / 2f + Math.max(0, dp(hintPointLeft)));
            hintPoint.setTranslationY(Math.max(0, dp(hintPointTop)));
            hintPoint.setVisibility(GONE);
            tab.addView(hintPoint, new FrameLayout.LayoutParams(dp(hintPointSize), dp(hintPointSize), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position, false));
            navigationLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            imageViewList.add(icon);
            textViewList.add(title);
            hintPointList.add(hintPoint);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTabUI(position);
            }
        });
        selectTabUI(viewPager.getCurrentItem());
    }

    private void selectTabUI(int position) {
        for (int i = 0; i < imageViewList.size(); i++) {
            boolean selected = i == position;
            int[] icons = selected ? selectIconItems : normalIconItems;
            if (icons != null && i < icons.length) imageViewList.get(i).setImageResource(icons[i]);
            textViewList.get(i).setTextColor(selected ? selectTextColor : normalTextColor);
        }
    }

    public void setHintPoint(int position, boolean isShow) {
        if (position < hintPointList.size()) hintPointList.get(position).setVisibility(isShow ? VISIBLE : GONE);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /** Only the normal mode is drawn (no centre button): mode, centerNormalTextColor, centerSelectTextColor and centerAlignBottom are no-ops. */
    public EasyNavigationBar mode(int mode) {
        return this;
    }

    public EasyNavigationBar iconSize(float iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public EasyNavigationBar tabTextSize(int tabTextSize) {
        this.tabTextSize = tabTextSize;
        return this;
    }

    public EasyNavigationBar normalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        return this;
    }

    public EasyNavigationBar selectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        return this;
    }

    public EasyNavigationBar scaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public EasyNavigationBar centerNormalTextColor(int centerNormalTextColor) {
        return this;
    }

    public EasyNavigationBar centerSelectTextColor(int centerSelectTextColor) {
        return this;
    }

    public EasyNavigationBar setMsgPointColor(int msgPointColor) {
        this.msgPointColor = msgPointColor;
        return this;
    }

    public EasyNavigationBar hintPointLeft(int hintPointLeft) {
        this.hintPointLeft = hintPointLeft;
        return this;
    }

    public EasyNavigationBar hintPointTop(int hintPointTop) {
        this.hintPointTop = hintPointTop;
        return this;
    }

    public EasyNavigationBar hintPointSize(float hintPointSize) {
        this.hintPointSize = hintPointSize;
        return this;
    }

    public EasyNavigationBar canScroll(boolean canScroll) {
        this.canScroll = canScroll;
        return this;
    }

    public EasyNavigationBar centerAlignBottom(boolean centerAlignBottom) {
        return this;
    }
}
