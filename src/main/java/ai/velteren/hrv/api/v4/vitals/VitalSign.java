package ai.velteren.hrv.api.v4.vitals;

/**
 * A vital sign: its type, one of VitalSignTypes, and its value.
 */
public interface VitalSign {
  @VitalSignType
  int getType();

  Object getValue();
}
