// Stand-in for XBanner (not served by the registry): only the members this app calls.
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
