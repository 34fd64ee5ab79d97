/*
 * A full-width toast whose view is inflated from a layout resource id, then filled according to
 * which of two known layouts it is, looked up by name through ResourceIds. The constructor keeps
 * the context that setContent inflates with. setContent sets the toast's view, so it has to run
 * before the toast is shown.
 */
package app.toast;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ResourceIds;

public class CustomToast extends Toast {
    
    protected Context context;
    
    public CustomToast(Context context) {
        super(context);
        this.context = context;
        this.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
    }
    
    public void setContent(String msg, int layoutResId, int imgResId) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                context).inflate(layoutResId, null, false);
        setView(layout);
        if(layout != null){
            // The layout id is compared with ids resolved by name. A layout matching neither known
            // name is still set as the view, but its text and icon are left untouched.
            if(layoutResId == ResourceIds.getInstance().getLayoutId("fc_view_toast")){
                TextView tv = layout.findViewById(ResourceIds.getInstance()
                        .getViewId("fc_toast_default_text"));
                // The message is parsed as HTML, so tags in msg are rendered as styled text rather
                // than shown literally.
                tv.setText(Html.fromHtml(msg));
            }else if(layoutResId == ResourceIds.getInstance().getLayoutId("fc_view_toast_pic")){
                TextView textView = layout
                        .findViewById(ResourceIds.getInstance().getViewId("fc_msg"));
                textView.setText(Html.fromHtml(msg));
                
                ImageView imgView = layout
                        .findViewById(ResourceIds.getInstance().getViewId("fc_icon"));
                // An imgResId of 0 means no icon. The icon is made INVISIBLE rather than GONE, so
                // it keeps its space in the layout.
                if(imgResId != 0){
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setBackgroundResource(imgResId);
                }else{
                    imgView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
