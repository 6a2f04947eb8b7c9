/*
 * Finds http and https links in the plain text of a mail body and turns the ones a registered link
 * service recognises into CardInfo entries on one MessageCard. Each link goes to the first service
 * whose support accepts it, along with a window of text that starts at the link. The card gets
 * type 2 and version 2 once any link is found, even if no service produces an entry. With no link
 * at all, a card from the no-argument constructor is returned.
 */
package com.norvavio.mail.analysis.card.link;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.ICardAnalysisService;
import com.norvavio.mail.analysis.card.MessageCard;
import com.norvavio.mail.analysis.card.link.drive.impl.BaiduDriveAnalyzer;
import com.norvavio.mail.analysis.card.link.wps.impl.WPSShareAnalyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class LinkAnalyzer implements ICardAnalysisService {

    /**
     * The path character class leaves out spaces and '#', and \w matches ASCII only here, so a
     * link ends at the first such character or at any non-ASCII letter.
     */
    private Pattern linkPatter = Pattern.compile("https?://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?");
    private final List<ILinkTempService> services = new ArrayList<>();

    public LinkAnalyzer() {
        init();
    }

    @Override
    public MessageCard analysisCardParse(String body, int type) {
        String contentText = Jsoup.parse(body).text();
        Matcher matcher = linkPatter.matcher(contentText);
        MessageCard card = null;
        List<CardInfo> cardInfo = new ArrayList<>();
        int contentLength = contentText.length();
        while (matcher.find()) {
            if (null == card) {
                card = new MessageCard(getCardType(), getVersion());
            }
            String link = matcher.group();
            int linkIndex = matcher.start();

            ILinkTempService service = findService(link);
            if (null != service) {
                // The window runs from the link start to substringLength characters past the
                // link's end, clamped to the text length. For example, a 30-character link at
                // index 10 with a 20-character window ends at 60, or at 50 if the text is only 50
                // long.
                int endIndex = link.length() + linkIndex + service.substringLength();
                endIndex = endIndex > contentLength ? contentLength : endIndex;
                String analyzeText = contentText.substring(linkIndex, endIndex).trim();
                CardInfo info = service.analyzeLink(analyzeText, link);
                if (null != info) {
                    cardInfo.add(info);
                }
            }
        }
        if (null == card) {
            card = new MessageCard();
        }
        card.setCards(cardInfo);
        return card;
    }

    private void init() {
        // Order matters, because findService returns the first service that supports a link.
        services.add(new BaiduDriveAnalyzer());
        services.add(new WPSShareAnalyzer());
    }

    private ILinkTempService findService(String link) {
        for (ILinkTempService service : services) {
            if (service.support(link)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    public int getVersion() {
        return 2;
    }
}
