package lib.core;

/**
 * A model stored together with the time it was cached. Gson writes it as
 * {"timestamp": ms, "object": {...}}.
 */
public class CachedModel<T extends Model> {
  private long timestamp;
  private T object;

  public CachedModel(T object) {
    this.object = object;
    this.timestamp = System.currentTimeMillis();
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public T getObject() {
    return object;
  }
}
