/*
 * Reads a page configuration XML file once, in the constructor, and flattens it into parallel
 * lists of element names and text values that the getters return as they are. JDOM's SAXBuilder
 * parses the file with external entities switched off, and the code walks the root's children.
 * PageAttributes gives one flat name/value list. PageElements holds embedded pages and sections,
 * and each section has an attribute list plus named elements with their own name/value lists.
 * Parse and read failures are printed and appended to the error string rather than thrown.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;


public class Web2cConfigReader implements IWeb2cConstants{

	/**
	 * Names of the PageAttributes children, aligned by index with pageAttributeValues; repeated
	 * names stay as separate entries.
	 */
	private ArrayList<String>					pageAttributeNames					= null;
	private ArrayList<String>					pageAttributeValues					= null;
	/**
	 * One inner list per SectionAttributes tag in document order; index i lines up with
	 * sectionsElements only when every section has exactly one SectionAttributes and one
	 * SectionElements tag.
	 */
	private ArrayList<ArrayList<String>>		sectionsAttributeNames				= null;
	private ArrayList<ArrayList<String>>		sectionsAttributeValues				= null;
	/**
	 * One inner list per EmbeddedPage, collected across every PageElements tag in the file.
	 */
	private ArrayList<ArrayList<String>>		embeddedPagesAttributeNames			= null;
	private ArrayList<ArrayList<String>>		embeddedPagesAttributeValues		= null;
	/**
	 * One inner list per SectionElements tag, holding the names of its child elements.
	 */
	private ArrayList<ArrayList<String>>		sectionsElements					= null;
	/**
	 * Per SectionElements tag and per element, that element's child names;
	 * sectionsElementsAttributeValues has the same shape with the texts.
	 */
	private ArrayList<ArrayList<ArrayList<String>>>	sectionsElementsAttributeNames			= null;
	private ArrayList<ArrayList<ArrayList<String>>>	sectionsElementsAttributeValues			= null;

	private Web2cFileLogger	debugLogger							= null;
	private Web2cKeyBoardListener		debugListener							= null;
	/**
	 * Empty after a successful parse; each failure adds a message ending in a semicolon.
	 */
	private String			error								= "";

	/**
	 * Parsing happens here, so the getters are usable once construction returns; debugListener
	 * must be non-null because it is queried throughout parsing even when nothing is logged, and
	 * an exception from it is not caught.
	 */
	public Web2cConfigReader(File configurationFile, Web2cFileLogger debugLogger, Web2cKeyBoardListener debugListener) {
		this.debugLogger									= debugLogger;
		this.debugListener									= debugListener;
		
		parseConfigFile(configurationFile);
	}
	/**
	 * Every getter returns the internal list itself, so a change made by one caller is seen by all
	 * others.
	 */
	public ArrayList<String>  getPageAttributeNames() {
		return pageAttributeNames;
	}
	public ArrayList<String>  getPageAttributeValues() {
		return pageAttributeValues;
	}
	public ArrayList<ArrayList<String>>  getEmbeddedPagesAttributeNames() {
		return embeddedPagesAttributeNames;
	}
	public ArrayList<ArrayList<String>>  getEmbeddedPagesAttributeValues() {
		return embeddedPagesAttributeValues;
	}
	public ArrayList<ArrayList<String>>  getSectionsAttributeNames() {
		return sectionsAttributeNames;
	}
	public ArrayList<ArrayList<String>>  getSectionsAttributeValues() {
		return sectionsAttributeValues;
	}
	/**
	 * Null when parsing failed or when the file has no PageElements tag.
	 */
	public ArrayList<ArrayList<String>>  getSectionsElements() {
		return sectionsElements;
	}
	public ArrayList<ArrayList<ArrayList<String>>>  getSectionsElementsAttributeNames() {
		return sectionsElementsAttributeNames;
	}
	public ArrayList<ArrayList<ArrayList<String>>>  getSectionsElementsAttributeValues() {
		return sectionsElementsAttributeValues;
	}
    /**
     * An empty string means neither the parser nor the file reader reported a failure.
     */
    public String getError(){
    	return error;
    }
    /**
     * JDOM's getChildren returns a raw List, which makes each assignment to List<Element>
     * unchecked.
     */
    @SuppressWarnings("unchecked")
	private void parseConfigFile(File configurationFile){

		Iterator<Element> pageTagIterator			= null;
		Iterator<Element> pageAttributeIterator		= null;
		Iterator<Element> sectionIterator			= null;
		Iterator<Element> sectionTagIterator		= null;
		Iterator<Element> sectionAttributeIterator	= null;
		Iterator<Element> sectionElementIterator	= null;
		Iterator<Element>	sectionElementAttributeIterator	= null;
		Iterator<Element>	embeddedPageAttributeIterator	= null;

		SAXBuilder				builder							= null;
		Document 				doc								= null;
		Element					page							= null;
		List<Element>			pageTagList						= null;
		Element					item							= null;
		Element					pageAttributes					= null;
		List<Element>			pageAttributesList				= null;
		Element					pageAttribute					= null;
		Element					pageElements					= null;
		Element					embeddedPageAttribute			= null;
		List<Element>			embeddedPageAttributeList		= null;
		List<Element>			sectionsList					= null;
		Element					section							= null;
		List<Element>			sectionTagList					= null;
		Element					sectionAttributes				= null;
		List<Element>			sectionAttributesList			= null;
		Element					sectionAttribute				= null;
		Element					sectionElements					= null;
		List<Element>			sectionElementsTagList			= null;
		Element					sectionElement					= null;
		List<Element>			sectionElementAttributesList	= null;
		Element					sectionElementAttribute			= null;
		ArrayList<String>		sectionElementNames				= null;
		ArrayList<String>		sectionAttributeNames			= null;
		ArrayList<String>		sectionAttributeValues			= null;
		ArrayList<ArrayList<String>>	sectionsNames					= null;
		ArrayList<ArrayList<String>>	sectionsValues					= null;
		ArrayList<String>		elementAttributeNames			= null;
		ArrayList<String>		elementAttributeValues			= null;
		ArrayList<String>		embeddedPagesNames				= null;
		ArrayList<String>		embeddedPagesValues				= null;
		ArrayList<ArrayList<String>>	sectionElementNameLists			= null;
		ArrayList<ArrayList<String>>	elementAttributeNameLists		= null;
		ArrayList<ArrayList<String>>	elementAttributeValueLists		= null;
		ArrayList<ArrayList<ArrayList<String>>>	sectionElementsNameLists		= null;
		ArrayList<ArrayList<ArrayList<String>>>	sectionElementsValueLists		= null;
		
		try{
			// The lists are created before the build, so after a read or parse failure the page,
			// embedded page and section getters return empty lists instead of null;
			// sectionsElements is not set here and stays null.
			pageAttributeNames					= new ArrayList<String>();
			pageAttributeValues					= new ArrayList<String>();
			embeddedPagesAttributeNames			= new ArrayList<ArrayList<String>>();
			embeddedPagesAttributeValues		= new ArrayList<ArrayList<String>>();
			sectionsAttributeNames				= new ArrayList<ArrayList<String>>();
			sectionsAttributeValues				= new ArrayList<ArrayList<String>>();
			sectionsElementsAttributeNames		= new ArrayList<ArrayList<ArrayList<String>>>();
			sectionsElementsAttributeValues		= new ArrayList<ArrayList<ArrayList<String>>>();
			builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc		= builder.build(configurationFile);

			// getValue below returns the text of an element and all its descendants, so a nested
			// element is flattened into one string.
			page 		   	= doc.getRootElement();
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(page.getName());
			pageTagList		= page.getChildren();
			pageTagIterator = pageTagList.iterator();
			while(pageTagIterator.hasNext()){
				item = pageTagIterator.next();
				if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t"+item.getName());
				// Root children other than PageAttributes and PageElements are skipped apart from
				// the debug log.
				if(item.getName().equals("PageAttributes")){
					pageAttributes					= item;
					pageAttributesList				= pageAttributes.getChildren();
					pageAttributeIterator	= pageAttributesList.iterator();
					while(pageAttributeIterator.hasNext()){
						pageAttribute = pageAttributeIterator.next();
						pageAttributeNames.add(pageAttribute.getName());
						pageAttributeValues.add(pageAttribute.getValue());
						if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t\t"+pageAttribute.getName()+": "+pageAttribute.getValue());
					}
				}else if(item.getName().equals("PageElements")){
					pageElements				= item;
					sectionsList				= pageElements.getChildren();

					// The accumulators are recreated for each PageElements tag, so with several
					// such tags only the last one's sections survive, while embedded pages from
					// all of them are kept.
					sectionElementsNameLists	= new ArrayList<ArrayList<ArrayList<String>>>();
					sectionElementsValueLists	= new ArrayList<ArrayList<ArrayList<String>>>();
					sectionsNames				= new ArrayList<ArrayList<String>>();
					sectionsValues				= new ArrayList<ArrayList<String>>();
					sectionElementNameLists		= new ArrayList<ArrayList<String>>();
					
					sectionIterator				= sectionsList.iterator();
					while(sectionIterator.hasNext()){
						section = sectionIterator.next();
						if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t\t"+section.getName());
						// Each EmbeddedPage adds one name list and one value list; every other
						// child of PageElements is treated as a section, whatever its tag name.
						if(section.getName().equals("EmbeddedPage")){
							embeddedPageAttributeList	= section.getChildren();
							embeddedPagesNames			= new ArrayList<String>();
							embeddedPagesValues			= new ArrayList<String>();
							embeddedPageAttributeIterator 	= embeddedPageAttributeList.iterator();
							while(embeddedPageAttributeIterator.hasNext()){
								embeddedPageAttribute = embeddedPageAttributeIterator.next();
								embeddedPagesNames.add(embeddedPageAttribute.getName());
								embeddedPagesValues.add(embeddedPageAttribute.getValue());
								if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t\t\t"+embeddedPageAttribute.getName()+": "+embeddedPageAttribute.getValue());
							}
							embeddedPagesAttributeNames.add(embeddedPagesNames);
							embeddedPagesAttributeValues.add(embeddedPagesValues);
						}else{
							sectionTagList				= section.getChildren();						
							sectionTagIterator			= sectionTagList.iterator();
							while(sectionTagIterator.hasNext()){
								// item is reused for the section's children; the outer loop
								// reassigns it on each pass, so the outer walk is not affected.
								item = sectionTagIterator.next();
								if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t\t\t"+item.getName());
								// Inside a section only SectionAttributes and SectionElements are
								// read; a second SectionAttributes in one section adds a second
								// entry and shifts the index pairing with the other section lists.
								if(item.getName().equals("SectionAttributes")){
									sectionAttributes				= item;
									sectionAttributesList			= sectionAttributes.getChildren();
									sectionAttributeNames			= new ArrayList<String>();
									sectionAttributeValues			= new ArrayList<String>();
									sectionAttributeIterator	 	= sectionAttributesList.iterator();
									while(sectionAttributeIterator.hasNext()){
										sectionAttribute = sectionAttributeIterator.next();
										sectionAttributeNames.add(sectionAttribute.getName());
										sectionAttributeValues.add(sectionAttribute.getValue());
										if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t\t\t\t"+sectionAttribute.getName()+": "+sectionAttribute.getValue());
									}
									sectionsNames.add(sectionAttributeNames);
									sectionsValues.add(sectionAttributeValues);
								}else if(item.getName().equals("SectionElements")){
									sectionElements				= item;
									sectionElementsTagList		= sectionElements.getChildren();
									elementAttributeNameLists	= new ArrayList<ArrayList<String>>();
									elementAttributeValueLists	= new ArrayList<ArrayList<String>>();
									sectionElementNames			= new ArrayList<String>();
									sectionElementIterator		= sectionElementsTagList.iterator();
									// For example <Chart><Id>c1</Id></Chart> adds Chart to
									// sectionElementNames, [Id] to the name lists and [c1] to the
									// value lists, all at the same index.
									while(sectionElementIterator.hasNext()){
										sectionElement = sectionElementIterator.next();
										if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t\t\t\t"+sectionElement.getName());

										sectionElementAttributesList	= sectionElement.getChildren();
										elementAttributeNames		= new ArrayList<String>();
										elementAttributeValues		= new ArrayList<String>();
										sectionElementAttributeIterator= sectionElementAttributesList.iterator();

										while(sectionElementAttributeIterator.hasNext()){

											sectionElementAttribute = sectionElementAttributeIterator.next();
											elementAttributeNames.add(sectionElementAttribute.getName());
											elementAttributeValues.add(sectionElementAttribute.getValue());
											if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog("\t\t\t\t\t"+sectionElementAttribute.getName()+": "+sectionElementAttribute.getValue());
										}
										elementAttributeNameLists.add(elementAttributeNames);
										elementAttributeValueLists.add(elementAttributeValues);
										sectionElementNames.add(sectionElement.getName());
									}
									sectionElementsNameLists.add(elementAttributeNameLists);
									sectionElementsValueLists.add(elementAttributeValueLists);
									sectionElementNameLists.add(sectionElementNames);									
								}
							}
						}
					}
				}
			}
			// The results are published only after the whole walk; if the file has no PageElements
			// tag these accumulators are still null, so all five section getters return null.
			sectionsElementsAttributeNames		= sectionElementsNameLists;
			sectionsElementsAttributeValues		= sectionElementsValueLists;
			sectionsAttributeNames				= sectionsNames;
			sectionsAttributeValues				= sectionsValues;
			sectionsElements					= sectionElementNameLists;
			
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(embeddedPagesAttributeNames.toString());
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(embeddedPagesAttributeValues.toString());
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(String.valueOf(sectionsElements));
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(String.valueOf(sectionsAttributeNames));
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(String.valueOf(sectionsAttributeValues));
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(String.valueOf(sectionsElementsAttributeNames));
			if(this.debugListener.getDebugConfigurationFileParsing()) debugLogger.appendLog(String.valueOf(sectionsElementsAttributeValues));
		} catch (JDOMException e) {
			e.printStackTrace();
			error += "[Configuration file parser] Error parsing configuration file;";
		} catch (IOException e) {
			e.printStackTrace();
			error += "[Configuration file reader] Error reading configuration file;";
		}
	}
}
