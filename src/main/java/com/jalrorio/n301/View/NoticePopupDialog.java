/*
 * Shows a popup whose image Glide loads from a URL and whose three controls each end by dismissing
 * it. Tapping the image opens the link in whichever app handles it. The plain close button leaves
 * stored state alone. The third button first records the current time through PanUtil. Both URLs
 * are kept from the constructor until onCreate builds the view, and neither is checked.
 */
package com.jalrorio.n301.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalrorio.n301.R;
import com.jalrorio.n301.Util.PanUtil;

/**
 * The daily cross-promotion popup. Tapping the image opens the link; "오늘 하루 보지 않기" stores
 * the close time that MainActivity.crossPopupCheck compares with today.
 */
public class NoticePopupDialog extends Dialog {
    private String imageURL;
    private String linkURL;

    public NoticePopupDialog(Context context, String imageURL, String linkURL) {
        super(context);
        this.imageURL = imageURL;
        this.linkURL = linkURL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice_popup);

        ImageView imageView = findViewById(R.id.popup_image);
        // Glide loads into the ImageView asynchronously, so the popup can be on screen before the
        // picture arrives.
        Glide.with(getContext()).load(imageURL).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the parsed link to whichever app handles its scheme, and the
                // popup is dismissed right after starting it.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL)));
                dismiss();
            }
        });

        findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.popup_close_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only path that records a time. Closing with the plain button or the
                // image leaves the stored close time as it was, so the popup can return.
                PanUtil.setNoticePopupCloseTime(getContext(), System.currentTimeMillis());
                dismiss();
            }
        });
    }
}
