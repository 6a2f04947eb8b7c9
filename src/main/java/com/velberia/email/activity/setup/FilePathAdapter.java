/*
 * Shows a list of files as rows with an icon, a name and a last-modified time, reusing row views
 * through a ViewHolder stored as the view's tag. It reads the list it was given directly, so the
 * owner changes that list and then calls notifyDataSetChanged to refresh.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FilePathAdapter extends BaseAdapter {

    private ArrayList<File> mFileList;
    private Context mContext;

    public FilePathAdapter (Context context, ArrayList<File> data) {
            this.mFileList = data;
            this.mContext = context;
    }

    static class  ViewHolder{
        ImageView       mFileType;
        TextView        mFileName;
        TextView        mFileDate;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        View view = contentView;
        ViewHolder viewHolder = null;

        File file = mFileList.get(position);

        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag provides the child views without further lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.save_file_path_adapter, null);
            viewHolder = new ViewHolder();

            viewHolder.mFileType = (ImageView) view.findViewById(R.id.file_type);
            viewHolder.mFileName = (TextView) view.findViewById(R.id.file_name);
            viewHolder.mFileDate = (TextView) view.findViewById(R.id.file_date);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        initData(viewHolder, file);

        return view;
    }

    private void initData(ViewHolder viewHolder, File file) {
       // Every row gets the same icon, whatever kind of file it shows.
       viewHolder.mFileType.setBackground(mContext.getResources().getDrawable(R.drawable.file_pic));
       viewHolder.mFileName.setText(file.getName());

       // The date shows year/month/day with 24-hour time, using the device's default time zone.
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
       viewHolder.mFileDate.setText(sdf.format(new Date(file.lastModified())));
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever the list is reloaded.
        return position;
    }

}
