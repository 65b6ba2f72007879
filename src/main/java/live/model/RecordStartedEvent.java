package live.model;

/**
 * 推流开始事件
 */
public class RecordStartedEvent {
}
