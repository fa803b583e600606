/*
 * Lazily builds one shared lint Issue for outdated mobile ads versions: a double-checked singleton
 * hands out the provider, which creates the Issue on first request from an outdated-version info
 * provider and returns that same Issue afterwards.
 */
package com.yandex.mobileads.lint.mobileads.outdated;

import com.android.tools.lint.detector.api.Issue;
import com.yandex.mobileads.lint.base.issue.IssueCreator;
import com.yandex.mobileads.lint.base.issue.IssueInfoProvider;

public final class MobileAdsOutdatedVersionIssueProvider {

    /**
     * Volatile so a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile MobileAdsOutdatedVersionIssueProvider sInstance;

    private static final Object LOCK = new Object();
    private final IssueCreator mIssueCreator = new IssueCreator();

    private Issue mIssue;

    private MobileAdsOutdatedVersionIssueProvider() {}

    public static MobileAdsOutdatedVersionIssueProvider getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                // Rechecked under the lock so two racing threads construct only one instance.
                if (sInstance == null) {
                    sInstance = new MobileAdsOutdatedVersionIssueProvider();
                }
            }
        }
        return sInstance;
    }

    public Issue getMobileAdsIssue() {
        synchronized (LOCK) {
            // Runs under the shared lock, so concurrent first calls create the Issue only once.
            if (mIssue == null) {
                final IssueInfoProvider issueInfoProvider = new MobileAdsOutdatedIssueInfoProvider();
                mIssue = mIssueCreator.createIssue(issueInfoProvider);
            }
        }
        return mIssue;
    }
}
