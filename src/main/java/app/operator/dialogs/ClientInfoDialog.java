/*
 * Shows a read-only window of what the connection reports about one client: computer name, OS,
 * builds, versions, database, installation type, when the info was received, and key status. The
 * full constructor asks for the node list at the stored registration timestamp, fills the node
 * combo, then calls loadClientInfo, and each later selection action on the combo calls it again.
 * loadClientInfo sends a client info request and then a client info list request, writes each
 * coded entry into its field, and colours the version rows red from version comparisons. It then
 * calls loadKeyInfo, which queries key status and then key details. A showApiError result of 1
 * stops the chain at that step, and exceptions are logged rather than shown.
 */
package app.operator.dialogs;

import ds.api.ClientInfoEntry;
import ds.api.ClientInfoItem;
import ds.api.ClientInfoRequest;
import ds.api.KeyInfoEntry;
import ds.api.KeyInfoRequest;
import ds.api.NodeList;
import ds.api.abstractapi.ApiMessage;
import ds.api.exception.ApiException;
import ds.operator.DSOperator;
import ds.util.ComboItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * The three fields below are set once by the full constructor and read by every load, while every
 * Swing component is a field that initComponents creates and each load rewrites.
 */
public final class ClientInfoDialog extends ds.util.windows.BaseDialog {
	
	/**
	 * Every request goes through this connection, so loadClientInfo and loadKeyInfo need it
	 * non-null, and only the full constructor sets it.
	 */
	private ds.api.abstractapi.ApiClient connection;
	/**
	 * Copied into every ClientInfoRequest, so each reload is for the same client.
	 */
	private String clientId;
	
	/**
	 * The caller's last registration time, sent with the node list request and passed to
	 * loadKeyInfo as the registration time for the key info query.
	 */
	private long timestamp;
	
    /**
     * Returns the fixed help topic key for this dialog.
     */
    @Override
    public final String getHelpId() {
        return ds.help.HelpTopics.CLIENT_INFO;
    }
    
