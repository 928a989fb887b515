/*
 * Builds a page tree from a configuration file that is read during construction. Each page turns
 * the file's section entries into Web2cSection objects. It turns the file's embedded-page entries
 * into child Web2cEmbeddedPage instances, which read their own files the same way. The constructor
 * does all the work through constructPage, which runs constructSections before
 * constructEmbeddedPages, so a page's own sections come before its children in every output.
 * getComponents, getHTML and getJavaScript walk the finished tree depth first. Every node shares
 * the caller's progress array and device, video and chat objects, and each child's error text is
 * appended to its parent's.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cConfigReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class that implements recursively the inclusion of further web tables
 * The page is constructed from a set of sections that in turn, are constructed from a set of components 
 */

public class Web2cEmbeddedPage {
	
	/**
	 * Holds one entry per section, in the same order as sections, so index i here and in
	 * sectionsJavaScript belong to sections.get(i).
	 */
	private ArrayList <ArrayList<String>> sectionsHTML      = new ArrayList<ArrayList<String>>();
	private ArrayList <ArrayList<String>> sectionsJavaScript= new ArrayList<ArrayList<String>>();
	private ArrayList <Web2cSection> 	  sections 	        = new ArrayList<Web2cSection>();
	/**
	 * Child pages built from this page's embedded-page entries, kept in configuration order. Their
	 * output is appended after this page's own sections.
	 */
	private ArrayList <Web2cEmbeddedPage> embeddedPages     = new ArrayList<Web2cEmbeddedPage>();
	
	private String 						  homeDir 			= null;
	private int    						  language 			= 0;
	private double 						  xScale 			= 0.0;
	private double 						  yScale 			= 0.0;
	private String	 					  referencePoint    = null;
	private String 						  referenceId  		= null;
	private String						  userName          = null;
	private String                        userPrivilege     = null;
	private Web2cCommonDeviceAccess cda 			= null;
	private Web2cCommonVideoConnector 	  cvc 			    = null;
	private Web2cChatChannel 			  chatChannel 	    = null;
	private Web2cFileLogger 			  debugLogger       = null;
    private Web2cKeyBoardListener         debugListener     = null;
	private String                        web2cSession      = null;
	private String                        pageConfigFile    = null;
	private boolean                       simulation        = true;
	private String 						  error 		    = null;
	private String						  accessMode  		= "";
	/**
	 * volatile covers only the array reference, not its element. The constructor replaces this
	 * array with the caller's, so all sections and child pages write to the same single-element
	 * array.
	 */
	private volatile Double				  constructionProgress[] = new Double[1];
	
	/**
	 * The whole subtree is built before the constructor returns. Later getter calls only read the
	 * lists filled here.
	 */
	public Web2cEmbeddedPage (String			   	  session,
						      String			   	  home,
						      String				  configFile,
						      String 				  name,
						      int 					  lang,
						      String				  refId,
						      String				  refPoint,
						      double 				  x, 
						      double 				  y, 
						      String 				  privilege,
						      boolean				  simulatedData,
						      Web2cCommonDeviceAccess 		  cda,
						      Web2cCommonVideoConnector cvc,
						      Web2cChatChannel  	  cc,
						      Web2cFileLogger       logger,
						      Web2cKeyBoardListener debugListener,
						      String                access,
						      Double[]				progress)	{
		
		this.web2cSession    	= session;
		this.homeDir 			= home;
		this.userName			= name;	
		this.language 			= lang;
		this.xScale 	 		= x;
		this.yScale 			= y;
		this.referenceId 		= refId;
		this.referencePoint     = refPoint;
		this.userPrivilege 		= privilege;
		this.simulation         = simulatedData;
		this.cda 		        = cda;
		this.cvc 		        = cvc;
		this.chatChannel 		= cc;
		this.debugLogger 		= logger;
		this.debugListener      = debugListener;
		this.pageConfigFile     = configFile;
		this.accessMode			= access;
		this.constructionProgress = progress;
			
		// Runs last because constructSections and constructEmbeddedPages read every field assigned
		// above and pass them on to sections and child pages.
		constructPage();
	}

	
	/**
	 * Returns a new flat list on each call: each section, then that section's components, and
	 * after all sections the components of every child page, gathered recursively.
	 */
	public ArrayList<Web2cComponent> getComponents() {
		ArrayList<Web2cComponent> list=new ArrayList<Web2cComponent>();
		Iterator<Web2cSection> sectionIt=sections.iterator();
		while (sectionIt.hasNext()) {
			Web2cSection section=sectionIt.next();
			list.add(section);
			Iterator<Web2cComponent> web2cComponentIt=section.getComponents().iterator();
			while (web2cComponentIt.hasNext()) {
				list.add(web2cComponentIt.next());					
			}
		}
		Iterator<Web2cEmbeddedPage> embIt=embeddedPages.iterator();
		while (embIt.hasNext()) {
			Iterator<Web2cComponent> web2cComponentIt=embIt.next().getComponents().iterator();
			while (web2cComponentIt.hasNext()) {
				list.add(web2cComponentIt.next());					
			}
		}
		return list;
	}
	
