package com.taltator.airisdk.core.plugins.share;

/**
 * An image to share, given as a local file path.
 */
public class ShareImage extends BaseShareContent {
    private final String imagePath;

    public ShareImage(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public String toString() {
        return "ShareImage{imagePath=" + imagePath + "}";
    }
}
