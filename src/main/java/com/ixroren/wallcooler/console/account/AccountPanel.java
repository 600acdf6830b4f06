package com.ixroren.wallcooler.console.account;

import com.obmevel.client.web.message.ProductInfo;
import com.obmevel.client.web.message.ServerSettings;
import com.obmevel.util.date.DateFormatter;
import com.obmevel.util.StringPadder;
import com.obmevel.util.status.OperationStatus;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.swing.NullJideButton;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.status.AccountStatusPanel;
import com.ixroren.wallcooler.console.actions.CommandActionListener;
import com.ixroren.wallcooler.console.command.SignOutAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Overlay panel showing the signed-in account: login, plan, license dates, features, status and
 * the last login result.
 */
public class AccountPanel extends OverlayPanel
{
    private JPanel         rootPanel;
    private JLabel         loginLabel;
    private JButton        signOutButton;
    private NullJideButton helpButton;
    private JLabel         schemeLabel;
    private NullJideButton expiredButton;
    private JLabel         validFromLabel;
    private JLabel         validToLabel;
    private JLabel         statusLabel;
    private JPanel         featuresPanel;
    private AccountStatusPanel connectionInfoPanel;
    private JPanel         accountPanel;

    private CommandActionListener helpAction;

    private DateFormatter dateFormatter;

    public AccountPanel()
    {
        initComponents();

        // connectionInfoPanel sits above the designer rootPanel inside accountPanel. accountPanel
        // is what createPanelContent returns.
        connectionInfoPanel=new AccountStatusPanel();
        accountPanel=new JPanel();
        // Kept as a field so updateView can point its command at the help URL from the account.
        helpAction=new CommandActionListener("HELP_ACCOUNT_WHY_UPGRADE",true);
        dateFormatter=new DateFormatter();

        //prepare sign out button
        signOutButton.setAction(new SignOutAction());

        //prepare help link button
        helpButton.setButtonStyle(3);
        helpButton.setForeground(Color.blue);
        helpButton.setText("Why should I upgrade my account?");
        helpButton.addActionListener(helpAction);

        //prepare expired button
        expiredButton.setButtonStyle(3);
        expiredButton.setForeground(Color.red);
        expiredButton.setText("Subscription expired - renew");
        expiredButton.addActionListener(new CommandActionListener("ONLINE_RENEW",true));

        accountPanel.setLayout(new BorderLayout());
        accountPanel.setOpaque(false);
        accountPanel.add(rootPanel,BorderLayout.CENTER);
        accountPanel.add(connectionInfoPanel,BorderLayout.NORTH);
    }

    @Override
    protected JPanel createPanelContent()
    {
        return (accountPanel);
    }

    /**
     * Nothing is preloaded. Everything is read from the connection state in updateView.
     */
    @Override
    protected void loadData()
    {
    }

    @Override
    public void updateView()
    {
        AccountManager connectionState=getConnectionState();
        ServerSettings license=connectionState.getDetailInfo();

        //account details
        String accountEmailAddress= StringPadder.emptyToNull(connectionState.getLogin());
        loginLabel.setText((accountEmailAddress!=null)?accountEmailAddress:"(Not Set)");
        schemeLabel.setText(AccountDisplay.getPlanName(connectionState));
        // The license dates are epoch milliseconds.
        validFromLabel.setText(dateFormatter.format(new Date(license.getStartDate())));
        long endDate=license.getEndDate();
        // An end date of 0 or less means the license never expires.
        validToLabel.setText((endDate>0)?dateFormatter.format(new Date(endDate)):"No Expiry");

        // Expired only when an end date is set and strictly in the past. An end date equal to the
        // current millisecond is not yet expired.
        boolean accountExpired=(endDate>0 && (System.currentTimeMillis()-endDate)>0);
        expiredButton.setVisible(accountExpired);
        validToLabel.setForeground((accountExpired)?Color.red:Color.black);

        //help link
        ProductInfo accountHelpInfo=connectionState.getMsgInfo();
        String name=(accountHelpInfo!=null)?accountHelpInfo.getLabel():null;
        String url=(accountHelpInfo!=null)?accountHelpInfo.getUrl():null;
        // The help link appears only when both title and URL are present. The title then replaces
        // the default caption.
        if(url!=null && name!=null)
        {
            helpButton.setVisible(true);
            helpButton.setText(name);
            helpAction.setCommand(url);
        }
        else
        {
            helpButton.setVisible(false);
        }

        //account features
        refreshFeatures();

        //status
        statusLabel.setText("<html><b>"+AccountDisplay.getStatusText(connectionState.getStatus())+"</b></html>");

        //buttons
        ((SignOutAction)signOutButton.getAction()).updateState();

        //login result
        OperationStatus loginResult=connectionState.getLastStatus();
        // A null result leaves the previous one in connectionInfoPanel and only hides the panel.
        if(loginResult!=null)
        {
            connectionInfoPanel.setResult(loginResult);
        }
        connectionInfoPanel.setVisible(loginResult!=null);
    }

