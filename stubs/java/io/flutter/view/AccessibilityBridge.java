// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package io.flutter.view;

import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/** Sends accessibility events for the framework's semantics nodes from the root view. */
public class AccessibilityBridge {
    public final View rootAccessibilityView;
    public final AccessibilityManager accessibilityManager;
    public final MessageHandler handler = new MessageHandler(this);

    /**
     * Flutter's bridge takes the accessibility channel and manager as arguments and registers its
     * handler on that channel. This stub only looks the manager up from the view's context, and
     * never registers the handler with a channel.
     */
    public AccessibilityBridge(View rootAccessibilityView) {
        this.rootAccessibilityView = rootAccessibilityView;
        this.accessibilityManager = rootAccessibilityView.getContext().getSystemService(AccessibilityManager.class);
    }

    public AccessibilityEvent obtainAccessibilityEvent(int virtualViewId, int eventType) {
        AccessibilityEvent event = new AccessibilityEvent(eventType);
        event.setPackageName(rootAccessibilityView.getContext().getPackageName());
        event.setSource(rootAccessibilityView, virtualViewId);
        return event;
    }

    public void sendAccessibilityEvent(int virtualViewId, int eventType) {
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) return;
        sendAccessibilityEvent(obtainAccessibilityEvent(virtualViewId, eventType));
    }

    public void sendAccessibilityEvent(AccessibilityEvent event) {
        if (accessibilityManager == null || !accessibilityManager.isEnabled()) return;
        ViewParent parent = rootAccessibilityView.getParent();
        if (parent != null) parent.requestSendAccessibilityEvent(rootAccessibilityView, event);
    }

    /** What the accessibility channel hands its messages to. */
    public static class MessageHandler {
        public final AccessibilityBridge bridge;

        public MessageHandler(AccessibilityBridge bridge) {
            this.bridge = bridge;
        }
    }
}
