package beltabex.samsung.Utils;

/**
 * Callbacks from CameraFragment to its host activity, which must implement this.
 */
public interface Attribute {

    /**
     * The camera has closed.
     */
    void a(String[] strings);

    /**
     * The camera is open and previewing.
     */
    void set();

    /**
     * Called after closing, for the pending rebuild of the dual UI. It may come off the UI thread.
     */
    void setText();
}
