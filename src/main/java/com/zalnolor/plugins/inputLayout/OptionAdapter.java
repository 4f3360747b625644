/*
 * Builds a list of two or three options (image picker, camera and, only when flag is 0, apply
 * delay), each drawn as a FontAwesome glyph beside a string resource. Glyphs and text resource ids
 * sit in two parallel lists that initData fills once; getView binds both by row position and tags
 * the icon view with that position. A tap on the icon reads the tag and passes a fixed code to the
 * listener set through setOnOptionSelectedListener. The third option also passes a callback that
 * opens ApplyDelayActivity for an OrderInfo. Taps made before a listener is set do nothing.
 */
package com.zalnolor.plugins.inputLayout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.ApplyDelayActivity;
import com.zalnolor.callcall.entity.OrderInfo;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {
	
    private class ViewHolder {
        TextView optionIconTextView;
        TextView optionDescriptionTextView;
    }

	private Context mContext;
	private View.OnClickListener mOptionItemListener;
	private ArrayList<String> mOptionIcons = new ArrayList<String>();
	private ArrayList<Integer> mOptionTexts = new ArrayList<Integer>();
    private OnOptionSelectedListener mOnOptionListener;
	private Typeface mTypeface;
	
    /**
     * The click listener is built before initData runs. A flag of 0 gives three options; any other
     * value gives two.
     */
    public OptionAdapter(Context context, int flag) {
    	mOptionItemListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the Integer position set in getView, so index equals the adapter
				// position of the tapped row.
				int index = (Integer) v.getTag();
		        switch(index) {
		        case 0:
		            // image picker
		            if (mOnOptionListener != null) {
		            	// Position 0 sends code 4, position 1 sends code 3, and position 2 sends
		            	// code 5 plus mDataCallback; the other arguments are null.
		            	mOnOptionListener.onOptionSelected(4, null, null);
		            }
		            break;
		        case 1:
		            // open camera
		            if (mOnOptionListener != null) {
		            	mOnOptionListener.onOptionSelected(3, null, null);
		            }
		            break;
		        case 2:
		            // apply delay
		            if (mOnOptionListener != null) {
		            	mOnOptionListener.onOptionSelected(5, null, mDataCallback);
		            }
		            break;
		        }
			}
		};
    	
        mContext = context;
        initData(flag);
    }
    
    /**
     * The receiver of the callback must hand in an OrderInfo, because it is cast here. Its id
     * travels under the extra key "TAG_ORDER_ID", and the activity starts from mContext.
     */
    private OnOptionSelectedListener.DataCallback mDataCallback = new OnOptionSelectedListener.DataCallback() {
        @Override
        public void transferData(Object data) {
            Intent applyDelayIntent = new Intent(mContext, ApplyDelayActivity.class);
            applyDelayIntent.putExtra("TAG_ORDER_ID", ((OrderInfo) data).getOId());
            mContext.startActivity(applyDelayIntent);
        }
    };
    
    private void initData(int flag) {
        // The typeface is loaded once and applied to each icon view when its row is first
        // inflated.
        mTypeface = new FontAwesome().getTypeface(mContext); 
        
        mOptionIcons.add(String.valueOf(FontAwesome.Icon.faw_image.getCharacter()));
        mOptionIcons.add(String.valueOf(FontAwesome.Icon.faw_camera.getCharacter()));
		// Both lists take the third entry under the same condition, so they stay equal in length
		// and getView can index both by position.
		if (flag == 0) {
			mOptionIcons.add(String.valueOf(FontAwesome.Icon.faw_clock_o.getCharacter()));
		}
        
        mOptionTexts.add(R.string.option_image_picker);
        mOptionTexts.add(R.string.option_open_camera);
		if (flag == 0) {
			mOptionTexts.add(R.string.option_apply_delay);
		}
    }
    
    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
    	mOnOptionListener = listener;
    }
    
    @Override
    public int getCount() {
        // The count follows the icon list: 3 when flag is 0, otherwise 2.
        return mOptionIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and has its two text views cached in its tag; a recycled row
        // reuses that holder, so the typeface is set once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.option_item, parent, false);
            holder = new ViewHolder();
    		holder.optionIconTextView = (TextView) convertView.findViewById(R.id.option_icon_textview);
    		holder.optionDescriptionTextView = (TextView) convertView.findViewById(R.id.option_textview);
    		holder.optionIconTextView.setTypeface(mTypeface);
    		convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

		// Text, tag and listener are reset on every bind, because a recycled row may last have
		// shown another position.
		holder.optionIconTextView.setText(mOptionIcons.get(position));
		holder.optionIconTextView.setTag(Integer.valueOf(position));
		holder.optionIconTextView.setOnClickListener(mOptionItemListener);
		holder.optionDescriptionTextView.setText(mContext.getString(mOptionTexts.get(position)));
        
        return convertView;
    }
}
