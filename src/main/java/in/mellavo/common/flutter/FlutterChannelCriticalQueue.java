package in.mellavo.common.flutter;

import java.util.ArrayDeque;

/**
 * Holds payloads for an engine until its operator is ready. processQueue hands every held payload
 * to the processor in order; once a processor is set, later payloads go to it at once. A payload
 * queued with atFront (the engine's config) goes before those already held.
 */
public class FlutterChannelCriticalQueue {
    private final ArrayDeque<CriticalInfo> queue = new ArrayDeque<>();
    private QueueProcessor processor;

    public void addToQueue(String params, boolean isActivity, boolean atFront) {
        CriticalInfo info = new CriticalInfo(params, isActivity);
        QueueProcessor current;
        synchronized (this) {
            current = processor;
            if (current == null) {
                if (atFront) queue.addFirst(info);
                else queue.addLast(info);
                return;
            }
        }
        current.process(info);
    }

    public void processQueue(QueueProcessor queueProcessor) {
        while (true) {
            CriticalInfo info;
            synchronized (this) {
                info = queue.pollFirst();
                if (info == null) {
                    processor = queueProcessor;
                    return;
                }
            }
            queueProcessor.process(info);
        }
    }

    public interface QueueProcessor {
        void process(CriticalInfo info);
    }

    public static class CriticalInfo {
        public final String params;
        public final boolean isActivity;

        CriticalInfo(String params, boolean isActivity) {
            this.params = params;
            this.isActivity = isActivity;
        }
    }
}
