/*
 * Builds the grid cells for a list of AgencyObject items, showing only each item's icon. Each new
 * row is inflated once and gets an AgencyHolder as its tag, so a recycled row reuses its looked-up
 * views and only has its image reset.
 */
package com.pelneno.mobilereload.mycelcom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.data.AgencyObject;

import java.util.ArrayList;

public class MRGridviewAdapter extends ArrayAdapter<AgencyObject> {
	Context context;
	ArrayList<AgencyObject> listData;

	public MRGridviewAdapter(Context context, int layoutResourceId,
			ArrayList<AgencyObject> listdata) {
		super(context, layoutResourceId, listdata);
		this.context = context;
		this.listData = listdata;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		AgencyHolder holder = null;

		if (row == null) {
			// The context passed to the constructor must be an Activity for this cast to work.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.mr_agency_item, parent, false);

			holder = new AgencyHolder();
			holder.imgIcon = (ImageView) row
					.findViewById(R.id.grid_item_image);
			holder.txtTitle = (TextView) row
					.findViewById(R.id.grid_item_label);
			// The label is hidden, so each cell shows only the image.
			holder.txtTitle.setVisibility(View.GONE);

			row.setTag(holder);
		} else {
			holder = (AgencyHolder) row.getTag();
		}
		// Set on every call because a recycled row still shows the icon of the position it held
		// before.
		holder.imgIcon.setImageResource(listData.get(position).getIcon());

		return row;
	}

	static class AgencyHolder {
		TextView txtTitle;
		ImageView imgIcon;
	}
}
