/*
 * Builds a GWT page for viewing, editing and mailing the records of one logbook and for generating
 * reports, then wires every button to one asynchronous remote service. The hosting page supplies
 * the session id and logbook name as window variables, and every request carries that session id.
 * Server data arrives as tag-wrapped strings that the code takes apart with replace and split, and
 * records travel as a <record> string built by encodeRecordString and read back by
 * decodeRecordString. The record shown is tracked by recordIndex, where "-1" means no record is
 * loaded. Every fetched record goes through decodeRecordString and then changeAppendRecordMode,
 * which switches the edit and navigation buttons on or off from that index.
 */
package de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RichTextArea;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;

/**
 * onModuleLoad does all the building and wiring; the private helpers below keep the form fields
 * and recordIndex in step with each other.
 */
public class Web2cLogbookViewerPage implements EntryPoint {
	private RootPanel logbookViewerPageRootPanel;
	private AbsolutePanel logbookViewerPagePanel;
	private TabPanel logbookPageTabPanel;
	private Label logbookTitleLabel;
	private AbsolutePanel logbookPanel;
	private ListBox logbookNavigatorListBox;
	private RichTextArea logbookRecordTextRichTextArea;
	private Button logbookNewRecordButton;
	private Button logbookEditRecordButton;
	private Button logbookDeleteRecordButton;
	private Button logbookRefreshRecordButton;
	private Button logbookFirstRecordButton;
	private Button logbookPreviousRecordButton;
	private Button logbookNextRecordButton;
	private Button logbookMostRecentRecordButton;
	private Label logbookRecordAuthorLabel;
	private Label logbookRecordAuthorTextLabel;
	private Label logbookRecordTitleLabel;
	private TextBox logbookRecordTitleTextBox;
	private ListBox logbookImportanceListBox;
	private ListBox logbookCategoryListBox;
	private Label logbookRecordCategoryLabel;
	private Label logbookRecordImportanceLabel;
	private Label logbookRecordCreatedLabel;
	private Label logbookRecordCreatedTextLabel;
	private Label logbookRecordLastModifiedLabel;
	private Label logbookRecordLastModifiedTextLabel;
	private Button logbookSendToButton;
	private ListBox logbookRecipientListBox;
	private AbsolutePanel reportPanel;
	private ListBox reportReportListBox;
	private Label reportAvailableReportsLabel;
	private Button reportWriteReportButton;
	private Label reportReportTextLabel;
	private TextArea reportReportTextTextArea;
	/**
	 * Every server call on the page goes through this async proxy; each callback runs later, so
	 * results can come back in any order.
	 */
	private IWeb2cLogbookViewerRemoteServiceAsync logbookViewerRemoteService;
	/**
	 * Index of the record shown in the form, as the server returns it. "-1" marks append mode with
	 * no record loaded, and is the index sent with the first record request.
	 */
	private String recordIndex = "-1";
	/**
	 * Raw string from the last decodeRecordString call. The category and importance callbacks read
	 * it to reselect the record's values when their lists arrive after the record; while it is
	 * empty, parseString yields empty values.
	 */
	private String recordString = "";
	private Button logbookClearRecordButton;