	/**
	 * Concatenates the stored section HTML in section order, then appends each child page's
	 * getHTML result, so a nested page's markup follows its parent's.
	 */
	public ArrayList<String> getHTML() {
		String 						   html             = null;
		ArrayList<String> 			   pageHTML    		= new ArrayList<String>();
		Iterator<ArrayList<String>>    iteratorHtml  	= sectionsHTML.iterator();
		Iterator<String>  			   iteratorSection  = null;
		Iterator<Web2cEmbeddedPage> iteratorPage     = null;
		ArrayList<String> 			   addPageHTML 		= null;

		while (iteratorHtml.hasNext()) {
			iteratorSection = iteratorHtml.next().iterator();
			while (iteratorSection.hasNext()) {
				html = iteratorSection.next();
				pageHTML.add(html);			
			}
		}
		iteratorPage = embeddedPages.iterator();
		while (iteratorPage.hasNext()) {
			addPageHTML = iteratorPage.next().getHTML();
			iteratorSection = addPageHTML.iterator();
			while (iteratorSection.hasNext()) {
				html = iteratorSection.next();
				pageHTML.add(html);			
			}
		}
		return pageHTML;			
	}
	
	/**
	 * Mirrors getHTML for script lines: this page's section scripts first, then each child's
	 * scripts, gathered recursively.
	 */
	public ArrayList<String> getJavaScript() {
		String 						   javaScript        = null;
		ArrayList<String> 			   pageJavaScript    = new ArrayList<String>();
		Iterator<ArrayList<String>>    iteratorJavaScript = sectionsJavaScript.iterator();
		Iterator<String>  			   iteratorSection    = null;
		Iterator<Web2cEmbeddedPage> iteratorPage       = null;
		ArrayList<String> 			   addPageJavaScript = null;

		while (iteratorJavaScript.hasNext()) {
			iteratorSection = iteratorJavaScript.next().iterator();
			while (iteratorSection.hasNext()) {
				javaScript = iteratorSection.next();
				pageJavaScript.add(javaScript);			
			}
		}
		iteratorPage = embeddedPages.iterator();
		while (iteratorPage.hasNext()) {
			addPageJavaScript = iteratorPage.next().getJavaScript();
			iteratorSection = addPageJavaScript.iterator();
			while (iteratorSection.hasNext()) {
				javaScript = iteratorSection.next();
				pageJavaScript.add(javaScript);			
			}
		}
		return pageJavaScript;			
	}
	
