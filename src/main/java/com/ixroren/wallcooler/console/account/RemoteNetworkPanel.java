package com.ixroren.wallcooler.console.account;

import com.obmevel.util.StringPadder;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.status.OperationStatus;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.swing.JideSwingUtilities;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.session.AccountManager;
import com.ixroren.wallcooler.session.NullAccountListener;
import com.ixroren.wallcooler.console.Icons;
import com.ixroren.wallcooler.console.OverlayPanel;
import com.ixroren.wallcooler.console.WallCoolerConsoleManager;
import com.ixroren.wallcooler.console.actions.ComponentUtils;
import com.ixroren.wallcooler.console.actions.GridFormUtils;
import com.ixroren.wallcooler.console.location.NetworkLocations;
import com.ixroren.wallcooler.console.remote.list.EntryListener;
import com.ixroren.wallcooler.console.remote.list.ListEntry;
import com.ixroren.wallcooler.console.remote.list.ListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Overlay panel that lists the remote networks the service state reports and connects to the
 * selected one. A manual refresh blocks its worker until the VPN list arrives or 10 seconds
 * pass.
 */
public class RemoteNetworkPanel extends OverlayPanel
{
    private JPanel           rootPanel;
    private JPanel           detectedNetworksPanel;
    private JPanel           networkDetailsPanel;
    private JButton          refreshButton;
    private JButton          connectButton;
    private JLabel           statusLabel;
    private ListPanel        networkList;

    private static final String CONNECT_COMMAND = "CONNECT";

    private PasswordDialog connectDialog;

    private static final String REFRESH_COMMAND = "REFRESH";
    private final Object refreshLock; //used to wait until the refreshed network list has arrived
    
    /**
     * Kept as a field so loadData registers this same instance with the connection state.
     */
    private NetworkUpdateListener networkListener;

    public RemoteNetworkPanel()
    {
        initComponents();

        networkList = null;
        connectDialog = null;
        refreshLock = new Object();
        networkListener=new NetworkUpdateListener();

        refreshButton.addActionListener(new RefreshListener());
        connectButton.addActionListener(new ConnectListener());

        networkList=new ListPanel(false);
        networkList.setVisibleRows(3);
        networkList.addListener(new NetworkListListener());
        detectedNetworksPanel.setLayout(new BorderLayout());
        detectedNetworksPanel.add(networkList.getComponent());

        // Clears the details grid before refreshDetails fills rows 0 to 5.
        GridFormUtils.clearForm(networkDetailsPanel);
    }

    private void updateConnectButton()
    {
        // Connect stays disabled while nothing is selected, so connect() normally has an entry to
        // read.
        boolean enabled=networkList.getSelectedEntry()!=null;
        connectButton.setEnabled(enabled);
    }

    /**
     * Always writes the same six rows, with "-" placeholders when nothing is selected, so the grid
     * layout does not change with the selection.
     */
    private void refreshDetails()
    {
        ListEntry selectedEntry=networkList.getSelectedEntry();
        if(selectedEntry!=null)
        {
            DeviceInfo networkInfo=(DeviceInfo)selectedEntry.getValue();
            GridFormUtils.setRow(networkDetailsPanel,0,"Network Name",networkInfo.getName(),null,null);
            GridFormUtils.setRow(networkDetailsPanel,1,"Computer Name",networkInfo.getPcName(),null,null);
            GridFormUtils.setRow(networkDetailsPanel,2,"Operating System",networkInfo.getOs(),null,null);
            // Only whether a password exists is shown, never its value. An empty password counts
            // as "No".
            GridFormUtils.setRow(networkDetailsPanel,3,"Password",(StringPadder.emptyToNull(networkInfo.getPassword())!=null)?"Yes":"No",null,null);
            GridFormUtils.setRow(networkDetailsPanel,4,"Version",(networkInfo.getCvs()!=null)?networkInfo.getCvs():"Unknown",null,null);
            GridFormUtils.setRowStretched(networkDetailsPanel,5,"Network",IpAddress.longToIp(networkInfo.getAddress())+"/"+IpAddress.longToIp(networkInfo.getSubnet()),null,null,true);
        }
        else
        {
            GridFormUtils.setRow(networkDetailsPanel,0,"Network Name","-",null,null);
            GridFormUtils.setRow(networkDetailsPanel,1,"Computer Name","-",null,null);
            GridFormUtils.setRow(networkDetailsPanel,2,"Operating System","-",null,null);
            GridFormUtils.setRow(networkDetailsPanel,3,"Password","-",null,null);
            GridFormUtils.setRow(networkDetailsPanel,4,"Version","-",null,null);
            GridFormUtils.setRowStretched(networkDetailsPanel,5,"Network","-",null,null,true);
        }
    }

