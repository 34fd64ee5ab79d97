/*
 * Resolves which data-binding class to construct for an inflated layout. A static SparseIntArray
 * maps each of fourteen layout resource ids to a local constant from 1 to 14. getDataBinder
 * switches on that constant, checks that the root view's tag names the same layout with the suffix
 * "_0", and builds the matching binding class from the given component and view. getLayoutId works
 * in the opposite direction through LayoutIdMap, turning such a tag back into a resource id.
 * Layouts missing from the tables yield null or 0, and collectDependencies supplies the base
 * adapters mapper as one more mapper to consult.
 */
package com.fc.zhuanke;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.binding.WelcomeBindingImpl;
import com.fc.zhuanke.binding.MenuBindingImpl;
import com.fc.zhuanke.binding.TitleBindingImpl;
import com.fc.zhuanke.binding.UpdateDialogBindingImpl;
import com.fc.zhuanke.binding.RecyclerBindingImpl;
import com.fc.zhuanke.binding.ConfirmDialogBindingImpl;
import com.fc.zhuanke.binding.CheckDialogBindingImpl;
import com.fc.zhuanke.binding.DialogPicBinding;
import com.fc.zhuanke.binding.DialogPicCompactBinding;
import com.fc.zhuanke.binding.LargeTaskDialogBinding;
import com.fc.zhuanke.binding.PrivacyDialogBinding;
import com.fc.zhuanke.binding.WebPageBinding;
import com.fc.zhuanke.binding.NoNetworkBinding;
import com.fc.zhuanke.binding.NowLanRefreshBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can
   * only mean a layout that is not registered here.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;
  private static final int LAYOUT_ACTIVITYSELFWEB = 2;
  private static final int LAYOUT_ACTIVITYWEB = 3;
  private static final int LAYOUT_DIALOGAPPUPDATE = 4;
  private static final int LAYOUT_DIALOGBROWSERMENU = 5;
  private static final int LAYOUT_DIALOGBTNTWO = 6;
  private static final int LAYOUT_DIALOGCHECKBOXONEBTN = 7;
  private static final int LAYOUT_DIALOGINSTALLTIP = 8;
  private static final int LAYOUT_DIALOGNETWORKTIMEOUT = 9;
  private static final int LAYOUT_DIALOGONEBTNFINISHTASK = 10;
  private static final int LAYOUT_DIALOGPROTOCOLNEW = 11;
  private static final int LAYOUT_VIEWWEB = 12;
  private static final int LAYOUT_VIEWWEBLOADERROR = 13;
  private static final int LAYOUT_VIEWWEBLOADERRORH = 14;

  /**
   * Sized for the fourteen layouts registered below.
   */
  private static final android.util.SparseIntArray layoutIds = new android.util.SparseIntArray(14);

  static {
    layoutIds.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    layoutIds.put(R.layout.activity_selfweb, LAYOUT_ACTIVITYSELFWEB);
    layoutIds.put(R.layout.activity_web, LAYOUT_ACTIVITYWEB);
    layoutIds.put(R.layout.dialog_app_update, LAYOUT_DIALOGAPPUPDATE);
    layoutIds.put(R.layout.dialog_browser_menu, LAYOUT_DIALOGBROWSERMENU);
    layoutIds.put(R.layout.dialog_btn_two, LAYOUT_DIALOGBTNTWO);
    layoutIds.put(R.layout.dialog_checkbox_onebtn, LAYOUT_DIALOGCHECKBOXONEBTN);
    layoutIds.put(R.layout.dialog_install_tip, LAYOUT_DIALOGINSTALLTIP);
    layoutIds.put(R.layout.dialog_network_timeout, LAYOUT_DIALOGNETWORKTIMEOUT);
    layoutIds.put(R.layout.dialog_onebtn_finishtask, LAYOUT_DIALOGONEBTNFINISHTASK);
    layoutIds.put(R.layout.dialog_protocol_new, LAYOUT_DIALOGPROTOCOLNEW);
    layoutIds.put(R.layout.view_web, LAYOUT_VIEWWEB);
    layoutIds.put(R.layout.view_web_loaderror, LAYOUT_VIEWWEBLOADERROR);
    layoutIds.put(R.layout.view_web_loaderror_h, LAYOUT_VIEWWEBLOADERRORH);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The only dependency is the data binding library's base adapters mapper, and the list is
    // sized for that single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Translates the resource id into its local constant; an unknown resource id gives 0 and goes
    // straight to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every registered layout expects its root view to carry a tag, so a missing tag is an error
      // rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own layout's tag. For example, a view tagged
      // "layout/view_web_0" passed with the activity_main id throws IllegalArgumentException
      // instead of building the wrong binding.
      switch(localizedLayoutId) {
        // Binding class names do not follow the layout names, so the pairs in this switch are the
        // only link between each layout and its binding class.
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new WelcomeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELFWEB: {
          if ("layout/activity_selfweb_0".equals(tag)) {
            return new MenuBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_selfweb is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEB: {
          if ("layout/activity_web_0".equals(tag)) {
            return new TitleBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAPPUPDATE: {
          if ("layout/dialog_app_update_0".equals(tag)) {
            return new UpdateDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_app_update is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBROWSERMENU: {
          if ("layout/dialog_browser_menu_0".equals(tag)) {
            return new RecyclerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_browser_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBTNTWO: {
          if ("layout/dialog_btn_two_0".equals(tag)) {
            return new ConfirmDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_btn_two is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHECKBOXONEBTN: {
          if ("layout/dialog_checkbox_onebtn_0".equals(tag)) {
            return new CheckDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_checkbox_onebtn is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINSTALLTIP: {
          if ("layout/dialog_install_tip_0".equals(tag)) {
            return new DialogPicBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_install_tip is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGNETWORKTIMEOUT: {
          if ("layout/dialog_network_timeout_0".equals(tag)) {
            return new DialogPicCompactBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_network_timeout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGONEBTNFINISHTASK: {
          if ("layout/dialog_onebtn_finishtask_0".equals(tag)) {
            return new LargeTaskDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_onebtn_finishtask is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPROTOCOLNEW: {
          if ("layout/dialog_protocol_new_0".equals(tag)) {
            return new PrivacyDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_protocol_new is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWEB: {
          if ("layout/view_web_0".equals(tag)) {
            return new WebPageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_web is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWEBLOADERROR: {
          if ("layout/view_web_loaderror_0".equals(tag)) {
            return new NoNetworkBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_web_loaderror is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWEBLOADERRORH: {
          if ("layout/view_web_loaderror_h_0".equals(tag)) {
            return new NowLanRefreshBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_web_loaderror_h is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unregistered layout ids, because every case for a registered layout either
    // returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
        int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a registered layout, a null or empty view array yields null, and a first view without
      // a tag throws.
      if(views == null || views.length == 0) {
        return null;
      }
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No case builds a binding from several root views, so a registered layout whose first view
    // has a tag also ends here with null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unrecognized tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.tagToId.get(tag);
    // HashMap.get returns null for an unknown tag, and that null becomes 0 here instead of being
    // unboxed.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Keeping the table in a nested class means the JVM builds it only when getLayoutId first uses
   * it.
   */
  private static class LayoutIdMap {

    static final HashMap<String, Integer> tagToId;

    static {
      // Each key is "layout/" plus the layout name plus "_0", matching the strings checked in
      // getDataBinder.
      tagToId = new HashMap<String, Integer>(14);
      tagToId.put("layout/activity_main_0", R.layout.activity_main);
      tagToId.put("layout/activity_selfweb_0", R.layout.activity_selfweb);
      tagToId.put("layout/activity_web_0", R.layout.activity_web);
      tagToId.put("layout/dialog_app_update_0", R.layout.dialog_app_update);
      tagToId.put("layout/dialog_browser_menu_0", R.layout.dialog_browser_menu);
      tagToId.put("layout/dialog_btn_two_0", R.layout.dialog_btn_two);
      tagToId.put("layout/dialog_checkbox_onebtn_0", R.layout.dialog_checkbox_onebtn);
      tagToId.put("layout/dialog_install_tip_0", R.layout.dialog_install_tip);
      tagToId.put("layout/dialog_network_timeout_0", R.layout.dialog_network_timeout);
      tagToId.put("layout/dialog_onebtn_finishtask_0", R.layout.dialog_onebtn_finishtask);
      tagToId.put("layout/dialog_protocol_new_0", R.layout.dialog_protocol_new);
      tagToId.put("layout/view_web_0", R.layout.view_web);
      tagToId.put("layout/view_web_loaderror_0", R.layout.view_web_loaderror);
      tagToId.put("layout/view_web_loaderror_h_0", R.layout.view_web_loaderror_h);
    }
  }
}