    /**
     * Builds the components only, leaving connection and clientId null and timestamp 0, so
     * loadClientInfo, which sends through connection, needs the other constructor.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
	public ClientInfoDialog() {
		initComponents();
	}

    
    /**
     * initComponents must run first because the combo and fields it creates are filled below, and
     * the three fields must be assigned before the try block sends any request.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public ClientInfoDialog(DSOperator parent, boolean modal,
                            ds.api.abstractapi.ApiClient installedConnection, 
                            String clientId, long lastRegistration) {
        super(parent, true);
        initComponents();

        this.connection = installedConnection;
        this.clientId=clientId;
        this.timestamp=lastRegistration;

        // Any exception from the node request or from loadClientInfo is logged at the end, leaving
        // the dialog built but partly filled.
        try{
            // The same message object carries the reply, as m.entries is read after send; the
            // timestamp selects which registration the node list refers to.
            ds.api.NodeListRequest m =new ds.api.NodeListRequest();
            m.timestamp=timestamp;
            connection.send(m, ds.api.NodeListRequest.NODE_LIST);
            // A result of 1 is treated as a failed call: the combo stays empty, yet loadClientInfo
            // below still runs, without a node id.
            if (ds.errmsg.MessageDialogs.showApiError(this,m) != 1) {
                // Starts at -1 so an empty list leaves it non-positive and the node row is hidden
                // below.
                long lastNodeId=-1;
                for(int i=0;i<m.entries.size();i++){
                    ds.api.NodeEntry ne=(ds.api.NodeEntry)m.entries.get(i);
                    // Item text is the node id plus the description in parentheses when it is
                    // non-empty: id 3 with description east gives 3 (east), id 3 with an empty
                    // description gives 3.
                    String nodeDesc=String.valueOf(ne.id);
                    if(!(ne.description.length()==0))
                        nodeDesc+=" ("+ne.description+")";
                    // The item keeps the numeric id, which loadClientInfo reads back as item.value
                    // for the request's node id.
                    ds.util.ComboItem it=new ds.util.ComboItem(nodeDesc, ne.id);
                    nodeCombo.addItem(it);
                    lastNodeId=ne.id;
                }
                // setSelectedIndex(0) would throw IllegalArgumentException when no node came back,
                // so it is skipped then and the client info is loaded without a node id.
                if (nodeCombo.getItemCount() > 0)
                    nodeCombo.setSelectedIndex(0);
                // Keeps the node row only when there is a choice or a positive id: a single node
                // with id 0 hides it, a single node with id 5 shows it, and two nodes show it
                // whatever their ids; pack then shrinks the window to the remaining rows.
                if(!(lastNodeId>0 || nodeCombo.getItemCount()>1)){
                    nodeLabel.setVisible(false);
                    nodeCombo.setVisible(false);
                    pack();
                }
            }

            // Runs whether or not the node request succeeded.
            loadClientInfo();
        }catch(Exception e){
            ds.errmsg.ErrorLogger.log(e);
        }
    }
    
    
    /**
     * Turns the platform code from a code-6 entry into a readable installation name by exact,
     * case-sensitive match; the OS text is consulted only for the generic DS-Client code.
     */
    private static String describePlatform(String p, String opSys)
    {
    	if (p.equals("win64"))
    		return "Windows DS-Client 64-bit";
    	else if (p.equals("win"))
    		return "Windows DS-Client 32-bit";
    	else if (p.equals("winl64"))
    		return "DS-Mobile Client 64-bit";
    	else if (p.equals("winl"))
    		return "DS-Mobile Client 32-bit";
    	else if (p.equals("winc64"))
    		return "DS-Consumer Client 64-bit";
    	else if (p.equals("winc"))
    		return "DS-Consumer Client 32-bit";
        else if (p.equals("winh64"))
    		return "HALO Client 64-bit";
    	else if (p.equals("winh"))
    		return "HALO Client 32-bit";
        else if (p.equals("wino64"))
    		return "Cloud-to-Cloud DS-Client 64-bit";
    	else if (p.equals("wino"))
    		return "Cloud-to-Cloud DS-Client 32-bit";
    	else if (p.equals("Full"))
    		return "Windows DS-Client";
    	else if (p.equals("mac_i386"))
    		return "Mac Intel DS-Client";
    	else if (p.equals("mac_nb_i386"))
    		return "Mac Intel DS-Notebook";
    	else if (p.equals("mac_ppc"))
    		return "Mac PPC DS-Client";
    	else if (p.equals("lin64"))
    		return "Linux DS-Client 64-bit";    		    		
    	else if (p.equals("lin"))
    		return "Linux DS-Client 32-bit";    		
    	else if (p.equals("iphone"))
    		return "Apple iPhone";
    	else if (p.equals("itouch"))
    		return "Apple iPod touch";
    	else if (p.equals("ipad"))
    		return "Apple iPad";
    	else if (p.equals("tablet"))
    		return "Android Tablet";
    	else if (p.equals("DS-Client")) {
    		// Generic DS-Client is refined by a case-insensitive search of the OS text: text
    		// containing Linux gives Linux DS-Client, text containing Darwin gives Mac DS-Client,
    		// and anything else falls through to the return below.
    		if (opSys.toUpperCase().indexOf("LINUX") >= 0)
    			return "Linux DS-Client";
    		else if (opSys.toUpperCase().indexOf("DARWIN") >= 0)
    			return "Mac DS-Client";
    	}

    	// Unknown codes, and DS-Client on another OS, are shown as the raw code; p must not be
    	// null, which the caller checks before calling.
    	return p;
    	
    }
    
    
    /**
     * Fills the info fields for clientId on the selected node. The info request goes first and the
     * list request second, and a showApiError result of 1 at either step stops the work, leaving
     * the fields as they were. Exceptions pass to the caller, which logs them.
     */
    final void loadClientInfo() throws ApiException, IOException {
        // The list's name/value entries supply the system version and the minimum client versions
        // used in the comparison after the entry loop.
        ApiMessage nodeList=new NodeList();
        ApiMessage info = new ClientInfoRequest();
        ((ClientInfoRequest) info).clientId = clientId;
        // With nothing selected, nodeId is left unset on the request.
        if (nodeCombo.getSelectedItem() != null) {
            ComboItem item = (ComboItem) nodeCombo.getSelectedItem();
            ((ClientInfoRequest) info).nodeId = item.value;
        }
        connection.send(info, ClientInfoRequest.CLIENT_INFO);
        if (ds.errmsg.MessageDialogs.showApiError(this, info) != 1) {
        	connection.send(nodeList, NodeList.CLIENT_INFO_LIST);
        	if (ds.errmsg.MessageDialogs.showApiError(this, nodeList) != 1) {
                // An empty reply clears every field and puts N/A back into the received time; key
                // info is not loaded and the version colours stay as they were.
                if (info.entries.size() == 0) {
                    osField.setText("");
                    databaseBuildField.setText("");
                    clientBuildField.setText("");
                    dbmsField.setText("");
                    instanceField.setText("");
                    clientVersionField.setText("");
                    installationField.setText("");
                    receivedAtField.setText("N/A");
                    computerNameField.setText("");
                }
                else {
                    // Values gathered across entries and used after the loop: clientExe picks
                    // which Min. list entry applies, and platform stays null when no code-6 entry
                    // arrives, leaving installationField untouched.
                    String clientVersion = "";
                    String clientExe= "dsclient.exe";
                    String clientBuild="";
                    String platform = null;
                    // Each entry has a numeric code and a text value; codes outside 1 to 11 are
                    // ignored. Fields whose code is absent keep their earlier text, such as text
                    // from a previously selected node.
                    for (int i = 0; i < info.entries.size(); i++) {
                        ClientInfoItem item = (ClientInfoItem) info.entries.get(i);
                        switch ((int) item.code) {
                            case 1: {
                                // Tooltips repeat the value so text wider than the field can still
                                // be read in full.
                                computerNameField.setText(item.value);
                                computerNameField.setToolTipText(item.value);
                                break;
                            }
                            case 2: {
                                dbmsField.setText(item.value);
                                dbmsField.setToolTipText(item.value);
                                break;
                            }
                            // Code 3 is shown only; the build used in the version check comes from
                            // code 8.
                            case 3: {
                                clientBuildField.setText(item.value);
                                break;
                            }
                            // Code 4 is both shown and kept for the comparison with the minimum
                            // version.
                            case 4: {
                                clientVersionField.setText(item.value);
                                clientVersion = item.value;
                                break;
                            }
                            case 5: {
                                databaseBuildField.setText(item.value);
                                if(item.value.indexOf("(")>0){  // mark the database build in red
                                    // Inserts the localized dbversion text right after the first
                                    // parenthesis, so 1234 (x) becomes 1234 ( followed by the
                                    // message and x). The test is greater than zero, so a value
                                    // that starts with a parenthesis takes the else branch.
                                    item.value=item.value.substring(0, item.value.indexOf("(")+1)+ds.errmsg.Messages.getMessage("dsclientinfo.client.dbversion")+item.value.substring(item.value.indexOf("(")+1);
                                    databaseBuildField.setText(item.value);
                                    databaseBuildField.setForeground(Color.red);
                                    databaseBuildLabel.setForeground(Color.red);
                                }else{
                                    // osField and osLabel are never recoloured in this code, so
                                    // their colours serve as the defaults that undo a red set
                                    // while another node was shown.
                                    databaseBuildField.setForeground(osField.getForeground());
                                    databaseBuildLabel.setForeground(osLabel.getForeground());
                                }
                                break;
                            }
                            case 6: {
                                // The platform is resolved after all entries are read, so the OS
                                // text from code 9 is in place whatever the entry order.
                                platform = item.value;
                                break;
                            }
                            case 7: {
                                instanceField.setText(item.value);
                                instanceField.setToolTipText(item.value);
                                break;
                            }
                            // Code 8 is not shown; it is only compared with the system version
                            // after the loop.
                            case 8: {
                                clientBuild=item.value;
                                break;
                            }
                            case 9: {
                                osField.setText(item.value);
                                osField.setToolTipText(item.value);
                                
                                // Case-insensitive: OS text containing Linux or Darwin switches
                                // the executable name used to find the minimum version entry.
                                if (item.value.toUpperCase().indexOf("LINUX")>=0 || item.value.toUpperCase().indexOf("DARWIN") >= 0) {
                                	clientExe = "unixdsclient";
                                }
                                
                                break;
                            }
                            case 10: {
                                ds.util.DateTime d= new ds.util.DateTime();
                                try{
                                    // The value is in seconds and times 1000 gives milliseconds,
                                    // so 1500 becomes 1500000. A non-numeric value is logged and
                                    // the field keeps its previous text.
                                    d.setTime(Long.parseLong(item.value) * 1000);
                                    receivedAtField.setText(d.toString());
                                }catch(Exception e){
                                    ds.errmsg.ErrorLogger.log(e);
                                }
                                break;
                            }
                            case 11 :
                            {
                            	// An exact, case-sensitive LINUX or MAC also selects the unix
                            	// executable name; as the last case it needs no break.
                            	if ((item.value.equals("LINUX")) || (item.value.equals("MAC")))
                            		clientExe = "unixdsclient";
                            		
                            }
                        }
                        
                    }
                    // describePlatform reads osField, which now holds this reply's code-9 text or,
                    // when that entry is absent, its earlier text.
                    if (platform != null)
                        installationField.setText(describePlatform(platform, osField.getText()));
                    // Both start as the localized failed-to-retrieve text and keep it when the
                    // list has no matching entry, and that text then takes part in the comparison
                    // below.
                    String systemVersion=ds.errmsg.Messages.getMessage("common.failed.to.retrieve");
                    String minVersion=ds.errmsg.Messages.getMessage("common.failed.to.retrieve");
                    for(int i=0;i<nodeList.entries.size();i++){
                        ClientInfoEntry cl = (ClientInfoEntry) nodeList.entries.get(i);
                        // Names are trimmed and compared ignoring case. Both dssys.exe and
                        // dssystem give the system version, and Min. followed by clientExe, for
                        // example Min. unixdsclient, gives the minimum client version; a later
                        // match overwrites an earlier one.
                        if(cl.name.trim().equalsIgnoreCase("dssys.exe") || cl.name.trim().equalsIgnoreCase("dssystem"))
                            systemVersion=cl.value;
                        else if(cl.name.trim().equalsIgnoreCase("Min. " + clientExe))
                            minVersion=cl.value;
                    }
                    
                    // The client version row turns red when compareVersions returns a negative
                    // value for the system version against the client build, or for the client
                    // version against the minimum; otherwise both take the default colours of the
                    // OS row.
                    if(ds.util.SwingUtils.compareVersions(systemVersion.trim(),clientBuild)<0 || ds.util.SwingUtils.compareVersions(clientVersion.trim(), minVersion)<0){
                        clientVersionField.setForeground(Color.red);
                        clientVersionLabel.setForeground(Color.red);
                    }else{
                        clientVersionField.setForeground(osField.getForeground());
                        clientVersionLabel.setForeground(osLabel.getForeground());
                    }
                    
                    // Moves each caret to the start so a value wider than its field shows its
                    // beginning.
                    osField.setCaretPosition(0);
                    databaseBuildField.setCaretPosition(0);
                    clientBuildField.setCaretPosition(0);
                    dbmsField.setCaretPosition(0);
                    instanceField.setCaretPosition(0);
                    clientVersionField.setCaretPosition(0);
                    installationField.setCaretPosition(0);
                    receivedAtField.setCaretPosition(0);
                    computerNameField.setCaretPosition(0);
                    // Key info is loaded only after a non-empty info reply, with the registration
                    // timestamp.
                    loadKeyInfo(timestamp);
                }
            }
        }
    }

