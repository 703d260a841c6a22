/*
 * Preference that renders the shared header layout and forwards clicks on its back button to a
 * listener supplied by the owner.
 */
package com.mc.caronline.app;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageButton;

import com.mc.caronline.R;

public class PreferenceHead extends Preference {

    private View.OnClickListener onBackButtonClickListener;

    public PreferenceHead(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_header);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        ImageButton btBack = (ImageButton) view.findViewById(R.id.header_btn_back);
        btBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after the view is
                // bound; with none set the click does nothing.
                if (onBackButtonClickListener != null) {
                    onBackButtonClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnBackButtonClickListener(View.OnClickListener onClickListener) {
        this.onBackButtonClickListener = onClickListener;
    }
}
