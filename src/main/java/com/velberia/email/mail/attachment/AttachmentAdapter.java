/*
 * Shows FileInfo entries as rows built from att_mgr_layout, one row per item held by the
 * underlying ArrayAdapter. getView reuses a passed-in row or inflates a new one. It then fills the
 * row's icon, file name, relative date and size from the item at that position.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

import java.io.File;

public class AttachmentAdapter extends ArrayAdapter<FileInfo> {
    
    private LayoutInflater mInflater;
    private Context mContext;
    public AttachmentAdapter(Context context) {
        super(context, R.layout.att_mgr_layout);
        mContext = context;
        mInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Reuses convertView when one is given; otherwise it inflates without attaching, because the
     * list view adds the row itself.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        RelativeLayout rowLayout = null;
        if (convertView == null) {
            rowLayout = (RelativeLayout) mInflater.inflate(R.layout.att_mgr_layout, parent, false);
        } else {
            rowLayout = (RelativeLayout) convertView;
        }
        
        FileInfo info = getItem(position);
        
        ImageView formatImage = (ImageView)rowLayout.findViewById(R.id.zip_viewer_format_image);
        formatImage.setImageResource(info.getFormatIcon());
        
        TextView tvName = (TextView) rowLayout.findViewById(R.id.zip_viewer_name);
        String name = info.getName();
        // Keeps only the text after the last separator, so "docs/a.pdf" shows as "a.pdf ". With no
        // separator, lastIndexOf gives -1 and the whole name is kept.
        tvName.setText(name.substring(name.lastIndexOf(File.separator) + 1) + " ");
        
        TextView tvDate = (TextView) rowLayout.findViewById(R.id.zip_viewer_recv_time);
        tvDate.setText(DateUtils.getRelativeTimeSpanString(mContext, info.getDate().getTime()));
        TextView tvSize = (TextView)rowLayout.findViewById(R.id.zip_viewer_size);
        // Shows the string stored by setDisplaySize as it is; mSize is not formatted here.
        tvSize.setText(String.valueOf(info.getDisplaySize()));
        
        return rowLayout;
    }
}
