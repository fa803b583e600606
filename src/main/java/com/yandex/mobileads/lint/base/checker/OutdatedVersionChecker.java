/*
 * Reports a lint issue when a Gradle dependency matching the configured group and artifact uses a
 * version that MobileAdsVersionOutdatedValidator judges older than the actual version. The actual
 * version is fetched once from the ActualVersionProvider in the constructor. Each check parses the
 * dependency string, matches coordinates and validates the version. It then reports a message
 * naming the actual version.
 */
package com.yandex.mobileads.lint.base.checker;

import com.android.annotations.NonNull;
import com.android.annotations.Nullable;
import com.android.ide.common.repository.GradleCoordinate;
import com.android.ide.common.repository.GradleVersion;
import com.android.tools.lint.detector.api.GradleContext;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.Location;
import com.yandex.mobileads.lint.base.version.ActualVersionProvider;

public class OutdatedVersionChecker implements VersionChecker {

    @NonNull
    private final DependencyParser mDependencyParser;
    @NonNull
    private final Issue mVersionIssue;
    @NonNull
    private final OutdatedVersionIssueMessageComposer mMessageComposer;
    @NonNull
    private final MobileAdsVersionOutdatedValidator mVersionOutdatedValidator;
    @NonNull
    private final DependencyMatcher mDependencyMatcher;
    @Nullable
    private final GradleVersion mActualVersion;

    public OutdatedVersionChecker(@NonNull final String groupId, @NonNull final String artifactId,
                                  @NonNull final ActualVersionProvider actualVersionProvider,
                                  @NonNull final Issue versionIssue) {
        mVersionIssue = versionIssue;
        mDependencyMatcher = new DependencyMatcher(groupId, artifactId);
        // Looked up once per checker instance, so later checks reuse it without calling the
        // provider again; it may be null.
        mActualVersion = actualVersionProvider.getActualVersion(groupId, artifactId);
        mMessageComposer = new OutdatedVersionIssueMessageComposer(artifactId);
        mDependencyParser = new DependencyParser();
        mVersionOutdatedValidator = new MobileAdsVersionOutdatedValidator();
    }

    @Override
    public void checkDependencyVersion(final String dependency,
                                       @NonNull final GradleContext context,
                                       @Nullable final Object cookie) {
        // Without an actual version there is nothing to compare against, so the check ends before
        // any parsing.
        if (context.isEnabled(mVersionIssue) && mActualVersion != null) {
            final GradleCoordinate gradleDependency = mDependencyParser.parseDependency(dependency);
            if (gradleDependency != null) {
                final boolean isDependenciesMatched = mDependencyMatcher.matches(gradleDependency);
                // The && short-circuits, so the validator only sees versions of the matched
                // artifact.
                final boolean isUsedVersionOutdated = isDependenciesMatched
                        && mVersionOutdatedValidator.isVersionOutdated(
                        gradleDependency.getVersion(), mActualVersion);

                if (isDependenciesMatched && isUsedVersionOutdated) {
                    final Location location = context.getLocation(cookie);
                    // The message carries the actual version's text, e.g. artifact mobileads and
                    // actual 5.3.0 give "mobileads version should be updated to 5.3.0".
                    final String errorMessage = mMessageComposer.getOutdatedVersionErrorMessage(
                            mActualVersion.toString());
                    context.report(mVersionIssue, location, errorMessage);
                }
            }
        }
    }
}
