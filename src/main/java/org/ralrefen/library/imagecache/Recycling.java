package org.ralrefen.library.imagecache;

/**
 * Interface used by recycling-related objects to notify them of changes in their status.
 */
public interface Recycling {

    public void setIsCached(boolean isCached);

    public void setIsDisplayed(boolean isDisplayed);
}
