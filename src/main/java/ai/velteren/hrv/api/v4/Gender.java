package ai.velteren.hrv.api.v4;

/**
 * The Gender enumerator represents the possible genders. The default gender is {@link Gender#UNSPECIFIED}
 * that indicates that the user did not specify his gender.
 */
public enum Gender {
  /**
   * Unspecified gender.
   */
  UNSPECIFIED,
  /**
   * Male gender.
   */
  MALE,
  /**
   * Female gender.
   */
  FEMALE
}
