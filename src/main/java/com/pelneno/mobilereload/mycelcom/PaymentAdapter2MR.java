package com.pelneno.mobilereload.mycelcom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.data.ReloadObject;

import java.util.ArrayList;

/**
 * Order summary rows: the reload's name and its amount shown as "RM" + amount.
 */
public class PaymentAdapter2MR extends ArrayAdapter<ReloadObject> {

	Context context;
	int layoutResourceId;
	ArrayList<ReloadObject> listData;

	public PaymentAdapter2MR(Context context, int layoutResourceId,
			ArrayList<ReloadObject> listData) {
		super(context, layoutResourceId, listData);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.listData = listData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
		}

		TextView txtName = row.findViewById(R.id.tv_reload_name);
		TextView txtAmt = row.findViewById(R.id.tv_reload_amt);

		ReloadObject reload = listData.get(position);
		txtName.setText(reload.getReloadName());
		txtAmt.setText("RM" + reload.getReloadAmt());

		return row;
	}
}
