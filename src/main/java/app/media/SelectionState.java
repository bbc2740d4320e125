/*
 * A process-wide singleton that holds the current list of selected MediaItem files and a flag for
 * whether ads were initialised. All state lives in static fields, so every caller shares the same
 * values through INSTANCE.
 */
package app.media;

import java.util.ArrayList;

public final class SelectionState {
    public static final SelectionState INSTANCE = new SelectionState();
    private static ArrayList<MediaItem> selectedFiles = new ArrayList<>();
    private static boolean adsInitialized;

    private SelectionState() {
    }

    public final boolean isAdsInitialized() {
        return adsInitialized;
    }

    public final ArrayList<MediaItem> getSelectedFiles() {
        return selectedFiles;
    }

    public final void setAdsInitialized(boolean adsInitialized) {
        SelectionState.adsInitialized = adsInitialized;
    }

    public final void setSelectedFiles(ArrayList<MediaItem> selectedFiles) {
        SelectionState.selectedFiles = selectedFiles;
    }
}
