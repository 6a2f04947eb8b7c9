/*
 * Shows a list of preset mail providers followed by an "others" row, and hands the chosen domain
 * to AccountSetupBasics. onCreate loads providers from the providers_preset XML through
 * findProviderForDomain, which resolves attributes with getXmlAttribute and drops leading entries
 * according to EmailFeature flags. Each provider becomes an IconListItem whose icon comes from
 * getResourceListId and whose text is its note, label or domain. The providers array and the first
 * adapter rows share index order, which onItemClick relies on. When relaunched through
 * actionAccountCreateFinished, the activity closes itself in onCreate, onResume or onNewIntent.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.Utility;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;

public class AccountPreSetup extends Activity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    /**
     * Filled once in onCreate; its order matches the first rows of the list, so a row position
     * indexes it directly.
     */
    private Provider[] providers = null;
    /**
     * Prefixed to the provider domain, so the next screen receives "@" followed by the domain.
     */
    private String at = "@";
    /**
     * Brings an existing instance forward with the completion extra set, so that instance closes
     * itself once account creation is done.
     */
    public static void actionAccountCreateFinished(Activity fromActivity) {
        Intent i = new Intent(fromActivity, AccountPreSetup.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("accountPreSetup_complete", true);
        fromActivity.startActivity(i);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("emaillog", "+AccountPreSetup:onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An intent carrying only the completion signal closes the activity before any UI is
        // inflated.
        if (intent != null && (intent.getBooleanExtra("accountPreSetup_complete", false))) {
            finish();
            return;
        }
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        setContentView(R.layout.account_pre_setup);
        EmailUtility.updateIndicatorArea(this,
                getResources().getConfiguration().orientation);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnItemClickListener(this);

        // A null domain matches every provider element, so the whole preset list is loaded.
        providers =  findProviderForDomain(null, R.xml.providers_preset);
        ArrayList<IconListItem> IconList = new ArrayList<IconListItem>();
        IconListItem mi;
        String mEmails = new String();
        // Text for each provider: a non-empty note wins, then a non-empty label, else the domain;
        // e.g. note "" and label "Mail" shows "Mail".
        for (int i = 0; i < providers.length; i++) {
            if ((providers[i].note != null) && (providers[i].note.length()>0))
                mEmails = providers[i].note;
            else {
                if ((providers[i].label != null) && (providers[i].label.length()>0))
                    mEmails = providers[i].label;
                else {
                    mEmails = providers[i].domain;
                }
            }
            mi = new IconListItem(getResourceListId(providers[i].id), mEmails);
            IconList.add(mi);
        }
        // Appended after all providers, so its position equals providers.length, which onItemClick
        // treats as the "others" row.
        mi = new IconListItem(R.drawable.icon_others_email, getString(R.string.others));
        IconList.add(mi);

        IconListAdapter IconAdapter = new IconListAdapter(this, R.layout.account_pre_setup_list, IconList);
        mListView.setAdapter(IconAdapter);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EmailUtility.updateIndicatorArea(this, newConfig.orientation);
    }
    @Override
    protected void onDestroy() {
        Log.d("emaillog", "+AccountPreSetup:onDestroy");
        super.onDestroy();
    }
    @Override
    public void onResume() {
        Log.d("emaillog", "+AccountPreSetup:onResume");
        super.onResume();
        // Covers a resume where the current intent already carries the completion extra.
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("accountPreSetup_complete", false))
            finish();
    }
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("emaillog", "+AccountPreSetup:onNewIntent");
        // The new intent is only checked, not stored with setIntent, so getIntent in onResume
        // still returns the earlier intent.
        if (intent != null && (intent.getBooleanExtra("accountPreSetup_complete", false)))
            finish();
    }
    /**
     * Positions below providers.length map one to one onto the providers array; with three
     * providers, position 3 is the "others" row and starts setup with an empty domain.
     */
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (position < 0)
            return;

        if (position < providers.length) {
            AccountSetupBasics.actionDefinedNewAccount(this, at + providers[position].domain);
        } else { //others
            AccountSetupBasics.actionDefinedNewAccount(this, "");
        }
    }
    /**
     * If the attribute refers to a string resource, returns its localized text; otherwise returns
     * the literal attribute value, which is null when the attribute is absent.
     */
    private String getXmlAttribute(XmlResourceParser xml, String name) {
        int resId = xml.getAttributeResourceValue(null, name, 0);
        return ((resId == 0) ? xml.getAttributeValue(null, name) : getString(resId));
    }
    /**
     * Walks the XML once: a matching provider element opens a new Provider (every element matches
     * when domain is null), and the incoming and outgoing elements after it fill that Provider's
     * templates. Elements seen before any matching provider are ignored because provider is still
     * null.
     */
    private Provider[] findProviderForDomain(String domain, int xmlID) {
        ArrayList<Provider> domList = new ArrayList<Provider>();
        XmlResourceParser xml = null;
        try {
            xml = getResources().getXml(xmlID);
            int xmlEventType;
            Provider provider = null;
            while ((xmlEventType = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                if (xmlEventType == XmlResourceParser.START_TAG) {
                    if ("provider".equals(xml.getName())) {
                        String dom = getXmlAttribute(xml, "domain");
                        // A provider element without a domain is skipped, but the Provider already
                        // current stays current for any incoming or outgoing elements that follow.
                        if (dom == null)
                            continue;
                        if ((domain == null) || (domain.equalsIgnoreCase(dom))) {
                            provider = new Provider();
                            provider.id = getXmlAttribute(xml, "id");
                            provider.label = getXmlAttribute(xml, "label");
                            provider.domain = getXmlAttribute(xml, "domain");
                            provider.note = getXmlAttribute(xml, "note");
                            domList.add(provider);
                        }
                    } else if ("incoming".equals(xml.getName())
                            && provider != null) {
                        provider.incomingUriTemplate = new URI(getXmlAttribute(xml, "uri"));
                        provider.incomingUsernameTemplate = getXmlAttribute(xml, "username");
                    } else if ("outgoing".equals(xml.getName())
                            && provider != null) {
                        provider.outgoingUriTemplate = new URI(getXmlAttribute(xml, "uri"));
                        provider.outgoingUsernameTemplate = getXmlAttribute(xml, "username");
                    }
                } else if (xmlEventType == XmlResourceParser.END_TAG) {
                    if ("provider".equals(xml.getName())
                            && provider != null) {
                    }
                }
            }
        } catch (Exception e) {
            // Any parse error, including a uri attribute rejected by the URI constructor, ends the
            // walk; providers collected up to that point are still returned.
            Log.e("-----------", "Error while trying to load provider settings.", e);

        } finally {
            if (xml != null)
                xml.close();
        }
        // Entries are removed by position, so this relies on the preset order. With both flags
        // off, the first two entries go. With only isSetupChinaCTC189PredefinedAccount on, the
        // entry at index 1 goes. With only the other flag on, the first goes. With both on,
        // nothing is removed.
        if (!EmailFeature.isSetupChinaCTC189PredefinedAccount())
            domList.remove(0);
        if (!EmailFeature.isSetupChinaCMCC139PredefinedAccount())
        {
            if (!EmailFeature.isSetupChinaCTC189PredefinedAccount())
                domList.remove(0);
            else
                domList.remove(1);
        }
        // The array is sized to the list, so an empty list yields an empty array.
        Provider ret[] = new Provider[domList.size()];
        domList.toArray(ret);

        return ret;
    }
    /**
     * Maps a provider id string to its icon; an unknown or null id falls back to the generic icon
     * also used for the "others" row.
     */
    public int getResourceListId(String accountType){
        int resourceId;
        if ("163".equals(accountType))
            resourceId = R.drawable.icon_163_email;
        else  if ("126".equals(accountType))
            resourceId = R.drawable.icon_126_email;
        else  if ("sohu".equals(accountType))
            resourceId = R.drawable.icon_sohu_email;
        else  if ("sina".equals(accountType))
            resourceId = R.drawable.icon_sina_email;
        else  if ("qq".equals(accountType))
            resourceId = R.drawable.icon_qq_email;
        else  if ("263".equals(accountType))
            resourceId = R.drawable.icon_263_email;
        else  if ("189".equals(accountType))
            resourceId = R.drawable.icon_189_email;
        else  if ("139".equals(accountType))
            resourceId = R.drawable.icon_139_email;
        else {
            resourceId = R.drawable.icon_others_email;
        }

        return resourceId;
    }
    /**
     * Adapter over a fixed list of IconListItem rows; it reuses convertView when one is given and
     * rebinds the icon and text every time.
     */
    public static class IconListAdapter extends BaseAdapter
    {
        Context maincon;
        LayoutInflater Inflater;
        ArrayList<IconListItem> arSrc;
        int layout;
        public IconListAdapter(Context context, int alayout, ArrayList<IconListItem> aarSrc)
        {
            maincon = context;
            Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = aarSrc;
            layout = alayout;
        }
        /**
         * Returns the row text rather than the item object.
         */
        public String getItem(int position)
        {
            return arSrc.get(position).Name;
        }
        /**
         * The row position doubles as its id.
         */
        public long getItemId(int psition)
        {
            return psition;
        }
        public int getCount()
        {
            return arSrc.size();
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Inflater.inflate(layout, parent, false);
            }

            ImageView img = (ImageView)convertView.findViewById(R.id.imagelist);
            img.setImageResource(arSrc.get(position).Icon);

            TextView txt = (TextView)convertView.findViewById(R.id.text);
            // The height picked by the device check below is the one applied by setLayoutParams.
            LinearLayout.LayoutParams txtlp = (LinearLayout.LayoutParams)txt.getLayoutParams();
            txtlp.height = maincon.getResources().getDimensionPixelSize(R.dimen.list_item_height);
            txt.setText(arSrc.get(position).Name);
            // When both Utility checks hold, the height is a fixed 96 pixels instead of the
            // dimension resource.
            if (Utility.isMainlandChinaModel() && Utility.isFonbletModel())
                txtlp.height = 96;
            else
                txtlp.height = maincon.getResources().getDimensionPixelSize(R.dimen.list_item_height);
            txt.setLayoutParams(txtlp);

            txt.setTextColor(Color.BLACK);

            return convertView;
        }
    }
    /**
     * One list row: a drawable resource id and its display text.
     */
    static class IconListItem
    {
        int Icon;
        String Name;

        IconListItem(int aIcon, String aName) {
            Icon = aIcon;
            Name = aName;
        }
    }
    /**
     * Settings parsed from one provider element; the templates stay null if no incoming or
     * outgoing element follows it.
     */
    static class Provider implements Serializable {
        /**
         * A fixed serialVersionUID keeps the serialized form stable across builds of this class.
         */
        private static final long serialVersionUID = 8511656164616538989L;
        public String id;
        public String label;
        public String domain;
        public URI incomingUriTemplate;
        public URI outgoingUriTemplate;
        public String incomingUsernameTemplate;
        public String outgoingUsernameTemplate;
        public String note;
    }
}
