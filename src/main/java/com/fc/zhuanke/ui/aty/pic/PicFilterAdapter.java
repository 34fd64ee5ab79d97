/*
 * Binds each tagPicInfor to a square cell in a three-column grid for PicTaskFilterActivity.
 * convert sizes the cell and shows a loading drawable. It then asks ImageCache for the picture at
 * item.path with item.rotate, and swaps the placeholder for the bitmap only when the load
 * completes, so a failed load leaves the placeholder. Tapping a cell passes the holder's position
 * to activity.selectIndex.
 */
package com.fc.zhuanke.ui.aty.pic;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.config.LoginState;
import com.fc.zhuanke.model.tagPicInfor;

import app.common.lib.adapter.BaseMenuAdapter;
import app.common.lib.adapter.BaseViewHolder;
import sdk.common.core.image.ImageCache;
import sdk.common.core.image.listener.ImageLoadCallback;

public class PicFilterAdapter extends BaseMenuAdapter<tagPicInfor,BaseViewHolder> {
    private PicTaskFilterActivity activity;
    public PicFilterAdapter(PicTaskFilterActivity activity) {
        super(R.layout.picfilter_grid_item);
        this.activity=activity;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final tagPicInfor item, int position) {
        final ImageView pic = (ImageView) holder.getView(R.id.gridPic);
        int column=3;
        ViewGroup.LayoutParams lp = pic.getLayoutParams();
        // Cells are squares with a side of a third of (screenWidth - 36), the size loadImage
        // decodes the thumbnail to. Example: 1080 gives 348-pixel cells.
        int cellSize=(LoginState.screenWidth-36)/column;
        lp.height =cellSize;
        lp.width =cellSize;
        pic.setLayoutParams(lp);

        // Set before the load starts, so a reused view shows the placeholder rather than the
        // previous item's picture until the new bitmap arrives.
        pic.setImageResource(R.drawable.loading_def);

        ImageCache.loadImage(item.path,pic, cellSize, item.rotate, new ImageLoadCallback() {
            @Override
            public void onLoadFailed(final String uri, final View view, final String message) {
            }

            @Override
            public void onLoadComplete(String uri, View view, Bitmap bitmap) {
                pic.setImageBitmap(bitmap);
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the cell is tapped, not taken from the bind-time
                // parameter, so it reflects where the holder sits at that moment.
                activity.selectIndex(holder.getAdapterPosition());
            }
        });
    }
}
