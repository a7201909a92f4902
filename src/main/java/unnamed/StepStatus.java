/*
 * Possible step outcomes as plain constants, with no fields or behavior.
 */
package unnamed;

public enum StepStatus {
    CANCELLED,
    KNOWN_DEFECT,
    PASS,
    STANDARD_FAIL,
    ERROR,
    UNDETERMINED;
}
