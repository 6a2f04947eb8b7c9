/*
 * Lists key files ending in .asc or .pgp from two fixed directories, the export path first and
 * then the download path, so the user can pick one to import. refreshData rebuilds the list from
 * disk, and getView shows each file's name; rows are identified only by their position.
 */
package com.android.pgp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class PGPImportAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private ListView mParent = null;
	/**
	 * Holds the last name view built by getView; each call replaces it.
	 */
	private TextView mFileName = null;
	
	private Vector<FileItem> mFiles = new Vector<FileItem>();
	
	
	public PGPImportAdapter(Activity activity, ListView list) {
		mActivity = activity;
		mParent = list;
		mInflater = (LayoutInflater) list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		refreshData();
	}
	
	/**
	 * The filter collects matches as a side effect: each accepted file is appended to mFiles and
	 * the adapter is notified, while the array that listFiles returns is ignored. A path that is
	 * missing or is not a directory adds nothing.
	 */
	private void checkFileList(String dirName) {
		File dir = new File(dirName);
		if (dir != null && dir.isDirectory()) {
			dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".asc")||
							filename.endsWith(".pgp")) {
				        String tempPath =  dir.getAbsoluteFile().toString();
				        String tempABS = tempPath +   "/" + filename;
						FileItem tempFile = FileItem.getInstance(tempPath, filename, tempABS);
						mFiles.add(tempFile);
						notifyDataSetChanged();
						return true;
					} else return false;
				}});
		}
	}



	public final void refreshData() {
		// Clearing first keeps repeated refreshes from duplicating entries.
		mFiles.clear();
		checkFileList(PGPString.EXPORTFILEPATH);
		checkFileList(PGPString.DOWN_FILEPATH);
	}


	@Override
	public int getCount() {
		return mFiles.size();
	}


	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View tempView = mInflater.inflate(R.layout.pgp_import_list_item, null);
		mFileName = (TextView) tempView.findViewById(R.id.file_name);
		mFileName.setTextColor(Color.BLACK);
		
		// A position past the end of the list leaves the name empty.
		if(mFiles.size() > 0){
			if(mFiles.size() > position){
				mFileName.setText(mFiles.get(position).getFileName().toString());
			}
		}
		return tempView;
	}

}
