/*
 * Runs a background poll that, once an hour while alarms are accepted, asks the server for the
 * account's alarms from the past hour and posts a notification for the first one returned. Sound
 * and vibration follow the user's settings in the "warn" preferences and a daily time window. The
 * polling thread is started from onCreate and stopped by interrupting it in onDestroy.
 */
package com.mc.caronline.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.mc.caronline.R;
import com.mc.caronline.activity.ExceptionInfoActivity;
import com.mc.caronline.utils.SSConf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetAlarmInfoService extends Service {
	
	/**
	 * Read by both the polling thread and showNoti, so it must be set before loadData starts the
	 * thread.
	 */
	SharedPreferences share;
	private Thread mThread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() { 
		super.onCreate();
		Log.i("GetAlarmInfoService", "onCreate");
		share = getSharedPreferences("warn", Context.MODE_PRIVATE);  
		loadData();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {  
		Log.i("GetAlarmInfoService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
 
	@Override
	public void onDestroy() { 
		// An interrupt during the hourly sleep makes the loop return, which ends the thread.
		mThread.interrupt();
		super.onDestroy();
		Log.i("GetAlarmInfoService", "onDestroy");
	}

	private void loadData(){
		mThread = new Thread(new Runnable() { 
			@Override
			public void run() {  
				while(true){ 
					try {
						// Checked on every cycle, so turning alerts off skips the request while
						// the loop keeps sleeping and rechecking.
						boolean accept = share.getBoolean("acceptornot", true);
						if(accept){ 
							SimpleDateFormat  formatter=new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    		// The window is the hour up to now, matching the sleep between cycles;
                    		// at 10:30:00 it queries 09:30:00 to 10:30:00.
                    		Date  startdate=new Date(System.currentTimeMillis()-(60*60*1000)); 
                    		Date  endDate=new Date(System.currentTimeMillis()); 
                   		 	
                   		 	String start = formatter.format(startdate);
                   		 	String end = formatter.format(endDate);
                   		 	
                   		 	// The space becomes + and each colon %3A, so 10:30:00 is sent as
                   		 	// 10%3A30%3A00.
                   		 	start=URLEncoder.encode(start, "UTF-8");
                   		 	end=URLEncoder.encode(end, "UTF-8");
                   		    
							String urlstr="http://"+SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getAlarmServlet?userName="+URLEncoder.encode(SSConf.getAccount(), "UTF-8")+"&alarmStartTime="+start+"&alarmEndTime="+end;
							URL url = new URL(urlstr);
							HttpURLConnection conn = (HttpURLConnection)url.openConnection();
							 conn.setRequestMethod("GET");    
					         conn.connect();    
					           
					         BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
					         StringBuffer sb = new StringBuffer();    
					         String line;    
					         while((line = reader.readLine()) != null){    
					             sb.append(line);    
					         }    
					           
					         String res = sb.toString(); 
					         Log.i("GetAlarmInfoService", res);
					         // A missing alarm array leaves array null and, like any network or
					         // JSON failure, the resulting exception is caught below and the cycle
					         // goes straight to the sleep.
					         JSONObject response= (JSONObject) new JSONTokener(res).nextValue(); 
					         JSONArray array = response.optJSONArray("alarm");
					         // Only the first alarm in the array is shown, however many the server
					         // returns.
					         if(array.length()>0){
					        	 JSONObject obj = array.getJSONObject(0);
					        	 showNoti(obj.getString("alarmName"),obj.getString("alarmDateTime"),obj.getString("address")); 
					         }
					         
					         reader.close();
					         conn.disconnect();
						 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// 60 × 60 × 1000 = 3,600,000 ms, one hour.
						Thread.sleep(1000*60*60); 
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		mThread.start(); 
	}
	
  

	/**
	 * Posts an alert whose ticker names the alarm, whose title shows its time and whose text shows
	 * its address; tapping it opens ExceptionInfoActivity.
	 */
	private void showNoti(String type,String time,String content){ 
		
		Intent intent = new Intent(this,ExceptionInfoActivity.class);
		PendingIntent pendingIntent2 = PendingIntent.getActivity( this, 0,
			    intent, 0);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(  
                android.content.Context.NOTIFICATION_SERVICE );  
                Notification.Builder builder = new Notification.Builder(this); 
                
                builder.setContentIntent(pendingIntent2) 
                .setSmallIcon(R.drawable.ic_launcher_2)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_2)) 
                .setTicker("您有"+type) 
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(time)  
        .setContentText(content);
        Notification notification = builder.build(); 
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		boolean voice = share.getBoolean("voice", true);
		boolean vibrate = share.getBoolean("vibrate", true);
		boolean wholeday = share.getBoolean("wholeday", true);
		String begintime = share.getString("begintime", "08:00");
		String endtime = share.getString("endtime", "22:00");
		 
		
		Date  now=new Date(System.currentTimeMillis()); 
		SimpleDateFormat  dmy=new  SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm");  
		try {
			// Begin and end are rebuilt from today's date plus the stored HH:mm times, so a begin
			// later than end gives a window that no time falls in.
			Date begin = sdf.parse(dmy.format(new Date())+" "+begintime);
			Date end = sdf.parse(dmy.format(new Date())+" "+endtime);  
			
			// With wholeday off, a time outside the window, such as 23:00 against the default
			// 08:00–22:00, leaves defaults unset and the alert is still posted, silently.
			if (wholeday || (now.after(begin) && now.before(end))) {
				if (voice){
					notification.defaults = android.app.Notification.DEFAULT_SOUND;
				}
				if (vibrate){
					notification.defaults = android.app.Notification.DEFAULT_VIBRATE;// 震动vibrate
				}
				// Each assignment replaces the last, so with both enabled the result is
				// DEFAULT_ALL and with one enabled only its own flag remains.
				if (voice && vibrate){
					notification.defaults = android.app.Notification.DEFAULT_ALL;
				}
			}
			 
           
		} catch (ParseException e) {
			// If a stored time fails to parse, defaults stay unset and the alert is still posted.
			e.printStackTrace();
		}
	
          
        // The fixed id 0 makes each new alarm replace the previous notification.
        notificationManager.notify(0,notification);  
	}
	
	
}
