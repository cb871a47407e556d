/*
 * Wraps a content view in a RelativeLayout with an AdMob banner pinned to its bottom center. The
 * content view gets a bottom margin equal to the ad_height dimension, so the banner sits in that
 * gap instead of covering content. The banner is kept in a field so that destroy can later detach
 * and release it.
 */
package net.brilelix.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdMobAdWrapper extends AdGenericWrapper {

	private AdView adView;
	
 	public View wrapView(View internalView, Activity context, boolean isAmazon) {
 		
 		MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000" + "\n");
		
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		// The margin reserves the strip the banner is drawn in; it has to match the ad_height the
		// banner is expected to fit.
		int adHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_height);
		layoutParams.bottomMargin = adHeight;
		internalView.setLayoutParams(layoutParams);
		layout.addView(internalView);
 		
 		 adView = new AdView(context);
 		 adView.setAdSize(AdSize.BANNER);
         adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

         // Initiate an Ad Request
         AdRequest adRequest = new AdRequest.Builder().build();

         // load adView with the ad request
         adView.loadAd(adRequest);
         // WRAP_CONTENT lets the banner keep the size set by AdSize.BANNER while the rules anchor
         // it at the bottom, horizontally centered.
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                 RelativeLayout.LayoutParams.WRAP_CONTENT);
         params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         params.addRule(RelativeLayout.CENTER_HORIZONTAL);
         adView.setLayoutParams(params);
         layout.addView(adView);
         
         return layout;
 	}
	
	/**
	 * Must only be called after wrapView, since adView is assigned there; the banner's parent is
	 * the RelativeLayout built in wrapView, and it is removed from that layout before being
	 * destroyed.
	 */
	public void destroy() {
		RelativeLayout parent = (RelativeLayout)adView.getParent();
		parent.removeView(adView);
		adView.destroy();
		
	}
}