	private void constructPage()	{
		Web2cConfigReader 						  decoder 	 		 			           = null;	
		ArrayList<ArrayList<String>> sectionsAttributeNames 	       			   = null; 
		ArrayList<ArrayList<String>> sectionsAttributeValues                       = null; 
		ArrayList<ArrayList<String>> sectionsElements      	           			   = null;
		ArrayList<ArrayList<ArrayList<String>>> sectionsElementsAttributeNames 	   = null; 
		ArrayList<ArrayList<ArrayList<String>>> sectionsElementsAttributeValues    = null; 	

		ArrayList<ArrayList<String>> embeddedPagesAttributeNames         = null;
		ArrayList<ArrayList<String>> embeddedPagesAttributeValues        = null;
		
		try{			
			// The file is resolved relative to homeDir. For child pages pageConfigFile is the path
			// taken from the parent's uri attribute, so every level reads from the same home
			// directory.
			decoder = new Web2cConfigReader(new File(homeDir+File.separator+pageConfigFile),debugLogger,debugListener);

			sectionsAttributeNames = decoder.getSectionsAttributeNames();
			sectionsAttributeValues = decoder.getSectionsAttributeValues();
			sectionsElements = decoder.getSectionsElements();
			sectionsElementsAttributeNames = decoder.getSectionsElementsAttributeNames();
			sectionsElementsAttributeValues = decoder.getSectionsElementsAttributeValues();
			// Sections are built before embedded pages. If anything in this try block throws,
			// construction stops and whatever was already added stays in the lists.
			constructSections(sectionsAttributeNames, sectionsAttributeValues, sectionsElements, sectionsElementsAttributeNames, sectionsElementsAttributeValues);
			
			embeddedPagesAttributeNames = decoder.getEmbeddedPagesAttributeNames();
			embeddedPagesAttributeValues = decoder.getEmbeddedPagesAttributeValues();
			constructEmbeddedPages(embeddedPagesAttributeNames, embeddedPagesAttributeValues);
	
		} catch (Exception Exp) {
			// Any exception ends construction of this page, and the reader's error text is
			// appended to this page's error.
			error = error+decoder.getError();
		}
	}

	
	private void constructSections(
			 			   ArrayList<ArrayList<String>> sectionsAttributeNames, 
		   				   ArrayList<ArrayList<String>> sectionsAttributeValues, 
		   				   ArrayList<ArrayList<String>> sectionsElements,
		   				   ArrayList<ArrayList<ArrayList<String>>> sectionsElementsAttributeNames, 
		   				   ArrayList<ArrayList<ArrayList<String>>> sectionsElementsAttributeValues)					{

		Iterator<ArrayList<String>>	   iteratorSectionAttNames	             = sectionsAttributeNames.iterator();	   
		Iterator<ArrayList<String>>	   iteratorSectionAttValues	             = sectionsAttributeValues.iterator();	   
		Iterator<ArrayList<ArrayList<String>>>	   iteratorElementsAttNames	 = sectionsElementsAttributeNames.iterator();	   
		Iterator<ArrayList<ArrayList<String>>>	   iteratorElementsAttValues = sectionsElementsAttributeValues.iterator();	   
		Iterator<ArrayList<String>> iteratorElements                          = sectionsElements.iterator();	   
		ArrayList<String>              attributeNames                         = null;	
		ArrayList<String>              attributeValues                        = null;	
		ArrayList<ArrayList<String>>   elementsAttributeNames                 = null;	   
		ArrayList<ArrayList<String>>   elementsAttributeValues                = null;	   	
		Web2cSection 				   section                                     = null;     
		ArrayList<String>              elementsNames                          = null;	
	
		// The loop is driven by sectionsElements. The other four lists are advanced in step and
		// must hold at least as many entries, or next() throws and constructPage's catch ends
		// construction.
		while (iteratorElements.hasNext()) {
			attributeNames = iteratorSectionAttNames.next();
			attributeValues = iteratorSectionAttValues.next();
			elementsNames = iteratorElements.next();
			elementsAttributeNames = iteratorElementsAttNames.next();
			elementsAttributeValues = iteratorElementsAttValues.next();
			
			// Each section receives this page's referenceId and referencePoint, so sections are
			// positioned and named relative to the page that contains them.
			section = new Web2cSection(referenceId,
																   homeDir, 
																   language, xScale, yScale, 
																   attributeNames, attributeValues,
																   elementsNames, 
																   elementsAttributeNames, 
																   elementsAttributeValues,
																   simulation,
																   userPrivilege,
																   cda,
																   cvc,
																   chatChannel,
																   web2cSession,
																   referencePoint,
																   userName,
																   accessMode,
																   constructionProgress);
			sections.add(section);	
			sectionsHTML.add(section.getHTML());
			sectionsJavaScript.add(section.getJavaScript());
			// Section errors accumulate by string concatenation into this page's error.
			error=error+section.getError();
		}
	}
	

