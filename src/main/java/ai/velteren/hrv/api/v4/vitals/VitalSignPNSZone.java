package ai.velteren.hrv.api.v4.vitals;

/**
 * PNS zone vital sign constructed from given value.
 */
public class VitalSignPNSZone extends VitalSignBase<PNSZone> {

  public VitalSignPNSZone(PNSZone value) {
    super(VitalSignTypes.PNS_ZONE, value);
  }
}
