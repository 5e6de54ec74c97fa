package com.teltetec.weblinkapps;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's capture screen; the manifest gives it screenOrientation fullSensor, so it follows the
 * sensor instead of staying in landscape.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
