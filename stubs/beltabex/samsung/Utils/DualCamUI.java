// A plain stand-in for a proprietary renderer that composes the dual preview (it is not rebuilt).
package beltabex.samsung.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * Keeps the active layout ("Flex", "Splt", "Mini", "Min3") and the surface the camera previews
 * into; it draws nothing.
 */
public class DualCamUI {
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private boolean started;
    private Timer listener;
    private String layout;

    /**
     * Nothing is drawn, so the target surface, its size and the mark are not kept.
     */
    public DualCamUI(Context c, SurfaceTexture target, int width, int height, Bitmap mark) {
    }

    /**
     * Nothing is drawn, so the flag and the camera fragment are not kept.
     */
    public void a(boolean flag) {
    }

    public void a(CameraFragment f) {
    }

    public void b(Timer listener) {
        this.listener = listener;
    }

    /**
     * on makes layout the active one; off clears it only if it is the active one.
     */
    public void a(String layout, boolean on) {
        if (on) {
            this.layout = layout;
        } else if (layout.equals(this.layout)) {
            this.layout = null;
        }
    }

    /**
     * Toggles layout: the active one is cleared, any other becomes active.
     */
    public void add1(String layout) {
        a(layout, !layout.equals(this.layout));
    }

    public void start() {
        started = true;
        if (listener != null) {
            listener.start();
        }
    }

    public boolean get() {
        return started;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public String getLayout() {
        return layout;
    }
}
