/*
 * Title bar for an offline-map screen with two tab buttons and a back button, with the view as its
 * own click handler. A tab tap gives the tapped button the pressed color and the other the default
 * color, then reports position 0 (downloaded) or 1 (city list) to the listener if one is set.
 * setCurrentItem repaints the same way without calling the listener, so code that switches pages
 * itself can sync the tabs without a feedback loop.
 */
package com.mc.caronline.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mc.caronline.R;

public class OfflineMapTitleView extends LinearLayout implements View.OnClickListener {
    private Button btn_download;
    private Button btn_city_list;

    private OnSelectedChangeListener mOnSelectedChangeListener;

    public OfflineMapTitleView(Context context, AttributeSet attributes) {
        super(context, attributes);

        View.inflate(context, R.layout.view_offline_map_title, this);

        btn_download = (Button) findViewById(R.id.btn_download);
        btn_city_list = (Button) findViewById(R.id.btn_city_list);

        btn_download.setOnClickListener(this);
        btn_city_list.setOnClickListener(this);

        // The back button is looked up only to attach the handler; no field keeps it.
        findViewById(R.id.header_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_download:// 已下载离线地图
                btn_download.setBackgroundResource(R.color.download_title_pressed);
                btn_city_list.setBackgroundResource(R.color.download_title_default);
                if (null != mOnSelectedChangeListener) {
                    mOnSelectedChangeListener.onSelected(0);
                }
                break;
            case R.id.btn_city_list: // 可下载离线地图
                btn_download.setBackgroundResource(R.color.download_title_default);
                btn_city_list.setBackgroundResource(R.color.download_title_pressed);
                if (null != mOnSelectedChangeListener) {
                    mOnSelectedChangeListener.onSelected(1);
                }
                break;
            case R.id.header_btn_back: // 返回
                // finish() is reached only when the view was inflated with an Activity context;
                // otherwise the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        mOnSelectedChangeListener = listener;
    }

    public interface OnSelectedChangeListener {
        void onSelected(int position);
    }

    /**
     * Any position other than 0, such as 1 or 5, highlights the city-list tab.
     */
    public void setCurrentItem(int position) {
        if (position == 0) {
            btn_download.setBackgroundResource(R.color.download_title_pressed);
            btn_city_list.setBackgroundResource(R.color.download_title_default);
        }else {
            btn_download.setBackgroundResource(R.color.download_title_default);
            btn_city_list.setBackgroundResource(R.color.download_title_pressed);
        }
    }
}
