package de.pellerio.web2cToolkit.web2cManager.web2cGWT.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.ValueBoxBase;

/**
 * This class implements the GUI of the web2c manager page. 
 */
public class Web2cManagerPage implements EntryPoint 
{
	// declare the panels on the root
	private RootPanel managerPageRootPanel = null;
	private AbsolutePanel managerPagePanel = null;
	
	// declare the tab panel
	private TabPanel managerPageTabPanel = null;
	
	// declare the labels 
	private Label managerPageHeader = null;
	
	// declare the toolkit configuration tab GUI elements
	private AbsolutePanel toolkitConfigurationPanel = null;
	private TextBox toolkitSalutationTextBox = null;
	private Label toolkitSalutationLabel = null;
	private Label toolkitEarlyRegisteringLabel = null;
	private ListBox toolkitAllFilesListBox = null;
	private ListBox toolkitSelectedFilesListBox = null;
	private Button toolkitAddFileButton = null;
	private Button toolkitRemoveFileButton = null;
	private Button toolkitInitializationParametersSetAndSaveButton = null;
	private Label toolkitInitializationParametersLabel = null;
	private Label toolkitUserRegistryLabel = null;
	private TextBox toolkitUserNameTextBox = null;
	private PasswordTextBox toolkitPasswordTextBox = null;
	private PasswordTextBox toolkitPasswordConfirmationTextBox = null;
	private Label toolkitRegisteredUsersLabel = null;
	private ListBox toolkitUserListBox = null;
	private Label toolkitUserNameLabel = null;
	private Label toolkitPasswordLabel = null;
	private Button toolkitUserRegistrySetAndSaveButton = null;
	private Button toolkitUserRegistryRemoveAndSaveButton = null;
	private Label toolkitInitializationFilesLabel = null;
	private TextBox toolkitInitializationFileNameTextBox = null;
	private ListBox toolkitInitializationFileTypesListBox = null;
	private Button toolkitInitializationFilesSetAndSaveButton = null;
	private Label toolkitInitializationFileTypesLabel = null;
	private Label toolkitInitializationfileNameLabel = null;

	// declare the toolkit servlet diagnostics tab GUI elements
	private AbsolutePanel servletDiagnosticsPanel = null;
	private Frame servletDiagnosticsPageFrame = null;
	private ListBox servletDiagnosticsServletListBox = null;
	private Label servletDiagnosticsSelectServletLabel = null;
	
	// declare the performance management GUI elements
	private AbsolutePanel performancePanel = null;
	private Label performanceGarbageCollectionLabel = null;
	private Label performanceJvmPerformanceLabel = null;
	private Label performanceJavaGcLabel = null;
	private Label performanceWeb2cGcLabel = null;
	private Label performanceHeapSpaceLabel = null;
	private Label performanceCpuUsageLabel = null;
	private Label performanceTotalClassCountLabel = null;
	private Label performanceLoadedClassCountLabel = null;
	private Label performanceHeapSpaceValueLabel = null;
	private Label performanceCpuUsageValueLabel = null;
	private Label performanceTotalClassCountValueLabel = null;
	private ListBox performanceJavaGcListBox = null;
	private ListBox performanceWeb2cGcListBox = null;
	private Button performanceJavaGcSetButton = null;
	private Button performanceWeb2cGcSetButton = null;
	private Button performanceDoJavaGcButton = null;
	private Button performanceDoWeb2cGcButton = null;
	
	// decalre the debug logging GUI elements
	private AbsolutePanel debugPanel = null;
	private Label debugLabel = null;
	private Label debugWebCommunicationLabel = null;
	private Label debugControlSystemCommunicationLabel = null;
	private Label debugConfigurationFileParsingLabel = null;
	private ListBox debugWebCommunicationListBox = null;
	private ListBox debugControlSystemCommunicationListBox = null;
	private ListBox debugConfigurationFileParsingListBox = null;
	private Label debugLoggingLabel = null;
	private Label debugLogFilesLabel = null;
	private ListBox debugLogFilesListBox = null;
	private Label debugNumberOfLinesLabel = null;
	private ListBox debugNumberOfLinesListBox = null;
	private TextArea debugLogFileTextArea = null;
	private Button debugGetLogFileButton = null;
	private Button debugClearButton = null;
	
	// decalre the Twitter configuration GUI elements
	private AbsolutePanel twitterConfigurationPanel = null;
	private Label twitterIdLabel = null;
	private Label twitterPasswordLabel = null;
	private Label twitterLoggingLabel = null;
	private TextBox twitterIdTextBox = null;
	private PasswordTextBox twitterPasswordTextBox = null;
	private PasswordTextBox twitterPasswordConfirmationTextBox = null;
	private ListBox twitterLoggingListBox = null;
	private Button twitterInitParamsSetButton = null;
	private Button twitterInitFileSaveButton = null;
	private TextBox twitterControlTextBox = null;
	private Button twitterServiceRequestPermitButton = null;
	private Button twitterStartServiceButton = null;
	private Button twitterStopServiceButton = null;
	private Label twitterServiceAvailableLabel = null;
	private Label twitterServicePublishingStartedLabel = null;
	private Label twitterServiceMostRecentStatusLabel = null;
	private TextBox twitterServiceAvailableTextBox = null;
	private TextBox twitterServicePublishingStartedTextBox = null;
	private TextBox twitterServiceMostRecentStatusTextBox = null;
	private Button twitterServiceStatusUpdateButton = null;
	private Button twitterArmServiceButton = null;
	private Button twitterDisarmServiceButton= null;
	private Label twitterServiceLabel = null;
	private Label twitterServiceInitializationParametersLabel = null;
	private Label twitterServiceControlLabel = null;
	private Label twitterServiceStatusLabel = null;
	
	// decalre the SMTP configuration GUI elements
	private AbsolutePanel smtpConfigurationPanel = null;
	private Label smtpIdLabel = null;
	private Label smtpPasswordLabel = null;
	private Label smtpLoggingLabel = null;
	private TextBox smtpIdTextBox = null;
	private PasswordTextBox smtpPasswordTextBox = null;
	private PasswordTextBox smtpPasswordConfirmationTextBox = null;
	private Label smtpHostLabel = null;
	private TextBox smtpHostTextBox = null;
	private ListBox smtpLoggingListBox = null;
	private Button smtpInitParamsSetButton = null;
	private Button smtpInitFileSaveButton = null;
	private TextBox smtpStatusTextBox = null;
	private Label smtpServiceAvailableLabel = null;
	private TextBox smtpServiceAvailableTextBox = null;
	private Button smtpServiceStatusUpdateButton = null;
	private Button smtpArmServiceButton = null;
	private Button smtpDisarmServiceButton= null;
	private Label smtpServiceLabel = null;
	private Label smtpServiceInitializationParametersLabel = null;
	private Label smtpServiceControlLabel = null;
	private Label smtpServiceStatusLabel = null;
	
	// decalre the logbook configuration GUI elements
	private AbsolutePanel logbookConfigurationPanel = null;
	
	// the timer for the performance tab updating
	private Timer updateTimer = null;
	
