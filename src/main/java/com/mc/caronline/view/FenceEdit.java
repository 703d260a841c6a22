/*
 * Overlay on a Baidu map for drawing a fence polygon. In edit mode each map click adds a draggable
 * corner button, and onDraw joins the corner centres into a closed outline. Corners live in two
 * index-aligned lists, buttons in mPoints and coordinates in mLatLngs, with matching undo stacks
 * for undo and restore. Whenever the map pans or zooms, every button is rebuilt from mLatLngs so
 * corners stay on their coordinates. setToolbar and setMapView must run before setFence or any map
 * event, because those paths use the buttons and mMapView; save and delete hand their work to a
 * dialog or background thread that reports back through mHandler.
 */
package com.mc.caronline.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.mc.caronline.R;
import com.mc.caronline.utils.datainterface;

import java.util.ArrayList;

public class FenceEdit extends AbsoluteLayout
{
    private final String TAG = "FenceEdit";
    /**
     * Blue, 5-pixel anti-aliased stroke used for every fence edge in onDraw.
     */
    private Paint mPaint;
    private Canvas mCanvas;
    private View mSelf;
   
    private MapView mMapView = null;
    private Context mContext = null; 
    
    /**
     * Corner buttons in drawing order, kept index-aligned with mLatLngs so a drag can update the
     * matching coordinate.
     */
    private ArrayList<ImageButton> mPoints = new ArrayList<ImageButton>();
    /**
     * Stacks of corners taken off by undo; restore pops from their ends, last removed first.
     */
    private ArrayList<ImageButton> mUndoPoints = new ArrayList<ImageButton>();
    private ArrayList<LatLng> mLatLngs = new ArrayList<LatLng>();
    private ArrayList<LatLng> mUndoLatLngs = new ArrayList<LatLng>();

    private ImageButton mBtnAdd;
    private ImageButton mBtnUndo;
    private ImageButton mBtnRestore;
    private ImageButton mBtnSave;
    private ImageButton mBtnDel;

    private ProgressDialog mpDialog;
    
    /**
     * While true, map clicks add corners; set by the add button and setFence, cleared by handler
     * message 7.
     */
    private boolean bEditMode;

    private String mImei = "";
    private String railName = "";
    private String railType= "";
    private String maxSpeed = "";
    
    private boolean mMoving = false;
    
    private final int MSG_SAVE_FINISHED = 1;
    private final int MSG_SAVE_CANCLE = 2;
    
