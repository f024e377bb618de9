/*
 * Prepares a headless MicroEmulator device so lcdui images and record stores can run under JUnit.
 * The first init call builds an emulator context from a no-UI display, J2SE input and fonts, loads
 * the default device with in-memory record stores, and registers a MIDlet context with a
 * GameMIDlet as the current MIDlet. Later calls return at once.
 */
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Builds MicroEmulator's off-screen device once (as org.microemu.app.Headless does), so lcdui and RMS work in tests. */
final class EmulatorSetup {
    private static boolean ready;

    /**
     * The method is synchronized and sets ready last, so every test's setup may call it and the
     * device is built only once per JVM.
     */
    static synchronized void init() {
        if (ready) {
            return;
        }
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        // The display is held in a one-element array because J2SEDeviceDisplay needs the finished
        // context, while the anonymous context must still hand the display out later.
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return EmulatorSetup.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(context);
        ArrayList args = new ArrayList();
        // The memory option keeps record stores in memory instead of on disk.
        args.add("--rms");
        args.add("memory");
        new Common(context).initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        // The GameMIDlet is made current without startApp, so instance stays null and no
        // MainCanvas or tick thread is created; the tests tick the game themselves.
        MIDletBridge.setCurrentMIDlet(new GameMIDlet());
        ready = true;
    }
}
