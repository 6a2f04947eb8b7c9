/*
 * Shows a search bar over a dimmed window. It is started for a result with a request code and an
 * account, and a submitted nonempty query opens EmailListSelectActivity with that same code, the
 * query and the account, while an empty query only shows a toast. The bar's height comes from
 * dimension resources and is switched between the portrait and landscape values in onCreate and
 * again in onConfigurationChanged. When the list activity returns, onActivityResult passes the
 * address back on success for code 111 and finishes the dialog in most other cases; the back key
 * and the close button also close it.
 */
package com.android.email.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.email.EmailSky;
import com.android.email.R;
import com.android.email.activity.EmailListSelectActivity;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.provider.Account;

public class EmailSearchBarDialog extends Activity implements View.OnFocusChangeListener
{
    /**
     * These are static, and every onCreate overwrites them from dimension resources, so 120 only
     * holds until the first creation.
     */
    private static int PORTRAIT_HEIGHT = 120;
    private static int LANDSCAPE_HEIGHT = 120;
    
    /**
     * The bar container's layout params are kept so that onConfigurationChanged can change the
     * height without looking the view up again.
     */
    private ViewGroup.LayoutParams mSearchBarLayoutParam;
    
    private int mRequestCode;

    private Account mAccount;
    
    /**
     * The request code is passed twice: once as the startActivityForResult code and once as an
     * extra, which onCreate reads back to start the list activity with the same code.
     */
    public static void actionEmailListSearch(Activity activity, int requestCode,
            Account account)
    {
        Intent i = new Intent(activity, EmailSearchBarDialog.class);
        i.putExtra("REQUEST_CODE", requestCode);
        i.putExtra("SEARCHACCOUNT", account);
        
        // start without a transition animation
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        activity.startActivityForResult(i, requestCode);
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and before the content view is inflated, so the
        // views pick up its attributes.
        setTheme(EmailSky.getSKYThemeSearchView());
        
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        PORTRAIT_HEIGHT = (int) getResources().getDimension(R.dimen.search_bar_dialog_height);
        LANDSCAPE_HEIGHT = (int) getResources().getDimension(R.dimen.search_bar_dialog_height_land);
        
        Window theWindow = getWindow();
        if(theWindow != null){
            // An alpha of 153 out of 255 gives black at 60% opacity behind the bar.
            int color = Color.argb(153, 0x00, 0x00, 0x00);
            getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
        
        mRequestCode = getIntent().getIntExtra(
                "REQUEST_CODE", 0);
        
        mAccount = (Account)getIntent().getParcelableExtra(
                "SEARCHACCOUNT");
        
        setContentView(R.layout.email_search_bar_dialog_window);
        
        // The height is set on the params object obtained here; the same object is later changed
        // in onConfigurationChanged.
        mSearchBarLayoutParam = UiUtilities.getView(this, R.id.search_content_layout).getLayoutParams();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mSearchBarLayoutParam.height = LANDSCAPE_HEIGHT;
        else
            mSearchBarLayoutParam.height = PORTRAIT_HEIGHT;
        
        UiUtilities.getView(this, R.id.search_content_layout).setAnimation(AnimationUtils.loadAnimation(this, R.anim.actionbar_slidedownin_anim));
        
        
        SearchView searchView = (SearchView)UiUtilities.getView(this, R.id.search_search_incontent);
        searchView.setSubmitButtonEnabled(false);
        // Expanding the SearchView shows its text field right away instead of the collapsed search
        // icon.
        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Only a zero-length query is rejected, so a query made only of spaces is still
                // submitted.
                if(query.length() <= 0)//empty string
                {
                    if (LL.VEGA_SUPPORT_TOAST_THEHE){
                    	UiUtilities.showToast(getApplicationContext(), getString(R.string.error_search_string));
                    } else {
                    	Toast.makeText(getApplicationContext(), getString(R.string.error_search_string), Toast.LENGTH_SHORT).show();
                    }
                } 
                else
                {
                    // The dialog stays open while the list runs; what happens next is decided in
                    // onActivityResult.
                    EmailListSelectActivity.actionEmailList(EmailSearchBarDialog.this, 
                            mRequestCode, query, mAccount);
                }
                // Returning true marks the submit as handled, so SearchView does not fire its
                // default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
            
        });
        
        UiUtilities.getView(this, R.id.search_close_dialog).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
    
    protected void onResume()
    {
        super.onResume();
        
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }
    
    /**
     * Android only calls this when the manifest declares that the activity handles the change;
     * otherwise the activity is recreated and onCreate picks the height.
     */
    public void onConfigurationChanged(Configuration configuration)
    {
        if(mSearchBarLayoutParam != null){
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                mSearchBarLayoutParam.height = LANDSCAPE_HEIGHT;
            else
                mSearchBarLayoutParam.height = PORTRAIT_HEIGHT;
        }
     
        super.onConfigurationChanged(configuration);
    }
    

    /**
     * With no data, the dialog finishes whatever the code. With code 111, RESULT_OK copies
     * "ADDRESS" into a new result and finishes, result 2 leaves the dialog open for another
     * search, and any other result finishes. Data returned under other request codes leaves the
     * dialog open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data == null) {
            finish();
        } else {
            if (requestCode == 111) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Intent i = new Intent();
                        i.putExtra("ADDRESS", data.getStringExtra("ADDRESS"));
                        setResult(resultCode, i);
                        finish();
                        break;
                    case 2:
                        break;
                    default:
                        finish();
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * The touch coordinates are relative to the window. A point counts as outside only past the
     * decor view's edges by more than the scaled window touch slop: for example, with a slop of
     * 16, x = 740 is outside a 720-wide view but x = 730 is not.
     */
    private boolean isOutOfBounds(MotionEvent event)
    {
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        
        final int slop = ViewConfiguration.get(
                getApplicationContext()).getScaledWindowTouchSlop();
       View decorView = getWindow().getDecorView();
       
       return (x < -slop) || (y < -slop) ||
               (x > (decorView.getWidth()+slop)) ||
               (y > (decorView.getHeight()+slop));
       
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(isOutOfBounds(event)){
            }
        }
        return super.onTouchEvent(event);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The back key finishes the dialog without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            finish();
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onFocusChange(View view, boolean focused)
    {
        // The keyboard is shown when the view gains focus and hidden through the view's window
        // token when it loses focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(
            Context.INPUT_METHOD_SERVICE); 
   
        if(focused)
            imm.showSoftInput(view, 0); 
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