    /**
     * Fills the key rows in two steps over one KeyInfoRequest: a status query decides whether the
     * rows are shown at all, then an info query fills them. Every exception is logged here, so
     * callers never receive one.
     */
    private void loadKeyInfo(long registrationTime) {
        try{
            KeyInfoRequest keyInfo=new KeyInfoRequest();
            connection.send(keyInfo, KeyInfoRequest.KEY_STATUS);
            // A result of 1 stops here, leaving the key rows as they were built.
            if(1==ds.errmsg.MessageDialogs.showApiError(this, keyInfo))
                return;

            if((keyInfo.flags & 1L)==0){// flag bit not set: hide the key rows
                privateKeyLabel.setVisible(false);
                publicKeyLabel.setVisible(false);
                keyReceivedLabel.setVisible(false);
                privateKeyCheck.setVisible(false);
                publicKeyCheck.setVisible(false);
                keyReceivedField.setVisible(false);
                // pack shrinks the window to fit without the three hidden rows.
                pack();
                return;
            }

            // The same request object is reused, so the timestamp is set on it before the second
            // send asks for key details.
            keyInfo.timestamp=registrationTime;
            connection.send(keyInfo, KeyInfoRequest.KEY_INFO);
            if(1==ds.errmsg.MessageDialogs.showApiError(this, keyInfo))
                return;
            // Only the first entry is read; with none, the checkboxes and date keep their state.
            if(keyInfo.entries.size()<=0)
                return;
            KeyInfoEntry entry=(KeyInfoEntry)keyInfo.entries.get(0);
            // A non-zero value counts as present; the checkboxes are disabled, so they only
            // display the reply.
            privateKeyCheck.setSelected(entry.privateKey!=0);
            publicKeyCheck.setSelected(entry.publicKey!=0);
            
            // With neither key present the received date is left as it was, which is N/A at first.
            if(entry.privateKey==0 && entry.publicKey==0){
                return;
            }
            ds.util.DateTime date=new ds.util.DateTime();
            try{
                // Copies the received time into a DateTime for display; a failure is logged and
                // the field keeps its text.
                date.setTime(entry.receivedAt.getTime());
                keyReceivedField.setText(date.toString());
            }catch(Exception e){
                ds.errmsg.ErrorLogger.log(e);
            }
        }catch(Exception e){
            ds.errmsg.ErrorLogger.log(e);
        }
    }
    
