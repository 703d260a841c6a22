/*
 * Lets the user remove SOS numbers of the device named by the imei extra. It uses the same fetch,
 * validation and submit flow as the add screen, but with a SOSNumberDeleteAdapter and no add
 * button. loadData reads the stored numbers, strips the trailing # and attaches the adapter, or
 * shows a placeholder row on failure. Submit checks each entry and sends the adapter's current
 * list as one SOSD request with the SOS,A prefix, so which rows remain depends on the adapter.
 * Both requests toggle the shared loading bar.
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
import com.mc.caronline.adapter.SOSNumberDeleteAdapter;
import com.mc.caronline.utils.SSConf;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SOSNumberDelete extends Activity {
	
	private ListView lv;
	private ProgressBar loading;
	private String mImei = "";
	/**
	 * Shared between loadData, which fills it, and the submit handler, which reads it back.
	 */
	private SOSNumberDeleteAdapter adapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_number_delete);
        mImei = getIntent().getStringExtra("imei");
        ((TextView)findViewById(R.id.header_title)).setText("SOS号码删除");
        loading = (ProgressBar) findViewById(R.id.loading);
        findViewById(R.id.header_btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SOSNumberDelete.this.finish();
			}
		});
        lv = (ListView) findViewById(R.id.lv);
        adapter = new SOSNumberDeleteAdapter(this, true);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<String> list = adapter.getNumberList();
				// Any entry that is empty or fails the 11-digit pattern aborts the whole submit,
				// with a toast naming it.
				for(String item : list) {
					if(TextUtils.isEmpty(item)) {
						Toast.makeText(SOSNumberDelete.this, "请输入手机号"+item, Toast.LENGTH_LONG).show();
						return;
					} else if(!item.matches("^1\\d{10}$")) {
						Toast.makeText(SOSNumberDelete.this, "不正确的手机号: "+item, Toast.LENGTH_LONG).show();
						return;
					}
				}
				// Same request shape as the add screen: each number is appended after SOS,A and
				// the list is closed with %23, the encoded #.
				String url = "http://"+ SSConf.getServer()+":"+SSConf.getPort()+"/getGps/setInstructServlet?type=SOSD&imei="+mImei+"&content=SOS,A";
				for(String item : adapter.getNumberList()) {
					url += ","+item;
				}
				url += "%23";
				System.out.println("sos add url: "+url);
				// From here on this local shadows the adapter field; the loop above read the
				// field.
				AsyncHttpClientAdapter adapter = new AsyncHttpClientAdapter();
				adapter.get(url, new JsonHttpResponseHandler(){
					
					public void onStart() {
						loading.setVisibility(View.VISIBLE);
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Toast.makeText(SOSNumberDelete.this, response.optString("msg"), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(SOSNumberDelete.this, "网络异常", Toast.LENGTH_LONG).show();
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
				// Stays empty if getString throws, so the adapter then receives an empty list.
				List<String> numberList = new ArrayList<String>();
				try {
					String contentStr = response.getString("content");
					String[] numbers = contentStr.split(",");
					// the first two fields are the command prefix, the numbers follow
					for(int i=2; i<numbers.length; i++) {
						String item = numbers[i];
						// A number ending in # loses only that last character, so 13100000000#
						// becomes 13100000000; fields without # are kept as they are.
						if(item.endsWith("#")) {
							numberList.add(item.substring(0, item.length()-1));
						} else {
							numberList.add(item);
						}
					}
					
					// Attached only after every field is parsed, so a failure leaves the
					// placeholder instead.
					lv.setAdapter(SOSNumberDelete.this.adapter);
				}catch(Exception e) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(SOSNumberDelete.this, R.layout.list_item_exception_info);
					adapter.add("没有SOS号码信息");
					lv.setAdapter(adapter);
				}
				SOSNumberDelete.this.adapter.setNumberList(numberList);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The number adapter is not attached on this path, and this screen has no button
				// that attaches it later.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(SOSNumberDelete.this, R.layout.list_item_exception_info);
				adapter.add("没有SOS号码信息");
				lv.setAdapter(adapter);
			}
			
			public void onFinish() {
				loading.setVisibility(View.GONE);
			};
			
		});
    }
    
}
