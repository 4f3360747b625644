/*
 * A list fragment for the slide menu: a header with the user's avatar and name, then three rows
 * that open the invite, feedback and about screens. onCreateView inflates the layout and fills the
 * header, onActivityCreated builds the rows, and refreshView reloads the header from stored user
 * info whenever MySlideMenu opens the menu. The order rows are added in must match the positions
 * handled in onListItemClick.
 */
package com.zalnolor.plugins.slideMenu;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.AboutUsActivity_;
import com.zalnolor.callcall.activity.FeedbackActivity_;
import com.zalnolor.callcall.activity.UserInfoActivity_;
import com.zalnolor.callcall.activity.WXEntryActivity_;
import com.zalnolor.callcall.util.CommonUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

public class SlideMenuListFragment extends ListFragment {
	
	CircleImageView avatar;
	/**
	 * After a local avatar loads, this holds the prefixed path rather than the stored value.
	 */
	String avatarUriString = "";
	private TextView nameLable;
	
	private Context mContext; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The click handlers and refreshView use this context, so they rely on onCreateView having
		// run first.
		mContext = getActivity();
		View v = inflater.inflate(R.layout.slidemenu_list, null);
		initView(v);
		return v;
	}
	
	private void initView(View v){
		
		avatar = (CircleImageView) v.findViewById(R.id.avatar_layout);
		avatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When the user is not signed in, a tap does nothing.
				if(CommonUtil.isSignIn(mContext)){
					Intent i = new Intent(mContext, UserInfoActivity_.class);
					mContext.startActivity(i);
				}
			}
		});
		
		avatarUriString = CommonUtil.getUserInfoAvatar(mContext);
		if(avatarUriString.equals("") || avatarUriString.startsWith("http://")){
			Picasso.with(mContext).load(R.drawable.default_student_avatar).into(avatar);
		}else{
			avatarUriString = CommonUtil.FILE_URL_PREFIX + avatarUriString;
			Picasso.with(mContext)
					.load(avatarUriString)
					.placeholder(R.drawable.default_student_avatar)
					.error(R.drawable.default_student_avatar)
				    .into(avatar);
		}
		
		nameLable = (TextView)v.findViewById(R.id.name);
		
		// When the user is not signed in, the label keeps its layout text. A null or empty stored
		// name falls back to the nickname.
		if(CommonUtil.isSignIn(mContext)){
			String name = CommonUtil.getUserInfoName(mContext);
			if(name == null || name.equals("")){
				nameLable.setText(CommonUtil.getNick(mContext));
			}else{
				nameLable.setText(CommonUtil.getUserInfoName(mContext));
			}
			
		}
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// Position 0 is invite, 1 is feedback and 2 is about, matching the add order in
		// onActivityCreated. Any other position starts nothing.
		switch(position){
		case 0:
			Intent i1 = new Intent(mContext, WXEntryActivity_.class);
			startActivity(i1);
			break;
		case 1:
			Intent i2 = new Intent(mContext, FeedbackActivity_.class);
			startActivity(i2);
			break;
		case 2:
			Intent i3 = new Intent(mContext, AboutUsActivity_.class);
			startActivity(i3);
			break;
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SlideMenuAdapter adapter = new SlideMenuAdapter(getActivity());
		adapter.add(new SlideMenuItem(getActivity().getResources().getString(R.string.menuitem_invent_friends), R.drawable.iconbutton_yaoqinghaoyou));
		adapter.add(new SlideMenuItem(getActivity().getResources().getString(R.string.menuitem_feedback), R.drawable.iconbutton_yijianfankui));
		adapter.add(new SlideMenuItem(getActivity().getResources().getString(R.string.menuitem_about), R.drawable.iconbutton_guanyuwomen));
		setListAdapter(adapter);
	}

	public class SlideMenuAdapter extends ArrayAdapter<SlideMenuItem> {

		public SlideMenuAdapter(Context context) {
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets its icon and title set again every time, so it never shows
			// another item's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.slidemenu_list_row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			return convertView;
		}

	}  
	
	private class SlideMenuItem {
		public String tag;
		public int iconRes;
		public SlideMenuItem(String tag, int iconRes) {
			this.tag = tag; 
			this.iconRes = iconRes;
		}
	}
	
	/**
	 * The name is updated only once the view exists. The avatar part writes straight into the
	 * avatar view, so onCreateView must already have run.
	 */
	public void refreshView(){
		
		if(CommonUtil.isSignIn(mContext)){
			if(nameLable != null){
				String name = CommonUtil.getUserInfoName(mContext);
				if(name == null || name.equals("")){
					nameLable.setText(CommonUtil.getNick(mContext));
				}else{
					nameLable.setText(CommonUtil.getUserInfoName(mContext));
				}
			}
		}
		
		// The value is read again from storage, so the file prefix is not added a second time on
		// repeated refreshes.
		avatarUriString = CommonUtil.getUserInfoAvatar(mContext);
		if(avatarUriString.equals("") || avatarUriString.startsWith("http://")){
			Picasso.with(mContext).load(R.drawable.default_student_avatar).into(avatar);
		}else{
			avatarUriString = CommonUtil.FILE_URL_PREFIX + avatarUriString;
			Picasso.with(mContext)
					.load(avatarUriString)
					.placeholder(R.drawable.default_student_avatar)
					.error(R.drawable.default_student_avatar)
				    .into(avatar);
		}
		
	}
	
}