	// the web2c server communication object
	private IWeb2cManagerRemoteServiceAsync managerRemoteService = null;
	
	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() 
	{
		// get the root panel
		this.managerPageRootPanel = RootPanel.get();
		
		// create the GUI
		this.managerPagePanel = new AbsolutePanel();
		this.managerPageRootPanel.add(this.managerPagePanel, 10, 92);
		this.managerPagePanel.setSize("1225px", "806px");
		
		// create the tab panel
		this.managerPageTabPanel = new TabPanel();
		this.managerPagePanel.add(this.managerPageTabPanel, 10, 10);
		this.managerPageTabPanel.setSize("1205px", "737px");
		
		// create the label
		this.managerPageHeader = new Label("Web2cManager Page");
		this.managerPageHeader.setStyleName("gwt-ManagerPageHeader");
		this.managerPageRootPanel.add(this.managerPageHeader, 401, 42);
		this.managerPageHeader.setSize("436px", "21px");
		this.managerPageHeader.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
	
		// create the absolute panel for the page configuration tab
		this.toolkitConfigurationPanel = new AbsolutePanel();
		this.managerPageTabPanel.add(this.toolkitConfigurationPanel, "Toolkit Configuration", false);
		this.toolkitConfigurationPanel.setSize("1080px", "704px");
			
		// create the toolkit Salutation text box
		this.toolkitSalutationTextBox = new TextBox();
		this.toolkitSalutationTextBox.setDirectionEstimator(false);
		this.toolkitSalutationTextBox.setAlignment(ValueBoxBase.TextAlignment.LEFT);
		this.toolkitSalutationTextBox.setVisibleLength(200);
		this.toolkitConfigurationPanel.add(this.toolkitSalutationTextBox, 164, 226);
		this.toolkitSalutationTextBox.setSize("684px", "30px");
	
		// create the toolkit Salutation label
		this.toolkitSalutationLabel = new Label("Salutation:");
		this.toolkitSalutationLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		this.toolkitConfigurationPanel.add(this.toolkitSalutationLabel, 28, 226);
		this.toolkitSalutationLabel.setSize("102px", "30px");
		
		// create the parameter Early Registering label
		this.toolkitEarlyRegisteringLabel = new Label("EarlyRegistering:");
		this.toolkitEarlyRegisteringLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		this.toolkitConfigurationPanel.add(this.toolkitEarlyRegisteringLabel, 28, 342);
		this.toolkitEarlyRegisteringLabel.setSize("102px", "21px");
		
		// create the toolkit all files list box
		this.toolkitAllFilesListBox = new ListBox();
		this.toolkitAllFilesListBox.setVisibleItemCount(10);
		this.toolkitConfigurationPanel.add(this.toolkitAllFilesListBox, 164, 293);
		this.toolkitAllFilesListBox.setSize("269px", "147px");
		
		// create the toolkit selected files list box
		this.toolkitSelectedFilesListBox = new ListBox();
		this.toolkitSelectedFilesListBox.setVisibleItemCount(10);
		this.toolkitConfigurationPanel.add(this.toolkitSelectedFilesListBox, 589, 293);
		this.toolkitSelectedFilesListBox.setSize("269px", "147px");
			
		// create the toolkit add file button
		this.toolkitAddFileButton = new Button("");
		this.toolkitAddFileButton.setText("Add");
		this.toolkitConfigurationPanel.add(this.toolkitAddFileButton, 468, 316);
		this.toolkitAddFileButton.setSize("85px", "30px");
	
		// create the toolkit remove file button
		this.toolkitRemoveFileButton = new Button("");
		this.toolkitRemoveFileButton.setText("Remove");
		this.toolkitConfigurationPanel.add(this.toolkitRemoveFileButton, 468, 377);
		this.toolkitRemoveFileButton.setSize("85px", "30px");
		
		// create the toolkit initialization parameters set button
		this.toolkitInitializationParametersSetAndSaveButton = new Button("");
		this.toolkitInitializationParametersSetAndSaveButton.setText("Set & Save");
		this.toolkitConfigurationPanel.add(this.toolkitInitializationParametersSetAndSaveButton, 905, 289);
		this.toolkitInitializationParametersSetAndSaveButton.setSize("140px", "35px");
		
		// create the title label
		this.toolkitInitializationParametersLabel = new Label("Initialization Parameters");
		this.toolkitInitializationParametersLabel.setStyleName("gwt-SelectServletLabel");
		this.toolkitConfigurationPanel.add(this.toolkitInitializationParametersLabel, 10, 172);
		this.toolkitInitializationParametersLabel.setSize("222px", "18px");
		
		// create the title label
		this.toolkitUserRegistryLabel = new Label("User Registry");
		this.toolkitUserRegistryLabel.setStyleName("gwt-SelectServletLabel");
		this.toolkitConfigurationPanel.add(this.toolkitUserRegistryLabel, 10, 458);
		this.toolkitUserRegistryLabel.setSize("222px", "18px");
		
		// create the toolkit user name text box
		this.toolkitUserNameTextBox = new TextBox();
		this.toolkitUserNameTextBox.setVisibleLength(200);
		this.toolkitUserNameTextBox.setDirectionEstimator(false);
		this.toolkitUserNameTextBox.setAlignment(ValueBoxBase.TextAlignment.LEFT);
		this.toolkitConfigurationPanel.add(this.toolkitUserNameTextBox, 500, 505);
		this.toolkitUserNameTextBox.setSize("348px", "30px");
		
		// create the toolkit password text box 1
		this.toolkitPasswordTextBox = new PasswordTextBox();
		this.toolkitPasswordTextBox.setVisibleLength(100);
		this.toolkitConfigurationPanel.add(this.toolkitPasswordTextBox, 500, 576);
		this.toolkitPasswordTextBox.setSize("348px", "33px");
		
		// create the toolkit password text box 2
		this.toolkitPasswordConfirmationTextBox = new PasswordTextBox();
		this.toolkitPasswordConfirmationTextBox.setVisibleLength(100);
		this.toolkitConfigurationPanel.add(this.toolkitPasswordConfirmationTextBox, 500, 630);
		this.toolkitPasswordConfirmationTextBox.setSize("348px", "33px");
		
		// create the toolkit user labels
		this.toolkitRegisteredUsersLabel = new Label("Registered Users:");
		this.toolkitConfigurationPanel.add(this.toolkitRegisteredUsersLabel, 28, 568);
		this.toolkitRegisteredUsersLabel.setSize("125px", "21px");
		
		// create the toolkit user list box
		this.toolkitUserListBox = new ListBox();
		this.toolkitUserListBox.setSelectedIndex(0);
		this.toolkitUserListBox.setVisibleItemCount(10);
		this.toolkitConfigurationPanel.add(this.toolkitUserListBox, 173, 505);
		this.toolkitUserListBox.setSize("192px", "170px");
		
		// create the toolkit user name label
		this.toolkitUserNameLabel = new Label("Name:");
		this.toolkitConfigurationPanel.add(this.toolkitUserNameLabel, 399, 517);
		this.toolkitUserNameLabel.setSize("75px", "18px");
		
		// create the toolkit user password label
		this.toolkitPasswordLabel = new Label("Password:");
		this.toolkitConfigurationPanel.add(this.toolkitPasswordLabel, 399, 615);
		this.toolkitPasswordLabel.setSize("75px", "18px");
		
		// create the toolkit registry set and save button
		this.toolkitUserRegistrySetAndSaveButton = new Button("");
		this.toolkitUserRegistrySetAndSaveButton.setText("Set & Save");
		this.toolkitConfigurationPanel.add(this.toolkitUserRegistrySetAndSaveButton, 905, 551);
		this.toolkitUserRegistrySetAndSaveButton.setSize("140px", "35px");
		
		// create the toolkit user registry remove button
		this.toolkitUserRegistryRemoveAndSaveButton = new Button("");
		this.toolkitUserRegistryRemoveAndSaveButton.setText("Remove & Save");
		this.toolkitConfigurationPanel.add(this.toolkitUserRegistryRemoveAndSaveButton, 905, 615);
		this.toolkitUserRegistryRemoveAndSaveButton.setSize("140px", "35px");
		
		// create the title label
		this.toolkitInitializationFilesLabel = new Label("Initialization Files");
		this.toolkitInitializationFilesLabel.setStyleName("gwt-SelectServletLabel");
		this.toolkitConfigurationPanel.add(this.toolkitInitializationFilesLabel, 10, 10);
		this.toolkitInitializationFilesLabel.setSize("222px", "18px");
		
		// create the toolkit initialization file name text box
		this.toolkitInitializationFileNameTextBox = new TextBox();
		this.toolkitInitializationFileNameTextBox.setVisibleLength(200);
		this.toolkitInitializationFileNameTextBox.setDirectionEstimator(false);
		this.toolkitInitializationFileNameTextBox.setAlignment(ValueBoxBase.TextAlignment.LEFT);
		this.toolkitConfigurationPanel.add(this.toolkitInitializationFileNameTextBox, 418, 66);
		this.toolkitInitializationFileNameTextBox.setSize("430px", "30px");
		
		// create the toolkit initialization file type
		this.toolkitInitializationFileTypesListBox = new ListBox();
		this.toolkitInitializationFileTypesListBox.setSelectedIndex(0);
		this.toolkitInitializationFileTypesListBox.setVisibleItemCount(5);
		this.toolkitConfigurationPanel.add(this.toolkitInitializationFileTypesListBox, 111, 44);
		this.toolkitInitializationFileTypesListBox.setSize("192px", "101px");
		
		// create the toolkit initialization file set and save button
		this.toolkitInitializationFilesSetAndSaveButton = new Button("");
		this.toolkitInitializationFilesSetAndSaveButton.setText("Set & Save");
		this.toolkitConfigurationPanel.add(this.toolkitInitializationFilesSetAndSaveButton, 905, 66);
		this.toolkitInitializationFilesSetAndSaveButton.setSize("140px", "35px");
		
		// create the toolkit initialization file type label
		this.toolkitInitializationFileTypesLabel = new Label("Tpye:");
		this.toolkitInitializationFileTypesLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		this.toolkitConfigurationPanel.add(this.toolkitInitializationFileTypesLabel, 28, 78);
		this.toolkitInitializationFileTypesLabel.setSize("70px", "30px");
		
		// create the toolkit initialization file name label
		this.toolkitInitializationfileNameLabel = new Label("Name:");
		this.toolkitInitializationfileNameLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		this.toolkitConfigurationPanel.add(this.toolkitInitializationfileNameLabel, 342, 80);
		this.toolkitInitializationfileNameLabel.setSize("70px", "21px");
						
		// create the absolute panel for the servlet diagnostics page
		this.servletDiagnosticsPanel = new AbsolutePanel();
		this.managerPageTabPanel.add(this.servletDiagnosticsPanel, "Toolkit Diagnostics", false);
		this.servletDiagnosticsPanel.setSize("1190px", "699px");

		// create the servlet diagnostics page frame
		this.servletDiagnosticsPageFrame = new Frame();
		this.servletDiagnosticsPanel.add(this.servletDiagnosticsPageFrame, 10, 78);
		this.servletDiagnosticsPageFrame.setSize("1166px", "607px");
		
		// create the servlet diagnostics servlet list box
		this.servletDiagnosticsServletListBox = new ListBox();
		this.servletDiagnosticsServletListBox.setSelectedIndex(0);
		this.servletDiagnosticsServletListBox.setSize("395px", "62px");
		this.servletDiagnosticsServletListBox.setVisibleItemCount(5);
		this.servletDiagnosticsPanel.add(this.servletDiagnosticsServletListBox, 397, 10);
		
		// create the servlet diagnostics select servlet name label
		this.servletDiagnosticsSelectServletLabel = new Label("Select servlet:");
		this.servletDiagnosticsSelectServletLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		this.servletDiagnosticsSelectServletLabel.setStyleName("gwt-SelectServletLabel");
		this.servletDiagnosticsPanel.add(this.servletDiagnosticsSelectServletLabel, 58, 20);
		this.servletDiagnosticsSelectServletLabel.setSize("268px", "31px");
		
		// create the absolute panel for the performance page
		this.performancePanel = new AbsolutePanel();
		this.managerPageTabPanel.add(this.performancePanel, "Toolkit Performance", false);
		this.performancePanel.setSize("1174px", "696px");
			
		// create the garbage collection label
		this.performanceGarbageCollectionLabel = new Label("Garbage Collection");
		this.performanceGarbageCollectionLabel.setStyleName("gwt-SelectServletLabel");
		this.performancePanel.add(this.performanceGarbageCollectionLabel, 23, 33);
		this.performanceGarbageCollectionLabel.setSize("222px", "18px");
		
		// create the JVM performance label
		this.performanceJvmPerformanceLabel = new Label("JVM Performance");
		this.performanceJvmPerformanceLabel.setStyleName("gwt-SelectServletLabel");
		this.performancePanel.add(this.performanceJvmPerformanceLabel, 23, 348);
		this.performanceJvmPerformanceLabel.setSize("222px", "18px");
		
		// create the java GC label
		this.performanceJavaGcLabel = new Label("Java garbage collection (default = off)");
		this.performancePanel.add(this.performanceJavaGcLabel, 41, 100);
		this.performanceJavaGcLabel.setSize("332px", "28px");
		
		// create the web2c label
		this.performanceWeb2cGcLabel = new Label("Web2c garbage collection (default = on)");
		this.performanceWeb2cGcLabel.setStyleName("gwt-DialogBox .Caption");
		this.performancePanel.add(this.performanceWeb2cGcLabel, 41, 174);
		this.performanceWeb2cGcLabel.setSize("332px", "28px");
		
		// create the heap space consumption label
		this.performanceHeapSpaceLabel = new Label("Heap space usage [%]:");
		this.performancePanel.add(this.performanceHeapSpaceLabel, 41, 411);
		this.performanceHeapSpaceLabel.setSize("247px", "28px");
		
		// create the CPU usage label
		this.performanceCpuUsageLabel = new Label("CPU usage [%]:");
		this.performancePanel.add(this.performanceCpuUsageLabel, 41, 476);
		this.performanceCpuUsageLabel.setSize("247px", "28px");
		
		// create the class count label
		this.performanceLoadedClassCountLabel = new Label("Number of classes loaded:");
		this.performancePanel.add(this.performanceLoadedClassCountLabel, 41, 535);
		this.performanceLoadedClassCountLabel.setSize("247px", "28px");
		
		// create the headp space value label
		this.performanceHeapSpaceValueLabel = new Label("0");
		this.performanceHeapSpaceValueLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		this.performancePanel.add(this.performanceHeapSpaceValueLabel, 292, 411);
		this.performanceHeapSpaceValueLabel.setSize("56px", "28px");
		
		// create the CPU value label
		this.performanceCpuUsageValueLabel = new Label("0");
		this.performanceCpuUsageValueLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		this.performancePanel.add(this.performanceCpuUsageValueLabel, 294, 476);
		this.performanceCpuUsageValueLabel.setSize("56px", "28px");
		
		// create the class count value label
		this.performanceTotalClassCountValueLabel = new Label("0");
		this.performanceTotalClassCountValueLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		this.performancePanel.add(this.performanceTotalClassCountValueLabel, 294, 535);
		this.performanceTotalClassCountValueLabel.setSize("56px", "28px");
		
		// create the java gc list box
		this.performanceJavaGcListBox = new ListBox();
		this.performanceJavaGcListBox.addItem("on");
		this.performanceJavaGcListBox.addItem("off");
		this.performancePanel.add(this.performanceJavaGcListBox, 391, 100);
		this.performanceJavaGcListBox.setSize("56px", "46px");
		this.performanceJavaGcListBox.setVisibleItemCount(2);
		
		// create the web2c gc list box
		this.performanceWeb2cGcListBox = new ListBox();
		this.performanceWeb2cGcListBox.addItem("on");
		this.performanceWeb2cGcListBox.addItem("off");
		this.performanceWeb2cGcListBox.setVisibleItemCount(2);
		this.performancePanel.add(this.performanceWeb2cGcListBox, 391, 174);
		this.performanceWeb2cGcListBox.setSize("56px", "46px");
		
		// create the java gc set button
		this.performanceJavaGcSetButton = new Button("");
		this.performanceJavaGcSetButton.setText("Set");
		this.performancePanel.add(this.performanceJavaGcSetButton, 548, 100);
		this.performanceJavaGcSetButton.setSize("100px", "46px");
		
		// create the web2c gc set button
		this.performanceWeb2cGcSetButton = new Button("");
		this.performanceWeb2cGcSetButton.setText("Set");
		this.performancePanel.add(this.performanceWeb2cGcSetButton, 548, 174);
		this.performanceWeb2cGcSetButton.setSize("100px", "46px");
		
		// create the do java gc button
		this.performanceDoJavaGcButton = new Button("");
		this.performanceDoJavaGcButton.setText("Do Garbage Collection now");
		this.performancePanel.add(this.performanceDoJavaGcButton, 818, 100);
		this.performanceDoJavaGcButton.setSize("212px", "46px");
			
		// create the absolute panel for the debug & logging tab
		this.debugPanel = new AbsolutePanel();
		this.managerPageTabPanel.add(this.debugPanel, "Toolkit Debug & Logging", false);
		this.debugPanel.setSize("1199px", "702px");
		
		// create the label
		this.debugLabel = new Label("Debug Flags");
		this.debugLabel.setStyleName("gwt-SelectServletLabel");
		this.debugPanel.add(this.debugLabel, 10, 27);
		this.debugLabel.setSize("222px", "18px");
		
		// create the debug web communication label
		this.debugWebCommunicationLabel = new Label("Web Communication:");
		this.debugPanel.add(this.debugWebCommunicationLabel, 28, 87);
		this.debugWebCommunicationLabel.setSize("159px", "18px");
		
		// create the debug control system communication label
		this.debugControlSystemCommunicationLabel = new Label("Control System Communication:");
		this.debugPanel.add(this.debugControlSystemCommunicationLabel, 387, 87);
		this.debugControlSystemCommunicationLabel.setSize("239px", "18px");
		
		// create the configuration file parsing label
		this.debugConfigurationFileParsingLabel = new Label("Configuration File Parsing:");
		this.debugPanel.add(this.debugConfigurationFileParsingLabel, 822, 87);
		this.debugConfigurationFileParsingLabel.setSize("218px", "18px");
		
		// create the web communication list box
		this.debugWebCommunicationListBox = new ListBox();
		this.debugWebCommunicationListBox.addItem("yes");
		this.debugWebCommunicationListBox.addItem("no");
		this.debugWebCommunicationListBox.setVisibleItemCount(2);
		this.debugPanel.add(this.debugWebCommunicationListBox, 193, 75);
		this.debugWebCommunicationListBox.setSize("95px", "56px");
	
		// create the control system communication list box
		this.debugControlSystemCommunicationListBox = new ListBox();
		this.debugControlSystemCommunicationListBox.addItem("yes");
		this.debugControlSystemCommunicationListBox.addItem("no");
		this.debugControlSystemCommunicationListBox.setVisibleItemCount(2);
		this.debugPanel.add(this.debugControlSystemCommunicationListBox, 643, 75);
		this.debugControlSystemCommunicationListBox.setSize("95px", "56px");
		
		// create the configuration file parsing list box
		this.debugConfigurationFileParsingListBox = new ListBox();
		this.debugConfigurationFileParsingListBox.addItem("yes");
		this.debugConfigurationFileParsingListBox.addItem("no");
		this.debugConfigurationFileParsingListBox.setVisibleItemCount(2);
		this.debugPanel.add(this.debugConfigurationFileParsingListBox, 1055, 75);
		this.debugConfigurationFileParsingListBox.setSize("95px", "56px");
		
		// create the logging label
		this.debugLoggingLabel = new Label("Logging");
		this.debugLoggingLabel.setStyleName("gwt-SelectServletLabel");
		this.debugPanel.add(this.debugLoggingLabel, 10, 154);
		this.debugLoggingLabel.setSize("222px", "18px");
		
		// create the log files label
		this.debugLogFilesLabel = new Label("Log Files:");
		this.debugPanel.add(this.debugLogFilesLabel, 28, 242);
		this.debugLogFilesLabel.setSize("83px", "18px");
		
		// create the log files list box
		this.debugLogFilesListBox = new ListBox();
		this.debugLogFilesListBox.setSelectedIndex(0);
		this.debugLogFilesListBox.setVisibleItemCount(5);
		this.debugPanel.add(this.debugLogFilesListBox, 135, 202);
		this.debugLogFilesListBox.setSize("280px", "130px");
		
		// create the log file number of lines label
		this.debugNumberOfLinesLabel = new Label("Number of Lines:");
		this.debugPanel.add(this.debugNumberOfLinesLabel, 459, 242);
		this.debugNumberOfLinesLabel.setSize("118px", "18px");

		// create the number of lines list box 
		this.debugNumberOfLinesListBox = new ListBox();
		this.debugNumberOfLinesListBox.addItem("All");
		this.debugNumberOfLinesListBox.addItem("100");
		this.debugNumberOfLinesListBox.addItem("200");
		this.debugNumberOfLinesListBox.addItem("300");
		this.debugNumberOfLinesListBox.addItem("400");
		this.debugNumberOfLinesListBox.addItem("500");	
		this.debugNumberOfLinesListBox.setVisibleItemCount(5);
		this.debugPanel.add(this.debugNumberOfLinesListBox, 611, 202);
		this.debugNumberOfLinesListBox.setSize("95px", "130px");
		this.debugNumberOfLinesListBox.setSelectedIndex(0);
		
		// create the log file text area
		this.debugLogFileTextArea = new TextArea();
		this.debugLogFileTextArea.setReadOnly(true);
		this.debugLogFileTextArea.setVisibleLines(20);
		this.debugPanel.add(this.debugLogFileTextArea, 28, 353);
		this.debugLogFileTextArea.setSize("1120px", "314px");
		
		// create the debug get log file button
		this.debugGetLogFileButton = new Button("");
		this.debugGetLogFileButton.setText("Open");
		this.debugPanel.add(this.debugGetLogFileButton, 836, 242);
		this.debugGetLogFileButton.setSize("118px", "35px");
		
		// create the clear button
		this.debugClearButton = new Button("");
		this.debugClearButton.setText("Clear");
		this.debugPanel.add(this.debugClearButton, 1032, 242);
		this.debugClearButton.setSize("118px", "35px");
		
		// create the absolute panel for the Twitter configuration tab
		this.twitterConfigurationPanel = new AbsolutePanel();
		this.managerPageTabPanel.add(this.twitterConfigurationPanel, "Twitter Service", false);
		this.twitterConfigurationPanel.setSize("1110px", "704px");
		
		// create the toolkit Id label
		this.twitterIdLabel = new Label("id:");
		this.twitterConfigurationPanel.add(this.twitterIdLabel, 60, 80);
		this.twitterIdLabel.setSize("67px", "18px");
		
		// create the toolkit password label
		this.twitterPasswordLabel = new Label("password:");
		this.twitterConfigurationPanel.add(this.twitterPasswordLabel, 60, 168);
		this.twitterPasswordLabel.setSize("59px", "18px");
		
		// create the toolkit logging label
		this.twitterLoggingLabel = new Label("logging:");
		this.twitterConfigurationPanel.add(this.twitterLoggingLabel, 60, 257);
		
		// create the toolkit Id text box
		this.twitterIdTextBox = new TextBox();
		this.twitterIdTextBox.setVisibleLength(100);
		this.twitterConfigurationPanel.add(this.twitterIdTextBox, 165, 62);
		this.twitterIdTextBox.setSize("906px", "40px");
		
		// create the password text box 1
		this.twitterPasswordTextBox = new PasswordTextBox();
		this.twitterPasswordTextBox.setVisibleLength(100);
		this.twitterConfigurationPanel.add(this.twitterPasswordTextBox, 165, 134);
		this.twitterPasswordTextBox.setSize("906px", "33px");
		
		// create the password text box 2
		this.twitterPasswordConfirmationTextBox = new PasswordTextBox();
		this.twitterPasswordConfirmationTextBox.setVisibleLength(100);
		this.twitterConfigurationPanel.add(this.twitterPasswordConfirmationTextBox, 165, 185);
		this.twitterPasswordConfirmationTextBox.setSize("906px", "33px");
		
		// create the logging list box
		this.twitterLoggingListBox = new ListBox();
		this.twitterLoggingListBox.setVisibleItemCount(2);
		this.twitterConfigurationPanel.add(this.twitterLoggingListBox, 165, 247);
		this.twitterLoggingListBox.setSize("95px", "56px");
		this.twitterLoggingListBox.addItem("yes");
		this.twitterLoggingListBox.addItem("no");
		
		// create the parameter set button
		this.twitterInitParamsSetButton = new Button("Set");
		this.twitterConfigurationPanel.add(this.twitterInitParamsSetButton, 758, 257);
		this.twitterInitParamsSetButton.setSize("143px", "35px");
		
		// create the file save button
		this.twitterInitFileSaveButton = new Button("Save");
		this.twitterInitFileSaveButton.setText("Set & Save");
		this.twitterConfigurationPanel.add(this.twitterInitFileSaveButton, 941, 257);
		this.twitterInitFileSaveButton.setSize("140px", "35px");
		
		// create the control text box 
		this.twitterControlTextBox = new TextBox();
		this.twitterConfigurationPanel.add(this.twitterControlTextBox, 60, 423);
		this.twitterControlTextBox.setSize("1011px", "32px");
			
		// create the service request permit button
		this.twitterServiceRequestPermitButton = new Button("");
		this.twitterServiceRequestPermitButton.setText(" Step 2: Request Permit to Publish Status");
		this.twitterConfigurationPanel.add(this.twitterServiceRequestPermitButton, 377, 341);
		this.twitterServiceRequestPermitButton.setSize("370px", "35px");
		
		// create the start service button
		this.twitterStartServiceButton = new Button("");
		this.twitterStartServiceButton.setText("Step 3: Start Status Publishing ");
		this.twitterConfigurationPanel.add(this.twitterStartServiceButton, 770, 341);
		this.twitterStartServiceButton.setSize("311px", "35px");
		
		// create the stop service button
		this.twitterStopServiceButton = new Button("");
		this.twitterStopServiceButton.setText("Step 4: Stop Status Publishing ");
		this.twitterConfigurationPanel.add(this.twitterStopServiceButton, 60, 382);
		this.twitterStopServiceButton.setSize("295px", "35px");
			
		// create the service available label
		this.twitterServiceAvailableLabel = new Label("Service available?");
		this.twitterConfigurationPanel.add(this.twitterServiceAvailableLabel, 60, 536);
		this.twitterServiceAvailableLabel.setSize("173px", "18px");
		
		// create the service publishing started label
		this.twitterServicePublishingStartedLabel = new Label("Publishing started?");
		this.twitterConfigurationPanel.add(this.twitterServicePublishingStartedLabel, 60, 600);
		this.twitterServicePublishingStartedLabel.setSize("173px", "18px");
		
		// create the service most recent status label
		this.twitterServiceMostRecentStatusLabel = new Label("Most recent status:");
		this.twitterConfigurationPanel.add(this.twitterServiceMostRecentStatusLabel, 60, 657);
		this.twitterServiceMostRecentStatusLabel.setSize("173px", "18px");
		
		// create the service available text box
		this.twitterServiceAvailableTextBox = new TextBox();
		this.twitterServiceAvailableTextBox.setReadOnly(true);
		this.twitterConfigurationPanel.add(this.twitterServiceAvailableTextBox, 240, 524);
		this.twitterServiceAvailableTextBox.setSize("74px", "32px");
		
		// create the publishing started text box
		this.twitterServicePublishingStartedTextBox = new TextBox();
		this.twitterServicePublishingStartedTextBox.setReadOnly(true);
		this.twitterConfigurationPanel.add(this.twitterServicePublishingStartedTextBox, 240, 587);
		this.twitterServicePublishingStartedTextBox.setSize("74px", "35px");
		
		// create the service most recent status text box
		this.twitterServiceMostRecentStatusTextBox = new TextBox();
		this.twitterServiceMostRecentStatusTextBox.setReadOnly(true);
		this.twitterConfigurationPanel.add(this.twitterServiceMostRecentStatusTextBox, 239, 649);
		this.twitterServiceMostRecentStatusTextBox.setSize("832px", "33px");
				
		// create the service status update button
		this.twitterServiceStatusUpdateButton = new Button("Update");
		this.twitterServiceStatusUpdateButton.setText("Update Service Status");
		this.twitterConfigurationPanel.add(this.twitterServiceStatusUpdateButton, 547, 555);
		this.twitterServiceStatusUpdateButton.setSize("256px", "35px");
				
		// create the arm service button
		this.twitterArmServiceButton = new Button("");
		this.twitterArmServiceButton.setText("Step 1: Arm Service");
		this.twitterConfigurationPanel.add(this.twitterArmServiceButton, 60, 341);
		this.twitterArmServiceButton.setSize("295px", "35px");
		
		// create the disarm service button
		this.twitterDisarmServiceButton = new Button("");
		this.twitterDisarmServiceButton.setText("Step 5: Disarm Service");
		this.twitterConfigurationPanel.add(this.twitterDisarmServiceButton, 770, 382);
		this.twitterDisarmServiceButton.setSize("311px", "35px");
		
		// create the twitter service name label
		this.twitterServiceLabel = new Label("");
		this.twitterConfigurationPanel.add(this.twitterServiceLabel, 61, 23);
		this.twitterServiceLabel.setSize("44px", "18px");
		
		// create the service initialization parameters label
		this.twitterServiceInitializationParametersLabel = new Label("Initialization Parameters");
		this.twitterServiceInitializationParametersLabel.setStyleName("gwt-SelectServletLabel");
		this.twitterConfigurationPanel.add(this.twitterServiceInitializationParametersLabel, 10, 23);
		this.twitterServiceInitializationParametersLabel.setSize("222px", "18px");
		
		// create the  service control label
		this.twitterServiceControlLabel = new Label("Control");
		this.twitterServiceControlLabel.setStyleName("gwt-SelectServletLabel");
		this.twitterConfigurationPanel.add(this.twitterServiceControlLabel, 10, 296);
		this.twitterServiceControlLabel.setSize("353px", "18px");
		
		// create the  service status label
		this.twitterServiceStatusLabel = new Label("Status");
		this.twitterServiceStatusLabel.setStyleName("gwt-SelectServletLabel");
		this.twitterConfigurationPanel.add(this.twitterServiceStatusLabel, 10, 481);
		this.twitterServiceStatusLabel.setSize("143px", "18px");
		this.twitterPasswordConfirmationTextBox.setSize("906px", "33px");
		
		// create the absolute panel for the SMTP configuration tab
		this.smtpConfigurationPanel = new AbsolutePanel();
		this.managerPageTabPanel.add(this.smtpConfigurationPanel, "SMTP Service", false);
		this.smtpConfigurationPanel.setSize("1110px", "704px");
				
		// create the toolkit Id label
		this.smtpIdLabel = new Label("id:");
		this.smtpConfigurationPanel.add(this.smtpIdLabel, 60, 80);
		this.smtpIdLabel.setSize("67px", "18px");
			
		// create the toolkit password label
		this.smtpPasswordLabel = new Label("password:");
		this.smtpConfigurationPanel.add(this.smtpPasswordLabel, 60, 168);
		this.smtpPasswordLabel.setSize("59px", "18px");
			
		// create the toolkit logging label
		this.smtpLoggingLabel = new Label("logging:");
		this.smtpConfigurationPanel.add(this.smtpLoggingLabel, 60, 345);
		
		// create the toolkit Id text box
		this.smtpIdTextBox = new TextBox();
		this.smtpIdTextBox.setVisibleLength(100);
		this.smtpConfigurationPanel.add(this.smtpIdTextBox, 165, 62);
		this.smtpIdTextBox.setSize("906px", "40px");
		
		// create the password text box 1
		this.smtpPasswordTextBox = new PasswordTextBox();
		this.smtpPasswordTextBox.setVisibleLength(100);
		this.smtpConfigurationPanel.add(this.smtpPasswordTextBox, 165, 134);
		this.smtpPasswordTextBox.setSize("906px", "33px");
		
		// create the password text box 2
		this.smtpPasswordConfirmationTextBox = new PasswordTextBox();
		this.smtpPasswordConfirmationTextBox.setVisibleLength(100);
		this.smtpConfigurationPanel.add(this.smtpPasswordConfirmationTextBox, 165, 185);
		this.smtpPasswordConfirmationTextBox.setSize("906px", "33px");
		
		// create the hos label
		this.smtpHostLabel = new Label("host:");
		this.smtpConfigurationPanel.add(this.smtpHostLabel, 60, 263);
		this.smtpHostLabel.setSize("59px", "18px");
		
		// create the host text box
		this.smtpHostTextBox = new TextBox();
		this.smtpHostTextBox.setVisibleLength(100);
		this.smtpConfigurationPanel.add(this.smtpHostTextBox, 165, 250);
		this.smtpHostTextBox.setSize("906px", "40px");
				
		// create the logging list box
		this.smtpLoggingListBox = new ListBox();
		this.smtpLoggingListBox.setVisibleItemCount(2);
		this.smtpConfigurationPanel.add(this.smtpLoggingListBox, 165, 328);
		this.smtpLoggingListBox.setSize("95px", "56px");
		this.smtpLoggingListBox.addItem("yes");
		this.smtpLoggingListBox.addItem("no");
		
		// create the parameter set button
		this.smtpInitParamsSetButton = new Button("Set");
		this.smtpConfigurationPanel.add(this.smtpInitParamsSetButton, 771, 328);
		this.smtpInitParamsSetButton.setSize("143px", "35px");
		
		// create the file save button
		this.smtpInitFileSaveButton = new Button("Save");
		this.smtpInitFileSaveButton.setText("Set & Save");
		this.smtpConfigurationPanel.add(this.smtpInitFileSaveButton, 941, 328);
		this.smtpInitFileSaveButton.setSize("140px", "35px");
	
		// create the smtp status text box
		this.smtpStatusTextBox = new TextBox();
		this.smtpConfigurationPanel.add(this.smtpStatusTextBox, 60, 633);
		this.smtpStatusTextBox.setSize("1011px", "32px");
		
		// create the service available label
		this.smtpServiceAvailableLabel = new Label("Service available?");
		this.smtpConfigurationPanel.add(this.smtpServiceAvailableLabel, 60, 574);
		this.smtpServiceAvailableLabel.setSize("173px", "18px");
		
		// create the service available text box
		this.smtpServiceAvailableTextBox = new TextBox();
		this.smtpServiceAvailableTextBox.setReadOnly(true);
		this.smtpConfigurationPanel.add(this.smtpServiceAvailableTextBox, 239, 561);
		this.smtpServiceAvailableTextBox.setSize("74px", "32px");
				
		// create the service status update button
		this.smtpServiceStatusUpdateButton = new Button("Update");
		this.smtpServiceStatusUpdateButton.setText("Update Service Status");
		this.smtpConfigurationPanel.add(this.smtpServiceStatusUpdateButton, 550, 557);
		this.smtpServiceStatusUpdateButton.setSize("256px", "35px");
		
		// create the arm service button
		this.smtpArmServiceButton = new Button("");
		this.smtpArmServiceButton.setText("Arm Service");
		this.smtpConfigurationPanel.add(this.smtpArmServiceButton, 60, 439);
		this.smtpArmServiceButton.setSize("295px", "35px");
				
		// create the disarm service button
		this.smtpDisarmServiceButton = new Button("");
		this.smtpDisarmServiceButton.setText("Disarm Service");
		this.smtpConfigurationPanel.add(this.smtpDisarmServiceButton, 770, 439);
		this.smtpDisarmServiceButton.setSize("311px", "35px");
				
		// create the smtp service name label
		this.smtpServiceLabel = new Label("");
		this.smtpConfigurationPanel.add(this.smtpServiceLabel, 61, 23);
		this.smtpServiceLabel.setSize("44px", "18px");
				
		// create the service initialization parameters label
		this.smtpServiceInitializationParametersLabel = new Label("Initialization Parameters");
		this.smtpServiceInitializationParametersLabel.setStyleName("gwt-SelectServletLabel");
		this.smtpConfigurationPanel.add(this.smtpServiceInitializationParametersLabel, 10, 23);
		this.smtpServiceInitializationParametersLabel.setSize("222px", "18px");
				
		// create the service control label
		this.smtpServiceControlLabel = new Label("Control");
		this.smtpServiceControlLabel.setStyleName("gwt-SelectServletLabel");
		this.smtpConfigurationPanel.add(this.smtpServiceControlLabel, 10, 390);
		this.smtpServiceControlLabel.setSize("353px", "18px");
				
		// create the service status label
		this.smtpServiceStatusLabel = new Label("Status");
		this.smtpServiceStatusLabel.setStyleName("gwt-SelectServletLabel");
		this.smtpConfigurationPanel.add(this.smtpServiceStatusLabel, 10, 513);
		this.smtpServiceStatusLabel.setSize("143px", "18px");
		
		// create the absolute panel for the logbook configuration tab
		this.logbookConfigurationPanel = new AbsolutePanel();
		this.managerPageTabPanel.add(this.logbookConfigurationPanel, "Logbook Service", false);
		this.logbookConfigurationPanel.setSize("1174px", "709px");
		
		// get an instance of the service
		this.managerRemoteService = IWeb2cManagerRemoteService.Util.getInstance();
	
		// add the servlet names to the servlet diagnostics tab list box
		this.managerRemoteService.getServletNames(new AsyncCallback<String[]>() 
			{
				public void onFailure(final Throwable caught) 
				{
					// got problems, do nothing in here
				}
				
			    public void onSuccess(final String[] result) 
			    {
			    	for (int i = 0; i < result.length; i ++)
			    	{
			    		Web2cManagerPage.this.servletDiagnosticsServletListBox.addItem(result[i]);
			    	}
			    }
			});
		
		// get the Java garbage collection setting and present in the performance tab
		this.managerRemoteService.getJavaGarbageCollection(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					if (Web2cManagerPage.this.parseReturnString(result).equals("on"))
					{
						Web2cManagerPage.this.performanceJavaGcListBox.setSelectedIndex(0);
					}
					if (Web2cManagerPage.this.parseReturnString(result).equals("off"))
					{
						Web2cManagerPage.this.performanceJavaGcListBox.setSelectedIndex(1);
					}
				}
			});
		
		// get the web2c toolkit session garbage collection setting and present in the performance tab
		this.managerRemoteService.getWeb2cToolkitGarbageCollection(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					if (Web2cManagerPage.this.parseReturnString(result).equals("on"))
					{
						Web2cManagerPage.this.performanceWeb2cGcListBox.setSelectedIndex(0);
					}
					if (Web2cManagerPage.this.parseReturnString(result).equals("off"))
					{
						Web2cManagerPage.this.performanceWeb2cGcListBox.setSelectedIndex(1);
					}
				}
			});
		
		// get the heap space usage of the web2c manager servlet
		this.managerRemoteService.getPercentagedHeapSpaceUsage(getSessionId(), new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.performanceHeapSpaceValueLabel.setText(
							Web2cManagerPage.this.parseReturnString(result));
				}
			});
		
		// get the CPU usage of the web2c manager servlet
		this.managerRemoteService.getPercentagedCPUUsage(getSessionId(), new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.performanceCpuUsageValueLabel.setText(
							Web2cManagerPage.this.parseReturnString(result));
				}
			});
		
		// get the number of loaded classes in the manager servlet
		this.managerRemoteService.getLoadedClassCount(getSessionId(), new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.performanceTotalClassCountValueLabel.setText(
							Web2cManagerPage.this.parseReturnString(result));
				}
			});
		
		// get the Twitter account Id
		this.managerRemoteService.getTwitterId(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.twitterIdTextBox.setText(result);
				}
			});
		
		// get the Twitter account password
		this.managerRemoteService.getTwitterPassword(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.twitterPasswordTextBox.setText(result);
				}
			});
		
		// get the Twitter account password a second time
		this.managerRemoteService.getTwitterPassword(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.twitterPasswordConfirmationTextBox.setText(result);
				}
			});
		
		// get the Twitter logging option
		this.managerRemoteService.getTwitterLoggingOption(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					for (int i = 0; i < Web2cManagerPage.this.twitterLoggingListBox.getItemCount(); i++)
					{
						if (Web2cManagerPage.this.twitterLoggingListBox.getItemText(i).equals(result))
						{
							Web2cManagerPage.this.twitterLoggingListBox.setSelectedIndex(i);
						}
					}
				}
			});
		
		// get the Twitter service status
		this.managerRemoteService.getTwitterServiceStatus(new AsyncCallback<Boolean>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final Boolean result)
				{
					if (result.booleanValue())
					{
						Web2cManagerPage.this.twitterServiceAvailableTextBox.setText("yes");
					}
					else
					{
						Web2cManagerPage.this.twitterServiceAvailableTextBox.setText("no");
					}
				}
			});
		
		// get the Twitter publishing status
		this.managerRemoteService.getTwitterPublishingStatus(new AsyncCallback<Boolean>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final Boolean result)
				{
					if (result.booleanValue())
					{
						Web2cManagerPage.this.twitterServicePublishingStartedTextBox.setText("yes");
					}
					else
					{
						Web2cManagerPage.this.twitterServicePublishingStartedTextBox.setText("no");
					}
				}
			});
		
		// get the most recent Twitter  message
		this.managerRemoteService.getMostRecentTwitterStatus(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.twitterServiceMostRecentStatusTextBox.setText(result);
				}
			});
		
		// get the SMTP account Id
		this.managerRemoteService.getSMTPId(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.smtpIdTextBox.setText(result);
				}
			});
		
		// get the SMTP account password
		this.managerRemoteService.getSMTPPassword(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.smtpPasswordTextBox.setText(result);
				}
			});
		
		// get the SMTP account password a second time
		this.managerRemoteService.getSMTPPassword(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.smtpPasswordConfirmationTextBox.setText(result);
				}
			});
		
		// get the SMTP host name
		this.managerRemoteService.getSMTPHost(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.smtpHostTextBox.setText(result);
				}
			});
		
		// get the SMTP logging option
		this.managerRemoteService.getSMTPLoggingOption(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					for (int i = 0; i < Web2cManagerPage.this.smtpLoggingListBox.getItemCount(); i++)
					{
						if (Web2cManagerPage.this.smtpLoggingListBox.getItemText(i).equals(result))
						{
							Web2cManagerPage.this.smtpLoggingListBox.setSelectedIndex(i);
						}
					}
				}
			});
		
		// get the SMTP service status
		this.managerRemoteService.getSMTPServiceStatus(new AsyncCallback<Boolean>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final Boolean result)
				{
					if (result.booleanValue())
					{
						Web2cManagerPage.this.smtpServiceAvailableTextBox.setText("yes");
					}
					else
					{
						Web2cManagerPage.this.smtpServiceAvailableTextBox.setText("no");
					}
				}
			});
		
		// get the toolkit Salutation
		this.managerRemoteService.getSalutationText(new AsyncCallback<String>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String result)
				{
					Web2cManagerPage.this.toolkitSalutationTextBox.setText(result);
				}
			});
		
		// get the names of all config files
		this.managerRemoteService.getAllConfigFileNames(new AsyncCallback<String[]>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String[] result)
				{
					for (int i = 0; i < result.length; i++)
					{
						Web2cManagerPage.this.toolkitAllFilesListBox.addItem(result[i]);
					}
				}
			});
		
		// get the toolkit early registering files
		this.managerRemoteService.getEarlyRegisteringFiles(new AsyncCallback<String[]>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String[] result)
				{
					for (int i = 0; i < result.length; i++)
					{
						Web2cManagerPage.this.toolkitSelectedFilesListBox.addItem(result[i]);
					}
				}
			});
		
		// get the toolkit user registry list
		this.managerRemoteService.getUserNames(new AsyncCallback<String[]>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String[] result)
				{
					for (int i = 0; i < result.length; i++)
					{
						Web2cManagerPage.this.toolkitUserListBox.addItem(result[i]);
					}
					
					Web2cManagerPage.this.toolkitPasswordTextBox.setText("");
					Web2cManagerPage.this.toolkitPasswordConfirmationTextBox.setText("");
				}
			});
		
		// get the toolkit initialization file types
		this.managerRemoteService.getInitFileTypes(new AsyncCallback<String[]>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String[] result)
				{
					for (int i = 0; i < result.length; i++)
					{
						Web2cManagerPage.this.toolkitInitializationFileTypesListBox.addItem(
								result[i]);
					}
					Web2cManagerPage.this.toolkitInitializationFileNameTextBox.setText("");
				}
			});
		
		// get all log file files names 
		this.managerRemoteService.getAllLogFileNames(new AsyncCallback<String[]>()
			{
				public void onFailure(final Throwable caught)
				{
					// do nothing in case of problems
				}
				
				public void onSuccess(final String[] result)
				{
					for (int i = 0; i < result.length; i++)
					{
						Web2cManagerPage.this.debugLogFilesListBox.addItem(result[i]);
					}
				}
			});
		
		// register click handlers
		
		// handles add button click on tool kit configuration tab
		this.toolkitAddFileButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.toolkitAllFilesListBox.getSelectedIndex() < 0)
				{
					return;
				}
				Web2cManagerPage.this.toolkitSelectedFilesListBox.addItem(
						Web2cManagerPage.this.toolkitAllFilesListBox.getItemText(
								Web2cManagerPage.this.toolkitAllFilesListBox.getSelectedIndex()));
			}
		});
		
		// handles remove button click on tool kit configuration tab
		this.toolkitRemoveFileButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.toolkitSelectedFilesListBox.getSelectedIndex() < 0)
				{
					return;
				}
				Web2cManagerPage.this.toolkitSelectedFilesListBox.removeItem(
						Web2cManagerPage.this.toolkitSelectedFilesListBox.getSelectedIndex());
			}
		});
		
		// handles toolkit initialization parameters set button click
		this.toolkitInitializationParametersSetAndSaveButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				String[] list = new String[Web2cManagerPage.this.toolkitSelectedFilesListBox.
					                           getItemCount()];
				for (int i = 0; i < Web2cManagerPage.this.toolkitSelectedFilesListBox.getItemCount(); i++)
				{
					list[i] = Web2cManagerPage.this.toolkitSelectedFilesListBox.getValue(i);
				}
				
				Web2cManagerPage.this.managerRemoteService.saveToolkitInitializationParameters(
						Web2cManagerPage.this.toolkitSalutationTextBox.getText(), list, new AsyncCallback<Void>()
					{
						public void onFailure(final Throwable caught)
						{
							Window.alert("Saving the initialization parameters failed!");
						}
						
						public void onSuccess(final Void result)
						{
						}
					});
			}
		});
		
		// handles toolkit item selection in user registry section, updates name and password fields
		this.toolkitUserListBox.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.toolkitUserNameTextBox.setText(
							Web2cManagerPage.this.toolkitUserListBox.getItemText(
									Web2cManagerPage.this.toolkitUserListBox.getSelectedIndex()));
					Web2cManagerPage.this.managerRemoteService.getUserPassword(
							Web2cManagerPage.this.toolkitUserListBox.getItemText(
									Web2cManagerPage.this.toolkitUserListBox.getSelectedIndex()),
							new AsyncCallback<String>()
							{
								public void onFailure(final Throwable caught)
								{
									// do nothing in case of problems
								}
								
								public void onSuccess(final String result)
								{
									Web2cManagerPage.this.toolkitPasswordTextBox.setText(result);
									Web2cManagerPage.this.toolkitPasswordConfirmationTextBox.setText(result);
								}
							});
				}
			});
		
		// handles user registry set and save button
		this.toolkitUserRegistrySetAndSaveButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					if (!Web2cManagerPage.this.toolkitPasswordTextBox.getText().equals(
							Web2cManagerPage.this.toolkitPasswordConfirmationTextBox.getText()))
					{
						Window.alert("Password string and confirmation string must coincide!");
						return;
					}
					Web2cManagerPage.this.managerRemoteService.saveUserRegistry(
							Web2cManagerPage.this.toolkitUserNameTextBox.getText(), 
							Web2cManagerPage.this.toolkitPasswordTextBox.getText(), new AsyncCallback<String[]>()
					{
						public void onFailure(final Throwable caught)
						{
							Window.alert("Saving the user registry failed!");
						}
						
						public void onSuccess(final String[] result)
						{
							Web2cManagerPage.this.toolkitUserListBox.clear();
							for (int i = 0; i < result.length; i++)
							{
								Web2cManagerPage.this.toolkitUserListBox.addItem(result[i]);
							}
							
							Web2cManagerPage.this.toolkitPasswordTextBox.setText("");
							Web2cManagerPage.this.toolkitPasswordConfirmationTextBox.setText("");
						}
					});
				}
			});
		
		// handles user registry remove and save button
		this.toolkitUserRegistryRemoveAndSaveButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.removeRegistryEntry(
						Web2cManagerPage.this.toolkitUserNameTextBox.getText(),
						new AsyncCallback<String[]>()
				{
					public void onFailure(final Throwable caught)
					{
						// do nothing in case of problems
					}
					
					public void onSuccess(final String[] result)
					{
						Web2cManagerPage.this.toolkitUserListBox.clear();
						for (int i = 0; i < result.length; i++)
						{
							Web2cManagerPage.this.toolkitUserListBox.addItem(result[i]);
						}
						
						Web2cManagerPage.this.toolkitPasswordTextBox.setText("");
						Web2cManagerPage.this.toolkitPasswordConfirmationTextBox.setText("");
					}
				});
			}
		});
		
		// handles toolkit initialization file type selection
		this.toolkitInitializationFileTypesListBox.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.getInitFileName(
							Web2cManagerPage.this.toolkitInitializationFileTypesListBox.getItemText(
									Web2cManagerPage.this.toolkitInitializationFileTypesListBox.getSelectedIndex()),
							new AsyncCallback<String>()
							{
								public void onFailure(final Throwable caught)
								{
									// do nothing in case of problems
								}
								
								public void onSuccess(final String result)
								{
									Web2cManagerPage.this.toolkitInitializationFileNameTextBox.setText(result);
								}
							});
				}
			});
		
		// handles toolkit initialization file set and save button
		this.toolkitInitializationFilesSetAndSaveButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.toolkitInitializationFileTypesListBox.getSelectedIndex() < 0)
				{
					return;
				}
				Web2cManagerPage.this.managerRemoteService.saveToolkitInitFile(
						Web2cManagerPage.this.toolkitInitializationFileNameTextBox.getText(), 
						Web2cManagerPage.this.toolkitInitializationFileTypesListBox.getItemText(
								Web2cManagerPage.this.toolkitInitializationFileTypesListBox.getSelectedIndex()),
								new AsyncCallback<Void>()
				{
					public void onFailure(final Throwable caught)
					{
						Window.alert("Saving the initialization file name failed!");
					}
					
					public void onSuccess(final Void result)
					{
					}
				});
			}
		});
		
		// handles selection of a servlet from the servlet list box
		this.servletDiagnosticsServletListBox.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.getServletDiagnosticsPage(
							Web2cManagerPage.this.servletDiagnosticsServletListBox.getItemText(
									Web2cManagerPage.this.servletDiagnosticsServletListBox.
									getSelectedIndex()),
									Web2cManagerPage.this.getSessionId(),
									Window.Location.getHost(), new AsyncCallback<String>()
							{
								public void onFailure(final Throwable caught)
								{
									// do nothing in case of problems
								}
								
								public void onSuccess(final String url)
								{
									Web2cManagerPage.this.servletDiagnosticsPageFrame.setUrl(url);
								}
							});
				}
			});
		
		// handles set Java garbage collection button click
		this.performanceJavaGcSetButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.setJavaGarbageCollection(
						Web2cManagerPage.this.performanceJavaGcListBox.getItemText(
								Web2cManagerPage.this.performanceJavaGcListBox.getSelectedIndex()),
								new AsyncCallback<Void>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							
							public void onSuccess(final Void result)
							{
								Web2cManagerPage.this.managerRemoteService.getJavaGarbageCollection(
										new AsyncCallback<String>()
								{
									public void onFailure(final Throwable caught) {}
										
									public void onSuccess(final String result)
									{
										if (Web2cManagerPage.this.parseReturnString(result).equals("on"))
										{
											Web2cManagerPage.this.performanceJavaGcListBox.setSelectedIndex(0);
										}
										if (Web2cManagerPage.this.parseReturnString(result).equals("off"))
										{
											Web2cManagerPage.this.performanceJavaGcListBox.setSelectedIndex(1);
										}
									}
								});
								
							}
						});
			}
		});
		
		// handles set web2c toolkit garbage collection button click
		this.performanceWeb2cGcSetButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.setWeb2cToolkitGarbageCollection(
						Web2cManagerPage.this.performanceWeb2cGcListBox.getItemText(
								Web2cManagerPage.this.performanceWeb2cGcListBox.getSelectedIndex()),
								new AsyncCallback<Void>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							
							public void onSuccess(final Void result)
							{
								Web2cManagerPage.this.managerRemoteService.getWeb2cToolkitGarbageCollection(
										new AsyncCallback<String>()
								{
									public void onFailure(final Throwable caught) {}
										
									public void onSuccess(final String result)
									{
										if (Web2cManagerPage.this.parseReturnString(result).equals("on"))
										{
											Web2cManagerPage.this.performanceWeb2cGcListBox.setSelectedIndex(0);
										}
										if (Web2cManagerPage.this.parseReturnString(result).equals("off"))
										{
											Web2cManagerPage.this.performanceWeb2cGcListBox.setSelectedIndex(1);
										}
										
									}
								});
							}
						});
			}
		});
		

		// handles do Java garbage collection button click
		this.performanceDoJavaGcButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.doJavaGarbageCollection(new AsyncCallback<Void>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final Void result)
						{
						}
					});
			}
		});
		
		// handles web communication debug de-/activation
		this.debugWebCommunicationListBox.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.setWebCommunicationDebugFlag(
						Web2cManagerPage.this.debugWebCommunicationListBox.getItemText(
								Web2cManagerPage.this.debugWebCommunicationListBox.getSelectedIndex()),
								new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
			}
		});
		
		// handles control system communication de-/activation
		this.debugControlSystemCommunicationListBox.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.setControlSystemCommunicationDebugFlag(
						Web2cManagerPage.this.debugControlSystemCommunicationListBox.getItemText(
								Web2cManagerPage.this.debugControlSystemCommunicationListBox.getSelectedIndex()),
								new AsyncCallback<Void>()
						{
							public void onFailure(final Throwable caught) {}
							public void onSuccess(final Void result) {}
						});
			}
		});
		
		// handles get log file button click
		this.debugGetLogFileButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.debugLogFilesListBox.getSelectedIndex() < 0)
				{
					return;
				}
				Web2cManagerPage.this.managerRemoteService.getLogFile(
						Web2cManagerPage.this.debugLogFilesListBox.getItemText(
								Web2cManagerPage.this.debugLogFilesListBox.getSelectedIndex()),
						Web2cManagerPage.this.debugNumberOfLinesListBox.getItemText(
								Web2cManagerPage.this.debugNumberOfLinesListBox.getSelectedIndex()),
								new AsyncCallback<String[]>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							
							public void onSuccess(final String[] result)
							{
								String text = "";
								for (int i = 0; i < result.length; i++)
								{
									text += result[i] + "\n";
								}
								Web2cManagerPage.this.debugLogFileTextArea.setText(text);
							}
						});
			}
		});
		
		// handles clear log file button click
		this.debugClearButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.debugLogFilesListBox.getSelectedIndex() < 0)
				{
					return;
				}
				Web2cManagerPage.this.managerRemoteService.clearLogFile(
						Web2cManagerPage.this.debugLogFilesListBox.getItemText(
								Web2cManagerPage.this.debugLogFilesListBox.getSelectedIndex()),
								new AsyncCallback<Void>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							public void onSuccess(final Void result)
							{
								Web2cManagerPage.this.debugLogFileTextArea.setText("");
							}
						});
			}
		});
		
		// handles the Twitter parameter set button click
		this.twitterInitParamsSetButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.twitterPasswordTextBox.getText().equals(
						Web2cManagerPage.this.twitterPasswordConfirmationTextBox.getText()))
				{
					// set the Id
					Web2cManagerPage.this.managerRemoteService.setTwitterId(
							Web2cManagerPage.this.twitterIdTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// set the password
					Web2cManagerPage.this.managerRemoteService.setTwitterPassword(
							Web2cManagerPage.this.twitterPasswordTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// set the logging option
					Web2cManagerPage.this.managerRemoteService.setTwitterLoggingOption(
							Web2cManagerPage.this.twitterLoggingListBox.getItemText(
									Web2cManagerPage.this.twitterLoggingListBox.getSelectedIndex()),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
				}
				else
				{
					Window.alert("Password string and confirmation string must coincide!");
				}
			}
		});
		
		// handles the Twitter save button click
		this.twitterInitFileSaveButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.twitterPasswordTextBox.getText().equals(
						Web2cManagerPage.this.twitterPasswordConfirmationTextBox.getText()))
				{
					// save the Id
					Web2cManagerPage.this.managerRemoteService.saveTwitterId(
							Web2cManagerPage.this.twitterIdTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// save the password
					Web2cManagerPage.this.managerRemoteService.saveTwitterPassword(
							Web2cManagerPage.this.twitterPasswordTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// save the logging option
					Web2cManagerPage.this.managerRemoteService.saveTwitterLoggingOption(
							Web2cManagerPage.this.twitterLoggingListBox.getItemText(
									Web2cManagerPage.this.twitterLoggingListBox.getSelectedIndex()),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
				}
				else
				{
					Window.alert("Password string and confirmation string must coincide!");
				}
			}
		});
		
		// handles the Twitter service request permit button
		this.twitterServiceRequestPermitButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.doRequestTwitterPermit(new AsyncCallback<String>()
					{
						public void onFailure(final Throwable caught) {}
						public void onSuccess(final String result)
						{
							Web2cManagerPage.this.twitterControlTextBox.setText(result);
							Window.open
							(
								result,
								"Twitter",
								""
							); // open the returned URL in new tab/window
						}
					});
			}
		});
		
		// handles the Twitter start service button
		this.twitterStartServiceButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.doStartPublishingTwitterStatus(new AsyncCallback<String>()
						{
							public void onFailure(final Throwable caught) {}
							public void onSuccess(final String result)
							{
								Web2cManagerPage.this.twitterControlTextBox.setText(result);
							}
						});
				}
			});
		
		// handles the Twitter stop service button
		this.twitterStopServiceButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.doStopPublishingTwitterStatus(new AsyncCallback<String>()
						{
							public void onFailure(final Throwable caught) {}
							public void onSuccess(final String result)
							{
								Web2cManagerPage.this.twitterControlTextBox.setText(result);
							}
						});
				}
			});
		
		// handles the Twitter service status update button
		this.twitterServiceStatusUpdateButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.getTwitterServiceStatus(new AsyncCallback<Boolean>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final Boolean result)
						{
							if (result.booleanValue())
							{
								Web2cManagerPage.this.twitterServiceAvailableTextBox.setText("yes");
							}
							else
							{
								Web2cManagerPage.this.twitterServiceAvailableTextBox.setText("no");
							}
						}
					});
					
					Web2cManagerPage.this.managerRemoteService.getTwitterPublishingStatus(new AsyncCallback<Boolean>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final Boolean result)
						{
							if (result.booleanValue())
							{
								Web2cManagerPage.this.twitterServicePublishingStartedTextBox.setText("yes");
							}
							else
							{
								Web2cManagerPage.this.twitterServicePublishingStartedTextBox.setText("no");
							}
						}
					});
					
					Web2cManagerPage.this.managerRemoteService.getMostRecentTwitterStatus(new AsyncCallback<String>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final String result)
						{
							Web2cManagerPage.this.twitterServiceMostRecentStatusTextBox.setText(result);
						}
					});
				}
			});
		
		// handles the arm Twitter service button
		this.twitterArmServiceButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.doArmTwitterService(new AsyncCallback<Void>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							
							public void onSuccess(final Void result)
							{
							}
						});
				}
			});
		
		// handles the disarm Twitter service button
		this.twitterDisarmServiceButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.doDisarmTwitterService(new AsyncCallback<Void>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							
							public void onSuccess(final Void result)
							{
							}
						});
				}
			});
		
		// handles the SMTP parameter set button click
		this.smtpInitParamsSetButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.smtpPasswordTextBox.getText().equals(
						Web2cManagerPage.this.smtpPasswordConfirmationTextBox.getText()))
				{
					// set the Id
					Web2cManagerPage.this.managerRemoteService.setSMTPId(
							Web2cManagerPage.this.smtpIdTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// set the password
					Web2cManagerPage.this.managerRemoteService.setSMTPPassword(
							Web2cManagerPage.this.smtpPasswordTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// set the host name 
					Web2cManagerPage.this.managerRemoteService.setSMTPHost(
							Web2cManagerPage.this.smtpHostTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					// set the logging option
					Web2cManagerPage.this.managerRemoteService.setSMTPLoggingOption(
							Web2cManagerPage.this.smtpLoggingListBox.getItemText(
									Web2cManagerPage.this.smtpLoggingListBox.getSelectedIndex()),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
				}
				else
				{
					Window.alert("Password string and confirmation string must coincide!");
				}
			}
		});
		
		// handles the SMTP save button click
		this.smtpInitFileSaveButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (Web2cManagerPage.this.smtpPasswordTextBox.getText().equals(
						Web2cManagerPage.this.smtpPasswordConfirmationTextBox.getText()))
				{
					// save the Id
					Web2cManagerPage.this.managerRemoteService.saveSMTPId(
							Web2cManagerPage.this.smtpIdTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// save the password
					Web2cManagerPage.this.managerRemoteService.saveSMTPPassword(
							Web2cManagerPage.this.smtpPasswordTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// save the host name
					Web2cManagerPage.this.managerRemoteService.saveSMTPHost(
							Web2cManagerPage.this.smtpHostTextBox.getText(),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
					
					// save the logging option
					Web2cManagerPage.this.managerRemoteService.saveSMTPLoggingOption(
							Web2cManagerPage.this.smtpLoggingListBox.getItemText(
									Web2cManagerPage.this.smtpLoggingListBox.getSelectedIndex()),
							new AsyncCallback<Void>()
							{
								public void onFailure(final Throwable caught) {}
								public void onSuccess(final Void result) {}
							});
				}
				else
				{
					Window.alert("Password string and confirmation string must coincide!");
				}
			}
		});
		
		// handles the SMTP service status update button
		this.smtpServiceStatusUpdateButton.addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					Web2cManagerPage.this.managerRemoteService.getSMTPServiceStatus(new AsyncCallback<Boolean>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							
							public void onSuccess(final Boolean result)
							{
								if (result.booleanValue())
								{
									Web2cManagerPage.this.smtpServiceAvailableTextBox.setText("yes");
								}
								else
								{
									Web2cManagerPage.this.smtpServiceAvailableTextBox.setText("no");
								}
							}
						});
					
					Web2cManagerPage.this.managerRemoteService.getSMTPMessageSendingStatus(
							new AsyncCallback<String>()
						{
							public void onFailure(final Throwable caught)
							{
								// do nothing in case of problems
							}
							
							public void onSuccess(final String result)
							{
								Web2cManagerPage.this.smtpStatusTextBox.setText(result);
							}
						});
				}
			});
		
		// handles the arm SMTP service button click
		this.smtpArmServiceButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.doArmSMTPService(new AsyncCallback<Void>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final Void result)
						{
						}
					});
			}
		});
		
		// handles the disarm SMTP service button click
		this.smtpDisarmServiceButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				Web2cManagerPage.this.managerRemoteService.doDisarmSMTPService(new AsyncCallback<Void>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final Void result)
						{
						}
					});
			}
		});
		
		// start the timer for regular update in the performance etc tab
		this.updateTimer = new Timer()
			{
				public void run()
				{
					Web2cManagerPage.this.managerRemoteService.getPercentagedHeapSpaceUsage(
							Web2cManagerPage.this.getSessionId(), new AsyncCallback<String>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final String result)
						{
							Web2cManagerPage.this.performanceHeapSpaceValueLabel.setText(
									Web2cManagerPage.this.parseReturnString(result));
						}
					});
					
					Web2cManagerPage.this.managerRemoteService.getPercentagedCPUUsage(
							Web2cManagerPage.this.getSessionId(), new AsyncCallback<String>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final String result)
						{
							Web2cManagerPage.this.performanceCpuUsageValueLabel.setText(
									Web2cManagerPage.this.parseReturnString(result));
						}
					});
					
					Web2cManagerPage.this.managerRemoteService.getLoadedClassCount(
							Web2cManagerPage.this.getSessionId(), new AsyncCallback<String>()
					{
						public void onFailure(final Throwable caught)
						{
							// do nothing in case of problems
						}
						
						public void onSuccess(final String result)
						{
							Web2cManagerPage.this.performanceTotalClassCountValueLabel.setText(
									Web2cManagerPage.this.parseReturnString(result));
						}
					});
				}
			};

		// schedule the timer every two seconds for updating performance values
		this.updateTimer.scheduleRepeating(2000);
	}
	
	/**
	 * This method returns the users session id.
	 */
	public native String getSessionId() /*-{
		return $wnd.sessionId;
	}-*/;
	
	public String parseReturnString(String returnString)
	{
		String result = returnString.replace("<return>", "");
		result = result.replace("</return>", "");
		
		return result;
	}
}
