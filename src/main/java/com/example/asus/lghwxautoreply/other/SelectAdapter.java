/*
 * List adapter that shows each member as a row with a letter header, a display name and an avatar
 * view. getView reuses row views through a ViewHolder kept in the view's tag. It fills in the
 * header letter and the name, then attaches a click handler that passes the member to the listener
 * set by setItemClickListener. A row hides its header when its letter matches the letter of the
 * row above. For that reason the headers act as alphabetical sections only when the list passed in
 * is sorted by pinyin.
 */
package com.example.asus.lghwxautoreply.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.bean.MemberBean;

import java.util.List;

import unnamed.ClientUtils;

public class SelectAdapter extends BaseAdapter{
    /**
     * The list is kept by reference, so getCount and getView read the caller's list directly.
     */
    private List<MemberBean> members;
    private OnItemClickListener itemClickListener;
    private boolean checked = false;
    private Context context;

    class ViewHolder
    {
        public TextView letterView,nameView;
        public ImageView avatarView;
    }

    public interface OnItemClickListener{
        public void onItemClick(MemberBean item);
    }

    public SelectAdapter(Context context,List<MemberBean> members)
    {
        this.members = members;
        this.context = context;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are cached in a ViewHolder tag. Otherwise the cached holder is reused, which
        // avoids calling findViewById again.
        if(convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.select_item_layout,null);
            viewHolder.letterView = convertView.findViewById(R.id.friend_item_main_word);
            viewHolder.nameView = convertView.findViewById(R.id.friend_item_item_name);
            viewHolder.avatarView = convertView.findViewById(R.id.friend_item_imageview);
            convertView.setTag(viewHolder);
        }else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MemberBean member = members.get(position);
        String py = member.getPYQuanPin();
        if(py == null) py = "";
        // The header letter is the upper-cased first pinyin character, so "zhangsan" gives "Z".
        // With no pinyin the header text is empty.
        if(py.length()>=1)
        {
            py = py.substring( 0, 1 ).toUpperCase();
            viewHolder.letterView.setText(py);
        }
        else
            viewHolder.letterView.setText( py );

        String name = member.getNickName();
        String remarkName = member.getRemarkName();
        // A non-empty remark name replaces the nickname as the shown name.
        if(remarkName !=null && !remarkName.equals(""))
        {
            name = remarkName;
            ClientUtils.log(member.toString());
        }
        name = ClientUtils.stripSpanTags(name);
        viewHolder.nameView.setText(name,TextView.BufferType.SPANNABLE);
        // A new listener is set on every bind so that a recycled row passes on its current member,
        // not the one it showed before.
        convertView.findViewById(R.id.friend_item_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null)
                {
                    itemClickListener.onItemClick(member);
                }
            }
        });
        // The first row always shows its header. Each later row compares its letter with the first
        // letter of the row above.
        if(position == 0)
            viewHolder.letterView.setVisibility(View.VISIBLE);
        else{
            String prevFullPy = members.get(position-1).getPYQuanPin();
            if(prevFullPy != null && prevFullPy.length()>=1)
            {
                String prevPy = prevFullPy.substring(0,1).toUpperCase();
                // only the first item of each letter group shows the letter header
                viewHolder.letterView.setVisibility(py.equals(prevPy)?View.GONE:View.VISIBLE);
            } else {
                // the row above has no letter: this row's header shows unless it has none either
                viewHolder.letterView.setVisibility(py.equals("")?View.GONE:View.VISIBLE);
            }
        }
        return convertView;
    }

    public void setItemClickListener(OnItemClickListener listener)
    {
        itemClickListener = listener;
    }
}
