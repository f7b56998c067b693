package ai.velteren.hrv.api.v4.vitals;

/**
 * SNS zone vital sign constructed from given value.
 */
public class VitalSignSNSZone extends VitalSignBase<SNSZone> {

  public VitalSignSNSZone(SNSZone value) {
    super(VitalSignTypes.SNS_ZONE, value);
  }
}
