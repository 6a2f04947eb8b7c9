// Stand-in for the Amazon device metrics client's click-stream UsageInfo (a device service library, served by no
// registry): one page view (page type, hit type, team, site variant and the optional page action).
package com.amazon.client.metrics.clickstream;

public class UsageInfo {
    private final String mPageType;
    private final String mHitType;
    private final String mTeamName;
    private final String mSiteVariant;
    private String mPageAction;

    public UsageInfo(String pageType, String hitType, String teamName, String siteVariant) {
        mPageType = pageType;
        mHitType = hitType;
        mTeamName = teamName;
        mSiteVariant = siteVariant;
    }

    public void setPageAction(String pageAction) {
        mPageAction = pageAction;
    }
}
