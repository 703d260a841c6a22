/*
 * Alert dialog with three editable SOS number fields, titled for adding or deleting by isAdd. The
 * caller's save listener reads the fields through getNumbers and can branch on isAdd; the dialog
 * itself uses the flag only for its title.
 */
package com.mc.caronline.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.mc.caronline.R;

public class SOSNumberDialog extends AlertDialog {
    private boolean add;
    private EditText et_num1;
    private EditText et_num2;
    private EditText et_num3;

    public SOSNumberDialog(Context context, boolean isAdd, DialogInterface.OnClickListener okListener) {

        super(context);
        add = isAdd;

        String title = isAdd ? "SOS号码添加" : "SOS号码删除";
        setTitle(title);
        View view = View.inflate(context, R.layout.dialog_sos_number, null);
        et_num1 = view.findViewById(R.id.et_num1);
        et_num2 = view.findViewById(R.id.et_num2);
        et_num3 = view.findViewById(R.id.et_num3);
        setView(view);

        // The older setButton fills the positive slot and setButton2 the negative one, so cancel
        // sits in the positive position and save in the negative.
        setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        setButton2("保存", okListener);
    }

    public void setNumbers(String num1, String num2, String num3) {
        et_num1.setText(num1);
        et_num2.setText(num2);
        et_num3.setText(num3);
        et_num1.setSelection(et_num1.getText().length());
    }

    public String[] getNumbers() {
        // Each value is trimmed, so a field of blanks comes back as an empty string.
        return new String[]{et_num1.getText().toString().trim(), et_num2.getText().toString().trim(), et_num3.getText().toString().trim()};
    }

    public boolean isAdd() {
        return add;
    }

    /**
     * Needs at least three elements; only the first three are used.
     */
    public void setNumbers(String[] nums) {
        setNumbers(nums[0], nums[1], nums[2]);
    }
}
