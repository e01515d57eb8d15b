/*
 * Shows an Image inside the item's vertical layout through an ImageView, keeping the label above
 * it and storing alt text and an appearance mode of 0, 1 or 2 for callers.
 */
package com.jalrorel.game.free.montezuma2;

import android.widget.ImageView;

public class ImageItem extends Item {

    protected ImageView imgImageView = new ImageView(AppCtrl.context);
    
    protected Image imgImage = null;
    protected String strAltText = null;
    protected int iAppearanceMode = 0;
    
    public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
        super();
        
        // Modes 0, 1 and 2 equal Item's PLAIN, HYPERLINK and BUTTON; any other value is rejected
        // before any state is set.
        if(appearanceMode != 0 && appearanceMode != 1 && appearanceMode != 2)
            throw new IllegalArgumentException();
            
        this.iAppearanceMode = appearanceMode;
        this.strAltText = altText;
        setLabel(label);
        setImage(img);
        setLayout(layout);
        
        // The image view is placed after the label when one exists, because setMainView computes
        // its index from the label's position.
        setMainView(imgImageView);
    }
    
    public ImageItem(String label, Image img, int layout, String altText) {
        this(label, img, layout, altText, PLAIN);
    }
    
    public Image getImage() {
        return imgImage;
    }
    
    /**
     * A null image clears the view's bitmap; otherwise the view shows the image's bitmap field
     * directly.
     */
    public void setImage(Image pImage) {
        imgImage = pImage;
        if(pImage == null) {
            imgImageView.setImageBitmap(null);
            return;
        }
        imgImageView.setImageBitmap(pImage.bitmap);
    }
    
    public String getAltText() {
        return strAltText;
    }
    
    public void setAltText(String altText) {
        strAltText = altText;
    }
    
    public int getAppearanceMode() {
        return iAppearanceMode;
    }
}
