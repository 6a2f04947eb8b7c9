/*
 * Turns an inflated layout's root view into its binding object for seventeen layouts, and maps
 * binding ids and layout tags to names and back. getDataBinder first turns the resource layout id
 * into a local code through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the view's tag against the
 * one string that layout expects before building the matching BindingImpl. collectDependencies
 * returns four more mappers from other packages. InnerBrLookup mirrors BR's ids, and
 * InnerLayoutIdLookup reverses the tag checks, so a layout added to one table must be added to all
 * of them.
 */
package com.android.email;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.email.databinding.AttachmentManagerRecycleItemBindingImpl;
import com.android.email.databinding.ComposeEventFragmentBindingImpl;
import com.android.email.databinding.ComposeEventItemBindingImpl;
import com.android.email.databinding.ComposeEventTimeItemBindingImpl;
import com.android.email.databinding.DateTimePickerBottomAlertDialogLayoutBindingImpl;
import com.android.email.databinding.EventToolbarLayoutBindingImpl;
import com.android.email.databinding.InformationSecurityContentBindingImpl;
import com.android.email.databinding.InformationSecurityFragmentBindingImpl;
import com.android.email.databinding.LayoutAccountPasswordLoginBindingImpl;
import com.android.email.databinding.LoginSettingsExchangeFragmentBindingImpl;
import com.android.email.databinding.LoginSettingsImapPop3FragmentBindingImpl;
import com.android.email.databinding.SignatureBgListItemBindingImpl;
import com.android.email.databinding.SignatureDetailFragmentBindingImpl;
import com.android.email.databinding.SignatureDisplayInfoDetailBindingImpl;
import com.android.email.databinding.SignatureInformationSecurityLayoutBindingImpl;
import com.android.email.databinding.SignatureStyleListItemBindingImpl;
import com.android.email.databinding.SignatureToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a key it lacks, and
   * getDataBinder treats 0 as an unknown layout.
   */
  private static final int LAYOUT_ATTACHMENTMANAGERRECYCLEITEM = 1;

  private static final int LAYOUT_COMPOSEEVENTFRAGMENT = 2;

  private static final int LAYOUT_COMPOSEEVENTITEM = 3;

  private static final int LAYOUT_COMPOSEEVENTTIMEITEM = 4;

  private static final int LAYOUT_DATETIMEPICKERBOTTOMALERTDIALOGLAYOUT = 5;

  private static final int LAYOUT_EVENTTOOLBARLAYOUT = 6;

  private static final int LAYOUT_INFORMATIONSECURITYCONTENT = 7;

  private static final int LAYOUT_INFORMATIONSECURITYFRAGMENT = 8;

  private static final int LAYOUT_LAYOUTACCOUNTPASSWORDLOGIN = 9;

  private static final int LAYOUT_LOGINSETTINGSEXCHANGEFRAGMENT = 10;

  private static final int LAYOUT_LOGINSETTINGSIMAPPOP3FRAGMENT = 11;

  private static final int LAYOUT_SIGNATUREBGLISTITEM = 12;

  private static final int LAYOUT_SIGNATUREDETAILFRAGMENT = 13;

  private static final int LAYOUT_SIGNATUREDISPLAYINFODETAIL = 14;

  private static final int LAYOUT_SIGNATUREINFORMATIONSECURITYLAYOUT = 15;

  private static final int LAYOUT_SIGNATURESTYLELISTITEM = 16;

  /**
   * This is the highest code, and it must match the 17 entries put in the lookup table and that
   * table's capacity.
   */
  private static final int LAYOUT_SIGNATURETOOLBAR = 17;

  /**
   * Keys are R.layout resource ids and values are the local codes above; the capacity of 17 equals
   * the number of entries added in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Each layout id gets its own code, and the switch in getDataBinder has one case per code, so
    // the two must be kept in step.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attachment_manager_recycle_item, LAYOUT_ATTACHMENTMANAGERRECYCLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.compose_event_fragment, LAYOUT_COMPOSEEVENTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.compose_event_item, LAYOUT_COMPOSEEVENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.compose_event_time_item, LAYOUT_COMPOSEEVENTTIMEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.date_time_picker_bottom_alert_dialog_layout, LAYOUT_DATETIMEPICKERBOTTOMALERTDIALOGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_toolbar_layout, LAYOUT_EVENTTOOLBARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.information_security_content, LAYOUT_INFORMATIONSECURITYCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.information_security_fragment, LAYOUT_INFORMATIONSECURITYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_account_password_login, LAYOUT_LAYOUTACCOUNTPASSWORDLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_settings_exchange_fragment, LAYOUT_LOGINSETTINGSEXCHANGEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_settings_imap_pop3_fragment, LAYOUT_LOGINSETTINGSIMAPPOP3FRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.signature_bg_list_item, LAYOUT_SIGNATUREBGLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.signature_detail_fragment, LAYOUT_SIGNATUREDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.signature_display_info_detail, LAYOUT_SIGNATUREDISPLAYINFODETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.signature_information_security_layout, LAYOUT_SIGNATUREINFORMATIONSECURITYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.signature_style_list_item, LAYOUT_SIGNATURESTYLELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.signature_toolbar, LAYOUT_SIGNATURETOOLBAR);
  }

  /**
   * Returns a new list on each call, holding four mappers in a fixed order.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 4 matches the four adds below.
    List<DataBinderMapper> dataBindingMappers = new ArrayList<DataBinderMapper>(4);
    dataBindingMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    dataBindingMappers.add(new com.support.card.DataBinderMapperImpl());
    dataBindingMappers.add(new com.support.component.DataBinderMapperImpl());
    dataBindingMappers.add(new com.support.privacypolicy.DataBinderMapperImpl());
    return dataBindingMappers;
  }

  /**
   * Returns null for a layout id not in the table. For a known id, the root view's tag must equal
   * that layout's expected string; a missing tag throws RuntimeException and a different tag
   * throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
                                       int layoutId) {
    // SparseIntArray.get yields 0 for an unknown key, so a layout id not put in the static block
    // gives 0 and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so views of other layouts need no tag to reach the
      // null return.
      final Object tag = view.getTag();
      // A known layout's root view must carry a tag, since every case below matches on it.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every code from 1 to 17 has a case, and each case either returns or throws, so no known
      // code gets past this switch.
      switch(localizedLayoutId) {
        case  LAYOUT_ATTACHMENTMANAGERRECYCLEITEM: {
          // The literal's equals is used, so a tag of another type or with other text fails the
          // match and leads to the throw below.
          if("layout/attachment_manager_recycle_item_0".equals(tag)) {
            return new AttachmentManagerRecycleItemBindingImpl(component, view);
          }
          // The message names the layout and echoes the received tag, so a mismatch can be traced
          // to its view.
          throw new IllegalArgumentException("The tag for attachment_manager_recycle_item is invalid. Received: " + tag);
        }
        // Each remaining case follows the same pattern: an exact tag match builds that layout's
        // binding, and anything else throws.
        case  LAYOUT_COMPOSEEVENTFRAGMENT: {
          if("layout/compose_event_fragment_0".equals(tag)) {
            return new ComposeEventFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for compose_event_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPOSEEVENTITEM: {
          if("layout/compose_event_item_0".equals(tag)) {
            return new ComposeEventItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for compose_event_item is invalid. Received: " + tag);
        }
        case  LAYOUT_COMPOSEEVENTTIMEITEM: {
          if("layout/compose_event_time_item_0".equals(tag)) {
            return new ComposeEventTimeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for compose_event_time_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DATETIMEPICKERBOTTOMALERTDIALOGLAYOUT: {
          if("layout/date_time_picker_bottom_alert_dialog_layout_0".equals(tag)) {
            return new DateTimePickerBottomAlertDialogLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for date_time_picker_bottom_alert_dialog_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EVENTTOOLBARLAYOUT: {
          if("layout/event_toolbar_layout_0".equals(tag)) {
            return new EventToolbarLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_toolbar_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_INFORMATIONSECURITYCONTENT: {
          if("layout/information_security_content_0".equals(tag)) {
            return new InformationSecurityContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for information_security_content is invalid. Received: " + tag);
        }
        case  LAYOUT_INFORMATIONSECURITYFRAGMENT: {
          if("layout/information_security_fragment_0".equals(tag)) {
            return new InformationSecurityFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for information_security_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTACCOUNTPASSWORDLOGIN: {
          if("layout/layout_account_password_login_0".equals(tag)) {
            return new LayoutAccountPasswordLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_account_password_login is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINSETTINGSEXCHANGEFRAGMENT: {
          if("layout/login_settings_exchange_fragment_0".equals(tag)) {
            return new LoginSettingsExchangeFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_settings_exchange_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINSETTINGSIMAPPOP3FRAGMENT: {
          if("layout/login_settings_imap_pop3_fragment_0".equals(tag)) {
            return new LoginSettingsImapPop3FragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_settings_imap_pop3_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNATUREBGLISTITEM: {
          if("layout/signature_bg_list_item_0".equals(tag)) {
            return new SignatureBgListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for signature_bg_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNATUREDETAILFRAGMENT: {
          if("layout/signature_detail_fragment_0".equals(tag)) {
            return new SignatureDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for signature_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNATUREDISPLAYINFODETAIL: {
          if("layout/signature_display_info_detail_0".equals(tag)) {
            return new SignatureDisplayInfoDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for signature_display_info_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNATUREINFORMATIONSECURITYLAYOUT: {
          if("layout/signature_information_security_layout_0".equals(tag)) {
            return new SignatureInformationSecurityLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for signature_information_security_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNATURESTYLELISTITEM: {
          if("layout/signature_style_list_item_0".equals(tag)) {
            return new SignatureStyleListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for signature_style_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNATURETOOLBAR: {
          if("layout/signature_toolbar_0".equals(tag)) {
            // This is the last case; a new layout needs a case added here, a code constant, and
            // entries in both lookup tables.
            return new SignatureToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for signature_toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is unknown to this mapper.
    return null;
  }

  /**
   * Multi-root variant: it returns null for a null or empty array, and for a known layout it only
   * checks that the first view has a tag, throwing if not; otherwise it returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
                                       int layoutId) {
    // This check must come first, since views[0] is read below.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view method; 0 means the layout is not one of this
    // mapper's.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Returns the name for a BR id, for example 14 gives password; SparseArray.get returns null for
   * an id not in InnerBrLookup.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Maps a tag such as layout/signature_toolbar_0 back to R.layout.signature_toolbar, with 0
   * meaning no match.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning 0 here gives a null tag the same result as an unknown one.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw, so a tag missing from the map becomes 0 first.
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * A nested holder class, so its name table is built only when convertBrIdToString first touches
   * it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(21);

    static {
      // Ids and names must match BR's constants exactly, so a new BR field needs a line here too.
      sKeys.put(0, "_all");
      sKeys.put(1, "account");
      sKeys.put(2, "adapter");
      sKeys.put(3, "address");
      sKeys.put(4, "attachment");
      sKeys.put(5, "callback");
      sKeys.put(6, "checkedListener");
      sKeys.put(7, "clickCallback");
      sKeys.put(8, "clickListener");
      sKeys.put(9, "clientCertAlias");
      sKeys.put(10, "isSelected");
      sKeys.put(11, "isSignature");
      sKeys.put(12, "login");
      sKeys.put(13, "onClick");
      sKeys.put(14, "password");
      sKeys.put(15, "port");
      sKeys.put(16, "position");
      sKeys.put(17, "senderName");
      sKeys.put(18, "signature");
      sKeys.put(19, "type");
      sKeys.put(20, "viewModel");
    }
  }

  /**
   * Also a holder class, so its map is filled on the first getLayoutId call.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the exact tags tested in getDataBinder and values are R.layout ids, so this map
     * undoes the tag check for each layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      // Each tag must be identical to the literal in the matching getDataBinder case, or
      // getLayoutId and getDataBinder will disagree.
      sKeys.put("layout/attachment_manager_recycle_item_0", R.layout.attachment_manager_recycle_item);
      sKeys.put("layout/compose_event_fragment_0", R.layout.compose_event_fragment);
      sKeys.put("layout/compose_event_item_0", R.layout.compose_event_item);
      sKeys.put("layout/compose_event_time_item_0", R.layout.compose_event_time_item);
      sKeys.put("layout/date_time_picker_bottom_alert_dialog_layout_0", R.layout.date_time_picker_bottom_alert_dialog_layout);
      sKeys.put("layout/event_toolbar_layout_0", R.layout.event_toolbar_layout);
      sKeys.put("layout/information_security_content_0", R.layout.information_security_content);
      sKeys.put("layout/information_security_fragment_0", R.layout.information_security_fragment);
      sKeys.put("layout/layout_account_password_login_0", R.layout.layout_account_password_login);
      sKeys.put("layout/login_settings_exchange_fragment_0", R.layout.login_settings_exchange_fragment);
      sKeys.put("layout/login_settings_imap_pop3_fragment_0", R.layout.login_settings_imap_pop3_fragment);
      sKeys.put("layout/signature_bg_list_item_0", R.layout.signature_bg_list_item);
      sKeys.put("layout/signature_detail_fragment_0", R.layout.signature_detail_fragment);
      sKeys.put("layout/signature_display_info_detail_0", R.layout.signature_display_info_detail);
      sKeys.put("layout/signature_information_security_layout_0", R.layout.signature_information_security_layout);
      sKeys.put("layout/signature_style_list_item_0", R.layout.signature_style_list_item);
      sKeys.put("layout/signature_toolbar_0", R.layout.signature_toolbar);
    }
  }
}
