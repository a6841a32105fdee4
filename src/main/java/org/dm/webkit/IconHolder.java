/*
 * Paints a fixed 16 by 16 panel in its background color and centers an optional image on it.
 * setImage swaps the image and asks for a repaint, and a null image leaves only the background.
 */
package org.dm.webkit;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class IconHolder extends JPanel {

    BufferedImage bim;
    Dimension ps = new Dimension(16,16);

    IconHolder() {
        this.setSize(this.getPreferredSize());
    }
    
    public void paintComponent(Graphics g){
        Graphics2D g2d = (Graphics2D)g.create();
        Dimension d = this.getSize();
        
        g2d.setColor(this.getBackground());
        g2d.fillRect(0,0,d.width, d.height);
        if(bim != null){
            // Offsets are half the spare room, so a 16-pixel image sits at 0 and a 20-pixel one at
            // -2, clipped evenly.
            int imageX = (d.width - bim.getWidth()) / 2;
            int imageY = (d.height - bim.getHeight()) / 2;
            g2d.drawImage(bim,null, imageX, imageY);
        }
        g2d.dispose();
    }

    public void setImage(BufferedImage bim){
        this.bim = bim;
        this.repaint();
    }
    
    public Dimension getPreferredSize(){
        return ps;
    }
}