    /**
     * Rebuilds the features grid from scratch on every update with a fresh GridBagLayout, so no
     * rows or constraints carry over.
     */
    private void refreshFeatures()
    {
        AccountManager connectionState=getConnectionState();
        if(connectionState.hasFeatures())
        {
            ServerSettings license=connectionState.getDetailInfo();
            Vector accountAttributes=connectionState.getFeatureList();

            GridBagLayout gridbag=new GridBagLayout();
            featuresPanel.removeAll();
            featuresPanel.setLayout(gridbag);
            // The two license limits always come first, followed by the attributes in vector
            // order.
            addRow(gridbag,"Max Users",""+license.getUserCount(),"Number of different users that you can authorize to access your LAN");
            addRow(gridbag,"Max Connections",""+license.getMaxBridgeConnections(),"Maximum number of simultaneous connections to your LAN");
            //add attributes
            if(accountAttributes!=null)
            {
                for(Iterator i=accountAttributes.iterator();i.hasNext();)
                {
                    // Every element of the attribute vector must be an AccountProfile, or this
                    // cast throws.
                    AccountProfile attribute=(AccountProfile)i.next();
                    addAttributeRow(gridbag,attribute);
                }
            }
        }
        else
        {
            featuresPanel.removeAll();
        }
    }

    private void addAttributeRow(GridBagLayout layout,AccountProfile accountAttribute)
    {
        // Reads the NAME, VALUE and DESC attributes. A missing DESC means the row gets no tooltip.
        addRow(layout,accountAttribute.getString("NAME"),
                accountAttribute.getString("VALUE"),
                accountAttribute.getString("DESC"));
    }

    /**
     * Adds one two-cell row: the name label takes no extra width, and the value cell ends the row
     * (REMAINDER) and absorbs the extra width (weightx 1).
     */
    private void addRow(GridBagLayout layout,String attrName,String attrValue,String desc)
    {
        GridBagConstraints constraints=new GridBagConstraints();
        constraints.fill=GridBagConstraints.BOTH;
        constraints.gridwidth=1;
        constraints.gridheight=1;
        constraints.weightx=0;
        JLabel label1=new JLabel();
        label1.setText(attrName+" : ");
        layout.setConstraints(label1,constraints);
        featuresPanel.add(label1);
        if(desc!=null)
        {
            label1.setToolTipText(desc);
        }

        constraints.gridwidth=GridBagConstraints.REMAINDER;
        constraints.gridheight=1;
        constraints.weightx=1;
        JLabel jLabel=new JLabel();
        jLabel.setHorizontalAlignment(SwingConstants.LEFT);
        Icon valueIcon=AccountDisplay.getCheckIcon(attrName,attrValue);
        jLabel.setIcon(valueIcon);
        // When a check icon is returned it replaces the text value, so only one of the two is
        // shown.
        if(valueIcon==null)
        {
            jLabel.setText(attrValue);
        }
        layout.setConstraints(jLabel,constraints);
        featuresPanel.add(jLabel);
    }

