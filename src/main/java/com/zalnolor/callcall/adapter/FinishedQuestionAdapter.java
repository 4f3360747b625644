/*
 * Binds a list of OrderInfo records to RecyclerView rows. Each row shows the order's T_info nick,
 * avatar and level (as a rating), the grade, the subject, the question's image or text, and a time
 * column. onBindViewHolder fills each row. It calls updateTimerView for the time since the start
 * unless the status is "received", and calls updateImageQuestion for each image message. It then
 * measures the question block so the timer column and the two line views around its icon match
 * that block's height. Each row's itemView holds its OrderInfo as a tag, which the holder's click
 * handler reads to open AskActivity.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.AskActivity;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.entity.QuestionMsg;
import com.zalnolor.callcall.entity.T_info;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FinishedQuestionAdapter extends RecyclerView.Adapter<FinishedQuestionAdapter.ViewHolder> {

    /**
     * Backing list; it may be null, in which case getItemCount reports no rows.
     */
    private List<OrderInfo> mAdapterlist;
    private LayoutInflater mInflater;
    private Context mContext;

    public FinishedQuestionAdapter(Context context, List<OrderInfo> list) {
        this.mContext = context;
        this.mAdapterlist = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Loads one question image with Picasso, resized by orientation, and hides the voice icon.
     * Picasso's resizeDimen takes width then height, so "portrait" uses message_image_maxH as the
     * width and message_image_maxW as the height, while any other orientation uses them the other
     * way round.
     */
    private void updateImageQuestion(ImageView imgQuestion, String imgPath, String orientation, ImageView voiceQuestion) {
        //show imgQuestion, then load the image sized by its orientation
        imgQuestion.setVisibility(View.VISIBLE);
        if (orientation.equals("portrait")) {
            Picasso.with(mContext)
                    .load(imgPath)
                    .resizeDimen(R.dimen.message_image_maxH, R.dimen.message_image_maxW)
                    .placeholder(R.drawable.loading_before_placeholder)
                    .error(R.drawable.loading_error_placeholder)
                    .into(imgQuestion);
            voiceQuestion.setVisibility(View.GONE);
        } else {
            Picasso.with(mContext)
                    .load(imgPath)
                    .resizeDimen(R.dimen.message_image_maxW, R.dimen.message_image_maxH)
                    .placeholder(R.drawable.loading_before_placeholder)
                    .error(R.drawable.loading_error_placeholder)
                    .into(imgQuestion);
            voiceQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * The timer is read as epoch milliseconds in a decimal string, and null counts as 0. Any
     * exception is printed and swallowed, which leaves the text and icon empty. That includes a
     * non-numeric timer and the case where no branch below sets sValue (a start in the future).
     */
    private void updateTimerView(String timer, TextView textView, ImageView prompt) {
        // A recycled row shows nothing rather than another order's time.
        textView.setText(null);
        // The icon is cleared too, so a row that falls through every branch below shows no icon.
        prompt.setImageDrawable(null);
        try {
            if (timer == null) {
                timer = "0";
            }
            long sec = Long.parseLong(timer);
            Date fTimer = new Date(Long.parseLong(timer));
            Date cTimer = new Date(System.currentTimeMillis());
            long subtime = System.currentTimeMillis() - sec;
            // subtime / 60 is integer division before the float divide, and ceil rounds any
            // part-minute up. For example, 90,000 ms gives 1500, then 1.5, then 2 minutes, and
            // 30,000 ms gives 0.5, then 1. A difference of 0 ms gives 0 for minute, hour and day
            // alike.
            long minute = (long) Math.ceil(subtime / 60 / 1000f);
            // Hour and day use the same pattern. At 3,570,000 ms (59.5 minutes), minute is 60 and
            // fails the minute test, while hour is 991 / 1000f = 0.991, which rounds up to 1 hour.
            long hour = (long) Math.ceil(subtime / 60 / 60 / 1000f);
            long day = (long) Math.ceil(subtime / 24 / 60 / 60 / 1000f);
            // These formats use the device's default locale and time zone, so submonth compares
            // calendar months as seen on the device.
            SimpleDateFormat mm = new SimpleDateFormat("MM");
            SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
            // Whole months between the two dates, years counted: January against the December
            // before gives 1.
            int submonth = (Integer.parseInt(yyyy.format(cTimer)) - Integer.parseInt(yyyy.format(fTimer))) * 12
                    + Integer.parseInt(mm.format(cTimer)) - Integer.parseInt(mm.format(fTimer));
            String sValue = null;
            if (minute > 0 && minute < 60) {
                String sFormatMin = mContext.getResources().getString(R.string.activity_finished_min);
                // Only minute == 1 reaches this branch, because a positive minute of 1 or less is
                // exactly 1. It is passed as the string "1" instead of the long.
                if (minute - 1 <= 0) {
                    sValue = String.format(sFormatMin, "1");
                } else {
                    sValue = String.format(sFormatMin, minute);
                }
                prompt.setImageResource(R.drawable.icon_fenzhong);
            } else if (hour > 0 && hour < 24) {
                String sFormatHour = mContext.getResources().getString(R.string.activity_finished_hour);
                sValue = String.format(sFormatHour, hour);
                prompt.setImageResource(R.drawable.icon_xiaoshi);
            } else if (day > 0 && day < 31) {
                String sFormatDay = mContext.getResources().getString(R.string.activity_finished_day);
                sValue = String.format(sFormatDay, day);
                prompt.setImageResource(R.drawable.icon_tian);
            } else if (submonth > 0) {
                String sFormatMonth = mContext.getResources().getString(R.string.activity_finished_month);
                sValue = String.format(sFormatMonth, submonth);
                prompt.setImageResource(R.drawable.icon_yue);
            }
            // Every format string must contain a newline. The text before it gets the timer size
            // and the rest gets the smaller size. Without one, end is -1, setSpan throws, and the
            // catch leaves the text empty.
            int end = sValue.indexOf("\n");
            SpannableStringBuilder style = new SpannableStringBuilder(sValue);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a span outside it.
            style.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.transparentcolor)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(R.dimen.textsize_timer)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(R.dimen.textsize_day_before)), end, sValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.finishedqa_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderInfo currentInfo = mAdapterlist.get(position);
        // The tag carries this row's order to ViewHolder.onClick. It is set again on every bind,
        // so a recycled row never opens the previous order.
        holder.itemView.setTag(currentInfo);
        T_info teacherInfo = currentInfo.getT_info();
        if (teacherInfo != null) {
            holder.teacher.setText(teacherInfo.getNick());
            String avatarUrl = teacherInfo.getAvatar();
            if (!avatarUrl.equals("")) {
                if (!avatarUrl.startsWith("http://")) {
                    avatarUrl = CommonUtil.FILE_URL_PREFIX + avatarUrl;
                }
                Picasso.with(mContext)
                        .load(avatarUrl)
                        .placeholder(R.drawable.default_teacher_avatar)
                        .error(R.drawable.default_teacher_avatar)
                        .into(holder.avatar);
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.default_teacher_avatar)
                        .into(holder.avatar);
            }
        }
        holder.grade.setText(currentInfo.getGrade());
        holder.course.setText(currentInfo.getSubject());
        if (teacherInfo != null) {
            String ratingValue = teacherInfo.getLevel();
            // A non-empty level must parse as an integer, such as "4". A null or empty level shows
            // 5 stars.
            if (ratingValue != null && !"".equals(ratingValue)) {
                holder.ratingBar.setRating(Integer.valueOf(mAdapterlist.get(position).getT_info().getLevel()));
            } else {
                holder.ratingBar.setRating(5);
            }
        }
        // A "received" order shows fixed ongoing text with the minute icon instead of an elapsed
        // time.
        if (currentInfo.getStatus().equals("received")) {
            holder.timer.setText(R.string.ongoing_text);
            holder.timer_prompt.setImageResource(R.drawable.icon_fenzhong);
        } else {
            updateTimerView(currentInfo.getStartTimeUnix(), holder.timer, holder.timer_prompt);
        }

        List<QuestionMsg> temp = currentInfo.getQuestionMsgList();
        boolean isContainImageMsg = false;
        // A recycled row keeps no other order's text.
        holder.textquestion.setText(null);
        // Messages are visited in list order. If several images are present, each one reloads the
        // same ImageView, so the last image loaded wins, and likewise the last text message wins.
        // Voice messages set nothing here.
        for (int i = 0; i < temp.size(); i++) {
            if ("image".equals(temp.get(i).getType())) {
                String path = temp.get(i).getMessage();
                if (!path.startsWith("http://")) {
                    path = CommonUtil.FILE_URL_PREFIX + path;
                }
                String orientation = temp.get(i).getOrientation();
                updateImageQuestion(holder.imgQuestion, path, orientation, holder.voiceQuestion);
                isContainImageMsg = true;
            } else if ("voice".equals(temp.get(i).getType())) {
            }
            if ("text".equals(temp.get(i).getType())) {
                holder.textquestion.setText(temp.get(i).getMessage());
            }
        }
        // These two lines override the visibility that updateImageQuestion set. The voice icon
        // shows exactly when the order has no image message, and the image view stays hidden
        // otherwise, so a recycled row drops an earlier image.
        holder.imgQuestion.setVisibility(isContainImageMsg ? View.VISIBLE : View.GONE);
        holder.voiceQuestion.setVisibility(isContainImageMsg ? View.GONE : View.VISIBLE);

        // timer column matches the question height; lines above and below the prompt icon fill the rest
        ViewGroup.LayoutParams timerParams = holder.timer.getLayoutParams();
        int questionWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int questionHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the question block its natural height regardless
        // of the row's width limits. The timer column is then given that height.
        holder.question.measure(questionWidthSpec, questionHeightSpec);
        int itemH = holder.question.getMeasuredHeight();
        timerParams.height = itemH;
        holder.timer.setLayoutParams(timerParams);

        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.timer_prompt.measure(width, height);
        int timerPromptH = holder.timer_prompt.getMeasuredHeight();


        ViewGroup.LayoutParams upLineParams = holder.upLine.getLayoutParams();
        // Each line gets half the height left over after the icon. For example, a 120 px question
        // and a 40 px icon give 40 px per line, and an odd remainder loses one pixel to integer
        // division.
        upLineParams.height = (itemH - timerPromptH) / 2;

        // Both lines receive the same LayoutParams object, so they share one height, and a later
        // change through either one affects both.
        holder.upLine.setLayoutParams(upLineParams);
        holder.downline.setLayoutParams(upLineParams);

    }

    @Override
    public int getItemCount() {
        return mAdapterlist == null ? 0 : mAdapterlist.size();
    }

    /**
     * Caches the row's views once per inflated layout and handles taps on the whole row.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView teacher;
        public TextView grade;
        public TextView course;
        public TextView timer;
        public TextView textquestion;
        public ImageView timer_prompt;
        public ImageView avatar;
        public ImageView imgQuestion;
        public ImageView voiceQuestion;
        public RatingBar ratingBar;
        public LinearLayout question;
        public View upLine;
        public View downline;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.teacher_avatar);
            teacher = (TextView) itemView.findViewById(R.id.teacher);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            textquestion = (TextView) itemView.findViewById(R.id.textquestion);
            grade = (TextView) itemView.findViewById(R.id.grade);
            course = (TextView) itemView.findViewById(R.id.course);
            imgQuestion = (ImageView) itemView.findViewById(R.id.imgQuestion);
            voiceQuestion = (ImageView) itemView.findViewById(R.id.voiceQuestion);
            question = (LinearLayout) itemView.findViewById(R.id.question);
            timer = (TextView) itemView.findViewById(R.id.timer);
            timer_prompt = (ImageView) itemView.findViewById(R.id.timer_prompt);
            upLine = itemView.findViewById(R.id.upline);
            downline = itemView.findViewById(R.id.downline);
            // The listener is set once per holder, and the order it acts on comes from the
            // itemView tag, not from this holder's fields.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the OrderInfo set in onBindViewHolder.
            OrderInfo selectedOrder = (OrderInfo) v.getTag();
            Intent intent = new Intent(mContext, AskActivity.class);
            // View mode 0 is sent for "finished" orders and 1 for every other status. The status
            // must not be null here.
            intent.putExtra("TAG_VIEW_MODE",
                    selectedOrder.getStatus().equals("finished") ? 0 : 1);
            intent.putExtra("TAG_ORDER_ID", selectedOrder.getOId());
            intent.putExtra("TAG_SUBJECT", selectedOrder.getSubject());
            intent.putExtra("TAG_GRADE", selectedOrder.getGrade());
            mContext.startActivity(intent);
        }
    }


}
