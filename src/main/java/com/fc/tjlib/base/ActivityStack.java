package com.fc.tjlib.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The open BaseActivity screens, oldest first; BaseActivity pushes in onCreate and pops in
 * onDestroy.
 */
public class ActivityStack {
    private static final List<BaseActivity> activities = new ArrayList<>();

    static void push(BaseActivity activity) {
        activities.add(activity);
    }

    static void pop(BaseActivity activity) {
        activities.remove(activity);
    }

    public static BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every screen above the top-most one whose simple class name is name; nothing
     * happens when no such screen is open.
     */
    public static void backTo(String name) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getSimpleName().equals(name)) {
                for (int j = activities.size() - 1; j > i; j--) {
                    activities.get(j).finish();
                }
                return;
            }
        }
    }

    public static void finishAll() {
        for (BaseActivity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
