package com.dalravia.utils;

import android.app.Application;

/**
 * The app's base Application. The VK ID SDK that it is named for is not part of this build, and no
 * line calls it, so it adds nothing to Application.
 */
public class VKIDEnabledApp extends Application {
}