    private void initComponents()
    {
        rootPanel=new JPanel();
        rootPanel.setLayout(new GridLayoutManager(2,2,new Insets(0,0,0,0),2,2,true,false));
        rootPanel.setOpaque(false);
        final JPanel panel1=new JPanel();
        // Rows: 0 status, 1 login, 2 scheme, 3 valid from, 4 valid to, 5 expired link, 6 help
        // link, 7 spacer, 8 sign out.
        panel1.setLayout(new GridLayoutManager(9,2,new Insets(0,0,0,0),2,2,false,false));
        panel1.setOpaque(false);
        rootPanel.add(panel1,new GridConstraints(0,0,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
        panel1.setBorder(BorderFactory.createTitledBorder("Account Info"));
        final JLabel label1=new JLabel();
        label1.setText("Login:");
        panel1.add(label1,new GridConstraints(1,0,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        loginLabel=new JLabel();
        loginLabel.setText("<Email-Value>");
        panel1.add(loginLabel,new GridConstraints(1,1,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_HORIZONTAL,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        signOutButton=new JButton();
        signOutButton.setText("Sign Out");
        // Minimum width 90 px for the sign out button.
        panel1.add(signOutButton,new GridConstraints(8,0,1,2,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_FIXED,new Dimension(90,-1),null,null));
        final Spacer spacer1=new Spacer();
        panel1.add(spacer1,new GridConstraints(7,0,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_VERTICAL,GridConstraints.SIZEPOLICY_CAN_SHRINK,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,null,null,null));
        final JLabel label2=new JLabel();
        label2.setText("Scheme:");
        panel1.add(label2,new GridConstraints(2,0,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        schemeLabel=new JLabel();
        schemeLabel.setText("<Scheme-Value>");
        panel1.add(schemeLabel,new GridConstraints(2,1,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        helpButton=new NullJideButton();
        helpButton.setText("<HELP-URL>");
        panel1.add(helpButton,new GridConstraints(6,0,1,2,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
        final JLabel label3=new JLabel();
        label3.setText("Status : ");
        panel1.add(label3,new GridConstraints(0,0,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        final JLabel label4=new JLabel();
        label4.setText("Valid From: ");
        panel1.add(label4,new GridConstraints(3,0,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        validFromLabel=new JLabel();
        validFromLabel.setText("<Creation-Value>");
        panel1.add(validFromLabel,new GridConstraints(3,1,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        statusLabel=new JLabel();
        statusLabel.setText("<Status-Value>");
        panel1.add(statusLabel,new GridConstraints(0,1,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        final JLabel label5=new JLabel();
        label5.setText("Valid To: ");
        panel1.add(label5,new GridConstraints(4,0,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        validToLabel=new JLabel();
        validToLabel.setText("<Valid-To-Value>");
        panel1.add(validToLabel,new GridConstraints(4,1,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        expiredButton=new NullJideButton();
        expiredButton.setText("<EXPIRED-URL>");
        panel1.add(expiredButton,new GridConstraints(5,0,1,2,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
        final JPanel panel2=new JPanel();
        panel2.setLayout(new GridLayoutManager(2,1,new Insets(0,0,0,0),-1,-1,false,false));
        panel2.setOpaque(false);
        rootPanel.add(panel2,new GridConstraints(0,1,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
        panel2.setBorder(BorderFactory.createTitledBorder("Account Features"));
        final Spacer spacer2=new Spacer();
        panel2.add(spacer2,new GridConstraints(1,0,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_VERTICAL,GridConstraints.SIZEPOLICY_CAN_SHRINK,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,null,null,null));
        featuresPanel=new JPanel();
        featuresPanel.setOpaque(false);
        panel2.add(featuresPanel,new GridConstraints(0,0,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
    }
}
