/*
 * Hosts the native view of DMWebKitView in an AWT frame, loading its library when the class
 * initializes. It wires a URL field, back, forward, reload and stop buttons and a status label to
 * that view. User actions go out as sendMessage codes or through a Loader thread carrying the URL.
 * The other public methods take page state such as errors, title, icon, navigation availability
 * and hovered links, and show it in those widgets. The widgets must be passed through the setters
 * before the listener methods run, because those methods only attach to fields that are set.
 */
package org.dm.webkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.dm.webkit.dom.DOMDocument;
import org.dm.webkit.dom.NodeWrapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public  class WebKitJava extends DMWebKitView {

    // we load the library into the JVM
    static {
	    // Catching Throwable also covers UnsatisfiedLinkError, so a missing library is only
	    // printed and class initialization still completes.
	    try {
	    	System.loadLibrary("webkitsample");
	    } catch (Throwable t) {
		    t.printStackTrace();
	    }
    }

    // native method to generate the view
    public native int createNSView();

    // the URL text edit field
    protected JTextField urlStringTextField;

    public JLabel statusMessageLabel;

    protected  JButton stopButton;

    protected JButton backButton;
    
    protected JButton forwardButton;

    protected IconHolder iconHolder;

    private Frame owner;

    /**
     * Set by main and read by the reload listener, an anonymous class inside static main with no
     * enclosing instance.
     */
    public static WebKitJava webKitView;

    /**
     * owner starts null, and setURLTitle does nothing until a frame comes through the other
     * constructor or setOwner.
     */
    public WebKitJava() {
        super();
        iconHolder = new IconHolder();
        owner = null;
        iconHolder.setBackground(new Color(255, 255, 255));
    }

    public WebKitJava(Frame owner) {
        this();
        this.owner = owner;
    }

    public void setOwner(Frame owner){
        this.owner = owner;
    }

    public Frame getOwner(){
        return owner;
    }

    /**
     * Builds the demo window: the URL row and button row go north, the view in the center and the
     * status label south. The listener hookups run last because they need the setters to have run.
     */
    public static void main(String[] args) {
	    Frame frame = new Frame("Sample AWT WebKit Application");
	    frame.setLayout(new BorderLayout());
        final JTextField urlString;
	
	    frame.setBounds(100, 100, 500, 420);

        webKitView = new WebKitJava(frame);
	    
        // Upper panel for URL

        Panel urlPanel = new Panel();

        urlPanel.setLayout(new BorderLayout());

        urlString = new JTextField("file:///Users/sample/Sites/nestedfont.html");

        webKitView.setURLStringTextField(urlString);

        urlString.setBorder(null);

        Box boxV = Box.createVerticalBox();

        Box boxH = Box.createHorizontalBox();

        boxH.add(new JLabel("URL "));

        JPanel urlURI = new JPanel();
        urlURI.setLayout(new BorderLayout());
        Box urlBox = Box.createHorizontalBox();
        
        urlBox.add(webKitView.iconHolder);
        
        // Create the URI box
	    
        urlBox.add(urlString);

        urlURI.add(urlBox, BorderLayout.CENTER);
	    
        urlURI.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        boxH.add(urlURI);

        boxV.add(boxH);

        boxH = Box.createHorizontalBox();
	    
// Create Back button
        JButton backButton = new JButton("<");
        // Both navigation buttons start disabled; setBackButtonEnable and setForwardButtonEnable
        // turn them on later.
        backButton.setEnabled(false);
        webKitView.setBackButton(backButton);
        setButtonPreferredSizeWidth(backButton, 40);
	    
        boxH.add(backButton );

// Create Forward button

        JButton forwardButton = new JButton(">");
        forwardButton.setEnabled(false);
        webKitView.setForwardButton(forwardButton);
        setButtonPreferredSizeWidth(forwardButton, 40);

        boxH.add(forwardButton);

// Create Reload button.

        JButton reloadButton = new JButton("Reload");
	
        boxH.add(reloadButton);

        reloadButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            // Clears the status line and then starts a new Loader thread with the field's
	            // current text. The click returns at once, and each click starts its own thread.
	            webKitView.setError("");
                Loader loader = new Loader(urlString.getText(), webKitView);
                loader.start();
            }
        });

// Create Stop button.

        JButton stopButton = new JButton("Stop");
        webKitView.setStopButton(stopButton);
	
        boxH.add(stopButton);

// Add buttons
        boxV.add(boxH);

// Add URL panel to Frame

        urlPanel.add(boxV, BorderLayout.CENTER);

        frame.add(urlPanel, BorderLayout.NORTH);

// WebKitView section

        frame.add(webKitView, BorderLayout.CENTER);

