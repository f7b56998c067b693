package ai.velteren.hrv.api.v4.vitals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that holds the results of vital signs.
 */
public class VitalSignsResults {

  /**
   * There is one entry per type. Setting a sign whose type is already present replaces the earlier
   * one.
   */
  private final Map<Integer, VitalSign> resultsByType;

  /**
   * Instantiates a new Vital signs results.
   */
  public VitalSignsResults() {
    resultsByType = new HashMap<>();
  }

  /**
   * Gets the result of a given vital sign type.
   *
   * @param vitalSignType - Vital sign type.
   * @return The result of the given vital sign type if exists. Otherwise null.
   */
  public VitalSign getResult(@VitalSignType int vitalSignType) {
    // set never stores null, so a null return always means the type is absent.
    if (!resultsByType.containsKey(vitalSignType)) {
      return null;
    }
    return resultsByType.get(vitalSignType);
  }

  /**
   * Gets the results that correlate to vital signs.
   *
   * @return The results that correlate to a vital sign.
   */
  public List<VitalSign> getResults() {
    // Returns a copy. HashMap gives no defined order.
    return new ArrayList<>(resultsByType.values());
  }

  /**
   * Gets the vital sign types that exists at the results list.
   *
   * @return The vital sign types that exists at the results list.
   */
  public Set<Integer> getVitalSignTypes() {
    // This is the live key view, not a copy. Removing a type from it removes that result here.
    return resultsByType.keySet();
  }

  /**
   * Sets a given vital sign to the results.
   *
   * @param vitalSign - The vital sign that will be set to the results.
   */
  public void set(VitalSign vitalSign) {
    if (vitalSign == null) {
      return;
    }
    resultsByType.put(vitalSign.getType(), vitalSign);
  }
}
