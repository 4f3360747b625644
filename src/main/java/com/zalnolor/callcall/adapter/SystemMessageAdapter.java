/*
 * Lists system messages as cards that show the topic, the content and the formatted time, and
 * opens a message's link in CommonWebActivity when its card is tapped. onBindViewHolder stores the
 * message detail as the card's view tag, and onClick reads that tag back to get the link. A tap
 * can therefore be handled only after the card has been bound.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CommonWebActivity;
import com.zalnolor.callcall.entity.OfflineMessage;
import com.zalnolor.callcall.entity.OfflineMessageDetail;
import com.zalnolor.callcall.util.CommonUtil;

import java.util.List;

/**
 * 系统消息列表的适配器
 */
public class SystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;

    private List<OfflineMessage> mOfflineMessageList;

    public SystemMessageAdapter(Context context, List<OfflineMessage> offlineMessageList){
        this.mContext = context;
        this.mOfflineMessageList = offlineMessageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_item_system_message_layout, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
        OfflineMessage message = mOfflineMessageList.get(position);
        OfflineMessageDetail messageDetail = message.getDetail();

        // The tag is set on every bind, so a recycled card opens the link of the message it now
        // shows.
        itemViewHolder.itemView.setTag(messageDetail);
        itemViewHolder.titleTextView.setText(messageDetail.getTopic());
        itemViewHolder.contentTextView.setText(messageDetail.getContent());
        itemViewHolder.timeTextView.setText(CommonUtil.TimestampToString(mContext, message.getTime()));

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mOfflineMessageList == null ? 0 : mOfflineMessageList.size();
    }

    /**
     * 列表项的ViewHolder类，保存RecyclerView的列表项的控件引用
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView timeTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The whole card is the only clickable view, so onClick needs no id check.
            itemView.setOnClickListener(this);

            titleTextView = (TextView)itemView.findViewById(R.id.title_textview);
            contentTextView = (TextView)itemView.findViewById(R.id.content_textview);
            timeTextView = (TextView)itemView.findViewById(R.id.time_textview);

        }

        @Override
        public void onClick(View v) {
            // The detail comes from the tag set in onBindViewHolder, not from a position lookup.
            OfflineMessageDetail offlineMessageDetail = (OfflineMessageDetail)v.getTag();
            String url = offlineMessageDetail.getLink();

            //链接有效时，使用内置浏览器打开
            if(url != null) {
                Intent intent = new Intent(mContext, CommonWebActivity.class);
                intent.putExtra("TAG_URL", url);
                mContext.startActivity(intent);
            }
        }
    }
}
