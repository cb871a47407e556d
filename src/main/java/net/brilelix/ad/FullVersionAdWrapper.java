/*
 * Wraps a content view in a RelativeLayout with a self-made bottom banner that promotes the full
 * version instead of showing a network ad, and opens a store page when tapped. The content view
 * gets a bottom margin of ad_height and the banner is exactly ad_height tall, so the two fill the
 * screen without overlapping. Which title shows is chosen from the current time, and isAmazon
 * picks which store link the tap opens.
 */
package net.brilelix.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FullVersionAdWrapper extends AdGenericWrapper{

	public static final String[] titles = new String[]{"Full version available",
														"Tired of ads in Folder Organizer?",
														"Looking for hierarchical labels?",
														};
 	public View wrapView(View internalView, final Activity context, final boolean isAmazon) {
				
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		int adHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_height);
		layoutParams.bottomMargin = adHeight;
		internalView.setLayoutParams(layoutParams);
		layout.addView(internalView);
		LinearLayout fullVersionAd = new LinearLayout(context);
		fullVersionAd.setOrientation(LinearLayout.VERTICAL);
		fullVersionAd.setGravity(Gravity.CENTER_HORIZONTAL);
		fullVersionAd.setBackgroundColor(0xDD0BA4BA);
		// The clock value modulo the array length gives an index from 0 to 2, e.g. 1000 ms % 3 = 1
		// picks the second title.
		int adTitleIndex = (int)(System.currentTimeMillis() % titles.length);
		addText(context, fullVersionAd, titles[adTitleIndex], 18);
		addText(context, fullVersionAd, "Click here to download full version", 14);
		
		// The listener captures context and isAmazon, which is why both parameters are final.
		fullVersionAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				String link = getAppLink("com.talbeTro", isAmazon);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // Adds a flag so the store page is started in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
			}
		});
		// The banner's height equals the bottom margin given to the content view, so it fills
		// exactly the reserved strip.
		RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adHeight);
		adLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(fullVersionAd, adLayout);
  
		return layout;
	}
	
	/**
	 * Appends one wrapped-size line of text to the banner; sizes are in scaled pixels, so they
	 * follow the user's font scale.
	 */
	private static void addText(Activity context, LinearLayout adLayout, String text, int fontSize) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		adLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Returns the Amazon store URL when isAmazon is true, otherwise the Google Play URL, each with
	 * the package name appended as the query value.
	 */
	private static String getAppLink(String packageName, boolean isAmazon) {
	    String url;
	    if (isAmazon) {
	        url = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
	    } else{
	        url = "https://play.google.com/store/apps/details?id=" + packageName;
	    }
	    return url;
	}
}
