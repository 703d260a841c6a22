/*
 * Shows and edits the SOS phone numbers of one device, which is identified by the imei extra of
 * the starting Intent. onCreate wires the buttons and then calls loadData. loadData fetches the
 * stored numbers from the SSConf server, parses them into the shared SOSNumberAdapter and attaches
 * it, or shows a one-row placeholder if the fetch or the parse fails. The add button attaches that
 * adapter on demand and appends a row. The submit button validates every entry and sends the whole
 * list back as one SOSD instruction. Both requests show the loading bar from onStart to onFinish.
 */
package com.mc.caronline.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bocsoft.ofa.httpclient.JsonHttpResponseHandler;
import com.bocsoft.ofa.httpclient.expand.AsyncHttpClientAdapter;
import com.mc.caronline.R;
import com.mc.caronline.adapter.SOSNumberAdapter;
import com.mc.caronline.utils.SSConf;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SOSNumberAdd extends Activity {
	
	private ListView lv;
	private ProgressBar loading;
	private String mImei = "";
	/**
	 * Created once in onCreate and reused: loadData fills it, the add button grows it and submit
	 * reads it, so all three see the same list.
	 */
	private SOSNumberAdapter adapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_number_add);
        mImei = getIntent().getStringExtra("imei");
        ((TextView)findViewById(R.id.header_title)).setText("SOS号码添加");
        loading = (ProgressBar) findViewById(R.id.loading);
        findViewById(R.id.header_btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SOSNumberAdd.this.finish();
			}
		});
        lv = (ListView) findViewById(R.id.lv);
        adapter = new SOSNumberAdapter(this, false);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a failed load the ListView holds the placeholder ArrayAdapter instead, so
				// this swaps the number adapter in before the first row is added and leaves it
				// alone on later clicks.
				if (lv.getAdapter() != adapter) lv.setAdapter(adapter);
				adapter.addItem();
			}
		});
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<String> list = adapter.getNumberList();
				// Stops at the first bad entry, so only one toast shows. The pattern needs exactly
				// 11 digits starting with 1: 13000000000 passes, while 1300000000 (10 digits) or
				// an empty row is rejected.
				for(String item : list) {
					if(TextUtils.isEmpty(item)) {
						Toast.makeText(SOSNumberAdd.this, "请输入手机号"+item, Toast.LENGTH_LONG).show();
						return;
					} else if(!item.matches("^1\\d{10}$")) {
						Toast.makeText(SOSNumberAdd.this, "不正确的手机号: "+item, Toast.LENGTH_LONG).show();
						return;
					}
				}
				// With numbers 13000000000 and 13100000000 the final URL ends
				// content=SOS,A,13000000000,13100000000%23, where %23 is the URL-encoded #. An
				// empty list passes validation and sends content=SOS,A%23.
				String url = "http://"+ SSConf.getServer()+":"+SSConf.getPort()+"/getGps/setInstructServlet?type=SOSD&imei="+mImei+"&content=SOS,A";
				for(String item : adapter.getNumberList()) {
					url += ","+item;
				}
				url += "%23";
				System.out.println("sos add url: "+url);
				// This local shadows the adapter field from here on; the loop above still read the
				// field.
				AsyncHttpClientAdapter adapter = new AsyncHttpClientAdapter();
				adapter.get(url, new JsonHttpResponseHandler(){
					
					public void onStart() {
						loading.setVisibility(View.VISIBLE);
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Toast.makeText(SOSNumberAdd.this, response.optString("msg"), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(SOSNumberAdd.this, "网络异常", Toast.LENGTH_LONG).show();
					}
					
					public void onFinish() {
						loading.setVisibility(View.GONE);
					};
				});
				
			}
		});
        loadData();
    }
    
    private void loadData() {
    	String url = "http://"+ SSConf.getServer()+":"+SSConf.getPort()+"/getGps/getInstructServlet?method=getIsContent&keyCode=SOSA&type=HQ&imei=" + mImei;
		AsyncHttpClientAdapter adapter = new AsyncHttpClientAdapter();
		adapter.get(url, new JsonHttpResponseHandler(){
			
			public void onStart() {
				loading.setVisibility(View.VISIBLE);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				List<String> numberList = new ArrayList<String>();
				try {
					String contentStr = response.getString("content");
					// For content x,y,13000000000,13100000000# the split yields four fields, and
					// the loop below keeps the last two with the trailing # removed from the final
					// one.
					String[] numbers = contentStr.split(",");
					// the first two fields are the command prefix, the numbers follow
					for(int i=2; i<numbers.length; i++) {
						String item = numbers[i];
						if(item.endsWith("#")) {
							numberList.add(item.substring(0, item.length()-1));
						} else {
							numberList.add(item);
						}
					}
					lv.setAdapter(SOSNumberAdd.this.adapter);
				}catch(Exception e) {
					// Reached when content is missing, because getString then throws; the list
					// shows a single placeholder row instead of numbers.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(SOSNumberAdd.this, R.layout.list_item_exception_info);
					adapter.add("没有SOS号码信息");
					lv.setAdapter(adapter);
				}
				// This runs on both paths. After a parse failure the adapter receives an empty
				// list and is attached by the first 添加.
				SOSNumberAdd.this.adapter.setNumberList(numberList);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On a failed request the number adapter is neither filled nor attached here; the
				// add button attaches it later.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(SOSNumberAdd.this, R.layout.list_item_exception_info);
				adapter.add("没有SOS号码信息");
				lv.setAdapter(adapter);
			}
			
			public void onFinish() {
				loading.setVisibility(View.GONE);
			};
			
		});
    }
    
}
