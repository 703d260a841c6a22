/*
 * Backs a list of feedback messages with one row per FeedbackDetail, showing each message in
 * either the server block or the customer block depending on its answer type. Rows are recycled
 * through a ViewHolder kept in the view's tag, and dataChange swaps in a new list and redraws.
 */
package com.mc.caronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.caronline.R;
import com.mc.caronline.utils.FeedbackDetail;

import java.util.List;

public class FeedbackDetailAdapter extends BaseAdapter {

	private List<FeedbackDetail> list;
	private Context context;
	private LayoutInflater inflater;

	public FeedbackDetailAdapter(List<FeedbackDetail> _list, Context _context) {
		list = _list;
		context = _context;
		inflater = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public FeedbackDetail getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids only stay tied to an item while the list is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row looks up its views; a recycled row reuses the holder stored
		// in its tag and skips the findViewById calls.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_feedback_detail_item,
					null);
			holder.ll_server = (LinearLayout) convertView.findViewById(R.id.ll_server);
			holder.tv_server = (TextView) convertView.findViewById(R.id.tv_server);
			holder.ll_customer = (LinearLayout) convertView.findViewById(R.id.ll_customer);
			holder.tv_customer = (TextView) convertView.findViewById(R.id.tv_customer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedbackDetail detail = getItem(position);
		// A true answer type shows the server block and hides the customer one, and false does the
		// reverse, so exactly one block is visible per row.
		if(detail.getAnswerType()){
			holder.ll_server.setVisibility(View.VISIBLE);
			holder.ll_customer.setVisibility(View.GONE);
			holder.tv_server.setText(detail.getAnswer());
		}else{
			holder.ll_server.setVisibility(View.GONE);
			holder.ll_customer.setVisibility(View.VISIBLE);
			holder.tv_customer.setText(detail.getAnswer());
		}
		return convertView;
	}

	public void dataChange(List<FeedbackDetail> _list) {
		// The caller's list reference is kept as is, not copied.
		list = _list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		LinearLayout ll_server,ll_customer;
		TextView tv_server,tv_customer;
	}
}
