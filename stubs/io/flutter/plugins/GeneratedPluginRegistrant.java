// Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes: no plugin is bundled
// here, so it registers none.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
