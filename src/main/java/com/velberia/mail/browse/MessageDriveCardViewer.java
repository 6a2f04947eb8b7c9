/*
 * Renders link-sharing cards for a message into the controller's MessageCardInfoView. bindCard
 * records the message and the sender's display name, then walks the card list. It builds a
 * DriveCardInfoView for link type 1 or a WPSCardInfoView for link type 2, and the texts of both
 * include that sender name. Each view is appended to the card view, and every card after the first
 * gets a top margin. The buttons open the shared link; the drive card first copies its code to the
 * clipboard and, when a certain package is installed, opens the link through that app's own URI
 * scheme.
 */
package com.velberia.mail.browse;

import com.android.email.browse.ConversationMessage;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.email.R;
import com.velberia.mail.providers.Address;
import com.velberia.mail.utils.ClipboardUtils;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.link.LinkInfo;
import com.norvavio.mail.analysis.card.link.drive.DriveCardInfo;
import com.norvavio.mail.analysis.card.link.wps.ShareCardInfo;
import com.norvavio.mail.ui.cardinfo.DriveCardInfoView;
import com.norvavio.mail.ui.cardinfo.WPSCardInfoView;

import java.util.List;

public class MessageDriveCardViewer implements MessageCardViewer {
    private List<CardInfo> cards;
    private MessageCardInfoController messageCardInfoController;
    private ConversationMessage message;

    private String sender;

    public MessageDriveCardViewer(List<CardInfo> filesInfo, MessageCardInfoController messageCardInfoController) {
        this.cards = filesInfo;
        this.messageCardInfoController = messageCardInfoController;
    }

    @Override
    public void bindCard(ConversationMessage message) {
        this.message = message;
         // sender must be set before bindLinkCard, because both inflate methods read this field
         // when building their text.
         sender = getSender(message);
        bindLinkCard(cards);

    }

    /**
     * Returns the display name of the address parsed from the message's From value, or an empty
     * string when no address can be parsed.
     */
    private String getSender(ConversationMessage message) {

        Address address = Address.getEmailAddress(message.getFrom());
        if (address == null) {
            return "";
        }
        return address.getName();

    }

    private void bindLinkCard(List<CardInfo> cardInfoList) {

        for (CardInfo cardInfo : cardInfoList) {
            // Every card is cast to LinkInfo, so the list given to the constructor must hold only
            // link cards.
            LinkInfo linkInfo = (LinkInfo) cardInfo;
            bindLinkCard(linkInfo);
        }
    }

    private void bindLinkCard(LinkInfo linkInfo) {
        MessageCardInfoView messageCardInfoView = messageCardInfoController.getMessageCardInfoView();
        Context context = messageCardInfoController.getContext();

        // Link types other than 1 and 2 add no view.
        switch (linkInfo.getLinkType()) {
            case 1:
                //处理网盘分享卡片的展示
                DriveCardInfoView driveCardInfoView = inflateDriveView((DriveCardInfo) linkInfo);
                // A child already present means this is not the first card. The new card then gets
                // full width, wrapped height and a top margin of the ui_20_dp dimension; the first
                // card is added with default params.
                if (messageCardInfoView.getChildCount() != 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.ui_20_dp), 0, 0);
                    messageCardInfoView.addView(driveCardInfoView, layoutParams);
                } else {
                    messageCardInfoView.addView(driveCardInfoView);
                }
                break;
            case 2:
                // 处理wps分享卡片的展示
                WPSCardInfoView wpsCardInfoView = inflateShareView(context, (ShareCardInfo) linkInfo);

                if (messageCardInfoView.getChildCount() != 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.ui_20_dp), 0, 0);
                    messageCardInfoView.addView(wpsCardInfoView, layoutParams);
                } else {
                    messageCardInfoView.addView(wpsCardInfoView);
                }
                break;
        }
    }

    private WPSCardInfoView inflateShareView(Context context, ShareCardInfo shareCardInfo) {
        WPSCardInfoView wpsCardInfoView = new WPSCardInfoView(context);
        wpsCardInfoView.setTitle(context.getResources().getString(R.string.wps_card_title));
        String link = shareCardInfo.getLink();
        // Only share type 1 fills in the sender text, file name and open button. Other types
        // return the view with just its title.
        switch (shareCardInfo.getShareType()) {
            case 1:
                wpsCardInfoView.mSendFrom.setText(context.getResources().getString(R.string.wps_card_tips, sender));
                wpsCardInfoView.mFileName.setText(shareCardInfo.getFileName());
                wpsCardInfoView.mButton.setText(context.getResources().getString(R.string.wps_card_button_tips));
                wpsCardInfoView.mButton.setContentDescription(context.getResources().getString(R.string.wps_card_button_tips));
                // The click opens the link with ACTION_VIEW and no package set, so the system
                // chooses the handler.
                wpsCardInfoView.mButton.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    context.startActivity(intent);
                });
                break;

            default:
                break;
        }
        return wpsCardInfoView;
    }

    private DriveCardInfoView inflateDriveView(DriveCardInfo driveCardInfo) {
        Context context = messageCardInfoController.getContext();
        DriveCardInfoView driveCardInfoView = new DriveCardInfoView(context);
        driveCardInfoView.setTitle(context.getResources().getString(R.string.drive_card_title));
        String link = driveCardInfo.getLink();
        // Only drive type 1 fills in the code, tip and button. In the tip the sender is wrapped in
        // double quotes, so an unknown sender shows as an empty pair of quotes.
        switch (driveCardInfo.getDriveType()) {
            case 1:
                driveCardInfoView.code.setText(driveCardInfo.getCode());
                driveCardInfoView.info.setText(context.getResources().getString(R.string.drive_card_tips, "\"" + sender + "\""));
                driveCardInfoView.button.setText(context.getResources().getString(R.string.drive_card_button_tips));
                driveCardInfoView.button.setContentDescription(context.getResources().getString(R.string.drive_card_button_tips));
                driveCardInfoView.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is copied to the clipboard before the link opens, so the user
                        // can paste it into whichever app handles the link.
                        ClipData plainTextData = ClipData.newPlainText("code", driveCardInfo.getCode());
                        ClipboardUtils.copy(plainTextData);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        if (hasBaiduNetDisk(context)) {
                            // When the package is present, the link's last path segment without
                            // its first character becomes the surl parameter. For example, a link
                            // ending in /s/1abc gives segment 1abc and surl abc.
                            String keystring = Uri.parse(link).getLastPathSegment();

                            Uri uri = Uri.parse("bdnetdisk://n/action.SHARE_LINK?")
                                    .buildUpon().appendQueryParameter("surl", keystring.substring(1)).build();
                            intent.setData(uri);
                            context.startActivity(intent);
                        } else {
                            // Otherwise the original link is opened as it is.
                            intent.setData(Uri.parse(link));
                            context.startActivity(intent);
                        }
                    }
                });
                break;

            default:
                break;
        }
        return driveCardInfoView;
    }

    private boolean hasBaiduNetDisk(Context context) {
        return ActionBarUtils.isPackageInstalled(context, "com.baidu.netdisk");
    }
}
