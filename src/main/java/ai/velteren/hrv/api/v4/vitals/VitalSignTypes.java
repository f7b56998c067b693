package ai.velteren.hrv.api.v4.vitals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The Vital Sign Types values
 */
public class VitalSignTypes {

  /**
   * The heart rate vital sign.
   */
  @VitalSignType
  public static final int HEART_RATE = 1;
  /**
   * The breathing rate vital sign.
   */
  @VitalSignType
  public static final int BREATHING_RATE = 2;
  /**
   * The oxygen saturation vital sign.
   */
  @VitalSignType
  public static final int OXYGEN_SATURATION = 4;
  /**
   * The stress level vital sign.
   */
  @VitalSignType
  public static final int STRESS_LEVEL = 16;
  /**
   * The stress index vital sign.
   */
  @VitalSignType
  public static final int STRESS_INDEX = 128;
  /**
   * The SD1 vital sign.
   */
  @VitalSignType
  public static final int SD1 = 1024;
  /**
   * The SD2 vital sign.
   */
  @VitalSignType
  public static final int SD2 = 2048;
  /**
   * The LF/HF vital sign.
   */
  @VitalSignType
  public static final int LFHF = 524288;
  /**
   * The PNS index vital sign.
   */
  @VitalSignType
  public static final int PNS_INDEX = 8192;
  /**
   * The PNS Zone vital sign.
   */
  @VitalSignType
  public static final int PNS_ZONE = 16384;
  /**
   * The SNS index vital sign.
   */
  @VitalSignType
  public static final int SNS_INDEX = 32768;
  /**
   * The SNS Zone vital sign.
   */
  @VitalSignType
  public static final int SNS_ZONE = 65536;
  /**
   * The wellness index vital sign.
   */
  @VitalSignType
  public static final int WELLNESS_INDEX = 131072;
  /**
   * The wellness level vital sign.
   */
  @VitalSignType
  public static final int WELLNESS_LEVEL = 262144;
  /**
   * The PRQ vital sign.
   */
  @VitalSignType
  public static final int PRQ = 4096;
  /**
   * The SDNN vital sign.
   */
  @VitalSignType
  public static final int SDNN = 8;
  /**
   * The RMSSD vital sign.
   */
  @VitalSignType
  public static final int RMSSD = 512;
  /**
   * The mean RRI vital sign.
   */
  @VitalSignType
  public static final int MEAN_RRI = 256;
  /**
   * The blood pressure vital sign.
   */
  @VitalSignType
  public static final int BLOOD_PRESSURE = 64;
  /**
   * The RRI vital sign.
   */
  @VitalSignType
  public static final int RRI = 32;
  /**
   * The Hemoglobin vital sign.
   */
  @VitalSignType
  public static final int HEMOGLOBIN = 1048576;
  /**
   * The Hemoglobin A1C vital sign.
   */
  @VitalSignType
  public static final int HEMOGLOBIN_A1C = 2097152;

  /**
   * Gets a list with all available vital signs.
   *
   * @return A vital signs list with all available vital signs.
   */
  public static List<Integer> all() {
    // Fields are collected by reflection, so a new public static int constant here is returned
    // without editing this method. getDeclaredFields gives no defined order, so callers must not
    // rely on the list order.
    Field[] fields = VitalSignTypes.class.getDeclaredFields();
    List<Integer> intFields = new ArrayList<>();

    for (Field field : fields) {
      // Any other static int field added to this class would also be listed as a vital sign.
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
        try {
          // A null receiver is correct for static fields. The constants are 22 distinct powers of
          // two, from 1 to 2097152 (2^21). They can be OR-ed into a mask without overlap, e.g.
          // HEART_RATE | BREATHING_RATE = 3.
          intFields.add(field.getInt(null));
        } catch (IllegalAccessException e) {
          // The fields are public, so this is not expected.
        }
      }
    }

    return intFields;
  }
}
