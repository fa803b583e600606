/*
 * Builds the outdated-version lint message from the stored artifact id and a given version, e.g.
 * artifact lib and 2.1.0 give "lib version should be updated to 2.1.0".
 */
package com.yandex.mobileads.lint.base.checker;

import com.android.annotations.NonNull;

public class OutdatedVersionIssueMessageComposer {

    @NonNull
    private final String mArtifactId;

    public OutdatedVersionIssueMessageComposer(@NonNull final String artifactId) {
        mArtifactId = artifactId;
    }

    @NonNull
    public String getOutdatedVersionErrorMessage(@NonNull final String actualVersion) {
        return String.format("%s version should be updated to %s",
                mArtifactId, actualVersion);
    }
}
