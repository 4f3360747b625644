/*
 * Shows a fixed three-row wallet detail list and opens a detail activity when a row is tapped.
 * getContent inflates the layout, finds the ListView, attaches an inner adapter built from
 * parallel arrays and sets a click listener. The adapter reuses row views through a ViewHolder
 * stored in each view's tag. Rows 0 and 2 launch the detail activity with a recharge extra, and
 * row 1 launches it with an adk extra.
 */
package com.beldania.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolor.callcall.R;

public class TabMyDetailInfoFragment extends BaseFragment {
	/**
	 * Set in getContent and held as a field so that onDestroy can drop the reference.
	 */
	ListView myWalletDetailList;
	/**
	 * Serves rows from four parallel arrays indexed by position: label text, value, time text and
	 * image resource.
	 */
	class MywalletDetailAdapter extends BaseAdapter{
		private String[] mAdapterlist = {
				"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ce\u00b1\u00d2\u00b3\u00ef\u00bf\u00bd\u00d6\u00b5",
				"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd",
				"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d6\u00aa\u00ca\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c8\u00ab\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00da\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00de\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"
		};
		/**
		 * Signed amount per row, shown as-is in the value column, with the same index as
		 * mAdapterlist.
		 */
		private String[] mAdapterlist1 = {
				"50",
				"-5",
				"-120"
		};
		private String[] mAdapterlist2 = {
				"2015\u00c4\u00ea5\u00d4\u00c27\u00c8\u00d5",
				"2015\u00c4\u00ea5\u00d4\u00c27\u00c8\u00d5",
				"2015\u00c4\u00ea5\u00d4\u00c27\u00c8\u00d5"
		};
		/**
		 * Drawable per row; positions 0 to 2 pick the background of the row image.
		 */
		private int[] array = new int[]{R.drawable.mywallet_detail_info,R.drawable.mywallet_detail_info01,R.drawable.mywallet_detail_info02};
		private LayoutInflater mInflater;
		public  MywalletDetailAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * After this call getCount and getView read a null array, so call it only once the list no
		 * longer uses this adapter.
		 */
		public void clear(){
			mAdapterlist = null;
		}

		@Override
		public int getCount() {
			// The row count comes from the label array alone, so the other three arrays need at
			// least as many entries; here each has three.
			return mAdapterlist.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a data object, just as getItemId does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// First use of a row view: inflate it without attaching, since the list adds it, and
			// cache its four child views in a holder kept in the tag so that recycled views skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.tab_mywallet_detail_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.detail_image);
				holder.infoTextView = (TextView) convertView
						.findViewById(R.id.detail_info);
				holder.valueTextView = (TextView) convertView
						.findViewById(R.id.detail_info_value);
				holder.timeTextView = (TextView) convertView
						.findViewById(R.id.detail_info_time);
				convertView.setTag(holder);
			} else {
				// Recycled view: reuse the holder stored when it was first inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data on every call, because a recycled view still shows the previous row;
			// for position 1 this sets the second image, the second label, the value -5 and the
			// second date.
			holder.image.setBackgroundResource(array[position]);
			holder.infoTextView.setText(mAdapterlist[position]);
			holder.valueTextView.setText(mAdapterlist1[position]);
			holder.timeTextView.setText(mAdapterlist2[position]);
			return convertView;
		}
	}
	
	private class ViewHolder{
		ImageView image;
		TextView  infoTextView;
		TextView  valueTextView;
		TextView  timeTextView;
	}
	@Override
	public View getContent(LayoutInflater inflater, ViewGroup coLainer) {
		View view = inflater.inflate(R.layout.tab_mywallet_detail, null);
		myWalletDetailList = (ListView) view.findViewById(R.id.myWalletDetail);
		 // Captured as final so the anonymous listener can build its intents against this
		 // activity.
		 final  Activity activity = getActivity();
		MywalletDetailAdapter suokebiAdapter = new MywalletDetailAdapter(this.getActivity());
		myWalletDetailList.setAdapter(suokebiAdapter);
		myWalletDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position picks the extra: rows 0 and 2 put key and value recharge, row 1 puts
				// adk, and any other position does nothing.
				switch (position) {
				case 0:
					Intent intent0 = new Intent(activity, MyWalletAllDetailActivity_.class);
					intent0.putExtra("recharge","recharge");
					startActivity(intent0);
					break;
				case 1:
					Intent intent1 = new Intent(activity, MyWalletAllDetailActivity_.class);
					intent1.putExtra("adk","adk");
					startActivity(intent1);
					
					break;
				case 2:
					Intent intent2 = new Intent(activity, MyWalletAllDetailActivity_.class);
					intent2.putExtra("recharge","recharge");
					startActivity(intent2);
					
					break;
				}
			}
		});
		return view;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Drops the ListView reference before the framework's own teardown.
		myWalletDetailList = null;
		super.onDestroy();
	}
}
