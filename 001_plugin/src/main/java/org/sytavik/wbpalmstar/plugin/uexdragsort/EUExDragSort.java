/*
 * Shows a native drag-to-sort list over the web page and reports changes back to script. open
 * parses geometry and a JSON array of items, then initDragSort builds the list view on the UI
 * thread and places it at the given margins. add appends an item, close removes the view and
 * clears state, and getData sends back the current order. The fields isOpen, dslv, adapter and
 * mJsonData are shared across calls, so open must come before add and getData, which use adapter
 * directly. Removing a row sends that item's JSON through the remove callback.
 */
package org.sytavik.wbpalmstar.plugin.uexdragsort;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexdragsort.dslv.DragSortController;
import org.sytavik.wbpalmstar.plugin.uexdragsort.dslv.DragSortListView;

public class EUExDragSort extends EUExBase {
	
	private static final String TAG="org.sytavik.wbpalmstar.plugin.uexdragsort.EUExDargCard";
	
	private boolean isOpen = false;
	private DragSortListView dslv;
	private MyAdapter adapter;
	private String mJsonData;
	
	static final String func_getdata_callback = "uexDragSort.cbGetData";
	static final String func_remove_callback = "uexDragSort.cbRemove";

	public EUExDragSort(Context context, EBrowserView eBrowserView) {
		super(context, eBrowserView);
	}
	
	public void open(final String[] parm) {
		// Fewer than eight arguments are silently ignored: indices 0 to 3 are x, y, width and
		// height, 4 is the font color, 5 the JSON array of items, and 6 and 7 the drag and delete
		// icon asset paths.
		if(parm.length < 8){
			return;
		}
		Log.i(TAG,"open---");
		String inX=parm[0];
		String inY=parm[1];
		String inW=parm[2];
		String inH=parm[3];
		String fontColor = parm[4];
		// The background is fixed as fully transparent, not taken from the arguments.
		String bgColor = "#00000000";
		String data = parm[5];
		String dragIcon = parm[6];
		String deleteIcon = parm[7];
		final float x,y,w,h;
		try{
			// Each value is parsed as a float and truncated by the int casts below, so "10.7"
			// becomes 10; any unparsable value aborts the open.
			x=Float.parseFloat(inX);
			y=Float.parseFloat(inY);
			w=Float.parseFloat(inW);
			h=Float.parseFloat(inH);
		}catch(Exception e){
			e.printStackTrace();
			return;			
		}
		// This check runs after parsing, so a second open is ignored until close resets the flag.
		if (isOpen) {
			Log.i(TAG,"already open---");
			return;
		}
		initDragSort((int)x,(int)y,(int)w,(int)h,dragIcon,deleteIcon,fontColor,bgColor,data);	
		// The flag is set at once, while the view itself is built later on the UI thread.
		isOpen=true;
	}
	
