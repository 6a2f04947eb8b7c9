/*
 * Lists key files in a preference panel and imports the one the user picks into the PGP key store.
 * A list tap stores the chosen FileItem and opens a confirm dialog, whose import button calls
 * importKeys. importKeys hands the path to the PGPKeyManager and shows a spinner when it returns
 * 12. The PGPUpdater callback packs the outcome into a Bundle and posts it to mHandler, which
 * shows a toast, dismisses the spinner and closes the panel. onCreateView and onResume rebuild the
 * adapter and show the empty-state layout when it has no rows.
 */
package com.android.pgp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Log;
import com.android.email.R;
import com.android.emailcommon.pgp.PGPKeyManager;
import com.android.emailcommon.pgp.PGPManager;
import com.android.emailcommon.pgp.PGPOperationResultData;

public class PGPImportFragment extends Fragment {
	
	/**
	 * Owning activity, cast in onCreateView; checkEnv calls it, so it must be set before checkEnv
	 * runs.
	 */
	private PreferenceActivity pa;
	
	/**
	 * Last result code from PGPKeyManager.importKeys. As a field it keeps its value between
	 * imports.
	 */
	private int retvalue = 2;
	/**
	 * Created only when importKeys gets 12; mHandler dismisses it when the result arrives.
	 */
	private ProgressDialog mProgressDialog;
	
	private PGPManager mPGPMgr;
    private PGPManager.PGPUpdater mPGPUpdater;
	
    private PGPImportAdapter mAdapter;
    /**
     * Adapter row count after the last initAdapter; -1 until the first count.
     */
    private int mCount = -1;
    
