/*
 * Checks the DOM wrappers against a live page. Most tests load dom.html with a chosen body through
 * the shared browser, build a DOMDocument over it, and compare what the wrappers report or change
 * with what runJS reads back from the page. Every load overwrites the same dom.html, and all tests
 * share one program instance and its captured output. Some tests also check WebKitJava's testDOM
 * and testDOM1.
 */
package org.dm.webkit;

import static org.dm.webkit.Browser.*;
import static org.junit.Assert.*;

import org.dm.webkit.dom.AttrWrapper;
import org.dm.webkit.dom.DOMDocument;
import org.dm.webkit.dom.JSAccessors;
import org.dm.webkit.dom.NamedNodeMapWrapper;
import org.junit.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DomTest
{
	private static final String BODY = "window.document.body";

	private static WebKitJava show(String body) throws Exception
	{
		// load waits for finishURLLoading, so the page is in place before any wrapper reads it.
		load(page("dom.html", "<html><head><title>dom</title></head><body>" + body + "</body></html>"));
		return view();
	}

	@Test
	public void readsThePageAsItIs() throws Exception
	{
		WebKitJava view = show("<p id=\"p1\" class=\"c\">Hello <b>bold</b></p><div>two</div>");
		DOMDocument document = new DOMDocument(view);
		assertEquals("HTML", document.getDocumentElement().getTagName());
		Element body = document.getBodyElement();
		NodeList children = body.getChildNodes();
		// No whitespace sits between the tags, so body has only p and div as children, with no
		// text nodes beside them.
		assertEquals(2, children.getLength());
		// Index 2 is past the end, which gives null instead of throwing.
		assertNull(children.item(2));
		Element p = (Element) children.item(0);
		assertEquals("P", p.getTagName());
		NodeList inP = p.getChildNodes();
		assertEquals(Node.TEXT_NODE, inP.item(0).getNodeType());
		assertEquals("Hello ", ((Text) inP.item(0)).getData());
		assertEquals(Node.ELEMENT_NODE, inP.item(1).getNodeType());
		assertEquals("p1", p.getAttribute("id"));
		assertTrue(p.hasAttribute("class"));
		assertFalse(p.hasAttribute("title"));
		Attr attr = p.getAttributeNode("class");
		assertEquals("class", attr.getName());
		assertEquals("c", attr.getValue());
		assertTrue(attr.getSpecified());
		assertEquals(1, body.getElementsByTagName("B").getLength());
		// A tag with no matches gives null, not an empty list.
		assertNull(body.getElementsByTagName("I"));

		assertEquals("BODY", JSAccessors.getProperty(view, BODY, "tagName"));
		// runJS gives values as text, so a boolean comes back as "true"; this call runs on the AWT
		// thread.
		assertEquals("true", onEdt(() -> view.runJS("1 + 2 == 3")));
		assertEquals(2, JSAccessors.getArrayLength(view, BODY + ".childNodes"));
		assertEquals(Node.TEXT_NODE, JSAccessors.getNodeType(view, BODY + ".firstChild.firstChild"));
		NamedNodeMapWrapper map = new NamedNodeMapWrapper(view, BODY + ".firstChild.attributes");
		// p carries id and class, so there are 2 attributes; index 1 gives the item(1) accessor,
		// and index 2, past the end, gives "".
		assertEquals(2, map.getLength());
		assertEquals(BODY + ".firstChild.attributes.item(1)", map.getItemAccessor(1));
		assertEquals("", map.getItemAccessor(2));
	}

	@Test
	public void pageWithoutBodyHasNoBodyElementAndIsLeftAlone() throws Exception
	{
		WebKitJava view = view();
		// An XHTML page with no body: getBodyElement gives null, and testDOM1 must leave the
		// markup as it was.
		load(page("nobody.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Grokker</title></head></html>"));
		assertNull(new DOMDocument(view).getBodyElement());
		String before = view.runJS("document.documentElement.outerHTML");
		view.testDOM1();
		assertEquals(before, view.runJS("document.documentElement.outerHTML"));
	}

	@Test
	public void changesReachThePage() throws Exception
	{
		WebKitJava view = show("<p id=\"p1\" class=\"c\">text</p>");
		DOMDocument document = new DOMDocument(view);
		Element body = document.getBodyElement();
		Element p = (Element) body.getChildNodes().item(0);
		// class is changed and lang is added; both must reach the page and show in attribute nodes
		// read afterwards.
		p.setAttribute("class", "d");
		p.setAttribute("lang", "en");
		assertEquals("d", view.runJS(BODY + ".firstChild.className"));
		assertEquals("d", p.getAttributeNode("class").getValue());
		assertEquals("en", p.getAttributeNode("lang").getValue());
		assertEquals("en", view.runJS(BODY + ".firstChild.lang"));

		AttrWrapper id = (AttrWrapper) p.getAttributeNode("id");
		id.setValue("p2");
		assertEquals("p2", id.getValue());
		assertEquals("p2", view.runJS(BODY + ".firstChild.id"));

		// The double quote must survive into the page; innerHTML below shows it as &quot;.
		JSAccessors.setProperty(view, BODY + ".firstChild", "title", "t\"1");
		assertEquals("t\"1", view.runJS(BODY + ".firstChild.title"));
		JSAccessors.callMethod(view, BODY + ".firstChild", "setAttribute", new String[] { "dir", "rtl" });
		assertEquals("rtl", view.runJS(BODY + ".firstChild.dir"));

		// The span is still an orphan when its attribute is set, and insertBefore must carry
		// class="new" into the page.
		Element span = document.createElement("span");
		span.setAttribute("class", "new");
		body.insertBefore(span, p);
		body.appendChild(document.createTextNode("end"));
		assertEquals("<span class=\"new\"></span><p id=\"p2\" class=\"d\" lang=\"en\" title=\"t&quot;1\" dir=\"rtl\">text</p>end",
				view.runJS(BODY + ".innerHTML"));
		// Body now holds span, p and the text "end", so item(1) removed below is p.
		assertEquals(3, body.getChildNodes().getLength());
		body.removeChild(body.getChildNodes().item(1));
		assertEquals("<span class=\"new\"></span>end", view.runJS(BODY + ".innerHTML"));
	}

	@Test
	public void testDOM1HighlightsTheFirstGrokkerOfEachTextNode() throws Exception
	{
		WebKitJava view = show("<p>a Grokker b Grokker<b>Grokker</b></p><div><i>x Grokker</i></div>Grokker");
		view.testDOM1();
		// The first Grokker of each text node is wrapped; the bare one at the end of body is its
		// own text node, so it is wrapped too.
		assertEquals("<p>a <font color=\"yellow\">Grokker</font> b Grokker<b><font color=\"yellow\">Grokker</font></b></p><div><i>x <font color=\"yellow\">Grokker</font></i></div>"
				+ "<font color=\"yellow\">Grokker</font>", view.runJS(BODY + ".innerHTML"));
	}

	@Test
	public void testDOMPrintsTheTreeBeforeAndAfterTestNode() throws Exception
	{
		WebKitJava view = show("<p>text</p>");
		// Output is shared between tests, so only what testDOM prints from this point on is
		// checked.
		int start = out.length();
		view.testDOM();
		String printed = out.substring(start);
		// testDOM prints the tree twice; the last "ELEMENT HTML" starts the second printing, made
		// after testNode ran.
		int second = printed.lastIndexOf("ELEMENT HTML");
		assertTrue(second > 0);
		assertFalse(printed.substring(0, second).contains("testNode"));
		// (?s) lets the dot match newlines; the second printing must show a DIV with its indented
		// text child on a following line.
		assertTrue(printed.substring(second).matches("(?s).*ELEMENT DIV.*\\n\\s+TEXT Added by testNode\\n.*"));
		assertEquals("Added by testNode", view.runJS("document.querySelector('div[title=testNode]').textContent"));
	}
}