	private void constructEmbeddedPages(ArrayList<ArrayList<String>> embeddedPagesAttributeNames, 
								 			 ArrayList<ArrayList<String>> embeddedPagesAttributeValues)    {
		
		ArrayList<String> attributeValues;
		ArrayList<String> attributeNames;
		Iterator<String> iteratorValues;
		Iterator<String> iteratorNames;
		Iterator<ArrayList<String>> iteratorAttValues;
		Iterator<ArrayList<String>> iteratorAttNames;
		Web2cEmbeddedPage 			embeddedPage;
		String 							name;
		String 							value;				
		String 							refFile			     = null;	
		String 							refId		         = null;	
		String							refPoint	         = null;
		int 							xLeft			   	 = 0;
		int 							yTop			     = 0;
		
		attributeValues = new ArrayList<String>();
		attributeNames = new ArrayList<String>();

		iteratorAttValues = embeddedPagesAttributeValues.iterator();
		iteratorAttNames = embeddedPagesAttributeNames.iterator();
		// One pass per embedded page. The names list drives the loop, and the values list is
		// advanced in parallel, so both lists must have matching lengths.
		while (iteratorAttNames.hasNext()) {
			attributeNames   = iteratorAttNames.next();
			attributeValues  = iteratorAttValues.next();
			// Defaults are reset for every embedded page. An entry without an id or bounds
			// attribute passes null for refId or refPoint to its child.
			xLeft			 = 0;
			yTop             = 0;
			refFile     	 = null;	
			refId            = null;
			refPoint         = null;
			iteratorValues   = attributeValues.iterator();
			iteratorNames    = attributeNames.iterator();
			while (iteratorNames.hasNext()) {
				name  = iteratorNames.next();
				value = iteratorValues.next();
				if (name.equals("uri")) refFile = value.substring(7).replace("/",File.separator);
				if (name.equals("id"))  {
                    // a placeholder or blank id is reported as an error
                    if (value.equals("enter Id") || value.equals("")|| value.equals(" ")){
                    	// Only the error is recorded here. refId is still built from the value
                    	// below.
                    	error=error+"[Component Decoder] Missing or wrong component ID;";
                    }
					// Ids are chained down the tree: parent referenceId "page" with id "pump"
					// gives "page_pump", and that child's own entries then give "page_pump_...".
					refId = referenceId+"_"+value;
				}
				if (name.equals("bounds"))  {
					// Only the first two comma-separated fields of bounds are read, as integer x
					// and y offsets.
					xLeft = Integer.valueOf(value.split(",")[0]);
					yTop  = Integer.valueOf(value.split(",")[1]);
					// Adds the scaled, truncated offsets to the parent's reference point. With
					// referencePoint "100,50", bounds "20,10", xScale 1.5 and yScale 2.0, the x
					// offset is (int)30.0 = 30 and the y offset is (int)20.0 = 20, so refPoint
					// becomes "130,70".
					refPoint=Integer.valueOf(Integer.valueOf(referencePoint.split(",")[0])+((int)(xLeft*xScale))).toString()+
							 ","+
							 Integer.valueOf(Integer.valueOf(referencePoint.split(",")[1])+((int)(yTop*yScale))).toString();
				}
			}
			// Recursion happens here: the child reads its own configuration file in its
			// constructor and builds its whole subtree before this call returns.
			embeddedPage = new Web2cEmbeddedPage(web2cSession, 
											 homeDir, 
											 refFile, 
					                         userName,
					                         language, 
					                         refId,
					                         refPoint, 
					                         xScale, yScale, 
					                         userPrivilege,
					                         simulation,
					                         cda,
					                         cvc,
					                         chatChannel,
					                         debugLogger,
					                         debugListener,
					                         accessMode,
					                         constructionProgress);
			embeddedPages.add(embeddedPage);
			// The child's error already includes its descendants' errors, so the root page's
			// getError reports the whole tree.
			error=error+embeddedPage.getError();
		}
	}
 
	
	/**
	 * The returned text stays null only if construction appended nothing; otherwise it holds the
	 * concatenated messages of this page, its sections and its descendants.
	 */
	public String getError() {
		return error;
	}
}
