/*
 * Resolves layout, view and animation resource ids by name at runtime within the app's own
 * package. A single lazily created instance captures the AppContext context and package name on
 * first use, and every lookup goes through them.
 */
package app.util;

import android.content.Context;

import com.fc.tjlib.base.AppContext;

public class ResourceIds {
    
    private Context context;
    
    private static ResourceIds instance;
    
    private String packageName;
    
    private ResourceIds() {
        context = AppContext.getContext();
        packageName = context.getPackageName();
    }
    
    public static ResourceIds getInstance() {
        if(instance == null){
            instance = new ResourceIds();
        }
        return instance;
    }
    
    /**
     * xml布局文件id
     */
    public int getLayoutId(String name){
        // getIdentifier returns 0 when no resource of that name and type exists, so a missing name
        // gives 0 rather than an exception.
        return context.getResources().getIdentifier(name, "layout", packageName);
    }
    /**
     * 视图id
     */
    public int getViewId(String name){
        return context.getResources().getIdentifier(name, "id", packageName);
    }
    
    /**
     * 动画资源id
     */
    public int getAnimId(String name){
        return context.getResources().getIdentifier(name, "anim", packageName);
    }
}
