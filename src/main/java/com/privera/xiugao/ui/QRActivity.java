package com.privera.xiugao.ui;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scan screen BrowserActivity's scanCode opens through IntentIntegrator. It is the library's
 * capture screen under the app's own name, so the manifest can let it turn with the device.
 */
public class QRActivity extends CaptureActivity {
}