// Status line

        Panel controlPanel = new Panel();

        controlPanel.setLayout(new BorderLayout());

        JLabel statusMessageLabel = new JLabel("", SwingConstants.LEFT);

        // The width is the frame's width at this moment, 500 from setBounds above, and the height
        // is fixed at 20.
        statusMessageLabel.setPreferredSize(new Dimension(frame.getSize().width, 20));

        controlPanel.add(statusMessageLabel, BorderLayout.CENTER);

        frame.add(controlPanel, BorderLayout.SOUTH);

        webKitView.setStatusMessageLabel(statusMessageLabel);

        // Called before the setters, these would find null fields and attach nothing.
        webKitView.addListenersToButtons();

        webKitView.addListenersToURLTextField();

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        frame.show();

	    webKitView.requestFocusInWindow();
    }

    /**
     * Adds the icon holder at most once: if it is already a child the method returns. Otherwise
     * the container switches to a null layout and the holder goes to the top-left corner at the 16
     * by 16 size IconHolder set for itself.
     */
    public void setContainerForIconHolder(JPanel container){
        if(container == null || iconHolder == null){
            return;
        }
        int cCount = container.getComponentCount();
        for(int i = 0; i < cCount; i++){
            Component c = container.getComponent(i);
            if(c == iconHolder){
                return;
            }
        }
        
        container.setLayout(null);
        container.add(iconHolder);
        iconHolder.setLocation(0,0);
    }



    public void setStatusMessageLabel(JLabel statusMessageLabel) {
        this.statusMessageLabel = statusMessageLabel;
    }

    public void setStopButton(JButton stopButton) {
        this.stopButton = stopButton;
    }

    public void setBackButton(JButton backButton) {
        this.backButton = backButton;
    }
    
    public void setForwardButton(JButton forwardButton) {
        this.forwardButton = forwardButton;
    }
    
    public void setURLStringTextField(JTextField urlStringTextField) {
        this.urlStringTextField = urlStringTextField;
    }

    /**
     * Each button gets a listener only if its setter ran. Calling this twice adds a second
     * listener, so each click would send its message twice.
     */
    public void addListenersToButtons(){
        if (backButton != null) {
            backButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // go back
                    sendMessage(5);
                }
            });
        }

        if (forwardButton != null) {
            forwardButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // go forward
                    sendMessage(6);
                }
            });
        }

        if (stopButton != null) {
            stopButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // stop loading
                    sendMessage(4);
                }
            });
        }
        
    }

// Process URL

    public void addListenersToURLTextField(){
        if(urlStringTextField == null)
            return;
        // Enter in the field takes the same path as the reload button: it clears the status line
        // and loads the typed URL on a new Loader thread.
        urlStringTextField.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
	            WebKitJava.this.setError("");
                Loader loader = new Loader(urlStringTextField.getText(), WebKitJava.this);
                loader.start();
            }
        });
    }

    static void setButtonPreferredSizeWidth(JButton button, int needWidth){
        Dimension pbs = button.getPreferredSize();
        pbs.width = needWidth;
        button.setPreferredSize(pbs);
    }

    /**
     * Synchronized on this view; does nothing when no status label has been set.
     */
    public synchronized void setError(String message) {
        if(statusMessageLabel == null){
            return;
        }
        statusMessageLabel.setText(message);
   }

    /**
     * Short.MAX_VALUE (32767) both ways lets layouts stretch the view freely. The minimum 160 by
     * 90 and the preferred 480 by 270 both keep a 16 to 9 shape.
     */
    public Dimension getMaximumSize() {
        return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }

    public Dimension getMinimumSize() {
        return new Dimension(160, 90);
    }

    public Dimension getPreferredSize() {
        return new Dimension(480, 270);
    }

    public void errorOccurred(String errorDesc, String urlString) {
        setError(errorDesc + " " + urlString);
    }

    /**
     * Only mirrors the URL being loaded into the address field; it starts no load, and a null URL
     * is ignored.
     */
    public void startURLLoading(String url) {
        if(urlStringTextField != null && url != null){
            urlStringTextField.setText(url);
        }
    }

    public void paint(Graphics g){
        super.paint(g);
    }

    public void finishURLLoading() {
        System.out.println("JAVA finishURLLoading");

    }

    /**
     * Ignores a null or empty word. Otherwise it sends runJS the shared highlight functions plus a
     * call for this word.
     */
    public void highlightWord(String word){
        if(word == null || word.length() < 1){
            return;
        }
        TestDOMSupport testDOMSupport = new TestDOMSupport(word);
        runJS(testDOMSupport.getQuery());
    }