	/**
	 * mContext must be an Activity; all view and adapter setup is posted to its UI thread.
	 */
	public void initDragSort(final int x,final int y,final int w, final int h, final String dragIcon, 
			final String delIcon, final String fontColor, final String bgColor, final String data) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<JSONObject> arrs = new ArrayList<JSONObject>();
				try {
					// If data is not a JSON array the exception is caught, the list starts empty
					// and mJsonData keeps its old value.
					JSONArray objArr = new JSONArray(data);
					// The parsed array's serialized form becomes the baseline that getData
					// compares against.
					mJsonData = objArr.toString();
					for (int i = 0; i < objArr.length(); i++) {
						JSONObject obj = objArr.getJSONObject(i);
						arrs.add(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Bitmap dragBmp = null,delBmp = null;
				// A null or empty path, or an asset that fails to open or decode, leaves the
				// bitmap null, so that row icon stays blank.
				if(!TextUtils.isEmpty(dragIcon)){
					try {
						InputStream in = mContext.getAssets().open(AssetPath.getAbsPath(dragIcon));
						dragBmp = BitmapFactory.decodeStream(in);
						in.close();
						Log.i("Bitmap", "bmp----" + dragBmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(!TextUtils.isEmpty(delIcon)){
					try {
						InputStream in = mContext.getAssets().open(AssetPath.getAbsPath(delIcon));
						delBmp = BitmapFactory.decodeStream(in);
						in.close();
						Log.i("Bitmap", "bmp----" + delBmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				adapter = new MyAdapter(mContext, EUExUtil.getResLayoutID("plugin_uexdragsort_list_item_click_remove"), fontColor, dragBmp, delBmp, arrs);
		        LayoutInflater inflater = LayoutInflater.from(mContext);
				View layout = inflater.inflate(EUExUtil.getResLayoutID("plugin_uexdragsort_cursor_main"), null);
				dslv = (DragSortListView) layout.findViewById(EUExUtil.getResIdID("plugin_uexdragsort_dragsortlist"));
				dslv.setDragEnabled(true);
			    dslv.setBackgroundColor(Color.parseColor(bgColor));
		        dslv.setMaxScrollSpeed(0.3f);
			    dslv.setAdapter(adapter);
			    dslv.setRemoveListener(new DragSortListView.RemoveListener() {
		           public void remove(int which) {
		        	   // The item's text is captured before removal because afterwards the index
		        	   // refers to another row or none.
		        	   String cbRemove = adapter.getItem(which).toString();
		        	   adapter.remove(adapter.getItem(which));
		        	   Log.i("uexDragSort____cbRemove", cbRemove);
					   jsCallback(func_remove_callback, 0, 0, cbRemove);
		           }
		       });
			   dslv.setDropListener(new DragSortListView.DropListener() {
		           public void drop(int from, int to) {
		        	   // move the dragged item from its old position to the drop position
		        	   JSONObject item = adapter.getItem(from);
		        	   adapter.notifyDataSetChanged();
		               adapter.remove(item);
		               adapter.insert(item, to);
		           }
		       });
			   // The controller serves as both the float view manager and the touch listener; its
			   // handle and remove ids must match the ids in the row layout that MyAdapter
			   // inflates.
			   DragSortController controller = new DragSortController(dslv);
			   controller.setDragHandleId(EUExUtil.getResIdID("plugin_uexdragsort_drag_handle"));
			   controller.setClickRemoveId(EUExUtil.getResIdID("plugin_uexdragsort_click_remove"));
			   controller.setRemoveEnabled(true);
			   controller.setSortEnabled(true);
			   controller.setDragInitMode(0);
			   controller.setRemoveMode(0);
			   dslv.setFloatViewManager(controller);
			   dslv.setOnTouchListener(controller);
			   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
			   // The view is placed by its left and top margins inside the current window.
			   lp.leftMargin = x;
			   lp.topMargin = y;
			   addViewToCurrentWindow(dslv,lp);
			}
		});
	}
	
	/**
	 * parm[0] must be one JSON object; invalid JSON is logged and the list is left unchanged.
	 */
	public void add(final String[] parm){
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("uexDragSort", parm[0]);
				try {
					JSONObject obj = new JSONObject(parm[0]);
					adapter.add(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Unlike open and add, this runs on the calling thread rather than being posted to the UI
	 * thread.
	 */
	public void close(final String[] parm) {
		Log.i("uexDragSort", "close");
		if(!isOpen){
			Log.i("uexDragSort", "not open");
			return;
		}else{
			try {
				removeViewFromCurrentWindow(dslv);
				// Clearing the adapter empties the list built in initDragSort, since the adapter
				// holds that same list.
				adapter.clear();
				mJsonData = null;
				dslv = null;
				isOpen = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public void getData(final String[] parm){
		// This is the adapter's live list, so the serialization below reflects every add, remove
		// and drop so far.
		ArrayList<JSONObject> Datas = adapter.getData();
		try {
			final JSONStringer jsonArr = new JSONStringer().array();
			for (int i = 0; i < Datas.size(); i++) {
				jsonArr.value(Datas.get(i));
			}
			String jscb = jsonArr.endArray().toString();
			Log.i("uexDragSort______jscb   ", jscb);
			Log.i("uexDragSort______mJsonData   ", String.valueOf(mJsonData));
			// report the list only if it changed since the last call, otherwise "0"; with no
			// baseline (closed, or opened with data that was not a JSON array) it is reported
			if(!jscb.equals(mJsonData)){
				mJsonData = jscb;
				jsCallback(func_getdata_callback, 0, 0, jscb);
			}else{
				jsCallback(func_getdata_callback, 0, 0, "0");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Converts RelativeLayout params into FrameLayout params with the same size and margins and no
	 * gravity, so placement depends only on the margins.
	 */
	private void addView2CurrentWindow(View child, RelativeLayout.LayoutParams parms) {
		int l = parms.leftMargin;
		int t = parms.topMargin;
		int w = parms.width;
		int h = parms.height;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.gravity = Gravity.NO_GRAVITY;
		lp.leftMargin = l;
		lp.topMargin = t;
		mBrwView.addViewToCurrentWindow(child, lp);
	}

	@Override
	protected boolean clean() {
		// Returns false without releasing anything.
		return false;
	}
	
}
