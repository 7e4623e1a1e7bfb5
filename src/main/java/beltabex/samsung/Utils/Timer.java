package beltabex.samsung.Utils;

/**
 * Callback from DualCamUI to the screen that built it.
 */
public interface Timer {

    /**
     * The dual UI's surface is up, so the camera can be started on it.
     */
    void start();
}
