/*
 * Reads predefined email accounts from /system/csc/customer.xml and turns each usable Account
 * entry into a PredefinedAccountInfo with incoming and outgoing URI templates. The parsed
 * document, its root, and the located Email node, Account list and count are held in static fields
 * shared through the single instance. getInstance reparses the file on every call, so
 * getPredefinedAccounts works on the latest successful load. Lookups walk only direct children,
 * and getTagList moves the nodes it returns out of their parent.
 */
package com.android.email.activity.setup;

import com.android.email.Email;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class AccountSetupPreinstalledAccountCustomer {
    /**
     * Created eagerly, so the file is parsed when the class loads and again on each getInstance
     * call.
     */
    private static AccountSetupPreinstalledAccountCustomer sInstance = new AccountSetupPreinstalledAccountCustomer();
    
    private static String mFilePath;
    private static Document mDoc;
    private static Node mRoot;
    
    private AccountSetupPreinstalledAccountCustomer() {
    	loadXMLFile();
    }

    public static AccountSetupPreinstalledAccountCustomer getInstance() {
        if (sInstance != null) {
        	sInstance.loadXMLFile();
        }
        return sInstance;
    }    

    static Node mCustomerNode;
    static NodeList mCustomerList;
    private static int mCustomerCount;
    
    /**
     * A failed parse is only logged, and the static fields then keep the values of the previous
     * successful load, or null if there was none.
     */
    public final void loadXMLFile() {

        String customerFileName = "customer.xml";

        try {
            mFilePath = getCustomerFilePath(customerFileName);

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
            mDoc = builder.parse(new File(mFilePath));
	        mRoot =  mDoc.getDocumentElement();
	        setAccountSetupCustomer();
        } catch (ParserConfigurationException e) {
        	Email.loge("AccountSetupCustomer", "ParserConfigurationException:"+e);
        } catch (SAXException e) {
        	Email.loge("AccountSetupCustomer", "SAXException: "+e);
        } catch (IOException e) {
        	Email.loge("AccountSetupCustomer", "IOException: "+e);
        }
    }
    
    public static String getCustomerFilePath (String customerFileName) {
    	return "/system/csc" + "/" + customerFileName;
    }

	// return target node for a dot-separated tag path under the root node
	public Node getTagNode(String sTagPath) {
	   // Each dot-separated token selects a direct child of the node reached so far, starting at
	   // the document element. This means "Settings.Messages.Email" needs Settings to be a child
	   // of the root. A missing step ends the walk with null, and an empty path returns the root
	   // itself.
	   if (mRoot != null) {
	     Node n = mRoot;
	     StringTokenizer stk = new StringTokenizer(sTagPath, ".");
	     while(stk.hasMoreTokens() && n != null) {
	       String tag = stk.nextToken();
	       n = getTagNode(n, tag);
	     }
	     return n;
	   } else
	     return null;
	}
	 
	// return first child of parent node with the given name
	public Node getTagNode(Node parent, String sTagName) {
	    // Only the parent's immediate children are compared, by exact case-sensitive name, and the
	    // first match wins. Deeper descendants are never searched, and a null parent yields null.
	    Node n = null;
	    if (parent == null)
	      return n;
	    
	    NodeList childs = parent.getChildNodes();
	    Node child = null;
	    if (childs != null) {
	      for(int i=0; i < childs.getLength(); i++) {
	        child = childs.item(i);
	        if (sTagName.equals(child.getNodeName())) {
	          n = child;
	          break;
	        }
	      }
	    }
	    return n;
	}

    // return target list under parent node
	public NodeList getTagList(Node parentNode, String sTagName) {
	    // Matching children are moved, not copied, under a new detached element named like the
	    // parent, because appendChild removes a node from its old parent. The source tree
	    // therefore loses them. The result is never null when mDoc and the parent exist: with no
	    // matches it is an empty list whose item(0) is null.
	    NodeList nl = null;
	    if (mDoc != null && parentNode != null) {
	      Element e_root = mDoc.createElement(parentNode.getNodeName());
	      // search all nodes
	      NodeList childs = parentNode.getChildNodes();
	      Node child = null;
	      if (childs != null) {
	        for (int i = 0; i < childs.getLength(); i++) {
	          child = childs.item(i);
	          // keep only the nodes with the requested name
	          if (child.getNodeName().equals(sTagName)) {
	              e_root.appendChild(child);
	              // a live list has dropped the moved node; a copied one (Android's) still holds it
	              if (childs.item(i) != child) i--;
	          }
	        }
	      } 
	      // return a list of nodes filtered by the requested node name
		  nl = e_root.getChildNodes();
	    } 
	    return nl;
	}
    
    public String getTagValue(Node node) {
        String value = null;
        try {
          // An element with no children throws and the exception is caught. An element whose first
          // child is another element has a null node value. Both cases give null, and only a
          // leading text node yields text.
          if (node != null) 
            value = node.getFirstChild().getNodeValue();
         
        } catch(Exception e) {
        }
        return value;
    }
    
    public int getTagCount(NodeList nodelist) {
    	int i = 0;
    	if (nodelist != null)
    		i = nodelist.getLength();
		return i;
    }
    
    public void setAccountSetupCustomer() {

        // Must run after mRoot is set, and it detaches the Account nodes from the Email node into
        // mCustomerList.
        mCustomerNode = getTagNode("Settings.Messages.Email");
        mCustomerList = getTagList(mCustomerNode, "Account");
        mCustomerCount = getTagCount(mCustomerList);
    }
    
    /**
     * Returns null when there is no Email node or no Account entry. Otherwise it returns a list,
     * possibly empty, holding only the entries that pass the checks below.
     */
    public ArrayList<PredefinedAccountInfo> getPredefinedAccounts() {
    	ArrayList<PredefinedAccountInfo> providers = null;
		String accountName;
		String emailAddr;
		String username;
		String mailboxType;
		String secure;
		String servAddr;
		String port;
		String loginType;
		String password;
		String secOut;
		String smtpAuth;
		String outgoingUri;
		String incomingUri;
		
        if (mCustomerNode != null && mCustomerCount != 0) {
            providers = new ArrayList<PredefinedAccountInfo>();
        	for (int i = 0; i < mCustomerCount; i++) {
        		accountName = getTagValue(getTagNode(mCustomerList.item(i), "AccountName"));
        		emailAddr = getTagValue(getTagNode(mCustomerList.item(i), "EmailAddr"));
        		username = getTagValue(getTagNode(mCustomerList.item(i), "UserId"));
        		password = getTagValue(getTagNode(mCustomerList.item(i), "Password"));
        		// An entry lacking EmailAddr, UserId or Password, or one with no MailboxType, is
        		// skipped without logging.
        		if ( emailAddr != null && username != null && password != null) {
            		// A missing Incoming element still gives an empty list, so item(0) is null and
            		// every lookup made from it returns null.
            		NodeList listIncoming = getTagList(mCustomerList.item(i), "Incoming");
            		if (listIncoming != null) {
            			mailboxType = getTagValue(getTagNode(listIncoming.item(0), "MailboxType"));
            			if (mailboxType != null) {
                			// Only imap3 and imap4 map to imap, and any other value, for example
                			// "pop", becomes pop3.
                			if (mailboxType.equalsIgnoreCase("imap3") || mailboxType.equalsIgnoreCase("imap4")) {
                				mailboxType = "imap";
                			} else
                				mailboxType = "pop3";

                			secure = getTagValue(getTagNode(listIncoming.item(0), "Secure"));
                			// A Secure value other than off is wrapped in plus signs, so "ssl"
                			// gives "+ssl+", which is joined onto the scheme.
                			if (secure != null && !secure.equalsIgnoreCase("off")) {  
                				StringBuffer typesbuf = new StringBuffer();
                				secure = typesbuf.append('+').append(secure).append('+').toString();
                			} else {
                				secure ="";
                			}
                			servAddr = getTagValue(getTagNode(listIncoming.item(0), "ServAddr"));
                			StringBuffer addrsbuf = new StringBuffer();
                			servAddr = addrsbuf.append("://").append(servAddr).toString();
                			port = getTagValue(getTagNode(listIncoming.item(0), "Port"));
                			if (port !=null) {
                				StringBuffer portsbuf = new StringBuffer();
                				port= portsbuf.append(':').append(port).toString();
                			} else {
                				port = "";
                			}
                			// LoginType is read from the Account element, not from Incoming.
                			// "domain_type" selects "$email", and any other value or a missing one
                			// selects "$user". Both are longer than one character, so addAccount
                			// substitutes the stored user name.
                			loginType = getTagValue(getTagNode(mCustomerList.item(i), "LoginType"));
                			if (loginType != null && loginType.equalsIgnoreCase("domain_type")) {
                				loginType = "$email";
                			} else
                				loginType ="$user";
                			StringBuffer inurisbuf = new StringBuffer();
                			inurisbuf.append(mailboxType); 
                			if (secure != null) inurisbuf.append(secure); 
                			// Example: MailboxType imap4, Secure ssl, ServAddr host and Port 993
                			// give "imap+ssl+://host:993". Without a Port the URI carries no port.
                			incomingUri = inurisbuf.append(servAddr).append(port).toString();
                			
        		    		NodeList listOutgoing = getTagList(mCustomerList.item(i), "Outgoing");
        		    		if(listOutgoing !=null) {
                				// The outgoing scheme is always smtp, and the same Secure and Port
                				// rules as the incoming side apply.
                				mailboxType = "smtp";
                    			secOut = getTagValue(getTagNode(listOutgoing.item(0), "Secure"));
                    			if (secOut != null && !secOut.equalsIgnoreCase("off")) {  
                    				StringBuffer typebuf = new StringBuffer();
                    				secOut = typebuf.append('+').append(secOut).append('+').toString();
                    			} else {
                    				secOut = "";
                    			}
                				servAddr = getTagValue(getTagNode(listOutgoing.item(0), "ServAddr"));
                				StringBuffer addrbuf = new StringBuffer();
                				servAddr= addrbuf.append("://").append(servAddr).toString();
                				port = getTagValue(getTagNode(listOutgoing.item(0), "Port"));
                				if (port !=null) {
                					StringBuffer portbuf = new StringBuffer();
                					port = portbuf.append(':').append(port).toString();
                				} else {
                					port = "";
                				}
                    			StringBuffer outuribuf = new StringBuffer();
                    			outuribuf.append(mailboxType);
                    			if (secOut != null) outuribuf.append(secOut);
                    			outgoingUri = outuribuf.append(servAddr).append(port).toString();

                				smtpAuth = getTagValue(getTagNode(listOutgoing.item(0), "SmtpAuth"));
                				try {
                	        		// An unparseable URI string throws here, and the entry is
                	        		// logged and dropped while the loop moves on to the next
                	        		// Account.
                	        		PredefinedAccountInfo provider = new PredefinedAccountInfo();
                	        		// AccountName serves as both id and label. When it is missing,
                	        		// addAccount falls back to the email address for the display
                	        		// name.
                	        		provider.id = accountName;
                	        		provider.label = accountName;
                	        		provider.emailaddress = emailAddr;
                	        		provider.username = username;
                	        		provider.password = password;
                                    provider.note = null;
                	        		provider.incomingUriTemplate = new URI(incomingUri);
                	        		provider.incomingUsernameTemplate = loginType;
                                    
                	        		provider.outgoingUriTemplate = new URI(outgoingUri);
                	        		// When SmtpAuth is missing or "off", the empty template tells
                	        		// addAccount to create a sender URI without credentials.
                	        		if (smtpAuth != null && !smtpAuth.equalsIgnoreCase("off")) {
                	        			provider.outgoingUsernameTemplate = loginType;
                	        		} else {
                	    				provider.outgoingUsernameTemplate = "";
                	        		}
                	        		providers.add(provider);
                				} catch (Exception e) {
            	                    Email.loge("AccountSetupCustomer", "Error while trying to load customer provider settings.", e);
                				}
        		            }
        				}
        			}
        		}
        	}
        } else {
   	        Email.logd("AccountSetupCustomer", "Error while trying to load mCustomerNode.");
   	    }
        return providers;
    }

}
