/*
 * Turns comma-separated booking lines found in an HTML mail into TrainInfo cards.
 * analysisCardParse parses the HTML with Jsoup, takes the last table holding a link whose text
 * contains 12306, and passes it to analysis. analysis picks one reservation type from marker
 * phrases, then sends each innermost div text that contains a fare to analysisTrainInfo.
 * analysisTrainInfo splits that text on commas and fills a TrainInfo, or a TrainRefundInfo for
 * refunds, through small helpers that trim each field.
 */
package com.norvavio.mail.analysis.card.travel.train.impl;

import com.norvavio.mail.analysis.card.CardInfo;
import com.norvavio.mail.analysis.card.travel.ITravelTempService;
import com.norvavio.mail.analysis.card.travel.train.TrainInfo;
import com.norvavio.mail.analysis.card.travel.train.TrainRefundInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainTravelAnalyzer implements ITravelTempService {
    /**
     * Matches 票价 (the 价 may repeat) followed by digits and a required one- or two-digit fraction,
     * so "票价100.5" matches but "票价100" does not; it decides which div text is a booking line.
     */
    private Pattern INFO = Pattern.compile("票价+\\d+(\\.\\d{1,2})");
    @Override
    public List<CardInfo> analysisCardParse(String html) {
        Element root = Jsoup.parse(html) ;
        Elements elements = root.select("table:has(a:contains(12306))") ;
        List<CardInfo> infos = new ArrayList<>() ;
        // With no such table the result is an empty list, not null.
        if(elements.isEmpty()) return infos;
        // Only the last matching table is parsed; earlier matching tables are ignored.
        return analysis(elements.last());
    }

    private List<CardInfo> analysis(Element element){
        List<CardInfo> infos = new ArrayList<>() ;
        // Stays 0 when no marker phrase is found; the checks run in order and the first hit wins,
        // so a table containing both 成功购买 and 成功改签 gets TRAIN.
        int trainType = 0 ;
        if(!element.select("div:containsOwn(成功购买)").isEmpty()){
            trainType = TrainInfo.TRAIN ;
        }
        if(trainType == 0 && !element.select("div:containsOwn(成功改签)").isEmpty()){
            trainType = TrainInfo.TRAIN_CHANGE ;
        }
        if(trainType == 0 && !element.select("div:containsOwn(退票业务)").isEmpty()){
            trainType = TrainInfo.TRAIN_REFUND ;
        }
        if(trainType == 0 && !element.select("div:containsOwn(成功变更)").isEmpty()){
            trainType = TrainInfo.TRAIN_CHANGE_ARRIVAL ;
        }
        if(trainType == 0 && !element.select("div:containsOwn(候补购票业务)").isEmpty()){
            trainType = TrainInfo.TRAIN_ALTERNATE ;
        }
        // Outer divs also contain the fare text of their children, hence the nested-line check
        // below.
        Elements aElements = element.select("div>div") ;
        for (Element div:aElements){
            if(!div.hasText()) continue;
            // Skips wrappers whose nested div already holds a fare line, so each line is parsed
            // once, from its innermost div.
            if(hasInnerTicketLine(div)) continue;
            String text = div.text() ;
            Matcher matcher = INFO.matcher(text) ;
            if(matcher.find()){
                // A line with too few fields yields null and is dropped.
                TrainInfo trainInfo = analysisTrainInfo(text,trainType) ;
                if(trainInfo != null){
                    infos.add(trainInfo) ;
                }
            }
        }
        return infos;
    }

    private boolean hasInnerTicketLine(Element div){
        for (Element inner : div.select("div>div")){
            // The selection can return div itself, which must not count as its own inner line.
            if(inner != div && INFO.matcher(inner.text()).find()){
                return true ;
            }
        }
        return false ;
    }

    private TrainInfo analysisTrainInfo(String data,int reservationType){
        // Splits on ASCII or full-width commas; split drops trailing empty fields, which lowers
        // the count checked below.
        String[] array = data.split(",|，") ;
        TrainInfo info = null ;
        if(reservationType == TrainInfo.TRAIN_REFUND){
            // Refund lines need exactly nine fields: the seven shared ones, then the fee and the
            // refunded amount.
            if(array.length == 9){
                info = new TrainRefundInfo(reservationType) ;
                info.setName(analysisName(array[0]));
                info.setDate(array[1]);
                analysisOD(array[2],info);
                info.setNumber(analysisNumber(array[3]));
                info.setSeatNumber(array[4]);
                info.setSeatClass(array[5]);
                info.setAmount(analysisAmount(array[6]));
                TrainRefundInfo refundInfo = (TrainRefundInfo) info ;
                refundInfo.setRefundFee(analysisAmount(array[7]));
                refundInfo.setRefundAmount(analysisAmount(array[8]));
            }
        }else{
            // Other types need at least seven fields; with fewer, null is returned.
            if(array.length >= 7){
                info = new TrainInfo(reservationType) ;
                info.setName(analysisName(array[0]));
                info.setDate(array[1]);
                analysisOD(array[2],info);
                info.setNumber(analysisNumber(array[3]));
                info.setSeatNumber(array[4]);
                info.setSeatClass(array[5]);
                info.setAmount(analysisAmount(array[6]));
            }
            // Only an eight-field line sets a gate; nine or more fields leave it unset. Eight is
            // at least seven, so info is already set here.
            if(array.length == 8){
                info.setGate(analysisGate(array[7])) ;
            }
        }
        return info ;
    }

    private String analysisGate(String gate){
        // 进站口，待取纸票。
        if(gate.contains("。")){
            // Keeps the text before the first 。; a lone 。 splits into no pieces, so the guard
            // returns it unchanged.
            String[] array = gate.split("。") ;
            if(array.length > 0){
                gate = array[0] ;
            }
        }
        return gate ;
    }

    private String analysisName(String name){
        // 1.姓名
        if(name.contains(".")){
            // Takes the piece after the first dot: "1.A.B" gives "A", while "1." splits into one
            // piece and is returned as is.
            String[] array = name.split("\\.") ;
            if(array.length > 1){
                name = array[1] ;
            }
        }
        return name ;
    }

    private String analysisNumber(String number){
        // Returns the first run of ASCII letters and digits, e.g. "(K56)" gives "K56", or null
        // when there is none.
        Pattern pattern = Pattern.compile("[A-Za-z0-9]+") ;
        Matcher matcher = pattern.matcher(number) ;
        while (matcher.find()){
            return matcher.group() ;
        }
        return null ;
    }

    private String analysisAmount(String amount){
        // A decimal point is required: "12.5" gives "12.5", "123.456" gives "123.45", and a bare
        // "12" gives null.
        Pattern pattern = Pattern.compile("\\d+(\\.\\d{1,2})") ;
        Matcher matcher = pattern.matcher(amount) ;
        while (matcher.find()){
            return matcher.group() ;
        }
        return null ;
    }

    private void analysisOD(String od,TrainInfo trainInfo){
        // Origin and destination stay unset when there is no dash or nothing follows it; "A-B-C"
        // sets A and B.
        if(od.contains("-")){
            String[] array = od.split("-") ;
            if(array.length > 1){
                trainInfo.setOrigin(array[0]);
                trainInfo.setDestination(array[1]);
            }
        }
    }

    @Override
    public int getTravelType() {
        return 1;
    }
}