	/**
	 * The entry point method, called automatically by loading a module
	 * that declares an implementing class as an entry-point
	 */
	public void onModuleLoad() {
		// Widgets are placed at absolute pixel offsets; the title label sits on the root panel
		// above the tabbed panel, which starts 55 pixels down.
		logbookViewerPageRootPanel = RootPanel.get();
		logbookViewerPageRootPanel.setSize("1245", "923");
		
		logbookViewerPagePanel = new AbsolutePanel();
		logbookViewerPageRootPanel.add(logbookViewerPagePanel, 10, 55);
		logbookViewerPagePanel.setSize("1184px", "789px");
		
		logbookPageTabPanel = new TabPanel();
		logbookViewerPagePanel.add(logbookPageTabPanel, 10, 10);
		logbookPageTabPanel.setSize("1150px", "745px");
		
		logbookTitleLabel = new Label("Logbook: ");
		logbookTitleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		logbookTitleLabel.setStyleName("gwt-LogbookPageHeader");
		logbookViewerPageRootPanel.add(logbookTitleLabel, 347, 10);
		logbookTitleLabel.setSize("555px", "29px");
		// The name comes from the logbookName variable that the hosting page sets on the window.
		logbookTitleLabel.setText("Logbook: " + getLogbookName());
		
		logbookPanel = new AbsolutePanel();
		// First tab, holding the record form, the navigator and the mail controls.
		logbookPageTabPanel.add(logbookPanel, "Viewer", false);
		logbookPanel.setSize("1115px", "718px");
		
		logbookNavigatorListBox = new ListBox();
		logbookPanel.add(logbookNavigatorListBox, 10, 195);
		logbookNavigatorListBox.setSize("200px", "502px");
		// Lists the logbook files; a click on it loads that file's newest record through the
		// handler further down.
		logbookNavigatorListBox.setVisibleItemCount(5);
		
		logbookRecordTextRichTextArea = new RichTextArea();
		logbookPanel.add(logbookRecordTextRichTextArea, 228, 194);
		logbookRecordTextRichTextArea.setSize("865px", "490px");
		// The prompt is set as real text, and changeAppendRecordMode and clearRecordInputMask put
		// the same string back.
		logbookRecordTextRichTextArea.setText("Enter text here ...");
		
		// New stays enabled in both modes, since changeAppendRecordMode never touches it; the same
		// holds for Clear and Send E-Mail.
		logbookNewRecordButton = new Button("");
		logbookNewRecordButton.setText("New ");
		logbookPanel.add(logbookNewRecordButton, 821, 10);
		logbookNewRecordButton.setSize("80px", "39px");
		
		logbookEditRecordButton = new Button("");
		logbookEditRecordButton.setText("Edit");
		logbookPanel.add(logbookEditRecordButton, 917, 10);
		logbookEditRecordButton.setSize("80px", "39px");
		
		logbookDeleteRecordButton = new Button("");
		logbookDeleteRecordButton.setText("Delete");
		logbookPanel.add(logbookDeleteRecordButton, 1015, 10);
		logbookDeleteRecordButton.setSize("80px", "39px");
		
		logbookRefreshRecordButton = new Button("");
		logbookRefreshRecordButton.setText("Refresh");
		logbookPanel.add(logbookRefreshRecordButton, 352, 10);
		logbookRefreshRecordButton.setSize("80px", "39px");
		
		logbookFirstRecordButton = new Button("");
		logbookFirstRecordButton.setText("|<");
		logbookPanel.add(logbookFirstRecordButton, 228, 10);
		logbookFirstRecordButton.setSize("44px", "39px");
		
		logbookPreviousRecordButton = new Button("");
		logbookPreviousRecordButton.setText("<");
		logbookPanel.add(logbookPreviousRecordButton, 290, 10);
		logbookPreviousRecordButton.setSize("44px", "39px");
		
		logbookNextRecordButton = new Button("");
		logbookNextRecordButton.setText(">");
		logbookPanel.add(logbookNextRecordButton, 545, 10);
		logbookNextRecordButton.setSize("44px", "39px");
		
		logbookMostRecentRecordButton = new Button("");
		logbookMostRecentRecordButton.setText(">|");
		logbookPanel.add(logbookMostRecentRecordButton, 604, 10);
		logbookMostRecentRecordButton.setSize("44px", "39px");
		
		logbookRecordAuthorLabel = new Label("Author: ");
		logbookPanel.add(logbookRecordAuthorLabel, 228, 113);
		logbookRecordAuthorLabel.setSize("78px", "28px");
		
		// Author, created and modified are display-only labels, filled from decoded records and
		// sent back unchanged by encodeRecordString.
		logbookRecordAuthorTextLabel = new Label();
		logbookPanel.add(logbookRecordAuthorTextLabel, 312, 111);
		logbookRecordAuthorTextLabel.setSize("336px", "30px");
		
		logbookRecordTitleLabel = new Label("Title:");
		logbookPanel.add(logbookRecordTitleLabel, 228, 65);
		logbookRecordTitleLabel.setSize("78px", "28px");
		
		logbookRecordTitleTextBox = new TextBox();
		logbookPanel.add(logbookRecordTitleTextBox, 312, 55);
		logbookRecordTitleTextBox.setSize("326px", "26px");
		
		logbookImportanceListBox = new ListBox();
		logbookPanel.add(logbookImportanceListBox, 983, 69);
		logbookImportanceListBox.setSize("107px", "60px");
		// Importance and category lists start empty and are filled by the service callbacks below.
		logbookImportanceListBox.setVisibleItemCount(3);
		
		logbookCategoryListBox = new ListBox();
		logbookCategoryListBox.setVisibleItemCount(3);
		logbookPanel.add(logbookCategoryListBox, 752, 69);
		logbookCategoryListBox.setSize("107px", "60px");
		
		logbookRecordCategoryLabel = new Label("Category:");
		logbookRecordCategoryLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		logbookPanel.add(logbookRecordCategoryLabel, 666, 88);
		logbookRecordCategoryLabel.setSize("80px", "28px");
		
		logbookRecordImportanceLabel = new Label("Importance: ");
		logbookPanel.add(logbookRecordImportanceLabel, 891, 88);
		logbookRecordImportanceLabel.setSize("86px", "28px");
		
		logbookRecordCreatedLabel = new Label("Created:  ");
		logbookPanel.add(logbookRecordCreatedLabel, 228, 149);
		logbookRecordCreatedLabel.setSize("78px", "28px");
		
		logbookRecordCreatedTextLabel = new Label();
		logbookPanel.add(logbookRecordCreatedTextLabel, 312, 149);
		logbookRecordCreatedTextLabel.setSize("336px", "27px");
		
		logbookRecordLastModifiedLabel = new Label("Modified: ");
		logbookPanel.add(logbookRecordLastModifiedLabel, 666, 149);
		logbookRecordLastModifiedLabel.setSize("70px", "28px");
		
		logbookRecordLastModifiedTextLabel = new Label();
		logbookPanel.add(logbookRecordLastModifiedTextLabel, 765, 149);
		logbookRecordLastModifiedTextLabel.setSize("322px", "27px");
		
		logbookSendToButton = new Button("");
		logbookSendToButton.setText("Send E-Mail");
		logbookPanel.add(logbookSendToButton, 37, 133);
		logbookSendToButton.setSize("141px", "44px");
		
		logbookRecipientListBox = new ListBox();
		// Filled by the getRecipients callback; Send E-Mail uses its selected entry.
		logbookPanel.add(logbookRecipientListBox, 10, 10);
		logbookRecipientListBox.setSize("200px", "117px");
		logbookRecipientListBox.setVisibleItemCount(5);
		
		logbookClearRecordButton = new Button("");
		logbookClearRecordButton.setText("Clear");
		logbookPanel.add(logbookClearRecordButton, 448, 10);
		logbookClearRecordButton.setSize("80px", "39px");
		
		reportPanel = new AbsolutePanel();
		// Second tab, for report generation, which does not depend on recordIndex.
		logbookPageTabPanel.add(reportPanel, "Reporter", false);
		reportPanel.setSize("1110px", "614px");
		
		reportReportListBox = new ListBox();
		reportPanel.add(reportReportListBox, 194, 67);
		reportReportListBox.setSize("435px", "167px");
		reportReportListBox.setVisibleItemCount(5);
		
		reportAvailableReportsLabel = new Label("Available Reports:");
		reportPanel.add(reportAvailableReportsLabel, 20, 130);
		reportAvailableReportsLabel.setSize("160px", "44px");
		
		reportWriteReportButton = new Button("Write Report");
		reportPanel.add(reportWriteReportButton, 777, 118);
		reportWriteReportButton.setSize("169px", "35px");
		
		reportReportTextLabel = new Label("Report Text:");
		reportPanel.add(reportReportTextLabel, 24, 424);
		reportReportTextLabel.setSize("131px", "28px");
		
		reportReportTextTextArea = new TextArea();
		// Read-only, so only the Write Report callback changes its content.
		reportReportTextTextArea.setReadOnly(true);
		reportReportTextTextArea.setVisibleLines(10);
		reportPanel.add(reportReportTextTextArea, 194, 295);
		reportReportTextTextArea.setSize("843px", "278px");
		
		// The loading requests below are sent one after another without waiting for replies, so
		// the order in which their callbacks fill the lists is not fixed.
		logbookViewerRemoteService = IWeb2cLogbookViewerRemoteService.Util.getInstance();
		// Example: "<return><recipient>a</recipient><recipient>b</recipient></return>" loses its
		// outer tags, leaving "a</recipient><recipient>b", which splits into "a" and "b". A single
		// recipient leaves just the name; a response without a recipient tag leaves the list
		// untouched.
		logbookViewerRemoteService.getRecipients(getSessionId(), new AsyncCallback<String>() {
			// Failures are ignored here and in the other loading calls, so the list keeps whatever
			// it held.
			public void onFailure(Throwable caught) {
			}
			public void onSuccess(String result) {
				if (result.contains("<recipient>")) {
					logbookRecipientListBox.clear();
					result = result.replace("<return><recipient>", "");
					result = result.replace("</recipient></return>", "");
					if (result.contains("</recipient><recipient>")) {
						String[] recipients = result.split("</recipient><recipient>");
						for (int i = 0; i < recipients.length; i++) {
							logbookRecipientListBox.addItem(recipients[i]);
						}
					} else {
						logbookRecipientListBox.addItem(result);
					}
					// Preselects the first recipient, so Send E-Mail passes its selection check
					// without a click.
					logbookRecipientListBox.setSelectedIndex(0);
				}
			}
		});
		logbookViewerRemoteService.getCategoryKeywords(getSessionId(), new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
			}
			public void onSuccess(String result) {
				// Parsed the same way as the recipients. A record decoded before this list arrived
				// has its category selected again once the list is filled.
				if (result.contains("<category>")) {
					logbookCategoryListBox.clear();
					result = result.replace("<return><category>", "");
					result = result.replace("</category></return>", "");
					if (result.contains("</category><category>")) {
						String[] keywords = result.split("</category><category>");
						for (int i = 0; i < keywords.length; i++) {
							logbookCategoryListBox.addItem(keywords[i]);
						}
					} else {
						logbookCategoryListBox.addItem(result);
					}
					logbookCategoryListBox.setSelectedIndex(0);
					for (int i = 0; i < logbookCategoryListBox.getItemCount(); i++) {
						if (logbookCategoryListBox.getValue(i).equals(parseString(recordString, "category"))) {
							logbookCategoryListBox.setSelectedIndex(i);
						}
					}
				}
			}
		});
		// Filled with the same replace and split steps as the recipients.
		logbookViewerRemoteService.getImportanceLevels(getSessionId(), new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
			}
			public void onSuccess(String result) {
				if (result.contains("<importance>")) {
					logbookImportanceListBox.clear();
					result = result.replace("<return><importance>", "");
					result = result.replace("</importance></return>", "");
					if (result.contains("</importance><importance>")) {
						String[] levels = result.split("</importance><importance>");
						for (int i = 0; i < levels.length; i++) {
							logbookImportanceListBox.addItem(levels[i]);
						}
					} else {
						logbookImportanceListBox.addItem(result);
					}
					// Index 0 is the fallback; the loop then moves the selection to the entry
					// equal to the importance of the record in recordString, and with several
					// equal entries the last one wins. getValue matches the text because addItem
					// with one string uses it as value too.
					logbookImportanceListBox.setSelectedIndex(0);
					for (int i = 0; i < logbookImportanceListBox.getItemCount(); i++) {
						if (logbookImportanceListBox.getValue(i).equals(parseString(recordString, "importance"))) {
							logbookImportanceListBox.setSelectedIndex(i);
						}
					}
				}
			}
		});
		// The tags "< file>" and "< /file>" contain a space and are matched literally.
		logbookViewerRemoteService.getLogbookTree(getSessionId(), new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
			}
			public void onSuccess(String result) {
				if (result.contains("< file>")) {
					logbookNavigatorListBox.clear();
					result = result.replace("<return>< file>", "");
					result = result.replace("< /file></return>", "");
					// With no separator present, split returns the whole string as one element, so
					// a single file name also lands in the list without a separate branch.
					String[] fileNames = result.split("< /file>< file>");
					for (int i = 0; i < fileNames.length; i++) {
						logbookNavigatorListBox.addItem(fileNames[i]);
					}
					logbookNavigatorListBox.setSelectedIndex(0);
				}
				// Checked on every response; when the tree held no file the list is still empty,
				// the index is -1 and no record is requested.
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					// Loads the newest record of the first file so the form opens filled.
					logbookViewerRemoteService.getMostRecentRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(String result) {
							decodeRecordString(result);
							// Must follow decodeRecordString, because decoding sets recordIndex
							// from the response and the mode switch reads it.
							changeAppendRecordMode();
						}
					});
				}
			}
		});
		
		// Appends the form content as a new record; only the returned index is kept, and the
		// record is then fetched by that index.
		logbookNewRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.appendRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), encodeRecordString(), new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
							Window.alert("The record could not be saved!");
						}
						public void onSuccess(String result) {
							// Example: a response of "<return>7</return>" leaves recordIndex as
							// "7".
							recordIndex = result.replace("<return>", "");
							recordIndex = recordIndex.replace("</return>", "");
							// Reloading shows the stored copy of the new record, including the
							// created, modified and author fields the form does not let the user
							// edit.
							logbookViewerRemoteService.getRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
								public void onFailure(Throwable caught) {
								}
								public void onSuccess(String result) {
									decodeRecordString(result);
									changeAppendRecordMode();
								}
							});
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		// Sends recordIndex with the form content; once changeAppendRecordMode has run with "-1"
		// this button is disabled, so it acts on a loaded record.
		logbookEditRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.editRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, encodeRecordString(), new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
							Window.alert("The changes could not be saved!");
						}
						public void onSuccess(String result) {
							recordIndex = result.replace("<return>", "");
							recordIndex = recordIndex.replace("</return>", "");
							logbookViewerRemoteService.getRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
								public void onFailure(Throwable caught) {
								}
								public void onSuccess(String result) {
									decodeRecordString(result);
									changeAppendRecordMode();
								}
							});
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		// The encoded record is sent together with recordIndex; the index in the reply is then
		// passed to getFirstRecord, whose record replaces the form.
		logbookDeleteRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.deleteRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, encodeRecordString(), new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
							Window.alert("The record could not be deleted!");
						}
						public void onSuccess(String result) {
							recordIndex = result.replace("<return>", "");
							recordIndex = recordIndex.replace("</return>", "");
							logbookViewerRemoteService.getFirstRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
								public void onFailure(Throwable caught) {
								}
								public void onSuccess(String result) {
									decodeRecordString(result);
									changeAppendRecordMode();
								}
							});
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		// Re-reads the record at recordIndex, so unsaved changes in the form are replaced by the
		// stored values.
		logbookRefreshRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.getRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(String result) {
							decodeRecordString(result);
							changeAppendRecordMode();
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		// First, previous, next and most recent all send the selected file and the current
		// recordIndex, and leave the choice of record to the matching service method; the reply
		// replaces the form.
		logbookFirstRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.getFirstRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(String result) {
							decodeRecordString(result);
							changeAppendRecordMode();
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		logbookPreviousRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.getPreviousRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(String result) {
							decodeRecordString(result);
							changeAppendRecordMode();
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		logbookNextRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.getNextRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(String result) {
							decodeRecordString(result);
							changeAppendRecordMode();
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		logbookMostRecentRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.getMostRecentRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(String result) {
							decodeRecordString(result);
							changeAppendRecordMode();
						}
					});
				} else {
					Window.alert("Please select a logbook file!");
				}
			}
		});
		
		// Needs both a recipient and a file. Only the file, recordIndex and recipient text are
		// sent, not the form content; success is silent and failure raises an alert.
		logbookSendToButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookRecipientListBox.getSelectedIndex() != -1) {
					if (logbookNavigatorListBox.getSelectedIndex() != -1) {
						logbookViewerRemoteService.sendNotification(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, logbookRecipientListBox.getItemText(logbookRecipientListBox.getSelectedIndex()), new AsyncCallback<Void>() {
							public void onFailure(Throwable caught) {
								Window.alert("The e-mail could not be sent!");
							}
							public void onSuccess(Void result) {
							}
						});
					} else {
						Window.alert("Please select a logbook file!");
					}
				} else {
					Window.alert("Please select a recipient!");
				}
			}
		});
		
		// Resets the form locally; nothing is sent to the server.
		logbookClearRecordButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				clearRecordInputMask();
			}
		});
		
		// Picking a file loads its newest record, sending the recordIndex of whatever record is
		// shown; with nothing selected the click does nothing and shows no alert.
		logbookNavigatorListBox.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (logbookNavigatorListBox.getSelectedIndex() != -1) {
					logbookViewerRemoteService.getMostRecentRecord(getSessionId(), logbookNavigatorListBox.getItemText(logbookNavigatorListBox.getSelectedIndex()), recordIndex, new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						public void onSuccess(String result) {
							decodeRecordString(result);
							changeAppendRecordMode();
						}
					});
				}
			}
		});
		
		// Unlike the other lists, this one is cleared before the tag check, so a response without
		// reports leaves it empty.
		logbookViewerRemoteService.getReportList(getSessionId(), new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
			}
			public void onSuccess(String result) {
				reportReportListBox.clear();
				if (result.contains("<report>")) {
					result = result.replace("<return><report>", "");
					result = result.replace("</report></return>", "");
					if (result.contains("</report><report>")) {
						String[] reportNames = result.split("</report><report>");
						for (int i = 0; i < reportNames.length; i++) {
							reportReportListBox.addItem(reportNames[i]);
						}
					} else {
						reportReportListBox.addItem(result);
					}
					// Preselects the first report so the Write Report handler reads a valid
					// selected index.
					reportReportListBox.setSelectedIndex(0);
				}
			}
		});
		
		reportWriteReportButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Guards on item count; once items exist, index 0 has been preselected by the list
				// callback.
				if (reportReportListBox.getItemCount() != 0) {
					logbookViewerRemoteService.writeReport(getSessionId(), reportReportListBox.getItemText(reportReportListBox.getSelectedIndex()), new AsyncCallback<String>() {
						public void onFailure(Throwable caught) {
						}
						// The labels are padded to twelve characters each, for example "Title:" is
						// six characters plus six spaces, so the values line up in one column; the
						// text comes last without a trailing newline.
						public void onSuccess(String result) {
							reportReportTextTextArea.setText("");
							String report = "";
							report = report + "Title:      " + parseString(result, "caption") + "\n";
							report = report + "Category:   " + parseString(result, "category") + "\n";
							report = report + "Importance: " + parseString(result, "importance") + "\n";
							report = report + "Text:       " + parseString(result, "text");
							reportReportTextTextArea.setText(report);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Builds the record in the fixed tag order index, created, modified, caption, author,
	 * category, importance, text, with values inserted as they stand. Example: in append mode with
	 * empty labels it starts "<record><index>-1</index><created></created>". New, Edit and Delete
	 * all send this string.
	 */
	private String encodeRecordString() {
		String index = "<index>" + recordIndex + "</index>";
		String created = "<created>" + logbookRecordCreatedTextLabel.getText() + "</created>";
		String modified = "<modified>" + logbookRecordLastModifiedTextLabel.getText() + "</modified>";
		String caption = "<caption>" + logbookRecordTitleTextBox.getText() + "</caption>";
		String author = "<author>" + logbookRecordAuthorTextLabel.getText() + "</author>";
		String category = "";
		try {
			// getSelectedIndex is -1 while the list is empty or nothing is selected; getItemText
			// then throws an index exception and the catch writes an empty tag instead.
			category = "<category>" + logbookCategoryListBox.getItemText(logbookCategoryListBox.getSelectedIndex()) + "</category>";
		} catch (Exception e) {
			category = "<category></category>";
		}
		String importance = "";
		try {
			importance = "<importance>" + logbookImportanceListBox.getItemText(logbookImportanceListBox.getSelectedIndex()) + "</importance>";
		} catch (Exception e) {
			importance = "<importance></importance>";
		}
		// getText on a RichTextArea returns plain text, so formatting is not part of the record.
		String text = "<text>" + logbookRecordTextRichTextArea.getText() + "</text>";
		return "<record>" + index + created + modified + caption + author + category + importance + text + "</record>";
	}
	
	/**
	 * Copies each field of a record string into the form and sets recordIndex, but leaves the
	 * button state to changeAppendRecordMode. A category or importance is selected only when the
	 * list already holds a matching entry; otherwise the previous selection stays and the list
	 * callbacks reselect later from recordString.
	 */
	private void decodeRecordString(String string) {
		recordIndex = parseString(string, "index");
		// Kept so the category and importance callbacks can reselect once their lists load.
		recordString = string;
		logbookRecordCreatedTextLabel.setText(parseString(string, "created"));
		logbookRecordLastModifiedTextLabel.setText(parseString(string, "modified"));
		logbookRecordTitleTextBox.setText(parseString(string, "caption"));
		logbookRecordAuthorTextLabel.setText(parseString(string, "author"));
		for (int i = 0; i < logbookCategoryListBox.getItemCount(); i++) {
			if (logbookCategoryListBox.getValue(i).equals(parseString(string, "category"))) {
				logbookCategoryListBox.setSelectedIndex(i);
			}
		}
		for (int i = 0; i < logbookImportanceListBox.getItemCount(); i++) {
			if (logbookImportanceListBox.getValue(i).equals(parseString(string, "importance"))) {
				logbookImportanceListBox.setSelectedIndex(i);
			}
		}
		logbookRecordTextRichTextArea.setText(parseString(string, "text"));
	}
	
	/**
	 * Returns the text between the first <key> and the next </key>. Example: for
	 * "<record><index>7</index><caption>Pump</caption></record>" and "caption", splitting on
	 * "<caption>" gives "Pump</caption></record>" at index 1 after the record tags are gone, and
	 * splitting that on "</caption>" leaves "Pump". When the bare key name does not occur anywhere
	 * in the string, the result is empty.
	 */
	private String parseString(String string, String key) {
		String value;
		if (string.contains(key)) {
			string = string.replace("<record>", "");
			string = string.replace("</record>", "");
			value = string.split("<" + key + ">")[1];
			value = value.split("</" + key + ">")[0];
		} else {
			value = "";
		}
		return value;
	}
	
	/**
	 * With recordIndex "-1" it disables edit, delete, refresh and the four navigation buttons,
	 * restores the prompt and blanks the author, created and modified labels, while title,
	 * category and importance are left as they are; any other index enables those buttons again.
	 */
	private void changeAppendRecordMode() {
		if (recordIndex.equals("-1")) {
			logbookEditRecordButton.setEnabled(false);
			logbookDeleteRecordButton.setEnabled(false);
			logbookRefreshRecordButton.setEnabled(false);
			logbookFirstRecordButton.setEnabled(false);
			logbookPreviousRecordButton.setEnabled(false);
			logbookNextRecordButton.setEnabled(false);
			logbookMostRecentRecordButton.setEnabled(false);
			logbookRecordTextRichTextArea.setText("Enter text here ...");
			logbookRecordLastModifiedTextLabel.setText("");
			logbookRecordCreatedTextLabel.setText("");
			logbookRecordAuthorTextLabel.setText("");
		} else {
			logbookEditRecordButton.setEnabled(true);
			logbookDeleteRecordButton.setEnabled(true);
			logbookRefreshRecordButton.setEnabled(true);
			logbookFirstRecordButton.setEnabled(true);
			logbookPreviousRecordButton.setEnabled(true);
			logbookNextRecordButton.setEnabled(true);
			logbookMostRecentRecordButton.setEnabled(true);
		}
	}
	
	/**
	 * Blanks the fields, selects the first category and importance, and puts the page into append
	 * mode so the next New creates a fresh record. recordIndex has to be set before
	 * changeAppendRecordMode, which reads it.
	 */
	private void clearRecordInputMask() {
		logbookRecordCreatedTextLabel.setText("");
		logbookRecordLastModifiedTextLabel.setText("");
		logbookRecordTitleTextBox.setText("");
		logbookRecordAuthorTextLabel.setText("");
		logbookCategoryListBox.setSelectedIndex(0);
		logbookImportanceListBox.setSelectedIndex(0);
		logbookRecordTextRichTextArea.setText("Enter text here ...");
		recordIndex = "-1";
		changeAppendRecordMode();
	}
	
	/**
	 * JSNI read of the sessionId variable on the host page's window, which $wnd refers to; it is
	 * read again for each request.
	 */
	public native String getSessionId() /*-{
    return $wnd.sessionId;
	}-*/;

	/**
	 * JSNI read of the logbookName variable on the host page's window; onModuleLoad reads it once
	 * for the title.
	 */
	public native String getLogbookName() /*-{
	    return $wnd.logbookName;
	}-*/;

}
