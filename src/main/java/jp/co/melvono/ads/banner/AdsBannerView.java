/*
 * A view that listens for an in-app broadcast carrying ad HTML and shows it in a popup anchored on
 * a view. createIntent turns a string map into that broadcast. The receiver is registered while
 * the view is attached; it unpacks the extras and calls showWithData. That method posts to the
 * anchor's queue, replaces any current popup, inflates a centre or bottom layout and loads the
 * HTML into a WebView. It also wires close and tap handlers, shows the popup and reports the
 * display through AdsSdk. The popupWindow field is shared by these steps, and detaching
 * unregisters the receiver and dismisses the popup.
 */
package jp.co.melvono.ads.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import java.util.Map;

import jp.co.melvono.ads.AdsSdk;
import jp.co.melvono.ads.R;

public class AdsBannerView extends View {
    public static final float WIDTH = 320;
    public static final int ADS_TYPE_BOTTOM = 0;
    public static final int ADS_TYPE_CENTER = 1;
    public static final int ADS_TYPE_TOP = 2;

    /**
     * Serves as both the action set by createIntent and the receiver's filter, so the two always
     * match.
     */
    public static final String RECEIVED_MESSAGE = "jp.co.melvono.ads.RECEIVED_MESSAGE";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    public static final String KEY_ADS_ID = "ads_id";
    public PopupWindow popupWindow = null;
    /**
     * Runs for each matching broadcast while the view is attached.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra(AdsBannerView.KEY_CONTENT);
            int width = intent.getIntExtra(AdsBannerView.KEY_WIDTH, -1);
            int height = intent.getIntExtra(AdsBannerView.KEY_HEIGHT, -1);
            // A missing type arrives as -1, which inflates the bottom layout, but the popup is
            // never shown or marked displayed.
            int type = intent.getIntExtra(AdsBannerView.KEY_TYPE, -1);
            String url = intent.getStringExtra(AdsBannerView.KEY_URL);
            String ads_id = intent.getStringExtra(AdsBannerView.KEY_ADS_ID);
            showWithData(content, width, height, type, url, ads_id);
        }
    };

    /**
     * Width, height and type go through Integer.parseInt, so a missing or non-numeric value throws
     * NumberFormatException before any intent is returned. For example, type "1" selects the
     * centre layout. The string values are copied as they are and may be null.
     */
    public static Intent createIntent( Map<String,String> messageData){
        Intent intent = new Intent(AdsBannerView.RECEIVED_MESSAGE);
        intent.putExtra(AdsBannerView.KEY_CONTENT, messageData.get(AdsBannerView.KEY_CONTENT));
        intent.putExtra(AdsBannerView.KEY_WIDTH, Integer.parseInt(messageData.get(AdsBannerView.KEY_WIDTH)));
        intent.putExtra(AdsBannerView.KEY_HEIGHT, Integer.parseInt(messageData.get(AdsBannerView.KEY_HEIGHT)));
        intent.putExtra(AdsBannerView.KEY_TYPE, Integer.parseInt(messageData.get(AdsBannerView.KEY_TYPE)));
        intent.putExtra(AdsBannerView.KEY_URL, messageData.get(AdsBannerView.KEY_URL));
        intent.putExtra(AdsBannerView.KEY_ADS_ID, messageData.get(AdsBannerView.KEY_ADS_ID));
        return intent;
    }
    /** Banner View which you use to show advertise popup view. */
    public AdsBannerView(Context context) {
        super(context);
    }
    public AdsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AdsBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Popups are anchored on this view, and work is posted through it, unless another view is
     * assigned here.
     */
    public View anchorView = this;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter(RECEIVED_MESSAGE);

        Context context = this.getContext();
        if (context == null) {
            return ;
        }

        // Registered as not exported, so broadcasts from other apps do not reach the receiver.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDetachedFromWindow() {
        Context context = this.getContext();
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
        // A popup still on screen goes with the view, so its window and WebView are not leaked.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        super.onDetachedFromWindow();
    }

    public void showWithData(final String content, int width, int height, final int type, final String url, final String ads_id) {
        // Posting puts the work on the anchor's UI message queue, so the popup is built after the
        // receive call returns and on the thread that may touch views.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // Only one popup exists at a time, so an earlier one is dismissed and dropped
                // before the new one is built.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                final LayoutInflater inflater =
                        (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Without an inflater nothing is shown and no display is reported.
                if (inflater == null) {
                    return ;
                }

                /* Inflate the ads banner popup view. */
                View popupView = inflater.inflate(type == ADS_TYPE_CENTER ? R.layout.ads_banner_center : R.layout.ads_banner_bottom , null);

                /* Find all required views. */
                WebView webView = popupView.findViewById(R.id.webView);

                /* Register all event handlers. */
                ImageView closeButton = popupView.findViewById(R.id.ivClose);
                // Closing dismisses the popup first, then reports the removal of this ad id.
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        /* 消す */
                        AdsSdk.removeAds(getContext(), ads_id);
                    }
                });

                // Reacts only to the first touch (ACTION_DOWN) by reporting a click, closing the
                // popup and opening url in a viewer. Returning false leaves the event to the
                // WebView as well.
                webView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (view.getId() == R.id.webView &&
                                motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            /* 広告トリガー：クリック */
                            AdsSdk.clickAds(getContext(), ads_id);
                            popupWindow.dismiss();

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(intent);

                        }
                        return false;
                    }
                });

                /* Prepare ads popup window. */
                webView.getSettings().setJavaScriptEnabled(true);
                // With a null encoding the data is not read as base64, so content is taken as HTML
                // text.
                webView.loadData(content, "text/html; charset=UTF-8", null);

                // A centre banner fills the window in both directions, while a bottom banner is
                // full width but only as tall as its content.
                final int popupHeight = (type == ADS_TYPE_CENTER) ?
                        ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;

                // The popup is not focusable, so it does not take key focus from the window below.
                popupWindow = new PopupWindow(popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, false);

                /* Only bottom and center banners are shown, and only they are marked displayed. */
                switch (type) {
                    case ADS_TYPE_BOTTOM:
                        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                        break;
                    case ADS_TYPE_CENTER:
                        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        break;
                    // For any other type, including top and -1, the new popup is built and kept in
                    // the field but never shown, and the next call dismisses it.
                    default:
                        return;
                }

                /* 広告トリガー：表示 */
                AdsSdk.markDisplayedAds(getContext(), ads_id);
            }
        });
    }
}
