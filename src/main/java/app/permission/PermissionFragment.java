/*
 * A headless platform Fragment that makes one runtime permission request for an Activity and
 * reports the result to a PermissionCallback. newInstance stores the permission list and request
 * code 110 in the arguments. startRequest keeps the callback and attaches the fragment, and once
 * the activity is created the fragment asks the system for the permissions. The result handler
 * collects denied permissions, calls the callback, and then removes the fragment.
 */
package app.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class PermissionFragment extends Fragment {
    private PermissionCallback mCallback;
    private ArrayList<String> mPermissions;

    public static PermissionFragment newInstance(ArrayList<String> permissions) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle data = new Bundle();
        data.putInt("request_code", 110);
        data.putStringArrayList("request_permissions", permissions);
        fragment.setArguments(data);
        return fragment;
    }

    public void startRequest(Activity act, PermissionCallback listener) {
        mCallback = listener;

        FragmentTransaction transaction = act.getFragmentManager().beginTransaction();
        // commit is asynchronous, so the system prompt starts later, in onActivityCreated, not
        // here.
        transaction.add(this, act.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the arguments, which the framework restores with the fragment, rather than
        // from a field set at creation.
        mPermissions = getArguments().getStringArrayList("request_permissions");

        // requestPermissions exists only from SDK 23, so the request is made only there.
        if (mPermissions != null && mPermissions.size() != 0 && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(mPermissions.toArray(new String[mPermissions.size()]), getArguments().getInt("request_code"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mCallback != null && requestCode == 110) {
            // The platform delivers empty arrays when the request is cancelled; that case is
            // reported as every requested permission denied with neverAsk true.
            if (permissions.length > 0) {
                ArrayList<String> deniedPermissions = new ArrayList();

                int size = permissions.length;
                for (int i=0; i<size; i++) {
                    // grantResults is aligned by index with permissions.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                if (deniedPermissions.size() > 0) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Only the first denied permission decides neverAsk. If the system would
                        // still show a rationale for it, the user can be asked again (false);
                        // otherwise, for example after "don't ask again", the flag is true.
                        if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                            mCallback.onDenied(deniedPermissions, false);
                        } else {
                            mCallback.onDenied(deniedPermissions, true);
                        }
                    }
                } else {
                    mCallback.onGranted();
                }
            } else {
                mCallback.onDenied(mPermissions, true);
            }
        }

        // Also without a callback (lost when the activity was recreated); the fragment detaches
        // after a single result.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }
}
