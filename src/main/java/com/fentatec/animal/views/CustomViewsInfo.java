package com.fentatec.animal.views;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

/** A guide page for XBanner: its text and its image resource. */
public class CustomViewsInfo implements BaseBannerInfo {
    private final String title;
    private final int imageRes;

    public CustomViewsInfo(String title, int imageRes) {
        this.title = title;
        this.imageRes = imageRes;
    }

    @Override
    public Integer getXBannerUrl() {
        return imageRes;
    }

    @Override
    public String getXBannerTitle() {
        return title;
    }
}