    /**
     * Asks for a password only when one is required. The login itself runs later in
     * connectWithPassword, through execute and runAction.
     */
    private void connect()
    {
        ListEntry selectedEntry=networkList.getSelectedEntry();
        if(selectedEntry!=null)
        {
            String password=null;
            DeviceInfo networkInfo=(DeviceInfo)selectedEntry.getValue();
            // An existing connection skips the prompt even on a password protected network.
            boolean passwordNeeded=networkInfo.hasPassword() && !WallCoolerConsoleManager.getSessionModel().isConnectedTo(networkInfo.getCuid());
            if(passwordNeeded)
            {
                password=promptPassword(networkInfo);
            }

            // A null password from the prompt means the dialog was not accepted, so nothing is
            // sent. An empty string still goes through.
            if(passwordNeeded==false || password!=null)
            {
                setStatus("Connecting...",false);
                execute(CONNECT_COMMAND,password);
            }
        }
    }

    private void connectWithPassword(String password)
    {
        // The selection is read again here, so the login targets whatever entry is selected when
        // the command runs.
        ListEntry selectedEntry=networkList.getSelectedEntry();
        if(selectedEntry!=null)
        {
            DeviceInfo networkInfo=(DeviceInfo)selectedEntry.getValue();
            OperationStatus loginResult=WallCoolerConsoleManager.getServiceState().connectToVpn(networkInfo.getCuid(),password);
            if(loginResult.isOk())
            {
                setStatus("Connected to "+NetworkLocations.getNetworkLabel(networkInfo),false);
                // A successful login closes the overlay. A failure leaves it open with the error
                // shown.
                setContainerVisible(false);
            }
            else
            {
                setStatus(loginResult.getMessage(),true);
            }
        }
    }

    /**
     * The dialog is created once, owned by the frame containing rootPanel, and reused. showNetwork
     * only fills the fields; showDialog blocks until the modal dialog closes, and the result is read
     * after it. Only RESULT_AFFIRMED yields a password; anything else returns null.
     */
    private String promptPassword(DeviceInfo networkInfo)
    {
        String password=null;
        if(connectDialog==null)
        {
            Frame mainFrame= JideSwingUtilities.getFrame(rootPanel);
            connectDialog=new PasswordDialog(mainFrame);
        }

        connectDialog.showNetwork(networkInfo);
        connectDialog.showDialog();

        int result=connectDialog.getDialogResult();
        if(result==PasswordDialog.RESULT_AFFIRMED)
        {
            password=connectDialog.getPassword();
        }
        return (password);
    }

    protected void setStatus(String status,boolean error)
    {
        // The text is wrapped in <html>, so any markup in a status message is rendered. An empty
        // status leaves a blank label.
        statusLabel.setText("<html>"+status+"</html>");
        statusLabel.setForeground((error)?Color.red:Color.black);
        statusLabel.setIcon((error)?Icons.getIcon("icons/task/task_status_error","small"):null);
    }

    private void onRefreshClicked()
    {
        // This text stays until waitForRefresh clears it, whether or not a list arrived.
        setStatus("Find Available Networks...",false);
        execute(REFRESH_COMMAND,null);
    }

    /**
     * Wakes every waiter in waitForRefresh. It runs on every VPN list notification, not only on ones
     * caused by a refresh request.
     */
    private void signalRefresh()
    {
        synchronized (refreshLock)
        {
            refreshLock.notifyAll();
        }
    }

