/*
 * Reports a lint issue when a Gradle dependency string names the configured group and artifact but
 * its version falls outside the half-open interval [min, max). Bounds are parsed once into
 * GradleVersion objects in the constructor. Each check parses the dependency, matches its
 * coordinates and compares versions. It then reports either the min or the max message from the
 * composer.
 */
package com.yandex.mobileads.lint.base.checker;

import com.android.annotations.NonNull;
import com.android.ide.common.repository.GradleCoordinate;
import com.android.ide.common.repository.GradleVersion;
import com.android.tools.lint.detector.api.GradleContext;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.Location;

public class IntervalVersionChecker implements VersionChecker {

    @NonNull
    private final DependencyParser mDependencyParser;
    @NonNull
    private final Issue mVersionIssue;
    @NonNull
    private final IntervalVersionIssueMessageComposer mMessageComposer;
    @NonNull
    private final DependencyMatcher mDependencyMatcher;
    @NonNull
    private final GradleVersion mMinVersion;
    @NonNull
    private final GradleVersion mMaxVersion;

    public IntervalVersionChecker(@NonNull final String groupId, @NonNull final String artifactId,
                                  @NonNull final String minVersion, @NonNull final String maxVersion,
                                  @NonNull final Issue versionIssue) {
        mDependencyMatcher = new DependencyMatcher(groupId, artifactId);
        // Parsed up front so each check only compares; the raw bound strings still go to the
        // message composer for the text.
        mMinVersion = GradleVersion.parse(minVersion);
        mMaxVersion = GradleVersion.parse(maxVersion);
        mVersionIssue = versionIssue;

        mMessageComposer = new IntervalVersionIssueMessageComposer(artifactId, minVersion,
                maxVersion);
        mDependencyParser = new DependencyParser();
    }

    @Override
    public void checkDependencyVersion(String dependency,
                                       @NonNull final GradleContext context,
                                       @NonNull final Object cookie) {
        // When the issue is disabled for this project, the dependency is not even parsed.
        if (context.isEnabled(mVersionIssue)) {
            final GradleCoordinate gradleDependency = mDependencyParser.parseDependency(dependency);
            // Strings the parser cannot turn into a coordinate are skipped without any report.
            if (gradleDependency == null) {
                return;
            }
            final GradleVersion gradleDependencyVersion = gradleDependency.getVersion();
            final boolean isDependencyMatched = mDependencyMatcher.matches(gradleDependency);

            if (isDependencyMatched) {
                final Location location = context.getLocation(cookie);
                // Only version text containing at least one digit is compared; a version with no
                // digits never triggers a report.
                if (gradleDependencyVersion.toString().matches(".*[0-9].*")) {
                    // A positive result means the used version is below min, e.g. 4.9.0 against
                    // 5.0.0 gives the min message.
                    if (mMinVersion.compareTo(gradleDependencyVersion) > 0) {
                        context.report(mVersionIssue, location,
                                mMessageComposer.getMinVersionErrorMessage());
                    } else if (mMaxVersion.compareTo(gradleDependencyVersion) <= 0) {
                        // Reached when the used version is at or above max, so 6.0.0 itself is
                        // reported while 5.9.9 is not.
                        context.report(mVersionIssue, location,
                                mMessageComposer.getMaxVersionErrorMessage());
                    }
                }
            }
        }
    }
}
