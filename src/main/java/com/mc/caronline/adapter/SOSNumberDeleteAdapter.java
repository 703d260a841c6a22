/*
 * Shows an editable list of SOS phone numbers whose delete button refuses to remove the last
 * remaining row, so at least one number stays. The row count mCount is kept apart from
 * mNumberList, letting addItem append blank rows, and getItem returns an empty string for them.
 * Each bound EditText is stored by position, and getNumberList collects the trimmed text of those
 * fields in position order.
 */
package com.mc.caronline.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mc.caronline.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SOSNumberDeleteAdapter extends BaseAdapter {

	/**
	 * Holds the EditText last bound at each position; it is cleared on addItem and refilled as
	 * rows are drawn.
	 */
	private HashMap<Integer, EditText> mEditextMap = new LinkedHashMap<Integer, EditText>();
	private Context context;
	private int mCount;
	private List<String> mNumberList;
    private boolean delete;

	public SOSNumberDeleteAdapter(Context context, boolean delete) {
		this.context = context;
        this.delete = delete;
	}

	public void setNumberList(List<String> numberList) {
		mNumberList = numberList;
		mCount = mNumberList.size();
		notifyDataSetChanged();
	}

	public List<String> getNumberList() {
		List<String> list = new ArrayList<String>();
		// Positions missing from the map, for example rows not redrawn after addItem, are skipped
		// rather than returned as empty strings.
		for (int i = 0; i < mCount; i++) {
			EditText et = mEditextMap.get(i);
			if (et != null) {
				list.add(et.getText().toString().trim());
			}
		}
		return list;
	}

	public void addItem() {
		mCount++;
		mEditextMap.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public String getItem(int i) {
		String s = "";
		try {
			// An index beyond mNumberList, or a list that was never set, yields an empty string,
			// which the binder treats as a new blank row.
			s = mNumberList.get(i);
		} catch (Exception e) {
		}
		return s;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_sos_number, null);
			ViewHolder holder = new ViewHolder();
			holder.tv = (EditText) view.findViewById(R.id.tv);
			holder.btn_delete = (Button) view.findViewById(R.id.btn_delete);
			view.setTag(holder);
		}
		bindData(i, (ViewHolder) view.getTag());
		return view;
	}

	private void bindData(final int i, final ViewHolder holder) {
		holder.btn_delete.setClickable(true);
		String text = getItem(i);
		if (!TextUtils.isEmpty(text)) {
			holder.tv.setText(text);
		}
		// Rows holding a saved number are locked; blank rows stay editable.
		holder.tv.setEnabled(TextUtils.isEmpty(text)?true:false);
		mEditextMap.put(i, holder.tv);
        // The flag controls the delete button, except that blank rows always show it.
        holder.btn_delete.setVisibility(delete?View.VISIBLE:View.GONE);
        if (TextUtils.isEmpty(text)) {
            holder.btn_delete.setVisibility(View.VISIBLE);
        }

		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // With one row left, deletion is refused and a long toast is shown instead.
                if (mCount == 1) {
                    Toast.makeText(context,"请保留一个号码", Toast.LENGTH_LONG).show();
                }else {
                    try {
                        // For a blank appended row there is no matching entry, so the exception is
                        // swallowed and only the count shrinks.
                        mNumberList.remove(i);
                    } catch (Exception e) {
                    }
                    mCount--;
                    notifyDataSetChanged();
                }
			}
		});

		holder.tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	private static class ViewHolder {
		EditText tv;
		Button btn_delete;
	}
}
