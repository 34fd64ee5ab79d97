/*
 * Receives the outcome of a runtime permission request: either all permissions were granted, or
 * the denied names are given with a flag that says whether the system will no longer prompt.
 */
package app.permission;

import java.util.List;

public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> notAllow, boolean neverAsk);
}
