/*
 * Fills a grid with one cell per agency, each showing the agency's icon and name. The icon's
 * background colour is chosen by matching the name, ignoring case, against seven carrier-name
 * string resources. A "COMING SOON" entry keeps its icon but hides its title.
 */
package com.pelneno.mobilereload.mycelcom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.mobilereload.celcomtopup.R;
import com.pelneno.mobilereload.mycelcom.data.AgencyObject;

import java.util.ArrayList;

public class MobileReloadGridviewAdapter extends ArrayAdapter<AgencyObject>{

	Context context;
	ArrayList<AgencyObject> listData;

	public MobileReloadGridviewAdapter(Context context, int textViewResourceId,
                                       ArrayList<AgencyObject> objects) {
		super(context, textViewResourceId, objects); 
		this.context = context; 
		this.listData = objects;
	}
	
	/**
	 * The count comes from the same list that getView reads from, so positions always index into
	 * it.
	 */
	public int getCount() {
		return this.listData.size();
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter only works when it is built with a BaseActivity context; any other context
		// throws ClassCastException here.
		BaseActivity baseActivity = (BaseActivity) context;
		LayoutInflater inflater = baseActivity.getLayoutInflater();
		// A new row is inflated on each call; parent is passed only for layout params, because
		// attach is false.
		View row = inflater.inflate(R.layout.agency_item, parent, false);
		
		TextView txtTitle = row.findViewById(R.id.text);
		ImageView imgIcon = row.findViewById(R.id.picture);
		
		imgIcon.setImageResource(listData.get(position).getIcon());		
		
		String title = listData.get(position).getName().toString(); 
		txtTitle.setText(title);

		// Resolved on each call so the names match the current locale's resources.
		String MAXIS = context.getResources().getString(R.string.maxiscompany);
		String CELCOM = context.getResources().getString(R.string.celcomcompany);
		String DIGI = context.getResources().getString(R.string.digicompany);
		String UMOBILE = context.getResources().getString(R.string.umobilecompany);
		String TUNETALK = context.getResources().getString(R.string.tunetalkcompany);
		String XOX = context.getResources().getString(R.string.xoxcompany);
		String CHATZ = context.getResources().getString(R.string.chatzcompany);
		
		if(listData.get(position).getName().equalsIgnoreCase(MAXIS)){		
			imgIcon.setBackgroundColor(Color.parseColor("#ffffff"));	
		}else if(listData.get(position).getName().equalsIgnoreCase(CELCOM)){
			imgIcon.setBackgroundColor(Color.parseColor("#ffffff"));		
		}else if(listData.get(position).getName().equalsIgnoreCase(DIGI)){
			// One carrier gets a yellow background and the next one grey; every other carrier
			// match gets white.
			imgIcon.setBackgroundColor(Color.parseColor("#fff450"));		
		}else if(listData.get(position).getName().equalsIgnoreCase(UMOBILE)){
			imgIcon.setBackgroundColor(Color.parseColor("#CACEC2"));			
		}else if(listData.get(position).getName().equalsIgnoreCase(TUNETALK)){
			imgIcon.setBackgroundColor(Color.parseColor("#ffffff"));			
		}else if(listData.get(position).getName().equalsIgnoreCase(XOX)){
			imgIcon.setBackgroundColor(Color.parseColor("#ffffff"));			
		}else if(listData.get(position).getName().equalsIgnoreCase(CHATZ)){
			imgIcon.setBackgroundColor(Color.parseColor("#ffffff"));			
		}else if(listData.get(position).getName().equalsIgnoreCase("COMING SOON")){
			txtTitle.setVisibility(View.GONE);
		}
			
		return row;
	}



	static class AgencyHolder {
		ImageView imgIcon;
		TextView txtTitle;
	} 
	
}
