package jp.co.velrezo;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.views.view.ReactViewGroup;

import jp.co.melvono.ads.banner.AdsBannerView;

/**
 * A view that displays an ads banner.
 */
class ReactBannerView extends ReactViewGroup {

    /** The view that displays banner. */
    protected AdsBannerView bannerView;

    /**
     * Instantiates a new view.
     * @param context The application context.
     */
    public ReactBannerView(final Context context) {
        super(context);
        // The banner is built in the constructor, so it exists as soon as this group does.
        createAdView();
    }

    /**
     * Create the banner view and add it as subview.
     */
    private void createAdView() {
        Context context = getContext();
        bannerView = new AdsBannerView(context);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        bannerView.setLayoutParams(lp);
        // ARGB value: opaque, with red FF, green FF, blue AA.
        bannerView.setBackgroundColor(0xFFFFFFAA);

        // Adding it as a child is what attaches it to the window, which registers its broadcast
        // receiver and gives popups an anchor.
        addView(bannerView);
    }

}
