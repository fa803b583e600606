/*
 * Process-wide lazy holder for the AppMetrica lint Issue. getInstance uses double-checked locking
 * on a volatile field. getAppMetricaIssue builds the Issue once, so every caller gets the same
 * object.
 */
package com.yandex.mobileads.lint.appmetrica;

import com.android.tools.lint.detector.api.Issue;
import com.yandex.mobileads.lint.base.issue.IssueCreator;
import com.yandex.mobileads.lint.base.issue.IssueInfoProvider;

public final class AppMetricaIntervalVersionIssueProvider {

    private static final Object LOCK = new Object();
    private static volatile AppMetricaIntervalVersionIssueProvider sInstance;

    private final IssueCreator mIssueCreator;
    private Issue mIssue;

    private AppMetricaIntervalVersionIssueProvider() {
        mIssueCreator = new IssueCreator();
    }

    public static AppMetricaIntervalVersionIssueProvider getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppMetricaIntervalVersionIssueProvider();
                }
            }
        }

        return sInstance;
    }

    public Issue getAppMetricaIssue() {
        // Uses the same lock as getInstance; the null check and the assignment happen together, so
        // concurrent first calls create only one Issue.
        synchronized (LOCK) {
            if (mIssue == null) {
                final IssueInfoProvider issueInfoProvider = new AppMetricaIssueInfoProvider();
                mIssue = mIssueCreator.createIssue(issueInfoProvider);
            }
        }
        return mIssue;
    }
}
