package ai.velteren.hrv.api.v4;

/**
 * The subject demographic parameters data structure, used for specifying the subject demographic parameters.
 * <p>
 * This data structure defines some boundaries:
 * {@link SubjectDemographic#MAX_AGE}, {@link SubjectDemographic#MIN_AGE}, {@link SubjectDemographic#MAX_WEIGHT} and
 * {@link SubjectDemographic#MIN_WEIGHT}.
 */
public class SubjectDemographic {
  /**
   * A constant maximum age of 110.
   */
  public static final double MAX_AGE = 110.0;
  /**
   * A constant maximum weight of 200.
   */
  public static final double MAX_WEIGHT = 200.0;
  /**
   * A constant minimum age of 18.
   */
  public static final double MIN_AGE = 18.0;
  /**
   * A constant minimum weight of 40.
   */
  public static final double MIN_WEIGHT = 40.0;

  // The user gender.
  private final Gender gender;
  // The user age.
  private final Double age;
  // The user weight.
  private final Double weight;

  /**
   * Instantiates a new {@link SubjectDemographic} object holding the user's demographic parameters.
   *
   * @param gender     - The user gender. Use {@link Gender#UNSPECIFIED} if the user didn't specify his gender.
   * @param age        - The user age, or null if the user didn't specify his age.
   * @param weight     - The user weight, or null if the user didn't specify his weight.
   */
  public SubjectDemographic(Gender gender, Double age, Double weight) {
    // All fields are final, so an instance never changes after construction. Age and weight are
    // boxed so that null can mean "not specified". Gender uses Gender.UNSPECIFIED for that
    // instead.
    this.gender = gender;
    this.age = age;
    this.weight = weight;
  }

  /**
   * Gets the user age.
   *
   * @return The user age or null if age is not specified.
   */
  public Double getAge() {
    // May be null. A caller that unboxes this to a double gets a NullPointerException when the age
    // was not specified.
    return age;
  }

  /**
   * Gets the user gender.
   *
   * @return The user gender.
   */
  public Gender getGender() {
    return gender;
  }

  /**
   * Gets the user weight.
   *
   * @return The user weight or null if weight is not specified.
   */
  public Double getWeight() {
    // May be null, with the same unboxing caveat as getAge.
    return weight;
  }
}
