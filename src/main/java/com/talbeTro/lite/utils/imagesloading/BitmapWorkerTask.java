package com.talbeTro.lite.utils.imagesloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.talbeTro.R;
import com.talbeTro.lite.ItemTypeDrawable;

import java.lang.ref.WeakReference;

/**
 * A background task to load a bitmap and assign it to an image view
 */
class BitmapWorkerTask extends AsyncTask<ItemTypeDrawable.CursorData, Void, Bitmap> {

	// The image view.
    private final WeakReference<TextView> viewReference;

    // The item meta information (id and type)
    ItemTypeDrawable.CursorData data;
    
    // The image dimension we are aiming for
    private static int imageDimension = -1;

    /**
     * Constructs a new BitmapWorkerTask for the given view
     */
    public BitmapWorkerTask(TextView imageView) {
        // imageDimension is static and shared by all tasks; -1 means unset, so it is read from
        // resources once and later tasks reuse it.
        viewReference = new WeakReference<TextView>(imageView);
        if (imageDimension == -1) {
        	// init and use only once
            Resources res = imageView.getResources();
        	imageDimension = res.getDimensionPixelSize(R.dimen.shortcut_image_dimension_with_padding);
        }
    }
    
    @Override
    protected Bitmap doInBackground(ItemTypeDrawable.CursorData... params) {
        // Only the first parameter is used. It is stored so that cancelPotentialWork can check
        // which item this task is loading.
        data = params[0];
        // The view may be gone before the task runs: then there is nothing to load.
        final TextView view = viewReference.get();
        if (view == null) {
            return null;
        }
        return ItemTypeDrawable.getBitmap(view.getContext(), data);
    }

    /**
     * Once the bitmap is complete, sets it on the view if the view is still bound to this task
     */
    @Override
    protected void onPostExecute(Bitmap icon) {
    	// A cancelled task never draws. Clearing the icon skips the whole update below.
    	if (isCancelled()) {	icon = null;}
    	
        if (viewReference != null && icon != null) {
            final TextView imageView = viewReference.get();
            final BitmapWorkerTask bitmapWorkerTask =
                    ImageLoader.getBitmapWorkerTask(imageView);
            // A recycled view may already hold a newer task. Only the task still attached through
            // the view's AsyncDrawable may set the icon, so an older item's icon cannot overwrite
            // a newer one.
            if (this == bitmapWorkerTask && imageView != null) {
            	// Text views are reused, so the bounds are set explicitly
                BitmapDrawable drawable = new BitmapDrawable(imageView.getContext().getResources(), icon);
                // setCompoundDrawables draws with whatever bounds the drawable already has, so
                // they must be set before the call.
                drawable.setBounds(0, 0, imageDimension, imageDimension);
                imageView.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }
}
