package ai.velteren.hrv.api.v4.vitals;

/**
 * A vital sign of the given type holding a value of type T.
 */
public abstract class VitalSignBase<T> implements VitalSign {

  private final int type;
  private final T value;

  protected VitalSignBase(@VitalSignType int type, T value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public T getValue() {
    return value;
  }
}
