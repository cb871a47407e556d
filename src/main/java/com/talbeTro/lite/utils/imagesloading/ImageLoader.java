package com.talbeTro.lite.utils.imagesloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.talbeTro.R;
import com.talbeTro.lite.ItemTypeDrawable;

/**
 * Loads item icons off the UI thread. The task working on a view is found through the
 * AsyncDrawable held in that view's top compound drawable.
 */
public class ImageLoader {

    /**
     * A shared placeholder bitmap, read from resources on first use and then reused for every
     * view.
     */
    private static Bitmap DEFAULT_ICON;
	
    /**
     * Loads the item's bitmap in the background, showing a default icon until it is ready.
     **/
    public static void loadBitmap(ItemTypeDrawable.CursorData data, TextView imageView) {
        // No new task is started when the same item is already loading into this view.
        if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final Resources res = imageView.getContext().getResources();
            if(DEFAULT_ICON == null)
			{
				DEFAULT_ICON = ((BitmapDrawable) res.getDrawable(R.drawable.globe)).getBitmap();
			}
            // The placeholder also carries the task, which links the view to it for later lookups.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(res, DEFAULT_ICON, task);
            // We still change the drawable here because the reused view might have already a background loading image assigned, which should be updated with this one.
            imageView.setCompoundDrawables(null, asyncDrawable, null, null);
            // The drawable is set before execute, so onPostExecute can find this task on the view.
            task.execute(data);
        }
    }
    
	/**
	 * ListView reuses its text views, so a task may already be attached to the view.
	 * Checks whether that task loads the same item; if not, it is cancelled.
	 */
	private static boolean cancelPotentialWork(ItemTypeDrawable.CursorData data, TextView imageView) {
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) {
	        // data is only written in doInBackground. A task that has not started yet is neither
	        // matched nor cancelled, and the new AsyncDrawable replaces it on the view.
	        final ItemTypeDrawable.CursorData bitmapData = bitmapWorkerTask.data;
	        if (bitmapData != null) {
	            // An item counts as the same only when both id and type match.
	            if (bitmapData.id == data.id && bitmapData.itemType == data.itemType) {
	                // The same work is already in progress
	                return false;
	            } else {
	                // Cancel previous task
	                bitmapWorkerTask.cancel(true);
	            }
	        }
	    }
	    // No task associated with the ImageView, its data is not yet set, or an existing task was
	    // cancelled
	    return true;
	}
	
	/**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     */
    static BitmapWorkerTask getBitmapWorkerTask(TextView imageView) {
        if (imageView != null) {
        	// we are only sure about drawable top
            final Drawable drawable = imageView.getCompoundDrawables()[1];
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

}
