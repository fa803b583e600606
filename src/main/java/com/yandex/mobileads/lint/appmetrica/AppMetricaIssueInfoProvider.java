/*
 * Supplies the fixed description of the AppMetrica version check: issue id, mobmetricalib
 * coordinates and interval bounds, bound to AppMetricaIntervalVersionDetector.
 */
package com.yandex.mobileads.lint.appmetrica;

import com.yandex.mobileads.lint.base.issue.IntervalVersionIssueInfo;
import com.yandex.mobileads.lint.base.issue.IssueInfoProvider;

public class AppMetricaIssueInfoProvider implements IssueInfoProvider {

    private static final String ISSUE_ID = "AppMetricaSdkVersion";
    private static final String GROUP_ID = "com.yandex.android";
    private static final String ARTIFACT_ID = "mobmetricalib";
    /**
     * IntervalVersionChecker treats the lower bound as inclusive and the upper as exclusive, so
     * 5.9.3 passes while 6.0.0 is reported.
     */
    private static final String MIN_VERSION = "5.0.0";
    private static final String MAX_VERSION = "6.0.0";

    @Override
    public IntervalVersionIssueInfo getIssueInfo() {
        return new IntervalVersionIssueInfo(ISSUE_ID, GROUP_ID, ARTIFACT_ID, MIN_VERSION,
                MAX_VERSION, AppMetricaIntervalVersionDetector.class);
    }
}
