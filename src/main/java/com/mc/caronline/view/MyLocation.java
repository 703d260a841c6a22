/*
 * Compound control that inflates a bar of three image buttons and reports taps to one registered
 * ILocationObjectChange as int codes: CAR_LOCATION or MY_LOCATION from the two location buttons,
 * and MAP_MODE_SATELLITE or MAP_MODE_2d in turn from the mode button. The location buttons also
 * store the choice in location and swap their backgrounds so the chosen one shows its highlighted
 * drawable. setLocationObjectChange has to be called before the user taps a location button.
 */
package com.mc.caronline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mc.caronline.R;

public class MyLocation extends LinearLayout{
	private ImageButton mBtnCar,mBtnMy,mMode;
	private Context mContext;
	/**
	 * One callback parameter carries all four codes, so the listener tells location events (0, 1)
	 * from map-mode events (2, 3) by value.
	 */
	public final static int CAR_LOCATION = 0;
	public final static int MY_LOCATION = 1;
	public final static int MAP_MODE_2d = 2;
	public final static int MAP_MODE_SATELLITE = 3;
	/**
	 * Holds only the last location choice, starting at CAR_LOCATION; mode taps leave it unchanged.
	 */
	private int location = CAR_LOCATION;
	private boolean mode_2d;
	ILocationObjectChange iMyObject = null;
	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * Inflates nothing and leaves the button fields null, so the buttons exist only when the view
	 * is built through the attribute constructor, as from XML.
	 */
	public MyLocation(Context context) {
		super(context);
		mContext = context;
	}
	
	public MyLocation(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_location, this);
		mBtnCar = (ImageButton)findViewById(R.id.btn_car);
		mBtnMy = (ImageButton)findViewById(R.id.btn_my);
		mMode= (ImageButton)findViewById(R.id.btn_mode);
		
		mBtnCar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLocation(CAR_LOCATION);
				mBtnCar.setBackgroundResource(R.drawable.btn_car_location);
				mBtnMy.setBackgroundResource(R.drawable.btn_my_location_b);
				iMyObject.onLocationObjectChange(CAR_LOCATION);
			}
		});
		
		mBtnMy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLocation(MY_LOCATION);
				mBtnCar.setBackgroundResource(R.drawable.btn_car_location_b);
				mBtnMy.setBackgroundResource(R.drawable.btn_my_location);
				iMyObject.onLocationObjectChange(MY_LOCATION);
			}
		});
		mMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(iMyObject!=null){
					// mode_2d starts false, so the first tap reports MAP_MODE_SATELLITE. The flag flips
					// only after reporting and updating the icon.
					iMyObject.onLocationObjectChange(mode_2d?MAP_MODE_2d:MAP_MODE_SATELLITE);
					mMode.setBackgroundResource(mode_2d?R.drawable.btn_satellite_b:R.drawable.btn_satellite);
					mode_2d=!mode_2d;
				}
			}
		});
	}
	public interface ILocationObjectChange{
		public void onLocationObjectChange(int location);
	}
	public void setLocationObjectChange(ILocationObjectChange _iMyObj) {
		iMyObject=_iMyObj;
	}

}
