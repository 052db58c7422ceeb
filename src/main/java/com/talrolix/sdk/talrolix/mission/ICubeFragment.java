/*
 * Single callback through which the rating dialog closes another dialog.
 */
package com.talrolix.sdk.talrolix.mission;

public interface ICubeFragment {
    void dismissDiaglog();
}