    private ListView mListview;
    private LinearLayout mNoKeyLayout;
  TextView mSelectedView = null;
  /**
   * Row picked by the last list tap; importPopup and the import menu action both read it.
   */
  FileItem mSelectedFile = null;
  private Context mContext;

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for the options menu callbacks below to run.
    setHasOptionsMenu(true);
  }
  
  /**
   * Closes the panel with RESULT_CANCELED when external storage is not mounted; onCreateView still
   * goes on to build its view afterwards.
   */
  public void checkEnv() {
	  String storageState = android.os.Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), R.string.error_no_sdcard,
						Toast.LENGTH_LONG).show();
			
			pa.finishPreferencePanel(this, 
					PreferenceActivity.RESULT_CANCELED, null);
		}
  }
  
  /**
   * Refreshes the existing adapter or creates one, then sets single choice and attaches it; either
   * way mCount ends as the new row count.
   */
  public void initAdapter(ListView listview) {
	  if (mAdapter != null) {
		  mAdapter.refreshData();
		  listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		  listview.setAdapter(mAdapter);
	  } else {
		  mAdapter = new PGPImportAdapter(getActivity(), listview);
		  listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		  listview.setAdapter(mAdapter);
	  }
	  mCount = mAdapter.getCount();
  }
  
  @Override
  public final View onCreateView(
    final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Must come before checkEnv, which calls pa.
    pa = (PreferenceActivity) getActivity();
    mContext = getActivity();
    checkEnv();
    Log.d("devuser", "tetete");
    View rootView = inflater.inflate(R.layout.pgp_import_list, container, false);
    mListview = (ListView) rootView.findViewById(R.id.list);  
    // The adapter exists now, so initAdapter below takes its refresh branch.
    mAdapter = new PGPImportAdapter(getActivity(), mListview);
    mNoKeyLayout = (LinearLayout) rootView.findViewById(R.id.noKeyLayout);

    // Init list
    initAdapter(mListview);
      
    mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			mSelectedFile = (FileItem) mAdapter.getItem(position);
			
			mSelectedView = (TextView) view.findViewById(R.id.file_name);
			mSelectedView.setFocusable(true);
			mSelectedView.setSelected(true);
			
			// Under CHOICE_MODE_SINGLE this also clears any earlier checked row.
			mListview.setItemChecked(position, true);
			importPopup();
		}
    });
    
    mCount = mAdapter.getCount();

    // Only hides the list here; onResume sets both list and empty layout either way.
    if (mCount == 0) {
    	mListview.setVisibility(View.GONE);    	
    	if (mNoKeyLayout != null)
    		mNoKeyLayout.setVisibility(View.VISIBLE);
    }
    
    return rootView;
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  public final void closeImportKeyPrefFragment() {
    PreferenceActivity pactivity = (PreferenceActivity) getActivity();
    // -1 is the value of RESULT_OK.
    pactivity.finishPreferencePanel(this, -1, null);
  }

  @Override
  public final void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears earlier items so the inflate does not add a second copy.
    menu.clear();
    inflater.inflate(R.menu.pgp_key_settings_options_white, menu);
  }

  @Override
  public final void onPrepareOptionsMenu(final Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Hides every item, so none of the inflated actions shows in the bar.
    int sz = menu.size();
     for (int i = 0; i < sz; i++) {
    	menu.getItem(i).setVisible(false);
    }
  }


  AlertDialog.Builder mImportAlertBuilder = null;
  AlertDialog mImportAlert = null;
  /**
   * Shows at most one confirm dialog at a time: the builder field is non-null while one is up, and
   * the dismiss listener resets it.
   */
  public void importPopup() {
	  if (mImportAlertBuilder == null) {
		  String msg = getString(R.string.pgp_import_confrim);
		  // The confirm text takes the file's absolute name as its format argument.
		  msg = String.format(msg, mSelectedFile.getABSFileName());
		  mImportAlertBuilder = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.import_keys)
			.setMessage(msg)
    		.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
    			@Override
				public void onClick(DialogInterface dialog,
						int which) {
    				// Ignore
    			}
    		})
			.setPositiveButton(R.string.import_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// AlertDialog buttons dismiss the dialog, so the dismiss listener runs after
					// this too.
					importKeys(mSelectedFile.getABSFileName());
				}
			})
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialog) {
					// Lets the next tap build a new dialog.
					mImportAlertBuilder = null;
				}				
			});
		  	mImportAlert = mImportAlertBuilder.create();
		  	mImportAlert.show();
	  	}
  }
  
  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    boolean ret = true;
 
    switch (item.getItemId()) {
    case R.id.importkey_cancel:
      closeImportKeyPrefFragment();
      break;
    case R.id.importkey_import:
      // The menu action needs a prior list tap; without one only a toast is shown.
      if (mSelectedFile != null) {
    	  String msg = getString(R.string.pgp_import_confrim);
    	  msg = String.format(msg, mSelectedFile.getFileName());
    	  
    	  mImportAlertBuilder =  new AlertDialog.Builder(getActivity())
	    	  .setTitle(R.string.import_keys)
	    	  .setMessage(msg)
    		.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
    			@Override
				public void onClick(DialogInterface dialog,
						int which) {
    				// Ignore
    			}
    		})
			.setPositiveButton(R.string.import_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// This path passes getFilePath, while importPopup passes getABSFileName.
					importKeys(mSelectedFile.getFilePath());
				}
			});
    	  
    	  mImportAlert = mImportAlertBuilder.create();
    	  mImportAlert.show();
      } else {
      	Toast.makeText(getActivity(), R.string.error_no_keys_to_import,
      			Toast.LENGTH_LONG).show();
      }
      break;
    default:
      // Returning false lets other handlers process the item.
      ret = false;
      break;
    }

    return ret;
  }
  
  /**
   * A no-argument Handler runs on the looper of the thread that builds the fragment, so the
   * updater callback only posts here. A true "status" means failure; onResult sets it when the
   * import threw.
   */
  private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Bundle result = msg.getData();
			
			if (result == null) {
				Toast.makeText(getActivity(), R.string.error_import_keys,
						Toast.LENGTH_LONG).show();
			} else {
				if (result.getBoolean("status")) { 
					Toast.makeText(getActivity(), R.string.error_import_keys,
							Toast.LENGTH_LONG).show();
		  		} else {
		  			Toast.makeText(mContext, R.string.success_importkeys, Toast.LENGTH_SHORT).show();
		  		}
			}
			// Every outcome ends with the spinner dismissed and the panel closed.
			mProgressDialog.dismiss();			
			closeImportKeyPrefFragment();			
		}		
	};

  public final void importKeys(String filepath) {
	  	// A new manager and updater are made for each import.
	  	mPGPMgr = new PGPManager(mContext, false);
	  	mPGPUpdater = new PGPManager.PGPUpdater() {

			@Override
			public void onProgressUpdate(int percenComp) {
			}

			@Override
			public void onResult(int rescode,
					Exception ex, PGPOperationResultData res) {
				// Stays null when neither an exception nor result data arrived.
				Bundle msg = null;
				Message msgObj = new Message();
				
				if (ex != null) {
					msg = new Bundle();
					msg.putBoolean("status", true);
		  		} else if (res != null) {
		  			// On success the result's own Bundle is forwarded as it is.
		  			msg = res.mMsg;
		  		}	
				
				msgObj.setData(msg);
				// Posted rather than handled here so the toasts and dialogs run on the handler's
				// thread.
				mHandler.sendMessage(msgObj);
			}};
		mPGPMgr.setPGPUpdater(mPGPUpdater);
		
		PGPKeyManager mPGKeyMgr = mPGPMgr.getPGPKeyManager();
		try {
			retvalue = mPGKeyMgr.importKeys(filepath);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.error_import_keys,
						Toast.LENGTH_LONG).show();
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			closeImportKeyPrefFragment();
		}
		
		// 12: the import was started and its result arrives through mPGPUpdater
		if (retvalue == 12) {
			// Not cancelable, so it stays until mHandler dismisses it.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(getString(R.string.pgp_importing));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}
  }  
  
  /**
   * Reloads the adapter data on each resume and sets both the list and the empty layout to match
   * the new count.
   */
  @Override
  public void onResume() {
	  // init list
	  initAdapter(mListview);

	  if (mCount == 0) {
	    	mListview.setVisibility(View.GONE);
	    	if (mNoKeyLayout != null)
	    		mNoKeyLayout.setVisibility(View.VISIBLE);
	  } else {
	    	mListview.setVisibility(View.VISIBLE);
	    	if (mNoKeyLayout != null)
	    		mNoKeyLayout.setVisibility(View.GONE);
	  }
	  
	  super.onResume();
  }
  
  @Override
  public void onDestroy() {
	  super.onDestroy();
  }
}