    /**
     * Receives results from the save dialog and the delete thread, running handleMessage on the
     * thread that created the view.
     */
    private Handler mHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            switch(msg.what)
            {
                // Leaves edit mode and resets the toolbar so add and save are enabled while undo
                // and restore are not.
                case 7:
                    setEditMode(false);
                    mBtnAdd.setEnabled(true);
                    mBtnUndo.setEnabled(false);
                    mBtnRestore.setEnabled(false);
                    mBtnSave.setEnabled(true);
                    break;
                // Dismisses the delete spinner and removes every corner button and coordinate,
                // leaving an empty overlay.
                case 14:
                    mpDialog.dismiss();
                    if (mPoints.size() > 0)
                    {
                        for (int i = 0; i < mPoints.size(); i++)
                        {
                            removeView(mPoints.get(i));
                        }
                        mPoints.clear();
                        mLatLngs.clear();
                    }
                    invalidate();
                    break;
                // Dismisses the delete spinner but keeps all corners, showing a toast that the
                // delete failed.
                case 15:
                    mpDialog.dismiss();
                    Toast.makeText(mContext, "删除围栏失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    
    /**
     * Layout-inflation constructor: sets up the edge paint and makes the view focusable; the
     * toolbar and map come later through setToolbar and setMapView.
     */
    public FenceEdit(Context context,  AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.layout_fenceset, null);
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias (true);
        mPaint.setStrokeWidth (5f); // 5 pixels thick
        
        mCanvas = new Canvas();
        mSelf = this;
        mPoints.clear();
        mUndoPoints.clear();
        
        setFocusable(true); 
        setFocusableInTouchMode(true);  
        bEditMode = false;
    }



    /**
     * Stores the context and map without registering the map listeners, which only setMapView
     * does.
     */
    public FenceEdit(Context context,  MapView mapview)
    {
        super(context);
        mContext = context;
        mMapView = mapview;
        
    }
    
    public void setFence(String strpoint, String _railName, String _railType, String _maxSpeed)
    {
        setEditMode(true);
        mBtnAdd.setEnabled(false);
        mBtnUndo.setEnabled(true);
        mBtnRestore.setEnabled(true);
        mBtnSave.setEnabled(true);

        railName = _railName;
        railType = _railType;
        maxSpeed = _maxSpeed;
        
        // Old corner buttons are detached and both lists emptied before parsing, so the loaded
        // fence starts from nothing.
        if (mPoints.size() > 0)
        {
            for (int i = 0; i < mPoints.size(); i++)
            {
                removeView(mPoints.get(i));
            }
            mPoints.clear();
            mLatLngs.clear();
        }
        // A malformed pair throws and is swallowed, so corners parsed before it stay and the rest,
        // plus the invalidate, are skipped.
        try
        {
            String[] points = strpoint.split(",");
            for (int i = 0; i< points.length; i++)
            {
                String[] tmp = points[i].split("@");
                // The second field is latitude and the first longitude, since LatLng takes
                // latitude first.
                LatLng point = new LatLng(Double.valueOf(tmp[1]), Double.valueOf(tmp[0]));
                if (i == 0)
                {
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
                    mMapView.getMap().setMapStatus(mMapStatusUpdate);
                }
                addPointBtn(point);
            }
            invalidate();
        }catch(Exception ex){
            
        }
        
    }
    
    /**
     * Registers the click listener that adds corners in edit mode and the status listener that
     * repositions them on pan or zoom.
     */
    public void setMapView(MapView mapview)
    {
        mMapView = mapview;

        mMapView.getMap().setOnMapClickListener(mapClickListener);
        mMapView.getMap().setOnMapStatusChangeListener(mapStatusChangeListener);
    }
    
    /**
     * Draws a line between consecutive corner centres and, with three or more corners, a closing
     * line from the last back to the first; two corners give one segment, four give four.
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw");
        if (mPoints.size() > 1)
        {
            for (int i = 0; i < mPoints.size()-1; i++)
            {
                // Centre is left/top plus half the size, so lines meet the middle of each icon.
                float startx = (float)(mPoints.get(i).getLeft() + mPoints.get(i).getWidth()/2);
                float starty = (float)(mPoints.get(i).getTop() + mPoints.get(i).getHeight()/2);
                float endx = (float)(mPoints.get(i+1).getLeft() + mPoints.get(i+1).getWidth()/2);
                float endy = (float)(mPoints.get(i+1).getTop() + mPoints.get(i+1).getHeight()/2);
                
                canvas.drawLine(startx, starty, endx, endy, mPaint);
            }
            if (mPoints.size() > 2)
            {
                float startx = (float)(mPoints.get(mPoints.size()-1).getLeft() + mPoints.get(mPoints.size()-1).getWidth()/2);
                float starty = (float)(mPoints.get(mPoints.size()-1).getTop() + mPoints.get(mPoints.size()-1).getHeight()/2);
                float endx = (float)(mPoints.get(0).getLeft() + mPoints.get(0).getWidth()/2);
                float endy = (float)(mPoints.get(0).getTop() + mPoints.get(0).getHeight()/2);
                
                canvas.drawLine(startx, starty, endx, endy, mPaint);
            }
        }
    }
    

    /**
     * Stores the five toolbar buttons, enables only add and delete at first and wires each
     * button's click handler.
     */
    public void setToolbar(ImageButton btnadd, ImageButton btnundo, ImageButton btnrestore, ImageButton btnsave, ImageButton btndel)
    {
        mBtnAdd = btnadd;
        mBtnUndo = btnundo;
        mBtnRestore = btnrestore;
        mBtnSave = btnsave;
        mBtnDel = btndel;

        mBtnAdd.setEnabled(true);
        mBtnUndo.setEnabled(false);
        mBtnRestore.setEnabled(false);
        mBtnSave.setEnabled(false);
        mBtnDel.setEnabled(true);
        
        mBtnUndo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Undo moves the last corner's button and coordinate onto the undo stacks; with no
                // corners nothing happens.
                if (mPoints.size() != 0)
                {
                    removeView(mPoints.get(mPoints.size()-1));
                    mUndoPoints.add(mPoints.get(mPoints.size()-1));
                    mUndoLatLngs.add(mLatLngs.get(mLatLngs.size()-1));
                    mPoints.remove(mPoints.size()-1);
                    mLatLngs.remove(mLatLngs.size()-1);
                    invalidate();
                }
            }
        });
        
        mBtnRestore.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mUndoPoints.size() != 0)
                {
                    // The corner is drawn afresh from its stored coordinate, as the map may have
                    // moved since the undo.
                    removeView(mUndoPoints.get(mUndoPoints.size()-1));
                    drawPoint(mUndoLatLngs.get(mUndoLatLngs.size()-1));
                    mLatLngs.add(mUndoLatLngs.get(mUndoLatLngs.size()-1));
                    mUndoPoints.remove(mUndoPoints.get(mUndoPoints.size()-1));
                    mUndoLatLngs.remove(mUndoLatLngs.get(mUndoLatLngs.size()-1));
                    invalidate();
                }
            }
        });
        
        // Entering edit mode disables add and enables undo, restore and save.
        mBtnAdd.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setEditMode(true);
                mBtnAdd.setEnabled(false);
                mBtnUndo.setEnabled(true);
                mBtnRestore.setEnabled(true);
                mBtnSave.setEnabled(true);
            }
        });
        
        mBtnSave.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Fewer than three corners enclose no area, so a toast asks for more and nothing
                // is saved.
                if (mPoints.size() < 3)
                {
                    Toast.makeText(mContext, "设置围栏至少需要3个以上位置坐标，请重新设置！", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String     pstr = "";
                    Projection projection = mMapView.getMap().getProjection();
                    // Each corner is converted back to a coordinate from its button's top-left
                    // screen position and appended as "longitude@latitude,"; the trailing comma is
                    // then cut, so three corners give "a@b,c@d,e@f".
                    for (int i = 0; i < mPoints.size(); i++)
                    {
                        LatLng p = projection.fromScreenLocation(new Point(mPoints.get(i).getLeft(), mPoints.get(i).getTop()));
                        pstr += String.valueOf(p.longitude) + "@" + String.valueOf(p.latitude) + ",";
                    }
                    if (pstr.length() > 0)
                        pstr = pstr.substring(0, pstr.length()-1);
                    Log.d(TAG, pstr);


                    // The dialog gets mHandler so its outcome is posted back to the handler above.
                    Dialog dialog = new SaveFenceDialog(mContext, mImei, pstr, mHandler, railName, railType, maxSpeed);
                    dialog.setTitle("保存围栏");
                    dialog.show();
                }
            }
        });
        
        mBtnDel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(mContext)
                .setTitle("操作确认")
                .setMessage("确定删除当前车辆的围栏吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // After confirmation a non-cancelable spinner stays up until the handler's
                        // 14 or 15 branch dismisses it, while delFence runs off the main thread
                        // with mHandler to report back.
                        mpDialog = new ProgressDialog(mContext);
                        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mpDialog.setMessage(mContext.getString(R.string.string_deling));
                        mpDialog.setIndeterminate(false);
                        mpDialog.setCancelable(false);
                        mpDialog.show();
                        new Thread(new Runnable()
                        {
                            public void run() 
                            {
                                datainterface.delFence(mImei, railName, railType, mHandler);
                            }
                        }).start();                        
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                })
                .show();                
            }
        });
    }
    
    public void setImei(String _imei)
    {
        mImei = _imei;
    }

    public void setEditMode(boolean edit)
    {
        bEditMode = edit;
    }

    public boolean getEditMode()
    {
        return bEditMode;
    }
    
    /**
     * Declines every touch so the overlay never consumes one itself; corner buttons handle their
     * own touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)  
    {
        Log.d(TAG, "onTouch");
        return false;
    }

    /**
     * drawPoint appends the button to mPoints, then the coordinate goes into mLatLngs, so both
     * lists grow together.
     */
    private void addPointBtn(LatLng point)
    {
        drawPoint(point);
        
        mLatLngs.add(point);
    }

    /**
     * Creates a borderless corner icon at the screen position of point, attaches the drag listener
     * and appends it to mPoints only; callers add the coordinate to mLatLngs themselves or already
     * hold it there.
     */
    private void drawPoint(LatLng point)
    {
        ImageButton b = new ImageButton(mContext);
        b.setImageResource(R.drawable.drag_icon);
        b.setBackgroundResource(0);
    
        Projection projection = mMapView.getMap().getProjection();
        Point p = projection.toScreenLocation(point);
        Log.d(TAG, "x:"+String.valueOf(p.x)+",y:"+String.valueOf(p.y));
        addView(b);
        // Subtracting half the button size is meant to centre the icon on the point.
        int x = p.x - b.getWidth()/2;
        int y = p.y - b.getHeight()/2;
        LayoutParams margin = new LayoutParams(b.getLayoutParams());  
        margin.x = x;
        margin.y = y;
        b.setLayoutParams(margin);
        
        b.setOnTouchListener(pointTouchListener);
        
        mPoints.add(b);
    }
    
    /**
     * Drags a corner button by the finger's displacement from where it first landed and recomputes
     * that corner's coordinate in mLatLngs from the button's new top-left.
     */
    View.OnTouchListener pointTouchListener= new OnTouchListener()
    {
        float _x,_y = 0.0f;    
        float offsetx,offsety = 0.0f;
        
        @Override
        public boolean onTouch(View v, MotionEvent e) 
        {
            Log.d(TAG, "Button onTouch");
            
            switch(e.getAction()){
                case MotionEvent.ACTION_DOWN :
                    // Event coordinates are relative to the button, so this records the grab point
                    // inside it.
                    _x = e.getX();
                    _y = e.getY();
                    break;
                case MotionEvent.ACTION_UP :
                    break;
                case MotionEvent.ACTION_MOVE :
                    //get XY-offset
                    offsetx = e.getX() - _x;
                    offsety = e.getY() - _y;
                    //move the point button by the offset
                    int x = (int) (v.getLeft() + offsetx);
                    int y = (int) (v.getTop() + offsety);

                    LayoutParams  margin = new LayoutParams(v.getLayoutParams());
                    
                    margin.x = x;
                    margin.y = y;
                    v.setLayoutParams(margin);
                    invalidate();

                    // The button's slot in mPoints is the slot of its coordinate; a button not in
                    // the list leaves mLatLngs untouched.
                    int i = mPoints.indexOf(v);
                    
                    Point     newposition = new Point(x, y);
                    Projection projection = mMapView.getMap().getProjection();
                    LatLng newlatlng = projection.fromScreenLocation(newposition);
                    if (i != -1)
                    {
                        mLatLngs.set(i, newlatlng);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL :
                        break;
                }
            return false;
        }
    };

    /**
     * On every pan or zoom step all buttons are removed, mPoints emptied and each corner recreated
     * from mLatLngs at its new screen position.
     */
    BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener()
    {
        @Override
        public void onMapStatusChangeStart(MapStatus arg0){}
        @Override
        public void onMapStatusChangeFinish(MapStatus arg0){}
        @Override
        public void onMapStatusChange(MapStatus arg0)
        {
            for (int i =0 ; i < mPoints.size(); i++)
            {
                removeView(mPoints.get(i));
            }

            mPoints.clear();
            for (int i =0 ; i < mLatLngs.size(); i++)
            {
                drawPoint(mLatLngs.get(i));
            }
            invalidate();
        }
    };
    
    /**
     * Map taps add a corner at the tapped coordinate only in edit mode; POI taps return false.
     */
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener()
    {
        @Override
        public boolean onMapPoiClick(MapPoi arg0){return false;}

        @Override
        public void onMapClick(LatLng point)
        {   
            if (bEditMode)
            {
                addPointBtn(point);
                invalidate();
            }
        }
    };
    
    /**
     * Pairs a screen position with a corner button.
     */
    class MyPoint 
    {
        float x;
        float y;
        
        ImageButton button;
    }
}