    /**
     * Creates every component and places it on a two-column GridBagLayout, with labels in column 0
     * and fields in column 1. Rows run from 0 (node) to 14 (close button); the row order comes
     * from gridy, not from the order of the add calls.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        osLabel = new JLabel();
        osField = new JTextField();
        databaseBuildLabel = new JLabel();
        databaseBuildField = new JTextField();
        clientBuildLabel = new JLabel();
        clientBuildField = new JTextField();
        dbmsLabel = new JLabel();
        dbmsField = new JTextField();
        instanceLabel = new JLabel();
        instanceField = new JTextField();
        receivedAtLabel = new JLabel();
        clientVersionLabel = new JLabel();
        clientVersionField = new JTextField();
        receivedAtField = new JTextField();
        closeButton = new widgets.beans.IconButton();
        installationLabel = new JLabel();
        installationField = new JTextField();
        privateKeyLabel = new JLabel();
        publicKeyLabel = new JLabel();
        privateKeyCheck = new JCheckBox();
        publicKeyCheck = new JCheckBox();
        keyReceivedLabel = new JLabel();
        keyReceivedField = new JTextField();
        separator = new JSeparator();
        nodeCombo = new JComboBox();
        nodeLabel = new JLabel();
        computerNameLabel = new JLabel();
        computerNameField = new JTextField();

        setResizable(false);
        // Closing from the window frame goes to formWindowClosed, which hides and disposes like
        // the Close button.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        // Some labels come from this bundle directly and others through Messages.getMessage;
        // getString throws MissingResourceException for a key the bundle lacks.
        ResourceBundle localizedResources = ResourceBundle.getBundle("ds/errmsg/OperatorMsg");

        osLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.os"));
        GridBagConstraints k = new GridBagConstraints();
        k.gridx = 0;
        k.gridy = 2;
        k.anchor = GridBagConstraints.WEST;
        k.insets = new Insets(5, 10, 0, 2);
        getContentPane().add(osLabel, k);

        osField.setEditable(false);
        // The OS field fixes its size at 300 by 20, while the other fields set only minimum and
        // preferred sizes.
        osField.setMaximumSize(new Dimension(300, 20));
        osField.setMinimumSize(new Dimension(300, 20));
        osField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints l = new GridBagConstraints();
        l.gridx = 1;
        l.gridy = 2;
        l.fill = GridBagConstraints.HORIZONTAL;
        // Extra width goes to column 1, so fields widen while labels keep their width.
        l.weightx=1.0;
        l.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(osField, l);

        databaseBuildLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.databasebuild"));
        GridBagConstraints m = new GridBagConstraints();
        m.gridx = 0;
        m.gridy = 3;
        m.fill = GridBagConstraints.HORIZONTAL;
        m.anchor = GridBagConstraints.WEST;
        m.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(databaseBuildLabel, m);

        databaseBuildField.setEditable(false);
        databaseBuildField.setMinimumSize(new Dimension(300, 20));
        databaseBuildField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints n = new GridBagConstraints();
        n.gridx = 1;
        n.gridy = 3;
        n.fill = GridBagConstraints.HORIZONTAL;
        n.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(databaseBuildField, n);

        clientBuildLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.clientbuild"));
        GridBagConstraints o = new GridBagConstraints();
        o.gridx = 0;
        o.gridy = 4;
        o.fill = GridBagConstraints.HORIZONTAL;
        o.anchor = GridBagConstraints.WEST;
        o.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(clientBuildLabel, o);

        clientBuildField.setEditable(false);
        clientBuildField.setMinimumSize(new Dimension(300, 20));
        clientBuildField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints p = new GridBagConstraints();
        p.gridx = 1;
        p.gridy = 4;
        p.fill = GridBagConstraints.HORIZONTAL;
        p.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(clientBuildField, p);

        dbmsLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.dbms"));
        GridBagConstraints q = new GridBagConstraints();
        q.gridx = 0;
        q.gridy = 5;
        q.fill = GridBagConstraints.HORIZONTAL;
        q.anchor = GridBagConstraints.WEST;
        q.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(dbmsLabel, q);

        dbmsField.setEditable(false);
        dbmsField.setMinimumSize(new Dimension(300, 20));
        dbmsField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints r = new GridBagConstraints();
        r.gridx = 1;
        r.gridy = 5;
        r.fill = GridBagConstraints.HORIZONTAL;
        r.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(dbmsField, r);

        instanceLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.instance"));
        GridBagConstraints s = new GridBagConstraints();
        s.gridx = 0;
        s.gridy = 6;
        s.fill = GridBagConstraints.HORIZONTAL;
        s.anchor = GridBagConstraints.WEST;
        s.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(instanceLabel, s);

        instanceField.setEditable(false);
        instanceField.setMinimumSize(new Dimension(300, 20));
        instanceField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints t = new GridBagConstraints();
        t.gridx = 1;
        t.gridy = 6;
        t.fill = GridBagConstraints.HORIZONTAL;
        t.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(instanceField, t);

        receivedAtLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.inforeceivedat"));
        GridBagConstraints u = new GridBagConstraints();
        u.gridx = 0;
        // Placed in row 9, below client version (7) and installation (8), even though it is
        // created before them.
        u.gridy = 9;
        u.fill = GridBagConstraints.HORIZONTAL;
        u.anchor = GridBagConstraints.WEST;
        u.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(receivedAtLabel, u);

        clientVersionLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.clientversion"));
        GridBagConstraints v = new GridBagConstraints();
        v.gridx = 0;
        v.gridy = 7;
        v.fill = GridBagConstraints.HORIZONTAL;
        v.anchor = GridBagConstraints.WEST;
        v.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(clientVersionLabel, v);

        clientVersionField.setEditable(false);
        clientVersionField.setMinimumSize(new Dimension(300, 20));
        clientVersionField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints w = new GridBagConstraints();
        w.gridx = 1;
        w.gridy = 7;
        w.fill = GridBagConstraints.HORIZONTAL;
        w.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(clientVersionField, w);

        receivedAtField.setEditable(false);
        // N/A stays until a code-10 entry is parsed and is restored when an info reply is empty.
        receivedAtField.setText("N/A");
        receivedAtField.setMinimumSize(new Dimension(300, 20));
        receivedAtField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints x = new GridBagConstraints();
        x.gridx = 1;
        x.gridy = 9;
        x.fill = GridBagConstraints.HORIZONTAL;
        x.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(receivedAtField, x);

        closeButton.setIcon(ds.pictures.Icons.CLOSE);
        closeButton.setText(ds.errmsg.Messages.getMessage("button.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GridBagConstraints y = new GridBagConstraints();
        y.gridx = 1;
        // Row 14 is the last row, below the key rows, and EAST anchoring right-aligns the button
        // within column 1.
        y.gridy = 14;
        y.anchor = GridBagConstraints.EAST;
        y.insets = new Insets(10, 10, 10, 21);
        getContentPane().add(closeButton, y);

        installationLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.installation"));
        GridBagConstraints JaveFormSingleEntryRow = new GridBagConstraints();
        JaveFormSingleEntryRow.gridx = 0;
        JaveFormSingleEntryRow.gridy = 8;
        JaveFormSingleEntryRow.fill = GridBagConstraints.HORIZONTAL;
        JaveFormSingleEntryRow.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(installationLabel, JaveFormSingleEntryRow);

        installationField.setEditable(false);
        installationField.setMinimumSize(new Dimension(300, 20));
        installationField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints JaveFormSingleEntryRow1 = new GridBagConstraints();
        JaveFormSingleEntryRow1.gridx = 1;
        JaveFormSingleEntryRow1.gridy = 8;
        JaveFormSingleEntryRow1.fill = GridBagConstraints.HORIZONTAL;
        JaveFormSingleEntryRow1.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(installationField, JaveFormSingleEntryRow1);

        privateKeyLabel.setText(localizedResources.getString("dsclientinfo.client.privatekey"));
        GridBagConstraints JaveFormSingleEntryRow2 = new GridBagConstraints();
        JaveFormSingleEntryRow2.gridx = 0;
        JaveFormSingleEntryRow2.gridy = 11;
        JaveFormSingleEntryRow2.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow2.insets = new Insets(5, 10, 0, 0);
        getContentPane().add(privateKeyLabel, JaveFormSingleEntryRow2);

        publicKeyLabel.setText(localizedResources.getString("dsclientinfo.client.publickey"));
        GridBagConstraints JaveFormSingleEntryRow3 = new GridBagConstraints();
        JaveFormSingleEntryRow3.gridx = 0;
        JaveFormSingleEntryRow3.gridy = 12;
        JaveFormSingleEntryRow3.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow3.insets = new Insets(7, 10, 0, 0);
        getContentPane().add(publicKeyLabel, JaveFormSingleEntryRow3);

        // Disabled so the key checkboxes only reflect the reply and cannot be toggled.
        privateKeyCheck.setEnabled(false);
        privateKeyCheck.setMargin(new Insets(0, 0, 0, 0));
        GridBagConstraints JaveFormSingleEntryRow4 = new GridBagConstraints();
        JaveFormSingleEntryRow4.gridx = 1;
        JaveFormSingleEntryRow4.gridy = 11;
        JaveFormSingleEntryRow4.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow4.insets = new Insets(5, 5, 0, 10);
        getContentPane().add(privateKeyCheck, JaveFormSingleEntryRow4);

        publicKeyCheck.setEnabled(false);
        publicKeyCheck.setMargin(new Insets(0, 0, 0, 0));
        GridBagConstraints JaveFormSingleEntryRow5 = new GridBagConstraints();
        JaveFormSingleEntryRow5.gridx = 1;
        JaveFormSingleEntryRow5.gridy = 12;
        JaveFormSingleEntryRow5.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow5.insets = new Insets(7, 5, 0, 10);
        getContentPane().add(publicKeyCheck, JaveFormSingleEntryRow5);

        keyReceivedLabel.setText(localizedResources.getString("dsclientinfo.client.key.receivedat"));
        GridBagConstraints JaveFormSingleEntryRow6 = new GridBagConstraints();
        JaveFormSingleEntryRow6.gridx = 0;
        JaveFormSingleEntryRow6.gridy = 13;
        JaveFormSingleEntryRow6.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow6.insets = new Insets(7, 10, 0, 0);
        getContentPane().add(keyReceivedLabel, JaveFormSingleEntryRow6);

        keyReceivedField.setEditable(false);
        // Shown until loadKeyInfo finds a present key and reads its received time.
        keyReceivedField.setText("N/A");
        keyReceivedField.setMinimumSize(new Dimension(300, 20));
        keyReceivedField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints JaveFormSingleEntryRow7 = new GridBagConstraints();
        JaveFormSingleEntryRow7.gridx = 1;
        JaveFormSingleEntryRow7.gridy = 13;
        JaveFormSingleEntryRow7.fill = GridBagConstraints.HORIZONTAL;
        JaveFormSingleEntryRow7.insets = new Insets(7, 5, 0, 10);
        getContentPane().add(keyReceivedField, JaveFormSingleEntryRow7);

        GridBagConstraints JaveFormHorizontalSeparator = new GridBagConstraints();
        JaveFormHorizontalSeparator.gridx = 0;
        JaveFormHorizontalSeparator.gridy = 10;
        // Spans both columns at row 10, dividing client info above from key info below.
        JaveFormHorizontalSeparator.gridwidth = 2;
        JaveFormHorizontalSeparator.fill = GridBagConstraints.HORIZONTAL;
        JaveFormHorizontalSeparator.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(separator, JaveFormHorizontalSeparator);

        // Each selection action reloads the client info for the chosen node; the listener is
        // attached here, before the constructor fills the combo.
        nodeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nodeComboActionPerformed(evt);
            }
        });

        GridBagConstraints JaveFormSingleEntryRow8 = new GridBagConstraints();
        JaveFormSingleEntryRow8.gridx = 1;
        JaveFormSingleEntryRow8.gridy = 0;
        JaveFormSingleEntryRow8.fill = GridBagConstraints.HORIZONTAL;
        JaveFormSingleEntryRow8.insets = new Insets(10, 5, 5, 10);
        // Row 0 holds the node selector, which the constructor hides when there is no choice to
        // make.
        getContentPane().add(nodeCombo, JaveFormSingleEntryRow8);

        nodeLabel.setLabelFor(nodeCombo);
        nodeLabel.setText(ds.errmsg.Messages.getMessage("dsclientinfo.client.grid.node"));
        GridBagConstraints JaveFormSingleEntryRow9 = new GridBagConstraints();
        JaveFormSingleEntryRow9.gridx = 0;
        JaveFormSingleEntryRow9.gridy = 0;
        JaveFormSingleEntryRow9.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow9.insets = new Insets(10, 10, 5, 5);
        getContentPane().add(nodeLabel, JaveFormSingleEntryRow9);

        computerNameLabel.setText(localizedResources.getString("dsclientinfo.computername"));
        GridBagConstraints JaveFormSingleEntryRow10 = new GridBagConstraints();
        JaveFormSingleEntryRow10.gridx = 0;
        JaveFormSingleEntryRow10.gridy = 1;
        JaveFormSingleEntryRow10.fill = GridBagConstraints.HORIZONTAL;
        JaveFormSingleEntryRow10.anchor = GridBagConstraints.WEST;
        JaveFormSingleEntryRow10.insets = new Insets(15, 10, 0, 0);
        getContentPane().add(computerNameLabel, JaveFormSingleEntryRow10);

        javax.accessibility.AccessibleContext accessibleContext = computerNameLabel.getAccessibleContext();
        // Sets a fixed English accessible name, separate from the localized label text.
        accessibleContext.setAccessibleName("Computer Name:");

        computerNameField.setEditable(false);
        computerNameField.setMinimumSize(new Dimension(300, 20));
        computerNameField.setPreferredSize(new Dimension(300, 20));
        GridBagConstraints JaveFormSingleEntryRow11 = new GridBagConstraints();
        JaveFormSingleEntryRow11.gridx = 1;
        JaveFormSingleEntryRow11.gridy = 1;
        JaveFormSingleEntryRow11.fill = GridBagConstraints.HORIZONTAL;
        JaveFormSingleEntryRow11.weightx=1.0;
        JaveFormSingleEntryRow11.insets = new Insets(15, 5, 0, 10);
        getContentPane().add(computerNameField, JaveFormSingleEntryRow11);

        // Sizes the window to the preferred sizes of all rows; the load methods pack again after
        // hiding rows.
        pack();
    }

    /**
     * Errors from a reload are logged rather than thrown, as this runs from an event listener.
     */
    private void nodeComboActionPerformed(ActionEvent evt) {
        try{
            loadClientInfo();
       }catch(Exception e){
            ds.errmsg.ErrorLogger.log(e);
       }
    }

