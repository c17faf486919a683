/*
 * Backs the list with a mutable list of JSON objects, drawing each row as its "title" text in
 * fontColor with the shared drag and delete bitmaps. The constructor keeps the caller's list
 * itself, so changes made here are seen by the caller and by getData. add, remove and insert
 * notify the list view of changes; clear does not.
 */
package org.sytavik.wbpalmstar.plugin.uexdragsort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class MyAdapter extends BaseAdapter {

	private ArrayList<JSONObject> items;
	private Context mContext;
	private int LayoutID;
	private String fontColor;
	private Bitmap dragBmp;
	private Bitmap delBmp;

	public MyAdapter(Context context, int resource, String fontColor, Bitmap dragBmp, Bitmap delBmp, List<JSONObject> arrs) {
		// The cast means a List that is not an ArrayList fails here with a ClassCastException.
		this.items = (ArrayList<JSONObject>) arrs;
		this.mContext = context;
		this.LayoutID = resource;
		this.fontColor = fontColor;
		this.dragBmp = dragBmp;
		this.delBmp = delBmp;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is never reused, so the remove
		// button's visibility resets whenever rows are rebuilt.
		View v = LayoutInflater.from(mContext)
				.inflate(LayoutID, parent, false);
		final TextView tv = (TextView) v.findViewById(EUExUtil
				.getResIdID("plugin_uexdragsort_text"));
		ImageView drag = (ImageView) v.findViewById(EUExUtil
				.getResIdID("plugin_uexdragsort_drag_handle"));
		ImageView del = (ImageView) v.findViewById(EUExUtil
				.getResIdID("plugin_uexdragsort_del"));
		final View clickremove = v.findViewById(EUExUtil
				.getResIdID("plugin_uexdragsort_click_remove"));
		// Color.parseColor throws IllegalArgumentException for an unrecognized color string.
		tv.setTextColor(Color.parseColor(fontColor));
		drag.setImageBitmap(dragBmp);
		del.setImageBitmap(delBmp);
		// toggle the remove button of this row
		del.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Tapping the delete icon shows the remove button; tapping it again hides it and
				// refreshes the list.
				if(clickremove.getVisibility()==View.GONE){
					clickremove.setVisibility(View.VISIBLE);
				}else if(clickremove.getVisibility()==View.VISIBLE){
					clickremove.setVisibility(View.GONE);
					MyAdapter.this.notifyDataSetChanged();
				}
				
			}
			
		});
		try {
			tv.setTextSize(16.0f);
			// An item with no "title" throws a JSONException, which is caught here, so the row
			// shows no text.
			tv.setText(items.get(position).getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	public JSONObject getItem(int position) {
		return items.get(position);
	}

	public void add(JSONObject object) {
		items.add(object);
		notifyDataSetChanged();
	}
	
	public void remove(JSONObject object) {
		// JSONObject does not override equals, so only this exact instance is removed, at its
		// first position.
		items.remove(object);
		notifyDataSetChanged();
	}

	public void insert(JSONObject object, int index) {
		items.add(index, object);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
	}
	
	public ArrayList<JSONObject> getData(){
		return items;
	}

	public int getCount() {
		return items.size();
	}

	public long getItemId(int position) {
		// Ids are positions, so an id changes whenever rows move.
		return position;
	}

}