// testing DOM manipulations
    protected void testDOM1() {
        // Wraps this view's page in a DOMDocument and highlights the fixed test word in text under
        // the body; a missing body only prints and returns.
        DOMDocument document = new DOMDocument(this);
        Element element = document.getBodyElement();
        
        System.out.println("Test DOM. bodyElement " + element);
        if (element == null) {
           return;
        }

        processNode(element, "Grokker");
        
    }

    /**
     * Java form of the TestDOMSupport script. It recurses into non-text children and splits a
     * matching text node into prefix text, a font element holding the keyword, and suffix text.
     */
    private void processNode(Node node, String query){
        if(node == null || query == null){
            return;
        }
        NodeList children = node.getChildNodes();
        
        if (children == null) {
            return;
        }
        
        for(int i = 0; i < children.getLength(); i++){
            Node child = children.item(i);
            if(child.getNodeType() == Node.TEXT_NODE){
                // Searching trimmed text means the prefix and suffix nodes lose the leading and
                // trailing whitespace of the original node.
                String text = ((Text)child).getData().trim();
                Node[] newNodes = searchAndHighlight(node.getOwnerDocument(), text, query);
                if(newNodes != null){
                    if(newNodes[1] != null){
                        // Each insert before the text node pushes it one place right, so i moves
                        // along to keep pointing at it.
                        node.insertBefore(newNodes[1], children.item(i));
                        i++;
                    }
                    node.insertBefore(newNodes[0], children.item(i));
                    children.item(i).appendChild(newNodes[2]);
                    i++;
                    if(newNodes[3] != null){
                        node.insertBefore(newNodes[3], children.item(i));
                        i++;
                    }
                    // With prefix and suffix and the text at position p, the text is at p+3 when
                    // removed. i drops to p+2 (the suffix), and the loop step lands on the old
                    // next sibling, so the suffix is not searched again. The child list is then
                    // fetched again.
                    node.removeChild(children.item(i));
                    i--;
                    children = node.getChildNodes();
                }
            }else{
                processNode(children.item(i), query);
            }
        }
    }
    
    /**
     * Returns null for empty text or no match. Otherwise it returns the font element, prefix,
     * keyword and suffix, where an empty prefix or suffix stays null. For "ab Grokker cd" and
     * "Grokker" that gives index 3, "ab ", "Grokker" and " cd".
     */
    private Node[] searchAndHighlight(Document document, String text, String query){
        if(text == null || query == null || text.length() < 1){
            return null;
        }
        int index = text.indexOf(query);
        if(index < 0){
            return null;
        }
        Node[] newText = new Node[4];
        String keyword = "";
        String prefix = "";
        String suffix = "";
        Element font = document.createElement("font");
        font.setAttribute("color", "yellow");
        newText[0] = font;
        if(index == 0){
            keyword = text.substring(0, query.length());
        }else{
            prefix = text.substring(0, index);
            keyword = text.substring(index, index + query.length());
        }
        // When the match ends exactly at the end of the text, the suffix stays empty and gets no
        // node.
        if(index + query.length() < text.length()){
            suffix = text.substring(index + query.length());
        }
        if(prefix.length() > 0){
            newText[1] = document.createTextNode(prefix);
        }
        newText[2] = document.createTextNode(keyword);
        if(suffix.length() > 0){
            newText[3] = document.createTextNode(suffix);
        }
        return newText;
    }


// testing DOM manipulations
    protected void testDOM() {
        // Prints the wrapped root, runs its node test against the document, asks for the document
        // to render again and prints it once more. A root that is not a NodeWrapper gets only the
        // first print and the repaint.
        DOMDocument document = new DOMDocument(this);
        
        Element rootElement = document.getDocumentElement();
	    
        System.out.println("Test DOM. rootElement " + rootElement);
	    
        if (rootElement instanceof NodeWrapper) {
            NodeWrapper rootNode = (NodeWrapper) rootElement;
            
            rootNode.printNode();
            
            rootNode.testNode( document );
            
            reRenderDocument();
        }
	    
        if (rootElement instanceof NodeWrapper) {
            NodeWrapper rootNode = (NodeWrapper) rootElement;
            
            rootNode.printNode();
        }
        repaint();
	    
    }

    /**
     * Shows the page title in the owner frame's title bar; without an owner the title is dropped.
     */
    public void setURLTitle(String title){
        if(owner == null)
            return;
        owner.setTitle(title);
    }

    /**
     * Clears the old icon first, so a failed decode leaves the holder blank. It copies capacity()
     * bytes and decodes them with ImageIO, which returns null for an unreadable format. Any thrown
     * error is printed and not passed on.
     */
    public void setURLIcon(ByteBuffer icon){
        if(iconHolder == null)
            return;
        iconHolder.setImage(null);
        if(icon == null){
            return;
        }
        
        try{
            byte[] b = new byte[icon.capacity()];
            icon.get(b);
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            BufferedImage bim = ImageIO.read(bis);
            iconHolder.setImage(bim);
            bis.close();
        }catch(Throwable t){
            System.out.println("setURLIcon Throwable " + t);
        }
    }

    public void setBackButtonEnable(boolean b){
        if(backButton != null){
            backButton.setEnabled(b);
        }
        
    }
    
    public void setForwardButtonEnable(boolean b){
        if(forwardButton != null){
            forwardButton.setEnabled(b);
        }
    }

    public void updateCursor(){
        // ask the native view to update the cursor
        sendMessage(7);
    }

    /**
     * Always focusable, so the view can take keyboard focus when main calls requestFocusInWindow.
     */
    public boolean isFocusable(){
        return true;
    }

    /**
     * Shows the hovered element's link URL in the status line; any object that is not a
     * WebKitElementInfo is ignored.
     */
    public void mouseDidMoveOverElement(Object elementInfoObject) {

        if (!(elementInfoObject instanceof WebKitElementInfo)) {
            return;
        }

        setError(((WebKitElementInfo) elementInfoObject).linkURLString);
    }
}
