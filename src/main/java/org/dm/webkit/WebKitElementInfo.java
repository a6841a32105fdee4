/*
 * Plain data for a page element: selection flag, link fields, image URL, alt text, rectangle and
 * modifyer.
 */
package org.dm.webkit;

import java.awt.Rectangle;

public class WebKitElementInfo {

    boolean elementSelected;
    String linkURLString;
    String linkTitle;
    String linkLabel;
    String imageURLString;
    String imageAltString;
    Rectangle imageRect;
    int modifyer;
}