    /**
     * The refresh is requested while refreshLock is held. signalRefresh cannot notify until wait()
     * releases the lock, so a fast reply is not lost.
     */
    private void waitForRefresh()
    {
        synchronized (refreshLock)
        {
            //issue discovery of networks
            WallCoolerConsoleManager.getServiceState().updateVpnList();
            try
            {
                // Waits at most 10000 ms (10 s). A timeout, an interrupt and a wakeup all end the
                // wait the same way.
                refreshLock.wait(10000);
            } catch (InterruptedException e)
            {
                //ignore
            }
        }
        setStatus("",false);
    }

    /**
     * Synchronized on the panel, separate from refreshLock, so a reload from the listener and one
     * from loadData never interleave on the list.
     */
    private synchronized void reloadNetworks()
    {
        DeviceInfo[] networks=getConnectionState().getAvailableVpns();

        //remember selected network key
        String selectedKey=networkList.getSelectedKey();

        //reload list of networks
        networkList.clearEntries();
        // A null network array leaves the list empty, but the previous key is still passed to
        // setSelectedKey.
        if(networks!=null)
        {
            ListEntry newEntry;
            boolean passwordProtected;
            String networkName;
            String computerName;
            String title;
            String nwPrefix;
            String description;
            for(DeviceInfo ni:networks)
            {
                // Entries are keyed by network id. That key is what carries the selection across
                // reloads.
                newEntry=new ListEntry(ni.getCuid());

                passwordProtected=StringPadder.emptyToNull(ni.getPassword())!=null;
                newEntry.setIcon(NetworkLocations.getLocationIconWithLock(ni.getType(),passwordProtected,"medium"));

                networkName= StringPadder.emptyToNull(ni.getName());
                computerName=ni.getPcName();
                // Builds the title: "Office (PC1)" when both names are set, "Office" or "PC1" when
                // only one is, "" when neither. Only the network name is emptied to null, so an
                // empty computer name gives "Office ()".
                title="";
                if(networkName!=null)
                {
                    title= networkName;
                    if(computerName!=null)
                    {
                        title+=" ("+computerName+")";
                    }
                }
                else if(computerName!=null)
                {
                    title+=computerName;
                }
                newEntry.setTitle(title);

                nwPrefix=IpAddress.longToIp(ni.getAddress())+"/"+IpAddress.longToIp(ni.getSubnet());
                description=(passwordProtected)?"This network is password protected":null;
                // Protected networks show the notice instead of the address/mask prefix.
                newEntry.setDescription((description!=null)?description:nwPrefix);
                newEntry.setValue(ni);

                networkList.addEntry(newEntry);

                // With no prior selection, the first network listed becomes selected.
                if(selectedKey==null)
                {
                    selectedKey=newEntry.getKey();
                }
            }
        }
        networkList.setSelectedKey(selectedKey);
        networkList.refreshModel();

        // The count in the title reflects the rebuilt list, e.g. "(3)" for three networks.
        ComponentUtils.setTitle(detectedNetworksPanel, "Available Remote Networks ("+networkList.getEntryCount()+")");
    }

    @Override
    protected JPanel createPanelContent()
    {
        return (rootPanel);
    }

    @Override
    protected void loadData()
    {
        //register for network updates before loading the list
        getConnectionState().addListener(networkListener);

        //then we load the networks list
        reloadNetworks();
        
        setStatus("",false);
    }

    @Override
    public void updateView()
    {
        refreshDetails();
        updateConnectButton();
    }

    /**
     * Runs the commands passed to execute. For CONNECT the argument is the password string,
     * possibly null; REFRESH ignores its argument.
     */
    @Override
    protected void runAction(String actionCommand,Object actionArgument)
    {
        if(StringPadder.isEqual(actionCommand,REFRESH_COMMAND))
        {
            waitForRefresh();
        }
        else if(StringPadder.isEqual(actionCommand,CONNECT_COMMAND))
        {
            connectWithPassword((String)actionArgument);
        }
    }

