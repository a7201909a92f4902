package unnamed;

public enum StepStatus {
    C,
    K,
    PASS,
    STANDARD_FAIL,
    ERROR,
    UNDETERMINED;
}
