/*
 * Splits an HTML mail body into the new text and the quoted earlier message, then turns the new
 * part into plain text. getBodyWithoutQuoteText parses the buffer and walks its nodes in order,
 * stopping at the first quote marker: a marker div or span id or class, a divider phrase, a sender
 * word followed by a colon, or a time line next to a mail address. It then trims trailing blank
 * nodes and renders the kept nodes through BodyPlainTextConverter. The tree, cut index, first hr
 * index and divRplyFwdMsg flag stay in fields that getHrPositionInText, getBodyNodesIndex and
 * isDivRplyFwdMsg read afterwards, so the parse must run first; getBodyNodesIndex starts it
 * itself. getInstance keeps one shared parser and clears its per-message state through setHtml.
 */
package com.velberia.mail.chat;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.mail.common.html.parser.HTML;
import com.google.android.mail.common.html.parser.HTML4;
import com.google.android.mail.common.html.parser.HtmlDocument;
import com.google.android.mail.common.html.parser.HtmlDocument.EndTag;
import com.google.android.mail.common.html.parser.HtmlDocument.Node;
import com.google.android.mail.common.html.parser.HtmlDocument.Tag;
import com.google.android.mail.common.html.parser.HtmlDocument.TagAttribute;
import com.google.android.mail.common.html.parser.HtmlDocument.Text;
import com.google.android.mail.common.html.parser.HtmlTree;
import com.google.android.mail.common.html.parser.HtmlTree.DefaultPlainTextConverter;
import com.google.android.mail.common.html.parser.HtmlTree.PlainTextConverter;
import com.google.android.mail.common.html.parser.HtmlTree.PlainTextConverterFactory;
import com.google.common.collect.ImmutableSet;
import com.velberia.mail.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QuoteParser {

    /**
     * Parsed tree of mHtml, built by getBodyWithoutQuoteText; null before that and after setHtml.
     */
    private HtmlTree mHtmlTree;
    /**
     * The caller's own buffer; getBodyWithoutQuoteText replaces its contents with the tree's
     * re-serialized HTML, so the caller ends up holding the normalized markup.
     */
    private StringBuffer mHtml;
    /**
     * Cut position: -1 before parsing, then the number of kept body nodes (0 for empty input),
     * used as the end of the getHtml(0, n) range.
     */
    private int mBlockQuoteNodeIndex = -1;
    /**
     * Node index of the first hr tag met outside tables before the cut, or -1.
     */
    private int mHrBlock = -1;
    /**
     * Current nesting of table start tags during the walk; while it is above zero every tag and
     * text is kept without any quote checks.
     */
    private int tableDeepth = 0;
    private List<Node> mBodyNodeList;
    /**
     * Flipped by each divRplyFwdMsg div that checkQuotePositionFromTag examines; cleared by
     * setHtml.
     */
    private boolean isDivRplyFwdMsg = false;

    /**
     * Static so the static BODY_CONVERTER_FACTORY can hand it to each converter; every constructor
     * call replaces it.
     */
    private static Context mContext = null;
    private static QuoteParser parser = null;

    /**
     * Returns the single shared parser; the context argument is used only when the instance is
     * first created, and later calls just swap in the new HTML and clear per-message results.
     */
    public static QuoteParser getInstance(StringBuffer html, Context context) {
        if (parser == null) {
            parser = new QuoteParser(html, context);
        } else {
            parser.setHtml(html);
        }
        return parser;
    }

    public QuoteParser(StringBuffer html, Context context) {
        mContext = context;
        mHtml = html;
    }

    /**
     * Clears the cached tree, body list, cut, hr index and flag so the next
     * getBodyWithoutQuoteText parses the new buffer from scratch.
     */
    private void setHtml(StringBuffer html) {
        mHtml = html;
        mHtmlTree = null;
        mBodyNodeList = null;
        mBlockQuoteNodeIndex = -1;
        mHrBlock = -1;
        isDivRplyFwdMsg = false;
    }

    /**
     * Finds the plain-text offset of the first hr by re-serializing the nodes before it, reparsing
     * them and measuring the converted text. Example: hr at node 3 with cut 10 returns the text
     * length of nodes 0 to 2. Returns -1 when no hr was recorded or the hr lies at or after the
     * cut. It reads mHtmlTree, so getBodyWithoutQuoteText must have run first.
     */
    public int getHrPositionInText(){
    	if(mHrBlock == -1 || mHrBlock >= mBlockQuoteNodeIndex){
    		return -1;
    	}
    	StringBuffer mHrHtml = new StringBuffer(mHtmlTree.getHtml(0, mHrBlock));
    	HtmlTree mTree = Utils.getHtmlTree(mHrHtml);
    	mTree.setPlainTextConverterFactory(BODY_CONVERTER_FACTORY);
    	return mTree.getPlainText().length();
    }

    /**
     * Runs the parse lazily when no body list exists yet, then reports the cut index.
     */
    public int getBodyNodesIndex() {
        if (mBodyNodeList == null) {
            getBodyWithoutQuoteText();
        }
        return mBlockQuoteNodeIndex;
    }

    public String getBodyWithoutQuoteText() {
        // Null or empty input records cut 0 and an empty list, so getBodyNodesIndex will not parse
        // again.
        if (TextUtils.isEmpty(mHtml)) {
            mBlockQuoteNodeIndex = 0;
            mBodyNodeList = new ArrayList<Node>();
            return "";
        }
        mHtmlTree = Utils.getHtmlTree(mHtml);
        // The buffer is rewritten from the tree so that the buffer and mHtmlTree describe the same
        // markup.
        mHtml.setLength(0);
        mHtml.append(mHtmlTree.getHtml());
        mBodyNodeList = BodyHtmlTreeParser(mHtmlTree.getNodesList());
        // Fewer kept nodes than tree nodes means the walk stopped early, so trailing blank nodes
        // are trimmed before the kept count is taken.
        if(mBodyNodeList.size() < mHtmlTree.getNumNodes()){
    		reCleanBodyNodesList();
    	}
        // The kept-node count replaces whatever index the walk recorded, including values written
        // by clearNodeList.
        mBlockQuoteNodeIndex = mBodyNodeList.size();
        if(mBlockQuoteNodeIndex == -1 || mBodyNodeList.isEmpty()){
        	mHrBlock = -1;
        	return "";
        }
        StringBuffer mBodyHtml = null;
        // Caps the cut at the tree size; in that case the whole rewritten buffer is converted.
        if(mBlockQuoteNodeIndex > mHtmlTree.getNumNodes()){
        	mBlockQuoteNodeIndex = mHtmlTree.getNumNodes();
        	mBodyHtml = mHtml;
        } else {
        	mBodyHtml = new StringBuffer(mHtmlTree.getHtml(0, mBlockQuoteNodeIndex));
        }
    	// The kept HTML is reparsed so the plain text comes from a standalone fragment rather than
    	// from the full tree.
    	HtmlTree mTree = Utils.getHtmlTree(mBodyHtml);
    	mTree.setPlainTextConverterFactory(BODY_CONVERTER_FACTORY);
    	return mTree.getPlainText();
    }

    /**
     * Plain text of the whole message, quotes included; parser state is neither read nor changed
     * apart from mHtml.
     */
    public String getBodyContent(){
    	if(TextUtils.isEmpty(mHtml)){
    		return "";
    	}
    	HtmlTree mTree = Utils.getHtmlTree(mHtml);
    	mTree.setPlainTextConverterFactory(BODY_CONVERTER_FACTORY);
    	return mTree.getPlainText();
    }

    /**
     * Trims the end of mBodyNodeList, walking back toward index 1. Blank or null text is removed,
     * and so is any node that is neither Tag nor Text, such as end tags. Other tags are kept and
     * passed over. The first non-blank text or img tag stops the trim, and index 0 is never
     * removed. Example: [p, "Hi", /p, "  "] loses "  " and /p, then stops at "Hi".
     */
    private void reCleanBodyNodesList(){
    	for(int i = mBodyNodeList.size() - 1; i > 0; i--){
    		Node node = mBodyNodeList.get(i);
    		if(node instanceof Text){
    			String text = ((Text) node).getText();
    			if(text == null || TextUtils.isEmpty(text.trim())){
    				mBodyNodeList.remove(i);
    			} else {
    				break;
    			}
    		} else if(node instanceof Tag){
    			if(((Tag) node).getName().equals("img")){
    				break;
    			}
    		} else {
    			mBodyNodeList.remove(i);
    		}
    	}
    }

    /**
     * Called for a text with a time but no address. It looks back over at most
     * GREP_RANGE_FOR_QUOTE text nodes for a text holding a mail address or an address anchor, and
     * returns -1 if none is found. From that hit it keeps walking back, moving the result to each
     * earlier address text or anchor, and stops at the first div start tag. Index 0 is never
     * inspected. Example: div at 2, "From: x@y" at 3, time text at 4: position 4 finds 3, then the
     * div at 2 ends the walk and 3 is returned.
     */
    private int getBackQuoteDeviderPosition(List<Node> nodesList, int position) {
        int pointPosition = position, textRange = 0;
        for (int i = pointPosition - 1; i > 0 && textRange < GREP_RANGE_FOR_QUOTE
                ; i--) {
            if (nodesList.get(i) instanceof Text) {
                textRange ++;
                if (QuoteParserUtils.isContainsEmailParameter(((Text) nodesList.get(i)).getText())) {
                    pointPosition = i;
                    break;
                }
            } else if(nodesList.get(i) instanceof Tag
                    && isTagContainAddress((Tag) nodesList.get(i))) {
                pointPosition = i;
                break;
            }
        }
        if (pointPosition == position) {
            return -1;
        }
        for (int i = pointPosition - 1; i > 0; i--) {
            if (!(nodesList.get(i) instanceof Text)) {
                if(!(nodesList.get(i) instanceof Tag)){
                    continue;
                }
                Tag bodyTag = (Tag) nodesList.get(i);
                HTML.Element bodyTagElement = bodyTag.getElement();
                boolean isTagContainAddress = isTagContainAddress(bodyTag);
                if (!isTagContainAddress && ELIDED_TEXT_ELEMENT_NAME_DIV.equals(bodyTagElement.getName())) {
                    return pointPosition;
                }
               if(!isTagContainAddress){
            	   continue;
               }
            } else {
                if(!QuoteParserUtils.isContainsEmailParameter(((Text) nodesList.get(i)).getText())){
                    continue;
                }
            }

            pointPosition = i;
        }
        return pointPosition;
    }

    /**
     * Forward counterpart: scans at most GREP_RANGE_FOR_QUOTE text nodes after position for a text
     * with a mail address or an address anchor and returns its index, or -1. The caller only tests
     * for -1 and then cuts at the time line itself.
     */
    private int getForwardQuoteDeviderPosition(List<Node> nodesList, int position) {
        int pointPosition = -1;
        int textRange = 0;
        for (int i = position + 1; i < nodesList.size(); i++) {
            if(textRange >= GREP_RANGE_FOR_QUOTE) break;
            if (nodesList.get(i) instanceof Text) {
                textRange ++;
                if (QuoteParserUtils.isContainsEmailParameter(((Text) nodesList.get(i)).getText())) {
                    pointPosition = i;
                    break;
                } else {
                    pointPosition = -1;
                }
            } else if(nodesList.get(i) instanceof Tag
                    && isTagContainAddress((Tag) nodesList.get(i))) {
                pointPosition = i;
                break;
            }
        }
        return pointPosition;
    }

    /**
     * Cuts the kept list at position, a tree node index, then walks back to the nearest div, br or
     * b start tag and removes that too, so the lines just above the marker are dropped as well.
     * Other start tags and non-tag nodes are removed, a pre end tag stops with no more removal,
     * and other end tags are kept and passed over. Example: [div, "Hi", br, "From a"] with
     * position 3 loses index 3, then the br, leaving [div, "Hi"]. If position exceeds the list
     * size, the list is returned unchanged.
     */
    private List<Node> clearNodeList(int position, List<Node> nodesList) {
        if (position > nodesList.size()) {
            mBlockQuoteNodeIndex = position;
            return nodesList;
        }
        for (int i = nodesList.size() - 1; i > position - 1; i--) {
            nodesList.remove(i);
        }
        // Index 0 is never examined; if no separator tag turns up, every removable node after it
        // is gone and -1 is recorded.
        for (int i = nodesList.size() - 1; i > 0; i--) {
            Node nodeToRemove = nodesList.get(i);
            if (nodeToRemove instanceof Tag) {
                HTML.Element tagToRemoveElement = ((Tag)nodeToRemove).getElement();
                if (ELIDED_TEXT_ELEMENT_NAME_DIV.equals(tagToRemoveElement.getName())
                        || ELIDED_TEXT_ELEMENT_NAME_BR.equals(tagToRemoveElement.getName())
                        || ELIDED_TEXT_ELEMENT_NAME_B.equals(tagToRemoveElement.getName())) {
                    nodesList.remove(i);
                    mBlockQuoteNodeIndex = i;
                    return nodesList;
                } else {
                    nodesList.remove(i);
                }
            } else if(nodeToRemove instanceof EndTag){
                EndTag tagToRemoveElement = (EndTag) nodeToRemove;
                if(tagToRemoveElement != null && ELIDED_TEXT_ELEMENT_NAME_PRE.equals(tagToRemoveElement.getName())){
                	return nodesList;
                }
            } else {
                nodesList.remove(i);
            }
        }
        mBlockQuoteNodeIndex = -1;
        return nodesList;
    }

    /**
     * True when the text contains any of the context's quote divider strings as a substring; the
     * array is fetched again for each comparison.
     */
    private boolean isQuoteDeviderText(String str) {
        for (int i = 0; i < QuoteParserUtils.getQuoteArray(mContext).length; i++) {
            if (str.contains(QuoteParserUtils.getQuoteArray(mContext)[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a tags qualify: true if any href passes isEmailTag, or else if any title contains a
     * mail address according to isContainsEmailParameter.
     */
    private boolean isTagContainAddress(Tag bodyTag){
        if (!ELIDED_TEXT_ELEMENT_NAME_A.equals(bodyTag.getName())) {
            return false;
        }
        boolean isTagContainAddress = false;
        List<TagAttribute> isTagContainAddressList = bodyTag
                .getAttributes(ELIDED_TEXT_ATTRIBUTE_HREF);
        List<TagAttribute> mailTagAttributes = bodyTag
                .getAttributes(ELIDED_TEXT_ATTRIBUTE_TITLE);
        for (TagAttribute tagattribute : isTagContainAddressList) {
            if (QuoteParserUtils.isEmailTag(tagattribute.getValue())) {
                isTagContainAddress = true;
            }
        }
        if (!isTagContainAddress) {
            for (TagAttribute tagattribute : mailTagAttributes) {
                if (QuoteParserUtils
                        .isContainsEmailParameter(tagattribute
                                .getValue())) {
                    isTagContainAddress = true;
                }
            }
        }
        return isTagContainAddress;
    }

    /**
     * Walks the tree nodes in order and returns the nodes before the quote start. Tags are tested
     * by checkQuotePositionFromTag, and texts by divider phrases, sender and colon pairs, and time
     * lines together with nearby addresses. When the walk breaks at node i, the list holds the
     * nodes before i, possibly trimmed further by clearNodeList.
     */
    private List<Node> BodyHtmlTreeParser(List<Node> n) {
        List<Node> bodyNodeList = new ArrayList<Node>();
        boolean ret = false;
        for (int i = 0; i < n.size(); i++) {
            Node node = n.get(i);
            if (node instanceof Tag) {
                Tag bodyTag = (Tag) node;
                HTML.Element bodyTagElement = bodyTag.getElement();
                // The table test runs before the quote-tag test, so marker divs inside tables
                // never cut the body.
                if(ELIDED_TEXT_ELEMENT_NAME_TABLE.equals(bodyTag.getName())){
                	tableDeepth ++;
                	bodyNodeList.add(node);
                } else if(tableDeepth > 0){
                	bodyNodeList.add(node);
                } else if(checkQuotePositionFromTag(bodyTag, n, i)){
            		mBlockQuoteNodeIndex = i;
            		ret = true;
            		break;
            	} else if (ELIDED_TEXT_ELEMENT_NAME_HR.equals(bodyTagElement.getName())){
            		if(mHrBlock == -1){
            			mHrBlock = i;
            		}
            		bodyNodeList.add(node);
            	} else {
            		bodyNodeList.add(node);
            	}
            } else if (node instanceof Text) {
                if(tableDeepth > 0){
                	bodyNodeList.add(node);
                } else {
                	String strInBody = ((Text) node).getText();
                	// Divider phrases and sender-plus-colon pairs cut before any time check is
                	// made.
                	if (isQuoteDeviderText(strInBody)
                            || isSpecialTextSender(strInBody, n, i)) {
                		mBlockQuoteNodeIndex = i;
                		ret = true;
                		break;
                	}
                	// Normalized and trimmed so the endsWith test in isSpecialTextWrote sees the
                	// real last characters.
                	strInBody = QuoteParserUtils.replaceSpaceToSpace(strInBody).trim();
                	if (!QuoteParserUtils.isContainsTimeParameter(strInBody)) {
                		bodyNodeList.add(node);
                		continue;
                	}
                	// A time line that also holds an address, or ends with a wrote phrase, is
                	// itself the quote header, so the cut falls on it.
                	if (QuoteParserUtils.isContainsEmailParameter(strInBody)
                			|| isSpecialTextWrote(strInBody)){
                		mBlockQuoteNodeIndex = i;
                		ret = true;
                		break;
                	} else {
                		// A time without an address looks back for one; the tree index found is
                		// then used to cut the kept list.
                		int backDeviderPosition = getBackQuoteDeviderPosition(n, i);
                		if (backDeviderPosition != -1) {
                			bodyNodeList = clearNodeList(backDeviderPosition, bodyNodeList);
                			ret = true;
                			break;
                		} else {
                			// An address shortly after the time line cuts at the time line itself.
                			int forwardDeviderPosition = getForwardQuoteDeviderPosition(n, i);
                			if (forwardDeviderPosition != -1) {
                				bodyNodeList = clearNodeList(i, bodyNodeList);
                				ret = true;
                				break;
                			} else {
                				bodyNodeList.add(node);
                			}
                		}
                	}
                }
            } else if(node instanceof EndTag){
                // A closing table lowers the depth; the end tag is kept either way.
                if(ELIDED_TEXT_ELEMENT_NAME_TABLE.equals(((EndTag) node).getName())){
                	tableDeepth --;
                }
                bodyNodeList.add(node);
            }
        }
        // No marker found: the cut covers every node.
        if(!ret){
        	mBlockQuoteNodeIndex = n.size();
        }
        return bodyNodeList;
    }

    /**
     * True when the text matches a sender string and the first Text node after it matches a colon
     * string. Other nodes in between are skipped, the last node in the list is never examined, and
     * only that first following text decides.
     */
    private boolean isSpecialTextSender(String strInBody, List<Node> nList, int index) {
        if (QuoteParserUtils.isArrayContainsText(QuoteParserUtils.getSenderArray(mContext), strInBody)) {
            for(int i = index + 1; i < nList.size() - 1; i ++){
                if(nList.get(i) instanceof Text){
                    String strAfter = ((Text) nList.get(i)).getText();
                    if(QuoteParserUtils.isArrayContainsText(QuoteParserUtils.getColonArray(mContext), strAfter)){
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches only at the end of the text, so a wrote phrase in mid-sentence does not count.
     */
    private boolean isSpecialTextWrote(String strInBody) {
        String[] mStr = QuoteParserUtils.getWrotedArray(mContext);
        for (String mWroteText : mStr) {
            if (strInBody.endsWith(mWroteText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides from a start tag's attributes whether it opens quoted content. For a div, four class
     * values cut at once, while the cite-prefix class cuts only when
     * ContainsTimeParameterInNextTextNode finds a time in a following text. Two id values cut at
     * once, and divRplyFwdMsg alternates. For a span, the content_old id cuts. The cite-prefix
     * check reads mHtmlTree's node list, which is the list the walk iterates.
     */
    private boolean checkQuotePositionFromTag(Tag bodyTag, List<Node> nodesList, int index) {
        boolean ret = false;
        HTML.Element bodyTagElement = bodyTag.getElement();
    	if(ELIDED_TEXT_ELEMENT_NAME_DIV.equals(bodyTagElement.getName())){
    		List<TagAttribute> attrClassForGmailXieMing = bodyTag.getAttributes(ELIDED_TEXT_ATTRIBUTE_CLASS);
    		List<TagAttribute> attrIDForGmailXieMing = bodyTag.getAttributes(ELIDED_TEXT_ATTRIBUTE_ID);
    		for (TagAttribute tMail : attrClassForGmailXieMing) {
    			if(ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_QUOTION.equals(tMail.getValue())
    					|| ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_SIGNATURE.equals(tMail.getValue())
    					|| ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_ELIDED_TEXT.equals(tMail.getValue())){
    				ret = true;
    			} else if(ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_MOZ_CITE_PREFIX.equals(tMail.getValue())){
    				if(QuoteParserUtils.ContainsTimeParameterInNextTextNode(mHtmlTree.getNodesList(), index)){
    					ret = true;
    				}
    			} else if (ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_GMAIL_QUOTE.equals(tMail
    					.getValue())) {
    				ret = true;
    			}
    		}
    		for (TagAttribute tMail : attrIDForGmailXieMing) {
    			if(ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_DIVNETEASEMAILCARD.equals(tMail.getValue())
    					|| ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_ORIGBODY.equals(tMail.getValue())){
    				ret = true;
    			} else if(ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_DIVRPLYFWDMSG.equals(tMail.getValue())){
    				// Only every other divRplyFwdMsg marks a quote start
    				if(isDivRplyFwdMsg){
    					isDivRplyFwdMsg = false;
    				}else {
    					// The flag stays true after this match, and isDivRplyFwdMsg reports it.
    					isDivRplyFwdMsg = true;
    					ret = true;
    				}
    			}
    		}
    	} else if(ELIDED_TEXT_ELEMENT_NAME_SPAN.equals(bodyTagElement.getName())){
    		List<TagAttribute> attrIDForGmailXieMing = bodyTag.getAttributes(ELIDED_TEXT_ATTRIBUTE_ID);
    		for (TagAttribute tMail : attrIDForGmailXieMing) {
    			if (ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_CONTEXT_OLD.equals(tMail.getValue())) {
                    ret = true;
    			}
    		}
    	}
    	return ret;
    }

    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_MOZ_CITE_PREFIX = "moz-cite-prefix";
    public static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_NETEASE_ATTDOWN = "netease-attDown";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_QUOTION = "wps_quotion";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_SIGNATURE = "wps_signature";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_ELIDED_TEXT = "elided-text";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_APPLE_NEWLINE = "Apple-interchange-newline";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_GMAIL_QUOTE = "gmail_quote";

    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_DIVNETEASEMAILCARD = "divNeteaseMailCard";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_ORIGBODY = "origbody";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_DIVRPLYFWDMSG = "divRplyFwdMsg";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_CONTEXT_OLD = "content_old";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_REPLYSPLIT = "replySplit";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_ID_VALUE_STOPSPELLING = "stopSpelling";

    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_CLASS = "class";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_HREF = "href";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_TITLE = "title";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_SRC = "src";
    private static final String ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_ID = "id";
    private static final String ELIDED_TEXT_ELEMENT_NAME_A = "a";
    private static final String ELIDED_TEXT_ELEMENT_NAME_B = "b";
    private static final String ELIDED_TEXT_ELEMENT_NAME_BR = "br";
    private static final String ELIDED_TEXT_ELEMENT_NAME_SPAN = "span";
    private static final String ELIDED_TEXT_ELEMENT_NAME_P = "p";
    private static final String ELIDED_TEXT_ELEMENT_NAME_PRE = "pre";
    private static final String ELIDED_TEXT_ELEMENT_NAME_BODY = "body";
    private static final String ELIDED_TEXT_ELEMENT_NAME_HEAD = "head";
    private static final String ELIDED_TEXT_ELEMENT_NAME_TABLE = "table";
    private static final String ELIDED_TEXT_ELEMENT_NAME_IMG = "img";
    private static final String ELIDED_TEXT_ELEMENT_NAME_HR = "hr";
    private static final String ELIDED_TEXT_ELEMENT_NAME_BLOCKQUOTE = "blockquote";
    public static final String ELIDED_TEXT_ELEMENT_NAME_DIV = "div";

    /**
     * Attribute keys used for getAttributes lookups on tags.
     */
    public static final HTML.Attribute ELIDED_TEXT_ATTRIBUTE_CLASS = new HTML.Attribute(
            ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_CLASS, 0);
    private static final HTML.Attribute ELIDED_TEXT_ATTRIBUTE_ID = new HTML.Attribute(
            ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_ID, 0);
    private static final HTML.Attribute ELIDED_TEXT_ATTRIBUTE_HREF = new HTML.Attribute(
            ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_HREF, 0);
    private static final HTML.Attribute ELIDED_TEXT_ATTRIBUTE_TITLE = new HTML.Attribute(
            ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_TITLE, 0);
    private static final HTML.Attribute ELIDED_TEXT_ATTRIBUTE_SRC = new HTML.Attribute(
            ELIDED_TEXT_ELEMENT_ATTRIBUTE_NAME_SRC, 0);

    private static final Node ELIDED_TEXT_REPLACEMENT_NODE = HtmlDocument.createSelfTerminatingTag(
            HTML4.BR_ELEMENT, null, null, null);

    private static final Set<HTML.Element> BLANK_LINE_ELEMENTS = ImmutableSet.of(
            HTML4.P_ELEMENT, HTML4.BLOCKQUOTE_ELEMENT,
            HTML4.PRE_ELEMENT);

    // Number of text nodes searched around a time line for a sender address
    private static final int GREP_RANGE_FOR_QUOTE = 5;
	/**
	 * Reads the static mContext each time a converter is created, so converters use whichever
	 * context the last constructor stored.
	 */
	private static final PlainTextConverterFactory BODY_CONVERTER_FACTORY = new PlainTextConverterFactory() {
        @Override
        public PlainTextConverter createInstance() {
            return new BodyPlainTextConverter(mContext);
        }
    };
    
    /**
     * Plain-text converter for body HTML. Img tags with a src become a placeholder string from
     * QuoteParserUtils. Tags with the public attDown class value return false without reaching the
     * default handling. Text containing the subscription string from QuoteParserUtils is dropped.
     * Every other node follows DefaultPlainTextConverter.
     */
    public static class BodyPlainTextConverter extends DefaultPlainTextConverter {

    	private Context mContext;
    	BodyPlainTextConverter(Context context){
    		super();
    		mContext = context;
    	}
        @Override
        public boolean addNode(Node node, int depth, int position) {
        	if(node instanceof Tag){
        		Tag tag = (Tag) node;
        		// The src check leaves img tags without a source on the default path.
        		if(ELIDED_TEXT_ELEMENT_NAME_IMG.equals(tag.getElement().getName())
        				&& (tag.getAttribute(ELIDED_TEXT_ATTRIBUTE_SRC) != null)){
        			printer.appendNormalText(QuoteParserUtils.getStringPictureInBody(mContext));
        			return true;
        		} else {
        			for(TagAttribute attri : tag.getAttributes(ELIDED_TEXT_ATTRIBUTE_CLASS)){
        				if(ELIDED_TEXT_ELEMENT_ATTRIBUTE_CLASS_VALUE_NETEASE_ATTDOWN.equals(attri.getValue())){
        					return false;
        				}
        			}
        		}
            }
        	if(node instanceof Text){
        		String text = ((Text) node).getText();
        		// Returning true here skips the default handling, so this text is not written to
        		// the output.
        		if(text.contains(QuoteParserUtils.getStringQQSubscribe(mContext))){
        			return true;
        		}
        	}
        	
            return super.addNode(node, depth, position);
        }
    }

	/**
	 * True after a divRplyFwdMsg div caused the cut, until setHtml or another such div clears it.
	 */
	public boolean isDivRplyFwdMsg() {
		return isDivRplyFwdMsg;
	}
}
