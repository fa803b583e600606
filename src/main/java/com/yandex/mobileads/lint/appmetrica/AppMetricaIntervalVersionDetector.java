/*
 * Lint Gradle scanner that flags the AppMetrica dependency when its version lies outside an
 * allowed interval. The constructor builds an IntervalVersionChecker from the issue info (group,
 * artifact, min and max versions) and the shared Issue, then wraps it in a GradleVersionDetector.
 * Every DSL property assignment is forwarded to that detector.
 */
package com.yandex.mobileads.lint.appmetrica;

import com.android.annotations.NonNull;
import com.android.tools.lint.detector.api.Detector;
import com.android.tools.lint.detector.api.GradleContext;
import com.yandex.mobileads.lint.base.GradleVersionDetector;
import com.yandex.mobileads.lint.base.checker.IntervalVersionChecker;
import com.yandex.mobileads.lint.base.issue.IntervalVersionIssueInfo;

public class AppMetricaIntervalVersionDetector extends Detector implements Detector.GradleScanner {

    private final GradleVersionDetector mGradleVersionDetector;

    public AppMetricaIntervalVersionDetector() {
        // The Issue comes from the singleton provider, which caches it, so every detector instance
        // reports the same Issue object.
        final AppMetricaIntervalVersionIssueProvider appMetricaIntervalVersionIssueProvider =
                AppMetricaIntervalVersionIssueProvider.getInstance();
        final IntervalVersionIssueInfo intervalVersionIssueInfo =
                new AppMetricaIssueInfoProvider().getIssueInfo();
        final IntervalVersionChecker versionChecker = new IntervalVersionChecker(
                intervalVersionIssueInfo.getGroupId(),
                intervalVersionIssueInfo.getArtifactId(),
                intervalVersionIssueInfo.getMinVersion(),
                intervalVersionIssueInfo.getMaxVersion(),
                appMetricaIntervalVersionIssueProvider.getAppMetricaIssue());

        mGradleVersionDetector = new GradleVersionDetector(versionChecker);
    }

    @Override
    public void checkDslPropertyAssignment(final GradleContext context,
                                           @NonNull final String property,
                                           @NonNull final String value,
                                           @NonNull final String parent,
                                           @NonNull final String parentParent,
                                           @NonNull final Object valueCookie,
                                           @NonNull final Object statementCookie) {
        // Only the value, the enclosing block name and the value cookie are passed on; property,
        // parentParent and statementCookie are not used here.
        mGradleVersionDetector.checkDslPropertyAssignment(context, value, parent, valueCookie);
    }
}
