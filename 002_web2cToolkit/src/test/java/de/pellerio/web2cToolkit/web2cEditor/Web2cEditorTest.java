/*
 * Exercises the page editor servlet with the same action posts its JavaScript sends, all under one
 * operator session logged in once for the class. The editor page is requested before each test, so
 * element ids 1, 2 and 3 are reused freely across tests. Components are added by id and type, and
 * their attributes are confirmed as [key]value pairs separated by &#044;. The drawing is then
 * saved to a layout file, checked against it, read back from it, or previewed through the Web2c
 * servlet.
 */
package de.pellerio.web2cToolkit.web2cEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.pellerio.web2cToolkit.Web2cTestServer;

/**
 * The page editor's jobs, sent as the editor's JavaScript sends them: the user logs in to Web2cEditor with the layout file
 * editor.xml and draws, saves, reads and previews a page.
 */
public class Web2cEditorTest {

	/**
	 * Shared by all tests: it is set in logIn and sent with every request, so every test depends
	 * on that login succeeding.
	 */
	private static String sessionId;

	@BeforeClass
	public static void logIn() {
		Web2cTestServer.start();
		sessionId = Web2cTestServer.login("Web2cEditor", "operator", "web2c");
	}

	/** Opens the editor anew, as a reload of the browser does: an empty drawing. */
	@Before
	public void openEditor() {
		assertTrue(editorPage().contains("editorPage_drawingFrame"));
	}

	private static String editorPage() {
		return Web2cTestServer.get("Web2cEditor", "(page)[" + sessionId + "]editor.xml,0");
	}

	/** A command of the editor's JavaScript with its two values. */
	private static String action(String command, String value1, String value2) {
		// Every command goes out as an action element with the session id, the command name, two
		// values and the current time.
		return Web2cTestServer.post("Web2cEditor", "<action><sessionId>" + sessionId + "</sessionId><command>" + command + "</command><value>"
				+ value1 + "</value><value>" + value2 + "</value><timeStamp>" + System.currentTimeMillis() + "</timeStamp></action>");
	}

	/** Draws a section "main" and a Time "clock" in it, with the attributes confirmed. */
	private static void drawSectionWithClock() {
		action("addComponent", "1", "Section");
		// &#044; is the character reference for a comma and separates attributes, because the
		// bounds themselves contain plain commas.
		action("confirmAttributeChanges", "1", "[sectionId]main&#044;[bounds]20,20,619,419&#044;[border]thin");
		action("addComponent", "2", "Time");
		// The Time component belongs to section main through its sectionId, and its bounds lie
		// inside the section's 20,20,619,419.
		action("confirmAttributeChanges", "2", "[sectionId]main&#044;[id]clock&#044;[bounds]40,40,239,79&#044;[color]blue");
	}

	@Test
	public void editorPageLoadsItsScript() throws Exception {
		String page = editorPage();
		// Takes the src of the first script tag as the path of the generated script and fetches it
		// with an empty request.
		String script = page.split("<script type=\"text/javascript\" src=\"")[1].split("\"")[0];
		String javaScript = Web2cTestServer.get(script, "");

		assertTrue(page.contains("<body onload=\"editorPage_initPage()\">"));
		assertTrue(javaScript.contains("var editorPage_sessionId = " + sessionId + ";"));
		assertTrue(javaScript.contains("initializeDrawingFrame();"));
		assertTrue(javaScript.contains("var attributeListId = \"editorPage_attributeList\";"));
	}

	@Test
	public void addSectionAndComponents() {
		String section = action("addComponent", "1", "Section");
		String value = action("addComponent", "2", "Value");
		String button = action("addComponent", "3", "Button");

		// A new element gets placeholder texts for sectionId and id and the default bounds
		// 0,0,99,99.
		assertTrue(section.startsWith("<value>[elementId]1&#044;[type]Section&#044;[sectionId]enter sectionId&#044;[bounds]0,0,99,99&#044;"));
		assertTrue(value.contains("[type]Value&#044;[sectionId]enter sectionId&#044;[id]enter Id&#044;[bounds]0,0,99,99&#044;[uri]&#044;[format]"));
		assertTrue(button.contains("[type]Button") && button.contains("&#044;[caption]&#044;"));
	}

	@Test
	public void moveComponent() {
		action("addComponent", "1", "Value");

		// selectElement with a rectangle moves the element, and the answer stores right and bottom
		// one less than sent: 40,60,240,100 becomes 40,60,239,99.
		String moved = action("selectElement", "1", "40,60,240,100");

		assertTrue(moved.contains("[bounds]40,60,239,99&#044;"));
	}

	@Test
	public void confirmAttributes() {
		action("addComponent", "1", "Label");

		String reply = action("confirmAttributeChanges", "1", "[sectionId]main&#044;[id]label1&#044;[bounds]0,0,199,39&#044;[caption]Pressure");

		// Accepted attributes are kept exactly as sent, and selectElement with "undefined" returns
		// them unchanged.
		assertEquals("<value>changesConfirmed</value>", reply);
		assertEquals("<value>[elementId]1&#044;[type]Label&#044;[sectionId]main&#044;[id]label1&#044;[bounds]0,0,199,39&#044;[caption]Pressure</value>",
				action("selectElement", "1", "undefined"));
	}