    /**
     * Hides, then disposes the dialog, releasing its window resources.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Runs when the window is closed and uses the same teardown as the Close button.
     */
    private void formWindowClosed(WindowEvent evt) {
        setVisible(false);
        dispose();
    }



    /**
     * Swing components built in initComponents, whose text, colour and visibility the load methods
     * change.
     */
    private JCheckBox privateKeyCheck;
    private JCheckBox publicKeyCheck;
    private JComboBox nodeCombo;
    private JButton closeButton;
    private JLabel osLabel;
    private JLabel clientVersionLabel;
    private JLabel keyReceivedLabel;
    private JLabel computerNameLabel;
    private JLabel databaseBuildLabel;
    private JLabel clientBuildLabel;
    private JLabel dbmsLabel;
    private JLabel instanceLabel;
    private JLabel installationLabel;
    private JLabel privateKeyLabel;
    private JLabel publicKeyLabel;
    private JLabel receivedAtLabel;
    private JSeparator separator;
    private JLabel nodeLabel;
    private JTextField computerNameField;
    private JTextField dbmsField;
    private JTextField clientBuildField;
    private JTextField clientVersionField;
    private JTextField databaseBuildField;
    private JTextField installationField;
    private JTextField instanceField;
    private JTextField keyReceivedField;
    private JTextField osField;
    private JTextField receivedAtField;

}
