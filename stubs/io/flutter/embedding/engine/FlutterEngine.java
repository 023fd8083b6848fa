// Stand-in for Flutter's engine (no registry serves it): no Dart runs; it only carries the
// messenger through which channels are registered and called.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