	@Test
	public void missingIdIsRefused() {
		action("addComponent", "1", "Label");

		String reply = action("confirmAttributeChanges", "1", "[sectionId]main&#044;[id]enter Id&#044;[caption]Pressure");

		// An id left at its placeholder is refused, and none of the sent attributes is kept, not
		// even the sectionId.
		assertEquals("<value>changesNotConfirmed</value>", reply);
		assertTrue(action("selectElement", "1", "undefined").contains("[sectionId]enter sectionId&#044;[id]enter Id&#044;"));
	}

	@Test
	public void saveUnderNewNameAndOverwrite() {
		drawSectionWithClock();

		// checkFile answers fileExists once the name is taken, so a file of this name already on
		// disk would fail this first check.
		assertNotEquals("<value>fileExists</value>", action("checkFile", "editorSaved.xml", " "));
		assertEquals("<value>fileSaved</value>", action("saveToFile", "editorSaved.xml", " "));
		// the second save asks first, then overwrites
		assertEquals("<value>fileExists</value>", action("checkFile", "editorSaved.xml", " "));
		assertEquals("<value>fileSaved</value>", action("saveToFile", "editorSaved.xml", " "));
	}

	@Test
	public void readFileBack() {
		drawSectionWithClock();
		action("saveToFile", "editorReadBack.xml", " ");
		// Reloading the editor empties the drawing, so everything readFromFile returns comes from
		// the file.
		editorPage();

		// Each element comes back as one value element, so splitting on the closing tag gives one
		// entry per element: here the section and the clock.
		String[] entries = action("readFromFile", "editorReadBack.xml", " ").split("</value>");

		assertEquals(2, entries.length);
		// Element ids read from a file consist of digits and underscores, unlike the plain numbers
		// given while drawing.
		assertTrue(entries[0].matches("<value>\\[elementId\\][0-9_]+&#044;\\[type\\]Section&#044;\\[sectionId\\]main&#044;\\[bounds\\]20,20,619,419&#044;\\[border\\]thin&#044;.*"));
		// the component's bounds are relative to its section in the file and in page coordinates in the editor
		assertTrue(entries[1].matches("<value>\\[elementId\\][0-9_]+&#044;\\[type\\]Time&#044;\\[sectionId\\]main&#044;\\[id\\]clock&#044;\\[bounds\\]40,40,239,79&#044;\\[color\\]blue&#044;.*"));
	}

	@Test
	public void previewShowsTheSavedPage() throws Exception {
		drawSectionWithClock();
		action("saveToFile", "editorPreview.xml", " ");

		// A separate Web2c login loads the saved file as a page, which is polled every 100 ms, up
		// to 100 times, until the clock's div appears.
		String web2cSession = Web2cTestServer.login("Web2c", "operator", "web2c");
		Web2cTestServer.get("Web2c", "(load)[" + web2cSession + "]editorPreview.xml,0");
		String page = "";
		for (int i = 0; (i < 100) && !page.contains("mainPage_clock"); i++) {
			Thread.sleep(100);
			page = Web2cTestServer.get("Web2c", "(page)[" + web2cSession + "]editorPreview.xml,0");
		}

		// Page element ids carry the prefix mainPage_, so both the section and the clock must
		// appear as divs.
		assertTrue(page.contains("<div id=\"mainPage_main\""));
		assertTrue(page.contains("<div id=\"mainPage_clock\""));
	}

	@Test
	public void diagnosticsPageShowsTheEditorProbe() {
		String diagnostics = Web2cTestServer.get("Web2cEditor", "(page)[" + sessionId + "]DiagnosticsPage,0");

		assertTrue(diagnostics.contains("Web2cEditor Status Page"));
		assertTrue(diagnostics.contains("Web2cEditorSession id: " + sessionId));
	}

	@Test
	public void componentOutsideAnySectionIsNotSaved() {
		drawSectionWithClock();
		action("addComponent", "3", "Value");
		// The sectionId nowhere names no drawn section.
		action("confirmAttributeChanges", "3", "[sectionId]nowhere&#044;[id]value1&#044;[bounds]0,0,99,99");

		// The whole save is refused, and checkFile confirms that no file was written.
		assertEquals("<value>fileNotSaved</value>", action("saveToFile", "editorInconsistent.xml", " "));
		assertNotEquals("<value>fileExists</value>", action("checkFile", "editorInconsistent.xml", " "));
	}

	@Test
	public void missingFileIsNotRead() {
		// A missing file is answered with fileNotRead rather than with an empty drawing.
		assertEquals("<value>fileNotRead</value>", action("readFromFile", "noSuchPage.xml", " "));
	}
}
