/*
 * Owns the offline map manager and two pages: page 0 lists cities already downloaded or
 * downloading, and page 1 lists cities available for download. The single MKOfflineMap listener
 * forwards each state callback to whichever page fragments exist. The title tabs and the pager
 * each drive the other, so the selected tab follows both swipes and taps. The static instance,
 * getMKOfflineMap and setCurrentFragment let the fragments reach the shared manager and switch
 * pages; they are meaningful only between onCreate and onDestroy.
 */
package com.mc.caronline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.mc.caronline.R;
import com.mc.caronline.activity.fragment.OfflineMapCityListFragment;
import com.mc.caronline.activity.fragment.OfflineMapDowloadFragment;
import com.mc.caronline.view.OfflineMapTitleView;

/**
 * 离线地图：第 0 页为已下载，第 1 页为城市列表，标题栏的两个标签与翻页保持一致。
 */
public class OfflineMapActivity extends FragmentActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so callers must expect null once the activity is
	 * gone.
	 */
	public static OfflineMapActivity instance = null;
	private MKOfflineMap mOfflineMap;
	private OfflineMapTitleView mTitleView;
	private ViewPager mViewPager;
	private OfflineMapDowloadFragment mDownloadFragment;
	private OfflineMapCityListFragment mCityListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		instance = this;

		// 两个页面在创建时就要用到离线地图，所以先初始化
		mOfflineMap = new MKOfflineMap();
		mOfflineMap.init(new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type, int state) {
				// The pager creates fragments lazily, so either one may still be null when a state
				// callback arrives.
				if (mDownloadFragment != null) {
					mDownloadFragment.onGetOfflineMapState(type, state);
				}
				if (mCityListFragment != null) {
					mCityListFragment.onGetOfflineMapState(type, state);
				}
			}
		});

		mTitleView = (OfflineMapTitleView) findViewById(R.id.title_view);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 yields the city list; getCount limits positions to 0
				// and 1.
				if (position == 0) {
					mDownloadFragment = new OfflineMapDowloadFragment();
					return mDownloadFragment;
				}
				mCityListFragment = new OfflineMapCityListFragment();
				return mCityListFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTitleView.setCurrentItem(position);
			}
		});
		mTitleView.setOnSelectedChangeListener(new OfflineMapTitleView.OnSelectedChangeListener() {
			@Override
			public void onSelected(int position) {
				mViewPager.setCurrentItem(position);
			}
		});
	}

	public MKOfflineMap getMKOfflineMap() {
		return mOfflineMap;
	}

	public void setCurrentFragment(int index) {
		mViewPager.setCurrentItem(index);
	}

	@Override
	protected void onDestroy() {
		// Releases the offline map manager before the static reference is cleared, so fragments
		// can no longer reach a destroyed manager through instance.
		mOfflineMap.destroy();
		instance = null;
		super.onDestroy();
	}
}
