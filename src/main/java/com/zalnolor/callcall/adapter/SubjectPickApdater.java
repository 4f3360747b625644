/*
 * Supplies subject names to a picker, one text cell per array entry. The entry at
 * mCheckedSubjectIndex is drawn in the primary color and all others in the normal text color.
 * getView reuses recycled cells through a holder kept in the view tag.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnolor.callcall.R;

/**
 * 学科选择框的ListAdapter类
 */
public class SubjectPickApdater extends BaseAdapter {
    private Context mContext;

    /**
     * The array must be non-null, since getCount reads its length directly.
     */
    private String[] mSubjectList;
    private LayoutInflater mInflater;

    /**
     * Starts at 0, so the first subject is highlighted by default. An index outside 0..length-1
     * highlights nothing.
     */
    private int mCheckedSubjectIndex = 0;

    /**
     * 设置当前被选中的学科的索引
     * @param index 索引
     */
    public void setCheckedSubjectIndex(int index){
        // This only stores the index; cells repaint when getView runs again, for example after
        // notifyDataSetChanged.
        mCheckedSubjectIndex = index;
    }

    public SubjectPickApdater(Context context, String[] subjectList){
        mContext = context;
        mSubjectList = subjectList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSubjectList.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its position, the same value getItemId returns.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder holder = null;

        //holder的作用是暂存加载的元素组件，这样组件不必每次都去获取
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.course_select_gridview_item, parent, false);
            holder = new GridViewHolder();
            holder.courseItem = (TextView) convertView.findViewById(R.id.cource_item);
            convertView.setTag(holder);

        } else {
            // A recycled cell already has its holder in the view tag, so findViewById is skipped.
            holder = (GridViewHolder) convertView.getTag();
        }

        //改变选中项的字体颜色
        if (mCheckedSubjectIndex != position) {
            holder.courseItem.setTextColor(mContext.getResources().getColor(R.color.text_color));
        } else {
            holder.courseItem.setTextColor(mContext.getResources().getColor(R.color.callcall_primary_color));
        }
        holder.courseItem.setText(mSubjectList[position]);

        return convertView;
    }

    private class GridViewHolder {

        TextView courseItem;
    }

}
