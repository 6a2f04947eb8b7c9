/*
 * Shows a row of seven day toggles for picking peak sync days, kept in step with the shared
 * AccountSettingsSyncScheduleFragment.mPeakDaysArray, where index 0 is Sunday and 6 is Saturday.
 * On construction it inflates the layout and picks which of the paired Monday, Saturday and Sunday
 * buttons to use from the configured first day of the week. It then colours and wires the buttons
 * and loads their checked state from the array. Each click flips a static flag, updates its
 * toggle, writes the array and calls onPreferenceChanged. While the view is attached, a
 * "refresh_widget" broadcast reloads the toggles from the array.
 */
package com.android.email.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.android.email.EmailLog;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.SecFeatureWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class DayOfTheWeek extends LinearLayout implements View.OnClickListener {

    /**
     * The selection flags are static, so every instance shares one set; setWidgetProperties
     * overwrites them from mPeakDaysArray and onClick flips them.
     */
    public static boolean monSelected =false;
    public static boolean tueSelected =false;
    public static boolean wedSelected =false;
    public static boolean thuSelected =false;
    public static boolean friSelected =false;
    public static boolean satSelected =false;
    public static boolean sunSelected =false;
    /**
     * Resolved in initDaySelector; monToggle, satToggle and sunToggle end up pointing at whichever
     * layout variant stays visible.
     */
    private ToggleButton monToggle = null;
    private ToggleButton tueToggle = null;
    private ToggleButton wedToggle = null;
    private ToggleButton thuToggle = null;
    private ToggleButton friToggle = null;
    private ToggleButton satToggle = null;
    private ToggleButton sunToggle = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private View DaysView=null;
    private HashMap<Integer, Boolean> selectedDays = new HashMap<Integer, Boolean>();
    public static int whiteUI_dayColour = Color.rgb(22, 78, 118);
    
    public interface dayViewClickListener {
    }

    /**
     * Only the context is passed to the superclass, so attrs is not handed to LinearLayout; all
     * setup happens in initDaySelector.
     */
    public DayOfTheWeek(Context context, AttributeSet attrs) {
        super(context);
        mContext = context;
        initDaySelector();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and unregistered on detach, so the receiver refreshes the
        // toggles only while the view is in a window.
        mContext.registerReceiver(mReceiver, new IntentFilter("refresh_widget"));
    }

    private void initDaySelector() {
    	// Without a context nothing is inflated and the toggle fields stay null.
    	if (null == mContext) {
    		return;
    	}
        if (selectedDays != null) {
            selectedDays.clear();
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated without attaching so the buttons can be configured first; the row is added as a
        // child at the very end.
        DaysView = mInflater.inflate(R.layout.dayoftheweek, this, false);
        monToggle = (ToggleButton) DaysView.findViewById(R.id.add_row_button_mid_mon);
        tueToggle = (ToggleButton) DaysView.findViewById(R.id.add_row_button_mid_tue);
        wedToggle = (ToggleButton) DaysView.findViewById(R.id.add_row_button_mid_wed);
        thuToggle = (ToggleButton) DaysView.findViewById(R.id.add_row_button_mid_thu);
        friToggle = (ToggleButton) DaysView.findViewById(R.id.add_row_button_mid_fri);
        satToggle = (ToggleButton) DaysView.findViewById(R.id.add_row_button_right_sat);
       
        // When the start day is "monday", Monday takes the left slot and Saturday and Sunday the
        // middle and right. Any other value, including null, keeps Sunday on the left with Monday
        // and Saturday in the middle and right. The three unused variants are hidden.
        String firstDay = AccountSettingsUtils.getStartDay();
            Resources res = getResources();
        /* Apply First day of the week */
        if(firstDay!= null && firstDay.equals("monday")) {
            ((ToggleButton)DaysView.findViewById(R.id.add_row_button_mid_mon)).setVisibility(View.GONE);
            ((ToggleButton)DaysView.findViewById(R.id.add_row_button_right_sat)).setVisibility(View.GONE);
            ((ToggleButton)DaysView.findViewById(R.id.add_row_button_left_sun)).setVisibility(View.GONE);
            monToggle=(ToggleButton)DaysView.findViewById(R.id.add_row_button_left_mon);
            satToggle=(ToggleButton)DaysView.findViewById(R.id.add_row_button_mid_sat);
            sunToggle=(ToggleButton)DaysView.findViewById(R.id.add_row_button_right_sun);
           
        } else {
            ((ToggleButton)DaysView.findViewById(R.id.add_row_button_left_mon)).setVisibility(View.GONE);
            ((ToggleButton)DaysView.findViewById(R.id.add_row_button_mid_sat)).setVisibility(View.GONE);
            ((ToggleButton)DaysView.findViewById(R.id.add_row_button_right_sun)).setVisibility(View.GONE);
            sunToggle=(ToggleButton)DaysView.findViewById(R.id.add_row_button_left_sun);
        }
        
        // The three colour selector resources are parsed into ColorStateLists; the finally block
        // closes all three parsers whether or not parsing succeeds.
        XmlResourceParser parser_friday = getResources().getXml(R.color.button_peak_friday_text_selector);
        XmlResourceParser parser_sunday = getResources().getXml(R.color.button_peak_sunday_text_selector);
        XmlResourceParser parser_other = getResources().getXml(R.color.button_peak_otherdays_text_selector);

         Locale currentLocale = Locale.getDefault();
         
        // getISO3Language gives the three-letter ISO 639 code, so "heb" matches a Hebrew default
        // locale. Only then is Friday given the Friday selector, Saturday the Sunday selector and
        // Sunday the other-days selector.
        String currentLang = currentLocale.getISO3Language();
        String heb="heb";
        try {
             ColorStateList colors_friday =
                       ColorStateList.createFromXml(getResources(), parser_friday);
             ColorStateList colors_sunday =
                     ColorStateList.createFromXml(getResources(), parser_sunday);
             ColorStateList colors_other =
                     ColorStateList.createFromXml(getResources(), parser_other);
             if(heb.equals(currentLang)){
             friToggle.setTextColor(colors_friday);
             satToggle.setTextColor(colors_sunday);
             sunToggle.setTextColor(colors_other);
             
         }
         }
         catch (XmlPullParserException e) {
                     // A parse failure only prints the stack trace; the toggles keep their layout
                     // colours and setup continues.
                     e.printStackTrace();
                 } catch (IOException e) {
                     e.printStackTrace();
} finally {
             parser_friday.close();
             parser_sunday.close();
             parser_other.close();
         }


        // Forces the chosen Sunday button visible whatever the layout declares for it.
        sunToggle.setVisibility(View.VISIBLE);

        // All seven toggles route to onClick, which tells them apart by view id.
        monToggle.setOnClickListener(this);
        tueToggle.setOnClickListener(this);
        wedToggle.setOnClickListener(this);
        thuToggle.setOnClickListener(this);
        friToggle.setOnClickListener(this);
        satToggle.setOnClickListener(this);
        sunToggle.setOnClickListener(this);

        // Runs after the Hebrew colouring, so on this carrier Sunday always ends up with the
        // other-days selector.
        if (SecFeatureWrapper.isNACarrier()) {
            sunToggle.setTextColor(res.getColorStateList(R.color.button_peak_otherdays_text_selector));
        }
        // With this feature on, the toggles take no focus, so focus navigation skips them.
        if (EmailFeature.isChinesePremiumFolder(mContext)) {
            monToggle.setFocusable(false);
            tueToggle.setFocusable(false);
            wedToggle.setFocusable(false);
            thuToggle.setFocusable(false);
            friToggle.setFocusable(false);
            satToggle.setFocusable(false);
            sunToggle.setFocusable(false);
        }
        // Loads the checked states from mPeakDaysArray before the row is added.
        setWidgetProperties();
        addView(DaysView);
    }

    @Override
    public void onClick(View v) {
        // Both layout variants of Monday, Saturday and Sunday are handled, since only one of each
        // pair is visible. Each case flips the static flag, sets the toggle to match and stores
        // the flag at that day's array index. For example, a Tuesday click with tueSelected false
        // sets it true and mPeakDaysArray[2] to true.
        switch (v.getId()) {
            case R.id.add_row_button_left_mon:
                monSelected = monSelected ? false : true;
                setMonView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[1] = monSelected;
                break;

            case R.id.add_row_button_mid_mon:
                monSelected = monSelected ? false : true;
                setMonView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[1] = monSelected;
                break;

            case R.id.add_row_button_mid_tue:
                Log.e("","tuesday selected------------");
                tueSelected = tueSelected ? false : true;
                setTueView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[2] = tueSelected;
                break;

            case R.id.add_row_button_mid_wed:
                Log.e("","wednesday selected------------");
                wedSelected = wedSelected ? false : true;
                setWedView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[3] = wedSelected;
                break;

            case R.id.add_row_button_mid_thu:
                Log.e("","thursday selected------------");
                thuSelected = thuSelected ? false : true;
                setThuView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[4] = thuSelected;
                break;
            case R.id.add_row_button_mid_fri:
                Log.e("","friday selected------------");
                friSelected = friSelected ? false : true;
                setFriView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[5] = friSelected;
                break;

            case R.id.add_row_button_right_sat:
                Log.e("","saturday selected------------");
                satSelected = satSelected ? false : true;
                setSatView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[6] = satSelected;
                break;

            case R.id.add_row_button_mid_sat:
                Log.e("","saturday selected------------");
                satSelected = satSelected ? false : true;
                setSatView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[6] = satSelected;
                break;

            case R.id.add_row_button_right_sun:
                Log.e("","sunday selected------------");
                sunSelected = sunSelected ? false : true;
                setSunView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[0] = sunSelected;
                break;

            case R.id.add_row_button_left_sun:
                Log.e("","sunday selected------------");
                sunSelected = sunSelected ? false : true;
                setSunView();
                AccountSettingsSyncScheduleFragment.mPeakDaysArray[0] = sunSelected;
                break;

            default:
                // Unknown ids only log; the onPreferenceChanged call below still runs.
                EmailLog.d("Email", "No way to come here!");
                break;
        }
        // Runs after every click, so the fragment sees the updated array.
        AccountSettingsSyncScheduleFragment.onPreferenceChanged();
    }

    /**
     * Copies mPeakDaysArray into the static flags, then pushes each flag into its toggle. It is
     * used at init and on each refresh broadcast, so the array is the source of truth.
     */
    public void setWidgetProperties() {
        monSelected = AccountSettingsSyncScheduleFragment.mPeakDaysArray[1];
        tueSelected = AccountSettingsSyncScheduleFragment.mPeakDaysArray[2];
        wedSelected = AccountSettingsSyncScheduleFragment.mPeakDaysArray[3];
        thuSelected = AccountSettingsSyncScheduleFragment.mPeakDaysArray[4];
        friSelected = AccountSettingsSyncScheduleFragment.mPeakDaysArray[5];
        satSelected = AccountSettingsSyncScheduleFragment.mPeakDaysArray[6];
        sunSelected = AccountSettingsSyncScheduleFragment.mPeakDaysArray[0];
        setMonView();
        setTueView();
        setWedView();
        setThuView();
        setFriView();
        setSatView();
        setSunView();
    }

    /**
     * Each of these setters only mirrors its flag onto the toggle; none of them writes the array.
     */
    private void setMonView() {
        monToggle.setChecked(monSelected);
    }

    private void setTueView() {
        tueToggle.setChecked(tueSelected);
    }

    private void setWedView() {
        wedToggle.setChecked(wedSelected);
    }

    private void setThuView() {
        thuToggle.setChecked(thuSelected);
    }

    private void setFriView() {
        friToggle.setChecked(friSelected);
    }

    private void setSatView() {
        satToggle.setChecked(satSelected);
    }

    private void setSunView() {
        sunToggle.setChecked(sunSelected);
    }

    /**
     * Re-reads mPeakDaysArray when "refresh_widget" arrives, so other code can change the array
     * and then refresh this row.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setWidgetProperties();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registerReceiver call in onAttachedToWindow.
        mContext.unregisterReceiver(mReceiver);
        super.onDetachedFromWindow();
    }
}