    private void initComponents()
    {
        rootPanel=new JPanel();
        // 5x2 grid: row 0 hint text, row 1 list and details, row 2 buttons and status, row 4
        // vertical spacer. Row 3 is empty.
        rootPanel.setLayout(new GridLayoutManager(5,2,new Insets(0,0,0,0),2,2,false,false));
        rootPanel.setOpaque(false);
        JLabel label1=new JLabel();
        label1.setText("<html>Select the Remote Network you want to connect to and click <b>Connect</b>.<br>The list is updated automatically whenever necessary.<br>Click <b>Refresh</b> to update the list of available networks manually.</html>");
        rootPanel.add(label1,new GridConstraints(0,0,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        final Spacer spacer1=new Spacer();
        rootPanel.add(spacer1,new GridConstraints(0,1,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_HORIZONTAL,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK,null,null,null));
        final Spacer spacer2=new Spacer();
        rootPanel.add(spacer2,new GridConstraints(4,0,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_VERTICAL,GridConstraints.SIZEPOLICY_CAN_SHRINK,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,null,null,null));
        final JPanel panel1=new JPanel();
        panel1.setLayout(new GridLayoutManager(1,3,new Insets(0,0,0,0),-1,-1,false,false));
        panel1.setOpaque(false);
        rootPanel.add(panel1,new GridConstraints(2,0,1,2,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
        statusLabel=new JLabel();
        statusLabel.setText("<Status>");
        panel1.add(statusLabel,new GridConstraints(0,2,1,1,GridConstraints.ANCHOR_WEST,GridConstraints.FILL_NONE,GridConstraints.SIZEPOLICY_CAN_GROW|GridConstraints.SIZEPOLICY_WANT_GROW,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        connectButton=new JButton();
        connectButton.setText("Connect");
        panel1.add(connectButton,new GridConstraints(0,0,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_HORIZONTAL,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        refreshButton=new JButton();
        refreshButton.setText("Refresh");
        panel1.add(refreshButton,new GridConstraints(0,1,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_HORIZONTAL,GridConstraints.SIZEPOLICY_FIXED,GridConstraints.SIZEPOLICY_FIXED,null,null,null));
        final JPanel panel2=new JPanel();
        // Equal column widths, so the list and the details panel split the row evenly.
        panel2.setLayout(new GridLayoutManager(1,2,new Insets(0,0,0,0),-1,-1,true,false));
        panel2.setOpaque(false);
        rootPanel.add(panel2,new GridConstraints(1,0,1,2,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
        detectedNetworksPanel=new JPanel();
        detectedNetworksPanel.setOpaque(false);
        // Preferred height 145 px for the list area; the width is left to the layout.
        panel2.add(detectedNetworksPanel,new GridConstraints(0,0,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,new Dimension(-1,145),null));
        detectedNetworksPanel.setBorder(BorderFactory.createTitledBorder("Detected Networks"));
        networkDetailsPanel=new JPanel();
        networkDetailsPanel.setOpaque(false);
        panel2.add(networkDetailsPanel,new GridConstraints(0,1,1,1,GridConstraints.ANCHOR_CENTER,GridConstraints.FILL_BOTH,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,GridConstraints.SIZEPOLICY_CAN_SHRINK|GridConstraints.SIZEPOLICY_CAN_GROW,null,null,null));
        networkDetailsPanel.setBorder(BorderFactory.createTitledBorder("Remote Network Details"));
    }

    /**
     * Activating an entry connects just like the Connect button. Adding entries is not supported,
     * so onAddRequested does nothing.
     */
    class NetworkListListener implements EntryListener
    {
        @Override
        public void onEntryActivated(ListEntry listEntry)
        {
            connect();
        }

        @Override
        public void onAddRequested()
        {
        }

        @Override
        public void onSelectionChanged(ListEntry oldEntry,ListEntry newEntry)
        {
            refreshDetails();
            updateConnectButton();
        }
    }

    class RefreshListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            onRefreshClicked();
        }
    }

    class ConnectListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            connect();
        }
    }

    /**
     * The list is rebuilt before signalling, so a woken refresh wait sees the new networks.
     */
    class NetworkUpdateListener extends NullAccountListener
    {
        @Override
        public void onVpnListChanged(AccountManager connectionState)
        {
            //reload networks list on the EDT; the notification arrives on a JMX thread
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    reloadNetworks();

                    //signals network was refreshed
                    signalRefresh();
                }
            });
        }
    }
}
