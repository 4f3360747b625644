/*
 * Supplies rows for an Android list of Teacher entries: getView inflates a teacher_list_row layout
 * only when no recycled row is given, caches its widgets in a ViewHolder stored as the row's tag,
 * then fills in the name, a shortened grade-and-subject summary, an average rating and a
 * finished-order count. The ask button's listener is attached once per inflated row, so it reads
 * the row's current position from the button tag and starts AskActivity_ with that teacher's tId.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.AskActivity_;
import com.zalnolor.callcall.entity.Subject;
import com.zalnolor.callcall.entity.Teacher;
import com.zalnolor.callcall.entity.TeacherGrade;

import java.util.List;

public class TeacherListViewAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private List<Teacher> list;//要显示的数据
    private Context mContext;

    /**
     * 构造方法
     *
     * @param context
     * @param list
     */
    public TeacherListViewAdapter(Context context, List<Teacher> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Teacher getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes if the list is reordered or replaced.
        return position;
    }

	public void setData(List<Teacher> data) {
		// Only the reference is replaced; notifyDataSetChanged is not called here.
		this.list = data;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        // A null convertView means no recycled row is available, so widgets are looked up once
        // here and kept in the holder.
        if (convertView == null) {
            // 获得ViewHolder对象
            holder = new ViewHolder();
            // 导入布局并赋值给convertview
            convertView = inflater.inflate(R.layout.teacher_list_row,null);
            holder.icon_iv = (ImageView) convertView
                    .findViewById(R.id.teacher_icon);
            holder.name_tv = (TextView) convertView
                    .findViewById(R.id.name);
            holder.subject_tv = (TextView) convertView
                    .findViewById(R.id.subject);
            holder.rate_rb = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.ordernum_tv = (TextView) convertView.findViewById(R.id.orderNum);
            holder.ask_btn = (Button) convertView.findViewById(R.id.ask_btn);
            // Registered once per inflated row rather than on every bind, so it cannot capture
            // position; the tag set below ties the button to the item currently shown.
            holder.ask_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 行视图会被复用，位置从按钮的tag中取
					int pos = (Integer) v.getTag();
					String tId = getItem(pos).getTid();
		    		Intent aIntent = new Intent(mContext, AskActivity_.class);
		    		aIntent.putExtra("tId", tId);
		    		mContext.startActivity(aIntent);
				}
			});
            holder.watch_btn = (Button) convertView.findViewById(R.id.watch_btn);
            convertView.setTag(holder);
        } else {
            // 从缓存中取出ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, recycled rows included, so a click maps to the item now in the row
        // and not the one the row was first built for.
        holder.ask_btn.setTag(position);
		Teacher t = getItem(position);
		holder.name_tv.setText(t.getUserInfo().getName());
		List<TeacherGrade> g = t.getUserInfo().getTeacherInfo().getGrades();
		if(g != null){
			// Each subject adds the grade text, then the subject text, then a space; null grade
			// entries and null subject lists are skipped.
			StringBuilder txt = new StringBuilder();
			for(int i=0; i<g.size(); ++i){
				TeacherGrade tg = g.get(i);
				if(tg == null)
					continue;
				String grade = tg.getGrade();
				List<Subject> subs = tg.getSubjects();
				if(subs == null)
					continue;
				for(int j=0; j<subs.size(); ++j){
					Subject s = subs.get(j);
					txt.append(grade);
					txt.append(s.getSubject());
					txt.append(" ");
				}
			}
			// Keeps only the first 10 chars: three entries such as "G1Ma " make 15 chars and are
			// cut to "G1Ma G1Ma ".
			if(txt.length() > 10)
				holder.subject_tv.setText(txt.substring(0, 10));
			else
				holder.subject_tv.setText(txt);
		} else {
			holder.subject_tv.setText(null);
		}

		int finishedno = t.getUserInfo().getTeacherInfo().getOrdersFinished();
		// Guards the division below; with zero finished orders the rating is shown as 0.
		if(finishedno != 0){
			int stars = t.getUserInfo().getTeacherInfo().getStars();
			// Integer division: 14 stars over 4 orders gives 3, not 3.5, before setRating.
			holder.rate_rb.setRating(stars/finishedno);
		}else{
			holder.rate_rb.setRating(0);
		}
		// Resource header text followed by the raw finished-order count.
		holder.ordernum_tv.setText(new StringBuilder(mContext.getString(R.string.find_teacher_ord_num_header)).append(t.getUserInfo().getTeacherInfo().getOrdersFinished()).toString());

        return convertView;
    }

    /**
     * 定义ViewHolder对象
     */
    class ViewHolder {
        ImageView icon_iv;
        TextView name_tv;
        TextView subject_tv;
        RatingBar rate_rb;
        TextView ordernum_tv;
        Button ask_btn;
        Button watch_btn;
    }
}
